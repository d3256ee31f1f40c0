/*
 * Singly linked steps that rewrite decoded image bytes in place, each processing the array and
 * then handing it to the next.
 */
package com.selverix.bmp.util.image;

public abstract class ImageChainLink {
   public static final int CODE_INVERT = 1;
   public static final int CODE_LEVEL_REMAP = 2;
   ImageChainLink next = null;

   public abstract int getCode();

   /**
    * Accepts no type unless a subclass overrides this, and addChainLink drops links that are not
    * accepted.
    */
   public boolean accepts(int imageType) {
      return false;
   }

   public void processChain(byte[] data) {
      this.process(data);
      if (this.next != null) {
         this.next.processChain(data);
      }

   }

   protected abstract void process(byte[] data);

   public final ImageChainLink getNext() {
      return this.next;
   }

   public void append(ImageChainLink link) {
      if (this.next != null) {
         this.next.append(link);
      } else {
         this.next = link;
      }

   }
}
