/*
 * Holds a 24-bit RGB raster of three bytes per pixel, red first, and implements the BaseImage
 * conversions, geometry operations and rendering for it. Transparency comes from the inherited
 * mask. A key color or color range marks the pixels inside it. An alpha-mode mask supplies a
 * one-bit or gray image, which is scaled to this size and read bit by bit with row padding.
 * getArgbBytes, asImage and isAllInKeyColors each pick the mask branch the same way and delegate
 * to a private helper. The ARGB result is cached in argbCache, which cropTo and the in-place flips
 * reset. Palette conversion maps pixels to WebSafe or RGB-332 indexes, using palettes held in
 * static fields shared by all instances.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.color.ColorPalette;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.compress.BitReader;
import com.selverix.d2e.util.compress.BitWriter;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.ImageParmHandler;
import com.selverix.d2e.util.image.xml.ImageTypeEnum;
import com.selverix.imaging.util.raster.Bitmap;
import com.selverix.imaging.util.raster.BufferedImageFactory;
import com.selverix.imaging.util.raster.RasterScaler;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.PixelInterleavedSampleModel;
import java.io.IOException;

/**
 * Class <code>RgbImage2</code> is a "TrueColor" RGB image, which has 24 bit per
 * pixel defined, 8 bit each for Red, Green and Blue. The order is Red, Green, Blue.
 * <p>
 * An image has the attributes
 * <Ul>
 * <li>an optional key color, key color range or mask defining transparent pixels</li>
 * <li>a palette mode (WebSafe or RGB-332 palette) used when converting to a palettized image.
 * </Ul>
 */
public class RgbImage2 extends BaseImage {
   /**
    * Bitmask format constant plain
    */
   public static final int KIND_PLAIN = 0;
   /**
    * Bitmask format constant with 1 alpha bit
    */
   public static final int KIND_BINARY = 1;
   /**
    * Bitmask format constant keyed
    */
   public static final int KIND_KEYED = 2;
   /**
    * Palette mapping mode constant: WebSafe
    */
   public static final int MODE_WEB_SAFE = 10;
   /**
    * Palette mapping mode constant: RGB332
    */
   public static final int MODE_RGB332 = 11;
   /** Palette mapping mode constant: monochrome */
   public static final int MODE_MONO = 12;
   /** Type of alpha mode. @see #setAlphaMode */
   int alphaMode = KIND_PLAIN;
   /** Type of palette mode. @see #setPaletteMode */
   int paletteMode = MODE_WEB_SAFE;
   /**
    * Cache of the alpha-first, four-byte-per-pixel data built by getArgbBytes. It is null until
    * first built, and cropTo, flipVertical and flipHorizontal set it back to null because they
    * rewrite the raster.
    */
   byte[] argbCache = null;

   /**
    * Leaves every field at its default; fromParm uses it and then sets the component count itself.
    */
   protected RgbImage2() {
   }

   public RgbImage2(int cols, int rows, byte[] data) {
      super(cols, rows, 8, 3, data);
   }

   /**
    * Set the type of alpha channel. Possible values are
    * {@link #KIND_PLAIN}, {@link #KIND_BINARY} and {@link #KIND_KEYED}.
    * 
    * @param alphaKind alpha value
    */
   public void setAlphaMode(int alphaKind) {
      alphaMode = alphaKind;
   }

   /**
    * Get the type of alpha channel.
    * 
    * @see #setAlphaMode
    */
   public int getAlphaMode() {
      return alphaMode;
   }

   /**
    * The palette mapping mode, using the MODE_ constants.
    * 
    * @param mode palette mode
    */
   public void setPaletteMode(int mode) {
      paletteMode = mode;
   }

   /**
    * The palette mapping mode, using the MODE_ constants.
    * 
    * @see #setPaletteMode
    */
   public int getPaletteMode() {
      return paletteMode;
   }

   /**
    * Convert to gray, transforming to monochrome image when no alpha given.
    */
   @Override
   protected BaseImage convertToOneBit() {
      // Only a plain image goes through gray. For binary or keyed alpha modes the result is
      // getAlphaAlternate, which returns null in this class.
      if (alphaMode==KIND_PLAIN) {
         BaseImage aTempGray = convertToGray();
         if (aTempGray!=null) {
            // Delegates the reduction from gray to one bit to the gray image.
            return aTempGray.convertToOneBit();
         }
         return null;
      }
      else {
         return getAlphaAlternate();
      }
   }

   /**
    * Simple conversion into gray, ignoring alpha.
    */
   @Override
   protected BaseImage convertToGray() {
      int        i, x, y;
      RgbColor   aTempColor;

      i = 0;
      aTempColor = new RgbColor();
      byte[] aDest = new byte[cols*rows];
      // If decodeData returns null, the conversion ends with null; otherwise the buffer passed
      // through ensureBufferSize is read three bytes per pixel.
      byte[] aSource = decodeData();
      if (aSource==null) {
         return null;
      }
      aSource = ensureBufferSize(aSource);
      // Despite the x/y names, the outer loop counts rows and the inner one columns; only the
      // running index i matters, and it advances by 3 per pixel.
      for (x=0;x<rows;x++) {
         for (y=0;y<cols;y++) {
            aTempColor.setRed(aSource[i++]);
            aTempColor.setGreen(aSource[i++]);
            aTempColor.setBlue(aSource[i++]);
            // After the three reads, i is a multiple of 3, so i/3-1 is the index of the pixel just
            // read: for the first pixel i is 3 and the gray byte lands at index 0.
            aDest[i/3-1] = (byte)aTempColor.getLuminance(255);
         }
      }
      return new GrayImage(cols, rows, aDest, ditheringOptions);
   }

