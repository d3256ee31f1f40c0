/*
 * Decodes a row-by-row, nybble-addressed monochrome image stream into a bitmap, optionally
 * splitting it into two images, then scales and rotates the result. decodeImage checks a start
 * byte, then for each row reads a mode byte and fills a zeroed row buffer through fillRowModeRaw
 * or fillRowMode, whose helpers skip nybbles and OR single nybbles into place. readByte,
 * readNybble and writeNybble all count positions in nybbles through shared ModifiableInt cursors.
 * After each row the mode decides whether the row is XORed with the previous output row,
 * XOR-accumulated along itself, or used as is.
 */
package com.selverix.d2e.util.compress;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixException;
import com.selverix.d2e.util.ByteArrayRange;
import com.selverix.d2e.util.ModifiableInt;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.imaging.util.raster.Bitmap;
import com.selverix.imaging.util.raster.RasterScaler;
import com.selverix.d2e.util.translate.Translate;

import java.awt.Rectangle;
import java.util.Arrays;

public class MetacodeImageDecompressor extends ImageCompressor  {
    private static DebugContext debugContext = Debug.getDC("com.selverix.d2e.util.compress.r");    
    private static final DebugContext processDataContext = Debug.getDC(debugContext, "processData1");

	private static final byte NULL_BYTE = (byte)0x0;
	private static final byte SPACE_BYTE = (byte)0x20;
	
	private static final int MODE_RAW = 0;
	private static final int MODE_XOR = 1;
	private static final int MODE_RUN = 2;
	private static final int MODE_DELTA = 3;
	
	private static final int START_OF_IMAGE = 0x70;
	private static final int END_OF_IMAGE = 0x71;	
	
    private static final Bitmap.ImageInfo ROW_LAYOUT = Bitmap.DEFAULT_IMAGE_INFO;
	
    /**
     * Holds the last decoded image bytes; decompress hands this same array to the destination
     * writer.
     */
    private byte[] buffer = null;
    boolean invert = false;
    int width;
    int rows;
    boolean interleaved;
    int sourceResolution;
    int targetResolution;
    boolean fixedRatio;

    /**
     * width is in pixels and rows is the row count of one image; decodeImage doubles the row count
     * and row length when interleaved is set.
     */
    public MetacodeImageDecompressor(boolean invert, int width, int rows, boolean interleaved, int sourceResolution, int targetResolution, boolean fixedRatio) {        
    	this.invert = invert;    
    	this.width = width;
    	this.rows = rows;
    	this.interleaved = interleaved;
    	this.sourceResolution = sourceResolution;
    	this.targetResolution = targetResolution;
    	this.fixedRatio = fixedRatio;    	
    }

    public void compress(BitReader src, BitWriter dest, int w, int h, int bpc, CompressOptions options) throws Exception {
    }

    /**
     * Only the reader's whole buffer is used; w, h, bpc and options are ignored, and the writer
     * gets a bit length of eight per byte, so 1024 bytes give 8192 bits.
     */
    @Override
    public void decompress(BitReader src, BitWriter dest, int w, int h, int bpc, DecompressOptions options) throws Exception {
        //decode data...
    	buffer = decode(src.getBuffer(), false);
        dest.setBuffer(buffer, buffer.length << 3);
    }

    @Override
    public CompressionType getType() {
        return METACODE_IMAGE_COMPRESSION;
    }    

    /**
     * getSecondImage picks the second image of an interleaved stream; it gives null when
     * interleaved is false.
     */
    public byte[] decode(byte[] buffer, boolean getSecondImage) throws SelverixException {    	
    	return decodeRange(buffer, 0, buffer.length, getSecondImage);
    }

