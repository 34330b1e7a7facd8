/*
 * Paints a full loading screen: a background colour, the app icon above a ring, a marker on the
 * rim, the app name across the centre, a progress message below the ring and a company-name line
 * right-aligned under the app name. Sizes come from the smaller view side and the app name's
 * measured width. update, the ViewUpdate hook, replaces the message and invalidates, so the next
 * onDraw repaints the whole screen with it.
 */
package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import se.dalrelix.coastweather.v2.R;

public class LoadView extends View implements ViewUpdate {

    private final int compassStrokeWidth;
    private String message;

    public LoadView(Context context) {
        super(context);
        compassStrokeWidth = getResources().getDimensionPixelSize(R.dimen.compassStrokeWidth);
        message = getResources().getString(R.string.loadingData);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Context context = getContext();
        Resources resources = context.getResources();
        AssetManager assets = context.getAssets();

        // The bold typeface is created from an asset file, named by a string resource, on each
        // draw.
        Typeface bold = Typeface.createFromAsset(assets, resources.getString(R.string.fontTypeBold));

        int appBGColor = resources.getColor(R.color.appBGColor);
        int compassColor = resources.getColor(R.color.compassColor);
        int textColor = resources.getColor(R.color.textColor);

        canvas.drawColor(appBGColor);

        Paint paint = new Paint();
        // Using the smaller side keeps the text fitting in either orientation; the name is 8% of
        // it, e.g. 48 px for a 600 px side.
        int tDim = Math.min(getWidth(), getHeight());

        float tSize = tDim*0.08f;
        paint.setTextSize(tSize);
        paint.setTypeface(bold);
        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(compassStrokeWidth);

        String appname = resources.getString(R.string.appName);
        Rect appBounds = new Rect();
        paint.getTextBounds(appname, 0, appname.length(), appBounds);

        int cx = canvas.getWidth() / 2;
        int cy = canvas.getHeight() / 2;

        int appTxtCX = appBounds.width() / 2;

        // The ring's radius: 63% of the app name width plus the stroke.
        float radius = (int) (appBounds.width() *0.63f) + compassStrokeWidth;

        Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.ic_app);
        // Offsetting by 1.5 half-widths shifts the icon left of center; e.g. a 48 px wide icon has
        // its left edge 36 px left of cx. The icon bottom sits radius minus stroke above cy, at the
        // ring's top.
        int bcx = (int) ((bmp.getWidth() / 2)*1.5f);
        int bcy = bmp.getHeight();

        //b lighthouse
        canvas.drawBitmap(bmp, cx - bcx, cy - (bcy + radius - compassStrokeWidth), paint);

        //b outer circle
        paint.setColor(compassColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(appBGColor);

        //b arrow
        canvas.save();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(compassColor);
        // The marker is the same triangle CompassView draws: 10% of the radius tall, with a
        // half-width of 85% of that, at a fixed 240 degrees.
        int height = (int) (radius * 0.1f);
        int width = (int) (height * 0.85f);
        paint.setColor(compassColor);

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(-width, -height);
        path.lineTo(width, -height);
        path.close();
        path.offset(cx, cy-(radius-height));
        canvas.rotate(240, cx, cy);
        canvas.drawPath(path, paint);
        canvas.restore();


        // The app name is centred horizontally with its baseline on the centre line.
        paint.setColor(textColor);

        //b app name
        canvas.drawText(appname, cx-(appBounds.width() /2), cy, paint);

        //b loading info
        float mSize = tSize * 0.44f;
        // The message uses 44% of the app name's size.
        paint.setTextSize(mSize);

        Rect txtBounds = new Rect();
        paint.getTextBounds(message, 0, message.length(), txtBounds);
        // The message goes below the ring, at cy + radius + 1.9 message heights.
        canvas.drawText(message, cx-(txtBounds.width() /2), cy + radius + (txtBounds.height()*1.9f), paint);

        //b company name
        paint.setTypeface(bold);
        // The company line uses half the app name's size.
        float cSize = tSize * 0.5f;
        paint.setTextSize(cSize);
        String company = resources.getString(R.string.companyName);
        paint.getTextBounds(company, 0, company.length(), txtBounds);
        // Starting at the app name's left edge and adding the width difference makes the company
        // line's right edge match the name's. Its baseline is half the name height plus half its
        // own height below cy.
        int xdiff = appBounds.width() - txtBounds.width();
        canvas.drawText(company, cx-appTxtCX + xdiff, cy + (appBounds.height() / 2) + (txtBounds.height() / 2) , paint);
    }

    @Override
    public void update(String message) {
        // Only the text changes here; invalidate() schedules the redraw that shows it.
        this.message = message;
        invalidate();
    }
}
