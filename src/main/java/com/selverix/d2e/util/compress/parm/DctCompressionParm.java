package com.selverix.d2e.util.compress.parm;

/**
	DCT compression parameters.

	@see com.selverix.d2e.util.compress.parm.DctCompressionParmHandler
*/
public class DctCompressionParm extends DctCompressionParmHandler
{
	/**
		Returns the quality divided by 10.
	*/
	public float getQualityAsFloat()
	{
		// Float division, so a quality of 75 gives 7.5.
		return getQuality() / 10f;
	}
}
