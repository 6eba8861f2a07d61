package ffmpeg;

/** Follows one ffmpeg command; every call comes on the main thread. */
public interface FfmpegCommandListener {
    void onStart();

    /** One line that ffmpeg printed. */
    void onProgress(String message);

    /** The command exited with 0; output is all that it printed. */
    void onSuccess(String output);

    /** The command exited with another code, or could not run. */
    void onFailure(String output);

    void onFinish();
}
