/*
 * Adds an optional alpha layer, an ImageParm, to the mask parameters handled by
 * ImageMaskParmHandler. The alpha is written as an "alpha" element after the parent's child
 * objects, and only when it is set. When reading meets that name, an empty ImageParm with the
 * handler's resolver is created and later stored through applyParmObjectByName; clone copies it
 * deeply.
 */
package com.selverix.d2e.util.image.xml;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.framework.util.parmobject.IParmObjectWriter;

import java.io.IOException;

/**
 * this is the object to use for Setting/Getting and Creating a XML file.
 *
 */
public class ImageMaskParm extends ImageMaskParmHandler {
	ImageParm m_alpha = null;
	/**
	 * Setting null clears the alpha, after which nothing is written for it.
	 */
	public void setAlpha(ImageParm alpha){
		this.m_alpha = alpha;
	}
	public ImageParm getAlpha() {
		return m_alpha;
	}

	protected void writeObjects(IParmObjectWriter aWriter) throws IOException {
		super.writeObjects(aWriter);
		if (m_alpha != null)
			writeObject(aWriter, m_alpha, resolveSubTypes("com.selverix.d2e.util.image.xml.ImageParm") != null, "alpha");
	}

	public boolean equals(Object obj) {
		// The alpha matches when both sides are null or when the two are equal by
		// ImageParm.equals.
		return super.equals(obj) && (m_alpha == null ? ((ImageMaskParm) obj).m_alpha == null : m_alpha.equals(((ImageMaskParm) obj).m_alpha));
	}

	public Object clone() throws CloneNotSupportedException {
		ImageMaskParm this_clone = (ImageMaskParm) super.clone();
		// A null alpha stays null in the copy; otherwise the copy gets its own clone, so the two
		// never share one.
		if (m_alpha != null)
			this_clone.m_alpha = (ImageParm) m_alpha.clone();
		return this_clone;
	}

	public ParmHandler getParmObjectByName(String name) {
		if (name.equalsIgnoreCase("alpha")) {
			ParmHandler value = new ImageParm();
			value.setPoJobVarResolver(getPoJobVarResolver());
			return value;
		}
		return super.getParmObjectByName(name);
	}

	public void applyParmObjectByName(String name, ParmHandler value) throws ParmException {
		if (name.equalsIgnoreCase("alpha"))
			setAlpha((ImageParm) value);
		else
			super.applyParmObjectByName(name, value);
	}
}
