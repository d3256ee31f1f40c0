/*
 * Builds a three-level bookmark tree with addChild and checks that parents are linked and children
 * kept in insertion order. It then checks that clone copies text, label and parent but gives the
 * copy its own child list, so children added to the copy never reach the original.
 */
package com.selverix.d2e.util.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.awt.Point;
import java.awt.Rectangle;

import org.junit.Test;

public class BookmarkTest {

    @Test
    public void treeAndClone() {
        Bookmark root = new Bookmark("Contents", Bookmark.TYPE_0, new Rectangle(0, 0, 100, 20), new Point(0, 0), 0, 1f, 0);
        Bookmark chapter = new Bookmark("Chapter 1", Bookmark.TYPE_1, new Rectangle(0, 30, 100, 20), new Point(0, 30), 1, 0.5f, 1);
        Bookmark section = new Bookmark("Section 1.1", Bookmark.TYPE_2, null, new Point(10, 60), 2, 0.25f, 2);
        root.addChild(chapter);
        chapter.addChild(section);
        root.addChild(new Bookmark("Chapter 2", Bookmark.TYPE_1, null, null, 3, 0.5f, 1));

        assertEquals(2, root.getChildCount());
        assertSame(root, chapter.getParent());
        assertSame(section, chapter.getChildren().get(0));

        // The label is set after construction so the assertion below shows a later label carried
        // into the clone.
        chapter.setLabel("1");
        Bookmark copy = (Bookmark) chapter.clone();
        assertEquals("Chapter 1", copy.getText());
        assertEquals("1", copy.getLabel());
        assertSame(root, copy.getParent());
        assertNotSame(chapter.getChildren(), copy.getChildren());
        copy.addChild(new Bookmark("Section 1.2", Bookmark.TYPE_2, null, null, 4, 0f, 2));
        assertEquals(1, chapter.getChildCount());
        assertEquals(2, copy.getChildCount());

        // Cloning a bookmark that never had children is expected to give a child count of zero.
        Bookmark leaf = (Bookmark) section.clone();
        assertEquals(0, leaf.getChildCount());
    }
}
