package com.selverix.bmp.util.image;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.compress.BitWriter;
import com.selverix.d2e.util.image.parm.DitheringOptionsParm;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.ImageParmHandler;
import com.selverix.d2e.util.image.xml.ImageTypeEnum;
import com.selverix.imaging.util.raster.DitherPatterns;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 8-bit single-component gray image. Pixels are row-major with index y * cols + x, from 0 (black)
 * to 255 (white).
 */
public class GrayImage extends BaseImage
{

    /**
     * Leaves the image unset; fromParm fills in the fields.
     */
    protected GrayImage()
    {
    }

    /**
     * sets up the main stuff for the GRAY image. Your pixels have to be in the range from 0 (black) to 255 (white).
     * 
     * @param cols         number of cols in the image
     * @param rows         number of rows in the image
     * @param data         pixel data
     */
    public GrayImage(int cols, int rows, byte[] data)
    {
        // 8 bits per pixel and 1 component per pixel.
        super(cols, rows, 8, 1, data);
    }

    /**
     * sets up the main stuff for the GRAY image. Your pixels have to be in the range from 0 (black) to 255 (white).
     * 
     * @param cols         number of cols in the image
     * @param rows         number of rows in the image
     * @param data         pixel data
     * @param options      the options in dithering this GRAY to BLACK (convertToOneBit())
     */
    public GrayImage(int cols, int rows, byte[] data, DitheringOptionsParm options)
    {
        super(cols, rows, 8, 1, data, options);
    }
    
    /**
     * Ordered dither with error diffusion. Each pixel is tested against its 8x8 pattern cell, and
     * the difference is then pushed into neighbours not yet visited. Later pixels are therefore
     * tested on values that earlier pixels have already changed. Returns 0 on success, 1 if the
     * pixel data is shorter than rows*cols.
     */
    private final int ditherMatrix(BitWriter tmpWriter, int dithering)
    {
        int returnValue  = 0;
        // Bits needed to fill each row up to a whole byte, e.g. cols = 10 gives 10 % 8 = 2 and
        // rest = 6, so each row takes 16 bits.
        int rest         = 0;
        // we have to anticipate the result
        if (cols % 8 != 0) 
            rest = 8 - cols % 8;
        int i            = 0;
        int matrix       = 0;
        byte[] internal_data = null;
        
        try
        {
            // The diffusers write into this array, so they work on a clone and the decoded pixels
            // are left as they are. A null from getDecodedData() fails on clone() and also lands
            // in the catch.
            internal_data = getDecodedData().clone();
        }
        catch (Exception ex)
        {
            internal_data = data;    
        }
        
        // Too little data is reported as 1, and convertToOneBit() turns that into null.
        if (internal_data.length < rows*cols) 
        {
            // not enough data
            return 1;
        }
        
        for (int i1 = 0; i1 < rows; i1++)
        {
            for (int i2 = 0; i2 < cols; i2++)
            {
                matrix = internal_data[i++] & 0xFF;
                
                // The pattern row is picked by the gray value divided by 4, so 0..255 maps to
                // 0..63. The byte inside that row is picked by the column mod 8, and the bit
                // inside the byte by the row mod 8, counted from the high bit. A set bit writes a
                // black (on) bit. The matrix value is read before this pixel diffuses, so it
                // already includes any error spread into it by earlier pixels.
                if ((DitherPatterns.patterns[matrix / 4][i2 % 8] & (1 << (7 - i1 % 8))) > 0)
                {
                    // turn on black
                    diffuse(i1, i2, getPixel(i2, i1, 0, internal_data), internal_data, dithering);
                    tmpWriter.writeOn(1);
                }
                else
                {
                    // turn off black
                    diffuse(i1, i2, getPixel(i2, i1, 1, internal_data), internal_data, dithering);
                    tmpWriter.writeOff(1);
                }
            }
            // Each row is padded with off bits, so every row starts on a byte boundary in the
            // writer.
            if (rest != 0) 
                tmpWriter.writeOff(rest);
        }

        return returnValue;
    }

    
    /**
    * run-length encodes the GRAY image with 8 bits per Pixel as BLACK (1 bit per Pixel) into the writer
    * 
    * @return 0 on success, 1 if there is not enough data
    */
    private final int encodeRuns(BitWriter tmpWriter)
    {
        // Ordered dither with no error diffusion, which is dithering id 1. The result is written
        // as alternating on/off runs rather than single bits. Runs are not cut at row ends, so an
        // off-run can carry on into the next row.
        int returnValue  = 0;
        int cntOn        = 0;
        int cntOff       = 0;
        int rest         = 0;
        int working_cols = cols;
        int working_rows = rows;
        // we have to anticipate the result
        if (working_cols % 8 != 0) 
            rest = 8 - working_cols % 8;
        int i      = 0;
        int newVal = 0;
        
        byte[] data_intern = null;
        byte[][] pattern = DitherPatterns.patterns;
        
        try
        {
            // Nothing is written into this array here, so it is not cloned.
            data_intern = getDecodedData();
            if (data_intern == null)
                data_intern = data;
        }
        catch (Exception ex)
        {
            data_intern = data;    
        }

        if (data_intern.length < working_rows*working_cols)
        {
            // not enough data
            return 1;
        }
        for (int y = 0; y < working_rows; y++) 
        {
            // Bit mask for this row inside the 8x8 cell, e.g. y = 10 gives 10 & 7 = 2 and the mask
            // 1 << 5. This is the same bit that ditherMatrix tests with 1 << (7 - i1 % 8).
            newVal = 1 << (7 - (y & 7));
            for (int x = 0; x < working_cols; x++)
            {
                // The index (value & 0xFF) >> 2 and the column x & 7 equal the matrix / 4 and i2 %
                // 8 used in ditherMatrix, so both paths test the same pattern bits.
                if ((pattern[(data_intern[i++] & 0xFF) >> 2][x & 7] & newVal) > 0)
                {
                    // A change from off to on closes the pending off-run, so the writer always
                    // gets strictly alternating runs.
                    if (cntOff > 0)
                    {
                        // encode the off-run-value
                        tmpWriter.writeOff(cntOff);
                        cntOff = 0;
                    }
                    cntOn++;
                }
                else
                {
                    if (cntOn > 0)
                    {
                        // encode the on-run-value
                        tmpWriter.writeOn(cntOn);
                        cntOn = 0;
                    }
                    cntOff++;
                }
            }
            // pad the line: flush the on-run and add the padding bits to the off-run
            if (rest != 0)
            {
                if (cntOn > 0)
                {
                    // encode the on-run-value
                    tmpWriter.writeOn(cntOn);
                    cntOn = 0;
                }
                // Padding bits are off, so they join the current off-run instead of being written
                // on their own. They may then merge with off pixels at the start of the next row.
                cntOff += rest;
            }
        }
        
        // write the remaining on- and off-runs
        if (cntOn > 0)
        {
            // encode the on-run-value
            tmpWriter.writeOn(cntOn);
            cntOn = 0;
        }
        // Whatever run is still open after the last row must be flushed here, or the final pixels
        // and padding would be lost.
        if (cntOff > 0)
            tmpWriter.writeOff(cntOff);
 
        
        return returnValue;
    }

