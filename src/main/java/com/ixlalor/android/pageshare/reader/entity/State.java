/*
 * Two-value mode flag, EDIT or ZOOM, with no behavior of its own.
 */
package com.ixlalor.android.pageshare.reader.entity;

public enum State {
    EDIT,
    ZOOM
}
