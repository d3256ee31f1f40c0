package com.selverix.framework.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileUtil {
    /** The whole content of a file. */
    public static byte[] getFileBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
