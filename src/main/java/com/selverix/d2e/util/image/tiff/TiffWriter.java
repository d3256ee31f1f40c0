package com.selverix.d2e.util.image.tiff;

import com.selverix.d2e.exceptions.SelverixIOException;
import com.selverix.d2e.util.BitUtility;
import com.selverix.d2e.util.compress.BitReader;
import com.selverix.d2e.util.compress.BitWriter;
import com.selverix.d2e.util.compress.Group31D;
import com.selverix.d2e.util.compress.Group4;
import com.selverix.d2e.util.compress.ImageCompressor;
import com.selverix.d2e.util.compress.Packbits;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;

/*
 * Writes bilevel TIFF images with one strip per page.
 *
 * Layout: an 8-byte header, then per page an IFD (2-byte entry count,
 * 12-byte entries, 4-byte next IFD offset), followed by the document name,
 * x and y resolution, software and date strings and the strip data.
 * Strings and strips are padded to even offsets.
 */
public class TiffWriter {
    

	// standard debug context used by the certain methods
    private static final DebugContext writerContext = Debug.getDC("com.selverix.d2e.transform.TiffWriter");
    private static final DebugContext addPageContext = 
			  Debug.getDC("com.selverix.d2e.transform.tif.generator.TiffGenerator.addPage");
    private static final DebugContext tiffCloseContext =
			  Debug.getDC("com.selverix.d2e.transform.tif.generator.TiffGenerator.TiffWriter.close");
    private static final DebugContext writeHeaderContext =
			  Debug.getDC("com.selverix.d2e.transform.tif.generator.TiffGenerator.writeTiffHeader");
    private static final DebugContext openContext =
			  Debug.getDC("com.selverix.d2e.transform.tif.generator.TiffGenerator.open");
    private static final DebugContext closeContext
	= Debug.getDC("com.selverix.d2e.transform.tif.generator.TiffGenerator.close");	


	private byte state; 
	private TiffWriterParm parm;
    private OutputStream out;
    private byte[] pageData;
    private byte[] stripData;
    private int stripLength;
    private byte[] header;
    private int pageCount;
    private IfdCollection ifdCollection;
    private IfdEntry[] ifdEntries;
    private int ifdOffset;
    private int ifdCount;
    private int width;
    private int height;
    private int dataOffset;           // next data byte offset
    private BitWriter bitWriter;

    private static final byte STATE_IDLE = 0;
    private static final byte STATE_OPEN = 1;
    /**
     * 17 entries when FillOrder is written, 16 without it; prepareIfd lists them.
     */
    private static final byte MAX_IFD_ENTRIES = 17;
    private static final String VERSION = "1.1";

    // TODO may need to do a big endian as well
    private static final int LITTLE_ENDIAN_MARK = 0x4949;
    private static final int BIG_ENDIAN_MARK = 0x4d4d;
    private static final byte BYTE_TYPE = 1;
    private static final byte ASCII_TYPE = 2;
    private static final byte SHORT_TYPE = 3;
    private static final byte LONG_TYPE = 4;
    private static final byte RATIONAL_TYPE = 5;
    private static final byte UNDEFINED_TYPE = 6;

    private static final int VALUE_COUNT_ONE = 1;
    private static final int VALUE_COUNT_TWO = 2;
    private static final int VALUE_COUNT_THREE = 3;
    private static final int VALUE_COUNT_FOUR = 4;
    private static final int VALUE_COUNT_FIVE = 5;

    // TODO define all tiff compression types here
    private static final int COMPRESSION_PACKBITS = 32773;

    public static final byte FILL_ORDER_NORMAL = 0;
    public static final byte FILL_ORDER_REVERSED = 1;

    public TiffWriter() {
	 writerContext.entry();
	 ifdEntries = new IfdEntry[MAX_IFD_ENTRIES];
	 ifdCollection = new IfdCollection(); 
	 state = STATE_IDLE;
	 writerContext.exit();
    }

