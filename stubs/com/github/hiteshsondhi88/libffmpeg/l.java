/*
 * Part of the stand-in for com.github.hiteshsondhi88.libffmpeg (not served): the load callback.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface l {

    /** The binary was found but does not run. */
    void c();
}
