/*
 * Feeds a list one centred "Abc" label per asset path in fonts, each label drawn in that font;
 * getItem returns the path itself and ids are the positions.
 */
package adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** A sample text in each font; the fonts are asset paths such as "font/x.ttf". */
public class FontAdapter extends BaseAdapter {

    private final Context context;
    private final String[] fonts;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView sample = (TextView) convertView;
        if (sample == null) {
            // Only a new label gets centring, a 20 sp size and the sample text; a recycled one
            // already has them.
            sample = new TextView(context);
            sample.setGravity(Gravity.CENTER);
            sample.setTextSize(20);
            sample.setText("Abc");
        }
        // Runs on every bind, since a recycled label still carries the typeface of its earlier
        // position.
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), fonts[position]));
        return sample;
    }
}
