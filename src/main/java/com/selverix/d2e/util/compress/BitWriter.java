package com.selverix.d2e.util.compress;

import com.selverix.bmp.util.image.BitWriter2;
import com.selverix.d2e.util.ByteArrayRange;

/**
 * The bit writer of the codecs and image classes, under the names they call; the work is BitWriter2's.
 */
public class BitWriter extends BitWriter2 {
    public BitWriter(int allocSize) {
        super(allocSize);
    }

    public void writeOn(int nBits) {
        writeOnes(nBits);
    }

    public void writeOff(int nBits) {
        skipBits(nBits);
    }

    public int getCurBitPos() {
        return getBitPosition();
    }

    public byte[] getBufferClone() {
        return toByteArray();
    }

    public byte[] getBufferReference() {
        return getBuffer();
    }

    public int getBytesUsed() {
        return getByteLength();
    }

    public ByteArrayRange getBufferByteArrayRange() {
        return toByteArrayRange();
    }
}
