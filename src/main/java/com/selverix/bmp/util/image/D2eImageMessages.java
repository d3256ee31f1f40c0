package com.selverix.bmp.util.image;

import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;
import com.selverix.framework.util.message.ISelverixLogger;

/**
 * <p>
 * Class D2eImageMessages contains static methods that test, issue and format the D2eImage messages.
 * A message is only created and logged when it is enabled for the logger.
 */
public final class D2eImageMessages {

  /**
   * <p>
   * testDownsampleError checks if DownsampleError message is enabled.
   *
   * @param targetLogger the logger
   * @return boolean
   */
  public static boolean testDownsampleError(ISelverixLogger targetLogger) {
    // Enablement is looked up by this fixed id string, not by the message class.
    return targetLogger.isErrorEnabled("DownsampleError(D2eImage)");
  }


  /**
   * <p>
   * issueDownsampleError logs the DownsampleError message if enabled.
   *
   * @param targetLogger the logger
   * @param inp_bpp input bits per pixel
   * @param out_bpp output bits per pixel
   * @param why specific cause
   */
  public static void issueDownsampleError(
                    ISelverixLogger targetLogger,
                    int inp_bpp,
                    int out_bpp,
                    String why) {
    // Delegates with no related exception, so both overloads share one logging path.
    issueDownsampleError(
              targetLogger,
              inp_bpp,
              out_bpp,
              why, null);
  }

  /**
   * <p>
   * issueDownsampleError logs the DownsampleError message if enabled.
   *
   * @param targetLogger the logger
   * @param inp_bpp input bits per pixel
   * @param out_bpp output bits per pixel
   * @param why specific cause
   * @param relatedException associated exception if any
   */
  public static void issueDownsampleError(
                    ISelverixLogger targetLogger,
                    int inp_bpp,
                    int out_bpp,
                    String why,
                    Throwable relatedException) {
    // The message object is built only when the error is enabled, so a disabled error costs just
    // this check.
    if (testDownsampleError(targetLogger)) {
      DownsampleErrorMessage t = new DownsampleErrorMessage(
                inp_bpp,
                out_bpp,
                why);
      // A null cause leaves the message without a related exception rather than setting null on
      // it.
      if (relatedException != null) {
        t.setRelatedException(relatedException);
      }
      targetLogger.log(t);
    }
  }


  /**
   * <p> formats DownsampleError message into String. </p>
   *
   * @param inp_bpp input bits per pixel
   * @param out_bpp output bits per pixel
   * @param why specific cause
   * @return Formatted message
   */
  public static String formatDownsampleError(
                       int inp_bpp,
                       int out_bpp,
                       String why) {
    // Formats without any logger, so it works whether or not the message is enabled.
    return DownsampleErrorMessage.format(
              inp_bpp,
              out_bpp,
              why);
  }

  /**
   * <p>
   * testImageDecompressionException checks if ImageDecompressionException message is enabled.
   *
   * @param targetLogger the logger
   * @return boolean
   */
  public static boolean testImageDecompressionException(ISelverixLogger targetLogger) {
    // Same fixed-id lookup as for DownsampleError.
    return targetLogger.isErrorEnabled("ImageDecompressionException(D2eImage)");
  }


  /**
   * <p>
   * issueImageDecompressionException logs the ImageDecompressionException message if enabled.
   *
   * @param targetLogger the logger
   * @param why specific cause
   */
  public static void issueImageDecompressionException(
                    ISelverixLogger targetLogger,
                    String why) {
    // Delegates with no related exception, like the DownsampleError overload.
    issueImageDecompressionException(
              targetLogger,
              why, null);
  }

  /**
   * <p>
   * issueImageDecompressionException logs the ImageDecompressionException message if enabled.
   *
   * @param targetLogger the logger
   * @param why specific cause
   * @param relatedException associated exception if any
   */
  public static void issueImageDecompressionException(
                    ISelverixLogger targetLogger,
                    String why,
                    Throwable relatedException) {
    // Same order as for DownsampleError: nothing is built or logged when the message is disabled.
    if (testImageDecompressionException(targetLogger)) {
      ImageDecompressionExceptionMessage t = new ImageDecompressionExceptionMessage(
                why);
      if (relatedException != null) {
        t.setRelatedException(relatedException);
      }
      targetLogger.log(t);
    }
  }


  /**
   * <p> formats ImageDecompressionException message into String. </p>
   *
   * @param why specific cause
   * @return Formatted message
   */
  public static String formatImageDecompressionException(String why) {
    return ImageDecompressionExceptionMessage.format(why);
  }

}
