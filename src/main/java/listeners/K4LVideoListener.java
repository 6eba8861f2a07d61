package listeners;

/** Told by K4LVideoTrimmer once a trim is done, after onVideoTrimmed. */
public interface K4LVideoListener {
    void onTrimFinished();
}
