package com.selverix.d2e.util.compress;

import com.selverix.d2e.util.compress.parm.DataCompressionParm;

import java.io.OutputStream;

public class RunLengthEncoder extends StreamEncoder {
	/**
	 * Encoder implementation constant for the untested encoder, which
	 * always throws an exception.
	 */
	public static final int MODE_NOT_TESTED = 0;
	
	/**
	 * Encoder implementation constant for the run-length encoding below.
	 */
	public static final int MODE_RUN_LENGTH = 1;
	
	/**
	 * State field for selecting which encoder to use.
	 */
	private int mode = MODE_NOT_TESTED;

	/**
	 * Set the mode of this encoder
	 * @param mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 *	Encode this data and write result to the passed in OutputStream
	 */
	@Override
	public void encodeTo(byte[] in, OutputStream out, DataCompressionParm parm) throws java.io.IOException {				
		switch (mode) {
			case MODE_NOT_TESTED: encodeNotTested(in, out, parm); break;
			case MODE_RUN_LENGTH: encodeRunLength(in, out, parm); break;
			default: encodeNotTested(in, out, parm); break;
		}		
	}		

	/**
	 * Encoder implementation that throws an exception.
	 */
	private final void encodeNotTested(byte[] in, OutputStream out, DataCompressionParm parm) throws java.io.IOException {
		throw new java.io.IOException("Not tested yet");
	}

	/**
	 * Run-length encoding as (count, byte) pairs.
	 */
	private final void encodeRunLength(byte[] in, OutputStream out, DataCompressionParm parm) throws java.io.IOException {
		// count is the number of repeats beyond the first byte, so a pair (count, byte) stands for
		// count+1 copies; e.g. AAAB gives 02 41 00 42.
		int count = 0;
		
		//Handle simple case first
		if (in.length == 1) {
			out.write(0x00);
			out.write(in[0]);
			return;
		}
		
		
		int i = 1;
		for (i = 1; i < in.length; i++) {					
			//Repetition
			if (in[i] == in[i - 1]) {
				count++;
				
				//Limit of 255 "repetitions"
				if (count == 255) {
					out.write(count);
					out.write(in[i - 1]);
					// With -1, a following different byte emits no pair for this run, and a
					// following equal byte starts a new count at 0. E.g. 257 equal bytes give
					// (255, b) then (0, b).
					count = -1; // in[i] is written with this run
				}					
			} else { // Different so write previous data with count.
				if (count >= 0) {
					out.write(count);
					out.write(in[i - 1]);
				}
				count = 0;
			}
		}
		//Writing "slop" of last byte(s)
		if (count >= 0) {
			out.write(count);
			out.write(in[i - 1]);
		}
	}

	/**
	 * Method for getting the CompressionType -- in this case RL
	 * @see com.selverix.d2e.util.compress.StreamEncoder#getCompressionType()
	 */
	@Override
	public CompressionType getCompressionType() {
		return com.selverix.d2e.util.compress.ImageCompressor.RL_COMPRESSION;
	}

	/**
	 * Method for getting the RunLengthDecoder which can be used to decode 
	 * the output from this Encoder.
	 * @see com.selverix.d2e.util.compress.StreamEncoder#getDecoder()
	 */
	@Override
	public StreamDecoder getDecoder() {		
		// Only MODE_RUN_LENGTH output is in run pairs; any other mode maps to PackBits.
		return new RunLengthDecoder(mode == MODE_RUN_LENGTH ? RunLengthDecoder.MODE_RUN_PAIRS : RunLengthDecoder.MODE_PACKBITS);
	}
}
