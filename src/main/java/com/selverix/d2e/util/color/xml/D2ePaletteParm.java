/*
 * Concrete palette parameter class; all its behavior comes from D2ePaletteParmHandler.
 */
package com.selverix.d2e.util.color.xml;

public class D2ePaletteParm extends D2ePaletteParmHandler
{
	
}
