/*
 * Parcelable result of an operation: a code, a data value and an extras map. writeToParcel and
 * CREATOR must keep the same order, code then data then extras, because a parcel is read back
 * strictly in sequence.
 */
package com.torsavio.android.sync.rpc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * What an operation ended with: code 0 success, 2 cancelled, 3 failure with the Integer error
 * code as data; the extras carry what the caller reads besides.
 */
public class OperationResult implements Parcelable {
    private final int fCode;
    private final Object fData;
    private final Map<String, Object> fExtras;

    public OperationResult(int code, Object data, Map<String, Object> extras) {
        fCode = code;
        fData = data;
        fExtras = extras;
    }

    public int getCode() {
        return fCode;
    }

    public Object getData() {
        return fData;
    }

    public Map<String, Object> getExtras() {
        return fExtras;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fCode);
        // writeValue records the value's kind with it, so data can be an Integer, null or any
        // other type Parcel supports.
        dest.writeValue(fData);
        dest.writeMap(fExtras);
    }

    public static final Parcelable.Creator<OperationResult> CREATOR = new Parcelable.Creator<OperationResult>() {
        @SuppressWarnings("unchecked")
        public OperationResult createFromParcel(Parcel in) {
            // This class's loader lets readValue and readHashMap rebuild values of app classes,
            // not only framework ones.
            ClassLoader loader = OperationResult.class.getClassLoader();
            int code = in.readInt();
            Object data = in.readValue(loader);
            // Extras come back as a new HashMap, whatever map type was written.
            return new OperationResult(code, data, in.readHashMap(loader));
        }

        public OperationResult[] newArray(int size) {
            return new OperationResult[size];
        }
    };
}
