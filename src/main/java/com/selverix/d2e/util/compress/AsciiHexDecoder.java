/*
 * Decodes ASCIIHex text into bytes and records its kind in a compressor parm. decodeTo pairs hex
 * digits into bytes through hexDigitValue, skips every other character and stops at '>'.
 * StreamDecoder.createFromParm builds it, and it offers no ImageCompressor.
 */
package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.compress.xml.CompressorType;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class decodes a stream compressed with ASCIIHex.
 */
public class AsciiHexDecoder extends StreamDecoder
{
    /**
     * Get the numeric value of a hex digit.
     * @param c character to convert
     * @return value of character or -1 if not a digit
     */
    public int hexDigitValue(int c) {

        if (c >= '0' && c <= '9') { return c - '0'; }
        
        if (c >= 'A' && c <= 'F') { return c - 'A' + 10; }
        
        if (c >= 'a' && c <= 'f') { return c - 'a' + 10; }

        return -1;
    }
        
    public void decodeTo(byte[] data, OutputStream s) throws IOException {
        // firstDigit is 1 while a high nibble is awaited and 0 while a low one is; 1 - firstDigit
        // flips it after each digit.
        int firstDigit = 1;
        int value = 0;
        for (int ii = 0; ii < data.length; ii++) {
            int ch = data[ii] & 0xff;
            if (ch == '>') break;
            // Non-hex characters such as spaces or line breaks give -1 and leave the nibble state
            // unchanged.
            int dv = hexDigitValue(ch);
            if (dv != -1) {
                if (firstDigit != 0) {
                    value = dv;
                } else {
                    // For "4f", value is 4 and dv is 15, so (4 << 4) + 15 writes 0x4F.
                    s.write((byte)((value << 4) + dv));
                }
                firstDigit = 1 - firstDigit;
            }
       }
       // An odd digit count leaves a high nibble pending, which is written with a zero low nibble,
       // so "4>" gives 0x40.
       if (firstDigit == 0) s.write((byte)(value << 4));
       s.flush();
    }

    public CompressionType getCompressionType() {
        return ImageCompressor.ASCIIHEX_COMPRESSION;
    }

    public ImageCompressor getImageCompressor() {
        return null;
    }
    
    public void saveIntoParm(ParmHandler parm) throws ParmException
    {
        // Just set the type
        CompressorParm compressorParm = (CompressorParm)parm;
        compressorParm.setCompressorType(CompressorType.ASCIIHEX);
    }

}
