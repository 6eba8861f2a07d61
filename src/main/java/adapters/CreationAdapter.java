package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import syrenia.videoeditor.R;

/**
 * The one list adapter of the creations screens: a row per path with a thumbnail, the file name,
 * Share and Delete, which pass the row's position on. The adapters named by the fragments only
 * choose their listener's calls.
 */
public class CreationAdapter extends RecyclerView.Adapter<CreationAdapter.Holder> {

    /** A call on the row at a position. */
    public interface Action {
        void on(int position);
    }

    private final LayoutInflater inflater;
    private final ArrayList<String> paths;
    private final Action share;
    private final Action delete;
    private final Action zoom;

    /**
     * paths is the fragment's own list, so its removals show after notifyDataSetChanged. With a
     * zoom action the files are images: the thumbnail is the decoded image and a tap on it zooms;
     * without one they are videos (or sound, which has no picture).
     */
    public CreationAdapter(Context context, ArrayList<String> paths, Action share, Action delete, Action zoom) {
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
        this.share = share;
        this.delete = delete;
        this.zoom = zoom;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(inflater.inflate(R.layout.item_creation, parent, false));
        holder.share.setOnClickListener(call(share, holder));
        holder.delete.setOnClickListener(call(delete, holder));
        if (zoom != null) {
            holder.thumbnail.setOnClickListener(call(zoom, holder));
        }
        return holder;
    }

    private View.OnClickListener call(final Action action, final Holder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION while a change waits for the next layout: the row is gone by then.
                if (position != RecyclerView.NO_POSITION) {
                    action.on(position);
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = paths.get(position);
        holder.name.setText(new File(path).getName());
        holder.thumbnail.setImageBitmap(thumbnail(path));
    }

    /** A small picture of the file; null when it has none (sound) or cannot be read. */
    private Bitmap thumbnail(String path) {
        if (zoom != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            return BitmapFactory.decodeFile(path, options);
        }
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView name;
        final View share;
        final View delete;

        Holder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.creation_thumbnail);
            name = itemView.findViewById(R.id.creation_name);
            share = itemView.findViewById(R.id.creation_share);
            delete = itemView.findViewById(R.id.creation_delete);
        }
    }
}
