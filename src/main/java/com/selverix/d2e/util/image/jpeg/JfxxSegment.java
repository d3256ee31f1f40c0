/*
 * Checks the four-byte JFXX signature, skips one more byte, then stores the one-byte extension
 * code; a mismatch throws IOException.
 */
package com.selverix.d2e.util.image.jpeg;

import java.io.IOException;

public class JfxxSegment extends Segment
{
   int extensionCode = 0;

   public JfxxSegment(byte marker)
   {
      super(marker);
   }

   public void parse(byte[] data, int index, int length)
      throws IOException
   {
      if ((data[index] == 74) && 
         (data[(index + 1)] == 70) && (data[(index + 2)] == 88) && 
         (data[(index + 3)] == 88))
         index += 5;
      else
         throw new IOException("No JFXX header found");

      this.extensionCode = (data[(index++)] & 0xFF);
   }
}
