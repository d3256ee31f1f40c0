/*
 * Decodes ASCII85 text back to bytes and records its kind in a compressor parm. decodeTo turns
 * each five base-85 digits into four bytes, expands 'z' to four zero bytes, stops at the first '~'
 * and writes a shortened final group. The type and parm methods let StreamDecoder.createFromParm
 * build the decoder again, and the class offers no ImageCompressor.
 */
package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.compress.xml.CompressorType;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class decodes a stream compressed with ASCII Base 85.
 */
public class Ascii85Decoder extends StreamDecoder
{
    private static final byte[] ZERO_GROUP = { 0, 0, 0, 0 };
    
    public void decodeTo(byte[] dataToDecode, OutputStream s) throws IOException
    {
        long tuple = 0;
        int count = 0;
        int total = dataToDecode.length;
        for (int i = 0; i < total; i++)
        {
            // Masks to 0..255 so bytes above 127 compare as unsigned; characters below '!', such
            // as whitespace, match no branch and are skipped.
            int ch = dataToDecode[i] & 0xff;
            if (ch == 'z')
            {
                // 'z' stands for a whole group, so it is rejected while one to four digits of a
                // group are pending.
                if (count != 0)
                {
                    throw new IOException(
                                    "Character 'z' cannot be present in an ASCII85 group.");
                }
                s.write(ZERO_GROUP);
            }
            else if (ch == '~')
            {
                // The '~' of the '~>' end marker ends decoding; nothing after it, including the
                // '>', is read.
                break;
            }
            else if ((ch >= '!') && (ch <= 'u'))
            {
                // '!' counts as 0 and 'u' as 84; five digits reach at most 85^5-1, which fits in
                // the long.
                tuple = tuple * 85 + (ch - 33);
                count++;
                if (count == 5)
                {
                    // Writes the four bytes big-endian, masking off each written byte before
                    // taking the next.
                    s.write((byte)(tuple >> 24));
                    tuple = tuple & 0xffffffL;
                    s.write((byte)(tuple >> 16));
                    tuple = tuple & 0xffffL;
                    s.write((byte)(tuple >> 8));
                    tuple = tuple & 0xffL;
                    s.write((byte)tuple);
                    tuple = 0;
                    count = 0;
                }
            }
            else if (ch > 'u')
            {
                // Characters above 'u' other than 'z', such as 'v' to 'y', are rejected; 'z' never
                // gets here because it is tested first.
                throw new IOException("Illegal character " + ch + " found by ASCII85 decoder.");
            }
        }
        if (count != 0)
        {
            // A partial final group is padded with 'u' (84) digits so truncation restores the
            // encoded bytes, and two to four digits then write one byte fewer than the digit
            // count: three digits write two bytes.
            for (int i = count; i < 5; i++)
            {
                tuple = tuple * 85 + 84;
            }
            s.write((byte)(tuple >> 24));
            tuple = tuple & 0xffffffL;
            if (count > 2)
            {
                s.write((byte)(tuple >> 16));
                tuple = tuple & 0xffffL;
            }
            if (count > 3)
            {
                s.write((byte)(tuple >> 8));
            }
        }
        s.flush();
    }

    public CompressionType getCompressionType() {
        return ImageCompressor.ASCII85_COMPRESSION;
    }

    public ImageCompressor getImageCompressor() {
        return null;
    }
    
    public void saveIntoParm(ParmHandler parm) throws ParmException
    {
        // Just set the type
        CompressorParm compressorParm = (CompressorParm)parm;
        // The cast throws ClassCastException for any other parm type; only the type is stored, as
        // this decoder has no options.
        compressorParm.setCompressorType(CompressorType.ASCII85);
    }
}
