package ffmpegexceptions;

/** No ffmpeg program can be started on this device. */
public class FfmpegNotSupportedException extends Exception {
    public FfmpegNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }
}
