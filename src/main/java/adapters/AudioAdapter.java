package adapters;

import android.content.Context;

import java.util.ArrayList;

/** The rows of AudioFragment (the extracted sound); share and delete go to the fragment. */
public class AudioAdapter extends CreationAdapter {

    public interface Listener {
        void shareItem(int position);

        void confirmDelete(int position);
    }

    public AudioAdapter(Context context, Listener listener, ArrayList<String> paths) {
        super(context, paths, listener::shareItem, listener::confirmDelete, null);
    }
}
