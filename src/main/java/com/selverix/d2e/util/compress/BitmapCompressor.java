package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.ByteArrayRange;
import com.selverix.d2e.util.compress.parm.BitmapCompressionParm;
import com.selverix.d2e.util.compress.parm.CcittCompressionParm;
import com.selverix.d2e.util.compress.parm.CcittDecompressOptionsParm;
import com.selverix.d2e.util.compress.parm.DataCompressionParm;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.compress.xml.CompressorParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorSubtype;
import com.selverix.d2e.util.compress.xml.CompressorType;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A class for decoding CCITT compressed image data. As a subclass of
 * StreamDecoder, a certain number of METHODS exist for chaining multiple
 * decoding phases.
 */

public class BitmapCompressor extends StreamDecoder
{
    private static final DebugContext debugContext =
            Debug.getDC("com.selverix.d2e.util.compress.d");

    //** The backing compressor instance.
    ImageCompressor compressor = null;

    //** The number of columns.
    int columns;
    //** The number of rows.
    int rows;

    /**
     * Constructor taking an ImageCompressor instance.
     *
     * @param compressor the image compressor to wrap
     */
    public BitmapCompressor(ImageCompressor compressor)
    {
        this.compressor = compressor;
    }

    /**
     * Constructor specifying the CompressionType to use.
     * As other parameters are unknown, they will be set to (0,0); the user must set them
     * accordingly to decode an image.
     *
     * @param type the compression type
     * @see ImageCompressor#MMR_COMPRESSION
     * @see ImageCompressor#RL_COMPRESSION
     * @see ImageCompressor#PACKBITS_COMPRESSION
     * @see ImageCompressor#GROUP31D_COMPRESSION
     * @see ImageCompressor#GROUP32D_COMPRESSION
     * @see ImageCompressor#GROUP4_COMPRESSION
     */
    public BitmapCompressor(CompressionType type)
    {
        this(type, 0, 0);
    }

    /**
     * Constructor specifying the CompressionType to use as well as the columns and rows
     * in the image.
     *
     * @param type    the compression type
     * @param columns the number of columns in the image
     * @param rows    the number of rows in the image
     * @see #BitmapCompressor(CompressionType, int, int, BitmapCompressionParm)
     */
    public BitmapCompressor(CompressionType type, int columns, int rows)
    {
        this(type, columns, rows, null);
    }
    
    /**
     * Constructor specifying the CompressionType to use, along with the columns and rows
     * in the image, and optionally a parmInstance for CCITT compression. An invalid
     * CompressionType is logged and leaves the compressor unset.
     *
     * @param type the compression type
     * @param columns the number of columns in the image
     * @param rows the number of rows in the image
     * @param parm the parameter handler to use for CCITT compression
     * @see ImageCompressor#MMR_COMPRESSION
     * @see ImageCompressor#RL_COMPRESSION
     * @see ImageCompressor#PACKBITS_COMPRESSION
     * @see ImageCompressor#GROUP31D_COMPRESSION
     * @see ImageCompressor#GROUP32D_COMPRESSION
     * @see ImageCompressor#GROUP4_COMPRESSION
     */
    public BitmapCompressor(CompressionType type, int columns, int rows, BitmapCompressionParm parm)
    {
        super();
    	debugContext.entry();
        this.columns = columns;
        this.rows = rows;

        // Only the CCITT types keep the given parm. For the others parm stays null, so decodeTo
        // uses 1 bpp and isPacked reports true.
        if (type == ImageCompressor.MMR_COMPRESSION) {
            compressor = new Mmr();

        } else if (type == ImageCompressor.RL_COMPRESSION) {
            compressor = new Runlength();

        } else if (type == ImageCompressor.PACKBITS_COMPRESSION) {
            compressor = new Packbits();
        } else if (type == ImageCompressor.GROUP31D_COMPRESSION) {
            compressor = new Group31D();
            this.parm = parm;
        } else if (type == ImageCompressor.GROUP32D_COMPRESSION) {
            compressor = new Group32D();
            this.parm = parm;
        } else if (type == ImageCompressor.GROUP4_COMPRESSION) {
            this.parm = parm;
            compressor = new Group4();
        } else {
            // compressor stays null, so a later decodeTo throws "Decoder not defined."
            if (debugContext.isEnabled(1))
            debugContext.log(1,
                    "invalid or unsupported compress type =" +
                            type.toReportString());
        }
    }
    
