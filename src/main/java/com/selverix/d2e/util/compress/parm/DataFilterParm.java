package com.selverix.d2e.util.compress.parm;

/**
 * Parameterization of the data filter.
 */
public class DataFilterParm extends DataFilterParmHandler {
}//DataFilterParm
