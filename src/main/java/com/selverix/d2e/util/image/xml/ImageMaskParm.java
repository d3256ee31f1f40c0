package com.selverix.d2e.util.image.xml;

/**
 * this is the object to use for Setting/Getting and Creating a XML file.
 *
 */
public class ImageMaskParm extends ImageMaskParmHandler {
	ImageParm m_alpha = null;
	public void setAlpha(ImageParm alpha){
		this.m_alpha = alpha;
	}
	public ImageParm getAlpha() {
		return m_alpha;
	}
}