    /**
     * Must be called before addPage, which reads parm and writes to out. The header is written
     * here, so all offsets count from the first byte written to out.
     */
    public void open(TiffWriterParm parm, OutputStream out) throws SelverixIOException {
    
    openContext.entry();
	// check if already open
	if (state == STATE_OPEN) {
	    // Closing first writes the pending page of the earlier file to its own stream before the
	    // new stream replaces it.
	    close();
	}

	this.parm = parm;
	this.out = out;
	pageCount = 0;
	// TODO this will be reference to the image data
	pageData = null;
	writeHeader();
	state = STATE_OPEN;
	
openContext.exit();
    }

    /**
     * Each page's IFD is written at once, but its next-IFD offset, resolution, strings and strip
     * wait until the next addPage or close, because the next-IFD offset is only known then.
     * Returns the number of pages added so far.
     */
    public int addPage(byte[] pageData, int width, int height) throws SelverixIOException {

    addPageContext.entry();
	try {		
	    pageCount++;

	    // Must run before the fields below are replaced: it writes the previous page's tail from
	    // its stripData and header. dataOffset now points where the new IFD will start and becomes
	    // the previous page's next-IFD offset.
	    if ( pageCount > 1 ) {
		writeNextPage();
	    }

	    this.width = width;
	    this.height = height;
	    // TODO optimize this reassignment, it's needed everywhere and can be avoided if no compression
	    this.pageData = pageData;
	    prepareIfd();
	} catch (IOException ioe) {
	    addPageContext.exception(ioe);
	    throw new SelverixIOException(ioe);
	} finally {
		addPageContext.exit();
	}

	return pageCount;
    }
  
    /**
     * Returns the number of pages written. The finally block resets the fields and leaves the
     * writer idle even when writing fails.
     */
    public int close() throws SelverixIOException {
	// writes the pending page and resets the writer state;
	// the output stream stays open.
	tiffCloseContext.entry();
	int result;
	try {		
	    if (pageCount > 0) {
		writeFirstPage();
	    }
	} catch (IOException ioe) {
	  tiffCloseContext.exception(ioe);  
	  throw new SelverixIOException(ioe);
	} finally {
		pageData = null;
		stripData = null;
		stripLength = 0;
		header = null;
	    result = pageCount;
	    // reset convenience fields
	    pageCount = 0;
	    ifdOffset = 0;
	    ifdCount = 0;
	    width = 0;
	    height = 0;
	    dataOffset = 0;
	    
	    tiffCloseContext.exit();
	    state = STATE_IDLE;
	}
	return result;
    }

    public byte getState() { return state; }

    /* write a standard Tiff header */
    private final void writeHeader() throws SelverixIOException {
	writeHeaderContext.entry();
	try {
	    out.write(TiffHeader.DEFAULT.toBytes());
	    // All later offsets are absolute file positions, starting after this 8-byte header.
	    dataOffset = TiffHeader.HEADER_SIZE;
	} catch (IOException ioe) {
		writeHeaderContext.exception(ioe);
		throw new SelverixIOException(ioe);
	} finally {
		writeHeaderContext.exit();
	}
    }

