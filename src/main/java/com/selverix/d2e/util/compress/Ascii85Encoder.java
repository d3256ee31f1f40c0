/*
 * Encodes bytes as ASCII85 text; it is one of the encoders CompressionDispatcher creates, and
 * Ascii85Decoder undoes it. encodeTo turns each four-byte big-endian group into five digits from
 * '!' to 'u', writes 'z' for an all-zero group, writes a shorter final group and always ends with
 * '~>'.
 */
package com.selverix.d2e.util.compress;

import com.selverix.d2e.util.compress.parm.DataCompressionParm;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implement ASCII85 stream encoder (Filter).
 *
 */

public class Ascii85Encoder extends StreamEncoder
{
    private static final int ASCII_OFFSET = '!';

    public static final int[] POWERS_OF_85 =
    { 1, 85, 85 * 85, 85 * 85 * 85, 85 * 85 * 85 * 85 };

    public Ascii85Encoder() {
    }

    public StreamDecoder getDecoder() {
        return new Ascii85Decoder();
    }

    /**
     * Encode binary data as ascii-85 encoded data.
     */
    public void encodeTo(byte[] dataToEncode, OutputStream out, DataCompressionParm parm) throws IOException
    {
    	int offset = 0;
        int total = dataToEncode.length;
        long tuple = 0;
        while (total >= 4)
        {
        	// Packs four bytes big-endian into a long so a first byte of 0x80 or more stays
        	// positive, which an int would not.
        	tuple = (long)(dataToEncode[offset] & 0xff) << 24 | 
        			(long)(dataToEncode[offset + 1] & 0xff) << 16| 
            		(long)(dataToEncode[offset + 2] & 0xff) << 8 |
            		(dataToEncode[offset + 3] & 0xff);
			if (tuple == 0)
            	out.write('z');
            else
            {
                // Emits digits from the highest power down: each quotient is one digit and the
                // remainder feeds the next.
                for (int i = 4; i >= 0; i--)
                {
                	out.write((int)(tuple / POWERS_OF_85[i] + ASCII_OFFSET));
                	tuple %= POWERS_OF_85[i];
                }
            }
            total -= 4;
            offset += 4;
        }
        if (total > 0 && total < 4)
        {
            tuple = 0;
            for (int i = offset; i < dataToEncode.length; i++)
            {
                tuple = tuple << 8;
                tuple += 0xff & dataToEncode[i];
            }
            // A tail of one to three bytes is shifted as if zero-padded to four, then total+1
            // digits are written: two bytes give three digits from 85^4, 85^3 and 85^2. The tail
            // never becomes 'z'.
            tuple = tuple << (8 * (4 - total));
            for (int i = 4, j = total; j >= 0; j--, i--)
            {
                out.write((int)(tuple / POWERS_OF_85[i] + ASCII_OFFSET));
                tuple %= POWERS_OF_85[i];
            }
        }
        //write EOD
        out.write('~');
        out.write('>');
    }

    public CompressionType getCompressionType() {
        return ImageCompressor.ASCII85_COMPRESSION;
    }
}
