/*
 * Write-side stream that delegates to the wrapped stream.
 */
package com.torsavio.android.sync.glue.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** The request stream of a transport exchange, owned by the transport that opened it. */
public class OutputStreamWrapper extends FilterOutputStream {
    public OutputStreamWrapper(OutputStream out, IOStreamCallbackInterface owner) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
