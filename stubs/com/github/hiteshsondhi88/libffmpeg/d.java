/*
 * Part of the stand-in for com.github.hiteshsondhi88.libffmpeg (not served): the callbacks of one
 * command, all called on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface d {

    /** Started. */
    void a();

    /** One line of ffmpeg's output. */
    void b(String message);

    /** Exit status 0, with the whole output. */
    void a(String message);

    /** Other exit status or no process, with the whole output. */
    void c(String message);

    /** Finished, after a(String) or c(String). */
    void b();
}