    /**
     * Constructor specifying the CompressionType to use as well as the columns and rows
     * in the image.
     *
     * @param type              the compression type.
     * @param columns           the number of columns in the image.
     * @param rows              the number of rows in the image.
     * @param decompressOption  the decompress option for the CCITT algorithm.
     */
    public BitmapCompressor(CompressionType type, int columns, int rows, long decompressOption)
    {
        super();
        try {
            // Unlike the constructor above, an unsupported type is not logged here, and compressor
            // simply stays null.
            if (type == ImageCompressor.MMR_COMPRESSION) {
                compressor = new Mmr();
            } else if (type == ImageCompressor.RL_COMPRESSION) {
                compressor = new Runlength();
            } else if (type == ImageCompressor.PACKBITS_COMPRESSION) {
                compressor = new Packbits();
            } else if (type == ImageCompressor.GROUP31D_COMPRESSION) {
                // Each CCITT type gets a parm of its own, with K set to 0 for Group31D, 1 for
                // Group32D and -1 for Group4.
                compressor = new Group31D();
                CcittCompressionParm ccittCompressionParm = new CcittCompressionParm();
                parm = ccittCompressionParm;
                ccittCompressionParm.setK(0);
                ccittCompressionParm.setColumns(columns);
            } else if (type == ImageCompressor.GROUP32D_COMPRESSION) {
                compressor = new Group32D();
                CcittCompressionParm ccittCompressionParm = new CcittCompressionParm();
                parm = ccittCompressionParm;
                ccittCompressionParm.setK(1);
                ccittCompressionParm.setColumns(columns);
                // The decompress option is passed on only for Group32D and Group4, with the second
                // argument false and true respectively.
                ccittCompressionParm.getDecompressOptions().setCcittDeComressionOption(decompressOption, false);
            } else if (type == ImageCompressor.GROUP4_COMPRESSION) {
                compressor = new Group4();
                CcittCompressionParm ccittCompressionParm = new CcittCompressionParm();
                parm = ccittCompressionParm;
                ccittCompressionParm.setK(-1);
                ccittCompressionParm.setColumns(columns);
                ccittCompressionParm.getDecompressOptions().setCcittDeComressionOption(decompressOption, true);
            }
        } catch (Exception e) {
            // A failure while building the parm is only logged, and columns and rows are still
            // stored below.
            debugContext.exception(e);
        }

        this.columns = columns;
        this.rows = rows;
    }

    /**
     * sets # columns
     */
    public void setColumns(int columns)
    {
        this.columns = columns;
        
        // Without a parm, a plain BitmapCompressionParm is created, so the size is kept both in
        // the field and in the parm that saveIntoParm writes out.
        if (parm == null) { parm = new BitmapCompressionParm(); }
        // This cast expects any parm already set to be a BitmapCompressionParm. If the cast fails,
        // the exception is only logged, and the field is updated but the parm is not.
        try {
                ((BitmapCompressionParm)parm).setColumns(columns);
        } catch (Exception e) {
            debugContext.exception(e);
        }
    }

    /**
     * sets # rows
     */
    public void setRows(int rows)
    {
        this.rows = rows;
        if (parm == null) { parm = new BitmapCompressionParm(); }
        try {
            ((BitmapCompressionParm)parm).setRows(rows);
        } catch (Exception e) {
            debugContext.exception(e);
        }

    }
    /**
     * Set the packing of the buffer result
     * @param pack
     */
    public void setPacked(boolean pack)
    {
        // As in setColumns, a default parm is created first if none is set.
        if (parm == null) { parm = new BitmapCompressionParm(); }
        try {
            ((BitmapCompressionParm)parm).setIsPacked(pack); 
        } catch (Exception e) {
            debugContext.exception(e);
        }
    }

