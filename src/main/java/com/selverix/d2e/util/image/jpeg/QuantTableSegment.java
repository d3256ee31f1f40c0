/*
 * Parses a quantization table segment. The first byte splits into precision (high nibble) and
 * table id (low nibble), then 64 one-byte values fill an 8x8 table row by row in the order read.
 */
package com.selverix.d2e.util.image.jpeg;

import java.io.IOException;

public class QuantTableSegment extends Segment
{
   int precision;
   int[][] table;
   int tableId;

   public QuantTableSegment(byte marker)
   {
      super(marker);
   }

   public int[][] getTable()
   {
      return this.table;
   }

   public void parse(byte[] data, int index, int length)
      throws IOException
   {
      this.precision = ((data[index] & 0xF0) >> 4);
      this.tableId = (data[index] & 0xF);
      index++;

      this.table = new int[8][8];
      for (int row = 0; row < 8; row++)
         for (int col = 0; col < 8; col++)
            this.table[row][col] = (data[(index++)] & 0xFF);
   }
}
