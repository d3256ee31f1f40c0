package com.selverix.d2e.util.compress;

import com.selverix.d2e.util.compress.parm.DataFilterParm;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

/**
 * <tt>PredictorFilter</tt> undoes the TIFF and PNG predictors that were
 * applied to image data before compression.
 * 
 * <p>'FILTER_NONE', 'FILTER_SUB', 'FILTER_UP', 'FILTER_AVERAGE' and
 * 'FILTER_PAETH' are the filtering types that can be applied. PNG predicted
 * data may carry one filter type byte in front of each line, so each line of
 * the image can use a different filter.</p>
 */
public abstract class PredictorFilter
{
	//static fields
	private static final DebugContext LOG =
		Debug.getDC("com.selverix.d2e.util.compress.h");
		
	/** no filtering */
	public static final int FILTER_NONE = 0;
	
	/** difference between the value and the value to the left */
	public static final int FILTER_SUB = 1;
	
	/** difference between the value and the value directly above it */
	public static final int FILTER_UP = 2;
	
	/** difference between the value and the average of the value to the left
	 and to the top */
	public static final int FILTER_AVERAGE = 3;
	
	/** difference between the value and a neighbor a, b, or c according to a
	complex rule */
	public static final int FILTER_PAETH = 4;
	
	/** adaptive filtering where a filter for each line of the image is
	determined*/
	public static final int FILTER_OPTIMUM = 5;
	
	/**
	 * decodes data encoded with the TIFF horizontal predictor
	 * @param data the encoded data
	 * @param filterParm colors, bits per component, columns and whether a
	 * predictor byte precedes each line
	 * @return the decoded data
	 */
	public static byte[] decodeTiffPredictor(byte[] data,
		DataFilterParm filterParm)
	{
		// The row width in bytes is rounded up from bits. For example, 100 columns of 3 colors at
		// 8 bits give (2400+7)/8 = 300, and 10 columns of 1 color at 1 bit give 2.
		byte[] output = null;

		boolean predictorPresent = filterParm.getPredictorPresent();
		int colors = filterParm.getColors();
		//compute columns according to bits per component
		int columns = (filterParm.getColumns() * filterParm.getColors() *
			filterParm.getBitsPerComponent() + 7)/8;
		
		//compute rows
		int rows = data.length/((predictorPresent) ?
			columns + 1 : columns);

		// rows is an integer division, so a trailing partial row is dropped from the output.
		if(predictorPresent)
		{
			output = new byte[columns*rows];
			for (int j=0; j<rows; j++)
			{
				// The extra one skips the predictor byte at the start of each row of columns plus
				// one bytes.
				int offset = j*(columns + 1) + 1;
				for (int k=0; k<colors; k++)
				{
					output[j*columns + k] = data[offset + k];
				}
				// Each byte adds the decoded byte that lies colors positions to its left. The
				// first colors bytes of a row have no left neighbour, so they are copied as they
				// are.
				for(int i=colors; i<columns; i++)
				{
					output[j*columns + i] =
						(byte) (data[offset + i] + output[j*columns + i - colors]);
				}
			}
		}
		else
		{
			// Without predictor bytes the rows are decoded in place, so the caller's array is
			// changed and returned.
			output = data;
			for (int j=0; j<rows; j++)
			{
				for(int i = colors; i < columns; i++)
				{
					// The byte cast keeps the sum modulo 256; for example, 200 + 100 stores 44.
					output[j*columns + i] =
						(byte) (output[j*columns + i] + output [j* columns + i - colors]);
				}
			}
		}

		return output;
	}

	/**
	 * strips the predictor bytes from PNG data
	 * @param data the data to strip off the predictor bytes
	 * @param filterParm colors, bits per component, columns and whether a
	 * predictor byte precedes each line
	 * @return the data without the predictor bytes
	 */
	public static byte[] stripPredictorBytes(byte[] data, DataFilterParm filterParm)
	{
		int offset;
		byte[] output;

		boolean predictorPresent = filterParm.getPredictorPresent();
		int colors = filterParm.getColors();
		//compute columns according to bits per component
		int columns = (filterParm.getColumns() * filterParm.getColors() *
			filterParm.getBitsPerComponent() + 7)/8;

		//compute the number of lines
		int lines= data.length/((predictorPresent) ?
			columns + 1 : columns);

		if(predictorPresent)
		{
			// The first byte of each line is dropped. Bytes after the last full line are not
			// copied.
			output = new byte[columns*lines];
			for(int i=0; i<lines; i++)
			{
				offset=(columns+1)*i+1;
				for(int j=0;j<columns; j++)
				{
					output[i*columns+j]=data[offset++];
				}
			}
		}
		else
		{
			output = data;
		}
		return output;
	}

