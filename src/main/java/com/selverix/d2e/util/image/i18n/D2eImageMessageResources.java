/*
 * Supplies the English text and help strings for image down-sampling and decompression errors,
 * both as a ResourceBundle and through static lookup methods. The static Properties table, filled
 * once in the static initializer, backs getKeys and handleGetObject. The lookup methods ask the
 * shared ResourceBundleWrapper for its bundle and read the text through ID2eImageRetriever. The
 * final getters return the same literals that the table holds under the four keys.
 */
package com.selverix.d2e.util.image.i18n;

import com.selverix.framework.util.ResourceBundleWrapper;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class D2eImageMessageResources extends ResourceBundle
   implements ID2eImageRetriever
{
   /**
    * Wrapper for this class's own base name; every static lookup goes through the bundle it
    * returns.
    */
   private static final ResourceBundleWrapper bundleWrapper = ResourceBundleWrapper.getBundleWrapper("com.selverix.d2e.util.image.i18n.D2eImageMessageResources");

   private static final Properties properties = new Properties();

   public static final String DOWNSAMPLE_ERROR_MESSAGE_TEXT_KEY = "DownsampleErrorMessage_text";
   public static final String DOWNSAMPLE_ERROR_MESSAGE_HELP_KEY = "DownsampleErrorMessage_help";
   /**
    * The down-sampling pattern has numbered placeholders: {0} and {1} for the source and target
    * bits per pixel, and {2} for a trailing detail.
    */
   private static final String downsampleErrorText = "An error occurred while down-sampling an image from {0} bit(s) per pixel to {1} bit(s) per pixel: {2}";
   private static final String downsampleErrorHelp = "This message is issued when a image conversion error is encountered.  This generally means that this type of image is not supported.";
   public static final String DECOMPRESSION_ERROR_MESSAGE_TEXT_KEY = "ImageDecompressionExceptionMessage_text";
   public static final String DECOMPRESSION_ERROR_MESSAGE_HELP_KEY = "ImageDecompressionExceptionMessage_help";
   private static final String decompressionErrorText = "Error during image decompression: {0}";
   private static final String decompressionErrorHelp = "This message is issued when the decompression of d2eImage encounters an error.";

   static
   {
      // These keys must match the public KEY constants. The table is filled during class
      // initialization, before any static method here can run.
      properties.setProperty("DownsampleErrorMessage_text", "An error occurred while down-sampling an image from {0} bit(s) per pixel to {1} bit(s) per pixel: {2}");
      properties.setProperty("DownsampleErrorMessage_help", "This message is issued when a image conversion error is encountered.  This generally means that this type of image is not supported.");
      properties.setProperty("ImageDecompressionExceptionMessage_text", "Error during image decompression: {0}");
      properties.setProperty("ImageDecompressionExceptionMessage_help", "This message is issued when the decompression of d2eImage encounters an error.");
   }

   public static ResourceBundleWrapper getBundleWrapper()
   {
      return bundleWrapper;
   }

   public Enumeration getKeys()
   {
      return properties.propertyNames();
   }

   /**
    * Returns null for an unknown key, which ResourceBundle.getObject reports as a
    * MissingResourceException.
    */
   public Object handleGetObject( String key )
   {
      return properties.getProperty(key);
   }

   public static String lookupDownsampleErrorMessage()
   {
      // The cast requires the bundle the wrapper returns to implement ID2eImageRetriever;
      // otherwise it throws ClassCastException.
      ID2eImageRetriever retriever = (ID2eImageRetriever)bundleWrapper.getBundle();
      return retriever.getDownsampleErrorMessage();
   }

   /**
    * Final, so subclasses cannot replace the text; it matches the properties value under
    * DOWNSAMPLE_ERROR_MESSAGE_TEXT_KEY.
    */
   public final String getDownsampleErrorMessage()
   {
      return "An error occurred while down-sampling an image from {0} bit(s) per pixel to {1} bit(s) per pixel: {2}";
   }

   public static String lookupDownsampleErrorHelp()
   {
      ID2eImageRetriever retriever = (ID2eImageRetriever)bundleWrapper.getBundle();
      return retriever.getDownsampleErrorHelp();
   }

   public final String getDownsampleErrorHelp()
   {
      return "This message is issued when a image conversion error is encountered.  This generally means that this type of image is not supported.";
   }

   public static String lookupDecompressionErrorMessage()
   {
      ID2eImageRetriever retriever = (ID2eImageRetriever)bundleWrapper.getBundle();
      return retriever.getDecompressionErrorMessage();
   }

   public final String getDecompressionErrorMessage()
   {
      return "Error during image decompression: {0}";
   }

   public static String lookupDecompressionErrorHelp()
   {
      ID2eImageRetriever retriever = (ID2eImageRetriever)bundleWrapper.getBundle();
      return retriever.getDecompressionErrorHelp();
   }

   public final String getDecompressionErrorHelp()
   {
      return "This message is issued when the decompression of d2eImage encounters an error.";
   }
}
