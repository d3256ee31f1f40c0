/*
 * Reads PNG streams into BaseImage subclasses that keep the compressed pixel data. readStream and
 * readFrom run the same steps on different sources. Each checks the signature, reads chunks up to
 * the end chunk, takes size, depth and color type from the header chunk, and gathers data chunks
 * into idat. It then picks the image class from color type and depth, and attaches a
 * FlateDecompressor whose predictor settings match that layout. Resolution is 96 unless a chunk
 * parsed by phys supplies one.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.SelverixIOException;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.compress.parm.DataFilterParm;
import com.selverix.d2e.util.compress.parm.FlateCompressionParm;
import com.selverix.d2e.util.compress.parm.PredictorEnum;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * Really basic. Handles 1 byte bit depth and less.
 * 
 */
public class PngImage extends ImageHandler {

    /**
     * Replaced on each header chunk, so the last one in the stream wins.
     */
    com.selverix.d2e.util.image.png.IhdrChunk ihdr;
    /**
     * Created once per instance and given every data chunk as it is read, in stream order.
     */
    com.selverix.d2e.util.image.png.IdatChunk idat = new com.selverix.d2e.util.image.png.IdatChunk();
    com.selverix.d2e.util.image.png.PlteChunk plte = new com.selverix.d2e.util.image.png.PlteChunk();
    com.selverix.d2e.util.image.png.PhysChunk phys = new com.selverix.d2e.util.image.png.PhysChunk();
    public static final int COLOR_GRAY = 0;
    public static final int COLOR_RGB = 2;
    public static final int COLOR_PALETTE = 3;
    public static final int COLOR_GRAY_ALPHA = 4;
    public static final int COLOR_RGBA = 6;
    public static final int FILTER_NONE = 0;
    public static final int FILTER_SUB = 1;
    public static final int FILTER_UP = 2;
    public static final int FILTER_AVERAGE = 3;
    public static final int FILTER_PAETH = 4;
    public static final int INTERLACE_NONE = 0;
    public static final int INTERLACE_ADAM7 = 1;

    /**
     * Both resolutions stay 96 when no chunk is handed to phys.
     */
    public PngImage() {
        super.resolutionX = 96;
        super.resolutionY = 96;
    }

