/*
 * Decodes a JPEG 2000 image through ImageIO and writes its pixels as raw interleaved bytes.
 * ImageIO.read returns null when no registered reader accepts the data, and decodeTo turns that
 * into an IOException. A four-component byte raster taken as CMYK goes out unchanged. Every other
 * image goes out as three RGB bytes per pixel, or one byte per pixel when it has a single
 * component. setColorSpace, called before decoding, decides whether four-component data counts as
 * CMYK.
 */
package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorParm;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class Jpeg2000Compressor extends StreamDecoder {
	public static enum ColorSpace2 {
		  CS_Unknown,
		  CS_RGB,
		  CS_Gray,
		  CS_CMYK;
		  }
	
	/**
	 * With Unknown, four components count as CMYK only when ImageIO reports TYPE_CUSTOM.
	 */
	private ColorSpace2 colorSpace=ColorSpace2.CS_Unknown;
	
	@Override
	public synchronized void decodeTo(byte[] raw, OutputStream os) throws IOException {
		  // Null or empty input writes nothing and does not flush.
		  if (raw == null || raw.length == 0) {
		   return;
		  }
		  ByteArrayInputStream bais = new ByteArrayInputStream(raw);
		  // This turns off ImageIO's disk cache for every ImageIO user in the JVM, not only this
		  // decoder.
		  ImageIO.setUseCache(false);
		  BufferedImage bufferedImage = ImageIO.read(bais);
		  if (bufferedImage == null) {
		   throw new IOException("Decoding failed at a Jpeg2000 image.");
		  } 

		  byte[] ret = null;
		 // ret stays null for rasters that are not byte based, which rules out the direct copy
		 // below.
		 if ((bufferedImage.getRaster().getDataBuffer() instanceof DataBufferByte)) {
		   ret = ((DataBufferByte)bufferedImage.getRaster().getDataBuffer()).getData();
		  }
		  int imageType=bufferedImage.getType();
		  int width = bufferedImage.getWidth();
		  int hight = bufferedImage.getHeight();
		  int numComponents=bufferedImage.getColorModel().getNumComponents();
		  boolean singleComponent = numComponents==1;
		  // CMYK samples are copied as they are; everything else is written as RGB, or one byte per pixel for single-component images
		  if ((numComponents == 4 ) && (ret != null) && (((this.colorSpace == ColorSpace2.CS_CMYK)) || ((this.colorSpace == ColorSpace2.CS_Unknown) && (imageType == BufferedImage.TYPE_CUSTOM)))) {
		  
		   
			  // The whole byte buffer is written as it stands, in the raster's own sample order.
			  os.write(ret,0,ret.length);
		  }
		  
		  else{
			
			  for (int y = 0; y < hight; y++) {
				  for (int x = 0; x < width; x++) {
					  // getRGB returns packed sRGB ARGB with alpha ignored on output; 0xFF336699
					  // is written as 0x33, 0x66, 0x99.
					  int pixelInt = bufferedImage.getRGB(x, y);
					  if (!singleComponent) {
						  os.write((byte)(((pixelInt&0x00FF0000)>>16)));
						  os.write((byte)((pixelInt&0x0000FF00)>>8));
					  }
					  // an 8-bit single component is written as it is; getRGB would turn the gray into sRGB
					  os.write(singleComponent && bufferedImage.getColorModel().getComponentSize(0) == 8 ? bufferedImage.getRaster().getSample(x, y, 0) : (byte)(pixelInt&0x000000FF));
				  }
			  }  
		  }

		  if (bais != null){
		   bais.close();
		  }

		  os.flush();
		 }

		@Override
		public CompressionType getCompressionType() {
			return ImageCompressor.JPEG2000_COMPRESSION;
		}

		@Override
		public ImageCompressor getImageCompressor() {
			return null;
		}

		/**
		 * Handler values are not read, so the new instance keeps the Unknown color space.
		 */
		public static Object createFromParm(ParmHandler handler){
			Jpeg2000Compressor compressor=new Jpeg2000Compressor();
			return compressor;
		}
		
		@Override
		public void saveIntoParm(ParmHandler parm) throws ParmException{
			CompressorParm compressorParm=(CompressorParm)parm;
		}
		
	    public void setColorSpace(ColorSpace2 colorSpace){
	    	this.colorSpace=colorSpace;
	    }
}
