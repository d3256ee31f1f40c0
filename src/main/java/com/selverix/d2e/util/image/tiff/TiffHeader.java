package com.selverix.d2e.util.image.tiff;

/*
 * This class represents the 8-byte header at the top of the TIFF file.
 */
public class TiffHeader {

    public int byteOrder;     // must be II or MM
    public int magic;         // "42"
    public int firstIfdOffset;
    
    // little endian, 42, first IFD at offset 8.
    public static final TiffHeader DEFAULT = new TiffHeader(0x4949, 0x2a, 0x08);

    public static final int HEADER_SIZE = 8;

    public TiffHeader() {

    }

    public TiffHeader(int order, int magic, int firstIfdOffset) {
        this.byteOrder = order;
        this.magic = magic;
        this.firstIfdOffset = firstIfdOffset;	    
	}

    /**
     * Always written little-endian. DEFAULT gives 49 49 2A 00 08 00 00 00: the II mark, 42, and
     * the first IFD right after this 8-byte header.
     */
    public byte[] toBytes() {
	    byte[] result = new byte[HEADER_SIZE];
	    
	    // byte order
	    result[0] = (byte) (byteOrder & 0xff);
	    result[1] = (byte) ((byteOrder & 0xff00) >> 8);
	    // magic
	    result[2] = (byte) (magic & 0xff);
	    result[3] = (byte) ((magic & 0xff00) >> 8);
	    // firstIfdOffset 
	    result[4] = (byte) (firstIfdOffset & 0xff);
	    result[5] = (byte) ((firstIfdOffset & 0xff00) >> 8);
	    result[6] = (byte) ((firstIfdOffset & 0xff0000) >> 16);
	    result[7] = (byte) ((firstIfdOffset & 0xff000000) >> 24);

		return result;
    }
}
