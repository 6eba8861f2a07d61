/*
 * Lets the user pick a start second and an end second on two seek bars over a preview, then cuts
 * that range with ffmpeg into a new file in external storage. Both bars share one listener that
 * seeks the preview and refreshes the info text, and it doesn't check fromUser, so the setProgress
 * calls in setMaxDuration also move the preview. save reads videoUri's path and both bars'
 * progress. Results and errors go to the TrimVideoListener, and the K4LVideoListener hears only of
 * a successful trim.
 */
package syrenia.videoeditor.knowledge4.video_trimmer.knowledge4.videotrimmer;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;

import ffmpeg.FfmpegCommandListener;
import ffmpeg.FfmpegManager;
import ffmpegexceptions.FfmpegCommandException;
import listeners.K4LVideoListener;
import listeners.TrimVideoListener;
import syrenia.videoeditor.R;

/**
 * Previews a video, lets the user choose a start and an end (whole seconds, within
 * setMaxDuration) and cuts that range with ffmpeg (stream copy) into a new file directly in
 * external storage. Tapping the preview plays it from the chosen start.
 */
public class K4LVideoTrimmer extends FrameLayout {
    private final VideoView videoView;
    private final SeekBar startBar, endBar;
    private final TextView infoText;
    /**
     * Receives the start, the result, the cancel and every error, and is called without a null
     * check, so set it through setOnTrimVideoListener before Save or Cancel can be tapped.
     */
    private TrimVideoListener trimListener;
    /**
     * Optional: save checks it for null and calls it only after a successful trim.
     */
    private K4LVideoListener k4lListener;
    /**
     * Null until setVideoURI; save and the size in the info text both read its path.
     */
    private Uri videoUri;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates view_time_line into this frame with attachToRoot true, so the findViewById
        // calls below find its children.
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        videoView = findViewById(R.id.video_preview);
        startBar = findViewById(R.id.start_seek);
        endBar = findViewById(R.id.end_seek);
        infoText = findViewById(R.id.video_info);

        // Progress is in whole seconds, which is why seekTo multiplies by 1000, so a bar at 4
        // seeks to 4000 ms.
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shows the frame at the moved bar's second.
                videoView.seekTo(progress * 1000);
                updateInformation();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging pauses the preview so it stays on the frame being chosen, and nothing
                // resumes it when the drag ends.
                videoView.pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);

        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    // Each play restarts from the start bar's second, and playback carries on past
                    // the end bar, which only save reads.
                    videoView.seekTo(startBar.getProgress() * 1000);
                    videoView.start();
                }
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                videoView.pause();
                trimListener.onTrimCancelled();
            }
        });
    }

    public void setOnTrimVideoListener(TrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(K4LVideoListener listener) {
        k4lListener = listener;
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        videoView.setVideoURI(uri);
        // Refreshes the info text so the new source's file size shows at once.
        updateInformation();
    }

    public void setVideoInformationVisibility(boolean visible) {
        infoText.setVisibility(visible ? VISIBLE : GONE);
    }

    /** The video's length in seconds: both bars span it, and the whole video is chosen. */
    public void setMaxDuration(int seconds) {
        // For example, setMaxDuration(90) gives both bars the range 0..90 and shows Chosen 00:00 -
        // 01:30.
        startBar.setMax(seconds);
        endBar.setMax(seconds);
        startBar.setProgress(0);
        endBar.setProgress(seconds);
        updateInformation();
    }

    /** Stops the preview. */
    public void destroy() {
        videoView.stopPlayback();
    }

    private void updateInformation() {
        // File length in bytes divided by 1024 with integer division, so 1536 bytes shows 1 KB;
        // File.length gives 0 for a path that doesn't exist.
        long sizeKb = videoUri == null ? 0 : new File(videoUri.getPath()).length() / 1024;
        infoText.setText("Length " + clock(endBar.getMax()) + "   Size " + sizeKb + " KB   Chosen "
                + clock(startBar.getProgress()) + " - " + clock(endBar.getProgress()));
    }

    private static String clock(int seconds) {
        // clock(125) gives "02:05"; minutes aren't split into hours, so 3700 seconds gives
        // "61:40".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Cuts start..end into external storage / trim_<time>.<the source's extension>. */
    private void save() {
        final int start = startBar.getProgress();
        int end = endBar.getProgress();
        // Equal bars are rejected too: start 5 and end 5 would be a zero-length cut.
        if (end <= start) {
            trimListener.onTrimError("Choose an end after the start");
            return;
        }
        videoView.pause();
        String source = videoUri.getPath();
        int dot = source.lastIndexOf('.');
        // The extension is kept only when the last dot comes after the last slash, so
        // "/sdcard/clip.mov" gives ".mov", while "/sdcard/a.b/clip" has its only dot in a folder
        // name and gets ".mp4".
        String extension = dot > source.lastIndexOf('/') ? source.substring(dot) : ".mp4";
        final File output = new File(Environment.getExternalStorageDirectory(), "trim_" + System.currentTimeMillis() + extension);
        // -ss before -i with stream copy starts at the key frame before the start, and the
        // container's edit list hides what comes before it, so the output plays exactly end - start.
        String[] command = {"-y", "-v", "error", "-ss", String.valueOf(start), "-i", source,
                "-t", String.valueOf(end - start), "-c", "copy", output.getPath()};
        // onTrimStarted comes before execute, so when execute throws, the listener hears a start
        // followed by onTrimError. For example, start 3 and end 10 build "-ss 3 ... -t 7".
        trimListener.onTrimStarted();
        try {
            // This is the shared FfmpegManager instance, and while another command is running,
            // execute throws FfmpegCommandException (see FfmpegManagerTest), which lands in the
            // catch below.
            FfmpegManager.getInstance(getContext()).execute(command, new FfmpegCommandListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onSuccess(String out) {
                    trimListener.onVideoTrimmed(Uri.fromFile(output));
                    if (k4lListener != null) {
                        k4lListener.onTrimFinished();
                    }
                }

                @Override
                public void onFailure(String out) {
                    // ffmpeg's last line says what went wrong.
                    String message = out.trim();
                    // lastIndexOf gives -1 for single-line text, so the whole trimmed message is
                    // used; trimming first drops any trailing newline that would leave an empty
                    // last line.
                    trimListener.onTrimError("Trim failed: " + message.substring(message.lastIndexOf('\n') + 1));
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FfmpegCommandException e) {
            // execute refused the command, so no callback will follow; the error goes straight to
            // the listener.
            trimListener.onTrimError(e.getMessage());
        }
    }
}
