/*
 * Draws a left-aligned column of readings below the compass drawn by the base class: mean wind,
 * gust wind, a water-level row and a water-temperature row, each only when its canUse flag is set.
 * A single running baseline, ty, flows down through the blocks, so each block starts where the
 * previous enabled one ended, and a skipped block moves the rest up. The text size on the shared
 * paint is switched right before each measurement, because getTextBounds measures with whatever
 * size the paint holds at that moment.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import se.dalrelix.coastweather.v2.R;

public class CompassInfo extends Compass {

    public CompassInfo(Context context, AttributeSet attrs) {
        // Passes the lighthouse-name text size, converted to pixels by getDimension, as the base
        // class's third argument.
        super(context, attrs, context.getResources().getDimension(R.dimen.lighthouseNameTextSize));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        paint.setTextSize(midTextSize);
        paint.getTextBounds(headerMeanWind, 0, headerMeanWind.length(), bounds);
        // The first baseline sits one header height above the area reserved for the compass
        // circle; e.g. dimension 400, radius 150 and a 20 px header give ty = 400 - 300 - 20 = 80.
        int ty = (int) (dimension - radius * 2) - bounds.height();

        if(canUseMeanWindValue) {
            canvas.drawText(headerMeanWind, padding, ty, paint);

            paint.setTextSize(largeTextSize);
            // The large value is measured only to place the unit: the unit's x is 90% of the
            // value's width, so it sits over the right end of the number.
            Rect value = getTextSize(meanWindValue, paint);

            paint.setTextSize(smallTextSize);
            paint.getTextBounds(unitWind, 0, unitWind.length(), bounds);
            ty += bounds.height();
            canvas.drawText(unitWind, (float) (padding + value.width() * 0.9), ty, paint);
            // Moves down two unit heights so the large value's baseline falls below the unit, and
            // the unit reads like a superscript.
            ty += bounds.height()*2;

            paint.setTextSize(largeTextSize);
            canvas.drawText(meanWindValue, padding, ty, paint);
        }

        if(canUseGustWindValue) {
            paint.setTextSize(largeTextSize);
            Rect value = getTextSize(gustWindValue, paint);
            // Leaves half a value height of gap below the mean-wind block, then adds the header
            // height to get the header baseline.
            ty += value.height() / 2;

            paint.setTextSize(midTextSize);
            Rect header = getTextSize(headerGustWind, paint);

            ty += header.height();

            paint.setTextSize(largeTextSize);
            value = getTextSize(gustWindValue, paint);
            paint.setTextSize(midTextSize);
            canvas.drawText(headerGustWind, padding, ty, paint);
            paint.setTextSize(smallTextSize);
            paint.getTextBounds(unitWind, 0, unitWind.length(), bounds);
            ty += bounds.height();
            canvas.drawText(unitWind, (float) (padding + value.width() * 0.9), ty, paint);
            ty += bounds.height() * 2;
            paint.setTextSize(largeTextSize);
            canvas.drawText(gustWindValue, padding, ty, paint);
            // Reserves another half value height so the next row clears the gust value.
            ty += value.height() / 2;
        }

        if(canUseWaterLevelValue) {
            Bitmap waterIcon = drawableToBitmap(R.drawable.widget_water_level);
            // Scales the icon to half its natural size; e.g. 64x64 becomes 32x32.
            Bitmap resizedIcon = getResizedBitmap(waterIcon, (int) (waterIcon.getWidth()*0.5f), (int) (waterIcon.getHeight()*0.5f));
            canvas.drawBitmap(resizedIcon, padding, ty, paint);
            // Moves the baseline to the icon's vertical middle, so the value to the right of the
            // icon is drawn at mid-icon height.
            ty += resizedIcon.getHeight()/2;
            paint.setTextSize(largeTextSize);
            paint.getTextBounds(waterLevelValue, 0, waterLevelValue.length(), bounds);
            canvas.drawText(waterLevelValue, padding + resizedIcon.getWidth(), ty, paint);
            paint.setTextSize(smallTextSize);
            // The unit goes right of the value at 90% of the value's width and 1.05 value heights
            // above the baseline, so it is raised like an exponent.
            canvas.drawText(unitSI, (float) (padding + resizedIcon.getWidth()) + (float) (bounds.width()*0.9), (float) (ty - bounds.height()*1.05), paint);
            // Adds the icon's other half so the next row starts below the icon.
            ty += resizedIcon.getHeight()/2;
        }
        if(canUseWaterTempValue) {
            paint.setTextSize(largeTextSize);
            Rect value = getTextSize(waterTempValue, paint);
            ty += value.height() / 2;

            paint.setTextSize(midTextSize);
            Rect header = getTextSize(waterTempValue, paint);

            Bitmap waterIcon = drawableToBitmap(R.drawable.widget_water_temp);
            Bitmap resizedIcon = getResizedBitmap(waterIcon, (int) (waterIcon.getWidth()*0.5f), (int) (waterIcon.getHeight()*0.5f));
            canvas.drawBitmap(resizedIcon, padding, ty, paint);
            paint.setTextSize(largeTextSize);
            paint.getTextBounds(waterTempValue, 0, waterTempValue.length(), bounds);
            // As in the water-level row, the value baseline is placed half an icon height below
            // the icon's top.
            ty += resizedIcon.getHeight()/2;
            canvas.drawText(waterTempValue, padding+resizedIcon.getWidth(), ty, paint);
            paint.setTextSize(smallTextSize);
            paint.getTextBounds(unitTemp, 0, unitTemp.length(), header);
            canvas.drawText(unitTemp, (float) (padding + resizedIcon.getWidth()) + (float) (bounds.width()*0.9), (float) (ty - bounds.height()*1.05), paint);
        }
    }

}
