package com.selverix.d2e.util.compress.parm;

/**
 * This class represents a suite of parameters describing how Flate
 * compression should be run.
 *
 */
public class FlateCompressionParm extends FlateCompressionParmHandler
{}
