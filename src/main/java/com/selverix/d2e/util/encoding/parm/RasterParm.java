package com.selverix.d2e.util.encoding.parm;

/**
 * This class does not support the standard style (see isStandardStyle()).
 */
public class RasterParm extends RasterParmHandler {
}