	/**
	 * decodes data compressed with the PNG Up Predictor 
	 * @param data the encoded data
	 * @param filterParm colors, bits per component, columns and whether a
	 * predictor byte precedes each line
	 * @return the decoded data
	 */
	public static byte[] decodePngUp(byte[] data, DataFilterParm filterParm)
	{
		byte[] output = null;

		boolean predictorPresent = filterParm.getPredictorPresent();
		int colors = filterParm.getColors();
		//compute columns according to bits per component
		int columns = (filterParm.getColumns() * filterParm.getColors() *
			filterParm.getBitsPerComponent() + 7)/8;
		
		//compute rows;
		int rows=data.length/((predictorPresent) ?
			columns + 1 : columns);

		if(predictorPresent)
		{
			output = new byte[columns*rows];

			//first line has no line above, only the predictor byte is skipped
			for(int i=0; i<columns; i++)
			{
				// The extra one steps over the predictor byte of the first line.
				output[i]=data[i+1];
			}

			for(int j=1; j<rows; j++)
			{
				int offset = j*(columns+1);
				for(int i = 0; i < columns; i++)
				{
					output[j*columns + i] =
						(byte) (data[offset + i + 1] + output[(j-1)*columns + i]);
				}
			}
		}
		else
		{
			// The data is decoded in place, so top is read from the line above, which is already
			// decoded.
			output = data;			
			for(int i=1; i<rows; i++)
			{
				for(int j=0; j<columns; j++)
				{
					int top = data[(i-1)*columns + j];
					output[i*columns + j] =
						(byte) (top + output[i*columns + j]);
				}
			}
		}
		return output;
	}

