package com.selverix.d2e.util.compress;

import com.selverix.d2e.util.compress.parm.DataCompressionParm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is an abstract class used to implement compression methods. Unlike
 * the abstract class {@link StreamDecoder}, this allows only for one encoder.
 * @see StreamDecoder
 */
public abstract class StreamEncoder
{
    /**
     * Returns a decoder for this compressor
     * 
     * @return a StreamDecoder that will undo the compression done by this encoder
     */
    public abstract StreamDecoder getDecoder();

    /**
     * Returns the compression type of this algorithm
     *
     * @return the compression type for this encoder
     */
    public abstract CompressionType getCompressionType();
    
    /**
     * Implements the compression for the given implementation.
     *
     * @param s            the data to compress
     * @param result       the target for compressed data
     * @param parm         the parameter object to pass
     * @throws IOException if exception occurred.
     */
    public abstract void encodeTo(byte[] s,
    							  OutputStream result,
    							  DataCompressionParm parm) throws IOException;   
}