    private final byte[] decodeRange(byte[] buffer, int offset, int length, boolean getSecondImage) throws SelverixException
    {
        DebugContext dc = processDataContext;
        try
        {
            return decodeImage(new ByteArrayRange(buffer, offset, length), getSecondImage);
        }
        catch (Exception e)
        {
            // Any failure, including index errors from malformed data, is logged to the
            // processData1 context and rethrown as a SelverixException carrying the root cause
            // text.
            dc.exception(e);
            throw new SelverixException(e, "Exception parsing Meta IMG: " + ExceptionUtil.getRootCauseDescription(e));
        }
    }
    
    private final byte[] decodeImage(ByteArrayRange dataRange, boolean getSecondImage) throws Exception {
		byte[] bitmap = null;
		byte[] secondBitmap = null;
		
		int rows = this.rows;
		// Each nybble holds four 1-bit pixels: width 64 gives 16 nybbles and 8 bytes, while width
		// 60 gives 15 nybbles but still 8 bytes.
		int columns = this.width / 4; //row length in nybbles
		int rowBytes = (this.width + 7) / 8; //row length in bytes
			
		// Each coded row carries both images side by side, so its length doubles; the bitmaps are
		// sized from the doubled row count.
		if (interleaved) {
			rows = rows << 1;
			columns = columns << 1;
			rowBytes = rowBytes << 1;
			
	        bitmap = new byte[rows * width];
	        secondBitmap = new byte[rows * width];
		} else {
	        bitmap = new byte[rows * width];
		}
		
        // Both cursors count nybbles, so an odd inPos means the next byte straddles two array
        // bytes.
        ModifiableInt outPos = new ModifiableInt(0);
        ModifiableInt inPos = new ModifiableInt(0);
        
        // buffer1 receives the row being decoded and buffer2 keeps the last emitted row, the
        // reference for MODE_XOR.
        byte[] buffer1 = new byte[rowBytes];
        byte[] buffer2 = new byte[rowBytes];
        byte[] outputBuff = null;
        
        boolean eoi = false;

		int image1Written = 0;
        
        int b = readByte(dataRange, inPos, true);
        if (b != START_OF_IMAGE) {
            throw new Exception("Not the start of the image!  Expected StartOfImage byte " + Translate.intToHexString(START_OF_IMAGE) + ", but found " + Translate.intToHexString(b));
        }
          
        // Each iteration decodes one row; the loop stops early once end of image is seen, leaving
        // later bitmap rows zero.
        for (int i = 0; i < rows; i++) {                   	
           	//reset row
			Arrays.fill(buffer1, NULL_BYTE);
           	// Clearing buffer1 first is needed because writeNybble only ORs bits in and skipped
           	// nybbles must read as zero; outPos restarts at the row's first nybble.
           	outPos.m_i = 0;
           	
           	b = readByte(dataRange, inPos, true);
			
        	// The mode byte b stays fixed for the whole row, so each fillRowMode call decodes one
        	// more code under it until the row is full or a code ends it.
        	while (outPos.m_i < columns && !eoi) {
            	switch (b) {
	                case MODE_RAW:                                    
						eoi = fillRowModeRaw(dataRange, inPos, outPos, buffer1, columns);
	                    break;
	                case MODE_XOR:
	                case MODE_RUN:
	                case MODE_DELTA:
						eoi = fillRowMode(dataRange, inPos, outPos, buffer1, columns);
	                    break;
	                case END_OF_IMAGE:
	                	eoi = true;
	                	break;
	                case 0x72:
	                	//skip four nybbles and redo this row
	                	inPos.m_i += 4;
	                	// The byte after the skipped nybbles becomes the row's mode, and it is
	                	// also what the transform after the loop tests.
	                	b = readByte(dataRange, inPos, true);
	                	break;
	                default:
	                    throw new Exception("Invalid mode: " + Translate.intToHexString(b));
            	}
        	}

        	// The decoded row holds differences, so XORing it into buffer2 rebuilds the row from
        	// the previous output row, e.g. previous 0xF0 and decoded 0x18 give 0xE8.
        	if (b == MODE_XOR) {
				for (int j = buffer1.length - 1; j >= 0; j--) {                       		
					buffer2[j] = (byte)(buffer2[j] ^ buffer1[j]);
				}            
				outputBuff = buffer2;
			} else if (b == MODE_DELTA) {
				// A running XOR along the row itself, each output byte being the decoded byte XOR
				// the output byte before it, so {0x0F, 0xF0} becomes {0x0F, 0xFF}; the previous
				// row is overwritten, not used.
				buffer2[0] = buffer1[0];
		        for (int m=1; m < buffer1.length; m++) {
		        	buffer2[m] = (byte)(buffer1[m] ^ buffer2[m-1]);
		        }
				outputBuff = buffer2;
        	} else {
				// The row is output as decoded; swapping keeps buffer2 holding the last emitted
				// row and hands the old reference to buffer1 for reuse.
				outputBuff = buffer1;
		        buffer1 = buffer2;
		        buffer2 = outputBuff;
			}
        	
        	if (!interleaved) {
    			System.arraycopy(outputBuff, 0, bitmap, image1Written, outputBuff.length);            		
        	} else {
        		// Each byte pair of the doubled row gives one byte per image, so image1Written/2
        		// is each image's write position.
        		for (int j = 0; j < outputBuff.length; j = j + 2) {
        			bitmap[((image1Written)/2) + (j/2)] = interleaveHighBits(outputBuff[j], outputBuff[j + 1]);
        			secondBitmap[((image1Written)/2) + (j/2)] = interleaveLowBits(outputBuff[j], outputBuff[j + 1]);
        		}            		
        	}
			
			image1Written += outputBuff.length;
            
            if (eoi) {
        		break;
            }
        }

		String label = "MetacodeImg";
		double ratio = 1.0;
		boolean scaleNeeded = false;
		// A targetResolution of zero turns scaling off. With fixedRatio, scaling is skipped only
		// for equal resolutions; otherwise it is skipped only when the source is exactly 300 times
		// the target.
		if (targetResolution != 0) {
			ratio = ((double)sourceResolution/targetResolution);
			if (fixedRatio) {
				if (ratio != 1) {
					scaleNeeded = true;
				}
			} else {
				if (ratio != 300) {
					scaleNeeded = true;
				}
			}
		}

		Bitmap im1buffered = new Bitmap(width, rows, bitmap, ROW_LAYOUT, label, 0);
		Bitmap im2buffered = null;            	
		if (interleaved) {
			im2buffered = new Bitmap(width, rows, secondBitmap, ROW_LAYOUT, label, 0);
		}
		
		if (scaleNeeded) {
			RasterScaler scaler = new RasterScaler();
			int highResWidth = 0;
			int highResHeight = 0;
			
			if (!fixedRatio) {
				// Int arithmetic, multiplied before dividing: width 1000, source 600, target 1
				// gives 1000*300/600 = 500.
				highResWidth = im1buffered.getWidth() * (targetResolution * 300) / sourceResolution;
				highResHeight = im1buffered.getHeight() * (targetResolution * 300) / sourceResolution;
			} else {
				// For example width 1000, source 240, target 300 gives 1250.
				highResWidth = im1buffered.getWidth() * (targetResolution) / sourceResolution;
				highResHeight = im1buffered.getHeight() * (targetResolution) / sourceResolution;
			}
			
			Rectangle dstRect = new Rectangle(0, 0, highResWidth, highResHeight);
       
			im1buffered = scaler.scaleToRect(im1buffered, dstRect, "", 1);
			
			if (interleaved) {
				im2buffered = scaler.scaleToRect(im2buffered, dstRect, "", 1);
			}
		}

		// Rotation comes after scaling, so dstRect is computed in the unrotated orientation.
		im1buffered = im1buffered.rotate(270);
		
		if (interleaved) {
			im2buffered = im2buffered.rotate(270);
		}
		
		byte[] result = null;
		// Asking for the second image of a non-interleaved stream returns null because im2buffered
		// was never built.
		if (!getSecondImage) {
			if (im1buffered != null) {
				result = im1buffered.getBytes(Bitmap.DEFAULT_FORMAT);
			}				
		} else {
			if (im2buffered != null) {
				result = im2buffered.getBytes(Bitmap.DEFAULT_FORMAT);
			}
		}
        return result;
    }

