/*
 * Keeps a one-bit-per-pixel raster packed into int words, most significant bit first, and draws
 * other Bitmaps into it. The public copy methods narrow a point or rectangle down to
 * copyFromRegion. That method maps the region through the requested rotation, clips it to both
 * images and picks one of three word-level routines by copy mode: replace (copyBitsInto), OR or
 * per-pixel blend (orBits), or clear-where-set (copySourceWhite). clearArea and fillArea clip a
 * rectangle and hand it to fillBits, while fillWithPattern tiles a pattern through repeated
 * copyFromPoint calls. Each public method that writes pixels also resets the inherited cache
 * fields to null.
 */
package com.selverix.imaging.util.raster;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

/**
 * The bits array holds height rows of (width+31)/32 words; pixel (x, y) is bit 31-(x%32) of word
 * y*wordsPerRow + x/32, which is how the per-pixel paths of orBits index it.
 */
public class BitRaster extends Bitmap {

  private static final boolean debugEnabled = false;

  public static final DebugContext debugClass
    = Debug.getDC("com.selverix.d2e.util.raster.l");

  public static final DebugContext debugCopy
    = Debug.getDC(debugClass, "copy");

  public static final DebugContext debugFillArea
    = Debug.getDC(debugClass, "fillArea");

  public static final DebugContext debugFillPattern
    = Debug.getDC(debugClass, "fillPattern");

  public static final DebugContext debugCopySourceCopy
    = Debug.getDC(debugClass, "copySourceCopy");

  public static final DebugContext debugCopySourceOr
    = Debug.getDC(debugClass, "copySourceOr");

  public static final DebugContext debugCopySourceWhite
    = Debug.getDC(debugClass, "copySourceWhite");

  /**
   * Codes carried by CopyMode and switched on in copyFromRegion to choose the copy routine.
   */
  private static final byte
    MODE_OPAQUE = 0x0,
    MODE_TRANSPARENT = 0x1,
    MODE_INVERSE = 0x2;
  
  /**
   * Codes carried by FillMode; fillWithPattern tiles rows downward from the area's top for
   * TOP_LEFT, which a null mode also gets, and upward from its bottom for any other code.
   */
  private static final byte  
    TOP_LEFT = 0x0, 
    BOTTOM_LEFT = 0x1;

  // single-bit masks, index 0 is the most significant bit of a word
  private static final int [] setBitMasks = new int[32];
  /**
   * clearBitMasks[i] is the complement of setBitMasks[i]; ANDing a word with it zeroes pixel i
   * before a new bit is ORed in, as the per-pixel paths of orBits do.
   */
  private static final int [] clearBitMasks = new int[32];

  static {
    int mask;
    for(int i = 0; i < 32; i++) {
      // Example: i = 0 gives 0x80000000 and i = 31 gives 0x1, so pixel column x uses mask index x
      // % 32.
      mask = 0x1<<(31 - i);
      setBitMasks[i] = mask;
      clearBitMasks[i] = ~mask;
    }
  }

  /**
   * Also the fallback: copyFromRegion uses this code when it is passed a null mode.
   */
  public static final CopyMode copyTransparent
    = new CopyMode("Transparent", MODE_TRANSPARENT);

  public static final CopyMode copyOpaque 
    = new CopyMode("Opaque", MODE_OPAQUE);

  public static final CopyMode copyInverse 
    = new CopyMode("Inverse", MODE_INVERSE);

  /**
   * Named copy mode; its private constructor means the only instances are the constants declared
   * in BitRaster.
   */
  public static class CopyMode {

    private String name;
    private byte code;

    private CopyMode(String name, byte code) {
      this.name = name;
      this.code = code;
    }

    public String toString() {
      return "CopyMode: " + name;
    }

    public byte getCode() {
     return code;
    }

  }

  public static final FillMode fillTopLeft 
    = new FillMode("TopLeft", TOP_LEFT);

  public static final FillMode fillBottomLeft 
    = new FillMode("BottomLeft", BOTTOM_LEFT);

  public static class FillMode {

    String name;
    byte code;

    private FillMode(String name, byte code) {
      this.code = code;
      this.name = name;
    }

    public byte getCode() {
      return code;
    }

    public String toString() {
      return "FillMode: " + name;
    }
  }



  /**
   * Rows are padded to whole words: width 70 and height 10 give 3 words per row and 30 ints. Java
   * zero-fills the new array, so a new raster starts with every pixel clear.
   */
  public BitRaster(int width, int height, String name) {
    super(width, height, null, Bitmap.MODE_DEFAULT, name, 0x0);
    bits = new int[height * ((width + 31) / 32)];
  }

  public void  copyFromPoint(Bitmap image, Point point, 
                             Rectangle sRect, Rotation rotation, 
                             CopyMode mode) {
    // A null point places the copy at the destination origin.
    copyFromRectangle(image, point==null ? 0 : point.x, point==null ? 0 : point.y , 
                      sRect, rotation, mode);
  }

  public void copyFromRectangle(Bitmap image, int dstX, int dstY, 
                                Rectangle sRect, Rotation rotation, 
                                CopyMode mode) {

    int sX, sY, w, h;
    // A null source rectangle means the whole source image.
    if(sRect==null) {
      sX = 0;
      sY = 0;
      w = image.getWidth();
      h = image.getHeight();
    } else {
      sX = sRect.x;
      sY = sRect.y;
      w = sRect.width;
      h = sRect.height;
    }
    copyFromRegion(image, dstX, dstY, sX, sY, w, h, rotation, mode);
  }



