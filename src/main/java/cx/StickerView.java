/*
 * Shows one bitmap that the user drags with a finger. The bitmap is centred once there is both a
 * bitmap and a non-zero size, whichever comes last, and after that only drags move it. A down
 * touch either hits the delete corner (in the edit state), hits the bitmap (the listener gets
 * onEdit, then onTop, and a drag starts) or lands outside and is declined. Move events shift the
 * bitmap by the finger's change since the previous event.
 */
package cx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker drawn over the video: its bitmap sits where the user drags it. In the edit state it
 * has a frame and, on the frame's top-left corner, a delete corner. Touches outside the sticker
 * go on to the views below.
 */
public class StickerView extends View {

    /**
     * onDeleteClick passes no view, unlike onEdit and onTop, which get this sticker.
     */
    public interface StickerOperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    private Bitmap bitmap;
    private boolean inEdit;
    private StickerOperationListener listener;
    // The bitmap's top-left corner; placed at the centre once the view has a size.
    private float left, top;
    /**
     * True once left and top were set from the centre; setBitmap clears it so a new bitmap is
     * centred again.
     */
    private boolean placed;
    /**
     * The finger's previous point, from which each move's shift is measured.
     */
    private float lastX, lastY;
    private final float cornerRadius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        // 12 dp: at density 3.0 it is 36 px, which is both the drawn radius of the corner and the
        // radius of its touch area.
        cornerRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        cornerPaint.setColor(Color.RED);
        cornerPaint.setStrokeWidth(2 * density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // place() centres at once if the view already has a size; if not, onSizeChanged does it
        // later.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    private void place() {
        // getWidth() is 0 before layout, so placing waits. Example: a 1080 by 1920 view and a 200
        // by 100 bitmap give left 440 and top 910.
        if (!placed && bitmap != null && getWidth() > 0) {
            left = (getWidth() - bitmap.getWidth()) / 2f;
            top = (getHeight() - bitmap.getHeight()) / 2f;
            placed = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, left, top, null);
        if (inEdit) {
            canvas.drawRect(left, top, left + bitmap.getWidth(), top + bitmap.getHeight(), framePaint);
            canvas.drawCircle(left, top, cornerRadius, cornerPaint);
            // A white cross on the red corner.
            float arm = cornerRadius / 2;
            // cornerPaint is also used for the red circle, so its colour is set back to red after
            // the cross.
            cornerPaint.setColor(Color.WHITE);
            canvas.drawLine(left - arm, top - arm, left + arm, top + arm, cornerPaint);
            canvas.drawLine(left - arm, top + arm, left + arm, top - arm, cornerPaint);
            cornerPaint.setColor(Color.RED);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This test comes before the bounds test, because the circle is centred on the
                // top-left corner and lies partly outside the bitmap.
                if (inEdit && Math.hypot(x - left, y - top) <= cornerRadius) {
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                    return true;
                }
                // Returning false on a down touch means this view gets no more events of that
                // gesture, so they go to the views below.
                if (x < left || y < top || x > left + bitmap.getWidth() || y > top + bitmap.getHeight()) {
                    return false;
                }
                if (listener != null) {
                    listener.onEdit(this);
                    listener.onTop(this);
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: with lastX at 100, a move to x 130 shifts left by 30.
                left += x - lastX;
                top += y - lastY;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // Up and cancel leave the sticker where it is.
            default:
                return true;
        }
    }
}