   /**
    * Conversion to CMYK.
    */
   @Override
   protected BaseImage convertToCmyk() {
      int       i, j, x, y;

      i = j = 0;
      // The output holds four bytes per pixel, in C, M, Y, K order.
      byte[] aDest = new byte[cols*rows*4];
      byte[] aSource = decodeData();
      if (aSource==null) {
         return null;
      }
      aSource = ensureBufferSize(aSource);
      for (x=0;x<rows;x++) {
         for (y=0;y<cols;y++) {
            int nRed = (aSource[i++]) & 0xFF;
            int nGreen = (aSource[i++]) & 0xFF;
            int nBlue = (aSource[i++]) & 0xFF;
            int cyan = 255-nRed;
            int magenta = 255-nGreen;
            int yellow = 255-nBlue;
            // Black takes the part common to all three inks and is subtracted from each of them.
            // Pure red (255,0,0) gives C=0, M=255, Y=255, K=0. Mid gray (128,128,128) gives
            // C=M=Y=127 and K=127, which becomes (0,0,0,127).
            int black = Math.min(cyan, Math.min(magenta, yellow));

            aDest[j++] = (byte)(cyan-black);
            aDest[j++] = (byte)(magenta-black);
            aDest[j++] = (byte)(yellow-black);
            aDest[j++] = (byte)(black);
         }
      }
      return new CmykImage(cols, rows, aDest);
   }

   /**
    * Convert to RGBA
    */
   @Override
   protected BaseImage convertToRgb() {
      return this;
   }

   /**
    * Check if all image colors are in mask ranges
    */
   public boolean isAllInKeyColors() {
      boolean bRet = false;
      byte[] aTempRasterB;

      // Without a mask no pixel is keyed, so the answer is false.
      if (mask == null) return bRet;
      try {
         aTempRasterB = getDecodedData();
         RgbColor[] aTempCols = null;
         // Single-color mode becomes a range whose minimum and maximum are the same color, so one
         // range test serves both color modes.
         switch(mask.getMode()) {
            
         case ImageMaskSettings.MODE_COLOR:
            aTempCols = new RgbColor[2];
            aTempCols[0] = mask.getColor();
            aTempCols[1] = aTempCols[0];
            break;
         case ImageMaskSettings.MODE_COLORRANGE:
            aTempCols = mask.getColors();
            break;
         }
         // Alpha-mode masks go to the bit reader instead; any other mask mode leaves the result
         // false.
         if (aTempCols != null)
            bRet = allPixelsWithin(aTempRasterB,aTempCols);
         else
            if (mask.getMode() == ImageMaskSettings.MODE_ALPHA)
               bRet = allPixelsMatchMask(aTempRasterB, mask.getAlpha());
      }
      catch (Exception ex) {
         // Any failure while decoding or reading the mask reports false instead of throwing.
         return false;
      }
      
      return bRet;
   }

	/**
	 * Returns true only when each pixel's red, green and blue all lie within the inclusive bounds
	 * aTempCols[0] (minimum) and aTempCols[1] (maximum). The index i*rows+j, with i below cols and
	 * j below rows, visits each pixel index from 0 to cols*rows-1 exactly once, so the scan order
	 * does not change the answer. Scanning continues after the first miss.
	 */
	private final boolean allPixelsWithin(byte[] aTempRasterB,RgbColor aTempCols[]) {
		int nRKeyMin, nGKeyMin, nBKeyMin, nRKeyMax, nGKeyMax,nBKeyMax;
		
		nRKeyMin = aTempCols[0].getRed();
		nGKeyMin = aTempCols[0].getGreen();
		nBKeyMin = aTempCols[0].getBlue();
		nRKeyMax = aTempCols[1].getRed();
		nGKeyMax = aTempCols[1].getGreen();
		nBKeyMax = aTempCols[1].getBlue();
		boolean bRet = true;
		for (int i=0; i<cols; i++) {
			for (int j=0; j<rows; j++) {
	            int nR = aTempRasterB[3*(i*rows+j)] & 0xFF;
	            int nG = aTempRasterB[3*(i*rows+j)+1] & 0xFF;
	            int nB = aTempRasterB[3*(i*rows+j)+2] & 0xFF;
	            if (!((nRKeyMin<=nR && nR<=nRKeyMax) &&
	                (nGKeyMin<=nG && nG<=nGKeyMax) &&
	                (nBKeyMin<=nB && nB<=nBKeyMax)))
	               bRet = false;
	            }
	         }
		return bRet;
	}
	
