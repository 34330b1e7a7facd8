/*
 * Paints a compass dial sized from the shorter screen side. It draws a shaded ring with ticks
 * every 30°, N/E/S/W labels and dots every 10°. Inside the ring are a half-circle arc colored by
 * wind strength and an arrow at the station's angle. Heading, bearing and position text sit in the
 * middle. setStation fills the shared strings, flags, arc colors and angle from a Station and the
 * user settings, and drawCompass only reads them. Drawing happens only when drawCompass is called,
 * because this class does not override onDraw. drawCompass leaves the shared path empty and the
 * paint without a shader.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import se.dalrelix.coastweather.v2.ColorChooser;
import se.dalrelix.coastweather.v2.Observation;
import se.dalrelix.coastweather.v2.R;
import se.dalrelix.coastweather.v2.Station;
import se.dalrelix.coastweather.v2.StationProperties;
import se.dalrelix.coastweather.v2.UserSettings;

public class Compass extends View {

	protected final int dimension;

	protected final String heading;
	protected final String headerMeanWind;
	protected String meanWindValue;
	protected final String headerGustWind;
	protected String gustWindValue;

	protected String waterTempValue;
	protected String waterLevelValue;
	/**
	 * These flags are set by setStation. A value counts as usable only if it exists, has quality
	 * "Ok" and does not start with '!'.
	 */
	protected boolean canUseMeanWindValue;
	protected boolean canUseGustWindValue;
	protected boolean canUseWaterTempValue;
	protected boolean canUseWaterLevelValue;

	/**
	 * This placeholder is shown for every value until setStation supplies a usable one.
	 */
	protected final String na;
	protected String unitSI;

	protected String unitTemp;

	protected String unitWind;

	protected final int arrowStartColor;

	protected final int arrowEndColor;
	
	private static final String N = "N";
	private static final String E = "E";
	private static final String S = "S";
	private static final String W = "W";
	private static final String OK = "Ok";

	protected final DisplayMetrics metrics;
	
	private String bearingValue;
	private String dmsValue;

	/**
	 * The station angle in degrees, where 0 points to the top of the dial after angleOffset is
	 * applied.
	 */
	protected int angle;
	protected final int angleOffset;
	
	protected final float radius;
	protected final float cX;
	protected final float cY;

	private final Shader compassShader;
	protected final Paint paint;
	protected final int dimensionRadie;
	protected final Path path;
	protected final int innerCircleStrokeWidth;
	protected int padding;
	protected final Rect bounds;
	/**
	 * These are the three arc gradient colors, one per entry of windTempArcPositions. They stay
	 * yellow/red/red until setStation runs.
	 */
	protected int[] colors;
	private final double windTempArcStrokeWidth;
	private final double windTempArcStrokeWidthDiff;
	protected final float xlTextSize;
	protected final float largeTextSize;
	protected final float midTextSize;
	protected final float smallTextSize;
	private final float[] windTempArcPositions;

	public Compass(Context context, AttributeSet attrs, float translateDistanceX) {
		super(context, attrs);
		Resources res = getResources();
		arrowStartColor = res.getColor(R.color.compassArrowStartColor);
		arrowEndColor = res.getColor(R.color.compassArrowEndColor);
		
		metrics = res.getDisplayMetrics();
		// Example: on a 1080×1920 screen with a translateDistanceX of 40, the dimension is 1080 −
		// 80 = 1000.
		dimension = (int)(Math.min(metrics.widthPixels, metrics.heightPixels) - 2f * translateDistanceX);
		headerMeanWind = res.getString(R.string.meanWind);
		headerGustWind = res.getString(R.string.gustWind);
		heading = res.getString(R.string.heading);
		na = "---";
		unitWind = na;
		unitTemp = na;
		unitSI = na;
		meanWindValue = na;
		gustWindValue = na;
		waterLevelValue = na;
		waterTempValue = na;
		bearingValue = na;
		dmsValue = na;
		colors = new int[]{Color.YELLOW, Color.RED, Color.RED};
		
		// All sizes scale from the ring stroke. With a dimension of 1000, the stroke is 80, the
		// text sizes are 120, 77.52, 48 and 30.4, dimensionRadie is 500 and radius is 420. The
		// ring then spans 380–460 px from the center.
		innerCircleStrokeWidth = (int)((float)dimension * 0.08f);
		xlTextSize = (float)innerCircleStrokeWidth * 1.5f;
		largeTextSize = (float)innerCircleStrokeWidth * 0.969f;
		midTextSize = (float)innerCircleStrokeWidth * 0.6f;
		smallTextSize = (float)innerCircleStrokeWidth * 0.38f;
		dimensionRadie = (int)((double)dimension * 0.5d);
		radius = (float)dimensionRadie - innerCircleStrokeWidth;
		// This uses integer division before conversion to float, so an odd dimension of 1001 gives
		// a center of 500.
		cX = dimension/2;
		cY = cX;
		padding = 8;
		
		// An offset of −90° moves angle 0 from the screen's +x axis to the top, because y grows
		// downward.
		angleOffset = -90;

		bounds = new Rect();
		
		// Example: with a stroke of 80, the arc stroke is 40 and the inset is 60, so the arc
		// radius is 420 − 60 = 360.
		windTempArcStrokeWidth = innerCircleStrokeWidth * 0.5d;
		windTempArcStrokeWidthDiff = windTempArcStrokeWidth + (windTempArcStrokeWidth / 2d);
		windTempArcPositions = new float[]{0.0f, 0.5f, 1.0f};
		
		// This is a diagonal black-gray-black gradient used only for the outer ring.
		compassShader = new LinearGradient(0f, 0f, dimension, dimension, new int[]{Color.BLACK, Color.GRAY, Color.BLACK}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.MIRROR);
		
		paint = new Paint();
		path = new Path();

        paint.setAntiAlias(true);
        paint.setDither(true);
	}

	protected void drawCompass(Canvas canvas) {

		paint.setShader(compassShader);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(innerCircleStrokeWidth);
		canvas.drawCircle(cX, cY, radius, paint);
		// The shader is cleared so that the solid colors set below take effect.
		paint.setShader(null);

		final int tickMarkerLengthCor;
		{
			// Example: with a stroke of 80, each tick is 64 px long, centered on the ring at ±32.
			final double tickMarkerLength = innerCircleStrokeWidth * 0.8;
			tickMarkerLengthCor = (int)tickMarkerLength;
		}
		
		final int halfTickCor = tickMarkerLengthCor / 2;

		{
			paint.setStrokeWidth((float)(innerCircleStrokeWidth * 0.1));
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.WHITE);
			// The ticks fall every 30°, except at the four label positions, so 8 ticks are drawn.
			// The path is empty on entry because the previous call ends with a reset.
			for (int i = 0; i <= 360; i+=30) {
				if(notOverLabel(i)) {
					double teta = Math.toRadians(angleOffset - i);
					path.moveTo((float) (cX + Math.cos(teta) * (radius + halfTickCor)), (float) (cY - Math.sin(teta) * (radius + halfTickCor)));
					path.lineTo((float) (cX + Math.cos(teta) * (radius - halfTickCor)), (float) (cY - Math.sin(teta) * (radius - halfTickCor)));
				}
			}
			canvas.drawPath(path, paint);
		}
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(largeTextSize);
		paint.setTypeface(Typeface.DEFAULT);
		
		for (int i = 0; i < 360; i+=90) {
			// Labels go at −90° + i. This places N (i=0) at the top, E at the right, S at the
			// bottom and W at the left.
			double teta = Math.toRadians(angleOffset + i);
			String label = getLabel(i);

			paint.getTextBounds(label, 0, label.length(), (bounds));

			int dx = (int) (cX + (Math.cos(teta) * radius));
			// cX is used here, but cY equals cX, so the point is the same.
			int dy = (int) (cX + (Math.sin(teta) * radius));

			// subtract half the text width
			int textX = (int)(i == 0 ? -(bounds.width() * 0.669) : i == 180 ? -bounds.width() * 0.6 : - bounds.width() / 2);
			int textY = bounds.height() / 2;

			// The canvas is translated to the label point and then back, so later drawing is
			// unaffected.
			canvas.translate(dx, dy);
			canvas.drawText(label, textX, textY, paint);
			canvas.translate(-dx, -dy);

		}

		paint.setStyle(Paint.Style.STROKE);
		
		path.reset();
		
		// Small dots are drawn every 10° on the ring. Multiples of 30 are skipped by
		// notOverTickMarks, which also covers the label angles. For example, i=40 gets a dot, but
		// i=60 and i=90 do not.
		for (int i = 0; i <= 360; i+=10) {
			double teta = Math.toRadians(angleOffset + i);
			int dx = (int) (cX + (Math.cos(teta) * radius));
			int dy = (int) (cY - (Math.sin(teta) * radius));
			if(notOverLabel(i)) {
				if(notOverTickMarks(i))
					path.addCircle(dx, dy, 1, Path.Direction.CW);
			}
		}
		
		canvas.drawPath(path, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float)windTempArcStrokeWidth);
		paint.setColor(Color.WHITE);
		
		RectF oval = new RectF();
        oval.set((float)(cX - (radius - windTempArcStrokeWidthDiff)),
                (float)(cY - (radius - windTempArcStrokeWidthDiff)),
                (float)(cX + (radius - windTempArcStrokeWidthDiff)),
                (float)(cY + (radius - windTempArcStrokeWidthDiff)));

		// The gradient positions 0, 0.5 and 1 match the three colors. The arc below covers only
		// the first half of the sweep, so it blends from the mean-wind color to the gust color.
		Shader sweepGradient = new SweepGradient(oval.centerX(), oval.centerY(), colors, windTempArcPositions);
		paint.setShader(sweepGradient);
		canvas.save();
		// angleOffset + 90 cancels to 0, so the canvas turns by angle alone. The 180° arc then
		// starts at the station angle measured from 3 o'clock. The shader rotates with the canvas,
		// so the gradient stays aligned with the arc.
		canvas.rotate(angle + angleOffset + 90, cX, cY);
		canvas.drawArc(oval, 0, 180, false, paint);
		canvas.restore();
		paint.setShader(null);
		
		path.reset();
		
		// Arrow
		final double teta = Math.toRadians(angleOffset + angle);
		final double r90Perc = radius * 0.9d;
		// Example: radius 420 gives a half-width of 37 and a length of 105.
		final int arrowWidth = (int)(radius * 0.09);
		final double arrowLength = radius * 0.25d;
		final int dX = (int) Math.round(cX + (Math.cos(teta) * r90Perc));
		final int dY = (int) Math.round(cY + (Math.sin(teta) * r90Perc));
		// The dart is built pointing down. Its wings sit at dY, its point is at dY + length, and a
		// notch sits at a quarter of the length. The rotation by angle below turns it toward the
		// center.
		path.moveTo(dX, dY);
		path.lineTo(dX + arrowWidth, dY);
		path.lineTo(dX, (float)(dY + arrowLength));
		path.lineTo(dX - arrowWidth, dY);
		path.lineTo(dX, (float)(dY + arrowLength / 4d));
		path.lineTo(dX + arrowWidth, dY);
		path.close();
		// This is a short tail line, 2×halfTickCor long, centered 10% of the radius above dY on
		// the outward side of the dart.
		final Path center = new Path();
		final double r10 = radius * 0.1d;
		final float centerY = (float)(dY - r10);
		center.moveTo(dX, centerY);
		center.lineTo(dX, centerY - halfTickCor);
		center.lineTo(dX, centerY + halfTickCor);
		center.close();
		
		canvas.save();
		// The rotation is about the reference point. At angle 90 the point sits at the right of
		// the dial, and the downward dart turns to point left toward the center.
		canvas.rotate(angle, dX, dY);

		// The gradient radiates from the reference point out to the arrow length.
		Shader radialGradient = new RadialGradient(dX, dY, (float)arrowLength, arrowStartColor, arrowEndColor, Shader.TileMode.CLAMP);
		
		paint.setShader(radialGradient);
		paint.setColor(arrowStartColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth((float)(innerCircleStrokeWidth * 0.1));
		canvas.drawPath(center, paint);
		
		canvas.restore();
		paint.setShader(null);
		path.reset();
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(Color.WHITE);
		
		paint.setTextSize(midTextSize);
		paint.getTextBounds(heading, 0, heading.length(), bounds);
		// The heading caption is centered horizontally and raised 1.4 text heights above the
		// center.
		canvas.drawText(heading, cX - (bounds.width() / 2), cY - (bounds.height() * 1.4f), paint);

		paint.setTextSize(xlTextSize);
		paint.getTextBounds(bearingValue, 0, bearingValue.length(), bounds);
		// The bearing baseline is placed half its text height below the center, which centers the
		// text vertically on the dial.
		float mW = cY + bounds.height() / 2;
		canvas.drawText(bearingValue, cX - (bounds.width() / 2), mW, paint);

		// The position string is drawn just below the bearing, again centered horizontally.
		mW += bounds.height() / 2;
		paint.setTextSize(smallTextSize);
		paint.getTextBounds(dmsValue, 0, dmsValue.length(), bounds);
		canvas.drawText(dmsValue, cX - (bounds.width() / 2), mW + bounds.height() / 2, paint);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The cast requires MarginLayoutParams. The margins are subtracted from the dimension just
		// as in BaseView.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
		int dimensionW = dimension - (params.leftMargin + params.rightMargin);
		int dimensionH = dimension - (params.topMargin + params.bottomMargin);
		setMeasuredDimension(dimensionW, dimensionH);
	}
	
	protected Bitmap drawableToBitmap(int resource) {
		Drawable drawable = getContext().getResources().getDrawable(resource);
		// The cast throws ClassCastException if the resource is not a bitmap drawable.
		return ((BitmapDrawable)drawable).getBitmap();
	}

    public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Example: resizing 200×100 to 100×100 gives scale factors of 0.5 and 1.0.
        float scaleWidth = (float)newWidth / (float)width;
        float scaleHeight = (float)newHeight / (float)height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }
    
    protected Rect getTextSize(String labelValue, Paint paint)
    {
        // A new Rect is returned, so the shared bounds field is left untouched.
        Rect bounds = new Rect();
        paint.getTextBounds(labelValue, 0, labelValue.length(), bounds);
        return bounds;
    }

	protected boolean notOverTickMarks(int i) {
		boolean yes = true;

		// Every multiple of 30, including 0 and 360, is reported as over a tick mark.
		if(i%30 == 0)
			yes = false;

		return yes;
	}

	protected boolean notOverLabel(int i) {
		boolean yes = true;

		// Both 0 and 360 count as the top label position.
		switch (i) {
		case 0:
		case 90:
		case 180:
		case 270:
		case 360:
			yes = false;
			break;
		default:
			yes = true;
			break;
		}

		return yes;
	}

	protected String getLabel(int i) {
		String label;
		switch (i) {
			case 90:
				label = E;
				break;
			case 180:
				label = S;
				break;
			case 270:
				label = W;
				break;
			// Any angle other than 90, 180 or 270, including 360, is labeled N.
			default:
				label = N;
				break;
		}
		return label;
	}

	public void setStation(Station station, UserSettings us) {
		// Observations are looked up by the enum constant names. A missing one yields a usable
		// flag of false.
		Observation meanWind = station.getObservation(StationProperties.Medelvind.name());
		Observation gustWind = station.getObservation(StationProperties.Byvind.name());
		Observation waterLevel = station.getObservation(StationProperties.Vattenstånd.name());
		Observation waterTemp = station.getObservation(StationProperties.Vattentemperatur.name());

		canUseMeanWindValue = meanWind != null && (meanWind.getQuality().equals(OK) && meanWind.getValue().charAt(0) != '!');
		canUseGustWindValue = gustWind != null && (gustWind.getQuality().equals(OK) && gustWind.getValue().charAt(0) != '!');
		boolean canUseBearingValue = station.getBearing().charAt(0) != '!';
		canUseWaterLevelValue = waterLevel != null && (waterLevel.getQuality().equals(OK) && waterLevel.getValue().charAt(0) != '!');
		canUseWaterTempValue = waterTemp != null && (waterTemp.getQuality().equals(OK) && waterTemp.getValue().charAt(0) != '!');

		meanWindValue = canUseMeanWindValue ? meanWind.getValue() : na;
		gustWindValue = canUseGustWindValue ? gustWind.getValue() : na;
		bearingValue = canUseBearingValue ? station.getBearing() : na;
		waterLevelValue = canUseWaterLevelValue ? waterLevel.getValue() : na;
		waterTempValue = canUseWaterTempValue ? waterTemp.getValue() : na;

		bearingValue = canUseBearingValue ? station.getBearing() : na;
		// The position string is taken as is, without the '!' check applied to the other values.
		dmsValue = station.getDMS();
		
		angle = station.getAngle();
		
		unitWind = us.get(getContext().getString(R.string.userPreferredUnitWindKey));

		// Knots are selected only when the stored wind unit equals the knots string exactly. Any
		// other unit uses the other color scale.
		boolean useKnots = getContext().getString(R.string.unitKnots).equals(unitWind);

		// An unusable value is colored as if it were "0".
		int colorMean = useKnots ? ColorChooser.getColorForKnots(canUseMeanWindValue ? meanWindValue : "0") : ColorChooser.getColor(canUseMeanWindValue ? meanWindValue : "0");
		int colorGust = useKnots ? ColorChooser.getColorForKnots(canUseGustWindValue ? gustWindValue : "0") : ColorChooser.getColor(canUseGustWindValue ? gustWindValue : "0");
		
		// The arc start prefers the mean-wind color, then gust, then white. The arc end prefers
		// gust, then mean, then white. Example: with only gust usable, both ends get the gust
		// color.
		int colorCircS = canUseMeanWindValue ? colorMean : (canUseGustWindValue ? colorGust : Color.WHITE);
		int colorCircE = canUseGustWindValue ? colorGust : (canUseMeanWindValue ? colorMean : Color.WHITE);
		
		// The last color is repeated so the array matches the three gradient positions.
		colors = new int[]{colorCircS, colorCircE, colorCircE};
		
		// Units are wrapped in parentheses for display.
		unitWind = "(" + unitWind + ")";
		// The SI and temperature units are read from user settings. The temperature unit is
		// prefixed with the degree sign resource.
		unitSI = "(" + us.get(getContext().getString(R.string.userPreferredUnitSIKey)) + ")";
		unitTemp = "(" + getContext().getString(R.string.degreeSign) + us.get(getContext().getString(R.string.userPreferredUnitTempKey)) + ")";
	}
}
