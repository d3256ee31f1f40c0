/*
 * Base for readers that read an image from a stream into the image, size, component count and bits
 * per component fields, which callers then read through the getters.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.SelverixIOException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImageLoader {
   protected ImageLoader() {
   }

   protected BaseImage image = null;
   protected int cols;
   protected int rows;
   protected int components;
   protected int bpc;

   public final BaseImage getImage() {
      return this.image;
   }

   public final int getCols() {
      return this.cols;
   }

   public final int getRows() {
      return this.rows;
   }

   public final int getBitsPerComponent() {
      return this.bpc;
   }

   /**
    * A null path does nothing; an IOException from opening the file is rethrown as a
    * SelverixIOException.
    */
   public void loadFile(String path) throws SelverixIOException {
      try {
         if (path != null) {
            this.loadStream(new FileInputStream(path));
         }

      } catch (IOException e) {
         throw new SelverixIOException(e);
      }
   }

   public abstract void loadStream(InputStream stream) throws SelverixIOException;
}
