package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.compress.xml.CompressorParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorSubtype;
import com.selverix.d2e.util.compress.xml.CompressorType;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Decodes either PackBits or the (count, value) pairs that RunLengthEncoder writes in
 * MODE_RUN_LENGTH.
 */
public class RunLengthDecoder extends StreamDecoder {
	
	public static final int MODE_RUN_PAIRS = 1;
	public static final int MODE_PACKBITS = 0;
	
	private int mode = MODE_PACKBITS;
	
	public RunLengthDecoder() {}
	
	public RunLengthDecoder(int mode) {
		this.mode = mode;		
	}

	@Override
	public void decodeTo(byte[] in, OutputStream out) throws java.io.IOException {
		// Unknown modes fall back to PackBits.
		switch (mode) {
			case MODE_PACKBITS: decodePackBits(in, in.length, out); break;
			case MODE_RUN_PAIRS: decodeRunPairs(in, in.length, out); break;
			default: decodePackBits(in, in.length, out); break;
		}		

		out.flush();
	}
	
	/**
	 * Each pair gives count+1 copies of the value; e.g. 02 41 writes three 0x41. Input of one byte
	 * or none is written unchanged.
	 */
	private final void decodeRunPairs(byte[] in, int length, OutputStream out) throws IOException {
		if (length <= 1) {
			out.write(in);
			return;
		}

		byte[] lineData = null;
		int runLength = 0;

        for (int i = 0; i < length; i = i + 2) {                   	
			runLength = (in[i] & 0xff) + 1;
					
			lineData = new byte[runLength];
			Arrays.fill(lineData, 0, lineData.length, in[i + 1]);
            out.write(lineData);
		}
		out.flush();
	}	
	
	/**
	 * Unlike PackBitsDecoder, a 0x80 header stops decoding entirely here. Headers are read as
	 * signed bytes: 0 to 127 copy n+1 literals, and -1 to -127 repeat the next byte 1-n times,
	 * e.g. -2 gives 3.
	 */
	private final void decodePackBits(byte[] buffer, int length, OutputStream out) throws IOException {
		int offset = 0;
		while (offset < length) {
			// Get header byte
			if (buffer[offset] == (byte)0x80) return;

			if (buffer[offset] >= 0) { // plain
				out.write(buffer, offset + 1, buffer[offset] + 1);
				offset = offset + buffer[offset] + 2;
				continue;
			} else { // compressed run
				// Negate to interpret as 2's complement byte
				byte[] lineData = new byte[1 - buffer[offset]];

				for (int i = 0; i < lineData.length; i++) {
					lineData[i] = buffer[offset + 1];
				}
				out.write(lineData);
				offset = offset + 2;
			}
		}
		out.flush();
	}
	
