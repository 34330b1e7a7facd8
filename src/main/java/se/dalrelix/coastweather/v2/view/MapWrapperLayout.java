package se.dalrelix.coastweather.v2.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The layout around the MapView. The map draws an info window as a picture, so its views get no
 * touches; this layout hands each touch on the shown window to the window's view, moved into the
 * view's own coordinates, so that a listener on a view inside it (the stats button) sees it.
 */
public class MapWrapperLayout extends RelativeLayout {

    private GoogleMap map;
    private Marker marker;
    private View infoWindow;
    private boolean isSortingPoint;

    public MapWrapperLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final GoogleMap map) {
        this.map = map;
    }

    /**
     * Called each time the map shows a marker's info window. The sorting point's window has no
     * button, so its touches are left to the map.
     */
    public void setMarkerWithInfoWindow(final Marker marker, final View infoWindow, final boolean isSortingPoint) {
        this.marker = marker;
        this.infoWindow = infoWindow;
        this.isSortingPoint = isSortingPoint;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        boolean handled = false;
        if (map != null && marker != null && infoWindow != null && !isSortingPoint && marker.isInfoWindowShown()) {
            // The window stands with its bottom centre on the marker's point (info window anchor
            // 0.5, 0.5 of a centred icon).
            final Point point = map.getProjection().toScreenLocation(marker.getPosition());
            final MotionEvent copy = MotionEvent.obtain(ev);
            copy.offsetLocation(infoWindow.getWidth() / 2 - point.x, infoWindow.getHeight() - point.y);
            handled = infoWindow.dispatchTouchEvent(copy);
            copy.recycle();
        }
        return handled || super.dispatchTouchEvent(ev);
    }
}
