/*
 * Backs the wind legend grid with a fixed array of WindGridItem. A position is used both as the
 * array index and as the id. getView fills the cell's background with the item's colour and picks
 * black or white text from that colour's brightness.
 */
package se.dalrelix.coastweather.v2;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The legend grid's adapter: one cell an item, in its colour, with its text in black or white,
 * whichever reads better on that colour.
 */
public class WindGridItemsAdapter extends BaseAdapter {

    private final WindGridItem[] items;
    private final Context context;

    public WindGridItemsAdapter(final WindGridItem[] items, final Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(final int position) {
        return items[position];
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as it comes, so its background, text colour and text are
            // all set again below on every call.
            convertView = LayoutInflater.from(context).inflate(R.layout.wind_grid_list_item, parent, false);
        }
        final WindGridItem item = items[position];
        final TextView text = (TextView) convertView.findViewById(R.id.windGridItem);
        final int color = item.getColor();
        text.setBackgroundColor(color);
        // Weights the 0–255 red, green and blue channels as the common perceived-brightness
        // formula does. For example, white gives (299 + 587 + 114) × 255 / 1000 = 255, which is
        // above 128, so the text is black; black gives 0, so the text is white.
        final int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        text.setTextColor(brightness > 128 ? Color.BLACK : Color.WHITE);
        text.setText(item.getText());
        return convertView;
    }
}
