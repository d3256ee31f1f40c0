/*
 * Parses a start-of-scan header: a component count, then two bytes per component (the id, then DC
 * and AC table ids as nibbles). Spectral start, spectral end and the successive-approximation byte
 * follow.
 */
package com.selverix.d2e.util.image.jpeg;

import java.io.IOException;

public class SosSegment extends Segment
{
   class ComponentParm
   {
      int id;
      int dcTable;
      int acTable;

      public ComponentParm(byte[] data, int index)
      {
         this.id = data[(index++)];

         this.dcTable = ((data[index] & 0xF0) >> 4);
         this.acTable = (data[index] & 0xF);
      }
   }

   int componentCount;
   ComponentParm[] components;
   int spectralStart;
   int spectralEnd;
   int successiveHigh;
   int successiveLow;

   public SosSegment(byte marker)
   {
      super(marker);
   }

   public void parse(byte[] data, int index, int length)
      throws IOException
   {
      this.components = new ComponentParm[data[(index++)]];
      for (int i = 0; i < this.components.length; i++)
      {
         this.components[i] = new ComponentParm(data, index);
         // ComponentParm reads from its own copy of index, so the loop advances by 2 for each
         // component.
         index += 2;
      }

      this.spectralStart = data[(index++)];
      this.spectralEnd = data[(index++)];
      // The last byte packs the high approximation value in its high nibble and the low one in its
      // low nibble.
      this.successiveHigh = ((data[index] & 0xFF) >> 4);
      this.successiveLow = (data[index] & 0xF);
   }
}
