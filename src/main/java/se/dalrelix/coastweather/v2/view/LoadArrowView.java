/*
 * Draws a white filled arrowhead inside a white ring, rotated by a fixed angle from the layout
 * attributes, in a square whose side is the screen width divided by a factor. The size comes from
 * the display metrics, not from the measure spec, and onMeasure replaces the parent's result with
 * that side minus the margins.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class LoadArrowView extends View {

    private final Paint paint = new Paint();
    private final Path path;
    private final float rotationAngle;
    private final int screenWidth;
    private final float strokeWidth;

    public LoadArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        path = new Path();

        // Both attributes come from the app's custom attribute namespace: rotation defaults to 235
        // degrees and factor to 2. For example, a 1080 px wide screen gives a 540 px side and a 54
        // px stroke.
        rotationAngle = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "rotation", 235);
        int factor = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "factor", 2);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels / factor;
        strokeWidth = (int) (screenWidth * 0.1f);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w2 = screenWidth / 2;
        int h2 = w2;
        float radius = w2 - strokeWidth;

        paint.setStrokeWidth(strokeWidth);
        // The path visits bottom-left, tip, bottom-right and back to the centre, making a notched
        // arrowhead; for a 540 px side this is (121,378), (270,91.8), (419,378), (270,270).
        float xdiff = strokeWidth + w2/4;
        float ydiff = screenWidth* 0.8f - strokeWidth;
        // The path is a field reused on every draw, so it is cleared first to avoid adding to the
        // previous arrow.
        path.reset();
        path.moveTo(xdiff, ydiff);
        path.lineTo(w2, strokeWidth * 1.7f);
        path.lineTo(screenWidth - xdiff, ydiff);
        path.lineTo(w2, w2);

        paint.setStyle(Paint.Style.FILL);
        // The rotation also applies to the ring, but the ring is centred on the pivot, so it looks
        // the same.
        canvas.rotate(rotationAngle, w2, h2);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth * 0.5f);
        canvas.drawCircle(w2, h2, radius, paint);

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The cast requires MarginLayoutParams from the parent; any other params type throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        int dimensionW = screenWidth - (params.leftMargin + params.rightMargin);
        int dimensionH = screenWidth - (params.topMargin + params.bottomMargin);
        setMeasuredDimension(dimensionW, dimensionH);

    }
}
