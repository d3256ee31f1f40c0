/*
 * Concrete class that adds no members, making the abstract bitmap compression handler
 * instantiable.
 */
package com.selverix.d2e.util.compress.parm;

public class BitmapCompressionParm extends BitmapCompressionParmHandler {
}
