package com.torsavio.android.sync.glue.utils;

/**
 * Marks the owner of the streams that InputStreamWrapper and OutputStreamWrapper wrap: the
 * transport whose exchange they carry.
 */
public interface IOStreamCallbackInterface {
}
