/*
 * Keeps one reusable IfdEntry for each TIFF tag from 254 through 320, paired with that tag's field
 * type, so callers fetch an entry instead of building one. The constructor fills a 67-slot array
 * in which slot i holds tag 254 + i. Tags with no known type get placeholder entries so that this
 * slot arithmetic stays aligned. getIfd finds the slot by subtracting the first tag, sets the
 * caller's count and value on the cached object and returns it. The same object comes back for a
 * tag every time, so a later call for that tag changes any entry handed out earlier.
 */
package com.selverix.d2e.util.image.tiff;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

/*
 * This class is a collection of ifd entries, one per tag.
 * It is used as an in-memory cache in order to avoid
 * creating entries at run time.
 */
public class IfdCollection {
	
	/**
	 * Field type codes stored in each entry; they are written into the entry's type bytes.
	 */
	private static final int BYTE_TYPE = 1;
	private static final int ASCII_TYPE = 2;
	private static final int SHORT_TYPE = 3;
	private static final int LONG_TYPE = 4;
	private static final int RATIONAL_TYPE = 5;
	/**
	 * Marks tags in the covered range that have no type assigned here; getIfd logs them but still
	 * returns them.
	 */
	private static final int UNKNOWN_TYPE = -1;
	
	// All public fields here are tags
	// ==================================================================
	public static final int SUBFILE_TYPE = 254;
	public static final int SUBFILE_TYPE_OLD = 255;
	public static final int IMAGE_WIDTH = 256;
	public static final int IMAGE_LENGTH = 257;
	public static final int BITS_PER_SAMPLE = 258;
	public static final int COMPRESSION = 259;
	public static final int PHOTOMETRIC_INTERPRETATION = 262;
	public static final int THRESHHOLDING = 263;
	public static final int CELL_WIDTH = 264;
	public static final int CELL_LENGTH = 265;
	public static final int FILL_ORDER = 266;
	public static final int DOCUMENT_NAME = 269;
	public static final int IMAGE_DESCRIPTION = 270;
	public static final int MAKE = 271;
	public static final int MODEL = 272;
	public static final int STRIP_OFFSETS = 273;
	public static final int ORIENTATION = 274;
	public static final int SAMPLES_PER_PIXEL = 277;
	public static final int ROWS_PER_STRIP = 278;
	public static final int STRIP_BYTE_COUNTS = 279;
	public static final int MIN_SAMPLE_VALUE = 280;
	public static final int MAX_SAMPLE_VALUE = 281;
	public static final int X_RESOLUTION = 282;
	public static final int Y_RESOLUTION = 283;
	public static final int PLANAR_CONFIGURATION = 284;
	public static final int PAGE_NAME = 285;
	public static final int X_POSITION = 286;
	public static final int Y_POSITION = 287;
	public static final int FREE_OFFSETS = 288;
	public static final int FREE_BYTE_COUNTS = 289;
	public static final int GRAY_RESPONSE_UNIT = 290;
	public static final int GRAY_RESPONSE_CURVE = 291;
	public static final int T4_OPTIONS = 292;
	public static final int T6_OPTIONS = 293;
	public static final int RESOLUTION_UNIT = 296;
	public static final int PAGE_NUMBER = 297;
	public static final int TRANSFER_FUNCTION = 301;
	public static final int SOFTWARE = 305;
	public static final int DATE_TIME = 306;
	public static final int ARTIST = 315;
	public static final int HOST_COMPUTER = 316;
	public static final int PREDICTOR = 317;
	public static final int WHITE_POINT = 318;
	public static final int PRIMARY_CHROMATICITIES = 319;
	public static final int COLOR_MAP = 320;
	// ==================================================================

    private static final int IFD_COUNT = 67;
	/**
	 * Subtracted from a tag to get its slot. With IFD_COUNT at 67, the valid tags run from 254 to
	 * 254 + 66 = 320.
	 */
	private static final int FIRST_TAG = SUBFILE_TYPE;


	/**
	 * Indexed by tag minus FIRST_TAG. Every slot is filled once by initEntries and is never
	 * replaced afterwards.
	 */
	IfdEntry ifds[];

	private static final DebugContext generatorContext = Debug.getInstance().getContext( "com.selverix.d2e.transform.component.generator.tif.TiffIfdCollection" ); 
	private static final DebugContext getIfdContext = Debug.getInstance().getContext( "com.selverix.d2e.transform.component.tif.generator.TiffIfdCollection.getIfd" ); 

	   
   /**
    * Allocates the array before initEntries runs, because initEntries writes straight into it.
    */
   public IfdCollection() {
	   
	  generatorContext.entry();
	  
	  ifds = new IfdEntry[IFD_COUNT];
	  initEntries();
	  
	  generatorContext.exit();
   }

