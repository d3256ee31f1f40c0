package com.selverix.bmp.util.image;

import com.selverix.d2e.util.ByteArrayRange;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.util.Arrays;

/**
 * <p>Class BitWriter2 writes bit sequences into a growable byte buffer.</p>
 *
 */
public class BitWriter2 {
  DebugContext debugContext = Debug.getDC("com.selverix.d2e.util.compress.BitWriter");

  /**
   * lowMasks[n] has the n lowest bits set and highMasks[n] keeps the 8 - n highest bits, so both
   * are indexed by a bit count from 0 to 8.
   */
  private static final byte[] lowMasks = { 0x0, 0x1, 0x3, 0x7, 0xf, 0x1f, 0x3f, 0x7f, (byte)0xff };

  private static final byte[] highMasks = { (byte)0xff, (byte)0xfe, (byte)0xfc, (byte)0xf8, (byte)0xf0, (byte)0xe0, (byte)0xc0, (byte)0x80, 0x00 };

  private int bufferLength;

  private byte[] buffer;

  /**
   * bitPosition is the write position in bits; byteIndex and bitOffset always equal bitPosition /
   * 8 and bitPosition % 8, and bit offset 0 is the most significant bit of a byte.
   */
  private int bitPosition;

  private int byteIndex;

  private int bitOffset;

  private int bitCapacity;

  /**
   * Constructor BitWriter2
   * @param allocSize initial buffer size in bytes (at least 1000)
   */
  public BitWriter2(int allocSize) {
    debugContext.entry();
    // Requests below 1000 bytes are raised to 1000.
    allocSize = Math.max(1000, allocSize);
    if (debugContext.isEnabled(9)) {
      debugContext.log(
                9,
                "Creating BitWriter with allocSize={0}",
                new Object[] { new Integer(allocSize) });
    }
    this.buffer = new byte[allocSize];
    this.bufferLength = allocSize;
    this.bitCapacity = allocSize << 3;
    // With bitPosition still 0 this only derives byteIndex and bitOffset.
    this.seekTo(0);
    debugContext.exit();
  }

  /**
   * setBuffer
   *
   * @param aBuffer the buffer to write into
   * @param aBitPosition the current bit position
   */
  public void setBuffer(byte[] aBuffer, int aBitPosition) {
    this.buffer = aBuffer;
    this.bufferLength = aBuffer.length;
    this.bitCapacity = bufferLength << 3;
    this.bitPosition = aBitPosition;
    // A mid-byte position is kept: bit 13 gives byteIndex 1 and bitOffset 5.
    this.byteIndex = aBitPosition / 8;
    this.bitOffset = aBitPosition % 8;
  }

  public int getBitPosition() {
    return bitPosition;
  }

  /**
   * getByteLength
   *
   * @return int number of bytes touched by the written bits
   */
  public int getByteLength() {
    // A partly written byte counts as a whole byte: 9 bits give 2 bytes.
    return (bitPosition + 7) / 8;
  }

  public byte[] getBuffer() {
    return buffer;
  }

  public int getBufferLength() {
    return buffer.length;
  }

  /**
   * toByteArray
   *
   * @return byte[] a copy of the written bytes
   */
  public byte[] toByteArray() {
    byte[] bytes = new byte[this.getByteLength()];
    System.arraycopy(buffer, 0, bytes, 0, bytes.length);
    return bytes;
  }

  /**
   * toByteArrayRange
   *
   * @return ByteArrayRange the written bytes, without copying
   */
  public ByteArrayRange toByteArrayRange() {
    int byteLength = this.getByteLength();
    return new ByteArrayRange(buffer, 0, byteLength);
  }

  /**
   * advance
   *
   * @param aBitCount number of bits to move forward
   */
  public void advance(int aBitCount) {
    this.ensureCapacity(aBitCount);
    this.seekTo(aBitCount + bitPosition);
  }

  /**
   * seekTo
   *
   * @param bitPos the new bit position
   */
  public void seekTo(int bitPos) {
    int delta = bitPos - bitPosition;
    // Moving forward grows the buffer first. A target before the start is clamped to 0. Moving
    // back never shrinks or clears anything.
    if (delta > 0) {
      this.ensureCapacity(delta);
    } else if (bitPosition + delta < 0) {
      // saturate at beginning
      bitPos = 0;
    }
    bitPosition = bitPos;
    byteIndex = bitPosition / 8;
    bitOffset = bitPosition % 8;
  }

  /**
   * <p> writeRuns </p>
   *
   * Writes count runs, each a one bit followed by aBitLength - 1 skipped bits.
   *
   * @param count number of runs
   * @param aBitLength length of each run in bits
   */
  public void writeRuns(int count, int aBitLength) {
    // Each run advances aBitLength bits in total and sets only its first bit; the other bits keep
    // whatever the buffer already holds.
    for (int i = 0; i < count; ++i) {
      this.writeOnes(1);
      this.advance(aBitLength - 1);
    }
  }

