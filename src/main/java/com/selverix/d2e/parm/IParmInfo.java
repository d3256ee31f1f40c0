package com.selverix.d2e.parm;

/**
 * Describes a parm class: its name, description and properties.
 */
public interface IParmInfo {
    PropertyInfo[] getProperties();

    String getName();

    String getDescription();
}