    /**
     * Tells whether the result buffer is packed
     * @return true if the result buffer is packed
     */
    public boolean isPacked()
    {
        if (parm == null) {
            // without a parm the result is packed
            return true;
        }
        // Any parm set here must be a BitmapCompressionParm, because a failed cast is not caught.
        return ((BitmapCompressionParm)parm).getIsPacked();
    }
    
    /**
     * Decodes inputData, compressed in a CCITT format, into a single MIFF
     * packed 1 bit/pixel buffer.
     * 
     * @throws Exception
     *             If the decoding fails or the decoder is not defined.
     */
    public void decodeTo(byte[] inputData, OutputStream s) throws Exception
    {
        if (compressor == null) {
            throw new IOException("Decoder not defined.");
        }

        int bpp;

        if (parm == null) {
            // The default
            bpp = 1;

        } else {

            // Use the parm to get bits per pixel
            bpp = ((BitmapCompressionParm)parm).getBpp();
        }

        // Only Group4 receives the source name, and only when that name is non-empty.
        if (compressor instanceof Group4) {
            Group4 g4 = (Group4) compressor;
            if (sourceName != null && sourceName.length() != 0) {            
                g4.setSourceName(sourceName);
            }
        }
        
        BitReader source = new BitReader(inputData, 0, inputData.length);
        BitWriter target = new BitWriter(0);
        // Row length rounded up to whole bytes; for example 10 columns at 1 bpp give 2 bytes.
        int bytesPerRowAssumingPacked = (columns * bpp + 7)/8;

        CcittDecompressOptionsParm parm2 = null;
        // A parm that is not CCITT, or no parm at all, falls back to default decompress options.
        if (parm instanceof CcittCompressionParm)
        {
            parm2 = ((CcittCompressionParm)parm).getDecompressOptions();
        }
        else
        {
            parm2 = new CcittDecompressOptionsParm();
        }

        // the set decompress options
        ImageCompressor.DecompressOptions options = parm2.getDecompressorOption();

        compressor.decompress(source, target, columns, rows,
                bytesPerRowAssumingPacked, options);
        // Only the used part of the writer's buffer is written, not its full capacity.
        s.write(target.getBufferReference(), 0, target.getBytesUsed());

        //if decompressed data is not long enough add zeros at the end
        ByteArrayRange bar = target.getBufferByteArrayRange();
        // Expected size in bits, computed as a long so that large images do not overflow an int;
        // for example 3 rows of 10 columns at 1 bpp give 30 bits, which rounds up to 4 bytes.
        long bufferLength = (long)rows * columns * bpp;
        int neededLength = 0;
        if (bufferLength%8 !=0)
            neededLength = (int) (bufferLength/8) + 1;
        else
            neededLength = (int) (bufferLength/8);
            
        // A short result is padded with zero bytes up to that size, and a longer one is left as it
        // is.
        if (neededLength > bar.m_length)
        {
            byte[] addArray = new byte[neededLength - bar.m_length];
            bar.m_length = neededLength;
            s.write(addArray);
        }
        s.flush();

    }
    
    /** Returns the compression type supported by this decoder
     * @see com.selverix.d2e.util.compress.StreamDecoder#getCompressionType()
     */
    public CompressionType getCompressionType()
    {
        return compressor.getType();
    }

    /** Returns the ImageCompressor for this compressor
     * @see com.selverix.d2e.util.compress.StreamDecoder#getImageCompressor()
     */
    public ImageCompressor getImageCompressor()
    {
        return compressor;
    }
    
