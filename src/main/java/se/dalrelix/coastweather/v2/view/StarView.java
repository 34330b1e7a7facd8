/*
 * Draws a five-pointed star inside a ring, in a square whose side is the lighthouse-name text size
 * in pixels, centred across the view's width. The colour starts as the white resource; setColor
 * replaces it for the next draw.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import se.dalrelix.coastweather.v2.R;

public class StarView extends View {

    private final float dimension;
    private int color;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimension = getResources().getDimensionPixelSize(R.dimen.lighthouseNameTextSize);
        color = getResources().getColor(R.color.white);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float mid = width / 2;
        float min = dimension;
        // The stroke is 1/17 of the side and the ring radius is half the side minus the stroke;
        // e.g. a 34 px side gives a 2 px stroke and a 15 px radius.
        float fat = min / 17;
        float half = min / 2;
        float rad = half - fat;

        // cx is the left edge of the square, so that the square is centred in the view's width.
        float cx = mid - half;
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(fat);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);

        canvas.drawCircle(cx + half, half, rad, paint);

        Path path = new Path();
        paint.setStyle(Paint.Style.FILL);

        // Every vertex is a multiple of the half side, so the star scales with the side. The
        // points are visited across the star, as a pentagram is drawn by hand, and the crossing
        // path is then filled.
        path.moveTo(half * 0.5f + cx, half * 0.84f);
        path.lineTo(half * 1.5f + cx, half * 0.84f);
        path.lineTo(half * 0.68f + cx, half * 1.45f);
        path.lineTo(half * 1.0f + cx, half * 0.5f);
        path.lineTo(half * 1.32f + cx, half * 1.45f);
        path.lineTo(half * 0.5f + cx, half * 0.84f);
        path.close();

        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int dimension = (int) this.dimension;
        // Both sides come from the dimension resource, regardless of the measure spec.
        setMeasuredDimension(dimension, dimension);

    }

    public void setColor(int color){
        this.color = color;
    }

    public int getColor(){
        return color;
    }
}
