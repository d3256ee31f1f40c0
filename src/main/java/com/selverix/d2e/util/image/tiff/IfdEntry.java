package com.selverix.d2e.util.image.tiff;

/*
 * This class represents one TIFF IFD entry. Note that the value
 * shouldn't be larger than 4-bytes in order to fit one
 * IFD entry into 12 bytes.
 */
public class IfdEntry {

    /**
     * Serialized as 12 little-endian bytes: tag (2), type (2), count (4), value or offset (4).
     * Only the low 16 bits of tag and type are written.
     */
    private int tag;           // tag identifying field
    private int type;           // field type
    private int count;          // number of values
    private int value;      // value or offset
    public static final int ENTRY_SIZE = 12;

    public IfdEntry(int tag, int type, int count, int value) {
	this.tag = tag;
	this.type = type;
	this.count = count;
	this.value = value;	    
    }
    
    /**
     * Count and value stay 0 until setCountAndValue is called.
     */
    public IfdEntry(int tag, int type) {
	this.tag = tag;
	this.type = type;
    }

    public IfdEntry setCountAndValue(int count, int value) {
	this.count = count;
	this.value = value;
	return this;
    }

    public int getType() { return type; }
    public int getTag() { return tag; }
    public int getCount() { return count; }
    public int getValue() { return value; }

    public void setValue(int value) { this.value = value; } 
    public void setCount(int count) { this.count = count; } 

    public byte[] toBytes() {
	byte[] result = new byte[ENTRY_SIZE];
	// let's do little endian only at the moment
	// tag, little endian
	result[0] = (byte) (tag & 0xff);
	// Example: tag 256 (0x0100) is written as 00 01.
	result[1] = (byte) ((tag & 0xff00) >> 8); 
	// type
	result[2] = (byte) (type & 0xff);
	result[3] = (byte) ((type & 0xff00) >> 8);
	// count
	result[4] = (byte) (count & 0xff);
	result[5] = (byte) ((count & 0xff00) >> 8); 
	result[6] = (byte) ((count & 0xff0000) >> 16); 
	result[7] = (byte) ((count & 0xff000000) >> 24); 
	// value
	result[8] = (byte) (value & 0xff);
	// A SHORT value such as 1 becomes 01 00 00 00, which places it in the first two bytes of the
	// field, where a little-endian TIFF reader looks for a short.
	result[9] = (byte) ((value & 0xff00) >> 8);
	result[10] = (byte) ((value & 0xff0000) >> 16);
	result[11] = (byte) ((value & 0xff000000) >> 24);

	return result;
    }
}
