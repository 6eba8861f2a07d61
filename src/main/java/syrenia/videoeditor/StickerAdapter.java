/*
 * Supplies list or grid cells that show sticker images from the app's assets; each cell shows the
 * drawable decoded from "sticker/" plus the name at that position.
 */
package syrenia.videoeditor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public class StickerAdapter extends BaseAdapter {

    Context context;
    /**
     * Asset file names under "sticker/"; the array's length is the item count.
     */
    String[] stickerNames;

    /**
     * Overwritten by every getView, so it refers only to the most recently built cell.
     */
    ImageView stickerImage;

    public StickerAdapter(Context c, String[] names) {
        context = c;
        this.stickerNames = names;
    }

    @Override
    public int getCount() {
        return stickerNames.length;
    }

    /**
     * getItem returns the position itself, boxed, not the sticker name; getItemId also returns the
     * position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call, with convertView not reused. It is inflated
        // without a parent, so the layout params are set by hand below to wrap content.
        View itemView = mInflater.inflate(R.layout.stickeritem, null);

        RelativeLayout relativeLayout = itemView.findViewById(R.id.rl_sticker);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(layoutParams);
        stickerImage = itemView.findViewById(R.id.s_image);
        InputStream stream = null;
        AssetManager assets = context.getAssets();
        try {
            // Names are relative to "sticker/" in assets. On IOException the trace is printed and
            // stream stays null.
            stream = assets.open("sticker/" +stickerNames[position]);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The stream is closed only after decoding, because createFromStream reads from it.
        Drawable sticker = Drawable.createFromStream(stream, null);
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        stickerImage.setImageDrawable(sticker);


        return itemView;
    }


}
