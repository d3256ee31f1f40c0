/*
 * Holds an 8-bit, three-component YCbCr image and does most of its work on an RGB copy. Gray,
 * one-bit, resize, rotate, render, buffered-image export and saving all start from convertToRgb.
 * convertToRgb handles two cases. It either passes a DCT-compressed image to an RGB image with the
 * bytes still compressed, or it decodes the samples and converts each pixel with the standard JFIF
 * YCbCr equations. Flipping is the one transform that keeps YCbCr samples, and cropping replaces
 * this image's own data at 24 bits per pixel.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.DctDecoder;
import com.selverix.d2e.util.image.xml.ImageParmHandler;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class YCbCrImage extends BaseImage
{
   protected YCbCrImage()
   {
   }

   /**
    * Fixes 8 bits per component and 3 components, so data holds three bytes per pixel in Y, Cb, Cr
    * order as the conversion loop reads them.
    */
   public YCbCrImage(int cols, int rows, byte[] data)
   {
      super(cols, rows, 8, 3, data);
   }

   protected BaseImage convertToGray()
   {
      // converts through the RGB image
      return convertToRgb().convertToGray();
   }

   protected BaseImage convertToOneBit()
   {
      // converts through the RGB image
      return convertToRgb().convertToOneBit();
   }

   protected BaseImage convertToRgb()
   {
      BaseImage newImage = null;
      // For DCT-compressed data the bytes are cloned still compressed, and the mask and compressor
      // go to the RGB image, so no per-pixel conversion happens here.
      if ((compressors instanceof DctDecoder))
      {
         newImage = new RgbImage2(this.cols, this.rows, this.data.clone());
         newImage.setMask(this.mask);
         newImage.addCompressor(this.compressors);
      }
      else
      {
         byte[] buffer = null;
         // If fetching decoded data fails with an IOException, decodeData is tried instead.
         try
         {
            buffer = getDecodedData();
         }
         catch (IOException ioe)
         {
            buffer = decodeData();
         }
         byte[] newData = new byte[buffer.length];
         int i = 0;
         int outIndex = 0;
         // Cb and Cr are stored offset by 128, so subtracting B centres them on zero before
         // scaling.
         int B = 128;
         for (int row = 0; row < this.rows; row++)
         {
            for (int col = 0; col < this.cols; col++)
            {
               int Y = buffer[(i++)] & 0xFF;
               int Cb = buffer[(i++)] & 0xFF;
               int Cr = buffer[(i++)] & 0xFF;
               // Worked example: Y=100, Cb=128, Cr=200 gives red 100+(int)100.944=200, green
               // 100-(int)51.418=49 and blue 100+0=100. The casts truncate toward zero, and each
               // channel is clamped to 0..255 before the byte cast so a value like 280 does not
               // wrap.
               int red = Y + (int)(1.402D * (Cr - B));
               if (red < 0)
                  red = 0;
               else if (red > 255)
                  red = 255;
               newData[(outIndex++)] = ((byte)red);

               int green = Y - (int)(0.34414D * (Cb - B) + 0.71414D * (Cr - B));
               if (green < 0)
                  green = 0;
               else if (green > 255)
                  green = 255;
               newData[(outIndex++)] = ((byte)green);

               int blue = Y + (int)(1.772D * (Cb - B));
               if (blue < 0)
                  blue = 0;
               else if (blue > 255)
                  blue = 255;
               newData[(outIndex++)] = ((byte)blue);
            }
         }
         // This path copies the mask but no compressor, since newData already holds raw RGB bytes.
         newImage = new RgbImage2(this.cols, this.rows, newData);
         newImage.setMask(getMask());
      }

      return newImage;
   }

   protected BaseImage convertToCmyk()
   {
      return null;
   }

   public int getImageType()
   {
      return TYPE_YCBCR;
   }

   protected BaseImage createResized(int newCols, int newRows)
   {
      return convertToRgb().createResized(newCols, newRows);
   }

   protected BaseImage createRotated(int rotateDegrees)
   {
      // rotates the RGB samples
      byte[] buffer = convertToRgb().decodeData();
      byte[] newData = new byte[buffer.length];
      int colCount = this.cols;
      int rowCount = this.rows;
      // At 180 degrees the source is read backwards from the last pixel, so output pixel n is
      // source pixel rows*cols-1-n.
      if (rotateDegrees == 180)
      {
         int index = 0;
         for (int row = this.rows - 1; row >= 0; row--)
         {
            for (int col = this.cols - 1; col >= 0; col--)
            {
               // Pixels are 3 bytes and rows are cols pixels wide, so (row*cols+col)*3 is the
               // first byte of a pixel.
               int offset = (row * this.cols + col) * 3;
               System.arraycopy(buffer, offset, newData, index, 3);

               index += 3;
            }

         }

      }
      else if (rotateDegrees == 90)
      {
         // Quarter turns swap width and height. Each output row is one source column read bottom
         // to top, so a 3x2 image starts with source (row 1, col 0) and then (row 0, col 0).
         colCount = this.rows;
         rowCount = this.cols;

         int index = 0;
         for (int col = 0; col < this.cols; col++)
         {
            for (int row = this.rows - 1; row >= 0; row--)
            {
               int offset = (row * this.cols + col) * 3;
               System.arraycopy(buffer, offset, newData, index, 3);

               index += 3;
            }
         }
      }
      else if (rotateDegrees == 270)
      {
         colCount = this.rows;
         rowCount = this.cols;

         // At 270 degrees the source columns are walked right to left, each read top to bottom.
         int index = 0;
         for (int col = this.cols - 1; col >= 0; col--)
         {
            for (int row = 0; row < this.rows; row++)
            {
               int offset = (row * this.cols + col) * 3;
               System.arraycopy(buffer, offset, newData, index, 3);

               index += 3;
            }
         }
      }
      return new RgbImage2(colCount, rowCount, newData);
   }

   protected void cropTo(int x, int y, int width, int height)
   {
      // 24 is the bits per pixel, matching three 8-bit components.
      replaceData(cropRows(x, y, width, height, 24));
   }

   public static Object fromParm(ParmHandler handler)
   {
      // Builds an empty image through the protected constructor and sets only the component count.
      BaseImage newImage = new YCbCrImage();
      ImageParmHandler ip = (ImageParmHandler)handler;

      newImage.components = 3;

      return newImage;
   }

   public void saveIntoParm(ParmHandler handler)
      throws ParmException
   {
      // saves the RGB image, as the parm has no YCbCr type
      convertToRgb().saveIntoParm(handler);
   }

   public BufferedImage toBufferedImage() throws IOException
   {
      return convertToRgb().toBufferedImage();
   }

   public BufferedImage renderAt(int type) throws IOException
   {
      return convertToRgb().renderAt(type);
   }

   protected BaseImage createFlipped(int direction) throws IOException
   {
      // Works on a clone of the decoded samples so this image's data is left as it was.
      byte[] buffer = getDecodedData().clone();
      // A horizontal flip passes each row's byte range in 3-byte blocks, one pixel each. Any other
      // direction passes the whole buffer in row-sized blocks, from offset 0 to the start of the
      // last row.
      if (direction == FLIP_HORIZONTAL)
         for (int row = 0; row < this.rows; row++)
            swapBlocksForward(buffer, this.cols * row * 3, this.cols * (row + 1) * 3, 3);
      else
      {
         swapBlocksBackward(buffer, 0, this.cols * (this.rows - 1) * 3, this.cols * 3);
      }

      return new YCbCrImage(this.cols, this.rows, buffer);
   }

   protected BaseImage createEmpty()
   {
      return new YCbCrImage(this.cols, this.rows, this.data);
   }
}
