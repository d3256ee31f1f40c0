package com.selverix.d2e.parm;

/**
 * Marks a parm handler whose properties may have preferred defaults besides
 * the standard ones (see {@link ParmHandler#init(boolean)}).
 */
public interface IHasPreferredDefaults {
}