    /**
     * Peeks one byte without advancing. A mode byte (0 to 3) or END_OF_IMAGE ends the row and
     * stays unread, so the next row reads it as its mode. Otherwise the top two bits pick the
     * code: 00 or 01 a two-nybble run, 10 a one-nybble pixel, 11 a long run.
     */
    private final boolean fillRowMode(ByteArrayRange src, ModifiableInt inputBitPos, ModifiableInt outputBitPos, byte[] pixels, int rowNybbles) throws Exception {
        boolean eoi = false;
        
        int b = readByte(src, inputBitPos, false);        
        if (!isValidMode(b) && b != END_OF_IMAGE) {

            int flag = extractBits(b, 2);
            switch (flag) {
                case 0x0:
                case 0x1:
                	fillRunMode(pixels, outputBitPos, inputBitPos, b);
                    break;
                case 0x2:
                	fillNybbleMode(pixels, outputBitPos, inputBitPos, b);
                    break;
                case 0x3:
                	fillLongRunMode(src, pixels, outputBitPos, inputBitPos, b);
                    break;
                default:
                	throw new Exception("Invalid flag value: " + Translate.intToHexString(flag) + ", (byte=" + Translate.intToHexString(b));
            }
        } else {
        	// Setting outPos to rowNybbles ends the row loop in decodeImage; the rest of the row
        	// stays zero.
        	outputBitPos.m_i = rowNybbles;
            if (b == END_OF_IMAGE)  {
            	eoi = true;
            }
        }
        
        return eoi;
    }

