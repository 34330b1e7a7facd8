/*
 * A GridView subclass that adds only the context-and-attributes constructor, which layout
 * inflation calls.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WindGridView extends GridView {

    public WindGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