	/**
	 * Returns true only when the mask marks every pixel transparent; a mask image that is neither
	 * one-bit nor a wrapper gives false. The mask raster is first rescaled to cols by rows so that
	 * one bit lines up with one pixel.
	 */
	private final boolean allPixelsMatchMask(byte[] aTempRasterB, BaseImage aTempImg) throws Exception {
		Bitmap           aTempBitmap;
		byte[]           aMask;
		BitReader        aBitReader;
		int              i, j, lastByte;
		boolean          inverted;
		
		if (!(aTempImg.getImageType()==TYPE_ONEBIT || aTempImg.getImageType()==TYPE_WRAPPER))
		   return false;
		
		aTempBitmap = aTempImg.getRaster();
		// resize if necessary
		if (aTempBitmap.getWidth()!=cols || 
				aTempBitmap.getHeight()!=rows) {
			aTempBitmap =
	            (new RasterScaler()).scaleToRect(aTempBitmap, new Rectangle(cols, rows), "", 1); //raster scaling		
		}
        // The row-end skip below assumes that each packed row is padded to a whole byte.
        aMask = aTempBitmap.getBytes(Bitmap.FORMAT_PACKED);
         
        // Byte offset of the last pixel in the RGB raster; the loop uses it only to recognise the
        // final pixel.
        lastByte = rows*cols*3-3;
        aBitReader = new BitReader(aMask, 0, aMask.length);
        
        // inverted defaults to true. The mask's own flag overrides it, and because the wrapper
        // test runs second, a wrapper's source flag wins.
        inverted = true;
        // by default a 0 bit marks an opaque pixel; inverted mask images swap this
        if (aTempImg instanceof InvertibleImage)
        	inverted = ((InvertibleImage)aTempImg).getInverted();
        if (aTempImg instanceof WrapperImage)
        	inverted = ((WrapperImage)aTempImg).getSource().getInverted();
        boolean bRet = true;
        for (i = 0; i < rows; i++) {
        	for (j = 0; j < cols; j++) {
        		// Every pixel but the last reads one bit and advances. The final pixel, whose
        		// 3*index equals lastByte, reads without advancing, so the reader is not moved
        		// after the final bit.
        		boolean bit = (3*(i*cols+j)<lastByte)?(aBitReader.readAndInc(1))==1:(aBitReader.read(1))==1;
        		// XOR, since if mask is inverted we have to check if bit is 0 and vice versa
        		if (bit==false == inverted)
        			return false;
        	}
        	// Skips the padding at the end of every row except the last. For cols 10, cols%8 is 2,
        	// so 8-2=6 bits are skipped to reach the next byte boundary.
        	if ((cols%8!=0) && i<rows-1)
        		aBitReader.readAndInc(8-cols%8);
        }
		return bRet;
	}

  
   /**
    * Get the data formatted as ARGB, a must for java.awt.image BufferedImage handling.
    * cached, since these operations are slow and used often here
    */
	public byte[] getArgbBytes() {
		// Later calls return the cached array itself, so every caller shares the same array.
		if (argbCache!=null)
			return argbCache;
		try {
			byte[] aTempRasterB = getDecodedData();
			// Four bytes per pixel instead of three: length/3 shifted left by 2, so 30 RGB bytes
			// give 40 ARGB bytes.
			byte[] aTempData = new byte[(aTempRasterB.length/3)<<2];
			RgbColor[] aTempCols = null;
			if (mask != null) {
				switch(mask.getMode()) {
           
          case ImageMaskSettings.MODE_COLOR:
             aTempCols = new RgbColor[2];
             aTempCols[0] = mask.getColor();
             aTempCols[1] = aTempCols[0];
             break;
          case ImageMaskSettings.MODE_COLORRANGE:
             aTempCols = mask.getColors();
             break;
				}
			}
			// With no mask, fillArgbWithKey receives null bounds and marks every pixel opaque.
			if (mask != null && aTempCols==null) {
	            if (mask.getMode() == ImageMaskSettings.MODE_ALPHA)
	            	fillArgbFromMask(aTempRasterB, aTempData,mask.getAlpha());
			}
			else { 
				fillArgbWithKey(aTempRasterB,aTempData,aTempCols);
			}
			argbCache = aTempData;
			return argbCache;
		}
		catch (Exception ex) {
			// A failure returns null without caching, so the next call tries again.
			return null;
		}
	}
   
