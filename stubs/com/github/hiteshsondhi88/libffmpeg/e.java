/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg's FFmpeg class, which no registry serves. It
 * hands each command to a real ffmpeg process: the binary is the system property "ffmpeg.path",
 * by default `ffmpeg` on the PATH (Debian's package ffmpeg).
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class e {
    private static e instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Process process;
    private boolean loaded;

    private e() {
    }

    /**
     * The context provider is ignored in this stub and the one instance is always returned; the
     * library keeps the context to install its bundled binary, whereas this stub runs the
     * "ffmpeg.path" property or ffmpeg from the PATH.
     */
    public static synchronized e a(f contextProvider) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    private static String binary() {
        return System.getProperty("ffmpeg.path", "ffmpeg");
    }

    /**
     * Checks that the binary runs: throws where it cannot start, calls c() where it fails.
     */
    public synchronized void a(l loadHandler) throws FFmpegNotSupportedException {
        if (loaded) {
            return;
        }
        try {
            Process check = new ProcessBuilder(binary(), "-version").redirectErrorStream(true).start();
            check.getOutputStream().close();
            drain(new BufferedReader(new InputStreamReader(check.getInputStream(), StandardCharsets.UTF_8)), null);
            if (check.waitFor() == 0) {
                loaded = true;
            } else {
                loadHandler.c();
            }
        } catch (IOException ex) {
            // Here the exception means the process could not start; in the library it means the
            // device's CPU is not supported.
            throw new FFmpegNotSupportedException(binary() + ": " + ex.getMessage());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            loadHandler.c();
        }
    }

    /**
     * Runs one command on a worker thread; the callbacks come on the main thread.
     */
    public synchronized void a(String[] command, d handler) throws FFmpegCommandAlreadyRunningException {
        if (a()) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        }
        List<String> arguments = new ArrayList<>();
        arguments.add(binary());
        arguments.addAll(Arrays.asList(command));
        final Process started;
        try {
            started = new ProcessBuilder(arguments).redirectErrorStream(true).start();
            started.getOutputStream().close();
        } catch (IOException ex) {
            mainHandler.post(() -> {
                handler.a();
                handler.c(ex.getMessage());
                handler.b();
            });
            return;
        }
        process = started;
        mainHandler.post(handler::a);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int status;
            try {
                drain(new BufferedReader(new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8)), line -> {
                    output.append(line).append('\n');
                    mainHandler.post(() -> handler.b(line));
                });
                status = started.waitFor();
            } catch (IOException | InterruptedException ex) {
                output.append(ex.getMessage());
                status = -1;
            }
            final boolean success = status == 0;
            mainHandler.post(() -> {
                process = null;
                if (success) {
                    handler.a(output.toString());
                } else {
                    handler.c(output.toString());
                }
                handler.b();
            });
        }, "ffmpeg").start();
    }

    /**
     * Whether a command is running.
     */
    public boolean a() {
        return process != null;
    }

    private static void drain(BufferedReader reader, Consumer<String> consumer) throws IOException {
        try (BufferedReader lines = reader) {
            String line;
            while ((line = lines.readLine()) != null) {
                if (consumer != null) {
                    consumer.accept(line);
                }
            }
        }
    }
}