	/**
	 * decodes data compressed with the PNG predictors, using the filter type
	 * byte in front of each line
	 * @param data the encoded data
	 * @param filterParm colors, bits per component, columns and whether a
	 * predictor byte precedes each line
	 * @return the decoded data
	 */
	public static byte[] decodePngPredictors(byte[] data,
		DataFilterParm filterParm)
	{
		LOG.entry();
		int offset;
		int filterType;

		// colBytes is the byte distance to the left neighbour, rounded up to at least one byte.
		// For example, 3 colors at 8 bits give 3, and 1 color at 1 bit gives 1.
		boolean predictorPresent = filterParm.getPredictorPresent();
		//number of bytes per pixel
		int colBytes = (filterParm.getColors() *
			filterParm.getBitsPerComponent() + 7)/8;
		//number of bytes per line
		int colPixels = (filterParm.getColumns() * filterParm.getColors() *
			filterParm.getBitsPerComponent() + 7)/8;

		//how many bytes to move to access next line
		int offsetAmount = colPixels;
		if(predictorPresent)
		{
			offsetAmount = colPixels + 1;
		}

		//number of lines
		int numLines = (data.length+(offsetAmount-1))/offsetAmount;
		// numLines rounds up, so a partial last line still counts. For example, with 301 bytes per
		// line, 700 bytes give 3 lines.
		int numPixels = numLines*colPixels;
		
		byte[] output = new byte[numPixels];
		
		//we need to ensure that data.length is an integer multiple of
		//the line length
		int bottomLine = numLines*offsetAmount;
		if(bottomLine > data.length)
		{
			// The short last line is padded with zero bytes, so its missing bytes decode as if
			// they were zero.
			byte[] leftOverBytes = new byte[bottomLine];
			System.arraycopy(data, 0, leftOverBytes, 0, data.length);
			data = leftOverBytes;
		}
		
		for(int line=0; line<numLines; line++)
		{
			// The filter type is a signed byte, so type bytes above 127 become negative and fall
			// to the default branch.
			offset = line*offsetAmount;
			//get the filter type
			filterType = data[offset];
			offset++;
			switch (filterType)
			{
				case FILTER_NONE:
				{
					//original value unchanged
					System.arraycopy(data, offset, output, line*colPixels,
						colPixels);
					break;
				}
				case FILTER_SUB:
				{
					//left pixel value is added to original value
					for(int i=0;i<colBytes ;i++)
					{
						byte nextVal = data[offset];
						output[line*colPixels+i] = nextVal;
						offset++;
					}						
					for(int i=colBytes; i<colPixels; i++)
					{
						byte currentVal = data[offset];
						byte leftVal = output[line*colPixels+i-colBytes];
						//add the left byte value to the current byte value
						byte newVal = (byte)(leftVal + currentVal);
						output[line*colPixels+i] = newVal;
						offset++;
					}
					break;
				}
				case FILTER_UP:
				{
					//top pixel is added to original value
					for(int i=0; i<colPixels; i++)
					{
						byte currentVal = data[offset];
						// The first line has no line above it, so 0 is used as the top value.
						byte topVal = (line > 0) ?
							output[(line-1)*colPixels+i] : 0;
						output[line*colPixels+i] = (byte)(currentVal + topVal);
						offset++;
					}
					break;
				}
				case FILTER_AVERAGE:
				{
					//the arithmetic mean of the left and above pixels is
					//added to the original value
					for(int i=0; i<colPixels; i++)
					{
						// The masks make the values unsigned before averaging. For example, left
						// 200 and top 101 give 150, and current 10 then stores 160.
						int currentVal = data[offset] & 0xff;
						offset++;
						int leftVal = ((i >= colBytes) ?
							output[line*colPixels+i-colBytes] : 0) & 0xff;
						int topVal = ((line > 0) ?
							output[(line-1)*colPixels+i] : 0) & 0xff;
						output[line*colPixels+i] =
							(byte)(currentVal + (leftVal + topVal)/2);
					}
					break;
				}
				case FILTER_PAETH:
				{
					//a non-linear function of the left, above and upper-left pixels
					//is added to the original value
					// c  b
					// a  x
					for(int i=0; i<colPixels; i++)
					{
						int currentVal = data[offset] & 0xff;
						// Before the first pixel of a line, a reads the output byte that is not
						// yet written, which is still 0 in the new array.
						offset++;
						//left pixel byte
						int a =	((i >= colBytes) ?
							output[line*colPixels+i-colBytes] :
							output[line*colPixels+i]) & 0xff;
						//pixel byte above
						int b = ((line > 0) ?
							output[(line-1)*colPixels+i] :
							0) & 0xff;
						//upper left pixel byte
						int c = ((line>0 && i>=colBytes) ?
							output[(line-1)*colPixels+i-colBytes] :
							0) & 0xff;

						// pa, pb and pc are the distances from a+b-c to a, b and c. Ties prefer a,
						// then b. For example, a=10, b=20 and c=15 give 5, 5 and 0, so c is
						// picked.
						int pa = Math.abs(b-c);
						int pb = Math.abs(a-c);
						int pc = Math.abs(a+b-2*c);
						int paeth=0;
						//apply predictor
						if((pa <= pb) && (pa <= pc))
						{
							paeth = a;
						}
						else if(pb <= pc)
						{
							paeth = b;
						}
						else
						{
							paeth = c;
						}
						output[line*colPixels+i] =
							(byte)(currentVal + paeth);
					}
					break;
				}
				// An unknown filter type leaves this output line at its zero fill.
				default:
				{
					//unknown filter type, line is left as is
					if (LOG.isEnabled(9))
					{
						LOG.log(9,
							"Type(" + filterType + ") for filter is not valid standard type! " +
							"ignore use default ");
					}
					break;
				}
			}					
		}
		return output;
	}

