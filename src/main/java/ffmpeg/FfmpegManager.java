package ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ffmpegexceptions.FfmpegCommandException;
import ffmpegexceptions.FfmpegNotSupportedException;

/**
 * Runs the device's ffmpeg program, one command at a time, off the main thread, and reports each
 * command to its listener on the main thread.
 */
public class FfmpegManager {

    private static final String PROGRAM = "ffmpeg";
    private static FfmpegManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean busy;

    private FfmpegManager() {
    }

    public static synchronized FfmpegManager getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegManager();
        }
        return instance;
    }

    /**
     * Starts ffmpeg once to see that it runs. Throws when it can't be started at all; tells the
     * listener when it starts but fails.
     */
    public void loadBinary(FfmpegLoadListener listener) throws FfmpegNotSupportedException {
        int exitCode;
        try {
            Process process = start(Arrays.asList(PROGRAM, "-version"));
            drain(process, null);
            exitCode = process.waitFor();
        } catch (IOException e) {
            throw new FfmpegNotSupportedException("ffmpeg can't be started", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exitCode = -1;
        }
        if (exitCode != 0) {
            listener.onFailure();
        }
    }

    /** Runs ffmpeg with these arguments. Throws while an earlier command still runs. */
    public synchronized void execute(final String[] args, final FfmpegCommandListener listener) throws FfmpegCommandException {
        if (busy) {
            throw new FfmpegCommandException("ffmpeg is already running a command");
        }
        busy = true;
        mainHandler.post(listener::onStart);
        new Thread(() -> {
            List<String> command = new ArrayList<>();
            command.add(PROGRAM);
            command.addAll(Arrays.asList(args));
            StringBuilder output = new StringBuilder();
            boolean success;
            try {
                Process process = start(command);
                drain(process, line -> {
                    output.append(line).append('\n');
                    mainHandler.post(() -> listener.onProgress(line));
                });
                success = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                output.append(e.getMessage());
                success = false;
            }
            final boolean succeeded = success;
            busy = false;
            mainHandler.post(() -> {
                if (succeeded) {
                    listener.onSuccess(output.toString());
                } else {
                    listener.onFailure(output.toString());
                }
                listener.onFinish();
            });
        }, "ffmpeg").start();
    }

    private static Process start(List<String> command) throws IOException {
        return new ProcessBuilder(command)
                .redirectErrorStream(true)
                .redirectInput(new File("/dev/null"))
                .start();
    }

    private interface LineConsumer {
        void accept(String line);
    }

    /** Reads all that the process prints, handing each line on when a consumer is given. */
    private static void drain(Process process, LineConsumer consumer) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (consumer != null) {
                    consumer.accept(line);
                }
            }
        }
    }
}
