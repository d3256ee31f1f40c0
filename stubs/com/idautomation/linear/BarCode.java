/*
 * Stand-in for IDAutomation's com.idautomation.linear.BarCode, which no registry serves.
 * Own code with only the members LinearBarcode uses; the encoding is handed to Okapi Barcode.
 * It draws at 38 pixels per cm (96 dpi). UCC128 data is GS1 with bracketed AIs: "[01]...".
 */
package com.idautomation.linear;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import uk.org.okapibarcode.backend.Codabar;
import uk.org.okapibarcode.backend.Code11;
import uk.org.okapibarcode.backend.Code128;
import uk.org.okapibarcode.backend.Code2Of5;
import uk.org.okapibarcode.backend.Code3Of9;
import uk.org.okapibarcode.backend.Code3Of9Extended;
import uk.org.okapibarcode.backend.Code93;
import uk.org.okapibarcode.backend.Ean;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.backend.MsiPlessey;
import uk.org.okapibarcode.backend.Postnet;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.backend.Upc;
import uk.org.okapibarcode.output.Java2DRenderer;

public class BarCode extends Canvas {
	private static final double PIXELS_PER_CM=38;

	/** Symbology: 0 CODE39 ... 17 UCC128, numbered as in LinearBarcode. */
	public int barType;

	private boolean checkCharacter;
	private boolean showText;
	private boolean autoSize;
	private String data;
	private char codabarStart='A';
	private char codabarStop='B';
	private double barHeightCM=1;
	private double xDimensionCM=0.03;
	private double topMarginCM=0.2;
	private double leftMarginCM=0.2;

	public void setCheckCharacter(boolean check){
		checkCharacter=check;
	}

	public void setShowText(boolean show){
		showText=show;
	}

	public void setCODABARStartChar(String s){
		codabarStart=codabarChar(s,codabarStart);
	}

	public void setCODABARStopChar(String s){
		codabarStop=codabarChar(s,codabarStop);
	}

	public void setDataToEncode(String s){
		if(s==null || s.isEmpty()){
			throw new IllegalArgumentException("no data to encode");
		}
		data=s;
	}

	public void setBarHeightCM(double cm){
		barHeightCM=cm;
	}

	public void setXDimensionCM(double cm){
		xDimensionCM=cm;
	}

	public void setTopMarginCM(double cm){
		topMarginCM=cm;
	}

	public void setLeftMarginCM(double cm){
		leftMarginCM=cm;
	}

	public void setAutoSize(boolean auto){
		autoSize=auto;
	}

