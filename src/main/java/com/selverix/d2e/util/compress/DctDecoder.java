/*
 * Decodes a baseline sequential JPEG held in a byte array into raw interleaved pixel bytes, and
 * falls back to the JAI codec when the preferred decoder throws. The built-in path first reads the
 * marker segments before SOS (quantization tables, Huffman tables, the SOF0 frame header, the
 * restart interval and the Adobe APP14 transform) into the inner table and header objects.
 * decodeScans then repeatedly calls decodeBlocks to Huffman-decode, dequantize and
 * inverse-transform one MCU, and calls emitBlocks to colour-convert and place its pixels in an
 * ImageBuffer. When decoding ends, that buffer is written to the caller's stream. These steps
 * share mutable instance fields such as the cursor position, the sampling maxima, the transform
 * mode and the component block buffers. For that reason decodeStream resets them at the start of
 * each image.
 */
package com.selverix.d2e.util.compress;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.JPEGDecodeParam;
import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.compress.xml.CompressorType;
import com.selverix.framework.util.FileUtil;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each instance keeps per-image decoding state in its fields, so decodeTo is synchronized and
 * concurrent calls on one instance run one after another. The debug switches and the dump counter
 * are static and shared by all instances.
 */
public class DctDecoder extends StreamDecoder {
	/**
	 * Values for adobeTransform. The field also takes the bare numbers 2, 3, 4, 5 and 8, which are
	 * set by readAdobeMarker and adjustColorMode and tested in emitBlocks.
	 */
	private static final int TRANSFORM_YCC = 0;
	private static final int TRANSFORM_NONE = 1;
	private static final int TRANSFORM_UNSET = -1;
	// Huffman table classes.
	private static final int DC_TABLE_CLASS = 0;
	/**
	 * Second index into the HuffmanTables arrays, matching the class nibble of a DHT table: 0 for
	 * DC and 1 for AC.
	 */
	private static final int AC_TABLE_CLASS = 1;
	// Component indexes.
	private static final int COMPONENT_TWO = 2;
	private static final int COMPONENT_THREE = 3;
	private static final int COMPONENT_FOUR = 4;
	private static final int COMPONENT_FIVE = 5;
	private static final int SAMPLE_BITS = 8;
	private static final int BITS_PER_SAMPLE = 8;
	private static final int BYTES_PER_PIXEL = 4;
	// Image settings.
	private int imageWidth;
	private int imageHeight;
	private int maxHorizontalSampling;
	private int maxVerticalSampling;
	private int componentCount;
	private int scanComponentCount;
	/**
	 * Starts unset so that adjustColorMode can tell whether an Adobe marker chose a transform.
	 * decodeStream puts it back to unset for every image.
	 */
	private int adobeTransform = TRANSFORM_UNSET;
	/**
	 * Set only by the second constructor. It moves a three-component image with transform NONE to
	 * mode 2, and a four-component image in mode 3 to mode 4.
	 */
	private boolean useYcckMode;
	/**
	 * One slot per scan component, at most four. decodeScans fills each slot's table and sampling
	 * factors, and decodeBlocks writes its decoded blocks.
	 */
	private BlockComponent[] components = new BlockComponent[4];
	// Restart marker interval (0 = standard sequential JPEG, >0 = restart markers)
	private int restartInterval = 0;
	// DCT work areas.
	private int[] coefficients = new int[64];
	/**
	 * A single transformer whose temp array is reused for every block, which is another reason
	 * decoding must not run concurrently on one instance.
	 */
	private InverseDct idct = new InverseDct();
	/**
	 * Top-left pixel of the next MCU between emitBlocks calls. Inside emitBlocks these fields walk
	 * each pixel of the MCU.
	 */
	private int curX;
	private int curY;
	// Zigzag ("natural") order for coefficient locations
	private static final int[] ZIGZAG_ORDER = {0, 1, 8, 16, 9, 2, 3, 10, 17, 24,
			32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6,
			7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30,
			37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55,
			62, 63};
	// JPEG markers: Segments for parsing JPEG stream.
	private FrameHeader frameHeader = new FrameHeader();
	private ScanHeader scanHeader = new ScanHeader();
	private QuantTables quantTables = new QuantTables();
	private HuffmanTables huffmanTables = new HuffmanTables();
	/**
	 * Chooses which decoder decodeTo tries first. The other decoder runs only if the first one
	 * throws.
	 */
	private static boolean preferSelverixDecoder = true;
	/**
	 * When set, decodeTo writes each input and each result to numbered files in the working
	 * directory.
	 */
	private static boolean debugDump = false;
	// Counter-- only used when debugging to dump files per call.
	private static int dumpCounter = 0;

	/**
	 * Fills all four component slots so that decodeScans and decodeBlocks can index them without
	 * null checks. YCCK mode stays off.
	 */
	public DctDecoder() {
		for (int i = 0; i < components.length; i++) {
			components[i] = new BlockComponent();
		}
	}

	public DctDecoder(boolean useYcckMode) {
		for (int i = 0; i < components.length; i++) {
			components[i] = new BlockComponent();
		}
		this.useYcckMode = useYcckMode;
	}

	/**
	 * Always throws. Any return or break that follows a fail call is therefore never reached.
	 */
	private final void fail(String message) throws IOException {
		throw new IOException(message);
	}

	//FOR PERFORMANCE TEST.
	private static long timingTotal = 0;

	private static Object timingLock = new Object();

	private static void logTiming(String name, long elapsed) {
	}

	/* (non-Javadoc)
		 * @see com.selverix.d2e.util.compress.StreamDecoder#decodeTo(byte[], java.io.OutputStream)
		 */
	@Override
	public synchronized void decodeTo(byte[] jpeg, OutputStream sink)
			throws IOException {
		// With debugDump on, sink is swapped for an in-memory buffer, so the result can go both to
		// a dump file and to the real stream afterwards.
		OutputStream realOut = null;
		ByteArrayOutputStream debugBuffer = null;
		String dumpId = "";

		if (debugDump) {
			dumpId = Integer.toString(++dumpCounter);

			String inputName = "DctDecoder-input_" + dumpId + ".jpeg";

			FileOutputStream dumpStream = new FileOutputStream(inputName);
			dumpStream.write(jpeg);
			dumpStream.close();
			realOut = sink;
			debugBuffer = new ByteArrayOutputStream(65000);
			sink = debugBuffer;
		}

		String decoderUsed;

		// Any Exception from the preferred decoder, including runtime ones such as an array index
		// error on corrupt data, triggers the other decoder. An exception from the fallback
		// propagates. decodeOwn writes nothing to sink until it has decoded the whole image, so a
		// failed built-in attempt leaves sink untouched. decodeWithJai, by contrast, writes
		// straight to sink.
		try {
			if (preferSelverixDecoder) {
				decoderUsed = "selverix";
				decodeOwn(jpeg, sink);
			} else {
				decoderUsed = "jai";
				decodeWithJai(jpeg, sink);
			}
		} catch (Exception ex) {
			if (preferSelverixDecoder) {
				decoderUsed = "jai";
				decodeWithJai(jpeg, sink);
			} else {
				decoderUsed = "selverix";
				decodeOwn(jpeg, sink);
			}
		}

		// realOut receives the bytes only here, after both dump files are written.
		if (debugDump) {
			byte[] debugBytes = debugBuffer.toByteArray();
			String resultName = "DctDecoder-result-" + decoderUsed + "_"
					+ dumpId + ".bin";

			FileOutputStream dumpStream = new FileOutputStream(resultName);
			dumpStream.write(debugBytes);
			dumpStream.close();
			realOut.write(debugBytes);
		}
	}

