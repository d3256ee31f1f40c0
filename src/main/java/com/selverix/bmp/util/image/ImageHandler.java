package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.SelverixIOException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image parent abstract class
 * Hndles incoming image readers.
 * Saves and retrieves image data and has convenience methods for accessing image attributes
 * This class will dynamically choose the correct subclass to use to read the data from the imputstream
 */
public abstract class ImageHandler {
    /**
     * Format codes run from 0 to 4. Every handler starts as UNKNOWN_FORMAT until a subclass
     * constructor replaces it.
     */
    public static final ImageFormat UNKNOWN_FORMAT = new ImageFormat("Unknown", 0);

    public static final ImageFormat JPEG_FORMAT = new ImageFormat("JPEG", 1);
    public static final ImageFormat BITMAP_FORMAT = new ImageFormat("Bitmap", 2);
    public static final ImageFormat PNG_FORMAT = new ImageFormat("Png", 3);    
    public static final ImageFormat GIF_FORMAT = new ImageFormat("Gif", 4);

    protected ImageFormat format;
    protected int colorSpace;
        
    protected int bitDepth;
    protected int width;
    protected int height;
    protected int resolutionX;
    protected int resolutionY;

    protected BaseImage imageData = null;   

    protected ImageHandler() {
        this.format = UNKNOWN_FORMAT;
        this.colorSpace = 0;
    }

    /**
     * Detects the type of image stored in the InputStream.
     * The returned handler may be used to read the image.
     *
     * @param in stream to read image data from
     * @return an instance of a specific
     *         handler, or null if the type is not recognized.
     */
    public static final ImageHandler detect(InputStream in) {
        // Peeks at up to 16 bytes and resets, so the stream is unchanged for the handler that
        // reads it next. A stream whose reset throws yields null, and bytes not filled by a short
        // read stay 0.
        byte[] buf = new byte[16];
        try {
            in.mark(buf.length);
            in.read(buf);
            in.reset();
        } catch (IOException e) {
            return null;
        }

        // Each branch checks the leading signature bytes of BMP, PNG, JPEG and GIF in turn. Java
        // bytes are signed, so values from 0x80 up appear negative.
        if (buf[0] == 66 && buf[1] == 77) {
            return new BmpImage();
        } else if (buf[0] == -119 && buf[1] == 80 && buf[2] == 78 && buf[3] == 71 && buf[4] == 13 && buf[5] == 10 && buf[6] == 26 && buf[7] == 10) {
            return new PngImage();
        } else if (buf[0] == -1 && buf[1] == -40 && buf[2] == -1) {
            return new JpegImage();
        } else if (buf[0] == 71 && buf[1] == 73 && buf[2] == 70) {             
            return new GifImageReader();
        }
        return null;
    }
    
    /**
     * Returns an empty handler for the type, or null for any other type; type must not be null.
     */
    public static final ImageHandler create(ImageType type) {
        if (type.equals(ImageType.JPG)) {
            return new JpegImage();
        } else if (type.equals(ImageType.BMP)) {
            return new BmpImage();
        } else if (type.equals(ImageType.PNG)) {
            return new PngImage();
        } else if (type.equals(ImageType.GIF)) {
            return new GifImageReader();
        } else {
            return null;
        }
    }

    public final BaseImage getImageData() {
        return imageData;
    }

    /**
     * The dimensions, bit depth and color type are copied before parseImage runs, so the subclass
     * can read them and replace imageData. IOExceptions come back wrapped as SelverixIOException.
     */
    public final void setImageData(BaseImage img) throws SelverixIOException {
        this.imageData = img;
        width = img.getCols();
        height = img.getRows();
        bitDepth = img.getBpc();
        colorSpace = img.getImageType();
        try {
            parseImage();
        } catch (IOException e) {
            throw new SelverixIOException(e);
        }
    }
    /**
     * Adapts the image data set through setImageData to what this format can hold.
     */
    protected abstract void parseImage() throws IOException ;
    public final int getWidth() {
        return width;
    }
    public final int getHeight() {
        return height;
    }
    public final int getBitDepth() {
        return bitDepth;
    }
    public final int getResolutionX() {
        return resolutionX;
    }
    /**
     * Same value as getResolutionX.
     */
    public final int getDpiX() {
        return resolutionX;
    }
    public final int getResolutionY() {
        return resolutionY;
    }
    public final ImageFormat getFormat() {
        return format;
    }
    public final int getColorSpace() {
        return colorSpace;
    }

    /**
     * A null filename reads nothing and leaves the handler as it was. The file is closed even when
     * readStream throws.
     */
    public final void loadFile(String filename) throws SelverixIOException {
        try {
            if (filename != null)
                try (FileInputStream in = new FileInputStream(filename)) {
                    this.readStream(in);
                }
        } catch  (IOException e) {
            throw new SelverixIOException(e);
        }
    }


    public static class ImageFormat {
        private String name;
        private int code;

        /**
         * The constructor is private, so the constants above are the only formats.
         */
        private ImageFormat(String name, int code) {
            this.name = name;
            this.code = code;
        }
        @Override
        public String toString() {
            return "Image formt: " + name;
        }
        public String getName() {
            return name;
        }
        public int getCode() {
            return code;
        }
    }
    public static class ColorSpace2 {
        private String name;
        private int code;

        private ColorSpace2(String name, int code) {
            this.name = name;
            this.code = code;
        }
        @Override
        public String toString() {
            return "Image color space: " + name;
        }
        public String getName() {
            return name;
        }
        public int getCode() {
            return code;
        }
    }

    /**
     * this should be implemented in sub classes for accessing the image data. 
     * @param inp
     * @throws SelverixIOException
     */
    public abstract void readStream(InputStream inp) throws SelverixIOException ;
    /**
     * Saves image data
     * @param out
     * @throws SelverixIOException
     */
    public abstract void writeStream(OutputStream out) throws SelverixIOException ;
    
    /**
     * Reads image using a stream reader
     * This will also handle the convertion
     * @param in
     * @throws SelverixIOException
     */
    public abstract void readFrom(TiffStreamReader in) throws SelverixIOException ;

}
