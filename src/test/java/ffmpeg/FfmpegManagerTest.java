/*
 * Checks FfmpegManager's callbacks on a failing run and its one-command-at-a-time rule. A command
 * on a missing input must report start, failure and finish in that order, with no success. A
 * second execute while the first is still running must throw FfmpegCommandException.
 */
package ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ffmpegexceptions.FfmpegCommandException;
import syrenia.videoeditor.TestMedia;

@RunWith(RobolectricTestRunner.class)
public class FfmpegManagerTest {

    @Test
    public void aFailingCommandIsReportedAndASecondCommandWaitsForTheFirst() throws Exception {
        FfmpegManager ffmpeg = FfmpegManager.getInstance(RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<>();
        ffmpeg.execute(new String[]{"-i", "/no/such/input.mp4", "/no/such/output.mp4"}, new FfmpegCommandListener() {
            public void onStart() {
                calls.add("start");
            }

            public void onProgress(String message) {
            }

            public void onSuccess(String output) {
                calls.add("success");
            }

            public void onFailure(String output) {
                // Failure text without "No such file" is recorded whole, so the assertion message
                // shows what ffmpeg actually said.
                calls.add(output.contains("No such file") ? "failure" : output);
            }

            public void onFinish() {
                calls.add("finish");
            }
        });
        try {
            // A null listener is enough because the call is expected to throw before anything
            // runs.
            ffmpeg.execute(new String[]{"-version"}, null);
            fail("a second command ran while the first one did");
        } catch (FfmpegCommandException expected) {
        }
        // Callbacks arrive asynchronously, so the test waits until onFinish has been recorded.
        TestMedia.idleUntil(() -> calls.contains("finish"));
        assertEquals(List.of("start", "failure", "finish"), calls);
    }
}
