/*
 * Concrete color parameter class; all its behavior comes from D2eColorParmHandler.
 */
package com.selverix.d2e.util.color.xml;

public class D2eColorParm extends D2eColorParmHandler
{
	
}
