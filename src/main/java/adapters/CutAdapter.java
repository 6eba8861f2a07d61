package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The rows of CutFragment (the cut videos); share and delete go to the fragment. */
public class CutAdapter extends CreationAdapter {

    public interface Listener {
        void shareItem(int position);

        void confirmDelete(int position);
    }

    public CutAdapter(Context context, Listener listener, ArrayList<String> paths) {
        super(context, paths, listener::shareItem, listener::confirmDelete, null);
    }
}
