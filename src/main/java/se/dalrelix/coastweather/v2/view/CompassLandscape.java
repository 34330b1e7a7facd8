/*
 * Draws what the base class's onDraw draws, then its drawCompass output, with no readings; it uses
 * the lighthouse-name text size as the third base argument.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import se.dalrelix.coastweather.v2.R;

public class CompassLandscape extends Compass{

    public CompassLandscape(Context context, AttributeSet attrs) {
        super(context, attrs, context.getResources().getDimension(R.dimen.lighthouseNameTextSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCompass(canvas);
    }
}
