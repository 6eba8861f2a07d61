package ffmpeg;

/** Told when the ffmpeg program starts but can't run. */
public interface FfmpegLoadListener {
    void onFailure();
}