	private static byte[] decodeNibblePredictors(byte[] data,
		DataFilterParm filterParm)
	{
		LOG.entry();
		byte[] output = null;
		int offset;
		byte filterType;
		
		boolean predictorPresent = filterParm.getPredictorPresent();
		//number of colors in the image
		int numColors = filterParm.getColors();
		//bits per component
		int bpc = filterParm.getBitsPerComponent();
		//number of nibbles per pixel
		int rowNibbles = (numColors*bpc + 3)/4;
		//number of bytes per line
		int numPixels = (filterParm.getColumns() * filterParm.getColors() *
			filterParm.getBitsPerComponent() + 7)/8;
		//bytes of each row
		int rowBytes = numPixels;
		int numRows = 0;
		if (predictorPresent)
		{
			// This is a ceiling division by the row length plus the type byte. For example,
			// rowBytes 4 and 12 data bytes give 16/5 = 3 rows.
			numRows = (data.length + rowBytes)/(rowBytes+1);
		}
		else
		{
			numRows = data.length/rowBytes;
		}

		BitReader2 reader = new BitReader2(data);
		output = new byte[numPixels*numRows];
		BitWriter2 writer = new BitWriter2(output); 
		for(int row=0; row<numRows; row++)
		{
			int thisRowNibbles = (predictorPresent) ? row : 0;
			offset = ((row*rowBytes) << 1) + thisRowNibbles;
			filterType = (byte)(reader.readNibble(offset) & 0xff);
			
			switch (filterType)
			{
				case FILTER_NONE:
				{
					int count = 0;
					if (predictorPresent)
					{
						count = rowBytes << 1;
					}
					else
					{
						count = (rowBytes << 1) - 1;
					}
					copyNibbles(offset+1, (row*rowBytes)<<1, count, reader, writer);
					break;
				}
				case FILTER_SUB:
				{
					int w_offset = (row*rowBytes)<<1;
					offset++;
					copyNibbles(offset, w_offset, rowNibbles, reader, writer);
					w_offset += rowNibbles;
					int read_offset = offset + rowNibbles;
					for(int i=rowNibbles; i<(rowBytes<<1); i++)
					{
						//add the nibble to the left of w_offset
						writer.writeNibble(w_offset, reader.readNibble(read_offset) +
							writer.readNibble(w_offset-rowNibbles));
					}
					break;
				}
				case FILTER_UP:
				{
					for(int i=0; i<(rowBytes<<1); i++)
					{
						int w_offset = row*rowBytes + i;
						int w_val = reader.readNibble((row*rowBytes<<1)+thisRowNibbles+i+1) +
							writer.readNibble((row-1)*rowBytes + i);
						writer.writeNibble(w_offset, w_val);
					}
					break;
				}
				case FILTER_AVERAGE:
				{
					for(int i=0; i<(rowBytes<<1); i++)
					{
						int w_offset = (row*rowBytes <<1) + i;
						int w_val = (reader.readNibble(w_offset+thisRowNibbles+1) & 0xff) +
							((((i >= rowNibbles) ?
								writer.readNibble(w_offset - rowNibbles) : 0) & 0xff) +
							(((row>0) ?
								writer.readNibble(w_offset - (rowBytes<<1)) : 0) & 0xff))/2;
						writer.writeNibble(w_offset, w_val);
					}
					break;
				}
				case FILTER_PAETH:
				{
					for (int i=0; i<(rowBytes<<1); i++)
					{
						int w_offset =  (row*rowBytes<<1) + i;
						//read the current value
						int pixel_offset = w_offset + thisRowNibbles + 1;
						int a = reader.readNibble(pixel_offset) & 0xff;
						//read pixel to the left = current offset - row nibbles
						pixel_offset = w_offset-rowNibbles;
						int b = ((i >= rowNibbles) ? writer.readNibble(pixel_offset) : writer.readNibble(w_offset)) & 0xff;
						//read the upper value	
						pixel_offset = w_offset - (rowBytes<<1);
						int c = ((row > 0) ? writer.readNibble(pixel_offset) : 0) & 0xff;
						//read the upper left value
						pixel_offset = w_offset - (rowNibbles + (rowBytes<<1));
						int d = ((row > 0 && i >= rowNibbles) ? writer.readNibble(pixel_offset) : 0) & 0xff;
						
						int pa = Math.abs(c-d);
						int pb = Math.abs(b-d);
						int pc = Math.abs(b+c-2*d);
						int paeth = 0;
						if (pa <= pb &&	pa <= pc)
						{
							paeth = b;
						}
						else if (pb <= pc)
						{
							paeth = c;
						}
						else
						{
							paeth = d;
						}
						writer.writeNibble(w_offset, a+paeth);
					}
					break;
				}
				default:
				{
					if (LOG.isEnabled(9))
					{
						LOG.log(9,
							"Type(" + filterType + ") for filter is not valid standard type! " +
							"ignore use default ");
					}
					break;
				}
			}
		}
		return output;
	}

	static class BitReader2
	{
		byte[] mData;
		int mPosition;

		public BitReader2(byte[] data)
		{
			mData = data;
		}

		public void reset()
		{
			mPosition = 0;
		}

