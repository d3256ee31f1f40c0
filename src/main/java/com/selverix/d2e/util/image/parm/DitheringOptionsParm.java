/*
 * Concrete parm class that takes every behavior from DitheringOptionsParmHandler.
 */
package com.selverix.d2e.util.image.parm;

public class DitheringOptionsParm extends DitheringOptionsParmHandler {}
