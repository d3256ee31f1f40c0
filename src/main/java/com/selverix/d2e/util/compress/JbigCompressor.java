/*
 * Decodes a JBIG2 image with the jbig2 library's decoder and writes the bitmap bytes of its first
 * page to the given stream. Global segment data given to setGlobalData goes into the same decoder
 * that decodeTo later uses, so it has to be set before decoding. Decoding failures reach the
 * caller as IOException.
 */
package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.IOException;
import java.io.OutputStream;

import org.jpedal.jbig2.JBIG2Exception;
import org.jpedal.jbig2.decoders.JBIG2StreamDecoder;

public class JbigCompressor extends StreamDecoder {

	/**
	 * Logs the one tolerated index error in decodeTo.
	 */
	private static final DebugContext debugContext = Debug.getDC("com.selverix.d2e.util.compress.JbigDecoder.decode");

	/**
	 * One decoder per instance, so global data set on it applies to every later decodeTo call on
	 * this object.
	 */
	JBIG2StreamDecoder   decoder = new JBIG2StreamDecoder();
	byte[] globalData;
	
	String label;

	/**
	 * Hands the segments to the decoder and keeps the same array reference for getGlobalData.
	 */
	public void setGlobalData(byte[] data){
		decoder.setGlobalData(data);

		this.globalData=data;
	}

	public byte[] getGlobalData(){
		return this.globalData;
	}
    
	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
	@Override
	public void decodeTo(byte[] input, OutputStream os) throws IOException {

		   try{

			   try {
				   decoder.decodeJBIG2(input);
			   } catch (ArrayIndexOutOfBoundsException ax) {
				   // reading past the end of the input is only logged
				   String message = ax.getMessage();
				   // The error is swallowed only when its message ends with "length N" and N
				   // equals the input size, for example "length 512" for a 512-byte input;
				   // decoding then goes on with whatever was read, and any other index error is
				   // rethrown and wrapped below.
				   if (message != null && message.endsWith("length " + input.length))
					   debugContext.exception(ax);
				   else throw ax;
			   }
			   
		    // Only page 0 is written, whatever other pages the stream holds.
		    byte[] data=decoder.getPageAsJBIG2Bitmap(0).getData(true);
		    os.write(data,0,data.length);
		    os.flush();
		   }catch(JBIG2Exception e){
		    throw new IOException("JbigDecoder.decode "+e.getMessage());
		   }catch(Exception e){
		    throw new IOException("JbigDecoder.decode "+e.getMessage());
		   }
		   
		   os.flush();
	}

	@Override
	public CompressionType getCompressionType() {
		return ImageCompressor.JBIG_COMPRESSION;
	}

	@Override
	public ImageCompressor getImageCompressor() {
		// Callers get null here, with no encoding counterpart.
		return null;
	}

	@Override
	public void saveIntoParm(ParmHandler parm)throws ParmException{
	}
}
