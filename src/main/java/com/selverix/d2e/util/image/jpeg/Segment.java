/*
 * Base for JPEG marker segments. It stores the marker byte, and each subclass parses its payload
 * from data starting at index.
 */
package com.selverix.d2e.util.image.jpeg;

import java.io.IOException;

public abstract class Segment
{
   byte marker;

   protected Segment(byte marker)
   {
      this.marker = marker;
   }

   public final byte getMarker()
   {
      return this.marker;
   }

   public abstract void parse(byte[] data, int index, int length)
      throws IOException;
}
