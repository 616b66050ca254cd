// Stand-in for the exception of Samsung's SDK, which only Samsung devices have: thrown where the
// SDK can't run.
package com.samsung.android.sdk;

/**
 * This stub carries only a message; Samsung's exception also has an error type, read with
 * getType().
 */
public class SsdkUnsupportedException extends Exception {
    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