	/** Fills the component black and draws the symbol's bars white: left margin on both sides, top margin above and below. */
	@Override
	public void paint(Graphics g){
		int module=Math.max(1,px(xDimensionCM));
		int barHeight=px(barHeightCM);
		String content=data;
		Symbol symbol;
		switch(barType){
			case 0: // CODE39
				Code3Of9 c39=new Code3Of9();
				c39.setCheckDigit(checkCharacter ? Code3Of9.CheckDigit.MOD43 : Code3Of9.CheckDigit.NONE);
				symbol=c39;
				break;
			case 1: // CODE39EXT
				Code3Of9Extended c39e=new Code3Of9Extended();
				c39e.setCheckDigit(checkCharacter ? Code3Of9Extended.CheckDigit.MOD43 : Code3Of9Extended.CheckDigit.NONE);
				symbol=c39e;
				break;
			case 2: // INTERLEAVED25: own check digit, Okapi's weighs from the left
				symbol=code2Of5(Code2Of5.ToFMode.INTERLEAVED);
				if(checkCharacter){
					content=content+mod10(content);
				}
				break;
			case 3: // CODE11: C, and K from 10 characters on (Okapi always adds C)
				Code11 c11=new Code11();
				c11.setCheckDigitCount(checkCharacter && content.length()>=10 ? 2 : 1);
				symbol=c11;
				break;
			case 4: // CODABAR
				symbol=new Codabar();
				content=codabarStart+content+codabarStop;
				break;
			case 5: // MSI
				MsiPlessey msi=new MsiPlessey();
				msi.setCheckDigit(checkCharacter ? MsiPlessey.CheckDigit.MOD10 : MsiPlessey.CheckDigit.NONE);
				symbol=msi;
				break;
			case 6: // UPCA
				symbol=new Upc(Upc.Mode.UPCA);
				break;
			case 7: // IND25
			case 8: // MAT25
				symbol=code2Of5(barType==7 ? Code2Of5.ToFMode.INDUSTRIAL : Code2Of5.ToFMode.MATRIX);
				if(checkCharacter){
					content=content+mod10(content);
				}
				break;
			case 10: // EAN13
				symbol=new Ean(Ean.Mode.EAN13);
				break;
			case 11: // EAN8
				symbol=new Ean(Ean.Mode.EAN8);
				break;
			case 12: // UPCE, also from its UPC-A form
				symbol=new Upc(Upc.Mode.UPCE);
				if(content.length()>=11){
					content=upcE(content);
				}
				break;
			case 13: // CODE128
			case 17: // UCC128
				symbol=new Code128();
				if(barType==17){
					symbol.setDataType(Symbol.DataType.GS1);
				}
				break;
			case 15: // POSTNET
			case 16: // PLANET: postal bars, 0.3 cm tall at the default X dimension
				Postnet postnet=new Postnet(barType==15 ? Postnet.Mode.POSTNET : Postnet.Mode.PLANET);
				postnet.setModuleWidthRatio(1);
				barHeight=px(10*xDimensionCM);
				symbol=postnet;
				break;
			default: // 9 CODE93, 14 CODE93EXT
				symbol=new Code93();
		}
		symbol.setModuleWidth(module);
		symbol.setBarHeight(barHeight);
		int quietZone=px(leftMarginCM);
		if(symbol instanceof Ean || symbol instanceof Upc){
			quietZone=Math.max(quietZone,11*module); // EAN-13's quiet zone, where the first digit is printed
		}
		symbol.setQuietZoneHorizontal(quietZone);
		symbol.setQuietZoneVertical(px(topMarginCM));
		symbol.setFontSize(10*module);
		symbol.setHumanReadableLocation(showText ? HumanReadableLocation.BOTTOM : HumanReadableLocation.NONE);
		symbol.setContent(content);
		if(autoSize){
			setSize(symbol.getWidth(),symbol.getHeight());
		}
		// the caller takes the image's bits as a Bitmap, whose 1 bits are black: the bars are drawn
		// in the colour a binary image stores as 1 (white) on the one it stores as 0 (black)
		g.setColor(Color.BLACK);
		g.fillRect(0,0,getWidth(),getHeight());
		new Java2DRenderer((Graphics2D)g,1,uk.org.okapibarcode.graphics.Color.BLACK,
				uk.org.okapibarcode.graphics.Color.WHITE).render(symbol);
	}

	private static int px(double cm){
		return (int)Math.round(cm*PIXELS_PER_CM);
	}

	private static char codabarChar(String s,char old){
		return s!=null && s.length()==1 && "ABCD".indexOf(s.charAt(0))>=0 ? s.charAt(0) : old;
	}

	private static Code2Of5 code2Of5(Code2Of5.ToFMode mode){
		Code2Of5 symbol=new Code2Of5(mode);
		symbol.setModuleWidthRatio(2);
		return symbol;
	}

	/** Mod 10 check digit, weights 3 and 1 from the right. */
	private static int mod10(String digits){
		int sum=0;
		for(int i=digits.length()-1,w=3; i>=0; i--,w=4-w){
			sum+=(digits.charAt(i)-'0')*w;
		}
		return (10-sum%10)%10;
	}

	/** Number system and six digits of the UPC-E form of the first 11 digits of a UPC-A. */
	private static String upcE(String a){
		String m=a.substring(1,6);
		String p=a.substring(6,11);
		String e;
		if(m.endsWith("00") && m.charAt(2)<='2' && p.startsWith("00")){
			e=m.substring(0,2)+p.substring(2)+m.charAt(2);
		}else if(m.endsWith("00") && p.startsWith("000")){
			e=m.substring(0,3)+p.substring(3)+"3";
		}else if(m.endsWith("0") && p.startsWith("0000")){
			e=m.substring(0,4)+p.charAt(4)+"4";
		}else if(p.startsWith("0000") && p.charAt(4)>='5'){
			e=m+p.charAt(4);
		}else{
			throw new IllegalArgumentException("UPC-A "+a+" has no UPC-E form");
		}
		return a.charAt(0)+e;
	}
}
