/*
 * Concrete, instantiable form of the abstract compressor parameter handler, adding no members.
 */
package com.selverix.d2e.util.compress.xml;

public class CompressorParm extends CompressorParmHandler
{

}
