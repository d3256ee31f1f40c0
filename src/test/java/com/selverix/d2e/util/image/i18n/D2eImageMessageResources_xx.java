package com.selverix.d2e.util.image.i18n;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

/** Texts for the test locale "xx", found by ResourceBundle as a new locale would be. */
public class D2eImageMessageResources_xx extends ResourceBundle implements ID2eImageRetriever {
    /**
     * {0}, {1} and {2} are MessageFormat arguments.
     */
    public String getDownsampleErrorMessage() { return "xx {0}>{1}: {2}"; }
    public String getDownsampleErrorHelp() { return "xx downsample help"; }
    public String getDecompressionErrorMessage() { return "xx decompression: {0}"; }
    public String getDecompressionErrorHelp() { return "xx decompression help"; }
    /**
     * Texts come through the ID2eImageRetriever getters, so the bundle lists no keys and returns
     * null for every lookup.
     */
    public Enumeration<String> getKeys() { return Collections.emptyEnumeration(); }
    protected Object handleGetObject(String key) { return null; }
}
