/*
 * Read-side stream that delegates every read to the wrapped stream unchanged.
 */
package com.torsavio.android.sync.glue.utils;

import java.io.FilterInputStream;
import java.io.InputStream;

/** The reply stream of a transport exchange, owned by the transport that opened it. */
public class InputStreamWrapper extends FilterInputStream {
    public InputStreamWrapper(InputStream in, IOStreamCallbackInterface owner) {
        super(in);
    }
}