  public void copyFromRegion(Bitmap sImg, int dstX, int dstY,
                             int sX, int sY, int w, int h, 
                             Rotation rotation, CopyMode mode) {


    // The rotated source words are fetched first; the switch below re-expresses the requested
    // region in the coordinates of that rotated array, whose row width changes for quarter turns.
    int []  sBits = sImg.getBits(rotation);
    int sWidth = sImg.getWidth();
    if(rotation!=null) {
      int tX, tY;
      switch(rotation.getAngle()) {
      // Quarter turn: width and height swap and the origin moves. Example: a 100x50 source with
      // region (10, 5, 20, 8) becomes w = 8, h = 20, sY = 10, sX = 50 - (5 + 8) = 37, with rows 50
      // pixels wide.
      case 90 :
        tX = w;
        tY = h;
        w = tY;
        h = tX;
        tY = sY;
        sY = sX;
        sX = sImg.getHeight()-(tY+w);
        sWidth = sImg.getHeight();
        break;
      case 180 :
        // Half turn mirrors both axes: with width 100, sX = 10 and w = 20 become sX = 70.
        sX=sImg.getWidth()-(sX+w);
        sY=sImg.getHeight()-(sY+h);
        break;
      // Three-quarter turn swaps the size, takes sX from sY, and counts sY back from the source
      // width: the same 100x50 example gives sX = 5 and sY = 100 - (10 + 20) = 70.
      case 270 :
        tX = w;
        tY = h;
        w = tY;
        h = tX;
        tX = sX;
        sX = sY;
        sY = sImg.getWidth()-(tX+h);
        sWidth = sImg.getHeight();
        break;
      }
    }
    // Destination clipping comes first: origins past the edge are pulled back to it, which leaves
    // zero width or height once the size is trimmed to fit.
    if(dstX>width) {
      dstX = width;
    }
    if(dstY>height) {
      dstY = height;
    }
    if(dstX+w>width) {
      w=width-dstX;
    }
    if(dstY+h>height) {
      h=height-dstY;
    }
    // A negative destination origin cuts the hidden part off the region and advances the source
    // start by the same amount: dstX = -3, w = 10, sX = 4 gives dstX = 0, w = 7, sX = 7.
    if(dstX < 0) {
      w += dstX;
      sX -= dstX;
      dstX = 0;
    }
    if(dstY < 0) {
      h += dstY;
      sY -= dstY;
      dstY = 0;
    }
    // A negative source origin only shrinks the region; the destination origin stays put.
    if(sX<0) {
      w+=sX;
      sX=0;
    }
    if(sY<0) {
      h+=sY;
      sY=0;
    }
    // Word stride of the source rows, using the rotated row width chosen above.
    int sWordsPerRow = (sWidth+31)/32;
    // When clipping leaves no area nothing is drawn and the cache fields are kept.
    if(w>0 && h>0) {
      byte cMode;
      if(mode!=null) {
        cMode = mode.getCode();
      } else {
        cMode = MODE_TRANSPARENT;
      }
      switch(cMode) {
      case MODE_OPAQUE :
        copyBitsInto(sBits, sX, sY, w, h, dstX, dstY, sWordsPerRow);
        break;
      case MODE_TRANSPARENT :
        // The source's fill value and alpha bytes decide whether orBits ORs whole words or works
        // pixel by pixel; sWidth is the row length of the alpha bytes.
        orBits(sBits, sX, sY, w, h, dstX, dstY, sWordsPerRow, 
          sImg.getFillValue(), sImg.getAlphaBytes(), sWidth);
        break;
      case MODE_INVERSE:
        copySourceWhite(sBits, sX, sY, w, h, dstX, dstY, sWordsPerRow);
        break;
      }
      // Pixels changed, so every inherited cache field is reset to null.
      cacheDefault = null;
      cache90 = null;
      cache180 = null;
      cache270 = null;
      cacheInverted = null;
      cacheFlipped = null;
      cacheMirror = null;
    }
    }


  /**
   * Resets the cache fields, fetches the plain bits and zeroes the area: a null rectangle clears
   * the whole array, any other rectangle is clipped to the raster first.
   */
  public void clearArea(Rectangle rect) {
    cacheDefault = null;
    cache90 = null;
    cache180 = null;
    cache270 = null;
    cacheInverted = null;
    cacheFlipped = null;
    cacheMirror = null;
    int [] b = getBits(Bitmap.MODE_PLAIN);
    if(rect==null) {
      Arrays.fill(b, 0);
    } else {
      int x, y, w, h;
      x = rect.x;
      y = rect.y;
      w = rect.width;
      h = rect.height;
      // A rectangle starting left of the raster loses its hidden columns; if it lies wholly to the
      // left its width drops to zero.
      if(x<0) {
        w = w+x;
        x = 0;
        if(w<0) {
          w=0;
        }
      }
      if(y<0) {
        h = h+y;
        y = 0;
        if(h<0) {
          h = 0;
        }
      }
      // Clipping to the far edges: x = width - 5 with w = 20 becomes w = 5.
      if(x>width) {
        x=width;
      }
      if(y>height) {
        y=height;
      }
      if(x+w>width) {
        w=width-x;
      }
      if(y+h>height) {
        h=height-y;
      }
      fillBits(b, x, y, w, h, 0x0);
    }
  }

