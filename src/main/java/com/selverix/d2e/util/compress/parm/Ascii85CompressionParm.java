/*
 * Concrete class that adds no members, making the abstract Ascii85 compression handler
 * instantiable.
 */
package com.selverix.d2e.util.compress.parm;

public class Ascii85CompressionParm extends Ascii85CompressionParmHandler {
}
