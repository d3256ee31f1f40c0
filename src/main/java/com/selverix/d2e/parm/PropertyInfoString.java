package com.selverix.d2e.parm;

import com.selverix.d2e.parmdef.parm.StringTypeEnum;

/**
 * Meta data of a string property; the only restriction type is ANY (any text).
 */
public class PropertyInfoString extends PropertyInfo {
    public PropertyInfoString(String name, int flags, String defaultValue, String description,
                              StringTypeEnum restrictionType, String restrictionValue) {
        super(name, flags, description, defaultValue);
    }
}
