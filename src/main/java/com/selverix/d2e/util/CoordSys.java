package com.selverix.d2e.util;

/**
 * A coordinate system: units per inch along x and y, the direction of each axis
 * (+1 or -1) and a rotation in degrees.
 */
public class CoordSys {
    private final int m_unitsPerInchX;
    private final int m_unitsPerInchY;
    private final int m_xDirection;
    private final int m_yDirection;
    private final int m_rotation;

    public CoordSys(int unitsPerInchX, int unitsPerInchY, int xDirection, int yDirection, int rotation) {
        m_unitsPerInchX = unitsPerInchX;
        m_unitsPerInchY = unitsPerInchY;
        m_xDirection = xDirection;
        m_yDirection = yDirection;
        m_rotation = rotation;
    }

    public String toString() {
        return "CoordSys " + m_unitsPerInchX + "x" + m_unitsPerInchY + " units/inch, axes "
                + m_xDirection + "/" + m_yDirection + ", rotation " + m_rotation;
    }
}
