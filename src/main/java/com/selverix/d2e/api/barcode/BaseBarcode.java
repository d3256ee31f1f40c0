package com.selverix.d2e.api.barcode;

/**
 * <p>
 * Barcode base class, used to generate barcode rasters.
 * Do not instantiate object of this class. Use derieved classes instead.
 * Description of parameters is given in derived classes.<p>
 * 
 * @see com.selverix.d2e.api.barcode.DataMatrixBarcode
 * @see com.selverix.d2e.api.barcode.LinearBarcode
 */
public abstract class BaseBarcode{
	String m_uri=null;

	
	protected int m_width;
	protected int m_height;
	protected int m_rotation;
	
	/**
	 * Builds the raster for the given rotation and text; the concrete type of the returned object
	 * is chosen by the subclass.
	 */
	abstract public Object getRaster(int angle,String text);

	/**
	 * Returned as double so a subclass can report a fractional value; LinearBarcode's getHeight
	 * returns inches.
	 */
	public double getWidth(){
		return m_width;
		
	}
	public void setWidth(int width){
		m_width=width;
		
	}
	public double getHeight(){
		return m_height;
		
	}
	public void setHeight(int height){
		m_height=height;
		
	}
	
	public void setRotation(int r){
		m_rotation=r;
		
	}

	public int getRotation(){
		return m_rotation;
		
	}
	
	public abstract int getDpi();
	
	

	
	
}
