package utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * State the screens share (the text put before each formatted time, the path being edited, the
 * folder of the sticker overlay image), the seek-bar time format, and a file copy.
 */
public class TimeFormatter {

    /** Put before each time that formatTime returns; each screen clears it. */
    public static String prefix = "";
    /** The video the current screen edits. */
    public static String sourcePath;
    /** Where the watermark screen saves its sticker overlay image. */
    public static File outputDirectory = new File(Environment.getExternalStorageDirectory(), "StickerImage");

    /**
     * A time in milliseconds, given as a decimal string, as "mm:ss", or "h:mm:ss" once it reaches
     * an hour. A negative time (a VideoView's duration before it is prepared) shows as 00:00.
     */
    public static String formatTime(String millis) {
        long totalSeconds = Math.max(0, Long.parseLong(millis)) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return prefix + String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return prefix + String.format("%02d:%02d", minutes, seconds);
    }

    /** Copies dir + name to outputDir/name. A source that can't be read is logged; nothing is written. */
    public static void copyFile(String dir, String name, String outputDir) {
        try (InputStream in = new FileInputStream(dir + name);
             OutputStream out = new FileOutputStream(new File(outputDir, name))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("TimeFormatter", "copyFile: " + e.getMessage());
        }
    }
}
