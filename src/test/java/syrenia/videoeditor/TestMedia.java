package syrenia.videoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Media made with Debian's ffmpeg at test time, read back with ffprobe, and waiting on ffmpeg. */
public final class TestMedia {

    private TestMedia() {
    }

    /** A 320x240 video of the given length with a 440 Hz tone. */
    public static File video(File dir, String name, double seconds) {
        return make(new File(dir, name), "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest");
    }

    /** A tone of the given pitch and length. */
    public static File audio(File dir, String name, int hz, double seconds) {
        return make(new File(dir, name), "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds);
    }

    private static File make(File out, String... args) {
        out.getParentFile().mkdirs();
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(Arrays.asList(args));
        command.add(out.getAbsolutePath());
        run(command);
        assertTrue("ffmpeg made " + out, out.length() > 0);
        return out;
    }

    /** The container's length in seconds. */
    public static double duration(File media) {
        return Double.parseDouble(probe(media, "format=duration"));
    }

    /** One value that ffprobe reads, such as "stream=width" or "format=duration". */
    public static String probe(File media, String entry, String... select) {
        List<String> command = new ArrayList<>(Arrays.asList("ffprobe", "-v", "error"));
        command.addAll(Arrays.asList(select));
        command.addAll(Arrays.asList("-show_entries", entry, "-of", "default=nw=1:nk=1", media.getAbsolutePath()));
        return run(command).trim().split("\n")[0];
    }

    public static String run(List<String> command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(command + ": " + output, process.waitFor() == 0);
            return output;
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (ffmpeg reports there), or fails after a minute. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