	/**
	 * Writes alpha, red, green and blue for each pixel. Pixels inside the key range get alpha 0
	 * and white (-1 is 0xFF); the others get alpha 0xFF and their own color. With null bounds
	 * every limit stays -1. A masked channel value is at least 0, so nR<=-1 never holds and all
	 * pixels stay opaque.
	 */
	private final void fillArgbWithKey(byte[] aTempRasterB,byte[] aTempData,RgbColor[] aTempCols) {
		int nRKeyMin=-1, nGKeyMin=-1, nBKeyMax=-1,
		nBKeyMin=-1, nRKeyMax=-1, nGKeyMax=-1;
		if (aTempCols != null) {
			nRKeyMin = aTempCols[0].getRed();
			nGKeyMin = aTempCols[0].getGreen();
			nBKeyMin = aTempCols[0].getBlue();
			nRKeyMax = aTempCols[1].getRed();
			nGKeyMax = aTempCols[1].getGreen();
			nBKeyMax = aTempCols[1].getBlue();
		}
		for (int i=0; i<cols; i++) {
			for (int j=0; j<rows; j++) {
	            // Uses the same index i*rows+j as the RGB reads, times 4 for the ARGB slot, so
	            // each output pixel lines up with its input.
	            int k = (i*rows+j)<<2;
	            int nR = (aTempRasterB[3*(i*rows+j)]) & 0xFF;
	            int nG = (aTempRasterB[3*(i*rows+j)+1]) & 0xFF;
	            int nB = (aTempRasterB[3*(i*rows+j)+2]) & 0xFF;  
	            if ((nRKeyMin<=nR && nR<=nRKeyMax) &&
	                (nGKeyMin<=nG && nG<=nGKeyMax) &&
	                (nBKeyMin<=nB && nB<=nBKeyMax)) {
	               aTempData[k++] = 0;
	               aTempData[k++] = -1;
	               aTempData[k++] = -1;
	               aTempData[k] = -1;
	            } 
	            else {
	               aTempData[k++] = -1;
	               aTempData[k++] = (byte)nR;
	               aTempData[k++] = (byte)nG;
	               aTempData[k] = (byte)nB;
	            }
	         }
	      }
	}
   
/**
 * Interleaves a separate alpha channel with RGB into alpha-first four-byte pixels. result must be
 * exactly 4/3 the size of rgb, checked as rgb.length*4 == result.length*3. Pixels beyond a shorter
 * alpha get alpha 0xFF, and extra alpha bytes are ignored. Example: 30 RGB bytes (10 pixels) with
 * 6 alpha bytes fill a 40-byte result, with pixels 6 to 9 fully opaque.
 */
public static void mixAbgr(byte[] rgb, byte[] alpha, byte[] result) throws Exception {
	if (rgb==null
			||alpha==null
			||result==null
			||rgb.length<<2!=3*result.length)
			throw new Exception("D2eRgbImage.mixABGR invalid arguments");
	int alphaOffs, rgbOffs;
	int resOffs, alphaLoops, rgbLoops;
	alphaLoops = alpha.length;
	rgbLoops = alpha.length;
	// Both counts are in pixels; when alpha covers more pixels than rgb, both drop to the rgb
	// pixel count.
	if (alpha.length*3>rgb.length) 
		rgbLoops = alphaLoops = rgb.length/3;
	else if (alpha.length*3<rgb.length) {
		alphaLoops = alpha.length;
		rgbLoops = rgb.length/3;
	}
	rgbOffs = resOffs = alphaOffs = 0;
	for (int i=0; i<alphaLoops; i++) {
		result[resOffs++] = alpha[alphaOffs++];
		result[resOffs++] = rgb[rgbOffs++];
		result[resOffs++] = rgb[rgbOffs++];
		result[resOffs++] = rgb[rgbOffs++];
	}
	// Reached only when alpha covers fewer pixels than rgb.
	if (alphaLoops<rgbLoops) {
		for (int i=alphaLoops; i<rgbLoops; i++) {
			result[resOffs++] = -1;
			result[resOffs++] = rgb[rgbOffs++];
			result[resOffs++] = rgb[rgbOffs++];
			result[resOffs++] = rgb[rgbOffs++];
		}
	}
}

/**
 * Inverse of mixAbgr for equal pixel counts: splits alpha-first four-byte pixels into one alpha
 * byte and three RGB bytes per pixel. If the array sizes disagree, an Exception is thrown before
 * anything is written.
 */
public static void splitArgb(byte[] rgb, byte[] alpha, byte[] argb) throws Exception {
	if (rgb==null
			||alpha==null
			||argb==null
			||rgb.length!=3*alpha.length
			||argb.length!=4*alpha.length)
			throw new Exception("D2eRgbImage.splitARGB invalid arguments");
	int alphaOffs = 0;
	int rgbOffs = 0;
	int argbOffs = 0;
	for (int i=0; i<alpha.length; i++) {
		alpha[alphaOffs++] = argb[argbOffs++];
		rgb[rgbOffs++] = argb[argbOffs++];
		rgb[rgbOffs++] = argb[argbOffs++];
		rgb[rgbOffs++] = argb[argbOffs++];
	}
}

	/**
	 * Fills the ARGB buffer from an alpha-mode mask. A mask that is neither one-bit nor a wrapper
	 * is converted to gray and resized to this image, and its gray bytes serve directly as alpha
	 * through mixAbgr. A one-bit mask is read bit by bit as in allPixelsMatchMask. A pixel that
	 * test would call transparent gets alpha 0 and white; any other pixel is copied with alpha
	 * 0xFF.
	 */
	private final void fillArgbFromMask(byte[] aTempRasterB, byte[] aTempData,
			BaseImage aTempImg) throws Exception {
		Bitmap aTempBitmap;
		byte[] aMask;
		BitReader aBitReader;
		int i, j, lastByte;
		boolean inverted;
		if (!(aTempImg.getImageType()==TYPE_ONEBIT || aTempImg.getImageType()==TYPE_WRAPPER)) {
			mixAbgr(aTempRasterB, 
				aTempImg.convertToGray().resize(getCols(), getRows()).getDecodedData(),  
				aTempData);
			return;
		}
		aTempBitmap = aTempImg.getRaster();
		// resize if necessary
		if (aTempBitmap.getWidth()!=cols || 
				aTempBitmap.getHeight()!=rows) {
			aTempBitmap =
	            (new RasterScaler()).scaleToRect(aTempBitmap, new Rectangle(cols, rows), "", 1); //raster scaling		
		}
        aMask = aTempBitmap.getBytes(Bitmap.FORMAT_PACKED);
         
        lastByte = rows*cols*3-3;
        aBitReader = new BitReader(aMask, 0, aMask.length);
        
        inverted = true;
        // by default a 0 bit marks an opaque pixel; inverted mask images swap this
        if (aTempImg instanceof InvertibleImage)
        	inverted = ((InvertibleImage)aTempImg).getInverted();
        if (aTempImg instanceof WrapperImage)
        	inverted = ((WrapperImage)aTempImg).getSource().getInverted();
        for (i = 0; i < rows; i++) {
        	for (j = 0; j < cols; j++) {
        		// Row-major index here, with i counting rows, unlike the column-first loop in
        		// fillArgbWithKey; both loops cover every pixel.
        		int k = ((i*cols+j))<<2;
        		boolean bit = (3*(i*cols+j)<lastByte)?(aBitReader.readAndInc(1))==1:(aBitReader.read(1))==1;
        		// XOR, since if mask is inverted we have to check if bit is 0 and vice versa
        		if (bit==false != inverted) {
        			aTempData[k++] = 0;
        			aTempData[k++] = -1;
        			aTempData[k++] = -1;
		            aTempData[k] = -1;
        		}
        		else {
		            aTempData[k++] = -1;
        			aTempData[k++] = aTempRasterB[3*(i*cols+j)];
        			aTempData[k++] = aTempRasterB[3*(i*cols+j)+1];
        			aTempData[k] = aTempRasterB[3*(i*cols+j)+2];
        		}
        	}
         
        	if ((cols%8!=0) && i<rows-1)
        		aBitReader.readAndInc(8-cols%8);
        }		
	}


