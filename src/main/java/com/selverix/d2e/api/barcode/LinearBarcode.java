package com.selverix.d2e.api.barcode;

import com.idautomation.linear.BarCode;
import com.selverix.imaging.util.raster.BufferedImageConverter;
import com.selverix.imaging.util.raster.Bitmap;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 *
 * <p>
 * Linear class.<p>
 * Used to generate linear barcodes of the types listed in {@link #setType(int)}.<br>
 * Type, height, scale, margins and the text line can be set before the raster is requested.
 * 
 */
public class LinearBarcode extends BaseBarcode {


	/**
	 * These codes are assigned directly to BarCode.barType, so their values must match the
	 * numbering used by that class.
	 */
	public static final int CODE39=0;
	public static final int CODE39EXT=1;
	public static final int INTERLEAVED25=2;
	public static final int CODE11=3;
	public static final int CODABAR=4;
	public static final int MSI=5;
	public static final int UPCA=6;
	public static final int IND25=7;
	public static final int MAT25=8;
	public static final int CODE93=9;
	public static final int EAN13=10;
	public static final int EAN8=11;
	public static final int UPCE=12;
	public static final int CODE128=13;
	public static final int CODE93EXT=14;
	public static final int POSTNET=15;
	public static final int PLANET=16;
	public static final int UCC128=17;
	
	int m_type=CODE39EXT;
	boolean m_showText=false;
	double m_scale=1;
	/**
	 * Stored in cm (default 1 cm) and passed to setBarHeightCM. This field hides the int m_height
	 * of BaseBarcode.
	 */
	double m_height=1;
	double m_topMargin=0.2;
	double m_leftMargin=0.2;
	
	
	/**
	 * Sets barcode type:<br>
	 * Supported types: <br>
	 * CODE39	= 0;<br>
	 * CODE39EXT	= 1;<br>
	 * INTERLEAVED25 = 2;<br>
	 * CODE11 = 3;<br>
	 * CODABAR = 4;<br>
	 * MSI	= 5;<br>
	 * UPCA	= 6;<br>
	 * IND25	= 7;<br>
	 * MAT25  = 8;<br>
	 * CODE93 = 9;<br>
	 * EAN13  = 10;<br>
	 * EAN8	= 11;<br>
	 * UPCE   = 12;<br>
	 * CODE128= 13;<br>  
	 * CODE93EXT = 14;<br>
	 * POSTNET	= 15;<br>
	 * PLANET   = 16;<br>
	 * UCC128	= 17;<br>
	 */
	public void setType(int type){
		m_type=type;
	}
	
	public void setTopMargin(double top){
		// The input is in hundredths of an inch and is stored in cm: 50 gives 50*2.54/100 = 1.27
		// cm.
		m_topMargin=top*2.54/100;
	}
	
	public void setLeftMargin(double left){
		m_leftMargin=left*2.54/100;
	}

	/**
	 * Sets scale.
	 */
	public void setScale(double scale){
		if(scale==0)scale=1;
		if(scale<0)scale*=-1;
		m_scale=scale;
	}
	
	
	/**
	 * Sets barcode height
	 */
	public void setHeight(double height){
		// Zero becomes 1 and a negative value is made positive. The value is read as inches and
		// stored as cm, so 2 gives 5.08.
		if(height==0)height=1;
		if(height<0)height*=-1;
		m_height=height*2.54;
	}
	
	/**
	 * Sets barcode height in whole inches.
	 */
	@Override
	public void setHeight(int height){
		// Routes the base int setter to the double field, so the base class m_height is never set
		// by this class.
		setHeight((double)height);
	}
	
	/**
	 * Returns barcode height in inches.
	 */
	@Override
	public double getHeight(){
		// Converts the stored cm back to inches, so 5.08 gives 2.0.
		return m_height/2.54;
	}
	
	
	public void setShowText(boolean showText){
		m_showText=showText;
		
	}
	
	/**
	 * Returns raster.
	 */
	@Override
	public Object getRaster(int rotation,String text){
		// A new BarCode is made on every call, so no setting from an earlier call carries over.
		BarCode bc=new BarCode();
		
		
		
		bc.setCheckCharacter(true);
		
		
		bc.setShowText(m_showText);
		// Set once for every type; the cases below assign it again for their own type.
		bc.barType=m_type;
		
		String data=null;
		switch(m_type){
			case CODABAR:
			{
				
				// first and last characters are the CODABAR start and stop characters
				bc.barType=CODABAR;
				char[] ca=new char[1];
				ca[0]=text.charAt(0);
				bc.setCODABARStartChar(new String(ca));
				ca[0]=text.charAt(text.length()-1);
				bc.setCODABARStopChar(new String(ca));
				
				data=text.substring(1,text.length()-1);
				
				
			}break;
			case UPCE:
			{
				bc.barType=UPCE;
				// Ten characters are padded with a 0 at each end to make twelve, so "1234567890"
				// becomes "012345678900". Any other length is passed through unchanged.
				if(text.length()==10){
					data=new String("0") + new String(text) + new String("0");
					
				}else{
					data=new String(text);
				}
				
			}break;
			
			case POSTNET:
			{
				bc.barType=POSTNET;
				
				data=new String(text);
				
			}break;
			
			default:
				data=new String(text);
				
			}
		// Every branch of the switch assigns a non-null string, so this always runs. A null text
		// fails earlier, inside the switch.
		if(data!=null){
			bc.setDataToEncode(data);
			bc.setBarHeightCM(m_height);
		
		}
		// Scale 1 leaves the BarCode module width untouched. Otherwise it is 0.03 cm per scale
		// unit, so scale 2 gives 0.06 cm.
		if(m_scale!=1){
			
			bc.setXDimensionCM(0.03*m_scale);
		 
		}
		// 0.2 is the field default. A margin that equals 0.2 cm is not sent, so the BarCode
		// default stays in effect.
		if(m_topMargin!=0.2){
			bc.setTopMarginCM(m_topMargin);
		}
		
		if(m_leftMargin!=0.2){
			bc.setLeftMarginCM(m_leftMargin);
		}
		
		bc.setAutoSize(true);
		
		// paint once on a scratch image so the barcode computes its size
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_BYTE_BINARY) ;
	    Graphics2D g = image.createGraphics();
	    bc.paint(g);
	         
	    g.dispose();
	    
		BufferedImage img = new BufferedImage(bc.getWidth(),bc.getHeight(), BufferedImage.TYPE_BYTE_BINARY) ;
		Graphics2D g2d =  img.createGraphics();
		bc.paint(g2d);
		Bitmap raster=BufferedImageConverter.createRasterImage(img);
		g2d.dispose();
		return raster;
		
		
	}
	
	/**
	 * Returns the dpi of the barcode raster.
	 */
	@Override
	public int getDpi(){
		return 96;
	}

}
