package com.selverix.d2e.util.raster.xml;

/**
 * Extension of the RasterParmHandler object
 */
public class RasterParm extends RasterParmHandler {
}