  /**
   * Sets every pixel of the clipped rectangle, or of the whole raster when rect is null, with the
   * same clipping steps as clearArea; here the cache fields are reset after the write.
   */
  public void fillArea(Rectangle rect) {
    int x, y, w, h;
    if(rect==null) {
      x = 0;
      y = 0;
      w = width;
      h = height;
    } else {
      x =  rect.x;
      y =  rect.y;
      w =  rect.width;
      h =  rect.height;
    }
    if(x<0) {
      w = w+x;
      x = 0;
      if(w<0) {
        w=0;
      }
    }
    if(y<0) {
      h = h+y;
      y = 0;
      if(h<0) {
        h = 0;
      }
    }
    if(x>width) {
      x = width;
    }
    if(y>height) {
      y = height;
    }
    if(x+w>width) {
      w = width - x;
    }
    if(y+h>height){
      h = height - y;
    }
    
    // The plain bits are stored back into the field before fillBits writes color -1, which sets
    // all 32 bits of each whole word.
    bits = getBits(Bitmap.MODE_PLAIN);
    fillBits(bits, x, y, w, h, -1);
    cacheDefault = null;
    cache90 = null;
    cache180 = null;
    cache270 = null;
    cacheInverted = null;
    cacheFlipped = null;
    cacheMirror = null;
  }
  
  /**
   * Tiles pRect of the pattern, or the whole pattern, over rect, or the whole raster, drawing each
   * tile with copyFromPoint and the given rotation and copy mode. usedRect is the remaining area
   * moved into pattern coordinates, so intersecting it with patternRect yields the piece of
   * pattern that still fits. Its width shrinks by one tile per column and its height by one tile
   * per row, which clips the last column and row.
   */
  public void fillWithPattern(Rectangle rect, Bitmap pattern, Rectangle pRect,
                              Rotation rotation, CopyMode cMode, FillMode fMode) {
    Rectangle clippedRect = new Rectangle();
    byte fillMode;
    if(fMode!=null) {
      fillMode = fMode.getCode();
    } else {
      fillMode = TOP_LEFT;
    }
    int pWidth, pHeight;
    Rectangle patternRect;
    if(pRect!=null) {
      pWidth = pRect.width;
      pHeight = pRect.height;
      patternRect = (Rectangle)pRect.clone();
    } else {
      pWidth = pattern.getWidth();
      pHeight = pattern.getHeight();
      patternRect = new Rectangle(0, 0, pWidth, pHeight);
    }
    int rectWidth, rectHeight;
    Rectangle usedRect;
    Point currentPoint;
    int iX, iY;
    if(rect!=null) {
      rectWidth = rect.width;
      rectHeight = rect.height;
      currentPoint = rect.getLocation();
      iX = currentPoint.x;
      iY = currentPoint.y;
      // rect is cloned because usedRect's width and height are decremented while tiling, which
      // would otherwise change the caller's rectangle.
      usedRect = (Rectangle)rect.clone();
      // Moving the area's origin onto patternRect's origin puts both rectangles in pattern
      // coordinates.
      usedRect.translate(patternRect.x-currentPoint.x, patternRect.y-currentPoint.y);
    } else {
      rectWidth = width;
      rectHeight = height;
      usedRect = new Rectangle(patternRect.x, patternRect.y, width, height);
      currentPoint = new Point(0, 0);
      iX = 0;
      iY = 0;
    }
    // Tile counts round up so partial last rows and columns are drawn: a 100x50 area with a 32x16
    // tile gives 4 columns, the last 4 wide, and 4 rows, the last 2 high. A zero tile height or
    // width throws ArithmeticException here.
    int nIts = rectHeight/pHeight;
    if(rectHeight % pHeight != 0) {
      nIts+=1;
    }
    int lIts = rectWidth/pWidth;
    if(rectWidth % pWidth != 0) {
      lIts+=1;
    }
    if(fillMode==TOP_LEFT) {
      for(int i = 0; i<nIts; i++) {
        for(int j = 0; j<lIts; j++) {
          intersect(patternRect, usedRect, clippedRect);
          copyFromPoint(pattern,currentPoint, clippedRect, 
                        rotation, cMode);
          currentPoint.translate(pWidth, 0);
          // Shrinking the remaining width makes the next intersect clip the row's final tile; the
          // width is restored for each new row.
          usedRect.width-=pWidth;
        }
        currentPoint.x = iX;
        currentPoint.translate(0, pHeight);
        usedRect.width = rectWidth;
        usedRect.height -= pHeight;
      }
    } else {
      int iYPos = currentPoint.y;
      int iXPos = currentPoint.x;
      currentPoint.x = iX;
      // Bottom-left fill starts with a full tile against the area's bottom edge and works upward;
      // an area no taller than one tile starts at its top.
      if(rectHeight>pHeight) {
        currentPoint.y = iY + rectHeight - pHeight;
      } else {
        currentPoint.y = iY;
      }
      for(int i = 0; i<nIts; i++) {
        for(int j = 0; j<lIts; j++) {
          intersect(patternRect, usedRect, clippedRect);
          // A short clip keeps the pattern's lower rows, so the partial top row lines up with the
          // full tile beneath it.
          if(clippedRect.height < patternRect.height) {
            clippedRect.y += patternRect.height - clippedRect.height;
          }
          copyFromPoint(pattern,currentPoint, clippedRect, 
                        rotation, cMode);
          currentPoint.translate(pWidth, 0);
          usedRect.width -= pWidth;
        }
        currentPoint.x = iXPos;
        // Before the last row y jumps to the area's top instead of one tile up. Example: height 50
        // with 16-pixel tiles draws rows at offsets 34, 18, 2 and finally 0, where only the last
        // two pattern rows are copied.
        if(i==nIts-2) {
          currentPoint.y = iYPos;
        } else {
          currentPoint.translate(0,-pHeight);
        }
        usedRect.width = rectWidth;
        usedRect.height -= pHeight;
      }
    }
  }