    /**
     * runCode is b>>2. Below 26 it skips runCode nybbles, then writes a single-bit nybble chosen
     * by the low two bits: b=0x0D skips 3 and writes 0x4. From 26 up it skips b&1 nybbles and
     * writes the low nybble of b>>1, except that 0x34 writes 0x3: b=0x6B skips 1 and writes 0x5.
     * Two nybbles are consumed.
     */
    private final void fillRunMode(byte[] pixels, ModifiableInt outputBitPos, ModifiableInt inputBitPos, int b) {
        int runCode = extractBits(b, 6);
        if (runCode < 0x1a) {
        	advance(outputBitPos, runCode);
        	writePixels(pixels, outputBitPos, b & 0x3);
        } else {
        	advance(outputBitPos, b & 0x1);		
            int code = extractBits(b, 7);
            if (code == 0x34) {
                writeNybble(pixels, outputBitPos, 0x3);
            } else {
            	writeNybble(pixels, outputBitPos, code & 0xf);
            }
        }
        
        inputBitPos.m_i += 2;
    }

    
    /**
     * Uses the low two bits of the high nybble and consumes only that nybble; b=0xA0 gives 0xA&3 =
     * 2 and writes 0x2.
     */
    private final void fillNybbleMode(byte[] pixels, ModifiableInt outputBitPos, ModifiableInt inputBitPos, int b) {
        writePixels(pixels, outputBitPos, extractBits(b, 4) & 0x3);
        inputBitPos.m_i++;
    }
    
    /**
     * The low six bits give a count, and the nybble after the code picks the action. Non-zero:
     * skip count nybbles and write it. Zero with count above 25: skip count and write an empty
     * nybble. Zero with count up to 25: skip 64 times count, so count 3 skips 192 nybbles (96
     * bytes).
     */
    private final void fillLongRunMode(ByteArrayRange src, byte[] pixels, ModifiableInt outputBitPos, ModifiableInt inputBitPos, int b) {
        int nrOfNybbles = b & 0x3F;
        inputBitPos.m_i += 2;
        int n = readNybble(src, inputBitPos, true);
        if (n > 0) {                
            advance(outputBitPos, nrOfNybbles);
            writeNybble(pixels, outputBitPos, n);
        } else {
        	if (nrOfNybbles > 0x19) {
                advance(outputBitPos, nrOfNybbles);
        		writeNybble(pixels, outputBitPos, n);
        	} else {
        		advance(outputBitPos, 0x40 * nrOfNybbles);
        	}
        }
    }

