package com.selverix.d2e.util.compress;

import com.selverix.d2e.log.LogMessageHandler;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.transform.common.ParmSaveable;
import com.selverix.d2e.util.compress.parm.DataCompressionParm;
import com.selverix.d2e.util.compress.xml.CompressorParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorType;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * This is an abstract class used to implement decompression methods. It
 * enforces getCompressionType() and getImageCompressor() methods, for the
 * returning of the CompressionType of this decoder and an ImageCompressor
 * instance if supported by this decoder, respectively.
 * 
 * The default instance allows for chaining multiple decoders, by allowing
 * pointers to other decoders. See the "append" method for details. The
 * default implementation of decode() calls decode for each of its pointers
 * after its own. If multiple decoders are called, the loop passes an
 * ByteArrayOutputStream in for additional output to the next decoder.
 */
public abstract class StreamDecoder implements ParmSaveable
{
    //** pointer to next decoder to run, if more exist
    StreamDecoder next = null;

    //** if set, contains the parm for this decoder (if any)
    protected DataCompressionParm parm;
    
    /* the message handler to use */
    protected LogMessageHandler logHandler;
    
    /* the source name to use */
    protected String sourceName;
    
    /*
     * Init the parm to null
     */
    public StreamDecoder()
    {
        this.parm = null;
    }

    /**
     * Abstract decodeTo method which subclasses implement to provide the main
     * functionality of decompression.
     * 
     * @param inputData
     *            the byte array to decode to the output stream, s
     * @param s
     *            the OutputStream target for this decompression
     * @throws Exception
     *             if an exception occurs during decoding
     */
    public abstract void decodeTo(byte[] inputData, OutputStream s) 
        throws Exception;

    /**
     * Decodes a data array via the inputData parameter, and return a byte array
     * of the result.
     * 
     * @param inputData
     *            The byte array to decode
     * @return the decoded byte array
     * @throws Exception
     *             if an exception occurs during decoding
     */
    public final byte[] decode(byte[] inputData) throws Exception
    {
        // The initial capacity is twice the input length, for example 2000 bytes for a 1000-byte
        // input, and the stream grows beyond that as needed.
        ByteArrayOutputStream result = new ByteArrayOutputStream(inputData
                .length << 1);
        return decodeInto(inputData, result);
    }

    /**
     * Decodes into the given stream and reuses it for each further link in the
     * chain of this decoder.
     */
    public final byte[] decodeInto(byte[] inputData, ByteArrayOutputStream result) 
        throws Exception
    {
        // Each link writes its whole output before the next link starts, so the input and output
        // of every stage are held in memory in full.
        decodeTo(inputData, result);
        // toByteArray copies the bytes, so this must happen before the reset below, which would
        // otherwise discard this stage's output.
        byte[] output = result.toByteArray();

        if (next != null) {
            // The same stream is reused for the next link, so its grown buffer serves the whole
            // chain.
            result.reset();
            // The chain is walked by recursion, with one call level per link.
            return next.decodeInto(output, result);
        }
        return output;
    }

    /**
     * Allows adding another decoder to the chain of decoders. The default
     * implementation is to add to the end of the chain.
     * 
     * @param next
     *            The next decoder in the chain.
     */
    public final void append(StreamDecoder next)
    {
        // A new decoder always goes after every decoder already in the chain. Appending a decoder
        // that is already in the chain creates a cycle, and decoding would then never end.
        if (this.next != null) {
            this.next.append(next);
        } else {
            this.next = next;
        }
    }

    /**
     * Returns true if this decoder has another to append to its chain.
     * 
     * @return true if this decoder has another decoder to run
     */
    public final boolean hasNext()
    {
        return next != null;
    }

    /**
     * Returns the next decoder in the chain to be processed, or null if no
     * further decoders are defined.
     * 
     * @return the next decoder in the chain
     */
    public final StreamDecoder getNext()
    {
        return next;
    }

    /**
     * Set the message handler to use
     * @param newHandler
     */
    public void setLogHandler(LogMessageHandler newHandler)
    {
        this.logHandler = newHandler;
    }
    
    /**
     * setParm called after creating the object and before calling any decode
     * methods.
     * 
     * @param parm
     *            the parm to attach to this instance of a compressor.
     */
    public final void setParm(DataCompressionParm parm)
    {
        this.parm = parm;
    }

    /**
     * set the source name if compressor needs it.
     * @param sourceName
     */
    public void setSourceName(String sourceName)
    {
        this.sourceName = sourceName;
    }
    
    /**
     * getParm called before calling any decode methods to get parms if any are
     * required by this StreamDecoder.
     * 
     * @return the parm for this instance
     */
    public final DataCompressionParm getParm()
    {
        return parm;
    }

    /**
     * Return a CompressionType for this StreamDecoder.
     * 
     * @return the CompressionType for this decoder
     */
    public abstract CompressionType getCompressionType();

    /**
     * If this StreamDecoder is an ImageCompressor, then it should provide access
     * to the ImageCompressor instance. This allows for finer granularity if the main
     * decompression method does not suffice. Otherwise, if is not an
     * ImageCompressor simply return null.
     * 
     * @return the ImageCompressor instance if this decoder supports it, null otherwise
     */
    public abstract ImageCompressor getImageCompressor();
    
    
    /** 
     * Creates the appropriate concrete StreamDecoder from a parm.  Note this returns
     * an Object, which the caller casts to the appropriate type.
     *  
     * @param parm the ParmHandler to create a StreamDecoder from
     * @return either a StreamDecoder or ImageCompressor
     */
    public static Object createFromParm(ParmHandler parm)
    {
        Object compressor;
        // The parm must be a CompressorParmHandler. ASCII85 and ASCIIHEX decoders take no options,
        // so they are created directly, and a type not listed gives null.
        CompressorType type = ((CompressorParmHandler)parm).getCompressorType();
        
        // Get the compressor based on the type
        if (type == CompressorType.DCT)
            compressor = DctDecoder.createFromParm(parm);
        else if (type == CompressorType.FLATE) 
            compressor = FlateDecompressor.createFromParm(parm);
        else if (type == CompressorType.BITMAP) 
            compressor = BitmapCompressor.createFromParm(parm);
        else if (type == CompressorType.ASCII85) 
            compressor = new Ascii85Decoder();
        else if (type == CompressorType.RL) 
            compressor = RunLengthDecoder.createFromParm(parm);
        else if (type == CompressorType.ASCIIHEX) 
            compressor = new AsciiHexDecoder();
        else if (type == CompressorType.LZW) 
            compressor = LzwCompressor.createFromParm(parm);
        else
            compressor = null;
        
        // The result may be null, for example when BitmapCompressor is given CCITT options, so
        // callers must check it before casting.
        return compressor;
    }
    
    /** 
     * Stores the state at the time of this call into a ParmHandler, so that
     * the decoder can be created again from it.
     * 
     * @param parm the ParmHandler to which this compressor saves
     * @throws ParmException if the parm cannot be saved
     */
    public abstract void saveIntoParm(ParmHandler parm) throws ParmException;

}
