package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The rows of SlowMotionFragment2 (the slow motion videos); share and delete go to the fragment. */
public class SlowMotionAdapter2 extends CreationAdapter {

    public interface SlowMotionItemListener {
        void shareVideo(int position);

        void deleteVideo(int position);
    }

    public SlowMotionAdapter2(Context context, SlowMotionItemListener listener, ArrayList<String> paths) {
        super(context, paths, listener::shareVideo, listener::deleteVideo, null);
    }
}
