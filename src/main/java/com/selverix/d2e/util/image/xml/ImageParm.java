package com.selverix.d2e.util.image.xml;

/**
 * Image object handler.
 *
 * Type is "com.selverix.d2e.util.image.xml.Image".
 */
public class ImageParm extends ImageParmHandler  {
    // this class itself is just a place holder
}
