package com.selverix.d2e.io;

import java.io.IOException;

/**
 * A stream that may be able to move to any position.
 */
public interface ISeekable {
    boolean isSeekable();

    void seekTo(long position) throws IOException;
}
