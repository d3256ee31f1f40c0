package com.selverix.d2e.parmdef.parm;

/**
 * Restriction types of string properties.
 */
public enum StringTypeEnum {
    ANY
}
