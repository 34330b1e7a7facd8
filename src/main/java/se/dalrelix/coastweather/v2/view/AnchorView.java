/*
 * Draws a white, round-capped and round-joined peak shape, like an upside-down V. The view's size
 * comes from a text-size dimension resource. onMeasure sets the size, the stroke width and the
 * corner effect. onDraw reads those values, so it depends on measurement having run first; before
 * that, strokeWidth is 0 and the corner effect is null.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import se.dalrelix.coastweather.v2.R;

public class AnchorView extends View {

	private final Path path;
	private final Paint paint = new Paint();
	private final int dimension;
	private CornerPathEffect cornerPathEffect;
	private float strokeWidth;

	public AnchorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.white));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		path = new Path();
		dimension = getResources().getDimensionPixelSize(R.dimen.lighthouseNameTextSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
        final int w = getWidth();
        final int h = getHeight();
        final float w2 = w/2;
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(cornerPathEffect);
        path.reset();
        // Every point is inset by the stroke width, so the thick round caps stay inside the view's
        // bounds.
        path.moveTo(strokeWidth, h-strokeWidth);
        // The control point equals the start point, so each quadTo draws a straight side from a
        // bottom corner to the top middle.
        path.quadTo(strokeWidth, h-strokeWidth, w2, strokeWidth);
        path.quadTo(w2, strokeWidth, w-strokeWidth, h-strokeWidth);
        canvas.drawPath(path, paint);
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: a dimension of 40 px gives a 52×40 view with a 12 px stroke, and the corner
		// radius equals the stroke width.
		int w = (int)((float)dimension * 1.3f);
		int h = dimension;
		strokeWidth = (int)(0.3f * (float)dimension);
		cornerPathEffect = new CornerPathEffect(strokeWidth);
		setMeasuredDimension(w, h);
	}

}
