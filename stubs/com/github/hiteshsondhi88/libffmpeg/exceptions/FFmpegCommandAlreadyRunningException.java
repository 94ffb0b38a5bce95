/*
 * Part of the stand-in for com.github.hiteshsondhi88.libffmpeg (not served): a command is running.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
