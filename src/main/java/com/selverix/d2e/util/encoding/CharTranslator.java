/*
 * Translates 16-bit char values through a two-level table and keeps separate lists of "mapped" and
 * "raster" codes. A char's high byte picks one of 256 blocks, which is allocated on first write
 * and pre-filled with identity or a default value; its low byte picks the entry. getChar reads the
 * table forward, getCodepoint searches it backwards, and the code lists change without touching
 * the table.
 */
package com.selverix.d2e.util.encoding;

import com.selverix.d2e.util.encoding.parm.HexMapParm;
import com.selverix.d2e.util.encoding.parm.RasterParm;
import com.selverix.d2e.util.encoding.parm.TranslationTableParm;

import java.util.ArrayList;
import java.util.Arrays;

public class CharTranslator {
    private String name;
    /**
     * Indexed by high byte; a null entry means nothing in that block was set, so lookups fall back
     * to identityDefault or defaultValue.
     */
    private int[][] blocks;

    private boolean identityDefault = true;
    /**
     * Output for unset chars when identityDefault is false; -1 unless the constructor supplies
     * another.
     */
    private int defaultValue = -1;

    /**
     * List of Integer.
     */
    private ArrayList mappedCodes;

    /**
     * List of Integer.
     */
    private ArrayList rasterCodes;

    public CharTranslator(boolean isIdentityDefault) {
        this(isIdentityDefault, -1);
    }

    public CharTranslator(boolean isIdentityDefault, int defaultValue) {
        blocks = new int[256][];
        mappedCodes = new ArrayList();
        rasterCodes = new ArrayList();

        this.identityDefault = isIdentityDefault;
        this.defaultValue = defaultValue;
    }

    /**
     * Unset chars translate to -1.
     */
    public CharTranslator() {
        this(false, -1);
    }

    public CharTranslator(TranslationTableParm parm) {
        // Unlisted chars pass through unchanged.
        this(true, -1);

        mappedCodes.clear();
        rasterCodes.clear();

        name = parm.getName();

        for (int i = 0; i < parm.getHexMapsCount(); i++) {
            HexMapParm hexMap = parm.getHexMaps(i);
            setChar((char) hexMap.getIn(), hexMap.getOut());
            mappedCodes.add(new Integer(hexMap.getIn()));
        }

        // Rasters are applied after hex maps, so a code listed in both ends up translated to -1.
        for (int i = 0; i < parm.getRastersCount(); i++) {
            RasterParm raster = parm.getRasters(i);
            // -1 marks a rastered char in the table.
            setChar((char) raster.getIn(), -1);
            rasterCodes.add(new Integer(raster.getIn()));
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setChar(char c, int outValue) {
        int block = c >> 8;
        // Low byte; for 0x1234 the block is 0x12 and the offset 0x34.
        int offsetInBlock = c - (block << 8);

        if (blocks[block] == null) {
            // Pre-filling keeps the block's other entries returning what getChar gave while the
            // block was null.
            blocks[block] = new int[256];
            if (identityDefault)
                for (int i = 0; i < 256; i++) blocks[block][i] = (block << 8) + i;
            else Arrays.fill(blocks[block], defaultValue);
        }

        blocks[block][offsetInBlock] = outValue;
    }

    public void setChars(char c, char[] outValue) {
        int block = c >> 8;
        int offsetInBlock = c - (block << 8);

        if (blocks[block] == null) {
            blocks[block] = new int[256];
            if (identityDefault)
                for (int i = 0; i < 256; i++) blocks[block][i] = (block << 8) + i;
            else Arrays.fill(blocks[block], defaultValue);
        }

        int val = 0;
        // Packs chars 16 bits apart, first char highest: {0x41, 0x42} gives 0x00410042.
        for (int i = 0; i < outValue.length; i++) val = (val << (16 * i)) | outValue[i];

        blocks[block][offsetInBlock] = val;
    }

    /**
     * Checks only mappedCodes, not the table, so a code set only through setChar still reports
     * unmapped.
     */
    public boolean isUnmapped(int c) {
        boolean unmapped = true;

        //Look for mappedCodes
        for (int i = 0; i < mappedCodes.size(); i++) if (((Integer) mappedCodes.get(i)).intValue() == c) {
            unmapped = false;
            break;
        }

        return unmapped;
    }

    public int getChar(char c) {
        int uval = 0x0000FFFF & c;
        int block = uval >> 8;

        int out = -1;

        if (blocks[block] != null) out = blocks[block][uval & 0x00FF];
        else if (identityDefault) out = uval;
        else out = defaultValue;

        return out;
    }

    /**
     * Reverse lookup returning the lowest input char whose table output equals c, or -1 when none
     * matches.
     */
    public int getCodepoint(char c) {
        int result = -1;

        // An unallocated block is skipped, except that with identity on, c's own block returns c
        // itself.
        for (int block = 0; block < blocks.length; block++) {
            int[] find = blocks[block];
            if (find != null) {
                for (int i = 0; i < find.length; i++)
                    if (find[i] == c) {
                        result = (block << 8) + i;
                        return result;
                    }
            }
            else if (identityDefault && block == (c >> 8)) return c;
        }
        return result;
    }

    /**
     * Adds c once when inList is true, otherwise removes it; the table is left unchanged.
     */
    public void setMapped(int c, boolean inList) {
        boolean found = false;

        if (inList) {
            //Look for mappedCodes
            for (int i = 0; i < mappedCodes.size(); i++) if (c == ((Integer) mappedCodes.get(i)).intValue()) {
                found = true;
                break;
            }
            if (!found) mappedCodes.add(new Integer(c));
        } else { //Not inList
            //Look for mappedCodes
            for (int i = 0; i < mappedCodes.size(); i++) if (c == ((Integer) mappedCodes.get(i)).intValue()) {
                mappedCodes.remove(i);
            }
        }
    }

    public boolean isMapped(int c) {
        boolean inList = false;

        //Look for mappedCodes
        for (int i = 0; i < mappedCodes.size(); i++) if (c == ((Integer) mappedCodes.get(i)).intValue()) {
            inList = true;
            break;
        }
        return inList;
    }

    /**
     * Same as setMapped but for rasterCodes; table entries already set to -1 stay as they are.
     */
    public void setRaster(int c, boolean inList) {
        boolean found = false;

        if (inList) {
            //Look for rasterCodes
            for (int i = 0; i < rasterCodes.size(); i++) if (c == ((Integer) rasterCodes.get(i)).intValue()) {
                found = true;
                break;
            }
            if (!found) rasterCodes.add(new Integer(c));
        } else { //Not inList
            //Look for rasterCodes
            for (int i = 0; i < rasterCodes.size(); i++) if (c == ((Integer) rasterCodes.get(i)).intValue()) {
                rasterCodes.remove(i);
            }
        }
    }

    public boolean isRaster(int c) {
        boolean inList = false;

        //Look for rasterCodes
        for (int i = 0; i < rasterCodes.size(); i++) if (c == ((Integer) rasterCodes.get(i)).intValue()) {
            inList = true;
            break;
        }
        return inList;
    }

    /**
     * @return List of Integer.
     */
    public ArrayList getRasterCodes() {
        // Returns the live list, so changes the caller makes alter this translator's raster set.
        return rasterCodes;
    }

    /**
     * Only the list is emptied; table entries set to -1 for rasters remain.
     */
    public void clearRasters() {
        rasterCodes.clear();
    }
}
