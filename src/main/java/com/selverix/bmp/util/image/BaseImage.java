/*
 * Holds a raster image whose bytes may be stored compressed; subclasses supply the per-type pixel
 * work while this class handles decoding, caching and serialization. Stored bytes pass through the
 * linked StreamDecoder list in decodeData, then through any ImageChainLink steps in
 * getDecodedData. getDecodedData either folds the processed result back into data or drops the
 * cached copy, so the steps never run twice over the same bytes. Converted, resized and rotated
 * variants come from the abstract convert and create methods and are kept in soft-reference caches
 * keyed by type, "width;height" or angle; crop clears these caches. fromParm and saveIntoParm move
 * size, bytes, the ordered decoder list and the mask to and from ImageParm objects, and saving
 * Flate-compresses uncompressed data first.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.ExceptionUtil;
import com.selverix.d2e.exceptions.SelverixRuntimeException;
import com.selverix.d2e.log.LogMessageHandler;
import com.selverix.d2e.log.LogMessageTransmitProperties;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.transform.common.ParmSaveable;
import com.selverix.d2e.util.compress.BitReader;
import com.selverix.d2e.util.compress.FlateCompressor;
import com.selverix.d2e.util.compress.ImageCompressor;
import com.selverix.d2e.util.compress.StreamDecoder;
import com.selverix.d2e.util.compress.StreamEncoder;
import com.selverix.d2e.util.compress.parm.DataCompressionParm;
import com.selverix.d2e.util.compress.parm.FlateCompressionParm;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;
import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.d2e.util.image.parm.DitheringOptionsParm;
import com.selverix.d2e.util.image.xml.CompositeImageParm;
import com.selverix.d2e.util.image.xml.ImageMaskParm;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.ImageTypeEnum;
import com.selverix.d2e.util.image.xml.IndexedImageParm;
import com.selverix.imaging.util.raster.Bitmap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;

public abstract class BaseImage implements ParmSaveable {
   private static final DebugContext validateBufferSizeContext = Debug.getDC("com.selverix.d2e.util.image.D2eImage.validateBufferSize");
   private static final DebugContext monoColorRasterContext = Debug.getDC("com.selverix.d2e.util.image.D2eImage.getMonoColorRaster");
   /**
    * Passed with decode failure messages so the log handler can check and apply its quota for
    * repeats of the same message.
    */
   private static final LogMessageTransmitProperties messageQuotaProperties = new LogMessageTransmitProperties(10, LogMessageTransmitProperties.MATCH_MESSAGE_FULL);
   /**
    * Image type codes returned by getImageType; getImageOfType can produce only 0, 5, 2 and 4, and
    * of these only 0, 5 and 2 are cached.
    */
   public static final int TYPE_ONEBIT = 0;
   public static final int TYPE_INDEXED = 1;
   public static final int TYPE_RGB = 2;
   public static final int TYPE_YCBCR = 3;
   public static final int TYPE_CMYK = 4;
   public static final int TYPE_GRAY = 5;
   public static final int TYPE_CODE_6 = 6;
   public static final int TYPE_COMPOSITE_CMYK = 7;
   public static final int TYPE_COMPOSITE_RGB = 8;
   public static final int TYPE_PALETTE = 9;
   public static final int TYPE_STRIPED = 10;
   public static final int TYPE_RGB_WITH_TRANSFORM = 11;
   public static final int TYPE_CODE_12 = 12;
   public static final int TYPE_WRAPPER = 13;
   /**
    * Indexes into typedCache for the three cached conversion targets.
    */
   private static final int CACHE_SLOT_ONEBIT = 0;
   private static final int CACHE_SLOT_GRAY = 1;
   private static final int CACHE_SLOT_RGB = 2;
   /**
    * Flip directions, also kept as bits in flags so a flipped image records which axes it has been
    * mirrored on.
    */
   public static final int FLIP_HORIZONTAL = 1;
   public static final int FLIP_VERTICAL = 2;
   public static final int FLAG_BIT_4 = 4;
   public static final int FLAG_BIT_8 = 8;
   public static final int FLAG_BIT_16 = 16;
   /**
    * Bit set of the flip directions applied so far; getFlipped toggles the bit it flips.
    */
   private int flags = 0;
   /**
    * Head of the post-decode processing steps; set to null once their output has been folded into
    * data.
    */
   protected ImageChainLink chain = null;
   protected LogMessageHandler logHandler;
   public String sourceName;
   /**
    * Head of the linked decoder list that turns data into pixel bytes; null means data is already
    * decoded.
    */
   protected StreamDecoder compressors;
   protected int cols;
   protected int rows;
   protected int bpc;
   protected int components = 1;
   protected byte[] data;
   /**
    * Soft reference to the last decoded bytes; any change to data or to the decoder list resets
    * it, or decodeData would return pixels that no longer match.
    */
   private SoftReference dataCache = null;
   /**
    * Soft references to converted images, indexed by the CACHE_SLOT constants.
    */
   private SoftReference[] typedCache = null;
   /**
    * Resized images, keyed by "width;height".
    */
   private HashMap stringCache = null;
   /**
    * BufferedImage renders, under keys chosen by subclasses.
    */
   protected HashMap imageCache = null;
   /**
    * Rotated images, keyed by angle.
    */
   private HashMap intCache = null;
   protected String name = null;
   protected int index;
   protected ImageMaskSettings mask = null;
   protected byte[] md5Digest = null;
   /**
    * -1 means not yet computed.
    */
   protected int cachedHash = -1;
   protected boolean validated = false;
   /**
    * Set when decoding fails, so callers can read the cause after catching the unchecked
    * exception.
    */
   protected Exception decodeException = null;
   protected DitheringOptionsParm ditheringOptions = null;

   protected BaseImage() {
   }

   protected BaseImage(int cols, int rows, int bpc, int components, byte[] data) {
      this(cols, rows, bpc, components, data, null);
   }

   protected BaseImage(int cols, int rows, int bpc, int components, byte[] data, DitheringOptionsParm ditheringOptions) {
      this.cols = cols;
      this.rows = rows;
      this.bpc = bpc;
      this.components = components;
      this.data = data;
      this.dataCache = new SoftReference(this.data);
      this.ditheringOptions = ditheringOptions;
   }

   protected BaseImage(int cols, int rows, int bpc, byte[] data) {
      this(cols, rows, bpc, 1, data);
      this.dataCache = new SoftReference(this.data);
   }

   public abstract int getImageType();

   public int getFlags() {
      return this.flags;
   }

   private final void setFlags(int flags) {
      this.flags = flags;
   }

   public void setBpc(int bpc) {
      this.bpc = bpc;
   }

   public void setCols(int cols) {
      this.cols = cols;
   }

   public void setRows(int rows) {
      this.rows = rows;
   }

   /**
    * Clears the decoded cache because it described the old bytes; the decoder list is kept, so the
    * new bytes will be decoded through it.
    */
   public void setData(byte[] data) {
      this.data = data;
      this.dataCache = null;
   }

   public void setSourceName(String sourceName) {
      this.sourceName = sourceName;
   }

   public String getSourceName() {
      return this.sourceName;
   }

   public int getCols() {
      return this.cols;
   }

   public int getRows() {
      return this.rows;
   }

   public int getBpc() {
      return this.bpc;
   }

   public int getComponents() {
      return this.components;
   }

   /**
    * Links that do not accept this image type are dropped without notice; accepted ones go to the
    * end, so they run in the order added.
    */
   public void addChainLink(ImageChainLink link) {
      if (link.accepts(this.getImageType())) {
         if (this.chain != null) {
            this.chain.append(link);
         } else {
            this.chain = link;
         }

      }
   }

   /**
    * New decoders go at the end of the list; the decoded cache is cleared because it no longer
    * matches data passed through the longer list.
    */
   public void addCompressor(StreamDecoder decoder) {
      this.dataCache = null;
      if (this.compressors != null) {
         this.compressors.append(decoder);
      } else {
         this.compressors = decoder;
      }

   }

   public void clearCompressors() {
      this.compressors = null;
   }

   public boolean hasCompressors() {
      return this.compressors != null;
   }

   // Only image types 0, 5 and 2 have a cache slot.
   private final void cacheByType(int type, BaseImage image) {
      if (this.typedCache == null) {
         this.typedCache = new SoftReference[3];
      }

      if (type == TYPE_ONEBIT) {
         this.typedCache[CACHE_SLOT_ONEBIT] = new SoftReference(image);
      } else if (type == TYPE_GRAY) {
         this.typedCache[CACHE_SLOT_GRAY] = new SoftReference(image);
      } else if (type == TYPE_RGB) {
         this.typedCache[CACHE_SLOT_RGB] = new SoftReference(image);
      }

   }

   /**
    * Returns null when nothing was cached for the type, when the type has no slot, or when the
    * referent has been collected.
    */
   private final BaseImage getCachedByType(int type) {
      if (this.typedCache == null) {
         return null;
      } else {
         SoftReference reference = null;
         if (type == TYPE_ONEBIT) {
            reference = this.typedCache[CACHE_SLOT_ONEBIT];
         } else if (type == TYPE_GRAY) {
            reference = this.typedCache[CACHE_SLOT_GRAY];
         } else if (type == TYPE_RGB) {
            reference = this.typedCache[CACHE_SLOT_RGB];
         }

         if (reference != null) {
            return (BaseImage)reference.get();
         } else {
            return null;
         }
      }
   }

   /**
    * Returns this when already of the wanted type, else a cached or newly converted image. Any
    * type other than 0, 5, 2 and 4 yields null. A CMYK result is rebuilt on every call because it
    * has no cache slot, and the uncacheable flag turns caching off for all types.
    */
   public final BaseImage getImageOfType(int type) throws IOException {
      if (type == this.getImageType()) {
         return this;
      } else {
         BaseImage converted = this.getCachedByType(type);
         if (converted != null) {
            return converted;
         } else {
            if (type == TYPE_ONEBIT) {
               converted = this.convertToOneBit();
            } else if (type == TYPE_GRAY) {
               converted = this.convertToGray();
            } else if (type == TYPE_RGB) {
               converted = this.convertToRgb();
            } else if (type == TYPE_CMYK) {
               converted = this.convertToCmyk();
            }

            if (!this.uncacheable) {
               this.cacheByType(type, converted);
            }

            return converted;
         }
      }
   }

   protected abstract BaseImage convertToOneBit();

   protected abstract BaseImage convertToGray();

   protected abstract BaseImage convertToRgb();

   protected abstract BaseImage convertToCmyk();

   public byte[] getData() {
      return this.data;
   }

   /**
    * Decodes, then runs any chain links in place on the result. When that result is the stored
    * array itself, the links are removed and their output stays as data with no decoders, so they
    * run once. Otherwise the decoded cache is dropped, so the next call decodes afresh and applies
    * the links to new bytes instead of running them again over already processed ones.
    */
   public synchronized byte[] getDecodedData() throws IOException {
      byte[] decoded = this.decodeData();
      if (this.chain != null) {
         this.chain.processChain(decoded);
         if (this.dataCache == null || decoded == this.data) {
            this.chain = null;
            this.replaceData(decoded);
         } else {
            this.dataCache = null;
         }
      }

      return decoded;
   }

   /**
    * Takes the one-bit form and its Bitmap; when this image has exactly one decoder and that
    * decoder offers an image compressor, the compressor is attached to a raster that has data. Any
    * IOException, including a null conversion result, becomes a runtime exception reporting
    * components*bpc bits reduced to 1.
    */
   public Bitmap getRaster() {
      try {
         BaseImage monoImage = this.getImageOfType(TYPE_ONEBIT);
         if (monoImage == null) {
            throw new IOException("Could not decompress image");
         } else {
            Bitmap raster = ((InvertibleImage)monoImage).getRaster();
            StreamDecoder decoder = this.getFirstCompressor();
            if (decoder != null) {
               ImageCompressor compressor = decoder.getImageCompressor();
               if (compressor != null && !decoder.hasNext() && raster.getData() != null) {
                  raster.setCompressor(compressor);
               }
            }
            return raster;
         }
      } catch (IOException e) {
         monoColorRasterContext.exception(e);
         DownsampleErrorMessage message = new DownsampleErrorMessage(this.components * this.bpc, 1, ExceptionUtil.getRootCauseDescription(e));
         throw new SelverixRuntimeException(e, message);
      }
   }

   private final int countCompressors() {
      if (this.compressors == null) {
         return 0;
      } else {
         int count = 0;
         StreamDecoder decoder = this.compressors;

         do {
            ++count;
            decoder = decoder.getNext();
         } while(decoder != null);

         return count;
      }
   }

   /**
    * Decoders in list order from the head; an empty array when there are none.
    */
   public final StreamDecoder[] getCompressors() {
      StreamDecoder[] decoders = new StreamDecoder[this.countCompressors()];
      int position = 0;

      for(StreamDecoder decoder = this.compressors; decoder != null; decoder = decoder.getNext()) {
         decoders[position++] = decoder;
      }

      return decoders;
   }

   /**
    * Chain links from head to tail, copied into an array.
    */
   public final ImageChainLink[] getChainLinks() {
      ArrayList list = new ArrayList();

      for(ImageChainLink link = this.chain; link != null; link = link.getNext()) {
         list.add(link);
      }

      ImageChainLink[] links = new ImageChainLink[list.size()];
      list.toArray(links);
      return links;
   }

   /**
    * Sizes are truncated: 300x200 at 0.5 gives 150x100, and 0.001 gives 0x0, which resize raises
    * to 1x1.
    */
   public final BaseImage scale(double factor) {
      return this.resize((int)(this.cols * factor), (int)(this.rows * factor));
   }

   /**
    * The same size returns this. Zero dimensions become 1 only after that check, and negative ones
    * pass through. Results are cached under "width;height", e.g. "150;100". When the subclass
    * returns null, the one-bit conversion is resized instead, so the result may be of another
    * type.
    */
   public final BaseImage resize(int width, int height) {
      if (width == this.cols && height == this.rows) {
         return this;
      } else {
         if (width == 0) {
            width = 1;
         }

         if (height == 0) {
            height = 1;
         }

         String key = "" + width + ";" + height;
         BaseImage resized = this.getCachedByName(key);
         if (resized != null) {
            return resized;
         } else {
            resized = this.createResized(width, height);
            if (resized == null) {
               resized = this.convertToOneBit().createResized(width, height);
            }

            this.cacheByName(key, resized);
            return resized;
         }
      }
   }

   protected abstract BaseImage createResized(int width, int height);

   /**
    * Cached per angle; when createRotated returns null, the one-bit conversion is rotated instead.
    */
   public final BaseImage getRotated(int angle) {
      Integer key = new Integer(angle);
      BaseImage rotated = this.getCachedByInt(key);
      if (rotated != null) {
         return rotated;
      } else {
         rotated = this.createRotated(angle);
         if (rotated == null) {
            rotated = this.convertToOneBit().createRotated(angle);
         }

         this.cacheByInt(key, rotated);
         return rotated;
      }
   }

   protected abstract BaseImage createRotated(int angle);

   /**
    * Clamps the region to the image: with 100 columns, x 90 and width 20, width becomes 10; a
    * negative x or y becomes 0 without any change to width or height. After cropTo rewrites the
    * pixels, the size is updated and the cached variants, hash and digest are cleared because they
    * describe the old size.
    */
   public final void crop(int x, int y, int width, int height) throws IOException {
      if (x < 0) {
         x = 0;
      }

      if (y < 0) {
         y = 0;
      }

      if (x + width > this.cols) {
         width = this.cols - x;
      }

      if (y + height > this.rows) {
         height = this.rows - y;
      }

      this.cropTo(x, y, width, height);
      this.cols = width;
      this.rows = height;
      this.clearCaches();
   }

   /**
    * Drops every derived result except the decoded-data cache.
    */
   protected final void clearCaches() {
      this.typedCache = null;
      this.stringCache = null;
      this.imageCache = null;
      this.intCache = null;
      this.cachedHash = -1;
      this.md5Digest = null;
   }

   protected abstract void cropTo(int x, int y, int width, int height);

   // The pixels x to x+width-1 of the rows y to y+height-1 of the decoded data, whose rows hold bitsPerPixel bits a pixel and are padded to a byte.
   protected final byte[] cropRows(int x, int y, int width, int height, int bitsPerPixel) {
      byte[] source = this.decodeData();
      // Output rows are packed to whole bytes: width 4 at 1 bit per pixel is 1 byte a row.
      int stride = (width * bitsPerPixel + 7) / 8;
      byte[] cropped = new byte[stride * height];
      BitReader reader = new BitReader(source, 0, source.length);
      int position = 0;

      for(int row = y; row < y + height; ++row) {
         // Source rows are also padded to a byte, so row r starts at bit r*sourceStride*8: with 10
         // columns at 1 bit the source stride is 2 bytes, and row 3, x 5 starts at bit 53. Reads
         // take 8 bits each, so when width*bitsPerPixel is not a multiple of 8, the last byte of a
         // row holds the source bits that follow the crop.
         reader.setCurBitPos((this.cols * bitsPerPixel + 7) / 8 * 8 * row + x * bitsPerPixel);

         for(int column = 0; column < stride; ++column) {
            cropped[position++] = (byte)reader.readAndInc(8);
         }
      }

      return cropped;
   }

   /**
    * Reverses bytes in place between start and end, both inclusive: start 0, end 3 swaps 0 with 3,
    * then 1 with 2.
    */
   protected static final void reverseRange(byte[] bytes, int start, int end) {
      int middle = (start + end) / 2;
      int low = start;
      int high = end;

      while(low <= middle) {
         byte swap = bytes[low];
         bytes[low] = bytes[high];
         bytes[high] = swap;
         ++low;
         --high;
      }

   }

   /**
    * Mirrors the bit order of one byte: 0x01 gives 0x80 and 0x03 gives 0xC0. Each low input bit is
    * added to the result, which is shifted left after all but the last bit, so the first bit read
    * ends at the top.
    */
   protected static final byte reverseBits(byte value) {
      byte reversed = 0;
      if (value != 0) {
         int remaining = value & 255;

         for(int bit = 0; bit < 8; ++bit) {
            if ((remaining & 1) == 1) {
               ++reversed;
            }

            if (bit <= 6) {
               remaining = (byte)(remaining >>> 1);
               reversed = (byte)(reversed << 1);
            }
         }
      }

      return reversed;
   }

   /**
    * Reverses the order of whole blocks between start and the exclusive end by swapping the
    * outermost pair and moving inward until the ends meet: blocks A B C at 0, 3 and 6 with end 9
    * become C B A.
    */
   protected static final void swapBlocksForward(byte[] bytes, int start, int end, int blockSize) {
      byte[] buffer = new byte[blockSize];

      for(int back = end - blockSize; start < back; back -= blockSize) {
         System.arraycopy(bytes, start, buffer, 0, blockSize);
         System.arraycopy(bytes, back, bytes, start, blockSize);
         System.arraycopy(buffer, 0, bytes, back, blockSize);
         start += blockSize;
      }

   }

   // A copy with red and blue swapped in every pixel of step bytes: RGB to BGR, ARGB to ABGR, as the BGR images take them.
   protected static final byte[] swapRedBlue(byte[] pixels, int step) {
      byte[] swapped = pixels.clone();

      // Red sits three bytes before the end of each pixel: offset 0 for step 3, offset 1 for step
      // 4 after alpha. The bound stops before a trailing partial pixel.
      for(int red = step - 3; red + 2 < pixels.length; red += step) {
         swapped[red] = pixels[red + 2];
         swapped[red + 2] = pixels[red];
      }

      return swapped;
   }

   /**
    * Reverses block order like swapBlocksForward, but end is the offset of the last block: blocks
    * at 0, 3 and 6 with end 6 swap 0 with 6, then the middle block with itself. The middle is
    * fixed before the loop starts.
    */
   protected static final void swapBlocksBackward(byte[] bytes, int start, int end, int blockSize) {
      int middle = (start + end) / 2;

      for(byte[] buffer = new byte[blockSize]; start <= middle; end -= blockSize) {
         System.arraycopy(bytes, start, buffer, 0, blockSize);
         System.arraycopy(bytes, end, bytes, start, blockSize);
         System.arraycopy(buffer, 0, bytes, end, blockSize);
         start += blockSize;
      }

   }

   /**
    * Builds the type-specific image from the parm, then sets the shared fields on it. A bpc of 0
    * is read as 1; decoders are appended in stored order, so the list matches the one saveIntoParm
    * wrote; a mask is set only when it differs from the default. Both composite types go through
    * ChannelImage.
    */
   public static Object fromParm(ParmHandler handler) {
      ImageParm parm = (ImageParm)handler;
      ImageTypeEnum imageType = parm.getImageType();
      BaseImage image = null;
      if (imageType == ImageTypeEnum.RGB) {
         image = (BaseImage)RgbImage2.fromParm(handler);
      } else if (imageType == ImageTypeEnum.ONEBIT) {
         image = (BaseImage)InvertibleImage.fromParm(handler);
      } else if (imageType == ImageTypeEnum.GRAY) {
         image = (BaseImage)GrayImage.fromParm(handler);
      } else if (imageType == ImageTypeEnum.CMYK) {
         image = (BaseImage)CmykImage.fromParm(handler);
      } else if (imageType == ImageTypeEnum.INDEXED) {
         image = (BaseImage)IndexedImage.fromParm(handler);
      } else if (imageType == ImageTypeEnum.DUOTONE) {
         image = (BaseImage)DuotoneImage.fromParm(handler);
      } else if (imageType == ImageTypeEnum.COMPOSITE_CMYK) {
         image = (BaseImage)ChannelImage.fromParm(handler);
      } else if (imageType == ImageTypeEnum.COMPOSITE_RGB) {
         image = (BaseImage)ChannelImage.fromParm(handler);
      }

      image.setCols(parm.getCols());
      image.setRows(parm.getRows());
      image.setData(parm.getData());
      image.setBpc(parm.getBpc());
      if (image.bpc == 0) {
         image.bpc = 1;
      }

      int compressorCount = parm.getCompressorCount();

      for(int position = 0; position < compressorCount; ++position) {
         image.addCompressor((StreamDecoder)StreamDecoder.createFromParm(parm.getCompressor(position)));
      }

      ImageMaskParm maskParm = parm.getMask();
      if (maskParm != null && !maskParm.isDefault()) {
         image.setMask((ImageMaskSettings)ImageMaskSettings.fromParm(maskParm));
      }

      return image;
   }

   /**
    * Indexed and composite images need their own parm subclasses; every other type uses ImageParm.
    */
   public final ImageParm createParm() {
      ImageParm parm;
      switch(this.getImageType()) {
      case TYPE_INDEXED:
         parm = new IndexedImageParm();
         break;
      case TYPE_COMPOSITE_CMYK:
         parm = new CompositeImageParm();
         break;
      case TYPE_COMPOSITE_RGB:
         parm = new CompositeImageParm();
         break;
      default:
         parm = new ImageParm();
      }

      return parm;
   }

   /**
    * Stores size, stored bytes, each decoder in list order and any mask. Uncompressed data is
    * Flate-compressed first, which changes this image: data becomes the compressed bytes and a
    * Flate decoder joins its list.
    */
   public void saveIntoParm(ParmHandler handler) throws ParmException {
      ImageParm parm = (ImageParm)handler;
      parm.setCols(this.cols);
      parm.setRows(this.rows);
      parm.setBpc(this.bpc);
      if (!this.hasCompressors()) {
         FlateCompressionParm flateParm = new FlateCompressionParm();
         this.applyCompression(new FlateCompressor(), flateParm);
      }

      parm.setData(this.data);
      StreamDecoder decoder = this.compressors;

      while(decoder != null) {
         CompressorParm compressorParm = new CompressorParm();
         decoder.saveIntoParm(compressorParm);
         parm.addCompressor(compressorParm);
         decoder = decoder.getNext();
      }

      if (this.mask != null) {
         ImageMaskParm maskParm = new ImageMaskParm();
         this.mask.saveToParm(maskParm);
         parm.setMask(maskParm);
      }

   }

   /**
    * Encodes data and appends the encoder's decoder so decodeData can undo the encoding. Does
    * nothing when data is null or the encoder has no decoder; an IOException while encoding leaves
    * data and the list unchanged.
    */
   public final void applyCompression(StreamEncoder encoder, DataCompressionParm compressionParm) {
      if (this.data != null) {
         StreamDecoder decoder = encoder.getDecoder();
         if (decoder != null) {
            try {
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               encoder.encodeTo(this.data, stream, compressionParm);
               this.data = stream.toByteArray();
               this.addCompressor(decoder);
            } catch (IOException e) {
            }

         }
      }
   }

   public abstract BufferedImage toBufferedImage() throws IOException;

   public abstract BufferedImage renderAt(int type) throws IOException;

   protected abstract BaseImage createFlipped(int direction) throws IOException;

   /**
    * Returns null when the subclass cannot flip. Otherwise the result gets a flipped mask and the
    * direction's flag bit toggled: flags 0 flipped horizontally gives 1, and flipping that
    * horizontally again gives 0. Exceptions from this step are rethrown as IOException carrying
    * only the message.
    */
   public BaseImage getFlipped(int direction) throws IOException {
      BaseImage flipped = this.createFlipped(direction);

      try {
         if (flipped != null) {
            if (this.mask != null) {
               flipped.setMask(this.getFlippedMask(direction));
            }

            if ((this.getFlags() & direction) == 0) {
               flipped.setFlags(this.getFlags() | direction);
            } else {
               flipped.setFlags(this.getFlags() & ~direction);
            }
         }

         return flipped;
      } catch (Exception e) {
         throw new IOException(e.getMessage());
      }
   }

   public void setIndex(int index) {
      this.index = index;
   }

   public int getIndex() {
      return this.index;
   }

   public void setMask(ImageMaskSettings mask) {
      this.mask = mask;
   }

   public ImageMaskSettings getMask() {
      return this.mask;
   }

   public boolean hasMask() {
      return this.mask != null;
   }

   public BaseImage asImage() {
      return this;
   }

   /**
    * Starts from createEmpty and copies over the source name, the same head decoder object with
    * the links it carries, and the same mask object; a one-bit copy also takes the inverted state.
    */
   public final BaseImage copyImage() {
      BaseImage copy = this.createEmpty();
      copy.setSourceName(this.getSourceName());
      copy.addCompressor(this.getFirstCompressor());
      if (copy.getImageType() == TYPE_ONEBIT) {
         ((InvertibleImage)copy).setInverted(((InvertibleImage)this).getInverted());
      }

      copy.setMask(this.mask);
      return copy;
   }

   public StreamDecoder getFirstCompressor() {
      return this.compressors;
   }

   protected abstract BaseImage createEmpty();

   public boolean isValidated() {
      return this.validated;
   }

   public void setValidated(boolean validated) {
      this.validated = validated;
   }

   /**
    * Built from size only, with cols in the high 16 bits and rows in the low 16: 640x480 gives
    * 41943520. Images of equal size share a hash whatever their pixels.
    */
   @Override
   public int hashCode() {
      if (this.cachedHash == -1) {
         this.cachedHash = (this.cols & 0xffff) << 16 | this.rows & 0xffff;
      }

      return this.cachedHash;
   }

   /**
    * Digest of the stored bytes, compressed or not, computed once and kept until clearCaches;
    * stays null if MD5 is unavailable.
    */
   public byte[] getMd5() {
      if (this.md5Digest == null) {
         try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            this.md5Digest = digest.digest(this.getData());
         } catch (NoSuchAlgorithmException e) {
         }
      }

      return this.md5Digest;
   }

   /**
    * Soft references let the collector reclaim cached images; lookups then return null and the
    * callers rebuild them.
    */
   protected void cacheByName(String key, BaseImage image) {
      if (this.stringCache == null) {
         this.stringCache = new HashMap();
      }

      this.stringCache.put(key, new SoftReference(image));
   }

   protected BaseImage getCachedByName(String key) {
      BaseImage image = null;
      if (this.stringCache != null) {
         SoftReference reference = (SoftReference)this.stringCache.get(key);
         if (reference != null) {
            image = (BaseImage)reference.get();
         }
      }

      return image;
   }

   protected void cacheBufferedImage(String key, BufferedImage image) {
      if (this.imageCache == null) {
         this.imageCache = new HashMap();
      }

      this.imageCache.put(key, new SoftReference(image));
   }

   protected BufferedImage getCachedBufferedImage(String key) {
      BufferedImage image = null;
      if (this.imageCache != null) {
         SoftReference reference = (SoftReference)this.imageCache.get(key);
         if (reference != null) {
            image = (BufferedImage)reference.get();
         }
      }

      return image;
   }

   protected void cacheByInt(Integer key, BaseImage image) {
      if (this.intCache == null) {
         this.intCache = new HashMap();
      }

      this.intCache.put(key, new SoftReference(image));
   }

   protected BaseImage getCachedByInt(Integer key) {
      BaseImage image = null;
      if (this.intCache != null) {
         SoftReference reference = (SoftReference)this.intCache.get(key);
         if (reference != null) {
            image = (BaseImage)reference.get();
         }
      }

      return image;
   }

   /**
    * Counts one byte per component: 10x10 with 3 components needs 300 bytes. A shorter buffer is
    * logged and copied into a zero-filled array of that size; a long enough one is returned as is.
    */
   protected byte[] ensureBufferSize(byte[] buffer) {
      byte[] result = buffer;
      int expected = this.rows * this.cols * this.components;
      if (buffer.length < expected) {
         validateBufferSizeContext.log(1, "Buffer size too small (expected " + expected + " bytes but only have " + buffer.length + " bytes).");
         result = new byte[expected];
         System.arraycopy(buffer, 0, result, 0, buffer.length);
      }

      return result;
   }

   /**
    * Returns the cached decoded bytes while the soft reference holds. Otherwise it decodes through
    * the decoder list and caches the result, or returns data itself when there are no decoders. On
    * failure the message is logged unless the handler reports its quota reached, recorded in
    * decodeException and rethrown unchecked.
    */
   protected synchronized byte[] decodeData() {
      byte[] decoded = null;
      if (this.dataCache != null) {
         decoded = (byte[])this.dataCache.get();
         if (decoded != null) {
            return decoded;
         }
      }

      if (this.compressors != null) {
         try {
            // A null or empty source name is not passed on, so the decoders keep whatever name
            // they already had.
            if (this.sourceName != null && this.sourceName.length() != 0) {
               this.compressors.setSourceName(this.sourceName);
            }

            this.compressors.setLogHandler(this.logHandler);
            decoded = this.compressors.decode(this.data);
            this.dataCache = new SoftReference(decoded);
            return decoded;
         } catch (Exception e) {
            ImageDecompressionExceptionMessage message = new ImageDecompressionExceptionMessage(ExceptionUtil.getRootCauseDescription(e));
            if (this.logHandler != null) {
               if (!this.logHandler.hasMessageReachedQuota(message, messageQuotaProperties)) {
                  this.logHandler.log(message, messageQuotaProperties);
               }
            }

            this.decodeException = new Exception("D2eImage decode: " + e.getMessage());
            throw new SelverixRuntimeException(e, message);
         }
      } else {
         return this.data;
      }
   }

   /**
    * Dropping the decoders marks the new bytes as already decoded.
    */
   protected synchronized void replaceData(byte[] data) {
      this.dataCache = null;
      this.data = data;
      this.compressors = null;
   }

   public Exception getDecodeException() {
      return this.decodeException;
   }

   /**
    * Read only by getImageOfType; resized and rotated images are cached regardless.
    */
   private boolean uncacheable = false;

   public boolean isUncacheable() {
      return this.uncacheable;
   }

   public void setUncacheable(boolean uncacheable) {
      this.uncacheable = uncacheable;
   }

   public void setLogHandler(LogMessageHandler logHandler) {
      this.logHandler = logHandler;
   }

   /**
    * Prints the name or source name and the type, then the decoded bytes row by row, each byte on
    * its own line repeated ten times. Because it goes through getDecodedData, it can fold pending
    * chain links into data.
    */
   public void printInfo() throws IOException {
      StringBuffer buffer = new StringBuffer();
      if (this.name != null) {
         buffer.append("  name:" + this.name);
      } else if (this.sourceName != null) {
         buffer.append("  source name:" + this.sourceName);
      }

      buffer.append("  type:" + this.getImageType());
      System.out.println("image info:" + buffer.toString());
      System.out.println("<-----------------------------------------");
      byte[] decoded = this.getDecodedData();
      int bytesPerRow = decoded.length / this.rows;

      for(int row = 0; row < this.rows; ++row) {
         int column = 0;

         for(int rowLength = bytesPerRow; column < rowLength; ++column) {
            for(int repeat = 0; repeat < 10; ++repeat) {
               System.out.print(decoded[rowLength * row + column]);
               System.out.print(" , ");
            }

            System.out.println();
         }

         System.out.println();
      }

      System.out.println("> END-----------------------------------------");
   }

   /**
    * Writes the decoded bytes in rows of length/rows bytes, so a remainder is left out: 1001 bytes
    * over 10 rows writes 1000.
    */
   public void writeRawFile(String path) throws Exception {
      FileOutputStream stream = new FileOutputStream(path);
      byte[] decoded = this.getDecodedData();
      int bytesPerRow = decoded.length / this.rows;

      for(int row = 0; row < this.rows; ++row) {
         stream.write(decoded, bytesPerRow * row, bytesPerRow);
      }

      stream.close();
   }

   /**
    * Renders through toBufferedImage and writes the result with ImageIO in the named format.
    */
   public void writeImageFile(String path, String formatName) throws Exception {
      ImageIO.write(this.toBufferedImage(), formatName, new File(path));
   }

   /**
    * Equal means same type, same size and identical decoded bytes; decoding may fold pending chain
    * links into either image's data.
    */
   public boolean equalsImage(BaseImage other) throws IOException {
      boolean equal = true;
      if (other.getImageType() == this.getImageType() && other.cols == this.cols && other.rows == this.rows) {
         byte[] otherData = other.getDecodedData();
         byte[] ownData = this.getDecodedData();
         if (otherData.length == ownData.length) {
            for(int position = 0; position < otherData.length; ++position) {
               if (otherData[position] != ownData[position]) {
                  return false;
               }
            }

            return equal;
         }

         equal = false;
      } else {
         equal = false;
      }

      return equal;
   }

   public void setDitheringOptions(DitheringOptionsParm ditheringOptions) {
      this.ditheringOptions = ditheringOptions;
   }

   /**
    * Creates and keeps default options on first request, so the result is never null.
    */
   public DitheringOptionsParm getDitheringOptions() {
      if (this.ditheringOptions == null) {
         this.ditheringOptions = new DitheringOptionsParm();
      }

      return this.ditheringOptions;
   }

   /**
    * Null when there is no mask. With an alpha image the result has only the mode and a flipped
    * alpha set; otherwise it is a copy of the mask.
    */
   public ImageMaskSettings getFlippedMask(int direction) throws IOException {
      ImageMaskSettings flippedMask = this.mask;
      if (this.mask != null) {
         if (flippedMask.getAlpha() != null) {
            flippedMask = new ImageMaskSettings();
            flippedMask.setMode(this.mask.getMode());
            flippedMask.setAlpha(this.mask.getAlpha().createFlipped(direction));
         } else {
            flippedMask = this.mask.copy();
         }
      }

      return flippedMask;
   }
}