  /**
   * Writes color into the w by h block at (x, y) of b row by row: a partial first word, a run of
   * whole words filled with color itself, then a partial last word. A color of 0 clears the edge
   * words through AND masks; any other color ORs their covered bits.
   */
  private final void fillBits(int [] b, int x, int y, int w, int h, int color) {
    int currPosY = y;
    int offset = x >> 5;
    try{
      // bl counts the pixels from x to the end of its word (1 to 32); blMod is 0 when x is
      // word-aligned, meaning no partial first word. leftMask keeps the bits before x and
      // leftValue holds the bits from x on.
      int bl = 32 - (x & 0x1f);
      int blMod = bl % 32;
      int leftMask = 0xFFFFFFFF<<blMod;
      int leftValue = 0xFFFFFFFF>>>(32-bl);
      // br becomes the number of pixels after the block's end within its last word, 0 when the end
      // is aligned; rightMask covers the block's part of that word and rightValue the rest.
      int br = (x+w) & 0x1f;
      br = (32 - br)%32;
      int rightMask = 0xFFFFFFFF<<br;
      int rightValue = 0xFFFFFFFF>>>(32-br);
      boolean exclusive = true;
      // whole words between the partial first and last word
      int nWords = (w-(blMod+((x+w) & 0x1f))) >> 5;
      // When the block starts and ends inside one word the masks merge: x = 4, w = 8 leaves
      // leftValue with pixels 4 to 11 only, exclusive turns off the right-edge write, and nWords
      // comes out negative so no whole word is filled.
      if(((x&0x1f)+w<32) && (blMod>0)) {
        leftMask = leftMask|rightValue;
        leftValue = ~leftMask;
        exclusive = false;
      }
      for(int l = 0; l < h; l++) {
        int posY = currPosY+l;
        int posX = offset;
        if(blMod>0) {
          if(0 == color) {
            // Row posY starts at word posY * wordsPerRow, the inherited row stride.
            b[posY*wordsPerRow+posX] &= leftMask;
          } else {
            b[posY*wordsPerRow+posX] |= leftValue;
          }
          posX++;
        }
        if(0<nWords) {
          Arrays.fill(b, posY*wordsPerRow+posX, posY*wordsPerRow+posX+nWords, color);
          posX+=nWords;
        }
        if((0 < br)&&(exclusive)) {
          if(0 == color) {
            b[posY*wordsPerRow+posX] &= rightValue;
          } else {
            b[posY*wordsPerRow+posX] |= rightMask;
          }
        }
      }
    } catch (Exception ex) {
      throw ex;
    }
  }




  // clears the destination bits wherever the source has bits set
  private final void copySourceWhite(int [] source, 
                                   int sX, 
                                   int sY, 
                                   int w, 
                                   int h, 
                                   int dX, 
                                   int dY, 
                                   int sWordsPerRow) {
    // b1 and b2 are the region's bit offsets inside its first source and destination word; their
    // order picks the shift direction below.
    int b1 = sX & 0x1F;
    int b2 = dX & 0x1F;

    int [] dest = getBits(Bitmap.MODE_PLAIN);
    int dWordsPerRow  = wordsPerRow;
    int sPos = sWordsPerRow*sY+(sX/32);
    int dPos = dWordsPerRow*dY+(dX/32);

    // firstMask keeps source bits from sX on; lastMask keeps the final source word's bits up to
    // the region's end, the whole word when the end is aligned, and also only bits from sX when
    // the region fits in the first word.
    int firstMask =  0xFFFFFFFF>>>b1;
    int lastMask =  (0xFFFFFFFF<<(32- ((sX+w) & 0x1F))%32) & (b1+w <= 32 ? firstMask : 0xFFFFFFFF);
    // Word counts spanned in each array, less the final word handled through lastMask. Example: sX
    // = 5, w = 40 spans 2 words, so sRight = 1 and lastMask keeps the top 13 bits of the second
    // word: 27 + 13 = 40 pixels.
    int dRight = ((dX + w + 31)/32)-(dX/32);
    int sRight = ((sX + w + 31)/32)-(sX/32);
    if(lastMask != 0) {
      sRight -= 1;
      dRight -=1 ;
    }
    if(b1>b2) {
      copyRowsShiftLeft(source, dest, h, b1, dRight, sRight, 
                         b2, sWordsPerRow, dWordsPerRow, 
                         sPos, dPos, firstMask, lastMask);
    } else if(b1 < b2) {
      copyRowsShiftRight(source, dest, h, b1, sRight, b2, 
                        sWordsPerRow, dWordsPerRow, sPos, dPos, 
                        firstMask, lastMask);
    } else {
      copyRowsWithMask(source, dest, sRight, h, sWordsPerRow, dWordsPerRow, sPos, dPos,
                       firstMask, lastMask);
    }
  }

