/*
 * Holds an indexed palette of RgbColor entries and converts it to and from a packed r,g,b byte
 * array and the palette parameter objects. The byte constructor and restoreFromParm also record
 * the last index whose luminance is 0 and the last whose luminance is 255, leaving -1 when there
 * is none. A weakly held packed byte array lets getBytes skip rebuilding. setColor drops that
 * array, so the next getBytes repacks the current colors.
 */
package com.selverix.d2e.util.color;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.color.xml.D2eColorParm;
import com.selverix.d2e.util.color.xml.D2ePaletteParm;

import java.lang.ref.WeakReference;

/******************************************************************************/
public class ColorPalette
{
/******************************************************************************/

   RgbColor       colors[] = null;
   /**
    * Packed byte form of colors; the collector may reclaim it at any time, and getBytes then
    * rebuilds it.
    */
   WeakReference  cache = null;
   int            lightestIndex  = -1;
   int            darkestIndex   = -1;

/******************************************************************************/

   public ColorPalette (int size)
   { colors = new RgbColor[size]; }

/******************************************************************************/

   public ColorPalette (byte[] bytes)
   {
    // Shorter input is zero-padded to 6 bytes, so the palette always has at least two colors, both
    // black for empty input.
    if (bytes.length < 6)
    {
     byte[] t = new byte[6];

     System.arraycopy (bytes, 0, t, 0, bytes.length);
     bytes = t;
    }

    // Only whole triples count: 9 bytes give 3 colors, and 10 bytes also give 3, with the trailing
    // byte ignored.
    colors = new RgbColor[bytes.length / 3];

    RgbColor c;
    int size = colors.length, luminance;

    for (int k, i = 0; i < size; i++)
    {
     k = i * 3;
     c = new RgbColor (bytes[k], bytes[k + 1], bytes[k + 2]);
     colors[i] = c;

     luminance = c.getLuminance (255);
     if (luminance == 0) darkestIndex = i;
     else if (luminance == 255) lightestIndex = i;
    }

    // The input array itself is cached, so getBytes can hand back the caller's array, including
    // any trailing bytes, until the cache is cleared.
    cache = new WeakReference (bytes);

   } /** ColorPalette() **/

/******************************************************************************/

   public int size() { return (colors.length); }

/******************************************************************************/

   public void setColor (int idx, RgbColor c)
   {
    // Out-of-range indexes change nothing but still clear the cache, and the lightest and darkest
    // indexes are not updated here.
    if (idx < colors.length && idx >= 0) colors[idx] = c; 
    cache = null;

   } /** setColor() **/

/******************************************************************************/

   public RgbColor getColor (int idx)
   { 
    RgbColor c;
    
    // Out-of-range indexes fall back to the first color instead of throwing.
    if (idx < colors.length && idx >= 0) c = colors[idx]; 
    else c = colors[0]; 

    return (c);
 
   } /** getColor() **/

/******************************************************************************/
 
   public byte[] getBytes()
   { 
    byte[] bytes = null;

    if (cache != null && cache.get() != null)
    {
     bytes = (byte[]) cache.get();
    }
    else
    {
     int size = colors.length;
     RgbColor c;

     // Three bytes per color in r,g,b order, each channel cast to its low 8 bits.
     bytes = new byte[size * 3];

     for (int i = 0; i < size; i++)
     {
      c = colors[i];
      bytes[i * 3] = (byte) c.getRed();
      bytes[i * 3 + 1] = (byte) c.getGreen();
      bytes[i * 3 + 2] = (byte) c.getBlue();
     }

     cache = new WeakReference (bytes);
    }

    return (bytes);
  
   } /** getBytes() **/

/******************************************************************************/

   public int getLightestIndex() { return (lightestIndex); }

/******************************************************************************/
 
   public int getDarkestIndex() { return (darkestIndex); }

/******************************************************************************/

   public void saveIntoParm (ParmHandler Ph) throws ParmException
   {
    int size = colors.length;
    D2eColorParm cp;
    D2ePaletteParm pp = (D2ePaletteParm)Ph;

    for (int i = 0; i < size; i++)
    {
     cp = new D2eColorParm();

     // Each color writes only red, green and blue, so alpha is not stored.
     colors[i].saveIntoParm (cp);

     pp.addEntry (cp);
    }

   } /** saveIntoParm() **/

/******************************************************************************/

   public static Object restoreFromParm (ParmHandler Ph)
   {
    D2ePaletteParm pp = (D2ePaletteParm)Ph;
    int size = pp.getEntryCount();
    ColorPalette p = new ColorPalette (size);

    for (int i = 0; i < size; i++)
    {
     RgbColor c = (RgbColor) RgbColor.restoreFromParm (pp.getEntry (i));

     p.setColor (i, c);

     // Recomputes the extreme indexes the same way the byte constructor does, keeping the last
     // match.
     int luminance = c.getLuminance (255);
     if (luminance == 0) p.darkestIndex = i;
     else if (luminance == 255) p.lightestIndex = i;
    }

    return (p);

   } /** restoreFromParm() **/

/******************************************************************************/

} /** class ColorPalette **/

/******************************************************************************/
