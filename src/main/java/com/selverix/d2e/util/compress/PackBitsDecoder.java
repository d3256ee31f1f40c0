package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This class contains routines to decompress data that is PackBits
 *  encoded.  No compression is supported yet.
 */

public class PackBitsDecoder extends StreamDecoder {

    @Override
    public void decodeTo(byte[] in, OutputStream out) throws java.io.IOException {
    	
    	 decodePackBits(in, in.length, out);
    	 out.flush();
    }
    
    /**
     * Header reads stop at length, while data reads stop at buffer.length. A literal run is
     * clipped to the data left, but offset still moves by the full count, so a short literal ends
     * decoding.
     */
    public void decodePackBits(byte[] buffer, int length, OutputStream out) throws IOException {
    	try {
            int offset = 0;
            while (offset < length) {
                int code = buffer[offset++] & 0xff; // Get header byte
    
                if (code < 0x80) { // String of literals
                    int count = code + 1;
                    out.write(buffer, offset, Math.min(count, buffer.length - offset));
                    offset += count;
                } else if (code == 0x80) {
                    continue;
                } else { // Run of bytes
                    // Negate to interpret as 2's complement byte
                    int len = 0x100 - code + 1;
    
                    byte b;       // Repeated byte
                    if (offset < buffer.length) {
                        b = buffer[offset++];
                    } else {
                        b = 0;
                    }
    
                    for (int i = 0; i < len; i++) {
                        out.write(b);
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); throw e; }

	}	

	/**
	 * Get the StreamDecoder ID
	 * @see com.selverix.d2e.util.compress.StreamDecoder#getCompressionType()
	 */
	@Override
	public CompressionType getCompressionType() {
		return com.selverix.d2e.util.compress.ImageCompressor.PACKBITS_COMPRESSION;
	}

	/**
	 * Get an ImageCompressor -- not implemented
	 * @see com.selverix.d2e.util.compress.StreamDecoder#getImageCompressor()
	 */
	@Override
	public ImageCompressor getImageCompressor() {
		return null;
	}

	/**
	 * Save a CompressorParm -- not implemented.
	 * @see com.selverix.d2e.parm.ParmHandler#saveIntoParm()
	 */
	@Override
	public void saveIntoParm(ParmHandler parm) throws ParmException {
	}

}