   /**
    * Returns a copy where transparent pixels are replaced by white.
    */
   @Override
   public BaseImage asImage() {
      byte[] aTempRasterB,result;
      // Without a mask the same instance is returned. With a mask, a new image is built and this
      // one is left unchanged; any failure also returns this.
      if (mask == null) return this;
      try {
         aTempRasterB = getDecodedData();
         result = new byte[aTempRasterB.length];
         RgbColor[] aTempCols = null;
         switch(mask.getMode()) {
            
            case ImageMaskSettings.MODE_COLOR:
               aTempCols = new RgbColor[2];
               aTempCols[0] = mask.getColor();
               aTempCols[1] = aTempCols[0];
               break;
            case ImageMaskSettings.MODE_COLORRANGE:
               aTempCols = mask.getColors();
               break;
         }
         // Key-color or key-range pixels are replaced by white, and alpha masks are applied bit by
         // bit.
         if (aTempCols != null)
            clearKeyColorPixels(aTempRasterB,result,aTempCols);
         else
            if (mask.getMode() == ImageMaskSettings.MODE_ALPHA)
               applyMaskToRgb(aTempRasterB, result, mask.getAlpha());
      }
      catch (Exception ex) {
         return this;
      }
      return new RgbImage2(cols, rows,result);
   }

	/**
	 * 
	 * @param aTempRasterB
	 * @param result - destination image
	 * @param aTempCols
	 */
   private void clearKeyColorPixels(byte[] aTempRasterB,byte[] result,RgbColor[] aTempCols) {
      // Copies each pixel into result, writing white (255,255,255) where red, green and blue all
      // fall inside the inclusive range from aTempCols[0] to aTempCols[1]. Source and destination
      // use the same offset, so pixel positions are preserved.
      int nRKeyMin = aTempCols[0].getRed();
      int nGKeyMin = aTempCols[0].getGreen();
      int nBKeyMin = aTempCols[0].getBlue();
      int nRKeyMax = aTempCols[1].getRed();
      int nGKeyMax = aTempCols[1].getGreen();
      int nBKeyMax = aTempCols[1].getBlue();
      for (int i=0; i<cols; i++) {
         for (int j=0; j<rows; j++) {
            int k = (i*rows+j)*3;
            int nR = aTempRasterB[3*(i*rows+j)] & 0xFF;
            int nG = aTempRasterB[3*(i*rows+j)+1] & 0xFF;
            int nB = aTempRasterB[3*(i*rows+j)+2] & 0xFF;  
            if ((nRKeyMin<=nR && nR<=nRKeyMax) &&
                (nGKeyMin<=nG && nG<=nGKeyMax) &&
	                (nBKeyMin<=nB && nB<=nBKeyMax)) {
               result[k] = (byte)255;
               result[k+1] = (byte)255;
               result[k+2] = (byte)255;
            }
            else {
               result[k++] = aTempRasterB[3*(i*rows+j)];
               result[k++] = aTempRasterB[3*(i*rows+j)+1];
               result[k] = aTempRasterB[3*(i*rows+j)+2];
            }
         }
      }
   }
   
   /**
    * Works like fillArgbFromMask but writes RGB only: transparent pixels become white and the
    * others are copied. A mask that is neither one-bit nor a wrapper leaves the pixels unchanged,
    * because the raster is copied whole.
    */
   private void applyMaskToRgb(byte[] aTempRasterB,byte[] result,BaseImage aTempImg) throws Exception {
      Bitmap           aTempBitmap;
      byte[]           aMask;
      BitReader        aBitReader;
      int              i, j, lastByte;
      boolean          inverted;
       
       if (!(aTempImg.getImageType()==TYPE_ONEBIT || aTempImg.getImageType()==TYPE_WRAPPER)) {
    	   System.arraycopy(aTempRasterB, 0, result, 0, aTempRasterB.length);
          return;
       }
       
       aTempBitmap = aTempImg.getRaster();
       // resize if necessary
       if (aTempBitmap.getWidth()!=cols || 
           aTempBitmap.getHeight()!=rows) {
             aTempBitmap =
             (new RasterScaler()).scaleToRect(aTempBitmap, new Rectangle(cols, rows), "", 1); //raster scaling		       
       }
        aMask = aTempBitmap.getBytes(Bitmap.FORMAT_PACKED);
         
        lastByte = rows*cols*3-3;
        aBitReader = new BitReader(aMask, 0, aMask.length);
        
        inverted = true;
        // by default a 0 bit marks an opaque pixel; inverted mask images swap this
        if (aTempImg instanceof InvertibleImage)
        	inverted = ((InvertibleImage)aTempImg).getInverted();
        if (aTempImg instanceof WrapperImage)
        	inverted = ((WrapperImage)aTempImg).getSource().getInverted();
        for (i = 0; i < rows; i++) {
        	for (j = 0; j < cols; j++) {
                int k = (i*cols+j)*3;
        		boolean bit = 
        		(3*(i*cols+j)<lastByte)?(aBitReader.readAndInc(1))==1:(aBitReader.read(1))==1;
        		// XOR, since if mask is inverted we have to check if bit is 0 and vice versa
        		if (bit==false != inverted) {
                 result[k++] = (byte)255;
                 result[k++] = (byte)255;
                 result[k] = (byte)255;
              }
        		else {
                 result[k++] = aTempRasterB[3*(i*cols+j)];
                 result[k++] = aTempRasterB[3*(i*cols+j)+1];
                 result[k] = aTempRasterB[3*(i*cols+j)+2];
               }
        	}
         
        	if ((cols%8!=0) && i<rows-1)
               aBitReader.readAndInc(8 - cols % 8);
        }
   }
   
   
   
   
   /**
    * Returns null here, so convertToOneBit in this class gives null for any alpha mode other than
    * KIND_PLAIN.
    */
   public BaseImage getAlphaAlternate() {
      return null;
   }

