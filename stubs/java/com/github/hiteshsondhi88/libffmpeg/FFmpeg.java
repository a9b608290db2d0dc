// Replacement for the libffmpeg library: runs the system's ffmpeg (from PATH) with ProcessBuilder.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private volatile boolean running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    private static Process start(List<String> command) throws IOException {
        return new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .start();
    }

    /** Checks that `ffmpeg -version` runs; throws when ffmpeg cannot be started at all. */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        Process process;
        try {
            process = start(Arrays.asList("ffmpeg", "-version"));
        } catch (IOException e) {
            throw new FFmpegNotSupportedException(e.getMessage());
        }
        // The library loads its binary in a background task, but here every callback runs on the
        // calling thread before loadBinary returns.
        handler.onStart();
        boolean ok;
        try {
            process.getInputStream().transferTo(java.io.OutputStream.nullOutputStream());
            ok = process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            ok = false;
        }
        if (ok) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    /** Runs `ffmpeg args...` on a worker thread; the handler is called on the main thread. */
    public synchronized void execute(String[] args, ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        Handler main = new Handler(Looper.getMainLooper());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            handler.onStart();
        } else {
            main.post(handler::onStart);
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean ok;
            try {
                Process process = start(command);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        String progress = line;
                        main.post(() -> handler.onProgress(progress));
                    }
                }
                ok = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e);
                ok = false;
            }
            running = false;
            boolean success = ok;
            String result = output.toString();
            main.post(() -> {
                if (success) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }
}
