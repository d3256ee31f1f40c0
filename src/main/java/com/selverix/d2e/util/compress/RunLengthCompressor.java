package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
* Decodes delta row compressed data. Each command byte holds the number of
* bytes to replace in its upper three bits and the offset from the current
* position in its lower five bits; the decoded line is kept in a buffer that
* is written out after each row.
*/
public class RunLengthCompressor extends StreamDecoder
{
	//indicates the number of columns per row of image.
	// Default is 0 columns per row
	int columns = 0;
	//decoded line of the image
	byte[] buffer = null;

	//has length prefix per row or not
	boolean hasRowLengthPrefix = false;

	/**
	 * creates a decoder for rows <TT>cols</TT> bytes wide; if
	 * <TT>hasRowLengthPrefix</TT> is set each row is preceded by its length
	 */
	public RunLengthCompressor(int cols, boolean hasRowLengthPrefix)
	{
		this.columns = cols;
		this.hasRowLengthPrefix = hasRowLengthPrefix;
	}

	/**
	 * creates a decoder for rows <TT>cols</TT> bytes wide
	 */
	public RunLengthCompressor(int cols)
	{
		this.columns = cols;
	}

	/**
	 * creates a generic decoder with default parameters
	 */
	public RunLengthCompressor()
	{
		this.columns = 0;
	}

	@Override
	public CompressionType getCompressionType()
	{
		return ImageCompressor.DELTAROW_COMPRESSION;
	}

	@Override
	public ImageCompressor getImageCompressor()
	{
		return null;
	}

	/*****************************************************************
	 * Gets the buffer of the decoded line
	 ******************************************************************/
	public byte[] getBuffer()
	{
		return buffer;
	}

	/*****************************************************************
	 * sets the buffer of the decoded line
	 ******************************************************************/
	public void setBuffer(byte[] b)
	{
		buffer = b;
	}

	@Override
	public void decodeTo(byte[] data, OutputStream outputStream)
		throws IOException
	{
		decodeRows(data, data.length, outputStream);
		outputStream.flush();
	}

	/**************************************************************************
	 * Decodes the rows in the array and writes each decoded line to the
	 * output stream. With a length prefix each row starts with a two byte
	 * length; a length of zero repeats the previous line.
	 *
	 * @param scanlines - the compressed data
	 * @param scanlen - the number of bytes in the array to decode
	 * @param os - the stream the decoded lines are written to
	 ***************************************************************************/
	public void decodeRows(byte[] scanlines, int scanlen,
		OutputStream os) throws IOException
	{

		if(buffer == null)
		{
			// The buffer is made once from columns and kept across rows and calls. Bytes that a
			// row does not replace keep the previous line's values.
			buffer = new byte[columns];
		}
		//if the stream does not have length prefix, decode stream
		//then write out buffer
		if(!hasRowLengthPrefix)
		{
			// Without length prefixes the whole input is decoded as one row, and exactly one line
			// is written.
			decodeRow(scanlines, os, 0, scanlen);
		}
		else
		{
			//rows of image
			int begin = 0;
			// The two byte row length is little endian; for example, bytes 0x10 and 0x01 give 272.
			while (begin < scanlen)
			{
				//get next 16 bit row length
				int len = (scanlines[begin + 1] & 0xff)<<8 |
					scanlines[begin] & 0xff;
				begin+=2;
				//if something to do, decode the row
				if (len > 0)
				{
					// decode stream
					decodeRow(scanlines, os, begin, len);
					begin+=len;
				}
				else //row unchanged, write previous line again
				{
					// A zero length writes the previous line again, and begin has already moved
					// past the prefix.
					os.write(buffer, 0, buffer.length);
				}
			}
		}
	}

	/***********************************************************
	 * Decodes one row into the line buffer and writes the buffer out.
	 * Note: we expect the buffer to be set to the length of output
	 * lines in the image; bytes outside of it are ignored.
	 ************************************************************/
	private final void decodeRow(byte[] scanlines, OutputStream os,
		int start, int len) throws IOException
	{
		//bytes so far decoded
		int decoded = 0;
		//number of bytes to replace
		int count;
		//command byte
		int code;
		//extension byte of the offset
		int ext;

		//current position in the output buffer
		int pos = 0;
		//while input is left
		while(decoded < len)
		{	//eat a byte of compressed data
			// The top three bits give count minus one and the low five give the offset. For
			// example, 0x45 gives count 3 and offset 5.
			code = scanlines[start+decoded++] & 0xff;
			//upper three bits hold the number of bytes minus one
			count = (code&0xe0)>>5;
			count++;
			//lower five bits hold the offset
			code = code&0x1f;
			//an offset of 31 is extended by following bytes until one is
			//less than 255
			if (code == 0x1f)
			{
				// Extension bytes are added to 31 until one is below 255. For example, 31 then 255
				// then 10 gives 296.
				do
				{
					ext = scanlines[start+decoded++]&0xff;
					code = code + ext;
				}
				while (ext == 255);
			}

			//offset from the current position
			int leadElements = code;

			// The copy is limited by the end of the line and the end of the row's data. If the
			// offset passes the line end the length turns negative, arraycopy throws, and the
			// empty catch skips that copy.
			try
			{
				// only the bytes inside the line and the row's data are copied
				System.arraycopy(scanlines, start+decoded, buffer,
					pos+leadElements, Math.min(count, Math.min(
					buffer.length - pos - leadElements, len - decoded)));

			}
			catch (Exception e)

			{
			}

			// pos moves by the whole offset and count even when the copy was cut short. decoded
			// moves only by count, so the next command byte follows this command's data. After the
			// loop the whole buffer is written out, including bytes this row did not touch.
			pos+=leadElements;
			pos+=count;
			//increment for next sequence
			decoded+=count;
		}
		//write out line of image data
		os.write(buffer);
	}

	@Override
	public void saveIntoParm(ParmHandler parmHandler) throws ParmException
	{
	}
}