   @Override
   public int getImageType() {
		// Reports TYPE_RGB regardless of the alpha mode or palette mode.
		return TYPE_RGB;
	}

   @Override
   protected BaseImage createRotated(int angle) {
	      // Builds a new image turned by 90, 180 or 270 degrees; any other angle gives an
	      // unrotated copy. Each pixel is copied as a 3-byte block from source offset
	      // (row*cols+col)*3, while k walks the output in order.
	      int i, j;
	      byte[] aTempRaster = decodeData();
	      byte[] aBMPData = new byte[aTempRaster.length];
	      int newCols = cols;
	      int newRows = rows;
	      // For 180, reading rows from the bottom and columns from the right reverses the pixel
	      // order.
	      if (angle==180) {
	    	  int k = 0;
	    	  for (j=rows-1;j>=0;j--) {
	    		  for (i=cols-1;i>=0;i--) {
	    			  System.arraycopy(aTempRaster, (j*cols+i)*3, aBMPData, k, 3);
	    			  k+=3;
	    		  }
	    	  }
	      }
	      else if (angle==90) {
	    	  // For 90, each output row is one source column read from bottom to top. The
	    	  // bottom-left source pixel lands at the top-left, a clockwise turn, and width and
	    	  // height swap: 3 by 2 becomes 2 by 3.
	    	  newCols = rows;
	    	  newRows = cols;
	    	  int k = 0;
	    	  for (i=0;i<cols;i++) {
	    		  for (j=rows-1;j>=0;j--) {
	    			  System.arraycopy(aTempRaster, (j*cols+i)*3, aBMPData, k, 3);
	    			  k+=3;
	    		  }
	    	  }
	      }
	      else if (angle==270) {
	    	  // For 270, source columns are taken right to left and each is read top to bottom, so
	    	  // the top-right source pixel comes first, a counter-clockwise turn.
	    	  newCols = rows;
	    	  newRows = cols;
	    	  int k = 0;
	    	  for (i=cols-1;i>=0;i--) {
	    		  for (j=0;j<rows;j++) {
	    			  System.arraycopy(aTempRaster, (j*cols+i)*3, aBMPData, k, 3);
	    			  k+=3;
	    		  }
	    	  }
	      }
	      else {
	    	  System.arraycopy(aTempRaster,0,aBMPData,0,aTempRaster.length);
	      }
	      return new RgbImage2(newCols, newRows, aBMPData);
	   }   
	   
	   @Override
	   protected void cropTo(int xPos,int yPos,int nCopyWidth,int nCopyHeight) {
		      // Replaces this image's raster with the rectangle starting at xPos,yPos, copied row
		      // by row as 3-byte pixels. The end is clamped to the image edges so no read goes
		      // past a row or the raster.
		      int i, j, k;
		      byte [] newraster = new byte[nCopyWidth*nCopyHeight*3];
		      k = 0;
		      byte[] rasterData = decodeData();
		      int yEnd = Math.min(rows, yPos+nCopyHeight);
		      int xEnd = Math.min(cols, xPos+nCopyWidth);
		      for (j=yPos; j<yEnd; j++)
		         for (i=xPos; i<xEnd; i++) {
		            System.arraycopy(rasterData, (j*cols+i)*3, newraster, k, 3);
		            k+=3;
		         }
		      replaceData(newraster);
		      // The cached ARGB data describes the old raster, so it is dropped.
		      argbCache = null;
		   }
   
