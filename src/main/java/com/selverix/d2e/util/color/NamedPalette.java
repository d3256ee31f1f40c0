/*
 * Fills a ColorMap with sixteen fixed NamedColor objects and looks them up either by name string
 * or by ColorKey. Each color is stored twice, once under each kind of key, so both lookups return
 * the same object. A setRgb through one lookup is therefore seen through the other. Because of the
 * double entry, size reports half the table count. Every put passes a non-null key, so the
 * ColorMap counter for automatic keys is never advanced.
 */
package com.selverix.d2e.util.color;

/******************************************************************************/
public class NamedPalette extends ColorMap
{
/******************************************************************************/

   public NamedPalette ()
   {
    // The name strings passed here double as lookup keys below, so findColor(String) must use
    // exactly these upper-case spellings.
    NamedColor black   = new NamedColor (0, 0, 0, NamedColor.KEY_BLACK, "BLACK");
    NamedColor blue    = new NamedColor (0, 0, 255, NamedColor.KEY_BLUE, "BLUE");
    NamedColor red     = new NamedColor (255, 0, 0, NamedColor.KEY_RED, "RED");
    NamedColor fuchsia = new NamedColor (255, 0, 255, NamedColor.FUCHSIA, "FUCHSIA");
    NamedColor lime    = new NamedColor (0, 255, 0, NamedColor.LIME, "LIME");
    NamedColor aqua    = new NamedColor (0, 255, 255, NamedColor.AQUA, "AQUA");
    NamedColor yellow  = new NamedColor (255, 255, 0, NamedColor.KEY_YELLOW, "YELLOW");
    NamedColor white   = new NamedColor (255, 255, 255, NamedColor.KEY_WHITE, "WHITE");
    NamedColor navy    = new NamedColor (0, 0, 128, NamedColor.NAVY, "NAVY");
    // ORANGE has the same channels as RgbColor.ORANGE, so isSameColor treats the two as equal.
    NamedColor orange  = new NamedColor (255, 128, 0, NamedColor.KEY_ORANGE, "ORANGE");
    NamedColor purple  = new NamedColor (128, 0, 128, NamedColor.PURPLE, "PURPLE");
    // GREEN is (0,128,0), not the (0,255,0) of RgbColor.GREEN.
    NamedColor green   = new NamedColor (0, 128, 0, NamedColor.KEY_GREEN, "GREEN");
    NamedColor olive   = new NamedColor (128, 128, 0, NamedColor.OLIVE, "OLIVE");
    NamedColor mustard = new NamedColor (255, 255, 128, NamedColor.MUSTARD, "MUSTARD");
    // GRAY is (190,190,190), lighter than RgbColor.GRAY at 128.
    NamedColor gray    = new NamedColor (190, 190, 190, NamedColor.KEY_GRAY, "GRAY");
    NamedColor brown   = new NamedColor (255, 128, 64, NamedColor.BROWN, "BROWN");

    // the same color objects are reachable by name and by key
      addColor (black.getName(), black);
      // Hashtable compares Strings with equals, so name lookup is case-sensitive: "BLACK" matches
      // and "black" does not.
      addColor (blue.getName(), blue);
      addColor (red.getName(), red);
      addColor (fuchsia.getName(), fuchsia);
      addColor (lime.getName(), lime);
      addColor (aqua.getName(), aqua);
      addColor (yellow.getName(), yellow);
      addColor (white.getName(), white);
      addColor (navy.getName(), navy);
      addColor (orange.getName(), orange);
      addColor (purple.getName(), purple);
      addColor (green.getName(), green);
      addColor (olive.getName(), olive);
      addColor (mustard.getName(), mustard);
      addColor (gray.getName(), gray);
      // Registering a name a second time would replace its entry, since put keeps one value per
      // equal key.
      addColor (brown.getName(), brown);


      // These key entries point at the same objects as the name entries above, not at copies.
      addColor (black.getKey(), black);
      addColor (blue.getKey(), blue);
      addColor (red.getKey(), red);
      addColor (fuchsia.getKey(), fuchsia);
      addColor (lime.getKey(), lime);
      addColor (aqua.getKey(), aqua);
      addColor (yellow.getKey(), yellow);
      addColor (white.getKey(), white);
      addColor (navy.getKey(), navy);
      addColor (orange.getKey(), orange);
      addColor (purple.getKey(), purple);
      addColor (green.getKey(), green);
      addColor (olive.getKey(), olive);
      addColor (mustard.getKey(), mustard);
      addColor (gray.getKey(), gray);
      // The table now holds 32 entries for 16 colors.
      addColor (brown.getKey(), brown);

 
    // Calls the overriding size, which halves the 32 table entries to 16.
    size();

   } /** NamedPalette() **/

/******************************************************************************/
  
   public void setRgb (String  n,
                       int     r,
                       int     g,
                       int     b)
   { ((NamedColor) table.get (n)).setRgb (r, g, b); }

/******************************************************************************/

   public void setRgb (NamedColor.ColorKey k,
                       int r, int g, int b)
   { ((NamedColor) table.get (k)).setRgb (r, g, b); }

/******************************************************************************/
  
   public NamedColor findColor (NamedColor.ColorKey k)
   { return ((NamedColor) table.get (k)); }

/******************************************************************************/
 
   public NamedColor findColor (String n)
   { return ((NamedColor) table.get (n)); }

/******************************************************************************/
  
   public void addColor (String n, NamedColor c) { put (c, n); }

/******************************************************************************/
   
   public void addColor (NamedColor.ColorKey k, NamedColor c)
   { put (c, k); }



/******************************************************************************/
 
    public int size() { return (super.size() / 2); }

/******************************************************************************/

} /** class NamedPalette **/

/******************************************************************************/
