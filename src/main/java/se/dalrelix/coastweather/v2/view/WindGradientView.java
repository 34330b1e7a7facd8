/*
 * Fills the view with a left-to-right linear gradient, green to yellow by default, inset on each
 * side and with 20 px rounded corners. setColors replaces the colour array, and the next draw uses
 * it.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

public class WindGradientView extends BaseView {

    private GradientDrawable drawable;
    private int[] colors;

    public WindGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);

        colors = new int[2];
        colors[0] = Color.GREEN;
        colors[1] = Color.YELLOW;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset is dimension minus 99% of it, truncated; e.g. dimension 300 gives scale 297
        // and an inset of 3 px.
        int scale = (int) (dimension*0.99f);
        int diff = (dimension - scale);
        drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        drawable.setBounds(diff, diff, getWidth()-diff, getHeight()-diff);
        drawable.setCornerRadius(20);
        drawable.draw(canvas);
    }

    public void setColors(int[] colors){
        this.colors = colors;
    }
}