  /**
   * <p> writeZeroRuns </p>
   *
   * Writes count runs, each a skipped bit followed by aBitLength - 1 skipped bits.
   *
   * @param count number of runs
   * @param aBitLength length of each run in bits
   */
  public void writeZeroRuns(int count, int aBitLength) {
    // Nothing is written here, so these runs are zero only where the buffer was still clear.
    for (int i = 0; i < count; ++i) {
      this.skipBits(1);
      this.advance(aBitLength - 1);
    }
  }

  /**
   * <p> writeOnes </p>
   *
   * writeOnes will write a given number of bits that are set to one.
   *
   * @param count number of one bits
   */
  public void writeOnes(int count) {
    ensureCapacity(count);
    int fillReq = 0;
    int fillCount = 0;

    int diff = 0;
    int byteStart = byteIndex;
    // Bits are ORed in and never cleared. Example with bitOffset 5 and count 12: 3 bits finish the
    // current byte, one whole byte becomes 0xff, and the top bit of the next byte takes the last
    // one.
    if (bitOffset != 0) {
      diff = count < (8 - bitOffset) ? count : (8 - bitOffset);
      buffer[byteStart++] |= lowMasks[diff] << (8 - diff - bitOffset);
      fillReq += diff;
    }

    fillCount = (count - fillReq) / 8;
    if (fillCount > 0) {
      java.util.Arrays.fill(buffer, byteStart, byteStart + fillCount, (byte)0xff);
      fillReq += 8 * fillCount;
      byteStart += fillCount;
    }

    diff = count - fillReq;
    if (diff > 0) {
      buffer[byteStart] |= lowMasks[diff] << (8 - diff);
    }

    seekTo(bitPosition + count);
  }

  /**
   * <p> skipBits </p>
   *
   * skipBits moves the bit position forward; the data remains unchanged.
   *
   * @param count number of bits to skip
   */
  public void skipBits(int count) {
    seekTo(bitPosition + count);
  }

  /**
   * <p> writeBits </p>
   *
   * writeBits writes the bitCount bits of bitValue starting at the current bit
   * position and advances the position past them.
   *
   * @param bitValue the value holding the bits
   * @param bitCount number of bits to write
   */
  public void writeBits(int bitValue, int bitCount) {
    ensureCapacity(bitCount);
    int masked = 0;
    int bitWritten = 0;
    int shift = 0;
    // Bits are taken from the most significant end of bitValue, so values must be left-aligned:
    // writeBits(0xA0000000, 3) writes 1, 0, 1. Each pass fills at most the rest of the current
    // byte.
    while (bitWritten < bitCount) {
      masked = (bitCount - bitWritten) < (8 - bitOffset) ? (bitCount - bitWritten) : (8 - bitOffset);

      // find out if we have to shift, and which way
      shift = 24 - bitWritten + bitOffset;
      if (shift >= 0) {
        // shift the value needed here to the right...
        buffer[byteIndex] |= (byte)(bitValue >>> shift);
      } else {
        // shift the value needed here to the left...
        buffer[byteIndex] |= (byte)(bitValue << (shift * -1));
      }

      // clear the bits to the right of the written ones
      masked = 8 - masked - bitOffset;
      // Clears the bits after the ones just written in this byte; bits before them were only ORed,
      // not cleared.
      buffer[byteIndex] &= highMasks[masked];

      bitWritten += (8 - masked - bitOffset);
      // advance the current bit position and the values nestled around it
      // (byteIndex and bitOffset) each time.
      seekTo(bitPosition + (8 - masked - bitOffset));
    }
  }

  /**
   * reset
   */
  public void reset() {
    if (getByteLength() > 0) {
      // Zeroes only the bytes up to the current position, so the OR-based writes that follow start
      // from clear bits.
      Arrays.fill(buffer, 0, getByteLength(), (byte)0);
    }
    this.seekTo(0);
  }

  /**
   * <p> ensureCapacity </p>
   *
   * ensureCapacity grows the buffer if the bits do not fit; otherwise nothing is done.
   *
   * @param bitCount number of bits needed
   */
  public void ensureCapacity(int bitCount) {
    if (bitPosition + bitCount > bitCapacity) {
      // Grows to the larger of the bytes needed and twice the current length: 1000 bytes at bit
      // 7990 needing 20 more bits becomes 2000 bytes. Only bytes up to the current position are
      // copied, and the rest of the new buffer is zero.
      int newLength = ((bitCount + bitPosition + 7) / 8 > (buffer.length << 1))
                      ? (bitCount + bitPosition + 7) / 8 : buffer.length << 1;
      byte[] newBuffer = new byte[newLength];
      System.arraycopy(buffer, 0, newBuffer, 0, getByteLength());
      buffer = newBuffer;
      bitCapacity = buffer.length << 3;
    }
  }
}
