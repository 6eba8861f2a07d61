package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The rows of FastMotionFragment (the fast motion videos); share and delete go to the fragment. */
public class FastMotionAdapter extends CreationAdapter {

    public interface FastMotionItemListener {
        void shareVideo(int position);

        void deleteVideo(int position);
    }

    public FastMotionAdapter(Context context, FastMotionItemListener listener, ArrayList<String> paths) {
        super(context, paths, listener::shareVideo, listener::deleteVideo, null);
    }
}
