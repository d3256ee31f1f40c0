/*
 * Stand-in for IDAutomation's com.idautomation.datamatrix.DataMatrix, which no registry serves.
 * Own code with only the members DataMatrixBarcode uses; the encoding is handed to Okapi Barcode.
 * A square ECC200 symbol, 0.06 cm modules and a one-module margin at pixelsPerCM (default 38).
 */
package com.idautomation.datamatrix;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import uk.org.okapibarcode.output.Java2DRenderer;

public class DataMatrix extends Canvas {
	public boolean autoSize=true;

	private String data;
	private int rotation;
	private int pixelsPerCM=38;

	public void setAutoSize(boolean auto){
		autoSize=auto;
	}

	public void setDataToEncode(String s){
		if(s==null || s.isEmpty()){
			throw new IllegalArgumentException("no data to encode");
		}
		data=s;
	}

	/** 0, 90, 180 or 270 degrees. */
	public void setRotationAngle(int angle){
		rotation=angle;
	}

	public void setPixelsPerCM(int ppcm){
		pixelsPerCM=ppcm;
	}

	/** Fills the component black and draws the rotated symbol's modules white. */
	@Override
	public void paint(Graphics g){
		int module=Math.max(1,(int)(0.06*pixelsPerCM));
		uk.org.okapibarcode.backend.DataMatrix symbol=new uk.org.okapibarcode.backend.DataMatrix();
		symbol.setForceMode(uk.org.okapibarcode.backend.DataMatrix.ForceMode.SQUARE);
		symbol.setModuleWidth(module);
		symbol.setQuietZoneHorizontal(module);
		symbol.setQuietZoneVertical(module);
		symbol.setContent(data);
		if(autoSize){
			boolean turned=rotation%180!=0;
			setSize(turned ? symbol.getHeight() : symbol.getWidth(),turned ? symbol.getWidth() : symbol.getHeight());
		}
		// the caller takes the image's bits as a Bitmap, whose 1 bits are black: the bars are drawn
		// in the colour a binary image stores as 1 (white) on the one it stores as 0 (black)
		g.setColor(Color.BLACK);
		g.fillRect(0,0,getWidth(),getHeight());
		new Java2DRenderer((Graphics2D)g,1,uk.org.okapibarcode.graphics.Color.BLACK,
				uk.org.okapibarcode.graphics.Color.WHITE,rotation).render(symbol);
	}
}
