/*
 * Concrete translation-table parm class adding nothing to its handler superclass.
 */
package com.selverix.d2e.util.encoding.parm;

public class TranslationTableParm extends TranslationTableParmHandler {
}
