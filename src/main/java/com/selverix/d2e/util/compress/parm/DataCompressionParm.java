package com.selverix.d2e.util.compress.parm;

/**
 * Parm object for data compression settings.
 */
public class DataCompressionParm extends DataCompressionParmHandler {

}
