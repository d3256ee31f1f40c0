package com.selverix.d2e.util.image.xml;

/**
 * IndexedImage object handler.
 */
public class IndexedImageParm extends IndexedImageParmHandler {
    // this class itself is just a place holder
}
