/*
 * Implementers write their state into a ParmHandler and report failure as a ParmException.
 */
package com.selverix.d2e.transform.common;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;

public interface ParmSaveable
{
    public void saveIntoParm(ParmHandler parmHandler)
        throws ParmException;
}
