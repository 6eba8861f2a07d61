package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The rows of ReverseVideoFragment (the reversed videos); share and delete go to the fragment. */
public class ReverseVideoAdapter extends CreationAdapter {

    public interface ReverseVideoItemListener {
        void shareVideo(int position);

        void deleteVideo(int position);
    }

    public ReverseVideoAdapter(Context context, ReverseVideoItemListener listener, ArrayList<String> paths) {
        super(context, paths, listener::shareVideo, listener::deleteVideo, null);
    }
}