    /**
     * Copies rowNybbles/2 uncompressed bytes to the start of the row buffer and marks the row
     * full. On a byte boundary it copies directly, but only while index plus that byte count is
     * below m_length; otherwise it logs and returns true, which decodeImage treats as end of
     * image. On an odd position readByte assembles each byte, the counter stepping by two.
     */
    private final boolean fillRowModeRaw(ByteArrayRange src, ModifiableInt inputBitPos, ModifiableInt outputBitPos, byte[] outputBuffer, int rowNybbles) {
        boolean endOfImage = false;
        int b;

    	int index = src.m_offset + (inputBitPos.m_i/2);

        if (inputBitPos.m_i % 2 == 0) {
        	if ((index + (rowNybbles/2)) >= src.m_length) {
                DebugContext dc = Debug.getDC(debugContext, "fillRowModeRaw");
                if (dc.isEnabled(1))
                    dc.log(1, "The image data is not completed or can not find the end of the image!  Expected EndOfImage byte " + Translate.intToHexString(END_OF_IMAGE) + "  Continue to process other elements.");
        		return true;
        	}
        	System.arraycopy(src.m_data, index, outputBuffer, 0, rowNybbles/2);
        	inputBitPos.m_i += rowNybbles;
		} else {
			int j = 0;
			for (int i = 0; i < rowNybbles; i++) {
				b = readByte(src, inputBitPos, true);
				outputBuffer[j] = (byte)b;
				j++;
				i++;
			}
		}
		
		outputBitPos.m_i += rowNybbles;
		
		return endOfImage;
	}

    private final boolean isValidMode(int n) {
        return (n == MODE_RAW ||
                n == MODE_XOR ||
                n == MODE_RUN ||
                n == MODE_DELTA);        
    }

    /**
     * Returns the top i bits of an 8-bit value, e.g. extractBits(0xB4, 2) is 2.
     */
    private final int extractBits(int n, int i) {
        return (n >> ((8 - i)));
    }

    /**
     * Even positions take the high half, odd positions the low half. It also requires the
     * following byte in range, otherwise it logs and returns END_OF_IMAGE.
     */
    private final int readNybble(ByteArrayRange splitData, ModifiableInt inputBit, boolean advancePos) {
    	int index = inputBit.m_i/2;
        
        if ((splitData.m_offset + index < splitData.m_length) && (splitData.m_offset + index + 1 < splitData.m_length)) {
	    	int b;
	        if (inputBit.m_i % 2 == 0) {
	        	b = ((splitData.m_data[splitData.m_offset + index]) & 0xf0) >> 4;
			} else {
				b = (splitData.m_data[splitData.m_offset + index]) & 0xf;
			}
	        if (advancePos) {
		        inputBit.m_i++;
	        }
	                
	        return b;
        } else {
            DebugContext dc = Debug.getDC(debugContext, "getNextNybble");
            if (dc.isEnabled(1))
                dc.log(1, "The image data is not completed or can not find the end of the image!  Expected EndOfImage byte " + Translate.intToHexString(END_OF_IMAGE) + "  Continue to process other elements.");
            return END_OF_IMAGE;
        }
    }