	/**
	 * Decodes into a buffer that starts at 64 KiB and copies it to sink only on success.
	 * ImageBuffer.writeTo closes that buffer, which has no effect on a ByteArrayOutputStream, so
	 * the later writeTo(sink) still works.
	 */
	private final void decodeOwn(byte[] jpeg, OutputStream sink)
			throws IOException {
		long startMillis = System.currentTimeMillis();

		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream(65536);

			decodeStream(jpeg, buffer);
			buffer.writeTo(sink);
			sink.flush();
			buffer.close();
		} finally {
			logTiming("OurWay", System.currentTimeMillis() - startMillis);
		}
	}

	/**
	 * Byte rasters are written as they are. For int rasters, each pixel's bits 16-23, 8-15 and 0-7
	 * are written in that order and the top byte is dropped, giving three bytes per pixel. Any
	 * other buffer type throws.
	 */
	private final void decodeWithJai(byte[] jpeg, OutputStream sink)
			throws IOException {
		long startMillis = System.currentTimeMillis();

		try {
			DataBuffer dataBuffer = ImageCodec.createImageDecoder("jpeg",
					new ByteArraySeekableStream(jpeg), new JPEGDecodeParam())
					.decodeAsRaster().getDataBuffer();

			switch (dataBuffer.getDataType()) {
			case DataBuffer.TYPE_BYTE: {
				sink.write(((DataBufferByte) dataBuffer).getData());
				break;
			}

			case DataBuffer.TYPE_INT: {
				int[] pixels = ((DataBufferInt) dataBuffer).getData();

				for (int i = 0; i < pixels.length; i++) {
					sink.write((byte) (pixels[i] >>> 16));
					sink.write((byte) (pixels[i] >>> 8));
					sink.write((byte) pixels[i]);
				}
				break;
			}

			default: {
				throw new IOException("Unknown raster data buffer type.");
			}
			}
		} finally {
			logTiming("JaiWay", System.currentTimeMillis() - startMillis);
		}
	}

	/**
	 * Requires the SOI marker first, then reads segments up to SOS. decodeScans reads frameHeader,
	 * so an SOF0 segment must come before SOS. Quantization and Huffman tables from an earlier
	 * image on this instance stay in place unless the new stream redefines them.
	 */
	private final void decodeStream(byte[] jpeg, OutputStream sink)
			throws IOException {
		int marker;

		curX = 0;
		curY = 0;
		// the settings of an earlier image do not carry over
		restartInterval = 0;
		adobeTransform = TRANSFORM_UNSET;
		maxHorizontalSampling = 0;
		maxVerticalSampling = 0;

		ByteArrayInputStream input = new ByteArrayInputStream(jpeg);
		ImageBuffer image = new ImageBuffer();
		int[] dcPredictors = new int[4];

		// At end of input readTwoBytes yields -1, which matches neither SOI nor any case below.
		if (readTwoBytes(input) == 0xFFD8) {
			marker = readTwoBytes(input);

			// If input runs out before SOS, the -1 marker reaches the default branch and fails, so
			// this loop cannot spin forever.
			while (marker != 0xFFDA) {
				// Read segments until reaching SOS segment
				switch (marker) {
				case 0xFFDB: // DQT
				{
					quantTables.readDqt(input);
					break;
				}

				case 0xFFC4: // DHT
				{
					huffmanTables.readDht(input);
					break;
				}

				case 0xFFC0: // SOF0
				{
					frameHeader.readSof(input, marker);
					break;
				}

				//-- It is not baseline DCT --//
				case 0xFFC1: // SOF1
				case 0xFFC2: // SOF2
				case 0xFFC3:
				case 0xFFC5:
				case 0xFFC6:
				case 0xFFC7:
				{
					fail("It is not baseline DCT.");
					return;
				}

				case 0xFFCC: {
					/* DAC ( Define arithmetic coding ) */
					fail("Program doesn't support arithmetic coding. (format error)");
					return;
				}

				case 0xFFDD: // DRI
				{
					restartInterval = readRestartInterval(input);
					break;
				}

				// APP0 to APP13 segments are skipped by their length. APP14 (0xFFEE) is parsed
				// separately for the Adobe transform.
				case 0xFFE0:

				case 0xFFE1:

				case 0xFFE2:

				case 0xFFE3:

				case 0xFFE4:

				case 0xFFE5:

				case 0xFFE6:

				case 0xFFE7:

				case 0xFFE8:

				case 0xFFE9:

				case 0xFFEA:

				case 0xFFEB:

				case 0xFFEC:

				case 0xFFED: {
					skipSegment(input);
					break;
				}

				case 0xFFEE: {
					readAdobeMarker(input);
					break;
				}

				case 0xFFEF: {
					skipSegment(input);
					break;
				}

				// The comment text is read only to consume it; the result is not kept.
				case 0xFFFE: {
					readComment(input);
					break;
				}

				// Only a value whose high byte is not FF fails here. Other unlisted markers pass
				// with nothing read, so the following two bytes are taken as the next marker.
				default: {
					if ((marker >> 8) != 0xFF) {
						fail("ERROR: format error! (decode)");
					}
				}
				}

				// Reads the marker for the next pass of the loop; once it is SOS, the loop ends
				// with the input just after the SOS marker.
				marker = readTwoBytes(input);
			}

			// The SOS segment itself is read inside decodeScans.
			decodeScans(scanHeader, image, dcPredictors, input);
			image.writeTo(sink);
		} else {
			fail("Not a JPEG file");
		}
	}

	/**
	 * Allocates componentCount bytes per pixel; for example, a 100x50 three-component frame needs
	 * 15000 bytes. For each SOS, it maps every scan component to its frame component by selector,
	 * copies that component's quantization table and sampling factors into components, and then
	 * decodes MCUs until a marker appears. It returns the marker that stopped decoding.
	 */
	private final int decodeScans(ScanHeader scan, ImageBuffer image,
			int[] dcPredictors, InputStream source) throws IOException {
		int marker = 0;
		int scanNumber = 0;
		imageWidth = frameHeader.getWidth();
		imageHeight = frameHeader.getHeight();
		componentCount = frameHeader.getComponentCount();
		image.allocate(imageWidth, imageHeight, componentCount);

		while (true) {
			scan.readSos(source);
			scanComponentCount = scan.getCount();
			adjustColorMode();

			FrameComponent[] frameComps = frameHeader.getComponents();
			FrameComponent matched = null;

			ScanComponent[] scanComps = scan.getComponents();
			int blockTotal = 0;

			for (int comp = 0; comp < scanComponentCount; comp++) {
				BlockComponent block = components[comp];
				int selector = scanComps[comp].getSelector();

				// If no frame component has the selector, matched is left at the last one
				// compared.
				for (int k = 0; k < frameComps.length; k++) {
					matched = frameComps[k];

					if (selector == matched.getId()) {
						break;
					}
				}

				int tableId = matched.getQuantTableId();
				block.quantTable = quantTables.getTables()[tableId];

				int h = matched.getHorizontalSampling();
				int v = matched.getVerticalSampling();

				block.horizontalFactor = h;
				block.verticalFactor = v;

				// The maxima only grow within one image, because decodeStream is the place that
				// sets them back to zero.
				if (maxHorizontalSampling < h) {
					maxHorizontalSampling = h;
				}

				if (maxVerticalSampling < v) {
					maxVerticalSampling = v;
				}

				// For example, a component sampled 2x2 needs four blocks per MCU, which fills all
				// four slots of BlockComponent.coefficients.
				block.blockCount = h * v;
			}

			// A single-component scan is not interleaved, so each MCU is one 8x8 block whatever
			// sampling the frame declares.
			if (scanComponentCount == 1) {
				BlockComponent block = components[0];
				block.horizontalFactor = 1;
				block.verticalFactor = 1;
				block.blockCount = 1;
				maxHorizontalSampling = 1;
				maxVerticalSampling = 1;
			}

			while (true) {
				// A fresh BitState and zeroed DC predictors start every restart interval. Leftover
				// bits before a restart marker are padding and are discarded.
				BitState bits = new BitState();

				for (int k = 0; k < 4; k++) {
					dcPredictors[k] = 0;
				}

				if (restartInterval == 0) {
					// Original Sequential JPEG
					while (true) {
						marker = decodeBlocks(source, dcPredictors, bits);

						if (marker != 0) {
							// 0xFFFF means decodeBits saw FF followed by FF, which are fill bytes.
							// The loop skips further FFs to find the real marker. For example, FF
							// FF FF D9 gives 0xFFD9: decodeBits consumed the first two bytes, and
							// this loop reads FF and then D9.
							if (marker == 0xFFFF) {
								int next;

								do {
									next = readByte(source);
								} while (next == 0xFF);
								marker = 0xFF00 + next;
							}

							break;
						}

						// Pixels are emitted only for an MCU that decoded completely without
						// meeting a marker.
						emitBlocks(image);
					}

					break;
				} else {
					// Spec-allowed Restart marker mode JPEG
					int k = 0;

					while (true) {
						if (k >= restartInterval) {
							break;
						}

						// Decodes exactly restartInterval MCUs, unless a marker cuts the interval
						// short and ends the scan.
						marker = decodeBlocks(source, dcPredictors, bits);

						if (marker != 0) {
							break;
						}

						emitBlocks(image);
						k++;
					}

					if (marker != 0) {
						break;
					}

					// After a full interval, the next byte must be FF. Fill FFs are skipped. RST0
					// to RST7 (D0 to D7) start the next interval, while any other marker, such as
					// EOI after the last interval, ends the scan.
					marker = readByte(source);

					if (marker == 0xFF) {
						do {
							marker = readByte(source);
						} while (marker == 0xFF);

						if (marker >= 0xD0 && marker <= 0xD7) {
							// Continue when valid restart marker is found
							continue;
						} else {
							marker = 0xFF00 + marker;
							break;
						}
					} else {
						fail("ERROR: format error! (decode)");
						break;
					}
				}
			}

			// check for a possible marker: DNL after the second scan
			if (marker == 0xFFDC && scanNumber == 1) {
				readRestartInterval(source);
				marker = readTwoBytes(source);
			}

			// EOI and every marker from FFC0 upward end decoding. That range includes SOS and DHT,
			// so this loop does not read a further SOS.
			if (marker == 0xFFD9 || (0xFFC0 <= marker && marker <= 0xFFFE)) {
				break;
			}

			scanNumber++;
		}

		return marker;
	}

	/**
	 * The DRI length field must be 4. The returned 16-bit value is the number of MCUs between
	 * restart markers. The method is also used to consume a DNL segment.
	 */
	private final int readRestartInterval(InputStream source)
			throws IOException {
		if (readTwoBytes(source) != 4) {
			fail("ERROR: Define number format error [Ld!=4]");
		}

		return readTwoBytes(source);
	}

	/**
	 * The length field counts its own two bytes, so length minus 2 bytes follow. For example, a
	 * length of 6 reads 4 bytes, each widened to a char.
	 */
	private final String readComment(InputStream source) throws IOException {
		int read = 0;
		StringBuffer buffer = new StringBuffer();
		int length = readTwoBytes(source);

		for (read += 2; read < length; read++) {
			buffer.append((char) readByte(source));
		}

		return buffer.toString();
	}

	/**
	 * Consumes length minus 2 payload bytes and returns the declared length.
	 */
	private final int skipSegment(InputStream source) throws IOException {
		int read = 0;
		int length = readTwoBytes(source);

		StringBuffer buffer = new StringBuffer();

		for (read += 2; read < length; read++) {
			if (read < 10) {
				buffer.append((char) readByte(source));
			} else {
				readByte(source);
			}
		}

		return length;
	}

	/**
	 * Reads six identifier bytes and skips the rest of the segment unless they begin with "ADOBE",
	 * compared case-insensitively. Otherwise, three 16-bit reads cover the next six bytes, and the
	 * last of these supplies the transform. For the usual length of 14, read reaches 14 and the
	 * final loop reads nothing.
	 */
	private final int readAdobeMarker(InputStream source) throws IOException {
		int read = 0;
		int length = readTwoBytes(source);

		StringBuffer buffer = new StringBuffer();

		for (read += 2; read < 8; read++) {
			buffer.append((char) readByte(source));
		}

		if (!buffer.toString().toUpperCase().startsWith("ADOBE")) {
			for (; read < length; read++) {
				readByte(source);
			}

			return length;
		}

		readTwoBytes(source);
		readTwoBytes(source);
		int transform = readTwoBytes(source);

		read += 6;

		// Transform 0 maps to NONE and 1 to YCC. Transform 2 maps to mode 4, which emitBlocks uses
		// only for four components. Any other value falls back to NONE.
		switch (transform) {
		case 0: {
			adobeTransform = TRANSFORM_NONE;
			break;
		}

		case 1: {
			adobeTransform = TRANSFORM_YCC;
			break;
		}

		case 2: {
			adobeTransform = 4;
			break;
		}

		default: {
			adobeTransform = TRANSFORM_NONE;
			break;
		}
		}

		for (; read < length; read++) {
			readByte(source);
		}

		return length;
	}

	/**
	 * For one component, mode 8 is set, which emitBlocks ignores because grey is chosen by the
	 * component count. For three components, no Adobe marker means YCC. For four components, every
	 * mode below 3 becomes 3, which writes the samples unchanged, and YCCK mode turns 3 into 4.
	 */
	private final void adjustColorMode() {
		if (scanComponentCount == 1) {
			adobeTransform = 8;
		} else if (scanComponentCount == 3) {
			if (adobeTransform == TRANSFORM_UNSET) {
				adobeTransform = TRANSFORM_YCC;
			}

			if (adobeTransform == TRANSFORM_NONE && useYcckMode) {
				adobeTransform = 2;
			}
		} else if (scanComponentCount == 4) {
			if (adobeTransform < 3) {
				adobeTransform = 3;
			}

			if (adobeTransform == 3 && useYcckMode) {
				adobeTransform = 4;
			}
		}
	}

	/**
	 * Returns -1 at end of stream, as InputStream.read does. An IOException is rethrown with the
	 * read-error message.
	 */
	private final int readByte(InputStream source) throws IOException {
		try {
			return source.read();
		} catch (IOException ex) {
			fail("getByte() read error: " + ex.toString());
		}

		return -1;
	}

	/**
	 * Reads a big-endian 16-bit value. If either byte is missing, the OR with -1 makes the result
	 * -1.
	 */
	private final int readTwoBytes(InputStream source) throws IOException {
		try {
			return source.read() << 8 | source.read();
		} catch (IOException ex) {
			fail("getTwoBytes() read error: " + ex.toString());
		}

		return -1;
	}

	/**
	 * BitState keeps bitCount not-yet-used bits in the low bits of value. When too few are held,
	 * whole bytes are shifted in. A stuffed FF 00 pair adds FF as data and drops the 00. FF
	 * followed by a nonzero byte returns 0xFF00 plus that byte, restores the previous state and
	 * leaves both bytes consumed. For example, with state 101 (3 bits), a request for 5 bits and
	 * next byte C4, the method returns 10111 (23) and keeps 000100 with 6 bits.
	 */
	private final int decodeBits(InputStream source, int count, BitState bits)
			throws IOException {
		int maxRange = 0xFFFF;

		// A count of zero reads nothing; decodeBlocks uses this for a size-0 DC difference.
		if (count == 0) {
			return 0;
		}

		int startCount;
		int bitCount = startCount = bits.getBitCount();
		int value = bits.getValue();
		int startValue = value;
		int markerHigh = 0;
		int markerFound = 0;
		bitCount -= count;

		int bit;
		int remainingValue;
		if (bitCount < 0) {
			while (true) {
				value <<= 8;
				int nextByte = readByte(source);
				value |= nextByte;
				bitCount += 8;

				// 0xFF is followed either by a stuffed zero byte or by a marker
				if (nextByte == 0xFF) {
					markerHigh = readByte(source);

					if (markerHigh != 0) {
						bitCount -= 8;
						value <<= 8;
						markerFound = 1;
						break;
					}

					markerFound = 0;
				}

				if (bitCount >= 0) {
					break;
				}
			}
		}

		bit = value >> bitCount;
		// Because >> binds tighter than &, this masks value with 0xFFFF shifted right by 16 -
		// bitCount, which keeps exactly the low bitCount bits.
		remainingValue = value & maxRange >> 16 - bitCount;

		if (markerFound != 0) {
			bit = 65280 | markerHigh;
			bits.setBitCount(startCount);
			bits.setValue(startValue);
		} else {
			bits.setBitCount(bitCount);
			bits.setValue(remainingValue);
		}

		return bit;
	}

	/**
	 * Clamps to 0..255; for example, -5 becomes 0. A one-component image keeps only the low byte
	 * in ImageBuffer, so the grey value is stored and the constant high bytes are dropped.
	 */
	private final int gray2Argb(int value) {
		int clamped = value;

		if (clamped < 0) {
			clamped = 0;
		} else if (clamped > 255) {
			clamped = 255;
		}

		return 0xFFFFFF00 | clamped;
	}

	/**
	 * Converts with the JFIF YCbCr equations, truncating toward zero. For example, Y=100, Cb=128,
	 * Cr=200 gives R=100+100=200, G=100-51=49 and B=100. With three bytes per pixel, ImageBuffer
	 * stores R, G and B and drops the alpha byte.
	 */
	private final int ycc2Argb(int y, int cb, int cr) {
		int r = y + (int) (1.402 * (cr - 128));

		if (r < 0) {
			r = 0;
		} else if (r > 255) {
			r = 255;
		}

		int g = y - (int) (0.3441400 * (cb - 128) + 0.71414 * (cr - 128));

		if (g < 0) {
			g = 0;
		} else if (g > 255) {
			g = 255;
		}

		int b = y + (int) (1.772 * (cb - 128));

		if (b < 0) {
			b = 0;
		} else if (b > 255) {
			b = 255;
		}

		return 0xFF000000 | (r << 16) + (g << 8) + b;
	}

	/**
	 * Packs the inverted RGB channels into the three high bytes and k into the low byte. A
	 * four-byte pixel is therefore stored as 255-R, 255-G, 255-B, K.
	 */
	private final int ycc2ArgbInverted(int y, int cb, int cr, int k) {
		int r = y + (int) (1.402 * (cr - 128));

		if (r < 0) {
			r = 0;
		} else if (r > 255) {
			r = 255;
		}

		int g = y - (int) (0.3441400 * (cb - 128) + 0.71414 * (cr - 128));

		if (g < 0) {
			g = 0;
		} else if (g > 255) {
			g = 255;
		}

		int b = y + (int) (1.772 * (cb - 128));

		if (b < 0) {
			b = 0;
		} else if (b > 255) {
			b = 255;
		}

		return packArgb(255 - r, 255 - g, 255 - b, k);
	}

	private final int rgbPixel(int r, int g, int b) {
		int red = r;
		int green = g;
		int blue = b;

		if (red < 0) {
			red = 0;
		} else if (red > 255) {
			red = 255;
		}

		if (green < 0) {
			green = 0;
		} else if (green > 255) {
			green = 255;
		}

		if (blue < 0) {
			blue = 0;
		} else if (blue > 255) {
			blue = 255;
		}

		return 0xFF000000 | (red << 16) + (green << 8) + blue;
	}

	/**
	 * Derives four channels from the four samples with halving and differences, clamps each to
	 * 0..255, and packs them from the high byte down.
	 */
	private final int ycck2Packed(int sample0, int sample1, int sample2, int sample3) {
		// YCCK/CMYK
		int r, g, b, a;

		r = sample3 - sample0 / 2 + sample1 / 2;

		if (r < 0) {
			r = 0;
		} else if (r > 255) {
			r = 255;
		}

		g = sample3 - sample0 / 2 - sample1 / 2;

		if (g < 0) {
			g = 0;
		} else if (g > 255) {
			g = 255;
		}

		b = sample3 + sample0 / 2;

		if (b < 0) {
			b = 0;
		} else if (b > 255) {
			b = 255;
		}

		a = sample3 - sample0 / 2 + sample1 / 2 - sample2;

		if (a < 0) {
			a = 0;
		} else if (a > 255) {
			a = 255;
		}

		return (r << 24) + (g << 16) + (b << 8) + a;
	}

	/**
	 * Clamps each argument to 0..255 and packs them high byte first. In four-byte pixels, mode 3
	 * therefore stores the samples in their original order.
	 */
	private final int packArgb(int alpha, int red, int green, int blue) {
		int a = alpha;
		int r = red;
		int g = green;
		int b = blue;

		if (a < 0) {
			a = 0;
		} else if (a > 255) {
			a = 255;
		}

		if (r < 0) {
			r = 0;
		} else if (r > 255) {
			r = 255;
		}

		if (g < 0) {
			g = 0;
		} else if (g > 255) {
			g = 255;
		}

		if (b < 0) {
			b = 0;
		} else if (b > 255) {
			b = 255;
		}

		return (a << 24) + (r << 16) + (g << 8) + b;
	}

	/**
	 * Complements the three inputs, takes their minimum as K and removes K from each. For example,
	 * inputs 0, 0, 0 give C=M=Y=0 and K=255, which packs as 255, 255, 255, 0.
	 */
	private final int cmyk2Argb(int cyan, int magenta, int yellow) {
		int c = 255 - cyan;
		int m = 255 - magenta;
		int y = 255 - yellow;

		int k = Math.min(Math.min(c, m), y);
		c = Math.min(255, Math.max(0, c - k));
		m = Math.min(255, Math.max(0, m - k));
		y = Math.min(255, Math.max(0, y - k));
		k = Math.min(255, Math.max(0, k));

		return packArgb(255 - y, 255 - m, 255 - c, 255 - k);
	}

	/**
	 * Fixed-point form of the YCbCr conversion: 91881, 22554, 46802 and 116130 divided by 65536
	 * give about 1.402, 0.344, 0.714 and 1.772. The shift rounds negative products down rather
	 * than toward zero.
	 */
	private final int ycc2ArgbFixed(int y, int cb, int cr) {
		int ry = y;

		if (ry < 0) {
			ry = 0;
		}

		int r = ry + (91881 * (cr - 128) >> 16);

		if (r < 0) {
			r = 0;
		} else if (r > 255) {
			r = 255;
		}

		int g = ry - (22554 * (cb - 128) + 46802 * (cr - 128) >> 16);

		if (g < 0) {
			g = 0;
		} else if (g > 255) {
			g = 255;
		}

		int b = ry + (116130 * (cb - 128) >> 16);

		if (b < 0) {
			b = 0;
		} else if (b > 255) {
			b = 255;
		}

		return 0xFF000000 | (r << 16) + (g << 8) + b;
	}

	/**
	 * Reused on every emitBlocks call, so no arrays are allocated per MCU.
	 */
	private int[] blockIndices = new int[4];
	private int[] sampleBuffer = new int[4];

	/**
	 * Walks the MCU as maxVerticalSampling by maxHorizontalSampling cells of 8x8 pixels. For each
	 * cell and each component, it picks the block and the sample inside it, which replicates
	 * subsampled chroma over several pixels. Pixels past the image edge are walked but not
	 * written. Afterwards the cursor moves one MCU right, or wraps to the next MCU row.
	 */
	private final void emitBlocks(ImageBuffer image) {
		int by;
		int bx;
		int i;
		int pix;
		BlockComponent component;
		int[] indices = blockIndices;
		int[] samples = sampleBuffer;
		int baseX = curX;
		int baseY = curY;

		for (by = 0; by < maxVerticalSampling; by++) {
			for (bx = 0; bx < maxHorizontalSampling; bx++) {
				for (i = 0; i < scanComponentCount; i++) {
					// Select the correct block in the MCU.
					component = components[i];
					// For a component at full resolution in a 2x2 MCU, this gives by*2+bx, so
					// blocks 0 to 3. For a 1x1 component it always gives block 0.
					indices[i] = (by / (maxVerticalSampling / component.verticalFactor)
							* maxHorizontalSampling + bx / (maxHorizontalSampling / component.horizontalFactor));
				}

				curX = baseX + (bx << 3);
				curY = baseY + (by << 3);

				for (pix = 0; pix < 64; pix++) {
					if (curX < imageWidth && curY < imageHeight) {
						int row = pix >>> 3;
						int col = pix & 0x7;

						for (i = 0; i < scanComponentCount; i++) {
							component = components[i];
							// Gives the sample column for pixel column col. For example, with h=1
							// in a 2x2 MCU, the right cell (bx=1) at col 6 reads column 6/2 + 1*4
							// = 7, so each chroma sample covers two pixels.
							int sx = col
									/ (maxHorizontalSampling / component.horizontalFactor)
									+ bx
									* ((component.horizontalFactor << 3) / maxHorizontalSampling & 7);
							int index = row
									/ (maxVerticalSampling / component.verticalFactor)
									+ by
									* ((component.verticalFactor << 3) / maxVerticalSampling & 7);
							samples[i] = component.coefficients[indices[i]][(index << 3)
									| sx];
						}

						if (scanComponentCount == 1) {
							image.setPixel(curX, curY, gray2Argb(samples[0]));
						} else if (scanComponentCount == 3) {
							switch (adobeTransform) {
							case TRANSFORM_YCC: {
								image.setYccPixel(curX, curY, samples[0],
										samples[1], samples[2]);
								break;
							}

							case TRANSFORM_NONE: {
								image
										.setPixel(curX, curY, rgbPixel(
												samples[0], samples[1],
												samples[2]));
								break;
							}

							case 2: {
								image.setPixel(curX, curY, ycc2ArgbFixed(
										samples[0], samples[1], samples[2]));
								break;
							}

							default: {
								image.setPixel(curX, curY, ycc2Argb(
										samples[0], samples[1], samples[2]));
								break;
							}
							}
						} else if (scanComponentCount == 4) {
							if (adobeTransform == 4) {
								image.setPixel(curX, curY, ycc2ArgbInverted(
										samples[0], samples[1], samples[2],
										samples[3]));
							} else if (adobeTransform == 5) {
								image.setPixel(curX, curY, ycck2Packed(
										samples[0], samples[1], samples[2],
										samples[3]));
							} else if (adobeTransform == 3) {
								image
										.setPixel(curX, curY, packArgb(
												samples[0], samples[1],
												samples[2], samples[3]));
							}
						}
					}

					curX++;

					// curX starts at a multiple of 8 in every cell, so this wraps to the next row
					// after eight pixels.
					if ((curX % (1 << 3)) == 0) {
						curY++;
						curX -= (1 << 3);
					}
				}
			}
		}

		// For example, a 2x2 MCU at (16,0) in a 40-wide image moves to (32,0). The next step
		// reaches 48, which is at least 40, so decoding continues at (0,16).
		curX = baseX + (maxHorizontalSampling << 3);

		if (curX >= imageWidth) {
			curX = 0;
			curY = baseY + (maxVerticalSampling << 3);
		} else {
			curY -= maxVerticalSampling << 3;
		}
	}

	/**
	 * Decodes one MCU: for each scan component in order, it decodes blockCount blocks one after
	 * another. It returns 0 when the MCU completes, or the marker code that interrupted it.
	 */
	private final int decodeBlocks(InputStream source, int[] dcPredictors,
			BitState bits) throws IOException {
		int marker = 0;
		int huffmanSymbol;
		int blockComponent;
		int zz;
		int blockLoop1;
		int[] quant;
		int markerFound = 0;
		int coefficient;
		int valueBits;
		int saveVal;
		int runLength;
		int blockLoop2;
		int k;

		for (blockComponent = 0; blockComponent < scanComponentCount; blockComponent++) {
			BlockComponent component = components[blockComponent];
			quant = component.quantTable;

			for (blockLoop1 = 0; blockLoop1 < component.blockCount; blockLoop1++) {
				// Initialize the work buffer.
				for (k = 0; k < coefficients.length; k++) {
					coefficients[k] = 0;
				}

				int dcTable = scanHeader.getComponents()[blockComponent]
						.getDcTable();
				huffmanSymbol = huffmanTables.decodeSymbol(source, dcTable,
						DC_TABLE_CLASS, bits);

				// decodeBits marker codes are at least 0xFF00, and decodeSymbol's end-of-input
				// result is 0xFFD9, so any such value passes the marker straight up.
				if (huffmanSymbol >= 0xFF) {
					return huffmanSymbol;
				}

				if (huffmanSymbol == 0) {
					coefficient = 0;
				} else {
					valueBits = decodeBits(source, huffmanSymbol, bits);

					// Sign-extends the difference. For example, size 3 with bits 010 (2) is below
					// 4, so the value is 2 - 8 + 1 = -5, while bits 110 (6) stay +6.
					if (valueBits < 1 << huffmanSymbol - 1) {
						coefficient = valueBits + (-1 << huffmanSymbol) + 1;
					} else {
						coefficient = valueBits;
					}
				}

				// The DC value is coded as a difference from the previous block of the same
				// component, and that running value is reset at every restart interval.
				coefficient += dcPredictors[blockComponent];
				dcPredictors[blockComponent] = coefficient;

				/* Construct the DC coefficient */
				coefficients[0] = coefficient * quant[0];

				int acTable = scanHeader.getComponents()[blockComponent]
						.getAcTable();

				for (blockLoop2 = 1; blockLoop2 < 64; blockLoop2++) {
					huffmanSymbol = huffmanTables.decodeSymbol(source, acTable,
							AC_TABLE_CLASS, bits);

					if (huffmanSymbol >= 0xFF) {
						marker = huffmanSymbol;
						markerFound = 1;
						break;
					}

					// An AC symbol carries a zero run in its high nibble and a bit size in its low
					// nibble.
					saveVal = huffmanSymbol & 15;
					runLength = huffmanSymbol >> 4;

					// Size 0 with run 15 skips 16 zeros, since the loop adds one more. Size 0 with
					// any other run ends the block.
					if (saveVal == 0) {
						if (runLength != 15) {
							break;
						}

						blockLoop2 += 15;
					} else {
						// Corrupt runs that take the index past 63 throw
						// ArrayIndexOutOfBoundsException, which the fallback in decodeTo catches.
						blockLoop2 += runLength;
						zz = decodeBits(source, saveVal, bits);

						if (zz < 1 << saveVal - 1) {
							zz += (-1 << saveVal) + 1;
						}

						// The quantization table is stored in zigzag order as read from DQT, so
						// the same index dequantizes the value.
						coefficients[blockLoop2] = zz * quant[blockLoop2];
					}
				}

				// This runs even when a marker cut the block short, so the partly decoded block is
				// transformed before the marker is returned.
				applyIdct(component.coefficients[blockLoop1]);

				if (markerFound != 0) {
					return marker;
				}
			}
		}

		return marker;
	}

	/**
	 * Scatters the zigzag-ordered coefficients into row-major positions, so that k=2 lands at
	 * index 8 (row 1, column 0). It then transforms the block in place into samples.
	 */
	private final void applyIdct(int[] block) {
		int[] zigzag = ZIGZAG_ORDER;
		int[] source = this.coefficients;

		for (int k = 0; k < 64; k++) {
			block[zigzag[k]] = source[k];
		}

		idct.transform(block);
	}

	/**
	 * Returns the compression type handled by this decoder.
	 */
	@Override
	public CompressionType getCompressionType() {
		return ImageCompressor.DCTDECODE_COMPRESSION;
	}

	@Override
	public ImageCompressor getImageCompressor() {
		// Returns a new DctDecode built with an empty string on every call.
		return new DctDecode("");
	}

	/**
	 * Creates a new decoder; the passed in Parameter Handler is not used.
	 */
	public static Object createFromParm(ParmHandler handler) {
		return new DctDecoder();
	}

	/**
	 * Stores the DCT compressor type into the passed in Parameter Handler.
	 */
	@Override
	public void saveIntoParm(ParmHandler handler) throws ParmException {
		((CompressorParm) handler).setCompressorType(CompressorType.DCT);
	}

	/**
	 * Reports values from the most recent decode run; they are meaningful only after decodeTo has
	 * run on this instance.
	 */
	protected int getWidth() {
		return imageWidth;
	}

	protected int getHeight() {
		return imageHeight;
	}

	protected int getMaxHorizontalSampling() {
		return maxHorizontalSampling;
	}

	protected int getMaxVerticalSampling() {
		return maxVerticalSampling;
	}

	protected int getAdobeTransform() {
		return adobeTransform;
	}

	protected int getComponentCount() {
		return componentCount;
	}

	protected int getScanComponentCount() {
		return scanComponentCount;
	}

	class ImageBuffer {
		private int width;
		private int height;
		private int bytesPerPixel;
		private byte[] data;

		/**
		 * Allocates width times height times bpp bytes; bpp is the frame component count.
		 */
		private final void allocate(int w, int h, int bpp) {
			width = w;
			height = h;
			bytesPerPixel = bpp;
			data = new byte[(width * height) * bytesPerPixel];
		}

		/**
		 * Writes the low bytesPerPixel bytes of argb from high to low. For three bytes per pixel
		 * the shifts are 16, 8 and 0, which stores R, G and B.
		 */
		private final void setPixel(int x, int y, int argb) {
			int offset = (x + y * width) * bytesPerPixel;
			int shift = (bytesPerPixel - 1) << 3;

			for (int k = 0; k < bytesPerPixel; k++) {
				data[offset++] = (byte) (argb >> shift);
				shift -= 8;
			}
		}

		/**
		 * Writes three bytes per pixel, so it relies on a three-component frame.
		 */
		private final void setYccPixel(int x, int y, int yy, int cb, int cr) {
			byte[] target = this.data;
			int offset = (x + y * width) * bytesPerPixel;
			int crOffset = cr - 128;
			int cbOffset = cb - 128;

			int r = yy + (int) (1.402 * crOffset);

			if (r < 0) {
				r = 0;
			} else if (r > 255) {
				r = 255;
			}

			target[offset++] = (byte) r;

			int g = yy
					- (int) (0.3441400 * cbOffset + 0.71414 * crOffset);

			if (g < 0) {
				g = 0;
			} else if (g > 255) {
				g = 255;
			}

			target[offset++] = (byte) g;

			int b = yy + (int) (1.772 * cbOffset);

			if (b < 0) {
				b = 0;
			} else if (b > 255) {
				b = 255;
			}

			target[offset++] = (byte) b;
		}

		/**
		 * Closes sink on success as well as on failure. decodeOwn passes a ByteArrayOutputStream
		 * here, where closing has no effect.
		 */
		private final void writeTo(OutputStream sink) throws IOException {
			if (sink != null) {
				try {
					sink.write(data);
					sink.flush();
				} catch (IOException ex) {
					fail("Write out exception");
				} finally {
					if (sink != null) {
						sink.close();
					}
				}
			}
		}

		// For callers that wish to use the internal buffer.
		private final byte[] getData() throws IOException {
			return data;
		}
	}

	class FrameHeader {
		private int length;
		private int precision;
		private int height;
		private int width;
		private int componentCount;
		private FrameComponent[] components;

		/**
		 * Reads nothing and returns 0 for markers outside FFC0 to FFCF. The fixed part counts 8
		 * bytes and each component adds 3, so a three-component frame must declare a length of 17.
		 * The sample precision is stored but not checked.
		 */
		private final int readSof(InputStream source, int sofMarker)
				throws IOException {
			int count = 0;
			int saveVal = 0;
			int marker = sofMarker;

			if ((marker < 0xFFC0) || (marker > 0xFFCF)) {
				return 0;
			}

			length = readTwoBytes(source);
			precision = readByte(source);

			height = readTwoBytes(source);
			width = readTwoBytes(source);
			componentCount = readByte(source);

			// Read the frame header
			count += 8;

			components = new FrameComponent[componentCount];

			for (saveVal = 0; saveVal < componentCount; saveVal++) {
				components[saveVal] = new FrameComponent();
			}

			for (saveVal = 0; saveVal < componentCount; saveVal++) {
				// Read the component parameters
				if (count > length) {
					fail("ERROR: frame format error");
				}

				int id = readByte(source);
				int sampling = readByte(source);

				count += 2;

				components[saveVal].setId(id);
				components[saveVal].setHorizontalSampling(sampling >> 4);
				components[saveVal].setVerticalSampling(sampling & 0xF);

				int quantId = readByte(source);

				components[saveVal].setQuantTableId(quantId);

				count++;
			}

			if (count != length) {
				fail("ERROR: frame format error [Lf!=count]");
			}

			return 1;
		}

		private final FrameComponent[] getComponents() {
			return components;
		}

		private final int getComponentCount() {
			return componentCount;
		}

		@SuppressWarnings("unused")
		private final int getPrecision() {
			return precision;
		}

		private final int getHeight() {
			return height;
		}

		private final int getWidth() {
			return width;
		}
	}

	/**
	 * Holds one SOF component entry: its id, horizontal and vertical sampling factors, and
	 * quantization table number.
	 */
	class FrameComponent {
		private int id;
		private int horizontalSampling;
		private int verticalSampling;
		private int quantTableId;

		public FrameComponent() {
		}

		private final void setId(int id) {
			this.id = id;
		}

		private final int getId() {
			return id;
		}

		private final void setHorizontalSampling(int horizontalSampling) {
			this.horizontalSampling = horizontalSampling;
		}

		private final int getHorizontalSampling() {
			return horizontalSampling;
		}

		private final void setVerticalSampling(int verticalSampling) {
			this.verticalSampling = verticalSampling;
		}

		private final int getVerticalSampling() {
			return verticalSampling;
		}

		private final void setQuantTableId(int quantTableId) {
			this.quantTableId = quantTableId;
		}

		private final int getQuantTableId() {
			return quantTableId;
		}
	}

	class ScanHeader {
		private int length;
		private int count;
		private int spectralStart;
		private int spectralEnd;
		private int successiveHigh;
		private int successiveLow;
		private ScanComponent[] components;

		/**
		 * Counts 3 bytes for the length and component count, 2 per component and 3 for the
		 * spectral and approximation fields. A three-component scan must therefore declare a
		 * length of 12. The spectral fields are stored, but decodeBlocks always decodes
		 * coefficients 0 to 63.
		 */
		final int readSos(InputStream source) throws IOException {
			int table;
			int count = 0;
			length = readTwoBytes(source);
			this.count = readByte(source);
			components = new ScanComponent[this.count];

			// Scan header parameters
			count += 3;

			for (int k = 0; k < this.count; k++) {
				// Read the scan component parameters
				if (count > length) {
					fail("ERROR: scan header format error");
				}

				components[k] = new ScanComponent();
				components[k].setSelector(readByte(source));

				table = readByte(source);

				count += 2;

				components[k].setDcTable(table >> 4);
				components[k].setAcTable(table & 0xF);
			}

			// Spectral parameters
			spectralStart = readByte(source);
			spectralEnd = readByte(source);

			table = readByte(source);
			count += 3;

			successiveHigh = table >> 4;
			successiveLow = table & 0xF;

			if (count != length) {
				fail("ERROR: scan header format error [count!=Ns]");
			}

			return 1;
		}

		private final int getCount() {
			return count;
		}

		private final ScanComponent[] getComponents() {
			return components;
		}

		@SuppressWarnings("unused")
		private final int getSpectralStart() {
			return spectralStart;
		}

		@SuppressWarnings("unused")
		private final int getSpectralEnd() {
			return spectralEnd;
		}

		@SuppressWarnings("unused")
		private final int getSuccessiveHigh() {
			return successiveHigh;
		}

		@SuppressWarnings("unused")
		private final int getSuccessiveLow() {
			return successiveLow;
		}
	}

	/**
	 * Holds one SOS entry: the frame component selector and the DC and AC Huffman table numbers
	 * from its two nibbles.
	 */
	class ScanComponent {
		private int selector;
		private int dcTable;
		private int acTable;

		public ScanComponent() {
		}

		private final void setSelector(int selector) {
			this.selector = selector;
		}

		private final int getSelector() {
			return selector;
		}

		private final void setDcTable(int dcTable) {
			this.dcTable = dcTable;
		}

		private final int getDcTable() {
			return dcTable;
		}

		private final void setAcTable(int acTable) {
			this.acTable = acTable;
		}

		private final int getAcTable() {
			return acTable;
		}
	}

	class QuantTables {
		private int length;

		// Quantization table data:
		private byte[] precisions = new byte[4];
		private boolean[] defined = new boolean[4];
		private int[][] tables = new int[4][64];

		private QuantTables() {
			for (int i = 0; i < 4; i++) {
				defined[i] = false;
			}
		}

		/**
		 * One DQT segment may hold several tables. Each costs 1 byte plus 64 one-byte values when
		 * the high nibble is 0, or 64 two-byte values when it is 1. Two 8-bit tables therefore
		 * need a length of 2 + 130 = 132. Values are kept in the order they are read.
		 */
		private final int readDqt(InputStream source) throws IOException {
			int precision;
			int id;
			int count = 0;
			int i = 0;
			int tq = 0;
			length = readTwoBytes(source);

			for (count += 2; count < length;) {
				precision = readByte(source);

				count++;

				id = precision & 15;

				if (id > 3) {
					fail("ERROR: Quantization table ID > 3");
				}

				precisions[id] = (byte) (precision >> 4);

				if (precisions[id] == 0) {
					precisions[id] = 8;
				} else if (precisions[id] == 1) {
					precisions[id] = 16;
				} else {
					fail("ERROR: Quantization table precision error");
				}

				defined[id] = true;

				if (precisions[id] == 8) {
					for (i = 0; i < 64; i++) {
						if (count > length) {
							fail("ERROR: Quantization table format error");
						}

						tq = readByte(source);
						tables[id][i] = tq;
						count++;
					}

					continue;
				} else if (precisions[id] == 16) {
					for (i = 0; i < 64; i++) {
						if (count > length) {
							fail("ERROR: Quantization table format error");
						}

						tq = readTwoBytes(source);
						tables[id][i] = tq;
						count += 2;
					}
				}
			}

			if (count != length) {
				fail("ERROR: Quantization table error [count!=Lq]");
			}

			return 1;
		}

		private final int[][] getTables() {
			return tables;
		}

		@SuppressWarnings("unused")
		private final boolean[] getDefined() {
			return defined;
		}
	}

	class HuffmanTables {
		private int length;

		// Huffman table data:
		private boolean[] tablePresent = new boolean[4];
		private boolean[][] tableClassPresent = new boolean[4][2];
		private int[][][] codeCounts = new int[4][2][16];
		private int[][][] maxCodes = new int[4][2][16];
		private int[][][] firstCodes = new int[4][2][16];
		private int[][][] valueOffsets = new int[4][2][16];
		private int[][][] codeLengths = new int[4][2][256];
		private int[][][] codes = new int[4][2][256];
		private int[][][] symbols = new int[4][2][256];

		private HuffmanTables() {
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 2; j++) {
					tableClassPresent[i][j] = false;
				}

				tablePresent[i] = false;
			}
		}

		/**
		 * One DHT segment may hold several tables. Each has a class/id byte, 16 counts of codes
		 * per length and then the symbols. The method then builds canonical codes and, for each
		 * length, the first code, the last code and the symbol offset that decodeSymbol needs.
		 */
		final int readDht(InputStream source) throws IOException {
			int count = 0;
			length = readTwoBytes(source);

			for (count += 2; count < length;) {
				int table;
				int tableClass = readByte(source);
				count++;
				table = tableClass & 15;

				if (table > 3) {
					fail("ERROR: Huffman table ID > 3");
				}

				tableClass >>= 4;

				if (tableClass > 2) {
					fail("ERROR: Huffman table [Table class > 2 ]");
				}

				tableClassPresent[table][tableClass] = true;

				for (int codeLength = 0; codeLength < 16; codeLength++) {
					codeCounts[table][tableClass][codeLength] = readByte(source);
					count++;
				}

				int i = 0;
				int codesOfThisLength = 0;

				for (int codeLength = 0; codeLength < 16; codeLength++) {
					for (int n = 0; n < codeCounts[table][tableClass][codeLength]; n++) {
						if (count > length) {
							fail("ERROR: Huffman table format error [count>Lh]");
						}

						codeLengths[table][tableClass][i] = codeLength + 1;
						int huffval = readByte(source);
						count++;
						symbols[table][tableClass][i] = huffval;
						i++;
					}
				}

				// Assign the canonical code to each symbol.
				int code = 0;
				int curLength = 0;

				// Codes of one length count up, and a longer length shifts the next code left by
				// the length difference. For lengths 2, 2, 3 this gives 00, 01 and 100. A length
				// of 0 marks the end of the symbols.
				for (i = 0; i < codeLengths[table][tableClass].length; i++) {
					int size = codeLengths[table][tableClass][i];

					if (size == curLength) {
						code = code + 1;
						codes[table][tableClass][i] = code;
					} else {
						if (i != 0) {
							code = (code + 1) << (size - curLength);
						}

						if (codeLengths[table][tableClass][i] == 0) {
							break;
						}

						codes[table][tableClass][i] = code;
						curLength = codeLengths[table][tableClass][i];
					}
				}

				i = 0;

				for (int codeLength = 0; codeLength < 16; codeLength++) {
					if (codeLength > 16) {
						fail("error");
					}

					// A length with no codes gets -1 as its last code, and no read value is ever
					// at or below -1.
					if ((codeCounts[table][tableClass][codeLength] == 0)) {
						maxCodes[table][tableClass][codeLength] = -1;
					} else {
						valueOffsets[table][tableClass][codeLength] = i;
						firstCodes[table][tableClass][codeLength] = codes[table][tableClass][i];
						i = (i + codeCounts[table][tableClass][codeLength] - 1);
						maxCodes[table][tableClass][codeLength] = codes[table][tableClass][i];
						i++;
					}
				}
			}

			if (count != length) {
				fail("ERROR: Huffman table format error [count!=Lf]");
			}

			return 1;
		}

		/**
		 * Reads one bit at a time and tests after each bit whether the code so far is within the
		 * codes of that length. With codes 00, 01 and 100, bits 1, 0, 0 fail at lengths 1 and 2
		 * and then match 4 at length 3, which gives symbol offset 2 + 4 - 4 = 2. If nothing
		 * matches within 16 bits, it returns 0, which is a zero DC size or an AC end of block.
		 */
		private final int decodeSymbol(InputStream source, int tableNumber,
				int tableClass, BitState bits) throws IOException {
			int index = 0;
			int code = 0;

			for (int length = 0; length < 16; length++) {
				int bit = decodeBits(source, 1, bits);

				// decodeBits yields -1 when input has run out, and that is reported as EOI.
				if (bit == -1) {
					return 0xFFD9;
				}

				if (bit >= 0xFF00) {
					return bit;
				}

				int value = code + bit;

				if (value <= maxCodes[tableNumber][tableClass][length]) {
					index = valueOffsets[tableNumber][tableClass][length]
							+ value - firstCodes[tableNumber][tableClass][length];
					return symbols[tableNumber][tableClass][index];
				}

				code = value << 1;
			}

			return 0;
		}
	}

	/**
	 * Carries undecoded bits between decodeBits calls within one restart interval.
	 */
	class BitState {
		private int value = 0;
		private int bitCount = 0;

		public BitState() {
		}

		private final void setValue(int value) {
			this.value = value;
		}

		private final void setBitCount(int bitCount) {
			this.bitCount = bitCount;
		}

		private final int getValue() {
			return value;
		}

		private final int getBitCount() {
			return bitCount;
		}
	}

	/**
	 * Computes the 8x8 inverse DCT as the product of the transposed basis, the coefficients and
	 * the basis, then level-shifts by 128 and rounds. For example, a block with only a DC value of
	 * 80 gives 80/8 = 10 everywhere, so every sample is 138.
	 */
	private class InverseDct {
		public double[] basis = new double[64];
		public double[] basisTransposed = new double[64];
		public double normFactor;
		double[] temp;

		public InverseDct() {
			super();
			temp = new double[64];
			normFactor = Math.sqrt(8.0);
			initBasis();
		}

		private final void initBasis() {
			int xy;
			double v;
			double invNorm = 1.0 / normFactor;

			for (int i = 0; i < 8; i++) {
				// Row 0 of the basis is 1/sqrt(8) and the other rows use 1/2, so the transform is
				// orthonormal.
				basis[i] = invNorm;
				basisTransposed[i * 8] = invNorm;
			}

			// Rows 1..7 hold the cosine basis scaled by 1/2.
			v = Math.sqrt(1.0 / 4.0);
			xy = 8;

			for (int u = 1; u < 8; u++) {
				for (int x = 0; x < 8; x++) {
					double basisValue = v
							* Math.cos((2 * x + 1) * u * Math.PI / 16);
					basis[xy++] = basisValue;
					basisTransposed[x * 8 + u] = basisValue;
				}
			}
		}

		/**
		 * Overwrites target with samples clamped to 0..255. Row x of the output comes from the
		 * vertical frequencies and column y from the horizontal ones.
		 */
		public void transform(int target[]) {
			int offset;
			int xy;
			int u;
			int a;
			double sum;

			// First pass: multiply the coefficient rows by the basis.
			xy = 0;

			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					sum = 0.0;
					a = x * 8;

					for (int v = 0; v < 8; v++) {
						sum += target[a++] * basis[v * 8 + y];
					}

					temp[xy++] = sum;
				}
			}

			// Second pass: apply the transposed basis, level shift and clamp.
			u = 0;
			a = 0;

			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					sum = 0.0;
					offset = x * 8;

					for (int v = 0; v < 8; v++) {
						sum += basisTransposed[offset++] * temp[v * 8 + y];
					}

					sum += 128.0;

					if (sum < 0) {
						u = 0;
					} else if (sum > 255) {
						u = 255;
					} else {
						u = (int) Math.round(sum);
					}

					target[a++] = u;
				}
			}
		}
	}

	/**
	 * Per-component settings for the current scan. After applyIdct its coefficients slots hold
	 * pixel samples, one 8x8 block per slot.
	 */
	private static class BlockComponent {
		private int quantTable[];
		private int blockCount;
		private int horizontalFactor;
		private int verticalFactor;
		// Decoded sample blocks for the current MCU.
		private int coefficients[][] = new int[4][64];
	}

	/**
	 * Decodes each file named in args to the same name plus ".result". With no arguments it uses a
	 * file name in the pattern that debugDump writes.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			args = new String[]{"DctDecoder-input_16.jpeg"};
		}

		try {
			for (int i = 0; i < args.length; i++) {
				String name = args[i];
				FileOutputStream out = new FileOutputStream(new File(name
						+ ".result"));
				byte[] fileBytes = FileUtil.getFileBytes(new File(name));
				DctDecoder decoder = new DctDecoder();

				decoder.decodeTo(fileBytes, out);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("Done!");
	}
}