	/**
	 * Decodes PackBits data into <code>output</code>, keeping only the
	 * first <code>usefulImageBytes</code> of every row and skipping the
	 * following <code>lastMarginBytes</code>.
	 * 
	 * @param in the encoded data
	 * @param encodedBytes number of encoded bytes to read from <code>in</code>
	 * @param usefulImageBytes bytes of each row that are written to <code>output</code>
	 * @param lastMarginBytes bytes at the end of each row that are skipped
	 * @param output buffer receiving the decoded rows
	 */
	public void decodeStrided(
		byte[] in, 
		int encodedBytes, 
		int usefulImageBytes, 
		int lastMarginBytes, 
		byte[] output) {
		/*
		 * Rename arguments so they are a bit clearer...
		 */
		int decodeLength = output.length;
		/*
		 * Use this pointer to track how much of a row we have filled
		 */
		int rowBytes = 0;
		/*
		 * Position in the output buffer where the next byte is written.
		 */
		int outOffset = 0;
		/*
		 * We want to stop inserting data if we are equal to or above this.
		 */
		int rowLimit = usefulImageBytes + lastMarginBytes;

		// Read until we cannot read any more
		for (int i = 0; i < encodedBytes;) {
			if (in[i] == (byte)0x80) {
				// Unused - do nothing
				i++;
			} else if (in[i] < 0x00) {
				/*
				 * The byte indicates how many repeats of the next byte we need.
				 */
				int fill = 1 - in[i];
				byte b = in[i + 1];
				i += 2;
				while (fill > 0) {
					// rowBytes counts every byte of the current row, margin included. It resets to
					// 0 only when more data arrives after the row is full. E.g. useful 3 and
					// margin 1 with a run of 8 writes 3, skips 1, writes 3 and skips 1, giving 6
					// output bytes.
					if (rowBytes < usefulImageBytes) {
						/*
						 * If we are in the image (rather than a margin) we write out our byte
						 */
						int toFillThisRow = Math.min(fill, usefulImageBytes - rowBytes);
                        Arrays.fill(output, outOffset, outOffset + toFillThisRow, b);
						fill -= toFillThisRow;
						rowBytes += toFillThisRow;
						outOffset += toFillThisRow;
					} else if (rowBytes < rowLimit) {
						/*
						 * If we are in the margin but still before the
						 * end of this row, we skip the repeats.
						 */
						int toFillThisRow = Math.min(fill, rowLimit - rowBytes);
						fill -= toFillThisRow;
						rowBytes += toFillThisRow;
					} else {
						/*
						 * If we are at the end of the row, it's time to reset
						 */
						rowBytes = 0;
					}
				}
			} else {
				/*
				 * The byte indicates how many literal bytes follow.
				 */
				int copy = in[i] + 1;
				i++;
				while (copy > 0) {
					if (rowBytes < usefulImageBytes) {
						/*
						 * If we are in the image (not a margin) then we copy, making sure we don't copy
						 * past the end of the useful part of the row.
						 */
						final int toCopyThisRow = Math.min(copy, usefulImageBytes - rowBytes);
                        System.arraycopy(in, i, output, outOffset, toCopyThisRow);
						copy -= toCopyThisRow;
						rowBytes += toCopyThisRow;
						i += toCopyThisRow;
						outOffset += toCopyThisRow;
					} else if (rowBytes < rowLimit) {
						/*
						 * If we are in a margin but not past the end, we should advance.
						 */
						final int toCopyThisRow = Math.min(copy, rowLimit - rowBytes);
						copy -= toCopyThisRow;
						rowBytes += toCopyThisRow;
						/*
						 * Skip the margin bytes in the input so the next
						 * indicator byte is found.
						 */
						i += toCopyThisRow;
					} else {
						/*
						 * If we are past the end of a row, we should reset.
						 */
						rowBytes = 0;
					}
				}
			}
		}

		// decodeLength is used only for this check; writing past output throws instead.
		if (outOffset < decodeLength) {
			System.out.println("Entire buffer was not filled!");
		}
	}
	
	
	
	/**
	 * Get the CompressionType -- RUN_LENGTH
	 * @see com.selverix.d2e.util.compress.StreamDecoder#getCompressionType()
	 */
	@Override
	public CompressionType getCompressionType() {
		return com.selverix.d2e.util.compress.ImageCompressor.RL_COMPRESSION;
	}
	
	/**
	 * Get a matching ImageCompressor -- not implemented
	 * @see com.selverix.d2e.util.compress.StreamDecoder#getImageCompressor()
	 */
	@Override
	public ImageCompressor getImageCompressor() {
		return null;
	}

	
	/**
	 * Save a CompressorParm
	 * @see com.selverix.d2e.parm.ParmHandler#saveIntoParm()
	 */
	@Override
	public void saveIntoParm(ParmHandler parm) throws ParmException {
		((CompressorParm)parm).setCompressorType(CompressorType.RL);
		// parm must be a CompressorParm. The subtype is set only for run pairs, matching
		// createFromParm.
		if (mode == MODE_RUN_PAIRS) {
			((CompressorParm)parm).setCompressorSubtype(CompressorSubtype.RUNPAIRS);
		}
	}

	/**
	 * Create a RunLengthDecoder from a CompressorParm
	 */
	public static Object createFromParm(ParmHandler parm) {
		// Any subtype other than RUNPAIRS gives the PackBits mode.
		if (((CompressorParmHandler)parm).getCompressorSubtype() == CompressorSubtype.RUNPAIRS) {
			return new RunLengthDecoder(MODE_RUN_PAIRS);
		}
		return new RunLengthDecoder();
	}
}
