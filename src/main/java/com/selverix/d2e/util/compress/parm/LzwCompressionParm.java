package com.selverix.d2e.util.compress.parm;

/**
 * This class represents a suite of parameters describing how LZW
 * compression should be run.
 *
 */
public class LzwCompressionParm extends LzwCompressionParmHandler
{}
