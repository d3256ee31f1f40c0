/*
 * Parses a Huffman table segment header. The first byte splits into the table class (high nibble)
 * and table id (low nibble), and sixteen one-byte code counts follow.
 */
package com.selverix.d2e.util.image.jpeg;

import java.io.IOException;

public class HuffmanTableSegment extends Segment
{
   int tableClass;
   int tableId;
   int[] codeCounts = new int[16];
   int[][] symbols;

   public HuffmanTableSegment(byte marker)
   {
      super(marker);
   }

   public void parse(byte[] data, int index, int length)
      throws IOException
   {
      this.tableClass = ((data[index] & 0xF0) >> 4);
      this.tableId = (data[index] & 0xF);

      index++;

      for (int i = 0; i < 16; i++)
      {
         this.codeCounts[i] = (data[(index++)] & 0xFF);
      }
   }
}