    /**
    * converts the GRAY image with 8 bits per Pixel to BLACK (1 bit per Pixel)
    *
    * @return black image, or null if there is not enough data
    */
    @Override
    protected BaseImage convertToOneBit()
    {
        // Room for one byte-aligned row per image row, e.g. cols = 10 and rows = 3 give ((10 + 7)
        // / 8) * 3 = 2 * 3 = 6 bytes.
        BitWriter tmpWriter = new BitWriter(((cols + 7)/8)*rows);
        int returnValue     = 0;
        // Without options, id 1 (ordered pattern only) is used. Any other id goes to ditherMatrix,
        // and ids outside 2..9 get no diffusion there.
        int dithering = 1;
        if (ditheringOptions != null)
            dithering = ditheringOptions.getDitheringAlgorithm().getId();
        
        if (dithering == 1)
            returnValue = encodeRuns(tmpWriter);
        else
            returnValue = ditherMatrix(tmpWriter, dithering);
        
        if (returnValue == 1) 
            return null;
        // A null result means the source did not hold rows*cols pixels.
        return new InvertibleImage(cols, rows, tmpWriter.getBufferClone(), false);
    }

    /**
     * @return itself
     */
    @Override
    protected BaseImage convertToGray()
    {
        return this;
    }

    /**
     * @return RGB (24-bit)
     */
    protected BaseImage tint(RgbColor col)
    {
        int gray                  = 0;
        byte[] data_intern = null;
        try
        {
            data_intern = getDecodedData();
            if (data_intern == null)
                data_intern = data;
        }
        catch (Exception ex)
        {
            data_intern = decodeData();    
        }

        // Each gray value scales the three channels of the tint color, e.g. gray 128 with red 255
        // gives 255 * 128 / 255 = 128. Multiplying first keeps the precision, and 255 * 255 fits
        // easily in an int.
        byte[] rgb  = new byte[data_intern.length*3];
        
        int r = col.getRed(); 
        int g = col.getGreen();
        int b = col.getBlue(); 
        
        for(int i = 0; i < rgb.length; i += 3)
        {
            gray  = data_intern[i / 3] & 0xFF;
            rgb[i] = (byte) (r * gray / 255);
            rgb[i + 1] = (byte) (g * gray / 255);
            rgb[i + 2] = (byte) (b * gray / 255);
        }
        return new RgbImage2(cols, rows, rgb);
    }

    /**
     * @return RGB (24-bit)
     */
    @Override
    protected BaseImage convertToRgb()
    {
        byte[] data_intern = null;
        try
        {
            data_intern = getDecodedData();
            if (data_intern == null)
                data_intern = data;
        }
        catch (Exception ex) 
        {
            data_intern = decodeData();    
        }
        
        // Three equal bytes per pixel, so R = G = B = gray.
        byte[] result = new byte[data_intern.length * 3];
       
        for(int i = 0; i < result.length; i += 3)
        {
            result[i + 2] = result[i + 1] = result[i] = data_intern[i / 3]; 
        }
        return new RgbImage2(cols, rows, result);
    }

