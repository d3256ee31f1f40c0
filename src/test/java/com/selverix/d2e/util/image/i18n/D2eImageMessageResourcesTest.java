/*
 * Checks that the image message texts follow the default locale in force at each call. The root
 * locale gives the base texts and the test locale "xx" gives its own bundle. The test saves the
 * default locale and restores it in the finally block, so a failed assertion cannot leave later
 * tests running under "xx".
 */
package com.selverix.d2e.util.image.i18n;

import static org.junit.Assert.assertEquals;

import com.selverix.d2e.util.image.messages.DownsampleErrorMessage;
import com.selverix.d2e.util.image.messages.ImageDecompressionExceptionMessage;

import java.util.Locale;

import org.junit.Test;

public class D2eImageMessageResourcesTest {

    @Test
    public void textsFollowTheDefaultLocale() {
        Locale old = Locale.getDefault();
        try {
            Locale.setDefault(Locale.ROOT);
            assertEquals("Error during image decompression: eof", ImageDecompressionExceptionMessage.format("eof"));
            Locale.setDefault(new Locale("xx"));
            // The "xx" pattern "xx {0}>{1}: {2}" filled with 8, 1 and "eof" gives "xx 8>1: eof".
            assertEquals("xx 8>1: eof", DownsampleErrorMessage.format(8, 1, "eof"));
            assertEquals("xx decompression help", ImageDecompressionExceptionMessage.getHelp());
            // Switching back to the root locale shows that the lookup follows the change back
            // rather than keeping the "xx" text.
            Locale.setDefault(Locale.ROOT);
            assertEquals("This message is issued when the decompression of d2eImage encounters an error.",
                    D2eImageMessageResources.lookupDecompressionErrorHelp());
        } finally {
            Locale.setDefault(old);
        }
    }
}
