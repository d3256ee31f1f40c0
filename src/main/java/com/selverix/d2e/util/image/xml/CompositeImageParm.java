package com.selverix.d2e.util.image.xml;

/**
 * this is the object to use for Setting/Getting and Creating a XML file.
 *
 */
public class CompositeImageParm extends CompositeImageParmHandler
{
}