	/*
	 * Returns the cached entry for the tag with the given count and value set.
	 * Logs entries whose type is unknown.
	 */
   public IfdEntry getIfd(int tag, int count, int value) {
	   
	   getIfdContext.entry();
	   
	   // No range check is made, so a tag below 254 or above 320 throws
	   // ArrayIndexOutOfBoundsException. For example, tag 273 maps to slot 273 - 254 = 19, the
	   // STRIP_OFFSETS entry.
	   IfdEntry result = ifds[tag-FIRST_TAG];

	   // An unknown-type entry is only logged here, not rejected. The caller still receives it,
	   // with type -1.
	   if(result.getType() == UNKNOWN_TYPE) {

		   getIfdContext.log(9, "unknown IFD encountered", result.getTag());

	   }

	   // This overwrites the shared cached entry. A caller that keeps entries for the same tag
	   // from two calls sees only the last count and value in both.
	   result.setCountAndValue(count, value);	   
       getIfdContext.exit();
       
       return result;
   }

   /**
    * Each slot must hold the tag equal to FIRST_TAG plus its index, and the entries below are
    * listed in tag order to keep that true. Inserting or removing a line shifts every later tag
    * into the wrong slot.
    */
   private final void initEntries() {
		ifds[0] = new IfdEntry(SUBFILE_TYPE, LONG_TYPE);
		ifds[1] = new IfdEntry(SUBFILE_TYPE_OLD, SHORT_TYPE);
		ifds[2] = new IfdEntry(IMAGE_WIDTH, SHORT_TYPE);
		ifds[3] = new IfdEntry(IMAGE_LENGTH, SHORT_TYPE);
		ifds[4] = new IfdEntry(BITS_PER_SAMPLE, SHORT_TYPE);
		ifds[5] = new IfdEntry(COMPRESSION, SHORT_TYPE);
		// Gap tags get placeholders so that slot 6 still maps to tag 254 + 6 = 260 and the slots
		// after it stay aligned.
		ifds[6] = new IfdEntry(FIRST_TAG+6, UNKNOWN_TYPE); // 260
		ifds[7] = new IfdEntry(FIRST_TAG+7, UNKNOWN_TYPE); // 261
		ifds[8] = new IfdEntry(PHOTOMETRIC_INTERPRETATION, SHORT_TYPE);
		ifds[9] = new IfdEntry(THRESHHOLDING, SHORT_TYPE);
		ifds[10] = new IfdEntry(CELL_WIDTH, SHORT_TYPE);
		ifds[11] = new IfdEntry(CELL_LENGTH, SHORT_TYPE);
		ifds[12] = new IfdEntry(FILL_ORDER, SHORT_TYPE);
		ifds[13] = new IfdEntry(FIRST_TAG+13, UNKNOWN_TYPE); // 267
		ifds[14] = new IfdEntry(FIRST_TAG+14, UNKNOWN_TYPE); // 268
		ifds[15] = new IfdEntry(DOCUMENT_NAME, ASCII_TYPE);
		ifds[16] = new IfdEntry(IMAGE_DESCRIPTION, ASCII_TYPE);
		ifds[17] = new IfdEntry(MAKE, ASCII_TYPE);
		ifds[18] = new IfdEntry(MODEL, ASCII_TYPE);
		ifds[19] = new IfdEntry(STRIP_OFFSETS, LONG_TYPE);
		ifds[20] = new IfdEntry(ORIENTATION, SHORT_TYPE);
		ifds[21] = new IfdEntry(FIRST_TAG+21, UNKNOWN_TYPE); // 275
		ifds[22] = new IfdEntry(FIRST_TAG+22, UNKNOWN_TYPE); // 276
		ifds[23] = new IfdEntry(SAMPLES_PER_PIXEL, SHORT_TYPE);
		ifds[24] = new IfdEntry(ROWS_PER_STRIP, LONG_TYPE);
		ifds[25] = new IfdEntry(STRIP_BYTE_COUNTS, LONG_TYPE);
		ifds[26] = new IfdEntry(MIN_SAMPLE_VALUE, SHORT_TYPE);
		ifds[27] = new IfdEntry(MAX_SAMPLE_VALUE, SHORT_TYPE);
		ifds[28] = new IfdEntry(X_RESOLUTION, RATIONAL_TYPE);
		ifds[29] = new IfdEntry(Y_RESOLUTION, RATIONAL_TYPE);
		ifds[30] = new IfdEntry(PLANAR_CONFIGURATION, SHORT_TYPE);
		ifds[31] = new IfdEntry(PAGE_NAME, ASCII_TYPE);
		ifds[32] = new IfdEntry(X_POSITION, RATIONAL_TYPE);
		ifds[33] = new IfdEntry(Y_POSITION, RATIONAL_TYPE);
		ifds[34] = new IfdEntry(FREE_OFFSETS, LONG_TYPE);
		ifds[35] = new IfdEntry(FREE_BYTE_COUNTS, LONG_TYPE);
		ifds[36] = new IfdEntry(GRAY_RESPONSE_UNIT, SHORT_TYPE);
		ifds[37] = new IfdEntry(GRAY_RESPONSE_CURVE, SHORT_TYPE);
		ifds[38] = new IfdEntry(T4_OPTIONS, LONG_TYPE);
		ifds[39] = new IfdEntry(T6_OPTIONS, LONG_TYPE);
		// The gap from 294 to 295 sits between T6_OPTIONS at 293 and RESOLUTION_UNIT at 296.
		ifds[40] = new IfdEntry(FIRST_TAG+40, UNKNOWN_TYPE); // 294   
		ifds[41] = new IfdEntry(FIRST_TAG+41, UNKNOWN_TYPE); // 295  
		ifds[42] = new IfdEntry(RESOLUTION_UNIT, SHORT_TYPE);
		ifds[43] = new IfdEntry(PAGE_NUMBER, SHORT_TYPE);
		ifds[44] = new IfdEntry(FIRST_TAG+44, UNKNOWN_TYPE); // 298  
		ifds[45] = new IfdEntry(FIRST_TAG+45, UNKNOWN_TYPE); // 299  
		ifds[46] = new IfdEntry(FIRST_TAG+46, UNKNOWN_TYPE); // 300  
		ifds[47] = new IfdEntry(TRANSFER_FUNCTION, SHORT_TYPE);
		ifds[48] = new IfdEntry(FIRST_TAG+48, UNKNOWN_TYPE); // 302  
		ifds[49] = new IfdEntry(FIRST_TAG+49, UNKNOWN_TYPE); // 303  
		ifds[50] = new IfdEntry(FIRST_TAG+50, UNKNOWN_TYPE); // 304  
		ifds[51] = new IfdEntry(SOFTWARE, ASCII_TYPE);
		ifds[52] = new IfdEntry(DATE_TIME, ASCII_TYPE); 
		// The longest gap runs from 307 through 314, filling slots 53 to 60 before ARTIST at 315.
		ifds[53] = new IfdEntry(FIRST_TAG+53, UNKNOWN_TYPE); // 307  
		ifds[54] = new IfdEntry(FIRST_TAG+54, UNKNOWN_TYPE); // 308  
		ifds[55] = new IfdEntry(FIRST_TAG+55, UNKNOWN_TYPE); // 309  
		ifds[56] = new IfdEntry(FIRST_TAG+56, UNKNOWN_TYPE); // 310  
		ifds[57] = new IfdEntry(FIRST_TAG+57, UNKNOWN_TYPE); // 311  
		ifds[58] = new IfdEntry(FIRST_TAG+58, UNKNOWN_TYPE); // 312  
		ifds[59] = new IfdEntry(FIRST_TAG+59, UNKNOWN_TYPE); // 313  
		ifds[60] = new IfdEntry(FIRST_TAG+60, UNKNOWN_TYPE); // 314  
		ifds[61] = new IfdEntry(ARTIST, ASCII_TYPE);
		ifds[62] = new IfdEntry(HOST_COMPUTER, ASCII_TYPE);
		ifds[63] = new IfdEntry(PREDICTOR, SHORT_TYPE);
		ifds[64] = new IfdEntry(WHITE_POINT, RATIONAL_TYPE);
		ifds[65] = new IfdEntry(PRIMARY_CHROMATICITIES, RATIONAL_TYPE);
		// Tag 320 fills the last slot, 66, which is IFD_COUNT - 1. Adding a higher tag would need
		// IFD_COUNT raised to match.
		ifds[66] = new IfdEntry(COLOR_MAP, SHORT_TYPE);
	}
}
