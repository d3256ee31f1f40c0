/*
 * Holds one node of a bookmark tree: its text, a numeric type, bounds and location, an order, a
 * weight and a depth, plus an optional label and a marked flag. Nodes are linked by addChild,
 * which sets the child's parent and creates the child list on first use, so a leaf keeps a null
 * list. Construction writes a level 9 trace to a debug context. clone makes a node that shares the
 * same parent and, through a shallow copy of the list, the same child objects.
 */
package com.selverix.d2e.util.bookmark;

import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class Bookmark {
    private static final DebugContext debugContext = Debug.getDC("com.selverix.d2e.transform.common.xif.XifBookmark");

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;

    /**
     * Package-visible flag set through setMarked; clone does not copy it, so a copy starts
     * unmarked.
     */
    boolean marked = false;
    private Bookmark parent = null;
    private ArrayList children = null;
    private String text;
    private int type;
    private Rectangle bounds;
    private Point location;
    private int order;
    private float weight;
    private int depth;
    private String label;
    
    public Bookmark(String text, int type, Rectangle bounds, Point location, int order, float weight, int depth) {
        this.text = text;
        this.type = type;
        this.bounds = bounds;
        this.location = location;
        this.order = order;
        this.weight = weight;
        this.depth = depth;
        
        // The entry and exit calls bracket the trace, and toString is only called when level 9 is
        // enabled.
        DebugContext dc = debugContext;
        dc.entry();
        if(dc.isEnabled(9))
            dc.log(9, this.toString());
        dc.exit();
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    public String getLabel() {
        return this.label;
    }
    
    /**
     * The child is not removed from any earlier parent's list, so adding a node twice or under two
     * parents puts it in several lists while its parent field names only the last.
     */
    public void addChild(Bookmark child) {
        if (children == null)
            children = new ArrayList();
        child.parent = this;
        children.add(child);
    }
    public Rectangle  getBounds          () { return bounds;         }
    public int        getOrder           () { return order;          }
    public Point      getLocation        () { return location;       }

    public int        getChildCount      () { return (children==null? 0 :children.size()); }
    /**
     * Returns null rather than an empty list until the first addChild, so check getChildCount
     * before using the result.
     */
    public List       getChildren        () { return children;       }

    public int        getType            () { return type;           }
    public Bookmark   getParent          () { return parent;         }    

    public String     getText            () { return text;           }
    public int        getDepth           () { return depth;          }

    public float      getWeight          () { return weight;         }
       
    public String toString () {
        return new StringBuffer().toString();
    }

    public void setText(String newText) {
      text = newText;
    }
    
    public Object clone() {
        Bookmark copy = new Bookmark(this.text, this.type, this.bounds, this.location, this.order, this.weight, this.depth); 
        copy.parent = this.parent;
        copy.label = this.label;
        // a bookmark without children has no child list to copy
        copy.children = this.children == null ? null : (ArrayList)this.children.clone();
        
        return copy;
    }

    public void setMarked(boolean b) {
        marked = b;
    }
    
    public boolean isMarked() {
        return marked;
    }
}