    /**
     * Gathers bits 7, 5, 3 and 1 of n0 into the high nybble and the same bits of n1 into the low
     * nybble; n0=0xAA, n1=0x55 gives 0xF0.
     */
    private final byte interleaveHighBits(byte n0, byte n1) {
		//Image 1 pixels (High)
		byte c1_0 = (byte)(n0 & 0x80);
		byte c1_1 = (byte)((n0 & 0x20) << 1);
		byte c1_2 = (byte)((n0 & 0x08) << 2);
		byte c1_3 = (byte)((n0 & 0x02) << 3);
		
		byte c2_0 = (byte)((n1 & 0x80) >> 4);
		byte c2_1 = (byte)((n1 & 0x20) >> 3);
		byte c2_2 = (byte)((n1 & 0x08) >> 2);
		byte c2_3 = (byte)((n1 & 0x02) >> 1);
		return (byte)(c1_0 | c1_1 | c1_2 | c1_3 | c2_0 | c2_1 | c2_2 | c2_3);
	}
    
    /**
     * Gathers bits 6, 4, 2 and 0 the same way; n0=0xAA, n1=0x55 gives 0x0F.
     */
    private final byte interleaveLowBits(byte n0, byte n1) {
		//Image 2 pixels (low)
		byte c1_0 = (byte)((n0 & 0x40) << 1);
		byte c1_1 = (byte)((n0 & 0x10) << 2);
		byte c1_2 = (byte)((n0 & 0x04) << 3);
		byte c1_3 = (byte)((n0 & 0x01) << 4);
		
		byte c2_0 = (byte)((n1 & 0x40) >> 3);
		byte c2_1 = (byte)((n1 & 0x10) >> 2);
		byte c2_2 = (byte)((n1 & 0x04) >> 1);
		byte c2_3 = (byte)(n1 & 0x01);		
		return (byte)(c1_0 | c1_1 | c1_2 | c1_3 | c2_0 | c2_1 | c2_2 | c2_3);
	}

    /**
     * At an odd position joins the low nybble of one byte with the high nybble of the next, so
     * 0x12,0x34 at position 1 gives 0x23. If the byte or its successor is out of range it logs and
     * returns END_OF_IMAGE, so truncated data reads as an end marker.
     */
    private final int readByte(ByteArrayRange splitData, ModifiableInt inputBit, boolean advancePos) {
        //convert inputBit to array position
        int index = inputBit.m_i/2;
        
        if ((splitData.m_offset + index < splitData.m_length) && (splitData.m_offset + index + 1 < splitData.m_length)) {
            int b;
            if (inputBit.m_i % 2 == 0) {
                b = splitData.m_data[splitData.m_offset + index] & 0xff;
            } else {
                //combine
                b = (splitData.m_data[splitData.m_offset + index] & 0xf) << 0x4;
                b = b | ((splitData.m_data[splitData.m_offset + index + 1] & 0xf0) >> 4);
            }
            if (advancePos) {
                inputBit.m_i += 2;
            }
            
            return b;
        } else {
            DebugContext dc = Debug.getDC(debugContext, "getNextByte");
            if (dc.isEnabled(1))
                dc.log(1, "The image data is not completed or can not find the end of the image!  Expected EndOfImage byte " + Translate.intToHexString(END_OF_IMAGE) + "  Continue to process other elements.");
            return END_OF_IMAGE;
        }
    }

    private final void advance(ModifiableInt output, int n) {
    	output.m_i += n;
	}

	/**
	 * Maps 0..3 to a nybble with one bit set: 0 gives 0x8, 3 gives 0x1.
	 */
	private final void writePixels(byte[] output, ModifiableInt outputBit, int n) {
        writeNybble(output, outputBit, (8 >> n));
    }

    /**
     * ORs n into the high half at even positions and the low half at odd ones, then advances one
     * nybble; it never clears bits.
     */
    private final void writeNybble(byte[] output, ModifiableInt outputBit, int n) {
        if (outputBit.m_i % 2 == 0) {
            output[(outputBit.m_i/2)] = (byte)(output[(outputBit.m_i/2)] | (n << 4));
        } else {
            output[(outputBit.m_i/2)] = (byte)(output[(outputBit.m_i/2)] | n);
        }
        outputBit.m_i++;
    }

}
