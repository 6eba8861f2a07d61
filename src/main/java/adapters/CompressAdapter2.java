package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The rows of CompressFragment2 (the watermarked videos); share and delete go to the fragment. */
public class CompressAdapter2 extends CreationAdapter {

    public interface CompressItemListener {
        void shareVideo(int position);

        void deleteVideo(int position);
    }

    public CompressAdapter2(Context context, CompressItemListener listener, ArrayList<String> paths) {
        super(context, paths, listener::shareVideo, listener::deleteVideo, null);
    }
}
