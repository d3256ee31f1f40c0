/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.selverix.bmp.util.image;

public abstract class ImageSource {
}
