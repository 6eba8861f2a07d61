package listeners;

import android.net.Uri;

/** Told by K4LVideoTrimmer how a trim goes; every call comes on the main thread. */
public interface TrimVideoListener {
    /** Save was pressed with a range to cut; the cut starts now. */
    void onTrimStarted();

    /** The chosen range is in the file of this Uri. */
    void onVideoTrimmed(Uri uri);

    /** Cancel was pressed. */
    void onTrimCancelled();

    /** Nothing was cut: the range is empty, or ffmpeg failed or was busy. */
    void onTrimError(String message);
}
