/*
 * Renders LinearBarcode and DataMatrixBarcode rasters and checks what they encode. pixels unpacks
 * a 1-bit raster into a boolean grid that the other helpers work on. Symbologies ZXing can read go
 * through decode. Code 11, MSI and the two 2-of-5 types are compared as narrow/wide strings from
 * pattern and widths, and POSTNET and PLANET as tall/short strings from postal and postalBars.
 * Rotated DataMatrix rasters are turned back with turnLeft before decoding.
 */
package com.selverix.d2e.api.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.oned.CodaBarReader;
import com.google.zxing.oned.Code128Reader;
import com.google.zxing.oned.Code39Reader;
import com.google.zxing.oned.Code93Reader;
import com.google.zxing.oned.EAN13Reader;
import com.google.zxing.oned.EAN8Reader;
import com.google.zxing.oned.ITFReader;
import com.google.zxing.oned.UPCAReader;
import com.google.zxing.oned.UPCEReader;
import com.selverix.imaging.util.raster.Bitmap;

/** Barcode rasters of LinearBarcode and DataMatrixBarcode, read back with ZXing or by their bars. */
public class BarcodeTest {

	/** Pixels, true = black: getData rows are MSB first, (width+7)/8 bytes, bit 1 = black. */
	private static boolean[][] pixels(Object raster){
		Bitmap b=(Bitmap)raster;
		int w=b.getWidth(), stride=(w+7)/8;
		byte[] data=b.getData(Bitmap.DEFAULT_LAYOUT);
		boolean[][] p=new boolean[b.getHeight()][w];
		for(int y=0;y<p.length;y++){
			for(int x=0;x<w;x++){
				// Row y starts at byte y*stride and pixel x is bit 7-x%8 of byte x/8: for w=40 the
				// stride is 5, and x=10 is bit 5 of the row's second byte.
				p[y][x]=(data[y*stride+x/8]>>(7-x%8)&1)==1;
			}
		}
		assertFalse("the quiet zone is white",p[0][0]);
		return p;
	}

