/*
 * Package-private accessors for the four image error texts; the static lookups in
 * D2eImageMessageResources cast to this interface.
 */
package com.selverix.d2e.util.image.i18n;

interface ID2eImageRetriever
{
   public abstract String getDownsampleErrorMessage();

   public abstract String getDownsampleErrorHelp();

   public abstract String getDecompressionErrorMessage();

   public abstract String getDecompressionErrorHelp();
}