   @Override
   protected BaseImage createResized(int nNewWidth,int nNewHeight) {
		byte[] rgbData = decodeData();
	    // Scales through Java2D. The RGB bytes are wrapped in a raster whose sample model has
	    // pixel stride 3, scanline stride cols*3 and band offsets 0,1,2. That raster is set into a
	    // TYPE_INT_RGB image, which is drawn stretched into a new image of the requested size.
	    DataBufferByte dataBuffer = new DataBufferByte(rgbData,rgbData.length);
	    PixelInterleavedSampleModel sampleModel = 
	      new PixelInterleavedSampleModel( DataBuffer.TYPE_BYTE, 
	      		cols, rows, 3, cols*3,
	      		new int[] {0, 1, 2}); // bands
	    BufferedImage rgbImage = new BufferedImage(cols, rows,BufferedImage.TYPE_INT_RGB);
	    java.awt.image.Raster rgbRaster = java.awt.image.Raster.createRaster(sampleModel, dataBuffer, null);
	    rgbImage.setData(rgbRaster);
	    BufferedImage newSizeImage = new BufferedImage(nNewWidth,nNewHeight,BufferedImage.TYPE_INT_RGB);
	    Graphics2D graphics2D = newSizeImage.createGraphics();
	    graphics2D.drawImage(rgbImage,0,0,nNewWidth,nNewHeight,null);
	    java.awt.image.Raster rrr = newSizeImage.getRaster();
	    // TYPE_INT_RGB keeps each pixel as one int 0x00RRGGBB in a DataBufferInt, so the cast
	    // holds. The loop unpacks red from bits 16 to 23, green from bits 8 to 15 and blue from
	    // bits 0 to 7.
	    int[] i = ((DataBufferInt)rrr.getDataBuffer()).getData();
	    byte[] rgb = new byte[i.length*3];
	    int j = 0;
	    for (int x=0; x<i.length; x++) {
	    	rgb[j+0] = (byte)(i[x]>>>16);
	    	rgb[j+1] = (byte)(i[x]>>>8);
	    	rgb[j+2] = (byte)i[x];
	    	j+=3;
	    }
	    // Releases the graphics context; drawing has already finished.
	    graphics2D.dispose();
		return new RgbImage2(nNewWidth,nNewHeight,rgb);
	}

public void flipVertical() {
	byte[] rgbData = decodeData();
	// Flips in place, passing swapBlocksBackward the first row's offset, the last row's offset and
	// a row length of cols*3 bytes. Both the inherited caches and the ARGB cache are then dropped.
	swapBlocksBackward(rgbData, 0, cols*3*(rows-1), cols*3);
	replaceData(rgbData);
	clearCaches();
	argbCache = null;
}

public void flipHorizontal() {
	byte[] rgbData = decodeData();
	// Each row is passed with its start and end offsets and a 3-byte block size, so whole pixels
	// are exchanged.
	for (int i=0; i<rows; i++) {
		//swap
		swapBlocksForward(rgbData,i*cols*3,(i+1)*cols*3,3);
	}
	replaceData(rgbData);
	clearCaches();
	argbCache = null;
}

public static Object fromParm(ParmHandler handle) {
	// Creates an empty image with the component count set to 3; handle must be an
	// ImageParmHandler, or the cast throws ClassCastException.
	BaseImage img = new RgbImage2();
	ImageParmHandler hh = (ImageParmHandler)handle;
	img.components = 3;
	return img;
}

	@Override
	public void saveIntoParm(ParmHandler handle) throws ParmException {
		// Stores the base image parameters and then marks the type as RGB; the cast requires
		// handle to be an ImageParm.
		super.saveIntoParm(handle);
		((ImageParm)handle).setImageType(ImageTypeEnum.RGB);
	}

   
	/**
	 * Converts the decoded RGB data into a 24 bit BufferedImage.
	 */
	@Override
	public BufferedImage toBufferedImage() throws IOException {
	      // Reads the raster through decodeData and builds an image at 24 bits per pixel.
	      return BufferedImageFactory.fromInterleavedRgbBytes(decodeData(), cols, rows, 24);
	}
	
	/**
	 * Renders the image as BufferedImage of the given type, cached by size.
	 */
	@Override
	public BufferedImage renderAt(int type) throws IOException {
	      byte[]        rgbBuffer;
	    BufferedImage bufferedImage=null;

		// The cache key combines width, height and requested type separated by semicolons, so each
		// size and type pair is rendered once.
		String key = ""+cols+";"+rows+";"+type;
		if (imageCache!=null) {
			bufferedImage = getCachedBufferedImage(key);
		}
		if (imageCache==null || bufferedImage==null) {
		      rgbBuffer = getDecodedData();
		      if (rgbBuffer==null)
		         return null;
		      // BGR and ABGR types get red and blue swapped. The ABGR path starts from
		      // getArgbBytes, so mask transparency is included; any other type falls back to
		      // interleaved 24-bit RGB.
		      if (type==BufferedImage.TYPE_3BYTE_BGR)
		         bufferedImage=BufferedImageFactory.fromBgrBytes(swapRedBlue(rgbBuffer, 3), cols, rows, 24);
		      else if (type==BufferedImage.TYPE_4BYTE_ABGR)
		         bufferedImage=BufferedImageFactory.fromAbgrBytes(swapRedBlue(getArgbBytes(), 4), cols, rows, 32);
		      else 
		    	  bufferedImage=BufferedImageFactory.fromInterleavedRgbBytes(rgbBuffer,cols,rows,24);
		      cacheBufferedImage(key,bufferedImage);
		}
	    return bufferedImage;
	}
	
	
	
	@Override
	protected BaseImage createFlipped(int direction) throws IOException {
		// Returns a flipped copy and leaves this image untouched, unlike flipHorizontal and
		// flipVertical; null or empty data gives null.
		int      i;
		byte[]   aData,
         	 aRet;

		aData = getDecodedData();
      
		if (aData==null || aData.length==0)
			return null;

		aRet = new byte[aData.length];
		System.arraycopy(aData, 0, aRet, 0, aRet.length);
		if (direction==FLIP_HORIZONTAL)
			for (i=0; i < rows; i++)
				swapBlocksForward(aRet, cols * i * 3, cols * (i + 1) * 3, 3);
		else
			swapBlocksBackward(aRet, 0, cols * (rows-1) * 3, cols * 3);
		return new RgbImage2(cols, rows,aRet);
	}

	@Override
	protected BaseImage createEmpty() {
		// Builds a new image of the same size from the data array this image holds.
		return new RgbImage2(cols, rows,data);
	}

