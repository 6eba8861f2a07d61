/*
 * Feeds a grid one square plain View per int in colors, filled with that colour; getItem returns
 * the colour boxed as an Integer, and item ids are the positions.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** A swatch per colour, for the text editor's colour and background grids. */
public class ColorGridAdapter extends BaseAdapter {

    private final Context context;
    private final int[] colors;

    public ColorGridAdapter(Context context, int[] colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View swatch = convertView;
        if (swatch == null) {
            // This is 40 dp in pixels: at density 2.0 it gives 80, so the swatch is 80 by 80 px.
            // Only a new view gets its size; a recycled one keeps the size it already has.
            int size = (int) (40 * context.getResources().getDisplayMetrics().density);
            swatch = new View(context);
            swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        // Set on every call, because a recycled swatch still shows the colour of the position it
        // had before.
        swatch.setBackgroundColor(colors[position]);
        return swatch;
    }
}
