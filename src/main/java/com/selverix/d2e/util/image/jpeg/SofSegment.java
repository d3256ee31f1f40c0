/*
 * Parses a start-of-frame segment: the sample precision, height and width as 16-bit big-endian
 * values, then a count byte and three bytes per component.
 */
package com.selverix.d2e.util.image.jpeg;

import java.io.IOException;

public class SofSegment extends Segment
{
   class ComponentParm
   {
      int id;
      int xFactor;
      int yFactor;
      int qTable;

      public ComponentParm(byte[] data, int index)
      {
         this.id = data[(index++)];

         // The sampling factors share one byte, horizontal in the high nibble and vertical in the
         // low nibble.
         this.xFactor = ((data[index] & 0xF0) >> 4);
         this.yFactor = (data[index] & 0xF);

         this.qTable = data[(index + 1)];
      }
   }

   int precision;
   int height;
   int width;
   ComponentParm[] components;

   public SofSegment(byte marker)
   {
      super(marker);
   }

   public void parse(byte[] data, int index, int length) throws IOException
   {
      this.precision = data[(index++)];

      // Height comes before width; bytes 0x01 0xE0 give 480.
      this.height = ((data[index] & 0xFF) * 256 + (data[(index + 1)] & 0xFF));

      this.width = ((data[(index + 2)] & 0xFF) * 256 + (data[(index + 3)] & 0xFF));

      index += 4;

      this.components = new ComponentParm[data[(index++)]];
      for (int i = 0; i < this.components.length; i++)
      {
         // The constructor reads index, index+1 and index+2 on its own copy of index, so the loop
         // steps by 3 for each component.
         this.components[i] = new ComponentParm(data, index);
         index += 3;
      }
   }

   public int getComponentCount()
   {
      return this.components.length;
   }

   public int getHeight()
   {
      return this.height;
   }

   public int getWidth()
   {
      return this.width;
   }
}