  /**
   * Used when b1 exceeds b2: each destination word takes the current source word shifted left by
   * b1 - b2 and the next source word's high bits shifted right by 32 - (b1 - b2). Each write is d
   * ^= (bits & d), which clears exactly the destination pixels whose source pixel is set and
   * leaves the rest.
   */
  private final void copyRowsShiftLeft(int [] sRows, int [] dRows, int h, int b1, 
                                        int dRight, int sRight, int b2, int sWordsPerRow, int dWordsPerRow, 
                                        int sPos, int dPos, int firstMask, int lastMask) {
    int d, s;
    int currBits;
    int sCopyBits = 32-(b1 - b2);
    int dCopyBits = b1 - b2;
    for(int j = 0; j < h; j++) {
      s = sPos + j*sWordsPerRow;
      d = dPos + j*dWordsPerRow;
      currBits = sRows[s] & firstMask;
      for(int i = 0; i < dRight; i++) {
        dRows[d] ^= (currBits<<dCopyBits)&dRows[d];
        s++;
        currBits = sRows[s];
        dRows[d] ^= (currBits>>>sCopyBits)&dRows[d];
        d++;
      }
      // When the source spans one more word than the destination, the last destination word also
      // needs the top bits of the final, lastMask-trimmed source word.
      if(sRight > dRight) {
        dRows[d] ^= (currBits<<dCopyBits)&dRows[d];
        s++;
        int lastBits = sRows[s] & lastMask;
        dRows[d] ^= (lastBits>>>sCopyBits)&dRows[d];
        d++;
      } else if(lastMask!=0) {
        currBits &= lastMask;
        dRows[d] ^= (currBits<<dCopyBits)&dRows[d];
      }
    }
  }

  /**
   * Used when b1 is below b2: each source word spreads over two destination words, its high part
   * shifted right by b2 - b1 into d and its low part shifted left into d + 1. A row whose start
   * lies past the source array ends the whole copy.
   */
  private final void copyRowsShiftRight(int [] sRows, int [] dRows, int h, int b1, 
                                       int sRight, int b2, int sWordsPerRow, int dWordsPerRow, 
                                       int sPos, int dPos, int firstMask, int lastMask) {
    int d, s;
    int currBits;
    int sCopyBits = 32 - (b2 - b1);
    int dCopyBits = b2 - b1;
    for(int b = 0; b<h; b++) {
      s = sPos + b*sWordsPerRow;
      d = dPos + b*dWordsPerRow;
      if(s>=sRows.length) {
        return;
      }
      currBits = sRows[s] & firstMask;
      for(int i = 0; i < sRight; i++) {
        dRows[d] ^= (currBits>>>dCopyBits)&dRows[d];
        d++;
        dRows[d] ^= (currBits<<sCopyBits)&dRows[d];
        s++;
        if(i!=sRight) {
          currBits = sRows[s];
        }
      }
      if(lastMask!=0) {
        currBits = sRows[s] & lastMask;
        dRows[d] ^= (currBits>>>dCopyBits)&dRows[d];
        d++;
        // The spill into the next destination word is written only when the shifted tail has bits,
        // so a region ending before that word never touches it.
        int impare = currBits<<sCopyBits;
        if(impare!=0) {
          dRows[d] ^= (currBits<<sCopyBits)&dRows[d];
        }
      }
    }
  }

  /**
   * Aligned case, b1 equal to b2: words line up, so each source word clears its destination word
   * directly, with firstMask on the first and lastMask on the last.
   */
  private final void copyRowsWithMask(int [] sRows, int [] dRows, int sRight, int h, 
                                      int sWordsPerRow, int dWordsPerRow, int sPos, int dPos,
                                      int firstMask, int lastMask) {
    int d, s;
    int currBits;
    for(int j = 0; j<h; j++) {
      s = sPos + j*sWordsPerRow;
      d = dPos + j*dWordsPerRow;
      if(s>=sRows.length) {
        return;
      }
      if(firstMask!=0) {
        currBits = sRows[s] & firstMask;
      } else {
        currBits = sRows[s];
      }
      for(int i = 0; i<sRight; i++) {
        dRows[d] ^= currBits&dRows[d];
        d++;
        s++;
        if(i!=sRight) {
          currBits = sRows[s];
        }
      }
      if(lastMask!=0) {
        currBits &= lastMask;
        dRows[d] ^= currBits&dRows[d];
      }
    }
  }

