/*
 * Converts an AWT Color or an RgbColor into an AWT Color. The implementations are private classes
 * in RgbColor, reached through its IDENTITY, INVERT and ICC constants.
 */
package com.selverix.d2e.util.color;

import java.awt.Color;

/******************************************************************************/
public interface ColorTransform
{
/******************************************************************************/
 
/**
 * Transformation of color values.
 */
 
   public Color apply (Color c);
 
   public Color apply (RgbColor c);
 
/******************************************************************************/
 
} /** interface ColorTransform **/
 
/******************************************************************************/