		/**
		 * This reads nrOfBits starting at the current bit position, counted from the high bit. It
		 * only works when all the requested bits lie in one byte.
		 */
		public int readBits(int nrOfBits)
		{
			int bits;
			int bit;
			int byteIndex = mPosition/8;
			int current = (mData[byteIndex])&0xff;
			//how many bits left in current byte?
			bits = 8-(mPosition%8);
			// For example, position 3 and 2 bits give bits = 5 and shift = 3. current % 32 keeps
			// the low five bits, and >> 3 leaves bits 3 and 4 of the byte.
			int shift = bits - nrOfBits;
			//mask out the bits of the byte that were already read
			int mask = 1 << bits;
			current = current%mask;
			bit = current >> shift;
			mPosition+=nrOfBits;
			return bit; 
		}
		public int readNibble(int position)
		{
			int bits;
			int value;
			// Positions count nibbles: even positions are the high half of byte position/2, and
			// odd positions are the low half. For example, position 2 gives shift 4, and position
			// 3 gives shift 0.
			int bit_position = (position<<2);
			int byteIndex = bit_position/8;
			int current = (mData[byteIndex])&0xff;
			int nrOfBits = 4;
			//how many bits left in current byte?
			bits = 8-(bit_position%8);
			int shift = bits - nrOfBits;
			//mask out the bits of the byte before the nibble
			int mask = 1 << bits;
			//throw away used bits
			current = current%mask;
			//move down remaining bits to right most side
			value = current >> shift;
			return value;
		}
			
	}

	static class BitWriter2
	{
		byte[] mData;
		public BitWriter2(byte[] data)
		{
			mData = data;
		}

		public void writeNibble(int position, int val)
		{
			// Only the low four bits are kept, so sums written here wrap modulo 16. The other half
			// of the byte is preserved.
			int value = val & 0x0f;
			int index = position/2;
			byte old_nibble;
			byte new_nibble;
			if (position % 2 == 0)
			{
				old_nibble = (byte)(mData[index]&0x0f);
				new_nibble = (byte)(value << 4 | old_nibble);
			}
			else
			{
				old_nibble = (byte)(mData[index]&0xf0);
				new_nibble = (byte)(value | old_nibble);
			}
			mData[index] = (byte)(new_nibble & 0xff);
		}

		public int readNibble(int position)
		{
			int bits;
			int value;
			int bit_position = (position<<2);
			int byteIndex = bit_position/8;
			int current = (mData[byteIndex])&0xff;
			int nrOfBits = 4;
			//how many bits left in current byte?
			bits = 8-(bit_position%8);
			int shift = bits - nrOfBits;
			//mask out the bits of the byte before the nibble
			int mask = 1 << bits;
			//throw away used bits
			current = current%mask;
			//move down remaining bits to right most side
			value = current >> shift;
			return value;
		}
	}

	private static void copyNibble(int readPosition, int writePosition,
		BitReader2 reader, BitWriter2 writer)
	{
		int val = reader.readNibble(readPosition);
		writer.writeNibble(writePosition, val);
	}

	private static void copyNibbles(int readOffset, int writeOffset,
		int count, BitReader2 reader, BitWriter2 writer)
	{
		for(int i=0; i<count; i++)
		{
			copyNibble(readOffset+i, writeOffset+i, reader, writer);
		}
	}

	private static void selfTest()
	{
		byte[] input = new byte[16];
		byte[] output = new byte[16];
		for(int i=0; i<16; i++)
		{
			// Each byte holds i in its high nibble and 15-i in its low one. So readNibble(n)
			// should print n/2 for even n and 15-n/2 for odd n.
			input[i] = (byte)((i << 4) | (15-i));
		}

		BitReader2 reader = new BitReader2(input);
		BitWriter2 writer = new BitWriter2(output);

		//test reader
		System.out.println("Reader test");
		int val;
		for(int i=0; i<32; i++)
		{
			val = reader.readNibble(i);
			System.out.println("i = " + i + ", value = " + val);
		}
		
		//test writer and reader
		for(int i=0; i<16; i++)
		{
			writer.writeNibble(i, i);
		}	
		
		for(int i=16; i<32; i++)
		{
			writer.writeNibble(i, 31-i);
		}
		
		System.out.println("Writer test");
		int nibble;
		for(int i=0;i<16;i++)
		{
			nibble = output[i] & 0xff;
			System.out.println("i = " + i + ", value = " + 
				Integer.toHexString(nibble));
		}

		BitReader2 reader2 = new BitReader2(output);
		System.out.println("Writer test2");
		for(int i=0; i<32; i++)
		{
			val = reader2.readNibble(i);
			System.out.println("i = " + i + ", value = " + val);
		}
	}
}
