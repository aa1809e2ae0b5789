package com.ixlalor.android.pageshare.reader.constants;

/**
 * Constant - Represents actions available in bottom menu
 */
public enum BottomMenuItem
{
    JOIN,
    READ,
    USER,
    ROOM,
    MUPDF,
    LOGIN
}
