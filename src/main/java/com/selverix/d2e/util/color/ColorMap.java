/*
 * Keeps a Hashtable from keys to RgbColor values for subclasses to fill. Every put overload ends
 * in storeEntry, which writes under a private lock, and a null key is replaced by a running
 * Integer counter. setTable swaps in a caller's table and moves the counter to its size, so
 * automatic keys continue after the adopted entries. Lookups read the table by key without taking
 * the lock.
 */
package com.selverix.d2e.util.color;

import java.util.Hashtable;

/******************************************************************************/
public abstract class ColorMap
{
/******************************************************************************/

   protected    Hashtable        table = null;
   protected    int        nextIndex = 0;
   private      Integer        lock  = new Integer (1);

/******************************************************************************/

   public ColorMap()
   { table = new Hashtable(); }

/******************************************************************************/

   public void setTable (Hashtable t)
   {
    synchronized (lock) 
    {
     if (t != null) 
     {
      table = t;
      // With 5 entries adopted, the next keyless put is stored under Integer 5.
      nextIndex = table.size();
     }
    }

   } /** setTable()  **/

/******************************************************************************/
     
   public void put (RgbColor  c,
                    Object  k)
   {
    Object ko;

    if (c == null) return;

    if (k == null)
    {
     // Keyless entries get Integer keys 0, 1, 2 in call order, and the counter is advanced outside
     // the lock.
     Integer i = new Integer (nextIndex++);
 
     ko = i;
    }
    else ko = k;
 
    storeEntry (c, ko);

   } /** put() **/

/******************************************************************************/
       
   public void put (byte r, byte g, byte b, Object k)
   {
    put (new RgbColor (r, g, b), k);
  
   } /** put() **/
  
/******************************************************************************/
       
   public void put (int r, int g, int b, Object k)
   {
    put (new RgbColor (r, g, b), k);
  
   } /** put() **/
  
/******************************************************************************/
       
   public void putShaded (byte r, byte g, byte b, byte s, Object k)
   {
    int ss, tr, tg, tb,
        rs, gs, bs;
  
    // Widening keeps the byte sign, so bytes above 127 enter the arithmetic as negative numbers.
    tr = r; tg = g; tb = b;
  
    // Each value is read on a 0–100 scale and mapped inverted onto 0–255, then the shade term is
    // taken from every channel: r=g=b=0 with s=100 gives ss=0 and the color (255,255,255).
    ss = (100 - s) * 255 / 100;
    rs = (100 - tr) * 255 / 100;
    gs = (100 - tg) * 255 / 100;
    bs = (100 - tb) * 255 / 100;
  
    rs -= ss; gs -= ss; bs -= ss;
  
    put (rs, gs, bs, k);
  
   } /** putShaded() **/
  
/******************************************************************************/
  
   public RgbColor getColor (Object k)
   { return ((RgbColor) table.get (k)); } 

/******************************************************************************/
     
   public int size() { return (table.size()); }

/******************************************************************************/

   private final void storeEntry (RgbColor c, Object k)
   {
    // Hashtable throws on null keys or values, so such entries are dropped here instead.
    if (c == null || k == null) return;

    synchronized (lock) { table.put (k, c); }

   } /** storeEntry **/

/******************************************************************************/

} /** class ColorMap **/

/******************************************************************************/
