package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import se.dalrelix.coastweather.v2.R;

/**
 * Holds header, text, value and unit strings for display. It sizes itself to a square of 20% of
 * the screen width, minus its layout margins. The setters only store strings and do not request a
 * redraw.
 */
public class BaseView extends View {
	
	/**
	 * This is the res-auto XML namespace URI used for custom attributes.
	 */
	protected static String packageName = "http://schemas.android.com/apk/res-auto";
	
	protected int dimension;
	protected int textColor;
	protected int strokeWidth;
	protected String header;
	protected String text;
	protected String value;
	protected String unit;

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // For example, a 1080 px wide screen gives a dimension of 216.
	    dimension = (int)(metrics.widthPixels * 0.20f);
	    textColor = getResources().getColor(R.color.white);
	    strokeWidth = getResources().getDimensionPixelSize(R.dimen.compassStrokeWidth);
	    value = "00";
	    header = "";
	    text = "";
	    unit = "";
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The cast requires the parent to supply MarginLayoutParams. With other params it throws
		// ClassCastException.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
		// Example: 216 minus left and right margins of 8 each gives a measured width of 200.
		// Height is reduced the same way, by the top and bottom margins.
		int dimensionW = dimension - (params.leftMargin + params.rightMargin);
		int dimensionH = dimension - (params.topMargin + params.bottomMargin);
		setMeasuredDimension(dimensionW, dimensionH);
	}

	public void setValue(String value) {
		this.value = value;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public String getUnit() {
		return unit;
	}
}