    public void saveIntoParm(ParmHandler parm) throws ParmException
    {
        // The given parm must be a CompressorParm.
        CompressorParm compressorParm = (CompressorParm)parm;
        
        // Get the type from the saver compressor
        CompressionType type = compressor.getType();
        
        // First set the Compressor Type
        compressorParm.setCompressorType(CompressorType.BITMAP);
        
        // Set the Subtype
        if (type == ImageCompressor.MMR_COMPRESSION) {
            compressorParm.setCompressorSubtype(CompressorSubtype.MMR);
        }
        else if (type == ImageCompressor.GROUP31D_COMPRESSION) {
            compressorParm.setCompressorSubtype(CompressorSubtype.GROUP31D);
        }
        else if (type == ImageCompressor.GROUP32D_COMPRESSION) {
            compressorParm.setCompressorSubtype(CompressorSubtype.GROUP32D);
        }
        else if (type == ImageCompressor.GROUP4_COMPRESSION) {
            compressorParm.setCompressorSubtype(CompressorSubtype.GROUP4);
        }
        else if (type == ImageCompressor.PACKBITS_COMPRESSION) {
            compressorParm.setCompressorSubtype(CompressorSubtype.PACKBITS);
        }
        else if (type == ImageCompressor.METACODE_IMAGE_COMPRESSION) {
            compressorParm.setCompressorSubtype(CompressorSubtype.METACODE);
        }
        
        // Set any parm from this compressor that was already set
        if (this.parm != null) {
            compressorParm.setOptions(this.parm);
        }
        else {
            BitmapCompressionParm bmcParm = new BitmapCompressionParm();
            bmcParm.setColumns(columns);
            bmcParm.setRows(rows);
            compressorParm.setOptions(bmcParm);
        }
    }

    /**
     * Create a BitmapCompressor from a ParmHandler.  This should only be called if the 
     * subtype of the Compressor Parm is for a BitmapCompressor.
     * 
     * @param parm  The IParmHandler for the BitmapCompressor.
     * @return The BitmapCompressor created from the Parm or null if the options
     *         attached to the Compressor Parm are CCITT options.
     */
    public static Object createFromParm(ParmHandler parm)
    {
        Object compressor = null;
        
        CompressorParmHandler compressorParm = (CompressorParmHandler)parm;
        
        CompressorSubtype subType = compressorParm.getCompressorSubtype();
        
        // Convert the subtype to a CompressionType
        CompressionType type = null;
        // A subtype not listed here leaves type null.
        if (subType == CompressorSubtype.GROUP4)
            type = ImageCompressor.GROUP4_COMPRESSION;
        else if (subType == CompressorSubtype.GROUP31D)
            type = ImageCompressor.GROUP31D_COMPRESSION;
        else if (subType == CompressorSubtype.GROUP32D)
            type = ImageCompressor.GROUP32D_COMPRESSION;
        else if (subType == CompressorSubtype.MMR)
            type = ImageCompressor.MMR_COMPRESSION;
        else if (subType == CompressorSubtype.PACKBITS)
            type = ImageCompressor.PACKBITS_COMPRESSION;
        else if (subType == CompressorSubtype.METACODE) 
            type = ImageCompressor.METACODE_IMAGE_COMPRESSION;
        
        DataCompressionParm optionsParm = compressorParm.getOptions();
        // Options that are not bitmap options give a compressor whose columns and rows are 0, to
        // be set later.
        if (!(optionsParm instanceof BitmapCompressionParm)) {
            compressor = new BitmapCompressor(type);
        } 
        
        // Otherwise get the columns and rows
        else {
            // CCITT options do not produce a compressor
            if (!(optionsParm instanceof CcittCompressionParm)) {
                // Plain bitmap options supply the image size.
                BitmapCompressionParm bmcParm = (BitmapCompressionParm)optionsParm;
                compressor = new BitmapCompressor(type, bmcParm.getColumns(), bmcParm.getRows());
            }
        }
        
        return compressor;
    }
}