    /**
     * @return CMYK
     */
    @Override
    protected BaseImage convertToCmyk()
    {
        byte[] data_intern = null;
        try
        {
            data_intern = getDecodedData();
            if (data_intern == null)
                data_intern = data;
        }
        catch (Exception ex) 
        {
            data_intern = decodeData();    
        }

        byte[] tmpCmyk = new byte[data_intern.length << 2];
        // C, M and Y stay 0, and K is the inverted gray. The signed byte still gives the right
        // result, e.g. gray 200 is stored as -56, 255 - (-56) = 311, and (byte) 311 = 55 = 255 -
        // 200.
        for(int i = 0; i < tmpCmyk.length; i += 4) 
            tmpCmyk[i+3] = (byte) (255 - data_intern[i >> 2]);

        return new CmykImage(cols, rows, tmpCmyk);
    }

    /**
     * @return 5 (GRAY image)
     */
    @Override
    public int getImageType()
    {
        return TYPE_GRAY;
    }

    /**
     * @param rotation
     * @return rotated/mirrored image
     */
    @Override
    protected BaseImage createRotated(int rotation)
    {
        GrayImage gray = null;
        // decode the data
        byte[] source = decodeData();
        byte[] rotated = new byte[source.length];
        // Reversing the whole row-major array turns the image by 180 degrees. The end index passed
        // is the last element.
        if(rotation == 180)
        {
            System.arraycopy(source, 0, rotated, 0, rotated.length);
            reverseRange(rotated, 0, rotated.length - 1);
            gray = new GrayImage(cols, rows, rotated, ditheringOptions);
        } 
        else if(rotation == 90)
        {
            // Clockwise turn: each new row is one source column read from bottom to top. E.g. 3x2
            // "a b c / d e f" becomes 2x3 "d a / e b / f c", so cols and rows swap in the new
            // image.
            int k = 0;
            for(int j = 0; j < cols; j++)
            {
                for(int i = rows - 1; i >= 0; i--)
                    rotated[k++] = source[i * cols + j];
            }
            gray = new GrayImage(rows, cols, rotated, ditheringOptions);
        } 
        else if(rotation == 270)
        {
            // Counter-clockwise turn: source columns from last to first, each read top to bottom.
            // E.g. "a b c / d e f" becomes "c f / b e / a d".
            int k = 0;
            for(int j = cols - 1; j >= 0; j--)
            {
                for(int i = 0; i < rows; i++)
                    rotated[k++] = source[i * cols + j];
            }
            gray = new GrayImage(rows, cols, rotated, ditheringOptions);
        } 
        else
        {
            // Any rotation other than 90, 180 or 270 gives an unchanged copy.
            System.arraycopy(source, 0, rotated, 0, source.length);
            gray = new GrayImage(cols, rows, rotated, ditheringOptions);
        }
        return gray;
    }

    /**
     * @see com.selverix.bmp.util.image.BaseImage#cropTo(int, int, int, int)
     */
    @Override
    protected void cropTo(int x, int y, int width, int height)
    {
        // decode
        byte[] oldData = decodeData();
        // The new data is a row-major width x height block. x and y are the top-left corner in
        // source pixels.
        byte[] newData  = new byte[width * height];
        int newCnt     = 0;
        
        for (int row = y; row < rows && row < y + height; row++)
        {
            for (int col = x; col < cols && col < x + width; col++)
                newData[newCnt++] = oldData[row*cols + col];
        }
        // store new data 
        replaceData(newData);
    }
    
    /**
     * @param newCols
     * @param newRows
     * @return resized image
     */
    @Override
    protected BaseImage createResized(int newCols, int newRows)
    {
        byte[] data = decodeData();
        
        // Single-band raster over the decoded bytes: pixel stride 1, scanline stride cols, band
        // offset 0. This matches the row-major layout.
        DataBuffer buffer=new DataBufferByte(data,data.length);
        // Create a raster using the sample model and data buffer
        SampleModel sampleModel = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,cols,rows,1,
              cols,new int[] {0});
        BufferedImage bi = new BufferedImage(cols,rows,BufferedImage.TYPE_BYTE_GRAY);
        // setData copies the pixels into bi's own raster.
        bi.setData(Raster.createRaster(sampleModel,buffer,null));
        BufferedImage bi1 = new BufferedImage(newCols,newRows,BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = bi1.createGraphics();
        // This will use the default algorithm to perform the scaling
        g.drawImage(bi,0,0,newCols,newRows,null);
        // The buffer of a TYPE_BYTE_GRAY image holds one byte per pixel, row-major with stride
        // newCols, so it can be used as the new image's data as is.
        DataBuffer b = bi1.getRaster().getDataBuffer();
        // The type here is DataBuffer.TYPE_BYTE
        byte[] pixels = ((DataBufferByte)b).getData();
        g.dispose();

        return new GrayImage(newCols, newRows, pixels, ditheringOptions);
    }

    /**
     * creates a GrayImage from a ParmHandler
     * @param handler to read from
     * @return new image
     */
    public static Object fromParm(ParmHandler handler)
    {
        // Only the component count is set here. Size and pixels are filled in elsewhere.
        BaseImage tmpImg = new GrayImage();
        ImageParmHandler imageHandler = (ImageParmHandler)handler;
        
        tmpImg.components = 1;
        return tmpImg;
    }