    /**
     * Writes this page's IFD count and entries right away and stages the remaining bytes in header
     * and stripData. Entries are added in ascending tag order, as TIFF requires, so a new tag must
     * be inserted in sequence.
     */
    private final synchronized void prepareIfd() throws IOException {
	// set initial values
	int ifdCount             = MAX_IFD_ENTRIES;
	int subfileOffset        = 0;
	int compress             = 0;
	// remove the FillOrder IFD Field if it is set to LEFT_RIGHT
	if (parm.getBitFillOrder().equals(BitFillOrder.LEFT_RIGHT))
	{
	    // TIFF's default FillOrder is left-to-right, so the tag is left out for LEFT_RIGHT.
	    ifdCount--;
	}
	
	// Set Subfile Type
	if (parm.getCompress().equals(Compress.NONE))
	{
		// NONE maps to 1, GROUP31D to 2 (CCITT RLE), GROUP4 to 4 (T.6) and PACKBITS to 32773. Any
		// other value falls back to T.6, matching the Group4 compressor chosen below.
		compress = BaselineTIFFTagSet.COMPRESSION_NONE;
	}
	else if (parm.getCompress().equals(Compress.GROUP31D))
	{
		compress = BaselineTIFFTagSet.COMPRESSION_CCITT_RLE;
	}
	else if (parm.getCompress().equals(Compress.GROUP4))
	{
		compress = BaselineTIFFTagSet.COMPRESSION_CCITT_T_6;
	}
	else if (parm.getCompress().equals(Compress.PACKBITS))
	{
		compress = COMPRESSION_PACKBITS;
	}
	else
	{
		compress = BaselineTIFFTagSet.COMPRESSION_CCITT_T_6;
	}
	
	int bpp                  = 1;
	int imageLength          = this.height;
	int rowsPerStrip         = this.height;
	int resUnit              = BaselineTIFFTagSet.RESOLUTION_UNIT_INCH;
	// ASCII fields are null-terminated; the IFD count excludes the padding byte.
	String documentName      = new StringBuilder().append((char)0x2a).append( (char)0x2a ).append( (char)0x00 ).toString();  
	int docNameL             = documentName.length();
	int docNameCount         = docNameL;
	// added due to the fact that IFD Fields must start on word boundaries
	if (docNameL % 2 != 0)
	{
		documentName = documentName + (char)0x00;
		docNameL += 1;
	}
	  
	String software      = new StringBuilder().append("Sample Corp - ").append( VERSION ).append( (char)0x00 ).toString(); 
	int softwareL = software.length();
	int softwareCount = softwareL;
	if (softwareL % 2 != 0)
	{
	  software = software + (char)0x00;
	  softwareL += 1;
  	}  
	
	// build the DateTime string	  
	DateFormat df            = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	// The pattern gives 19 characters in the default time zone. With the terminator the count is
	// 20, the length TIFF gives DateTime, so no pad is added.
	String dateText          = df.format(new Date()).toString();
	dateText = dateText + (char)0x00;
	int dateTextLength       = dateText.length();
	int dateTextCount        = dateTextLength;
	// added due to the fact that IFD Fields must start on word boundaries
	if (dateTextLength % 2 != 0)
	{
		dateText = dateText + (char)0x00;
		dateTextLength += 1;
	}
	
	// all IFD fields
	// the IFD: 2-byte entry count, the entries and the 4-byte next IFD offset
	dataOffset += 2 + ifdCount * IfdEntry.ENTRY_SIZE + 4;
	// Example: 17 entries take 2 + 17 * 12 + 4 = 210 bytes, so on the first page the data area
	// starts at 8 + 210 = 218.
	int off = dataOffset;
	int ifdIndex = 0;

	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.SUBFILE_TYPE, VALUE_COUNT_ONE, subfileOffset); 
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.IMAGE_WIDTH, VALUE_COUNT_ONE, this.width); 
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.IMAGE_LENGTH, VALUE_COUNT_ONE, imageLength); 	

	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.BITS_PER_SAMPLE, VALUE_COUNT_ONE, bpp); 
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.COMPRESSION, VALUE_COUNT_ONE, compress); 
	// WhiteIsZero: a 0 bit is shown as white.
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.PHOTOMETRIC_INTERPRETATION, VALUE_COUNT_ONE, BaselineTIFFTagSet.PHOTOMETRIC_INTERPRETATION_WHITE_IS_ZERO); 
	if (!parm.getBitFillOrder().equals(BitFillOrder.LEFT_RIGHT))
    {
	    ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.FILL_ORDER, VALUE_COUNT_ONE, BaselineTIFFTagSet.FILL_ORDER_RIGHT_TO_LEFT); 
    }

	if (docNameCount <= 4)
	{
	    // a value of 4 bytes or fewer goes in the entry itself, little endian
	    int docNameValue = 0;
	    // Packs from the last char down, so char 0 lands in the lowest byte, which is written
	    // first. For example, "AB\0\0" packs to 0x00004241, bytes 41 42 00 00.
	    for (int i = docNameL - 1; i >= 0; i--)
	    {
		docNameValue = (docNameValue << 8) | documentName.charAt(i);
	    }
	    ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.DOCUMENT_NAME, docNameCount, docNameValue);
	    // Emptied so an inline name is not also copied into the data area.
	    documentName = "";
	}
	else
	{
	    ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.DOCUMENT_NAME, docNameCount, off); 
	    off += documentName.length();
	}
	// Offset 0 for now. strp and stcc keep the shared entries so they can be patched once the
	// strip position and size are known.
	ifdEntries[ifdIndex] = ifdCollection.getIfd(IfdCollection.STRIP_OFFSETS, VALUE_COUNT_ONE, subfileOffset);
	IfdEntry strp = ifdEntries[ifdIndex++];
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.SAMPLES_PER_PIXEL, VALUE_COUNT_ONE, bpp); 
	// One strip holds the whole page.
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.ROWS_PER_STRIP, VALUE_COUNT_ONE, rowsPerStrip); 
	ifdEntries[ifdIndex] = ifdCollection.getIfd(IfdCollection.STRIP_BYTE_COUNTS, VALUE_COUNT_ONE, 0);
	IfdEntry stcc = ifdEntries[ifdIndex++];

	// Each rational takes 8 bytes in the data area: a 4-byte numerator and a 4-byte denominator.
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.X_RESOLUTION, VALUE_COUNT_ONE, off); 
	off += 8;
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.Y_RESOLUTION, VALUE_COUNT_ONE, off); 
	off += 8;
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.RESOLUTION_UNIT, VALUE_COUNT_ONE, resUnit); 
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.SOFTWARE, softwareCount, off); 
	off += softwareL;
	ifdEntries[ifdIndex++] = ifdCollection.getIfd(IfdCollection.DATE_TIME, dateTextCount, off); 
	off += dateTextLength;
	// The data area order used for these offsets (name, x, y, software, date) must match the copy
	// order into header below, or the offsets point at the wrong bytes.
	dataOffset = off;

	// Compress here.
	if (!parm.getCompress().equals(Compress.NONE))
	{
	    // initialize a BitWriter here and pass it to the compressor.
	    int buffSize = 1000;	    
	    BitWriter bWriter = new BitWriter(buffSize);
	    BitReader bReader = new BitReader(pageData, 0, pageData.length);
	    ImageCompressor compressor = parm.getCompress().equals(Compress.GROUP31D) ? new Group31D()
	            : parm.getCompress().equals(Compress.PACKBITS) ? new Packbits() : new Group4();

	    // this is a valid bytearray bytelength in this form
	    int byteWidth = (this.width + 7) / 8;
	    // Rows are whole bytes: byteWidth = (width + 7) / 8, e.g. 1700 pixels give 213 bytes.
	    try {
		compressor.compress( bReader, bWriter, this.width, this.height,
				       byteWidth, null );
	    } catch ( Exception e ) {
		// Any compressor failure becomes an IOException, which addPage turns into
		// SelverixIOException.
		throw new IOException("error happened during group4 compression: " + e.getLocalizedMessage());			   
	    }	    
	    this.stripData = bWriter.getBufferClone();
	}
	else 
	{
		// Without compression the strip is the caller's array itself, not a copy.
		this.stripData = pageData;
	}

	int stripSize = this.stripData.length;
	// the strip starts on an even offset
	if (dataOffset % 2 != 0)
    {
		dataOffset++;
    }
	// Patched only now, after compression has fixed the strip size and its position after the
	// staged data.
	strp.setValue(dataOffset);
	stcc.setValue(stripSize);

	dataOffset += stripSize;

	// keep the next IFD on an even offset
	if (stripSize % 2 != 0)
    {
		// This padding keeps the next IFD on an even offset. The matching zero byte is written
		// after the strip.
		dataOffset++;
    }
	
	// IFD entry count, then the entries
	out.write(toBytes(ifdCount, 2, 1));
	writeIfdEntries(ifdCount);

	// prepare strip header
	header = new byte[software.length()
	  + documentName.length() + 8 + 8 + dateText.length()];

	int	 arrayIndex = 0;
	// document name
	System.arraycopy(documentName.getBytes(), 0, header, arrayIndex, documentName.length());
	arrayIndex += documentName.length();
	// x and y resolution, each the rational dpi / 1
	byte[] numerator = toBytes(parm.getFinalDpi(), 4, 1);
	byte[] denominator = toBytes(1, 4, 1);	
	// Example: 300 dpi writes 2C 01 00 00 then 01 00 00 00, once for x and once for y.
	System.arraycopy(numerator, 0, header, arrayIndex, numerator.length);
	arrayIndex += numerator.length;
	System.arraycopy(denominator, 0, header, arrayIndex, denominator.length);
	arrayIndex += denominator.length;
	System.arraycopy(numerator, 0, header, arrayIndex, numerator.length);
	arrayIndex += numerator.length;
	System.arraycopy(denominator, 0, header, arrayIndex, denominator.length);
	arrayIndex += denominator.length;
	// The copy lengths assume getBytes gives one byte per char.
	System.arraycopy(software.getBytes(), 0, header, arrayIndex, software.length());
	arrayIndex += software.length();
	System.arraycopy(dateText.getBytes(), 0, header, arrayIndex, dateText.length());
	stripLength = stripSize;
    }
    
    /**
     * Ends the IFD chain: the last pending page gets next-IFD offset 0, followed by its
     * resolution, strings and strip.
     */
    private final void writeFirstPage() throws IOException {
	out.write(toBytes(0, 4, 1));
	if (parm.getBitFillOrder().equals(BitFillOrder.RIGHT_LEFT))
	{
		// Reversal fills a new array, so with no compression the caller's page array stays
		// unchanged.
		byte[] tempData = new byte[this.stripData.length];
		BitUtility oBU = new BitUtility();     	
		for (int i = 0; i < this.stripLength; ++i)
		{
		  tempData[i] = oBU.reverse(this.stripData[i]);
		}

		this.stripData = tempData;
	}

	out.write(header);
	out.write(stripData);
	// an odd strip length was counted with one padding byte,
	// so write that byte as well
	if (stripLength % 2 != 0)
    {
		out.write(toBytes(0, 1, 1));
    }
    }
    
    private final void writeNextPage() throws IOException {
   	// Links the pending page to the IFD about to be written at dataOffset, then writes that page's
   	// tail.
   	out.write(toBytes(dataOffset, 4, 1));
	if (parm.getBitFillOrder().equals(BitFillOrder.RIGHT_LEFT))
	{
		byte[] tempData = new byte[this.stripData.length];
		BitUtility oBU = new BitUtility();     	
		for (int i = 0; i < this.stripLength; ++i)
		{
		  tempData[i] = oBU.reverse(this.stripData[i]);
		}

		this.stripData = tempData;
	}

	out.write(header);
	out.write(stripData);
	// an odd strip length was counted with one padding byte,
	// so write that byte as well
	if (stripLength % 2 != 0)
    {
	  out.write(toBytes(0, 1, 1));
    }
    }

    /* write IFD tags in the file, one by one */
    private final void writeIfdEntries(int ifdCount) throws
	IOException {
	for (int i = 0; i < ifdCount; i++) {
	    out.write( ifdEntries[i].toBytes() );
	}
    }

    /* convert a number to size bytes according to the order (1 = little endian) */
    private final byte[] toBytes(int value, int size, int byteOrder) {
	// size must be 1 to 4. The cast keeps the low 8 bits of each shift, e.g. toBytes(17, 2, 1)
	// gives 11 00.
	byte[] result = new byte[size];
	// this table defines the shift for each byte in either order
		int[] offset =
			byteOrder == 1 ?
			new int[] { 0, 8, 16, 24 } : 
			new int[] { 24, 16, 8, 0 };
		for (int i = 0; i < size; i++) {
	    result[i] = (byte) (value >>> offset[i]);
		}
		return result;
    }


}
