package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The rows of SlowMotionFragment (the mixed videos); share and delete go to the fragment. */
public class SlowMotionAdapter extends CreationAdapter {

    public interface Listener {
        void shareItem(int position);

        void confirmDelete(int position);
    }

    public SlowMotionAdapter(Context context, Listener listener, ArrayList<String> paths) {
        super(context, paths, listener::shareItem, listener::confirmDelete, null);
    }
}
