/*
 * Extends RgbColor with a display name and a ColorKey tag. ColorKey has a private constructor, so
 * its only instances are the sixteen constants declared here, indexed 0 to 15. Keys compare and
 * hash by index, which lets them act as Hashtable keys alongside the name strings.
 */
package com.selverix.d2e.util.color;

/******************************************************************************/
public class NamedColor extends RgbColor
{
/******************************************************************************/

 /** colors **/

   public static final ColorKey KEY_BLACK = new ColorKey (0);
   public static final ColorKey KEY_BLUE = new ColorKey (1);
   public static final ColorKey KEY_RED = new ColorKey (2);
   /**
    * Constants without the KEY_ prefix are the same kind of key, and the indexes run from 0 to 15
    * with no gaps.
    */
   public static final ColorKey FUCHSIA = new ColorKey (3);
   public static final ColorKey LIME    = new ColorKey (4);
   public static final ColorKey AQUA    = new ColorKey (5);
   public static final ColorKey KEY_YELLOW = new ColorKey (6);
   public static final ColorKey KEY_WHITE = new ColorKey (7);
   public static final ColorKey NAVY    = new ColorKey (8);
   public static final ColorKey KEY_ORANGE = new ColorKey (9);
   public static final ColorKey PURPLE  = new ColorKey (10);
   public static final ColorKey KEY_GREEN = new ColorKey (11);
   public static final ColorKey OLIVE   = new ColorKey (12);
   public static final ColorKey MUSTARD = new ColorKey (13);
   public static final ColorKey KEY_GRAY = new ColorKey (14);
   public static final ColorKey BROWN   = new ColorKey (15);


/******************************************************************************/

  private String          name = null;
  private ColorKey         key = null;

/******************************************************************************/
 
   public NamedColor (int      r,
                      int      g,
                      int      b,
                      ColorKey k,
                      String   n)
   {
    // Channels are stored unchecked, with alpha 0 and three components.
    super (r, g, b);

    name = n;
    key = k;

   } /** NamedColor() **/

/******************************************************************************/

   public String getName() { return (name); }

/******************************************************************************/

   public ColorKey getKey() { return (key); }

/******************************************************************************/
 
 /** class ColorKey **/

    public static class ColorKey
    {
       private int index = 0;
  
       /**
        * Private, so no keys beyond these sixteen can be created.
        */
       private ColorKey (int i) { index = i; }
 
       public int getIndex() { return (index); }
  
       /**
        * Equal only to another ColorKey with the same index; null and other types compare unequal.
        */
       public boolean equals (Object o)
       {
          boolean b = false;
  
          if (o == null) b = false;
          else if (o instanceof ColorKey) b = (((ColorKey) o).index == index);
  
          return (b);
  
       } /** equals() **/
  
       /**
        * The hash is the index, consistent with equals, so keys work in Hashtable lookups.
        */
       public int hashCode() { return (index); }
  
    } /** class ColorKey **/

/******************************************************************************/

} /** class NamedColor **/

/******************************************************************************/
