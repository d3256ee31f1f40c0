/*
 * Stores one color as int red, green and blue with an optional alpha, and converts it to arrays,
 * hex and tuple strings, AWT Colors and parameter objects. componentCount is 3 unless the
 * four-argument constructor is used, and it sets the array lengths in toIntArray, toByteArray and
 * clone. Static helpers convert between RGB and HSL on an integer scale the caller chooses. Three
 * ColorTransform implementations map a color to java.awt.Color unchanged, inverted, or through an
 * ICC gray space, and toColor applies the one it is given. Dither textures derived from luminance
 * are built on first request and kept in transient fields.
 */
package com.selverix.d2e.util.color;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.transform.common.ParmSaveable;
import com.selverix.d2e.util.color.xml.D2eColorParm;
import com.selverix.imaging.util.raster.Bitmap;
import com.selverix.imaging.util.raster.DitherPatterns;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/******************************************************************************/
public class RgbColor
   implements Serializable, ParmSaveable
{
/******************************************************************************/

 /** fields **/

    private    int              componentCount = 3;
    /**
     * The int constructors and setters store values unchecked, so the 0–255 range holds for byte
     * inputs and otherwise only as far as callers keep it.
     */
    private    int              red;                     // 0 - 255
    private    int              green;                   // 0 - 255
    private    int              blue;                    // 0 - 255
    /**
     * Alpha stays 0 unless the four-argument constructor or a four-element array sets it.
     * isSameColor compares it, and the array methods write it.
     */
    private    int              alpha;                   // 0 - 255

/** high-level view of color to rasterized texture **/

    private transient Bitmap    raster = null;

    /**
     * Both caches are transient, so serialization skips them and they are rebuilt on demand.
     */
    private transient TexturePaint texturePaint = null;
 
/** static color constants **/

    public static RgbColor      BLACK = new RgbColor (0, 0, 0);
    /**
     * These are shared mutable instances: a setter on one changes it for every user, and
     * findPreset returns them directly, so clone before modifying.
     */
    public static RgbColor      BLUE  = new RgbColor (0, 0, 255);
    public static RgbColor      CYAN  = new RgbColor (0, 255, 255);
    public static RgbColor      DARK_GRAY = new RgbColor (64, 64, 64);
    public static RgbColor      GRAY  = new RgbColor (128, 128, 128);
    public static RgbColor      GREEN = new RgbColor (0, 255, 0);
    public static RgbColor      LIGHT_GRAY = new RgbColor (192, 192, 192);
    public static RgbColor      MAGENTA = new RgbColor (255, 0, 255);
    public static RgbColor      ORANGE = new RgbColor (255, 128, 0);
    public static RgbColor      PINK  = new RgbColor (255, 128, 128);
    public static RgbColor      RED   = new RgbColor (255, 0, 0);
    public static RgbColor      WHITE = new RgbColor (255, 255, 255);
    public static RgbColor      YELLOW = new RgbColor (255, 255, 0);
 
    /**
     * Stateless transforms, shared through these constants.
     */
    public static final ColorTransform IDENTITY = new IdentityTransform();
    public static final ColorTransform INVERT = new InvertTransform();
    /**
     * Built when the class loads, so loading RgbColor also loads the gray ICC profile.
     */
    public static final ColorTransform ICC = new IccTransform();

/******************************************************************************/
  
   public RgbColor ()
   {
    red = green = blue = alpha = 0;
    componentCount = 3;

   } /** RgbColor() **/

/******************************************************************************/
 
   public RgbColor (int r, int g, int b)
   {
    red = r;
    green = g;
    blue = b;
    alpha = 0;

    componentCount = 3;

   } /** RgbColor() **/

/******************************************************************************/
  
   public RgbColor (byte r, byte g, byte b)
   { 
    // Masking reads bytes as unsigned: byte -1 becomes 255 and byte 0x80 becomes 128.
    red = r & 0xFF;
    green = g & 0xFF;
    blue = b & 0xFF;
    alpha = 0;

    componentCount = 3;

   } /** RgbColor() **/

/******************************************************************************/
 
   public RgbColor (int r, int g, int b, int a)
   { 
    red = r;
    green = g;
    blue = b;
    alpha = a;

    // Only this constructor sets four components, which makes the array conversions and clone
    // carry alpha.
    componentCount = 4;

   } /** RgbColor() **/
 
/******************************************************************************/
     
   public int getRed()   { return (red);   }
   
/******************************************************************************/
  
   public int getGreen() { return (green); }
   
/******************************************************************************/
  
   public int getBlue()  { return (blue);  }
   
/******************************************************************************/
  
   public int getAlpha() { return (alpha); }

/******************************************************************************/

   public double getRedScaled (int maxValue)
   { 
    double v = 0;

    // A zero maximum is treated as 255, which avoids division by zero.
    if (maxValue == 0) maxValue = 255;
 
    // Equivalent to red * maxValue / 255: red 51 gives 0.2 with maxValue 1 and 20 with maxValue
    // 100.
    v = red / ((double) 255 / maxValue);

    return (v);

   } /** getRedScaled() **/

/******************************************************************************/
 
   public double getGreenScaled (int maxValue)
   { 
    double v = 0;
 
    if (maxValue == 0) maxValue = 255;
 
    v = green / ((double) 255 / maxValue);
 
    return (v);
 
   } /** getGreenScaled() **/
 
/******************************************************************************/
 
   public double getBlueScaled (int maxValue)
   { 
    double v = 0;
 
    if (maxValue == 0) maxValue = 255;
 
    v = blue / ((double) 255 / maxValue);
 
    return (v);
 
   } /** getBlueScaled() **/

/******************************************************************************/

   public double getAlphaScaled (int maxValue)
   { 
    double v = 0;
 
    if (maxValue == 0) maxValue = 255;
 
    v = alpha / ((double) 255 / maxValue);
 
    return (v);
 
   } /** getAlphaScaled() **/

/******************************************************************************/
  
   public Color toColor (ColorTransform xform)
   { return (xform.apply (this)); } 

/******************************************************************************/
  
   public int getLuminance (int maxValue)
   {
    // The weights 30, 59 and 11 sum to 100, so full channels give 25500, and adding 12750 (half of
    // 25500) rounds to nearest. White at maxValue 255 gives (25500*255+12750)/25500 = 255, and
    // black gives 0. Pure green at maxValue 63 gives (15045*63+12750)/25500 = 37.
    int i = (((red * 30) + (green * 59) + (blue * 11)) * maxValue + 12750) / 25500;

    // Clamps the result when unchecked channels above 255 would push it past maxValue.
    if (i > maxValue) i = maxValue;

    return (i);
 
   } /** getLuminance() **/

/******************************************************************************/

   public int[] toIntArray (int[] a)
   {
    int[] ia = null;

    if (a != null)
    {
     // A supplied array shorter than componentCount is left untouched, and null is returned.
     if (a.length >= componentCount)
     {
      a[0] = red;
      a[1] = green;
      a[2] = blue;

      // Alpha is written only into an array of exactly four elements, so a longer array receives
      // just r, g and b.
      if (a.length == 4) a[3] = alpha;

      ia = a;
     }
    } 
    else
    { 
     // The new array is sized by componentCount: 3 without alpha, 4 with alpha.
     ia = new int[componentCount];
 
     ia[0] = red;
     ia[1] = green;
     ia[2] = blue;

     if (ia.length == 4) ia[3] = alpha;
    }

    return (ia);

   } /** toIntArray() **/

/******************************************************************************/
  
   public byte[] toByteArray (byte[] a)
   {
    byte[] ba = null;
  
    if (a != null)
    {
     if (a.length >= componentCount)
     {
      // The mask keeps the low 8 bits, so a channel of 256 is written as 0.
      a[0] = (byte) (red & 0xFF);
      a[1] = (byte) (green & 0xFF);
      a[2] = (byte) (blue & 0xFF);
  
      if (a.length == 4) a[3] = (byte) (alpha & 0xFF);
  
      ba = a;
     }
    }
    else
    {
     ba = new byte[componentCount];
  
     ba[0] = (byte) (red & 0xFF);
     ba[1] = (byte) (green & 0xFF);
     ba[2] = (byte) (blue & 0xFF);
  
     if (ba.length == 4) ba[3] = (byte) (alpha & 0xFF);
    }
  
    return (ba);
  
   } /** toByteArray() **/

/******************************************************************************/
  
   public void setRed (int i) { red = i; }
  
/******************************************************************************/
  
   public void setGreen (int i) { green = i; }
  
/******************************************************************************/
  
   public void setBlue (int i) { blue = i; }
  
/******************************************************************************/
  
   public void setRed (byte i) { red = i & 0xFF; }
  
/******************************************************************************/
  
   public void setGreen (byte i) { green = i & 0xFF; }
  
/******************************************************************************/
  
   public void setBlue (byte i) { blue  = i & 0xFF; }
  
/******************************************************************************/
  
   public void setFromByteArray (byte[] rgb)
   {
    // Null arrays or arrays shorter than three leave the color unchanged.
    if (rgb != null && rgb.length >= 3)
    {
     red   = rgb[0] & 0xFF;
     green = rgb[1]  & 0xFF;
     blue  = rgb[2]  & 0xFF;

     // A fourth byte sets alpha, but componentCount stays as it was.
     if (rgb.length >= 4)
     {
      alpha  = rgb[3]  & 0xFF;
     }
    }
  
   } /** setFromByteArray() **/
  
/******************************************************************************/
  
   public void setRgb (byte r, byte g, byte b)
   {
    // Alpha and componentCount are left as they are.
    red = r & 0xFF;
    green = g & 0xFF;
    blue = b & 0xFF;
  
   } /** setRgb() **/

/******************************************************************************/
  
   public void setRgb (int r, int g, int b)
   {
    red = r;
    green = g;
    blue = b;
  
   } /** setRgb() **/

/******************************************************************************/
  
   public void setFromIntArray (int[] rgb)
   {
    if (rgb != null && rgb.length >= 3)
    {
     red   = rgb[0];
     green = rgb[1];
     blue  = rgb[2];

     if (rgb.length >= 4)
     {
      alpha  = rgb[3];
     }
    }
  
   } /** setFromIntArray() **/                                   
          
/******************************************************************************/

   public String toString ()
   {
    // Gives "r,g,b" without spaces or alpha, for example "255,128,0"; toTupleString produces the
    // parenthesized, spaced form.
    StringBuffer sb = new StringBuffer();

    sb.append (red);
    sb.append (",");
    sb.append (green);
    sb.append (",");
    sb.append (blue);

    return (sb.toString());
          
   } /** toString() **/

/******************************************************************************/
       
   public RgbColor findPreset()
   {
    RgbColor  c = null;

    // Presets are tried in the order cyan, magenta, yellow, black. The comparison includes alpha,
    // so a color with nonzero alpha never matches. The result is either the shared constant itself
    // or null.
    if (c == null && isSameColor (CYAN))
    { c = CYAN; }

    if (c == null && isSameColor (MAGENTA))
    { c = MAGENTA; }

    if (c == null && isSameColor (YELLOW))
    { c = YELLOW; }

    if (c == null && isSameColor (BLACK))
    { c = BLACK; }

    return (c);

   } /** findPreset() **/

/******************************************************************************/
  
   public boolean isSameColor (RgbColor c)
   {
    boolean b = false;
  
    if (c != null) 
    {
     // Compares all four channels, whatever the componentCount.
     if (c.red == red && 
         c.green == green &&
         c.blue == blue &&
         c.alpha == alpha)
     {
      b = true;
     }
    }
  
    return (b);
  
   } /** isSameColor() **/

/******************************************************************************/

   public boolean isNear (RgbColor c, int delta)
   {
    // Squared RGB distance, with alpha ignored, is compared against delta squared to avoid a
    // square root. (10,0,0) against (13,4,0) gives 9+16=25, which is near for delta 5 but not for
    // delta 4.
    int d, sum = 0;

    d = red - c.red;
    sum += (d * d);

    d = green - c.green;
    sum += (d * d);

    d = blue - c.blue;
    sum += (d * d);

    return (sum <= (delta * delta));

   } /** isNear() **/

/******************************************************************************/

   public Object clone() 
   {  
    RgbColor  rc;
  
    rc = null;

    // Returns a fresh color with the same channels and component count; the cached texture and
    // raster are not carried over and are rebuilt on demand.
    if (componentCount == 3) rc =  new RgbColor (red, green, blue); 
    else if (componentCount == 4) rc =  new RgbColor (red, green, blue, alpha); 

    return (rc); 

   } /** clone() **/

/******************************************************************************/
  
   public static void rgbToHsl (int    r, 
                                int    g,
                                int    b,
                                int    fullScale,
                                int [] hsl)
                                throws Exception
   {
    int h, s, l; 

    // All three inputs must lie in 0..fullScale, or an Exception is thrown before any output is
    // written.
    if (r > fullScale || r < 0 || 
        g > fullScale || g < 0 ||
        b > fullScale || b < 0)
    {
     String  msg;

     msg = "one of RBG component value bigger than maximum value of " +
           fullScale + " or less than 0";

     throw new Exception (msg);
    } 

    int mx, mn;
  
    mx = Math.max (Math.max (r, g), b);
    mn = Math.min (Math.min (r, g), b);
  
    // Lightness is (mx+mn)/2 at the caller's scale; adding fullScale before dividing by
    // 2*fullScale rounds halves up.
    l = ((mx + mn) * fullScale + fullScale) / (2 * fullScale);
  
    // Gray input has neither hue nor saturation.
    if (mx == mn)
    {
     s = h = 0;
    }
    else
    {
     // Saturation divides by the sum of the extremes up to mid-lightness, and by 2*fullScale minus
     // that sum above it; each numerator adds half its divisor so the result rounds.
     if (l <= fullScale / 2)
     {
      s = ((mx - mn) * fullScale + (mx + mn) / 2) / 
          (mx + mn);
     }
     else
     {
      s = ((mx - mn) * fullScale + (((2 * fullScale) - mx - mn) / 2)) /
          ((2 * fullScale) - mx - mn);
     }
  
     int dr, dg, db;
  
     // Per-channel hue offsets, in sixths of fullScale, rounded.
     dr = (((mx - r) * (fullScale / 6)) + ((mx - mn) / 2)) /
          (mx - mn);
  
     dg = (((mx - g) * (fullScale / 6)) + ((mx - mn) / 2)) /
          (mx - mn);
  
     db = (((mx - b) * (fullScale / 6)) + ((mx - mn) / 2)) /
          (mx - mn);
  
     // Hue is measured from red, from green at one third, or from blue at two thirds, whichever
     // channel is largest. For (255,0,0) at fullScale 255: mx 255, mn 0, l 128, s 255, dr 0, dg =
     // db = 42, so h = 42 - 42 = 0.
     if (r == mx)      h = db - dg;
     else if (g == mx) h = (fullScale / 3) + dr - db;
     else              h = ((2 * fullScale) / 3) + dg - dr;
  
     // Wraps hue back into 0..fullScale.
     if (h < 0)              h += fullScale;
     else if (h > fullScale) h -= fullScale;
    }

    if (hsl == null) hsl = new int[3];
    else if (hsl.length < 3) hsl = new int[3];

    // Output order is hue, lightness, saturation, which matches the parameter order of hslToRgb.
    hsl[0] = h;
    hsl[1] = l;
    hsl[2] = s;

   } /** rgbToHsl() **/

/******************************************************************************/

   public static void hslToRgb (int    h, 
                                int    l,
                                int    s,
                                int    fullScale,
                                int [] rgb)
   {
    int r, g, b;
  
    if (s == 0)
    {
     // Gray: all three channels take the lightness directly at the caller's scale.
     r = g = b = l;
    }
    else
    {
     int t1, t2;
  
     // The internal math runs on 0–255 with rounding and is scaled back to fullScale at the end.
     h = (h * 255 + (fullScale / 2)) / fullScale;
     l = (l * 255 + (fullScale / 2)) / fullScale;
     s = (s * 255 + (fullScale / 2)) / fullScale;
  
     if (l <= (255 / 2))
     {
      // t1 and t2 are the upper and lower channel levels. The product l*s is shifted right by 8
      // instead of divided by 255.
      t1 = l + ((l * s) >> 8);
     }
     else
     {
      t1 = (l + s) - ((l * s) >> 8) - 1;
     }
  
     t2 = (2 * l) - t1;
  
     int[] t3 = new int[3],
           c = new int[3];
     int t, tc;
  
     // tc is one sixth of the 0–255 hue circle in integer steps (42). The three channels take hue
     // offsets of +85, 0 and -85.
     tc = (255 / 2) / 3;
     t3[0] = h + (255 / 3);
     t3[1] = h;
     t3[2] = h - (255 / 3);
  
     for (t = 0; t < 3; t += 1)
     {
  
      // Wraps each offset into 0..255.
      if (t3[t] < 0) t3[t] += 255;
      else if (t3[t] > 255) t3[t] -= 255;
  
      // Each channel ramps from t2 up to t1 over the first sixth, holds t1 up to the half, and
      // falls back over the next sixth up to 170, then stays at t2. For h 0, l 128, s 255 at
      // fullScale 255: t1 is 255 and t2 is 1. The offsets 85, 0 and 170 then give 255, 1 and 1, so
      // the result is (255,1,1).
      if (t3[t] < tc)
      {
       c[t] = t2 + ((t1 - t2) * t3[t]) / tc;
      }
      else if (t3[t] <= (255 / 2))
      {
       c[t] = t1;
      }
      else if (t3[t] < ((2 * 255) / 3))
      {
       c[t] = t2 + ((t1 - t2) * (((2 * 255) / 3) - t3[t]) / tc);
      }
      else
      {
       c[t] = t2;
      }
  
     } /** for t **/
  
     r = c[0] * fullScale / 255;
     g = c[1] * fullScale / 255;
     b = c[2] * fullScale / 255;
    }
  
    if (rgb == null) rgb = new int[3];
    else if (rgb.length < 3) rgb = new int[3];
  
    rgb[0] = r;
    rgb[1] = g;
    rgb[2] = b;
  
   } /** hslToRgb() **/

/******************************************************************************/

   public String toHexString()
   {
    // combine into a 6 digit string
    String h = Integer.toHexString (getRed()).toUpperCase();

    // Pads single hex digits with a leading zero: red 10 becomes "0A", and (255,128,0) gives
    // "FF8000".
    if (h.length() <= 1) h = "0" + h;

    String i = Integer.toHexString (getGreen()).toUpperCase();

    if (i.length() <= 1) i = "0" + i;

    String j = Integer.toHexString (getBlue()).toUpperCase();

    if (j.length() <= 1) j = "0" + j;

    return (h + i + j);

   } /** toHexString() **/ 

/******************************************************************************/

   public String toTupleString()
   {
    // combine into a string of the form (r, g, b)
    String s = "(" + getRed() + ", " + getGreen() + ", " + getBlue() + ")"; 
 
    return (s); 
 
   } /** toTupleString() **/ 
 
/******************************************************************************/

   public String getLabel()
   {
    // Always returns null.
    String s = null;

    return (s); 
 
   } /** getLabel() **/ 
 
/******************************************************************************/
 
   public void saveIntoParm (ParmHandler Ph) throws ParmException
   {
    D2eColorParm p = (D2eColorParm)Ph;

    // Only red, green and blue are written, so alpha and componentCount are lost; restoreFromParm
    // rebuilds a three-component color with alpha 0.
    p.setRed (red);
    p.setGreen (green);	
    p.setBlue (blue);

   } /** saveIntoParm() **/

/******************************************************************************/

   public static Object restoreFromParm (ParmHandler Ph)
   {
    D2eColorParm p = (D2eColorParm)Ph;
    RgbColor c = new RgbColor (p.getRed(), p.getGreen(), p.getBlue());

    return (c);

   } /** restoreFromParm() **/

/******************************************************************************/

   public TexturePaint getTexturePaint ()
   {
    if (texturePaint == null)
    {
     // Built once from luminance on a 0–63 scale and reused by later calls; the 8x8 anchor
     // rectangle sets the tile size of the pattern.
     BufferedImage texture = DitherPatterns.createPatternImage (
                        getLuminance (63));
     Rectangle  r = new Rectangle (0, 0, 8, 8);

     texturePaint = new TexturePaint (texture, r);

    } /** if texturePaint == null **/

    return (texturePaint); 

   } /** getTexturePaint() **/

/******************************************************************************/
 
   public Bitmap getRaster ()
   {
    if (raster == null)
    {
     // The same 0–63 luminance drives the gray texture, which is also built once and kept.
     raster = DitherPatterns.createGrayTexture (getLuminance (63));
    }
 
    return (raster); 
 
   } /** getRaster() **/

/******************************************************************************/
 
 /**
  * Transformation of color values.
  */
 
    private static class IdentityTransform implements ColorTransform
    {
       public Color apply (Color c) { return (c); }
       public Color apply (RgbColor c)
       {
        // Copies r, g and b into an AWT Color, dropping alpha; AWT throws IllegalArgumentException
        // for channels outside 0–255.
        Color c2 = new Color (c.getRed(), c.getGreen(), c.getBlue());
        return (c2);

       } /** apply() **/
    } /** IdentityTransform **/
 
/******************************************************************************/
 
   private static class InvertTransform implements ColorTransform
   {
      public Color apply (Color c)
      {
       int r, g, b;
         
       // Takes the channel-wise complement: (255,128,0) becomes (0,127,255).
       r = 255 - c.getRed();
       g = 255 - c.getGreen();
       b = 255 - c.getBlue();
       c = new Color (r, g, b);
         
       return (c);
        
      } /** apply() **/
    
      public Color apply (RgbColor c)
      {
       int r, g, b;
   
       r = 255 - c.getRed();
       g = 255 - c.getGreen();
       b = 255 - c.getBlue();
   
       Color c2 = new Color (r, g, b);
   
       return (c2);
   
      } /** apply() **/
   } /** InvertTransform **/
 
/******************************************************************************/
 
   private static class IccTransform implements ColorTransform
   {
      /**
       * Each IccTransform holds its own gray color space, built from the platform gray profile.
       */
      ColorSpace  colorSpace = new ICC_ColorSpace (ICC_Profile.getInstance (ColorSpace.CS_GRAY));

      public Color apply (Color c)
      {
       float[]     rgb;
       rgb = c.getRGBColorComponents (null);
 
       // Maps the color into the one-component gray space and back out to RGB.
       rgb = colorSpace.fromRGB (rgb);
       rgb = colorSpace.toRGB (rgb);
       c = new Color (rgb[0], rgb[2], rgb[2]);
        
       return (c);
        
      } /** apply() **/
    
      public Color apply (RgbColor c)
      {
       float[] rgb;
   
       // Channels are scaled to 0–1 floats, the range that the color space conversions and the
       // float Color constructor work in.
       rgb = new float[]
       {
        (float) c.getRedScaled (1),
        (float) c.getGreenScaled (1),
        (float) c.getBlueScaled (1)
       };
   
       rgb = colorSpace.fromRGB (rgb);
       rgb = colorSpace.toRGB (rgb);
   
       Color c2 = new Color (rgb[0], rgb[2], rgb[2]);
   
       return (c2);
   
      } /** apply() **/
   } /** IccTransform **/
 
/******************************************************************************/

} /** class RgbColor **/

/******************************************************************************/