    @Override
    public void readFrom(TiffStreamReader treader) throws SelverixIOException {
        long magicNum = -1;
        try {
            magicNum = treader.readLong64("magic number");
        } catch (IOException e) {
            throw new SelverixIOException(e);
        }
        // The first eight bytes, read as one big-endian long, must equal the PNG signature.
        if (magicNum != 0x89504E470D0A1A0AL) {
            throw new SelverixIOException(new IOException("Not a PNG file"));
        }
        while (true) {
            try {
                // Each chunk is a 4-byte length, a 4-byte type, length data bytes and a 4-byte
                // CRC, all big-endian.
                int length = treader.readInt32("length");
                int type = treader.readInt32("type");
                // A zero-length chunk keeps the empty array.
                byte[] data = new byte[length];
                if (length > 0) {
                    data = treader.readExact(length, "data");
                }
                int crc = treader.readInt32("crc");
                com.selverix.d2e.util.image.png.PngChunk chunk = new com.selverix.d2e.util.image.png.PngChunk(length, type, data, crc);

                // The end chunk stops the loop before dispatch; chunk types with no case below are
                // read and dropped.
                if (type == 1229278788) {
                    break; //IEND
                }
                switch (type) {
                    case 1229472850:
                        ihdr = new com.selverix.d2e.util.image.png.IhdrChunk();
                        ihdr.parse(chunk);
                        break;
                    case 1229209940:
                        idat.addChunk(chunk);
                        break;
                    case 1347179589:
                        plte.parse(chunk);
                        break;
                    case 1883789683:
                        phys.parse(chunk);
                        // Each chunk parsed by phys overrides the resolutions, the last one
                        // winning.
                        super.resolutionX = phys.getResolutionX();
                        super.resolutionY = phys.getResolutionY();
                        break;
                }
            } catch (IOException e) {
                throw new SelverixIOException(e);
            }
        }
        
        byte[] buffer = null;
        super.width = ihdr.getWidth();
        super.height = ihdr.getHeight();
        super.bitDepth = ihdr.getBitDepth();
        try {
            // Depths of 16 and above stop the read here, before the data is fetched.
            if (super.bitDepth >= 16) {
                throw new IOException("Bit depth of " + super.bitDepth + " is not handled.");
            }
            buffer = idat.getData();
        } catch (IOException e) {
            throw new SelverixIOException(e);
        }
        // colors and bpc drive the predictor setup below. Each case sets them to the samples per
        // pixel and bits per sample of its layout.
        int colors = 1, bpc = 1;
        FlateCompressionParm parms = new FlateCompressionParm();
        switch (ihdr.getColorType()) {
            case COLOR_GRAY:
                if (super.bitDepth == 8) {
                    super.imageData = new GrayImage(super.width, super.height, buffer);
                    bpc = 8;
                } else if (super.bitDepth == 1) {
                    // One-bit gray leaves bpc at its initial 1.
                    InvertibleImage oneBit = new InvertibleImage(super.width, super.height, buffer, false);
                    // a 1-bit PNG gray sample is black at 0 and white at 1
                    oneBit.setZeroColor(RgbColor.BLACK);
                    oneBit.setOneColor(RgbColor.WHITE);
                    super.imageData = oneBit;
                } else {
                    // The remaining gray depths, 2 or 4 in a valid file, use DuotoneImage with bpc
                    // equal to the depth.
                    super.imageData = new DuotoneImage(super.width, super.height, super.bitDepth, buffer);
                    bpc = super.bitDepth;
                }                
                break;
            case COLOR_RGB:
                colors = 3;
                bpc = 8;
                super.imageData = new RgbImage2(super.width, super.height, buffer);
                break;
            case COLOR_PALETTE:
                colors = 1;
                bpc = super.bitDepth;
                super.imageData = new IndexedImage(super.width, super.height, super.bitDepth, buffer);
                ((IndexedImage) super.imageData).setPalette(plte.getPalette());
                break;
            case COLOR_GRAY_ALPHA:
                bpc = 8;
                colors = 2;
                super.imageData = new SplitAlphaImage(super.width, super.height, buffer);
                break;
            case COLOR_RGBA:
                bpc = 8;
                colors = 4;
                super.imageData = new AlphaSplitImage(super.width, super.height, buffer);
                break;
            // An unknown color type leaves imageData as it was, null on a fresh instance, and then
            // no decompressor is attached.
            default:
                break;
        }
        DataFilterParm filter = new DataFilterParm();
        try {
            // Describes the row layout for undoing PNG's adaptive row filters. An RGB image 100
            // wide has colors 3 and bpc 8, giving 300 sample bytes per row.
            filter.setColumns(super.width);
            filter.setPredictorPresent(true);
            filter.setPredictor(PredictorEnum.ADAPTIVE);
            filter.setColors(colors);
            filter.setBitsPerComponent(bpc);
            parms.setFilter(filter);
        } catch (ParmException e) {
        }
        com.selverix.d2e.util.compress.FlateDecompressor flater = new com.selverix.d2e.util.compress.FlateDecompressor();
        flater.setParm(parms);
        if (super.imageData != null) {
            // The image keeps the compressed idat bytes with this decompressor attached, not
            // decoded samples.
            super.imageData.addCompressor(flater);
        }
    }

