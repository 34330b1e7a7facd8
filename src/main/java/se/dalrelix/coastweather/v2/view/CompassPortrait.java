/*
 * Lays out four optional readings around the compass: mean wind in the top-left corner, gust wind
 * in the top-right, water level in the bottom-left and water temperature in the bottom-right. Each
 * corner computes its positions from the view edges rather than from a shared running baseline, so
 * the blocks don't depend on each other and any subset may be enabled. Items on the right are
 * placed by subtracting their measured width plus padding from dimension, so they end padding
 * short of that edge.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import se.dalrelix.coastweather.v2.R;

public class CompassPortrait extends Compass {

    public CompassPortrait(Context context, AttributeSet attrs) {
        // Passes 0 as the third base argument, where the other Compass variants pass the
        // lighthouse-name text size.
        super(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCompass(canvas);

        paint.setColor(Color.WHITE);
        if(canUseMeanWindValue) {
            paint.setTextSize(midTextSize);
            paint.getTextBounds(headerMeanWind, 0, headerMeanWind.length(), bounds);
            canvas.drawText(headerMeanWind, padding, bounds.height(), paint);

            // Stacks header, unit and value downward from the header baseline; e.g. header 20,
            // unit 12 and value 40 px tall give baselines 20, 32 and 32 + 6 + 40 = 78.
            int ty = bounds.height();

            paint.setTextSize(largeTextSize);
            Rect value = getTextSize(meanWindValue, paint);

            paint.setTextSize(smallTextSize);
            paint.getTextBounds(unitWind, 0, unitWind.length(), bounds);

            ty += bounds.height();
            canvas.drawText(unitWind, padding, ty, paint);

            ty += bounds.height()/2;

            paint.setTextSize(largeTextSize);
            ty += value.height();
            canvas.drawText(meanWindValue, padding, ty, paint);
        }

        if(canUseGustWindValue) {
            paint.setTextSize(midTextSize);
            Rect header = getTextSize(headerGustWind, paint);

            int ty = header.height();

            paint.setTextSize(largeTextSize);
            Rect value = getTextSize(gustWindValue, paint);

            paint.setTextSize(midTextSize);
            // rightX is the value width plus padding, so drawing the value at dimension - rightX
            // makes its right edge end padding short of dimension.
            int rightX = value.width() + padding;
            canvas.drawText(headerGustWind, dimension - (header.width() + padding), header.height(), paint);

            paint.setTextSize(smallTextSize);
            paint.getTextBounds(unitWind, 0, unitWind.length(), bounds);
            ty += bounds.height();

            canvas.drawText(unitWind, dimension - (bounds.width()+padding), ty, paint);

            ty += bounds.height()/2;

            paint.setTextSize(largeTextSize);
            ty += value.height();
            canvas.drawText(gustWindValue, dimension - rightX, ty, paint);
        }
        // Both bottom rows share a baseline at 99% of the view height, e.g. 495 for a 500 px tall
        // view, so the text sits just above the bottom edge.
        int height = (int) (getHeight()*0.99f);
        if(canUseWaterLevelValue) {
            Bitmap waterIcon = drawableToBitmap(R.drawable.widget_water_level);
            Bitmap resizedIcon = getResizedBitmap(waterIcon, (int) (waterIcon.getWidth()*0.5f), (int) (waterIcon.getHeight()*0.5f));
            // The icon's bottom is flush with the bottom of the view.
            canvas.drawBitmap(resizedIcon, padding, getHeight() - resizedIcon.getHeight(), paint);
            paint.setTextSize(largeTextSize);
            paint.getTextBounds(waterLevelValue, 0, waterLevelValue.length(), bounds);
            canvas.drawText(waterLevelValue, padding + resizedIcon.getWidth(), height, paint);
            paint.setTextSize(smallTextSize);
            // The unit is left-aligned with the value and raised 1.2 value heights above the
            // shared baseline.
            canvas.drawText(unitSI, padding + resizedIcon.getWidth(), height - bounds.height()*1.2f, paint);
        }
        if(canUseWaterTempValue) {
            Bitmap waterIcon = drawableToBitmap(R.drawable.widget_water_temp);
            Bitmap resizedIcon = getResizedBitmap(waterIcon, (int) (waterIcon.getWidth()*0.5f), (int) (waterIcon.getHeight()*0.5f));
            canvas.drawBitmap(resizedIcon, dimension-resizedIcon.getWidth(), getHeight() - resizedIcon.getHeight(), paint);
            paint.setTextSize(largeTextSize);
            Rect value = getTextSize(waterTempValue, paint);
            paint.getTextBounds(waterTempValue, 0, waterTempValue.length(), bounds);
            // The value's right edge meets the icon's left edge, and the icon's right edge is at
            // dimension.
            canvas.drawText(waterTempValue, dimension - (resizedIcon.getWidth() + bounds.width()), height, paint);
            paint.setTextSize(smallTextSize);
            paint.getTextBounds(unitTemp, 0, unitTemp.length(), value);
            canvas.drawText(unitTemp, dimension - (resizedIcon.getWidth() + value.width()), height - bounds.height()*1.2f, paint);
        }
    }
}