    /**
     * saves the image
     * @param handler target parm handler
     */
    @Override
    public void saveIntoParm(ParmHandler handler) throws ParmException
    {
        super.saveIntoParm(handler);
        
        ((ImageParm)handler).setImageType(ImageTypeEnum.GRAY);
    }

    /**
     * Render GRAY image
     * @see com.selverix.bmp.util.image.BaseImage#toBufferedImage()
     */
    @Override
    public BufferedImage toBufferedImage() throws IOException
    {
        BufferedImage img = new BufferedImage(cols, rows, BufferedImage.TYPE_BYTE_GRAY);
        byte[] byData = decodeData();
        for(int row = 0;row < rows;row++)
        {
            for(int col = 0;col < cols;col++)
            {
                // get the data of the pixel
                int value = byData[col+row*cols] & 0xFF;
                // & 0xFF passes 0..255 to setSample rather than a negative int for bright pixels.
                img.getRaster().setSample(col, row, 0, value);
            }
        }
        return img;
    }

    /**
     * @see com.selverix.bmp.util.image.BaseImage#renderAt(int)
     */
    @Override
    public BufferedImage renderAt(int type) throws IOException
    {
        BufferedImage img = null;
        // The key holds only size and type, so any later call with the same size and type gets the
        // cached image back.
        String cacheKey = "" + cols + ";" + rows + ";" + type;
        if (imageCache != null)
            img = getCachedBufferedImage(cacheKey);
        if (imageCache == null || img == null)
        {
            byte[] pixels = getDecodedData();

            // get the mask
            byte[] mask = null;
            GrayImage maskGray = null;
            // The alpha source is turned into gray first, whichever of the three kinds it is. Any
            // other kind leaves mask null, and the image is rendered opaque.
            if (getMask() != null && getMask().getMode() == ImageMaskSettings.MODE_ALPHA)
            {
                if (getMask().getAlpha() instanceof WrapperImage)
                    maskGray = (GrayImage)((WrapperImage)getMask().getAlpha()).getSource().convertToGray();
                else if (getMask().getAlpha() instanceof InvertibleImage)
                    maskGray = (GrayImage)getMask().getAlpha().convertToGray();
                else if (getMask().getAlpha() instanceof GrayImage)
                    maskGray = (GrayImage)getMask().getAlpha();
                if (maskGray != null)
                {
                    // The mask must match this image's size, because it is read with the same yi *
                    // cols + xi index as the pixels.
                    if (getCols() != maskGray.getCols() || getRows() != maskGray.getRows())
                        maskGray = (GrayImage)maskGray.resize(cols, rows);
                    mask = maskGray.getDecodedData(); 
                }
            }
            
            WritableRaster raster = null;
            // With a mask, band 0 holds gray and band 1 holds alpha. Without one there is a single
            // gray band.
            if (mask != null)
                raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, cols, rows, 2, new Point (0, 0));
            else
                raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, cols, rows, 1, new Point (0, 0));
            for(int yi = 0;yi < rows;yi++)
            {
                for(int xi = 0;xi < cols;xi++)
                {
                    byte val = pixels[yi*cols+xi];
                    if (mask != null)
                    {
                        byte maskVal = mask[yi*cols+xi];
                        raster.setSample(xi, yi, 0, val);
                        raster.setSample(xi, yi, 1, maskVal);
                    }
                    else
                        raster.setSample(xi, yi, 0, val);
                }
            }
            // have to create it
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ComponentColorModel cm = null;
            // mask is only set in the alpha branch above, so the alpha check always holds here and
            // cm is never null.
            if (mask == null) 
                cm = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            else
                if (getMask() != null && getMask().getMode() == ImageMaskSettings.MODE_ALPHA)
                    cm = new ComponentColorModel(cs, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
            img = new BufferedImage(cm, raster, false, new Hashtable());
            cacheBufferedImage(cacheKey, img);
        }
    
