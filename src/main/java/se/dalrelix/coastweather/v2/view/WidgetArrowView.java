/*
 * Draws the arrowhead-in-ring figure, built like LoadArrowView's, onto a canvas the caller
 * supplies, at a given size and angle, without needing a View. The rotation is applied to the
 * caller's canvas and not restored, so later drawing on that canvas stays rotated unless the
 * caller saves and restores around the call.
 */
package se.dalrelix.coastweather.v2.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class WidgetArrowView {

    public void draw(Canvas canvas, int dimension, int rotationAngle) {

        int w2 = dimension;
        int h2 = w2;
        // The stroke is 10% of the size; w2 and h2 are then halved to give the centre used as the
        // pivot and the ring centre.
        int strokeWidth = (int) (dimension * 0.1f);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        Path path = new Path();
        w2 = w2 / 2;
        h2 = h2 / 2;
        float radius = w2 - strokeWidth;

        paint.setStrokeWidth(strokeWidth);
        float xdiff = strokeWidth + w2/4;
        float ydiff = dimension* 0.8f - strokeWidth;
        path.moveTo(xdiff, ydiff);
        path.lineTo(w2, strokeWidth * 1.7f);
        path.lineTo(dimension - xdiff, ydiff);
        path.lineTo(w2, w2);

        paint.setStyle(Paint.Style.FILL);
        canvas.rotate(rotationAngle, w2, h2);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 0.5f);
        canvas.drawCircle(w2, h2, radius, paint);

    }	
}
