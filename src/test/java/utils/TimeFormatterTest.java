/*
 * Checks two static helpers of TimeFormatter: millisecond strings turned into clock text, and a
 * file copy between storage directories.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    @Test
    public void formatTimeShowsMinutesAndSecondsAndHoursOnlyWhenThereAreAny() {
        // prefix is static and shared, so it is cleared first and reset to empty at the end for
        // other tests.
        TimeFormatter.prefix = "";
        // Milliseconds are cut down to whole seconds, so 5999 gives 5 s, not 6; 123000 gives 2 min
        // 3 s.
        assertEquals("00:05", TimeFormatter.formatTime("5999"));
        assertEquals("02:03", TimeFormatter.formatTime("123000"));
        assertEquals("59:59", TimeFormatter.formatTime("3599999"));
        // Hours appear, unpadded, only from 3600000 ms on, ahead of the minutes and seconds.
        assertEquals("1:00:01", TimeFormatter.formatTime("3601000"));
        // A VideoView reports -1 until it is prepared.
        assertEquals("00:00", TimeFormatter.formatTime("-1"));
        TimeFormatter.prefix = "at ";
        assertEquals("at 00:05", TimeFormatter.formatTime("5000"));
        TimeFormatter.prefix = "";
    }

    @Test
    public void copyFileCopiesTheBytesAndAMissingSourceWritesNothing() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        File out = new File(dir, "out");
        out.mkdirs();
        // 0 and 255 check that bytes at both ends of the range come through unchanged.
        byte[] bytes = {1, 2, 3, 0, (byte) 255};
        Files.write(new File(dir, "clip.mp4").toPath(), bytes);

        // The source directory is passed with its trailing slash, while the target is a bare
        // directory path.
        TimeFormatter.copyFile(dir + "/", "clip.mp4", out.getPath());
        assertArrayEquals(bytes, Files.readAllBytes(new File(out, "clip.mp4").toPath()));

        TimeFormatter.copyFile(dir + "/", "missing.mp4", out.getPath());
        assertFalse(new File(out, "missing.mp4").exists());
    }
}
