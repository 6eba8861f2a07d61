package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The rows of ImageFragment (the frames taken from videos); a tap on an image zooms it. */
public class ImageAdapter extends CreationAdapter {

    public interface Listener {
        void shareItem(int position);

        void confirmDelete(int position);

        void showZoomDialog(int position);
    }

    public ImageAdapter(Context context, Listener listener, ArrayList<String> paths) {
        super(context, paths, listener::shareItem, listener::confirmDelete, listener::showZoomDialog);
    }
}