        return img;
    }

    /**
     * renders the image as an opaque gray image without the mask
     * @param flags not used
     */
    public BufferedImage renderOpaque(int flags) throws IOException
    {
        BufferedImage img = null;
        // The "opaque" suffix keeps this entry apart from renderAt keys, which end in the numeric
        // type.
        String cacheKey = "" + cols + ";" + rows + ";opaque";
        if (imageCache != null)
            img = getCachedBufferedImage(cacheKey);
        if (imageCache == null || img == null)
        {
            ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
            ComponentColorModel cm = new ComponentColorModel(cs, false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, cols, rows, 1, new Point (0, 0));
            byte[] pixels = getDecodedData();
            for(int yi = 0;yi < rows;yi++)
            {
                for(int xi = 0;xi < cols;xi++)
                {
                    byte val = pixels[yi*cols+xi];
                    raster.setSample(xi, yi, 0, val);
                }
            }
            img = new BufferedImage(cm, raster, false, new Hashtable());
            cacheBufferedImage(cacheKey, img);
        }
    
        return img;
    }

    /**
     * @param direction FLIP_HORIZONTAL mirrors every row, any other value mirrors vertically
     * @return image (mirrored)
     */
    @Override
    protected BaseImage createFlipped(int direction) throws IOException
    {
        // decode the data
        byte[] data = new byte[getDecodedData().length];
        System.arraycopy(getDecodedData(), 0, data, 0, data.length);
        
        // The work is done on a copy, so this image's decoded pixels are not changed. Each row is
        // reversed between its first and last index inclusive.
        if (direction == FLIP_HORIZONTAL)
        {
            for(int rowInvert = 0;rowInvert < rows;rowInvert++)
                reverseRange(data, cols * rowInvert, cols * (rowInvert + 1) - 1);
        }
        else
        {
            // Rows are swapped as blocks of cols bytes, between the first row at 0 and the last
            // row at cols * (rows - 1).
            swapBlocksBackward(data, 0, cols * (rows - 1), cols);
        }
        return new GrayImage(cols, rows, data, ditheringOptions);
    }

    /**
     * @return new image with the underlying data from this
     */
    @Override
    protected BaseImage createEmpty()
    {
        // Same size, raw data and dithering options as this image.
        return new GrayImage(cols, rows, data, ditheringOptions);
    }

    /**
     * Calculate the gray value on the coordinate x,y and invert it if wanted.
     * 
     * @param x cols coordinate
     * @param y rows coordinate     
     * @param norm perform normalization (1)
     * @param data the pixel raw data
     */
    private final int getPixel(int x, int y, int norm, byte[] data)
    {
        // norm 1 gives the value minus 255, in -255..0. Any other norm gives the plain value, in
        // 0..255. As the diffusion rest, e.g. 200, set black, spreads +200, and 200, left white,
        // spreads 200 - 255 = -55.
        int gray       = 0;
        int position   = cols * y + x;
        
        if (norm == 1) 
            gray = (data[position] & 0xFF) - 255;
        else
            gray = data[position] & 0xFF;
        return gray;
    }

    /**
    * returns a new value without under or overflow directly for a cached byte.
    *
    * @param value new byte value
    * @return newValue new byte type, works for byte
    */
    private final int clampToByte(int value)
    {
        // Keeps a neighbour inside 0..255 after error has been added, so the later (byte) cast
        // cannot wrap a bright pixel round to dark or the other way.
        int newValue = 0;
        if (value < 0)
            newValue = 0;
        else if (value > 255)
            newValue = 255;
        else
            newValue = value;
        return newValue;
    }

    /**
    * diffuses the rest of a pixel to his neightbours and maybe changes their gray values.
    * for one neighbour (8 bit gray) the spread value is (rest * 7 / 16) 
    *
    * the dithering diffusion matrix
    *
    *     row
    *     ==============
    *     row   D  7
    *     row+1 3  5  1
    *
    * @param row      row of x
    * @param col      col of x
    * @param rest     rest (result of the 8x8 matrix)
    * @param data     raw pixel data
    */
    private final void diffuseFloydSteinberg(int row, int col, int rest, byte[] data)
    {
        // The weights 7 + 3 + 5 + 1 add up to 16, so the divisor is 16. Each share is multiplied
        // before dividing and truncated toward zero on its own, so a few units of error can be
        // lost, e.g. 7 * -55 / 16 = -24. With rest in -255..255 no product comes near int
        // overflow.
        long gray = 0;
        int j     = 0;

        // Test on rows, cols etc.
        if (col < cols - 1)
        {
            j = cols * row + (col + 1);
            gray = (data[j] & 0xFF) + 7 * rest / 16;  // spread fast value
            // The value is stored as a signed byte and read back through & 0xFF, so 200 is stored
            // as -56 and read back as 200.
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1 && 1 < col)
        {
            j = cols * (row + 1) + (col - 1);
            gray = (data[j] & 0xFF) + 3 * rest / 16;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1)
        {
            j = cols * (row + 1) + col;
            gray = (data[j] & 0xFF) + 5 * rest / 16;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1 && col < cols - 1)
        {
            j = cols * (row + 1) + (col + 1);
            gray = (data[j] & 0xFF) + rest / 16;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
    }
    
    /**
     * diffuses the rest of a pixel to his neightbours and maybe changes their gray values.
     * for one neighbour (8 bit gray) the spread value is (rest * 7 / 48) 
     *
     * the dithering diffusion matrix
     *
     *              row
     *              ====================
     *              row   d   7   5
     *              row+1 3   5   7  5  3
     *              row+2 1   3   5  3  1
     *
     *
     * @param row      row of x
     * @param col      col of x
     * @param rest     rest (result of the 8x8 matrix)
     * @param data     raw pixel data
     */
    private final void diffuseJarvis(int row, int col, int rest, byte[] data)
    {
        // The weights 7+5+3+5+7+5+3+1+3+5+3+1 add up to 48, the divisor used in every share.
        long gray = 0;
        int j     = 0;

        // Test on rows, cols etc.
        if (col < cols - 1)
        {
            j = cols * row + (col + 1);
            gray = (data[j] & 0xFF) + 7 * rest / 48;  // spread fast value
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (col < cols - 2)
        {
            j = cols * row + (col + 2);
            gray = (data[j] & 0xFF) + 5 * rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1 && 2 < col)
        {
            j = cols * (row + 1) + (col - 2);
            gray = (data[j] & 0xFF) + 3 * rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1 && 1 < col)
        {
            j = cols * (row + 1) + (col - 1);
            gray = (data[j] & 0xFF) + 5 * rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1)
        {
            j = cols * (row + 1) + col;
            gray = (data[j] & 0xFF) + 7 * rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1&& col < cols - 1)
        {
            j = cols * (row + 1) + (col + 1);
            gray = (data[j] & 0xFF) + 5 * rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1&& col < cols - 2)
        {
            j = cols * (row + 1) + (col + 2);
            gray = (data[j] & 0xFF) + 3 * rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2 && 2 < col)
        {
            j = cols * (row + 2) + (col - 2);
            gray = (data[j] & 0xFF) + rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2 && 1 < col)
        {
            j = cols * (row + 2) + (col - 1);
            gray = (data[j] & 0xFF) + 3 * rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2)
        {
            j = cols * (row + 2) + col;
            gray = (data[j] & 0xFF) + 5 * rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2&& col < cols - 1)
        {
            j = cols * (row + 2) + (col + 1);
            gray = (data[j] & 0xFF) + 3 * rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2&& col < cols - 2)
        {
            j = cols * (row + 2) + (col + 2);
            gray = (data[j] & 0xFF) + rest / 48;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
    }

    /**
    * diffuses the rest of a pixel to his neightbours and maybe changes their gray values.
    * for one neighbour (8 bit gray) the spread value is (rest * 8 / 42) 
    *
    * the dithering diffusion matrix
    *
    *              row
    *              ====================
    *              row   D   8   4
    *              row+1 2   4   8  4   2
    *              row+2 1   2   4  2   1
    *
    *
    * @param row      row of x 
    * @param col      col of x
    * @param rest     rest (result of the 8x8 matrix)
    * @param data     raw pixel data
    */
    private final void diffuseStucki(int row, int col, int rest, byte[] data)
    {
        // The weights 8+4+2+4+8+4+2+1+2+4+2+1 add up to 42, the divisor used in every share.
        long gray = 0;
        int j     = 0;

        // Test on rows, cols etc.
        if (col < cols - 1)
        {
            j = cols * row + (col + 1);
            gray = (data[j] & 0xFF) + 8 * rest / 42;  // spread fast value
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (col < cols - 2)
        {
            j = cols * row + (col + 2);
            gray = (data[j] & 0xFF) + 4 * rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1 && 2 < col)
        {
            j = cols * (row + 1) + (col - 2);
            gray = (data[j] & 0xFF) + 2 * rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1 && 1 < col)
        {
            j = cols * (row + 1) + (col - 1);
            gray = (data[j] & 0xFF) + 4 * rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1)
        {
            j = cols * (row + 1) + col;
            gray = (data[j] & 0xFF) + 8 * rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1&& col < cols - 1)
        {
            j = cols * (row + 1) + (col + 1);
            gray = (data[j] & 0xFF) + 4 * rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1&& col < cols - 2)
        {
            j = cols * (row + 1) + (col + 2);
            gray = (data[j] & 0xFF) + 2 * rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2 && 2 < col)
        {
            j = cols * (row + 2) + (col - 2);
            gray = (data[j] & 0xFF) + rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2 && 1 < col)
        {
            j = cols * (row + 2) + (col - 1);
            gray = (data[j] & 0xFF) + 2 * rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2)
        {
            j = cols * (row + 2) + col;
            gray = (data[j] & 0xFF) + 4 * rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2&& col < cols - 1)
        {
            j = cols * (row + 2) + (col + 1);
            gray = (data[j] & 0xFF) + 2 * rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 2&& col < cols - 2)
        {
            j = cols * (row + 2) + (col + 2);
            gray = (data[j] & 0xFF) + rest / 42;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
    }
    
    /**
    * diffuses the rest of a pixel to his neightbours and maybe changes their gray values.
    * for one neighbour (8 bit gray) the spread value is (rest * 8 / 32) 
    *
    * the dithering diffusion matrix
    *              row
    *              ===================
    *              row   D   8   4  
    *              row+1 2   4   8  4   2
    *
    *
    * @param row      row of x
    * @param col      col of x
    * @param rest     rest (result of the 8x8 matrix)
    * @param data     raw pixel data
    */
    private final void diffuseBurkes(int row, int col, int rest, byte[] data)
    {
        // The weights 8+4+2+4+8+4+2 add up to 32, the divisor used in every share.
        long gray = 0;
        int j     = 0;

        // Test on rows, cols etc.
        if (col < cols - 1)
        {
            j = cols * row + (col + 1);
            gray = (data[j] & 0xFF) + 8 * rest / 32;  // spread fast value
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (col < cols - 2)
        {
            j = cols * row + (col + 2);
            gray = (data[j] & 0xFF) + 4 * rest / 32;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1 && 2 < col)
        {
            j = cols * (row + 1) + (col - 2);
            gray = (data[j] & 0xFF) + 2 * rest / 32;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1 && 1 < col)
        {
            j = cols * (row + 1) + (col - 1);
            gray = (data[j] & 0xFF) + 4 * rest / 32;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1)
        {
            j = cols * (row + 1) + col;
            gray = (data[j] & 0xFF) + 8 * rest / 32;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1&& col < cols - 1)
        {
            j = cols * (row + 1) + (col + 1);
            gray = (data[j] & 0xFF) + 4 * rest / 32;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
        if (row < rows - 1&& col < cols - 2)
        {
            j = cols * (row + 1) + (col + 2);
            gray = (data[j] & 0xFF) + 2 * rest / 32;
            data[j] = (byte) (clampToByte((int) gray) & 0xFF);
        }
    }
    
   /**
   * diffuses the rest of a pixel to his neightbours and maybe changes their gray values.
   * for one neighbour (8 bit gray) the spread value is (rest * 5 / 32) 
   *
   * the dithering diffusion matrix
   *              row
   *              ==================
   *              row   d   5   3  
   *              row+1 2   4   5  4   2
   *              row+2 0   2   3  2   0
   *
   *
   * @param row      row of x
   * @param col      col of x
   * @param rest     rest (result of the 8x8 matrix)
   * @param data     raw pixel data
   */
   private final void diffuseSierra(int row, int col, int rest, byte[] data)
   {
       // The weights 5+3+2+4+5+4+2+2+3+2 add up to 32, the divisor used in every share.
       long gray = 0;
       int j     = 0;

       // Test on rows, cols etc.
       if (col < cols - 1)
       {
           j = cols * row + (col + 1);
           gray = (data[j] & 0xFF) + 5 * rest / 32;  // spread fast value
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (col < cols - 2)
       {
           j = cols * row + (col + 2);
           gray = (data[j] & 0xFF) + 3 * rest / 32;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1 && 2 < col)
       {
           j = cols * (row + 1) + (col - 2);
           gray = (data[j] & 0xFF) + 2 * rest / 32;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1 && 1 < col)
       {
           j = cols * (row + 1) + (col - 1);
           gray = (data[j] & 0xFF) + 4 * rest / 32;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1)
       {
           j = cols * (row + 1) + col;
           gray = (data[j] & 0xFF) + 5 * rest / 32;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1&& col < cols - 1)
       {
           j = cols * (row + 1) + (col + 1);
           gray = (data[j] & 0xFF) + 4 * rest / 32;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1&& col < cols - 2)
       {
           j = cols * (row + 1) + (col + 2);
           gray = (data[j] & 0xFF) + 2 * rest / 32;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 2 && 1 < col)
       {
           j = cols * (row + 2) + (col - 1);
           gray = (data[j] & 0xFF) + 2 * rest / 32;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 2)
       {
           j = cols * (row + 2) + col;
           gray = (data[j] & 0xFF) + 3 * rest / 32;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 2&& col < cols - 1)
       {
           j = cols * (row + 2) + (col + 1);
           gray = (data[j] & 0xFF) + 2 * rest / 32;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
   }

   /**
   * diffuses the rest of a pixel to his neightbours and maybe changes their gray values.
   * for one neighbour (8 bit gray) the spread value is (rest * 4 / 16) 
   *
   * the dithering diffusion matrix
   *              row
   *              ===============
   *              row   d   4   3  
   *              row+1 1   2   3  2   1
   *
   *
   * @param row      row of x
   * @param col      col of x
   * @param rest     rest (result of the 8x8 matrix)
   * @param data     raw pixel data
   */
   private final void diffuseSierraTwoRow(int row, int col, int rest, byte[] data)
   {
       // The weights 4+3+1+2+3+2+1 add up to 16, the divisor used in every share.
       long gray = 0;
       int j     = 0;

       // Test on rows, cols etc.
       if (col < cols - 1)
       {
           j = cols * row + (col + 1);
           gray = (data[j] & 0xFF) + 4 * rest / 16;  // spread fast value
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (col < cols - 2)
       {
           j = cols * row + (col + 2);
           gray = (data[j] & 0xFF) + 3 * rest / 16;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1 && 2 < col)
       {
           j = cols * (row + 1) + (col - 2);
           gray = (data[j] & 0xFF) + rest / 16;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1 && 1 < col)
       {
           j = cols * (row + 1) + (col - 1);
           gray = (data[j] & 0xFF) + 2 * rest / 16;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1)
       {
           j = cols * (row + 1) + col;
           gray = (data[j] & 0xFF) + 3 * rest / 16;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1&& col < cols - 1)
       {
           j = cols * (row + 1) + (col + 1);
           gray = (data[j] & 0xFF) + 2 * rest / 16;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
       if (row < rows - 1&& col < cols - 2)
       {
           j = cols * (row + 1) + (col + 2);
           gray = (data[j] & 0xFF) + rest / 16;
           data[j] = (byte) (clampToByte((int) gray) & 0xFF);
       }
   }

   
  /**
  * diffuses the rest of a pixel to his neightbours and maybe changes their gray values.
  * for one neighbour (8 bit gray) the spread value is (rest * 1 / 8) 
  * 
  *
  * the dithering diffusion matrix
  *              row
  *              ===============
  *              row   d   1   1  
  *              row+1 1   1   1  
  *              row+2     1  
  *
  *
  * @param row      row of x
  * @param col      col of x
  * @param rest     rest (result of the 8x8 matrix)
  * @param data     raw pixel data
  */
  private final void diffuseAtkinson(int row, int col, int rest, byte[] data)
  {
      // Six neighbours each get rest / 8, so only 6/8 of the error is spread and the other 2/8 is
      // dropped.
      long gray = 0;
      int j     = 0;

      // Test on rows, cols etc.
      if (col < cols - 1)
      {
          j = cols * row + (col + 1);
          gray = (data[j] & 0xFF) + rest / 8;  // spread fast value
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (col < cols - 2)
      {
          j = cols * row + (col + 2);
          gray = (data[j] & 0xFF) + rest / 8;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 1 && 1 < col)
      {
          j = cols * (row + 1) + (col - 1);
          gray = (data[j] & 0xFF) + rest / 8;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 1)
      {
          j = cols * (row + 1) + col;
          gray = (data[j] & 0xFF) + rest / 8;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 1 && col < cols - 1)
      {
          j = cols * (row + 1) + (col + 1);
          gray = (data[j] & 0xFF) + rest / 8;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 2)
      {
          j = cols * (row + 2) + col;
          gray = (data[j] & 0xFF) + rest / 8;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
  }
    
    
  /**
  * diffuses the rest of a pixel to his neightbours and maybe changes their gray values.
  * for one neighbour (8 bit gray) the spread value is (rest * 32 / 200) 
  *
  *
  * the dithering diffusion matrix (columns col-3 .. col+3)
  *              row
  *              ===========================
  *              row                d      32
  *              row+1 12      26      30      16
  *              row+2     12      26      12
  *              row+3  5      12      12       5
  *
  *
  * @param row      row of x
  * @param col      col of x
  * @param rest     rest (result of the 8x8 matrix)
  * @param data     raw pixel data
  */
  private final void diffuseStevensonArce(int row, int col, int rest, byte[] data)
  {
      // The first share goes to col + 2, not col + 1. The twelve weights add up to 200, the
      // divisor used in every share.
      long gray = 0;
      int j     = 0;

      // Test on rows, cols etc.
      if (col < cols - 2)
      {
          j = cols * row + (col + 2);
          gray = (data[j] & 0xFF) + 32 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 1 && 3 < col)
      {
          j = cols * (row + 1) + (col - 3);
          gray = (data[j] & 0xFF) + 12 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 1 && 1 < col)
      {
          j = cols * (row + 1) + (col - 1);
          gray = (data[j] & 0xFF) + 26 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 1 && col < cols - 1)
      {
          j = cols * (row + 1) + (col + 1);
          gray = (data[j] & 0xFF) + 30 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 1 && col < cols - 3)
      {
          j = cols * (row + 1) + (col + 3);
          gray = (data[j] & 0xFF) + 16 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 2 && 2 < col)
      {
          j = cols * (row + 2) + (col - 2);
          gray = (data[j] & 0xFF) + 12 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 2)
      {
          j = cols * (row + 2) + col;
          gray = (data[j] & 0xFF) + 26 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 2 && col < cols - 2)
      {
          j = cols * (row + 2) + (col + 2);
          gray = (data[j] & 0xFF) + 12 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      } 
      if (row < rows - 3 && 3 < col)
      {
          j = cols * (row + 3) + (col - 3);
          gray = (data[j] & 0xFF) + 5 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 3 && 1 < col)
      {
          j = cols * (row + 3) + (col - 1);
          gray = (data[j] & 0xFF) + 12 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 3 && col < cols - 1)
      {
          j = cols * (row + 3) + (col + 1);
          gray = (data[j] & 0xFF) + 12 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
      if (row < rows - 3 && col < cols - 3)
      {
          j = cols * (row + 3) + (col + 3);
          gray = (data[j] & 0xFF) + 5 * rest / 200;
          data[j] = (byte) (clampToByte((int) gray) & 0xFF);
      }
  }
     
    
    /**
    * diffuse the rest to neighbour rows and cols
    *
    * @param row    row
    * @param col    col
    * @param rest   8x8 pattern rest
    * @param data   byte[]
    * @param ditheringAlgorithm id of the dithering algorithm (2..9)
    */
    private final void diffuse(int row, int col, int rest, byte[] data, int ditheringAlgorithm)
    {
        // Id 1 never gets here, because convertToOneBit sends it to encodeRuns. Any id outside
        // 2..9 leaves the neighbours unchanged.
        switch (ditheringAlgorithm)
        {
        case 2:
            diffuseFloydSteinberg(row, col, rest, data);
            break;
        case 3:
           diffuseJarvis(row, col, rest, data);
           break;
        case 4:
            diffuseStucki(row, col, rest, data);
            break;
        case 5:
            diffuseBurkes(row, col, rest, data);
            break;
        case 6:
            diffuseSierra(row, col, rest, data);
            break;
        case 7:
            diffuseSierraTwoRow(row, col, rest, data);
            break;
        case 8:
            diffuseAtkinson(row, col, rest, data);
            break;
        case 9:
            diffuseStevensonArce(row, col, rest, data);
            break;
        default:
            break;
        }
    }
}
