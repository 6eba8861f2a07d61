package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The rows of CompressFragment (the compressed videos); share and delete go to the fragment. */
public class CompressAdapter extends CreationAdapter {

    public interface Listener {
        void shareItem(int position);

        void confirmDelete(int position);
    }

    public CompressAdapter(Context context, Listener listener, ArrayList<String> paths) {
        super(context, paths, listener::shareItem, listener::confirmDelete, null);
    }
}