  // copies the source bits over the destination, replacing the covered bits
  private final void copyBitsInto(int [] sRows, int sX, int sY, int w,
                                  int h, int dX, int dY, int sWordsPerRow) {
    // Walks words like copySourceWhite, but each write is (src & M) | (dest & ~M), so the
    // destination bits under mask M take the source's value, set or clear, and all others are
    // kept.
    int [] dRows = getBits(Bitmap.MODE_PLAIN);
    int d, s, dWordsPerRow;
    dWordsPerRow = super.wordsPerRow;
    int b1 = sX & 0x1F;
    int b2 = dX & 0x1F;
    int sPos = (sWordsPerRow*sY)+(sX/32);
    int dPos = (dWordsPerRow*dY)+(dX/32);

    int lMask = 0xffffffff>>>b1;
    int rMask = (0xffffffff<<(32-((w+sX) & 0x1F))%32) & (b1+w <= 32 ? lMask : 0xffffffff);
    int d1, d2;
    int currBits;
    // Source offset larger: d1 counts destination words and d2 source words, both less the masked
    // final word; the source is shifted left by b1 - b2 and the next word's top bits fill the low
    // end.
    if(b1>b2) {
      d1 = (dX + w + 31)/32-(dX/32);
      d2 = (sX + w + 31)/32-(sX/32);
      if(rMask!=0) {
        d2 -= 1;
        d1 -=1 ;
      }
      int sLeftShift = b1-b2;
      int sRightShift = 32 - sLeftShift;
      int lM, rM;
      for(int j = 0; j<h; j++) {
        s = j*sWordsPerRow+sPos;
        d = j*dWordsPerRow+dPos;
        currBits = sRows[s] & lMask;
        for(int i = 0; i<d1; i++) {
          // Only the first destination word is limited to pixels from dX on, by moving lMask into
          // destination position.
          if(i==0) {
            lM = lMask<<sLeftShift;
          } else {
            lM = 0xFFFFFFFF<<sLeftShift;
          }
          dRows[d] = ((currBits<<sLeftShift) & lM) | (dRows[d] & ~lM);
          s++;
          currBits = sRows[s];
          rM = 0xFFFFFFFF>>>sRightShift;
          dRows[d] = ((currBits>>>sRightShift) & rM) | (dRows[d] & ~rM);
          d++;
        }
        // An extra source word remains: the last destination word gets the current word's shifted
        // bits plus the masked final word's top bits, with lMask still applied if this is the
        // first word.
        if(d2>d1) {
          lM = (d1 == 0 ? lMask : 0xFFFFFFFF)<<sLeftShift;
          dRows[d] = ((currBits<<sLeftShift) & lM) | (dRows[d] & ~lM);
          s++;
          int lastBits = (sRows[s] & rMask)>>>sRightShift;
          rM = rMask>>>sRightShift;
          dRows[d] = (lastBits & rM) | (dRows[d] & ~rM);
          d++;
        } else if(rMask!=0) {
          int lastBits = (currBits & rMask)<<sLeftShift;
          rM = rMask<<sLeftShift;
          dRows[d] = (lastBits & rM) | (dRows[d] & ~rM);
        }
      }
    } else if(b1<b2) {
      // Source offset smaller: each source word is split across d and d + 1, and currBits is
      // reloaded only while loop words remain, so the tail reads the final word itself.
      d1 = (sX + w + 31)/32 -(sX/32);
      if(rMask!=0) {
        d1 -= 1;
      }
      int sRightShift = b2-b1;
      int sLeftShift = 32 - sRightShift;
      int lM, rM;
      for(int j = 0; j<h; j++) {
        s = j*sWordsPerRow+sPos;
        d = j*dWordsPerRow+dPos;
        if(s>=sRows.length) {
          return;
        }
        currBits = sRows[s] & lMask;
        for(int i = 0; i<d1; i++) {
          if(i==0) {
            lM = lMask>>>sRightShift;
          } else {
            lM = 0xFFFFFFFF>>>sRightShift;
          }
          dRows[d] = ((currBits>>>sRightShift) & lM) | (dRows[d] & ~lM);
          d++;
          rM = 0xFFFFFFFF<<sLeftShift;
          dRows[d] = ((currBits<<sLeftShift) & rM) | (dRows[d] & ~rM);
          s++;
          if(i+1<d1) {
            currBits = sRows[s];
          }
        }
        if(rMask!=0) {
          int lastBits = sRows[s] & rMask;
          lM = rMask>>>sRightShift;
          dRows[d] = ((lastBits>>>sRightShift) & lM) | (dRows[d] & ~lM);
          // The low spill is skipped when d + 1 would fall past the end of the destination array.
          if(d+1<dRows.length) {
            rM = rMask<<sLeftShift;
            dRows[d+1] = ((lastBits<<sLeftShift) & rM) | (dRows[d+1] & ~rM);
          }
        }
      }
    } else {
      // Offsets equal: words are copied in place under lMask first, full masks in between and
      // rMask last.
      d1 = ((sX+w+31)/32)-(sX/32);
      if(rMask!=0) {
        d1 -= 1;
      }
      int m;
      for(int j = 0; j<h; j++) {
        s = j*sWordsPerRow+sPos;
        d = j*dWordsPerRow+dPos;
        if(s>=sRows.length){
          return;
        }
        if(lMask!=0) {
          currBits = sRows[s]&lMask;
          m = lMask;
        } else {
          currBits = sRows[s];
          m = 0xFFFFFFFF;
        }
        for(int i = 0; i<d1; i++) {
          dRows[d] = (currBits & m) | (dRows[d] & ~m);
          d++;
          s++;
          currBits = sRows[s];
          m = 0xFFFFFFFF;
        }
        if(rMask!=0) {
          dRows[d] = (currBits & rMask) | (dRows[d] & ~rMask);
        }
      }
    }
  }


  /**
   * Writes the overlap of r1 and r2 into dest, so one Rectangle is reused for every tile. Touching
   * rectangles give a zero-size result at the shared edge and disjoint ones give (0, 0, 0, 0); (0,
   * 0, 32, 16) with (0, 0, 4, 50) gives (0, 0, 4, 16).
   */
  private final void intersect(Rectangle r1, Rectangle r2, Rectangle dest) {
    int x1, y1, x2, y2;
    if(r1.x>=r2.x) {
      x1 = r1.x;
    } else {
      x1 = r2.x;
    }
    if(r1.x+r1.width<=r2.x+r2.width) {
      x2 = r1.x+r1.width;
    } else {
      x2 = r2.x+r2.width;
    }
    if(r1.y>=r2.y){
      y1 = r1.y;
    } else {
      y1 = r2.y;
    }
    if(r1.y+r1.height<=r2.y+r2.height) {
      y2 = r1.y+r1.height;
    } else {
      y2 = r2.y+r2.height;
    }
    if((x2 - x1 >= 0) && (y2 - y1 >= 0)) {
      dest.setBounds(x1, y1, x2-x1, y2-y1);
    } else {
      dest.setBounds(0,0,0,0);
    }
  }


