package com.selverix.d2e.api.barcode;

import com.idautomation.datamatrix.DataMatrix;
import com.selverix.imaging.util.raster.BufferedImageConverter;
import com.selverix.imaging.util.raster.Bitmap;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 *
 * <p>
 * DataMatrix class.<p>
 * Used to generate DataMatrix barcodes.<br>
 * Barcode size is calculated automatically; the "scale" parameter changes it.<p>
 * "Rotation" is barcode raster rotation.<br>
 * Default settings are:<br>
 * Scale coefficient: 1<br>
 *
 */
public class DataMatrixBarcode extends BaseBarcode {

	
	DataMatrix m_bc=null;
	double m_scale=1;
	
	public DataMatrixBarcode(){
		m_bc=new DataMatrix();
		m_bc.setAutoSize(true);
		
		
		
	}
	
	/**
	 * Sets DataMatrix scale.
	 */
	public void setScale(double scale){
		// Zero falls back to 1 and a negative scale is made positive, so the pixel density in
		// getRaster is never zero or negative.
		if(scale==0)scale=1;
		if(scale<0)scale*=-1;
		m_scale=scale;
	}

	/**
	 * Returns raster.
	 */
	@Override
	public Object getRaster(int rotation,String text){
		m_bc.setDataToEncode(text);
		m_bc.setRotationAngle(rotation);
		
		{	// every time: m_bc is reused and keeps the last scale
			// Rounded up, so scale 1 gives 38 pixels per cm and scale 1.5 gives 57. Because
			// setScale keeps the scale positive, this is always at least 1.
			int pixelsPerCm=(int)Math.ceil(38*m_scale);
			m_bc.setPixelsPerCM(pixelsPerCm);
			
			 
		}
		// The size is known only after a paint. The final image is sized from getSize(), so this
		// measuring paint on a scratch image must come first.
		if(m_bc.autoSize){
			
			 // paint once on a scratch image so the component computes its size
			 m_bc.setSize(100,100);
			 BufferedImage image = new BufferedImage(100, 100,BufferedImage.TYPE_BYTE_BINARY) ;
			 Graphics g = image.createGraphics();
			 m_bc.paint(g);
			 
			 m_bc.invalidate();
	         
	         g.dispose();
		}
		 // Binary image with one bit per pixel, sized to what the measuring paint produced.
		 BufferedImage img=new BufferedImage(m_bc.getSize().width,m_bc.getSize().height,BufferedImage.TYPE_BYTE_BINARY) ;
		 Graphics2D g2d=img.createGraphics();

		
		m_bc.paint(g2d);
		
		m_bc.invalidate();
		Bitmap res=BufferedImageConverter.createRasterImage(img);
		
		
		g2d.dispose();
		
		return res;
	}
	


	
	/**
	 * Returns the dpi of the barcode raster.
	 */
	@Override
	public int getDpi(){
		return 96;
	}
}
