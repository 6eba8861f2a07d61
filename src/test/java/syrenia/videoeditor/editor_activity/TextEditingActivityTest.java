/*
 * Drives the text editing screen under Robolectric through its grids and buttons and checks what
 * it hands back: a result code and a static result bitmap, or a toast when nothing was typed.
 */
package syrenia.videoeditor.editor_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import syrenia.videoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class TextEditingActivityTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void typedTextComesBackInChosenColourCroppedToText() {
        TextEditingActivity activity = Robolectric.buildActivity(TextEditingActivity.class).setup().get();
        EditText text = activity.findViewById(R.id.edittext);
        text.setText("Hi");
        ((GridView) activity.findViewById(R.id.fontGV)).performItemClick(null, 0, 0);
        activity.findViewById(R.id.text_color).performClick();
        ((GridView) activity.findViewById(R.id.colorGV)).performItemClick(null, 2, 2);
        activity.findViewById(R.id.btn_share).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        Bitmap bitmap = TextEditingActivity.resultBitmap;
        // Smaller than the edit text in both directions means the image was cut down to the drawn
        // text rather than copying the whole view.
        assertTrue(bitmap.getWidth() < text.getWidth() && bitmap.getHeight() < text.getHeight());
        int chosen = 0, opaqueLeft = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // >>> 24 takes the alpha byte without sign, so this counts rows whose leftmost column
            // has any ink, showing the crop reaches the text's left edge.
            opaqueLeft += bitmap.getPixel(0, y) >>> 24 > 0 ? 1 : 0;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only exact matches with the chosen colour count, and more than 20 are required.
                chosen += bitmap.getPixel(x, y) == 0xFFF44336 ? 1 : 0;
            }
        }
        assertTrue(opaqueLeft > 0);
        assertTrue(chosen > 20);
    }

    @Test
    public void emptyTextGetsToast() {
        TextEditingActivity activity = Robolectric.buildActivity(TextEditingActivity.class).setup().get();
        activity.findViewById(R.id.btn_share).performClick();
        assertEquals("PLASE ENTER TEXT", ShadowToast.getTextOfLatestToast());
        // With no text the screen stays open.
        assertFalse(activity.isFinishing());
    }
}