  // ORs the source bits into the destination; a fill value or alpha bytes switch to per-pixel blending
  private final void orBits(int [] sRows, int sX, int sY, int w, int h, int dX, int dY, 
                            int sWordsPerRow, int fillValue, byte [] alpha, int sWidth) {
    // d1 and d2 count destination and source words as in copyBitsInto; only the plain OR path uses
    // them.
    int d1, d2;
    int [] dRows = getBits(Bitmap.MODE_PLAIN);
    int d, s, dWordsPerRow;
    dWordsPerRow = super.wordsPerRow;
    int b1 = sX & 0x1F;
    int b2 = dX & 0x1F;
    int sPos = (sWordsPerRow*sY)+(sX/32);
    int dPos = (dWordsPerRow*dY)+(dX/32);
    int lMask = 0xffffffff>>>b1;
    int rMask = (0xffffffff<<(32-((w+sX) & 0x1F))%32) & (b1+w <= 32 ? lMask : 0xffffffff);
    if(b1 > b2) {
      d1 = (dX + w + 31)/32-(dX/32);
      d2 = (sX + w + 31)/32-(sX/32);
      if(rMask!=0) {
        d2 -= 1;
        d1 -=1 ;
      }
      int sLeftShift = b1-b2;
      int sRightShift = 32 - sLeftShift;
      for(int j = 0; j<h; j++) {
        // Plain OR runs when there are no alpha bytes and the fill value is -1; it shifts whole
        // words like copyBitsInto, so set source pixels set destination pixels and clear ones
        // change nothing.
        if(alpha==null && fillValue == -1) {
          s = j*sWordsPerRow+sPos;
          d = j*dWordsPerRow+dPos;
          int currBits;
          currBits = sRows[s] & lMask;
          for(int i = 0; i<d1; i++) {
            dRows[d] |= currBits<<sLeftShift;
            s++;
            currBits = sRows[s];
            dRows[d] |= currBits>>>sRightShift;
            d++;
          }
          if(d2>d1) {
            dRows[d] |= currBits<<sLeftShift;
            s++;
            int lastBits = sRows[s];
            lastBits = lastBits & rMask;
            lastBits = lastBits >>>sRightShift;
            dRows[d] |= lastBits;
            d++;
          } else {
            if(rMask!=0) {
              int lastBits;
              lastBits = currBits & rMask;
              lastBits = lastBits<<sLeftShift;
              dRows[d] |= lastBits;
            }
          }
        } else if(alpha!=null) {
          for(int _w=0; _w<w; _w++){
            // The alpha array holds one byte per source pixel in rows sWidth long; a negative byte
            // is mapped back into 0..255.
            int m = alpha[(j+sY)*sWidth+sX+_w];
            if(m<0) {
              m = 256+m;
            }
            int sBit = (sRows[sPos+j*sWordsPerRow+(b1+_w)/32]>>(31-((b1+_w)%32)))&0x1;
            int pos = ((j+dY)*dWordsPerRow)+((_w+dX)/32);
            int er = (_w+dX)%32;
            int dBit = (dRows[pos]>>(31-er)) & 0x1;
            // The two bits are blended by alpha and rounded to one bit: alpha 200 over a clear
            // pixel gives 200 / 255, about 0.78, so the bit is set; alpha 100 gives 0.39 and the
            // pixel ends clear.
            double fin = (sBit*m+(dBit*(255-m)));
            fin /= 255;
            if(fin<0.5) {
              fin = 0;
            } else {
              fin = 1;
            }
            // clearBitMasks zeroes the single destination pixel before the rounded bit is ORed in
            // at position 31 - er.
            dRows[pos] = (dRows[pos] & clearBitMasks[er]) | ((int)fin<<(31-er));
          }
        } else if(fillValue != -1) {
          for(int _w=0; _w<w; _w++){
            int sBit = (sRows[sPos+j*sWordsPerRow+(b1+_w)/32]>>(31-((b1+_w)%32)))&0x1;
            int pos = ((j+dY)*dWordsPerRow)+((_w+dX)/32);
            int er = (_w+dX)%32;
            int dBit = (dRows[pos]>>(31-er)) & 0x1;
            // Where the source pixel is set the destination takes fillValue; elsewhere it keeps
            // its own bit.
            if(sBit==1) {
              dBit = fillValue;
            }
            dRows[pos] = (dRows[pos] & clearBitMasks[er]) | (dBit<<(31-er));
          }
        }
      }
    } else if(b1 < b2) {
      // Only the plain OR path uses d1 here; the per-pixel paths walk the w columns directly.
      d1 = (sX + w + 31)/32-(sX/32);
      if(rMask!=0) {
        d1 -= 1;
      }
      int sRightShift = b2-b1;
      int sLeftShift = 32 - sRightShift;
      for(int j = 0; j<h; j++) {
        if(alpha==null && fillValue == -1) {
          s = j*sWordsPerRow+sPos;
          d = j*dWordsPerRow+dPos;
          if(s>=sRows.length) {
            return;
          }
          // currBits is reloaded only while words remain, so the tail below rereads the final
          // source word with rMask.
          int currBits = sRows[s] & lMask;
          for(int i = 0; i<d1; i++) {
            dRows[d] |= currBits>>>sRightShift;
            d++;
            dRows[d] |= currBits<<sLeftShift;
            s++;
            if(i+1<d1) {
              currBits = sRows[s];
            }
          }
          if(rMask!=0) {
            int lastBits = sRows[s] & rMask;
            dRows[d] |= lastBits>>>sRightShift;
            int down = lastBits<<sLeftShift;
            // The spill into the next word is written only when it carries bits.
            if(down!=0) {
              dRows[d+1] |= down;
            }
          }
        } else if(alpha!=null) {
          for(int _w=0; _w<w; _w++){
            int m = alpha[(j+sY)*sWidth+sX+_w];
            if(m<0) {
              m = 256+m;
            }
            int sBit = (sRows[sPos+j*sWordsPerRow+(b1+_w)/32]>>(31-((b1+_w)%32)))&0x1;
            int pos = ((j+dY)*dWordsPerRow)+((_w+dX)/32);
            int er = (_w+dX)%32;
            int dBit = (dRows[pos]>>(31-er)) & 0x1;
            double fin = (sBit*m+(dBit*(255-m)));
            fin /= 255;
            if(fin<0.5) {
              fin = 0;
            } else {
              fin = 1;
            }
            dRows[pos] = (dRows[pos] & clearBitMasks[er]) | ((int)fin<<(31-er));
          }
        } else if(fillValue != -1) {
          for(int _w=0; _w<w; _w++){
            int fin =  sRows[sPos+j*sWordsPerRow+(b1+_w)/32];
            int sBit = (fin>>(31-((b1+_w)%32)))&0x1;
            int pos = ((j+dY)*dWordsPerRow)+((_w+dX)/32);
            int er = (_w+dX)%32;
            if(sBit==1) {
              // A fill value of 1 sets the destination pixel under each set source pixel; any
              // other value clears it.
              if(fillValue==1) {
                dRows[pos] = dRows[pos] | setBitMasks[er];
              } else {
                dRows[pos] = dRows[pos]& clearBitMasks[er];
                
              }
            }
          }
        }
      }
    } else {
      d1 = (sX + w + 31)/32-(sX/32);
      if(rMask!=0) {
        d1 -= 1;
      }
      for(int j = 0; j<h; j++) {
        s = j*sWordsPerRow+sPos;
        d = j*dWordsPerRow+dPos;
        if(s>=sRows.length){
          return;
        }
        int sVal;
        if(lMask!=0) {
          sVal = sRows[s]&lMask;
        } else {
          sVal = sRows[s];
        }
        for(int i = 0; i<d1; i++) {
          if(fillValue == -1 && alpha==null) {
            dRows[d] |= sVal;
          } else if(fillValue != -1) {
            int word = 0;
            // Bits are visited from the least significant end; each set source bit replaces the
            // destination bit with fillValue, clear ones keep it.
            for(int k = 0; k<32; k++) {
              int sBit = (sVal>>k) & 0x1;
              int dBit = (dRows[d]>>k) & 0x1;
              if(sBit==1) {
                dBit = fillValue;
              }
              word |= dBit<<k;
            }
            dRows[d] = word;
          } else if(alpha!=null) {
            int word = 0;
            int nBits = 32;
            for(int k = 0; k<nBits; k++) {
              int sBit = (sVal>>k) & 0x1;
              int dBit = (dRows[d]>>k) & 0x1;
              // _w turns bit k of word i back into a column offset from sX; bits before sX in the
              // first word come out negative and get alpha 0, which keeps the destination bit.
              // Example: b1 = 5, i = 0, k = 26 gives _w = 0, the first column.
              int _w = i*nBits+31-k-b1;
              int a = _w<0 ? 0 : alpha[(j+sY)*sWidth+sX+_w] & 0xFF;
              double fin = (a*sBit+(255-a)*dBit)/255.0;
              int bit = 0;
              if(fin>0.5) {
                bit = 1;
              }
              word |= bit<<k;
            }
            dRows[d] = word;
          }
          d++;
          s++;
          sVal = sRows[s];
        }
        if(rMask!=0) {
          // In the final word a fill value of 0 clears destination bits under set source bits,
          // alpha blends bit by bit, and every other case ORs in the masked source bits.
          if(fillValue == 0) {
            dRows[d] &= ~(sVal & rMask);
          } else if(fillValue == -1 && alpha!=null) {
            for(int k = 0; k<32; k++) {
              // Bits outside rMask get alpha 0 and keep their destination value; the column offset
              // uses the same mapping as the loop above, starting d1 words in.
              int a = ((rMask>>>k) & 0x1)==0 ? 0 : alpha[(j+sY)*sWidth+sX+d1*32+31-k-b1] & 0xFF;
              double fin = (a*((sVal>>k) & 0x1)+(255-a)*((dRows[d]>>k) & 0x1))/255.0;
              dRows[d] = fin>0.5 ? dRows[d] | (1<<k) : dRows[d] & ~(1<<k);
            }
          } else {
            dRows[d] |= sVal & rMask;
          }
        }
      }
    }
  }


}
