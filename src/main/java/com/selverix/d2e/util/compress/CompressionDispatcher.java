package com.selverix.d2e.util.compress;

import com.selverix.d2e.util.compress.parm.DataCompressionParm;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * This class implements generic compression.
 */
public final class CompressionDispatcher
{
    /**
     * Shared cache holding one encoder per compression type; every access synchronizes on the map
     * itself.
     */
    static HashMap ENCODERS = new HashMap();
    
    /**
     * Compress a byte array, with the given compression type and parameter
     * object.  The stream is the source array, the result is the target stream.
     * @param s            array of bytes to compress
     * @param result       the target OutputStream
     * @param parm         parameter object for this algorithm
     * @param type         the compression type to use
     * @throws IOException if an exception occurs
     */
    public static void encode(byte[] s,
                              OutputStream result,
                              DataCompressionParm parm,
                              CompressionType type) throws IOException
    {
        StreamEncoder encoder = null;
        
        // look up the compression algorithm in the hash
        synchronized(ENCODERS)
        {
            encoder = (StreamEncoder)ENCODERS.get(type);
            
            // Only the Flate and ASCII85 types are known here, and any other type leaves encoder
            // null.
            if (encoder == null)
            {
                // create a new implementing class and add to the hash map
                if (type == ImageCompressor.FLATE_COMPRESSION)
                {
                    encoder = new FlateCompressor();
                    ENCODERS.put(type, encoder);
                }
                else if (type == ImageCompressor.ASCII85_COMPRESSION)
                {
                    encoder = new Ascii85Encoder();
                    ENCODERS.put(type, encoder);
                }
            }
        }
        // encodeTo runs outside the lock, so one cached encoder may be used by several threads at
        // once.
        encoder.encodeTo(s, result, parm);
    }
}
