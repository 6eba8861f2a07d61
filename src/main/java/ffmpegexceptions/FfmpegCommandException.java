package ffmpegexceptions;

/** An ffmpeg command was given while another one still runs. */
public class FfmpegCommandException extends Exception {
    public FfmpegCommandException(String message) {
        super(message);
    }
}