	private static Result decode(boolean[][] p,Reader reader,DecodeHintType... hints) throws Exception{
		int h=p.length, w=p[0].length;
		int[] argb=new int[w*h];
		for(int i=0;i<argb.length;i++){
			// Black pixels become opaque black and white ones opaque white in ARGB; each requested
			// hint is switched on with Boolean.TRUE.
			argb[i]=p[i/w][i%w] ? 0xFF000000 : 0xFFFFFFFF;
		}
		Map<DecodeHintType,Object> map=new EnumMap<>(DecodeHintType.class);
		for(DecodeHintType hint: hints){
			map.put(hint,Boolean.TRUE);
		}
		return reader.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w,h,argb))),map);
	}

	private static int firstBlackRow(boolean[][] p){
		// Scans down until a row holds a bar; runs returns an empty list only for an all-white
		// row.
		int y=0;
		while(runs(p[y]).isEmpty()) y++;
		return y;
	}

	private static int firstBlack(boolean[] row){
		int x=0;
		while(!row[x]) x++;
		return x;
	}

	/** Bar and space widths along a row, from its first bar to its last. */
	private static List<Integer> runs(boolean[] row){
		List<Integer> runs=new ArrayList<>();
		// last ends at the rightmost black pixel, or -1 on an all-white row; the loop then starts
		// at 0 and runs zero times, so firstBlack is never asked to find a bar that is not there.
		int last=row.length-1;
		while(last>=0 && !row[last]) last--;
		for(int x=last<0 ? 0 : firstBlack(row);x<=last;){
			int start=x;
			while(x<=last && row[x]==row[start]) x++;
			// Each run is a stretch of equal pixels, so the list alternates bar, space, bar, and
			// starts and ends with a bar.
			runs.add(x-start);
		}
		return runs;
	}

	/** Code 11, MSI, Industrial and Matrix 2 of 5 as n(arrow)/w(ide) bars and spaces, from the standard tables. */
	private static String pattern(int type,String data){
		String code11="nnnnw"+"wnnnw"+"nwnnw"+"wwnnn"+"nnwnw"+"wnwnn"+"nwwnn"+"nnnww"+"wnnwn"+"wnnnn"+"nnwnn"+"nnwwn"; // 0-9 - *
		String twoOfFive="nnwwn"+"wnnnw"+"nwnnw"+"wwnnn"+"nnwnw"+"wnwnn"+"nwwnn"+"nnnww"+"wnnwn"+"nwnwn";
		StringBuilder s=new StringBuilder();
		if(type==LinearBarcode.CODE11){
			for(char c: ("*"+data+"*").toCharArray()){
				// Digits index the table directly, '-' is entry 10 and '*' entry 11, five elements
				// each: '*' takes characters 55 to 59, "nnwwn".
				int i=c=='-' ? 10 : c=='*' ? 11 : c-'0';
				s.append(code11,5*i,5*i+5).append('n'); // bar space bar space bar, narrow gap
			}
			// Drops the gap added after the closing '*'.
			return s.substring(0,s.length()-1);
		}
		if(type==LinearBarcode.MSI){
			s.append("wn"); // start
			for(char c: data.toCharArray()){
				// Each digit becomes four bits, high bit first; a 1 is a wide bar and narrow
				// space, a 0 a narrow bar and wide space: '5' is 0101, "nwwnnwwn".
				for(int bit=3;bit>=0;bit--) s.append(((c-'0')>>bit&1)==1 ? "wn" : "nw");
			}
			return s.append("nwn").toString(); // stop
		}
		boolean industrial=type==LinearBarcode.IND25;
		s.append(industrial ? "wnwnnn" : "wnnnnn"); // start
		for(char c: data.toCharArray()){
			String digit=twoOfFive.substring(5*(c-'0'),5*(c-'0')+5);
			// "$0n" appends n after every element, so digit 1, "wnnnw", becomes "wnnnnnnnwn";
			// Matrix keeps the five alternating elements and adds one narrow gap.
			s.append(industrial ? digit.replaceAll(".","$0n") : digit+"n"); // Industrial: bars only, narrow spaces
		}
		return s.append(industrial ? "wnnnw" : "wnnnn").toString(); // stop
	}

	/** Runs as n(arrow) and w(ide). */
	private static String widths(List<Integer> runs){
		// The narrowest run sets the unit and a run over 1.5 times it counts as wide, so at scale
		// 2 a 2-pixel run is n and a 4-pixel run is w.
		int narrow=Collections.min(runs);
		StringBuilder s=new StringBuilder();
		for(int r: runs) s.append(r>1.5*narrow ? 'w' : 'n');
		return s.toString();
	}

	/** POSTNET tall (1) and short (0) bars: frame, digits, mod 10 check digit, frame; PLANET swaps the digits'. */
	private static String postal(String digits,boolean planet){
		String table="11000"+"00011"+"00101"+"00110"+"01001"+"01010"+"01100"+"10001"+"10010"+"10100";
		int sum=0;
		for(char c: digits.toCharArray()) sum+=c-'0';
		StringBuilder s=new StringBuilder("1");
		// The check digit is (10 - sum mod 10) mod 10: for 12345 the sum is 15, so 5 is appended.
		// PLANET XORs each character with 1, turning '0' into '1' and back.
		for(char c: (digits+(10-sum%10)%10).toCharArray()){
			for(int i=0;i<5;i++) s.append((char)(table.charAt((c-'0')*5+i)^(planet ? 1 : 0)));
		}
		return s.append('1').toString();
	}

	/** Tall and short bars of a postal raster, read along the bottom row of the (tall) frame bar. */
	private static String postalBars(boolean[][] p){
		// Walks down the first bar's column to its last black row; the frame bar is tall, so that
		// row is the bottom line that every bar reaches.
		int top=firstBlackRow(p), x=firstBlack(p[top]), bottom=top;
		while(p[bottom+1][x]) bottom++;
		StringBuilder s=new StringBuilder();
		for(x=firstBlack(p[bottom]);x<p[0].length;x++){
			// A left edge on the bottom row marks one bar; it is tall when its column is also
			// black on the top row.
			if(p[bottom][x] && !p[bottom][x-1]){
				s.append(p[top][x] ? '1' : '0');
			}
		}
		return s.toString();
	}

	private static boolean[][] turnLeft(boolean[][] p){
		boolean[][] q=new boolean[p[0].length][p.length];
		for(int y=0;y<q.length;y++){
			// q takes p's width as its height; q[y][x] = p[x][w-1-y] turns the grid a quarter
			// counter-clockwise, so p's top-right pixel lands at q[0][0].
			for(int x=0;x<q[0].length;x++) q[y][x]=p[x][p[0].length-1-y];
		}
		return q;
	}

	@Test
	public void linearRastersOfAll18TypesReadBack() throws Exception{
		// Each row holds the type, the text to encode, the expected result, and a ZXing reader or
		// null.
		Object[][] cases={
			// type, text, expected: decoded text where a reader is given, else the data with its check characters
			{LinearBarcode.CODE39,"CODE39-42","CODE39-42",new Code39Reader(true)}, // mod 43 checked by ZXing
			{LinearBarcode.CODE39EXT,"Code39 ext","Code39 ext",new Code39Reader(true,true)},
			{LinearBarcode.INTERLEAVED25,"1234567","12345670",new ITFReader()}, // mod 10 check 0
			{LinearBarcode.INTERLEAVED25,"1234","012348",new ITFReader()}, // weights 3, 1 from the right: check 8, a 0 in front
			{LinearBarcode.CODE11,"0123456789-","0123456789-06",null}, // C 0, K 6 (10+ chars)
			{LinearBarcode.CODABAR,"C40156D","C40156D",new CodaBarReader()},
			{LinearBarcode.MSI,"1234567","12345674",null}, // mod 10 check 4
			{LinearBarcode.UPCA,"01234567890","012345678905",new UPCAReader()},
			{LinearBarcode.IND25,"123456","1234565",null},
			{LinearBarcode.MAT25,"654321","6543211",null},
			{LinearBarcode.CODE93,"CODE 93","CODE 93",new Code93Reader()}, // C and K checked by ZXing
			{LinearBarcode.EAN13,"590123412345","5901234123457",new EAN13Reader()},
			{LinearBarcode.EAN8,"9638507","96385074",new EAN8Reader()},
			{LinearBarcode.UPCE,"1234500006","01234565",new UPCEReader()},
			{LinearBarcode.CODE128,"Selverix-128","Selverix-128",new Code128Reader()},
			{LinearBarcode.CODE93EXT,"Code93 ext","Code93 ext",new Code93Reader()},
			{LinearBarcode.POSTNET,"12345",postal("12345",false),null},
			{LinearBarcode.PLANET,"12345",postal("12345",true),null},
			{LinearBarcode.UCC128,"[01]09501101530003","0109501101530003",new Code128Reader()},
		};
		for(Object[] c: cases){
			for(int scale=1;scale<=2;scale++){
				LinearBarcode bc=new LinearBarcode();
				bc.setType((Integer)c[0]);
				bc.setScale(scale);
				// Each case is drawn at scale 1 without text and at scale 2 with text, so every
				// check must also hold with the text line present.
				bc.setShowText(scale==2);
				boolean[][] p=pixels(bc.getRaster(0,(String)c[1]));
				String what=c[1]+" at scale "+scale;
				if(c[3]!=null){
					// Every reader gets both hints; RETURN_CODABAR_START_END keeps Codabar's start
					// and stop letters in the decoded text.
					Result r=decode(p,(Reader)c[3],DecodeHintType.TRY_HARDER,DecodeHintType.RETURN_CODABAR_START_END);
					assertEquals(what,c[2],r.getText());
					if(c[0].equals(LinearBarcode.UCC128)){
						// ZXing reports the symbology identifier ]C1 for Code 128 with FNC1 in
						// first position.
						assertEquals("FNC1 first: GS1-128","]C1",r.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
					}
				}else if(c[0].equals(LinearBarcode.POSTNET) || c[0].equals(LinearBarcode.PLANET)){
					assertEquals(what,c[2],postalBars(p));
				}else{
					// Measured on the second row of bars; the narrowest run must equal the scale
					// in pixels.
					List<Integer> runs=runs(p[firstBlackRow(p)+1]);
					assertEquals(what,pattern((Integer)c[0],(String)c[2]),widths(runs));
					assertEquals(what+": narrow bar",scale,(int)Collections.min(runs));
				}
			}
		}
	}

	@Test
	public void linearMarginsHeightScaleAndText() throws Exception{
		LinearBarcode bc=new LinearBarcode();
		bc.setType(LinearBarcode.CODE128);
		bc.setScale(2);
		bc.setHeight(0.5); // inch: 1.27 cm, 48 px at 96 dpi
		bc.setTopMargin(50); // 1/100 inch: 48 px
		bc.setLeftMargin(25); // 24 px
		boolean[][] p=pixels(bc.getRaster(0,"MARGINS"));
		int top=firstBlackRow(p);
		List<Integer> runs=runs(p[top]);
		assertEquals(48,top);
		assertEquals(24,firstBlack(p[top]));
		// The raster width is the left margin plus the summed runs plus an equal 24-pixel right
		// margin.
		assertEquals("right quiet zone as the left",p[0].length-24,24+runs.stream().mapToInt(Integer::intValue).sum());
		assertEquals(2,(int)Collections.min(runs));
		// The first bar is still black 47 rows below its top, so the bars are 48 rows tall.
		assertTrue(p[top+47][24]);
		assertEquals("bars between top and bottom margins",48+48+48,p.length);
		bc.setShowText(true);
		boolean[][] q=pixels(bc.getRaster(0,"MARGINS"));
		int text=0;
		// Counts runs between the bottom of the bars and the bottom margin; any run there comes
		// from the text line.
		for(int y=top+48;y<q.length-48;y++) text+=runs(q[y]).size();
		assertTrue("text under the bars",q.length>p.length && text>0);
		bc.setShowText(false);
		bc.setHeight(1); // a whole inch: 2.54 cm, 97 px
		// getHeight gives back the value in inches as it was set.
		assertEquals(1,bc.getHeight(),1e-9);
		assertEquals(48+97+48,pixels(bc.getRaster(0,"MARGINS")).length);
	}

	@Test
	public void codabarStartStopAndUpcEFromUpcA() throws Exception{
		LinearBarcode bc=new LinearBarcode();
		bc.setType(LinearBarcode.CODABAR);
		// start and stop other than A-D fall back to A and B
		assertEquals("A1234B",decode(pixels(bc.getRaster(0,"x1234y")),new CodaBarReader(),
				DecodeHintType.RETURN_CODABAR_START_END).getText());
		bc.setType(LinearBarcode.UPCE);
		// UPC-A 0 + 10 digits + placeholder, zero-suppressed; check digit of the UPC-A
		String[][] upc={{"1200000345","01234505"},{"1230000045","01234531"},{"1234000005","01234543"}};
		for(String[] u: upc){
			assertEquals(u[1],decode(pixels(bc.getRaster(0,u[0])),new UPCEReader()).getText());
		}
	}

	@Test
	public void dataMatrixAtEachRotationAndScaleDecodes() throws Exception{
		String text="Selverix DataMatrix";
		DataMatrixBarcode dm=new DataMatrixBarcode();
		int[] size=new int[3];
		// size is indexed by scale, so only entries 1 and 2 are filled.
		for(int scale=2;scale>=1;scale--){ // one object: scale 2, then back to 1
			dm.setScale(scale);
			for(int rotation=0;rotation<360;rotation+=90){
				boolean[][] p=pixels(dm.getRaster(rotation,text));
				assertEquals(p.length,p[0].length);
				size[scale]=p.length;
				// Turns back one quarter for each 90 degrees: a raster at 270 gets three left
				// turns.
				for(int r=0;r<rotation;r+=90) p=turnLeft(p); // rotation is clockwise
				assertEquals(text,decode(p,new DataMatrixReader(),DecodeHintType.PURE_BARCODE).getText());
			}
		}
		// Doubling the scale doubles the side of the square raster.
		assertEquals(2*size[1],size[2]);
	}

	@Test
	public void emptyTextIsRefused(){
		assertThrows(IllegalArgumentException.class,()->new LinearBarcode().getRaster(0,""));
		assertThrows(IllegalArgumentException.class,()->new DataMatrixBarcode().getRaster(0,""));
	}
}
