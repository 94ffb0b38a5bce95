/*
 * Part of the stand-in for com.github.hiteshsondhi88.libffmpeg (not served): no ffmpeg binary can run.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
