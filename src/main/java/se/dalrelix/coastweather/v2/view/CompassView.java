/*
 * Draws a round dial sized by the base class's dimension: an outline circle, a small filled
 * triangle marker on the rim rotated to the set angle, and three lines of text (value, header,
 * text) centred horizontally and stacked downward from the centre. An optional unit label goes in
 * the top-right corner. setCompassAngle only stores the angle; the marker moves at the next draw.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import se.dalrelix.coastweather.v2.R;

public class CompassView extends BaseView {

    private final int orange;
    /**
     * Read from the layout attributes under the base class's packageName namespace, defaulting to
     * true when absent.
     */
    private final boolean renderUnitHeader;
    /**
     * Degrees passed to canvas.rotate, which turns clockwise; 0 leaves the marker at the top of
     * the dial.
     */
    private float angle;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);

        renderUnitHeader = attrs.getAttributeBooleanValue(packageName, "renderUnitHeader", true);
        orange = getResources().getColor(R.color.compassColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeWidth(strokeWidth);

        Path path = new Path();

        //b circle
        int dimensionRadie = dimension / 2;
        // The radius is inset by the stroke width so the stroked circle stays inside the view;
        // e.g. dimension 200 and stroke 4 give radius 96.
        float radie = dimensionRadie-strokeWidth;
        float cx = dimensionRadie;
        float cy = cx;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(textColor);
        canvas.drawCircle(cx, cy, radie, paint);

        //b arrow
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(orange);
        float height = radie * 0.1f;
        float width = height * 0.85f;
        // The triangle's tip is at the origin and its base one height above it. After the offset,
        // the base lies on the circle and the tip points toward the centre.
        path.moveTo(0, 0);
        path.lineTo(-width, -height);
        path.lineTo(width, -height);
        path.close();
        path.offset(cx, cy-(radie-height));
        // Rotating about the centre moves the marker around the rim; restore() afterwards keeps
        // the rotation off the text.
        canvas.rotate(angle, cx, cy);
        canvas.drawPath(path, paint);
        canvas.restore();

        paint.setColor(textColor);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The value line is 26.5% of dimension; the other lines use 48% of that, truncated to a
        // whole number.
        float headerTextSize = dimension * 0.265f;
        paint.setTextSize(headerTextSize);

        Rect bounds = new Rect();
        paint.getTextBounds(value, 0, value.length(), bounds);
        float theight = bounds.height();
        float twidth = bounds.width();
        // The value's baseline is half its height above the centre, so the value straddles the
        // upper middle of the dial.
        float ty = cy - theight / 2;
        canvas.drawText(value, cx - twidth / 2, ty, paint);

        float normalTextSize = (int) (headerTextSize * 0.48f);
        paint.setTextSize(normalTextSize);

        paint.getTextBounds(header, 0, header.length(), bounds);
        theight = bounds.height();
        twidth = bounds.width();
        // Each later line's baseline is 1.5 of its own text heights below the previous one.
        ty += theight + theight/2;
        canvas.drawText(header, cx - twidth / 2, ty, paint);

        paint.getTextBounds(text, 0, text.length(), bounds);
        theight = bounds.height();
        twidth = bounds.width();
        ty += theight + theight/2;
        canvas.drawText(text, cx - twidth / 2, ty, paint);

        if (renderUnitHeader) {
            float unitTextSize = normalTextSize * 0.92f;
            paint.setTextSize(unitTextSize);
            paint.getTextBounds(unit, 0, unit.length(), bounds);
            // The unit label is right-aligned to the view width, with its baseline one text height
            // down so its top touches the view's top.
            canvas.drawText(unit, getWidth() - bounds.width(), bounds.height(), paint);
        }

    }

    public void setCompassAngle(int angle){
        this.angle = angle;
    }
}