	/**
	 * Convert to PaletteImage, using bitwriters for lines.
	 * @param aColors color keys to be put into the returned image
	 * @return the PaletteImage with keys color information
	 */
	 public PaletteImage toBitPlanes(RgbColor[] aColors) throws Exception {
		 // Builds one one-bit plane per given color. A pixel sets bit 1 in plane i when
		 // aColors[i].isNear is true with tolerance argument 24, otherwise 0, so a pixel may be
		 // set in several planes or in none.
		 int x, y, i, j, usedBits;
		 RgbColor    pixCol;
		 byte[]      rasterData;
		 PaletteImage ret;
		 BitWriter[] bitM = new BitWriter[aColors.length];

		 rasterData = getDecodedData();
		 for (i = 0; i < aColors.length; i++)
			 bitM[i] = new BitWriter(rasterData.length / 8 + 1);
		 for (y = 0, j = 0; y < rows; y++) {
			 for (x = 0; x < cols; x++, j += 3) {
				 pixCol = new RgbColor(
						 rasterData[j],
						 rasterData[j+1],
						 rasterData[j+2]
				 );
				 for (i = 0; i < aColors.length; i++) {
					 if (aColors[i].isNear(pixCol, 24))
						 bitM[i].writeOn(1);
					 else
						 bitM[i].writeOff(1);
				 }
			 }
			 // Pads every plane to a byte boundary at the end of each row. All planes receive the
			 // same bits per row, so the position of bitM[0] stands for all of them; aColors must
			 // therefore be non-empty. For cols 10, 2 bits of the last byte are used and 6 zero
			 // bits are added.
			 if ((usedBits = (bitM[0].getCurBitPos() % 8)) != 0)
				 for (i = 0; i < aColors.length; i++)
					 bitM[i].writeOff(8 - usedBits);
		 }

		 ret = new PaletteImage();
		 // Each plane becomes a mono bitmap at offset 0,0, paired with its color in the order of
		 // aColors.
		 for (i = 0; i < aColors.length; i++)
			 ret.addRaster(
					 new Bitmap(cols,rows,bitM[i].getBufferClone(),Bitmap.TYPE_MONO,"",0),
					 0,
					 0,
					 aColors[i]);
		 return ret;
	 }


	/**
	 * Cached palettes for the palette modes, created on first use.
	 */
	static ColorPalette webSafePalette = null;
	static ColorPalette rgb332Palette = null;

	/**
	 * Convert into a palettized image (any format, i.e. WebSafe or RGB332).
	 */
	public IndexedImage toPalettized() throws Exception {
		// Maps each pixel to an 8-bit index in the palette of the current palette mode and returns
		// an IndexedImage holding that palette.
		int                x, y;
		IndexedImage       ret;
		byte[]             rasterData, newData;

		// if requested, initialize appropriate palette, which is a cache
		switch (paletteMode) {
		case MODE_WEB_SAFE:
			if (webSafePalette == null) {
				// 216 entries, each channel taking the values 0, 51, 102, 153, 204 or 255; entry
				// i*36+j*6+k holds (i*51, j*51, k*51).
				webSafePalette = new ColorPalette(6 * 6 * 6);
				for (int i = 0; i < 6; i++)
					for (int j = 0; j < 6; j++)
						for (int k = 0; k < 6; k++) {
							RgbColor dummy = new RgbColor(i * 51, j * 51, k * 51);
							webSafePalette.setColor(i * 6 * 6 + j * 6 + k, dummy);
						}
			}
			break;
		case MODE_RGB332:
			if (rgb332Palette == null) {
				// 256 entries, with 3 bits for red, 3 for green and 2 for blue. Entry
				// (i<<5)+(j<<2)+k holds red i<<5, green j<<5 and blue k<<6, so entry 204 is (192,
				// 96, 0).
				rgb332Palette = new ColorPalette(256);
				for (int i = 0; i < 8; i++)
					for (int j = 0; j < 8; j++)
						for (int k = 0; k < 4; k++) {
							RgbColor dummy = new RgbColor(i << 5, j << 5, k << 6);
							rgb332Palette.setColor((i << 5) + (j << 2) + k, dummy);
						}
			}
			break;
		}

		// read raster data, and reformat
		rasterData = getDecodedData();

		newData = new byte[cols * rows];
		switch (paletteMode) {

		case MODE_WEB_SAFE:
			for (y = 0; y < rows; y++)
				for (x = 0; x < cols; x++) {
					// Dividing each channel by 51 gives a level from 0 to 5, since 255/51 is 5.
					// Pixel (200,100,30) gives levels 3, 1 and 0, which is index 3*36+1*6+0 = 114
					// and palette color (153,51,0). Indexes above 127 become negative bytes but
					// keep their unsigned bits.
					newData[y * cols + x] = (byte) (
							((rasterData[(y * cols + x) * 3] & 0xFF) / 51) * 6 * 6 +
							((rasterData[(y * cols + x) * 3 + 1] & 0xFF) / 51) * 6 +
							((rasterData[(y * cols + x) * 3 + 2] & 0xFF) / 51));
				}
			break;
		case MODE_RGB332:
			for (y = 0; y < rows; y++)
				for (x = 0; x < cols; x++) {
					// Red and green keep their top 3 bits and blue its top 2. Pixel (200,100,30)
					// gives (6<<5)+(3<<2)+0 = 204, which is palette color (192,96,0).
					newData[y * cols + x] = (byte) (
							(((rasterData[(y * cols + x) * 3] & 0xFF) / 32) << 5) +
							(((rasterData[(y * cols + x) * 3 + 1] & 0xFF) / 32) << 2) +
							((rasterData[(y * cols + x) * 3 + 2] & 0xFF) / 64));
				}
			break;
		// In mono mode the index data stays all zero and no palette is set on the result.
		case MODE_MONO:
			// no mono support here
			break;
		}

		// Now convert raster data(=pixel indices) into IndexedImage
		ret = new IndexedImage(cols, rows, 8, newData);
		switch (paletteMode) {
		case MODE_WEB_SAFE:
			ret.setPalette(webSafePalette);
			break;
		case MODE_RGB332:
			ret.setPalette(rgb332Palette);
			break;
		}
		return ret;

	}
}
