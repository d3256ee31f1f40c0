/*
 * Reads a JFIF application segment and reports horizontal and vertical pixel densities, falling
 * back to a default of 96 when no units are given.
 */
package com.selverix.d2e.util.image.jpeg;

import java.io.IOException;

public class JfifSegment extends Segment
{
   int majorVersion;
   int minorVersion;
   int densityUnits;
   int xDensity;
   int yDensity;
   int defaultDensity;
   int thumbnailWidth;
   int thumbnailHeight;

   /**
    * These defaults stand until parse runs; with units 0 both getters return 96 until densities
    * are parsed.
    */
   public JfifSegment(byte marker)
   {
      super(marker);
      this.majorVersion = 1;
      this.minorVersion = 2;
      this.densityUnits = 0;
      this.defaultDensity = 96;
      this.xDensity = 0;
      this.yDensity = 0;
      this.thumbnailWidth = 0;
      this.thumbnailHeight = 0;
   }

   public void parse(byte[] data, int index, int length)
      throws IOException
   {
      // After four signature bytes match, one more byte is skipped before the version; a mismatch
      // throws IOException.
      if ((data[index] == 74) && 
         (data[(index + 1)] == 70) && (data[(index + 2)] == 73) && 
         (data[(index + 3)] == 70))
         index += 5;
      else
         throw new IOException("No JFIF header found");

      this.majorVersion = (data[(index++)] & 0xFF);

      this.minorVersion = (data[(index++)] & 0xFF);

      this.densityUnits = (data[(index++)] & 0xFF);

      // Densities are 16-bit big-endian, so bytes 0x00 0x48 give 72.
      this.xDensity = ((data[index] & 0xFF) << 8) + (
         data[(index + 1)] & 0xFF);

      index += 2;

      this.yDensity = ((data[index] & 0xFF) << 8) + (
         data[(index + 1)] & 0xFF);

      index += 2;

      // Unit 2 densities are per centimetre and are converted to per inch, so 100 becomes 254.
      if (this.densityUnits == 2)
      {
         this.xDensity = (int)(2.54D * this.xDensity);
         this.yDensity = (int)(2.54D * this.yDensity);
      }

      this.thumbnailWidth = (data[(index++)] & 0xFF);

      this.thumbnailHeight = (data[(index++)] & 0xFF);

   }

   public int getXDensity()
   {
      if (this.densityUnits == 0)
      {
         return this.defaultDensity;
      }
      return this.xDensity;
   }

   public int getYDensity()
   {
      // With units 0 the densities only give an aspect ratio, so 96 is scaled by y/x and rounded:
      // x=1, y=2 gives 192. A zero in either value keeps 96.
      if (this.densityUnits == 0)
      {
         int yDensity = this.defaultDensity;
         if ((this.xDensity == 0) || (this.yDensity == 0))
         {
            yDensity = this.defaultDensity;
         }
         else
         {
            yDensity = (int)((float)(this.defaultDensity * this.yDensity) / this.xDensity + 0.5D);
         }
         return yDensity;
      }
      return this.yDensity;
   }
}
