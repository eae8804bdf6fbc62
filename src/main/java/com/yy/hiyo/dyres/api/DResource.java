package com.yy.hiyo.dyres.api;

/** A resource the app downloads after install: the directory it is kept in and its md5. */
public class DResource {
    public final String dir;
    public final String md5;

    /**
     * Neither value is checked; either may be null.
     */
    public DResource(String dir, String md5) {
        this.dir = dir;
        this.md5 = md5;
    }
}