    /**
     * Same steps as readFrom, reading big-endian values through DataInputStream. A stream ending
     * before the end chunk raises EOFException from readInt or readFully, rethrown as
     * SelverixIOException.
     */
    @Override
    public void readStream(InputStream inp) throws SelverixIOException {
        byte[] buffer = null;

        DataInputStream in = new DataInputStream(inp);
        long magicNum = -1;
        try {
            magicNum = in.readLong();
        } catch (IOException e) {
            throw new SelverixIOException(e);
        }
        if (magicNum != 0x89504E470D0A1A0AL) {
            throw new SelverixIOException(new IOException("Not a PNG file"));
        }
        while (true) {
            try {
                int length = in.readInt();
                int type = in.readInt();
                byte[] data = new byte[length];
                if (length > 0) {
                    // readFully waits until all length bytes arrive, or throws at end of stream.
                    in.readFully(data);
                }
                int crc = in.readInt();
                com.selverix.d2e.util.image.png.PngChunk chunk = new com.selverix.d2e.util.image.png.PngChunk(length, type, data, crc);

                if (type == 1229278788) {
                    break; //IEND
                }
                switch (type) {
                    case 1229472850:
                        ihdr = new com.selverix.d2e.util.image.png.IhdrChunk();
                        ihdr.parse(chunk);
                        break;
                    case 1229209940:
                        idat.addChunk(chunk);
                        break;
                    case 1347179589:
                        plte.parse(chunk);
                        break;
                    case 1883789683:
                        phys.parse(chunk);
                        super.resolutionX = phys.getResolutionX();
                        super.resolutionY = phys.getResolutionY();
                        break;
                }
            } catch (IOException e) {
                throw new SelverixIOException(e);
            }
        }
        super.width = ihdr.getWidth();
        super.height = ihdr.getHeight();
        super.bitDepth = ihdr.getBitDepth();
        try {
            if (super.bitDepth >= 16) {
                throw new IOException("Bit depth of " + super.bitDepth + " is not handled.");
            }
            buffer = idat.getData();
        } catch (IOException e) {
            throw new SelverixIOException(e);
        }
        int colors = 1, bpc = 1;
        FlateCompressionParm parms = new FlateCompressionParm();
        switch (ihdr.getColorType()) {
            case COLOR_GRAY:
                if (super.bitDepth == 8) {
                    super.imageData = new GrayImage(super.width, super.height, buffer);
                    bpc = 8;
                } else if (super.bitDepth == 1) {
                    InvertibleImage oneBit = new InvertibleImage(super.width, super.height, buffer, false);
                    // a 1-bit PNG gray sample is black at 0 and white at 1
                    oneBit.setZeroColor(RgbColor.BLACK);
                    oneBit.setOneColor(RgbColor.WHITE);
                    super.imageData = oneBit;
                } else {
                    super.imageData = new DuotoneImage(super.width, super.height,  super.bitDepth, buffer);
                    bpc = super.bitDepth;
                }
                
                break;
            case COLOR_RGB:
                colors = 3;
                bpc = 8;
                super.imageData = new RgbImage2(super.width, super.height, buffer);
                break;
            case COLOR_PALETTE:
                colors = 1;
                bpc = super.bitDepth;
                super.imageData = new IndexedImage(super.width, super.height, super.bitDepth, buffer);
                ((IndexedImage) super.imageData).setPalette(plte.getPalette());
                break;
            case COLOR_GRAY_ALPHA:
                bpc = 8;
                colors = 2;
                super.imageData = new SplitAlphaImage(super.width, super.height, buffer);
                break;
            case COLOR_RGBA:
                bpc = 8;
                colors = 4;
                super.imageData = new AlphaSplitImage(super.width, super.height, buffer);
                break;
            default:
                break;
        }
        DataFilterParm filter = new DataFilterParm();
        try {
            filter.setColumns(super.width);
            filter.setPredictorPresent(true);
            filter.setPredictor(PredictorEnum.ADAPTIVE);
            filter.setColors(colors);
            filter.setBitsPerComponent(bpc);
            parms.setFilter(filter);
        } catch (ParmException e) {
        }
        com.selverix.d2e.util.compress.FlateDecompressor flater = new com.selverix.d2e.util.compress.FlateDecompressor();
        flater.setParm(parms);
        if (super.imageData != null) {
            super.imageData.addCompressor(flater);
        }
    }

    @Override
    public void parseImage() throws IOException {
        idat.getData();
    }

    @Override
    public void writeStream(OutputStream out) throws SelverixIOException {
    }

    /**
     * Loads the PNG named by the first argument, prints its size and writes it out as a BMP; exits
     * with status 1 when no argument is given.
     */
    public static void main(String[] args) {
        if (args.length < 1) {
            System.exit(1);
        }

        PngImage png = new PngImage();

        try {
            png.loadFile(args[0]);
            BaseImage ai = png.getImageData();
            System.out.println("Width = " + ai.getCols());
            System.out.println("Height = " + ai.getRows());

            try (FileOutputStream fos = new FileOutputStream("c:\\test.bmp")) {
                BmpImage bmp = new BmpImage();
                bmp.setImageData(png.getImageData());
                bmp.writeStream(fos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
