package com.selverix.framework.util.parmobject;

/**
 * Layout hints a parm object gives its writer.
 */
public enum WritingTips {
    ATTS_ON_MANY_LINES,
    ATTS_ON_ONE_LINE
}
