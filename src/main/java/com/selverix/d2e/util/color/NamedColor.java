package com.selverix.d2e.util.color;

/******************************************************************************/
public class NamedColor extends RgbColor
{
/******************************************************************************/

 /** colors **/

   public static final ColorKey BLACK2  = new ColorKey (0);
   public static final ColorKey BLUE2   = new ColorKey (1);
   public static final ColorKey RED2    = new ColorKey (2);
   public static final ColorKey FUCHSIA = new ColorKey (3);
   public static final ColorKey LIME    = new ColorKey (4);
   public static final ColorKey AQUA    = new ColorKey (5);
   public static final ColorKey YELLOW2 = new ColorKey (6);
   public static final ColorKey WHITE2  = new ColorKey (7);
   public static final ColorKey NAVY    = new ColorKey (8);
   public static final ColorKey ORANGE2 = new ColorKey (9);
   public static final ColorKey PURPLE  = new ColorKey (10);
   public static final ColorKey GREEN2  = new ColorKey (11);
   public static final ColorKey OLIVE   = new ColorKey (12);
   public static final ColorKey MUSTARD = new ColorKey (13);
   public static final ColorKey GRAY2   = new ColorKey (14);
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
  
       private ColorKey (int i) { index = i; }
 
       public int getIndex() { return (index); }
  
       public boolean equals (Object o)
       {
          boolean b = false;
  
          if (o == null) b = false;
          else if (o instanceof ColorKey) b = (((ColorKey) o).index == index);
  
          return (b);
  
       } /** equals() **/
  
       public int hashCode() { return (index); }
  
    } /** class ColorKey **/

/******************************************************************************/

} /** class NamedColor **/

/******************************************************************************/
