package se.dalrelix.coastweather.v2.listeners;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * A callback called whenever one of the elements in an info window is clicked.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener
{
  private final View view;
  private final Drawable on;
  private final Drawable off;
  /**
   * Created without a looper argument, so the confirm runnable runs on the thread that built this
   * listener.
   */
  private final Handler handler = new Handler();

  private Marker marker;
  private boolean pressed = false;

  public OnInfoWindowElemTouchListener(View view, Drawable off, Drawable on)
  {
    this.view = view;
    this.off = off;
    this.on = on;
  }

  /**
   * Can stay null; presses then only change the background and the click callback receives null.
   */
  public void setMarker(Marker marker)
  {
    this.marker = marker;
  }

  // Runs after a short delay; the click counts only if the press is still active.
  private final Runnable confirmClickRunnable = new Runnable() {
    public void run() {
      if (endPress()) {
        onClickConfirmed(view, marker);
      }
    }
  };

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    final float x = event.getX();
    final float y = event.getY();
    final boolean inBounds =
        (x >= 0 && x <= view.getWidth()) &&
        (y >= 0 && y <= view.getHeight());

    // Touches outside the view's own bounds cancel the press instead of being handled by action.
    if(inBounds)
    {
      switch(event.getActionMasked())
      {
        case MotionEvent.ACTION_DOWN:
          startPress();
          break;

        case MotionEvent.ACTION_CANCEL:
          endPress();
          break;

        case MotionEvent.ACTION_UP:
          // If the pressed state is still on after a timeout, the event was a real click.
          handler.postDelayed(confirmClickRunnable, 150);
          break;
      }
    }
    else
    {
      endPress(); // If the user dragged his finger away, just cancel the press
    }

    return false; // View does not need to consume the event.
  }

  private void startPress()
  {
	  // Guard makes repeated ACTION_DOWN a no-op; a new press also drops any confirmation still
	  // pending from an earlier release.
	  if(!pressed)
	  {
		  pressed = true;
	      handler.removeCallbacks(confirmClickRunnable);
	      view.setBackgroundDrawable(on);
	      if (marker != null) {
	          // The info window is shown again so it re-renders with the new background.
	          marker.showInfoWindow();
	      }
	  }
  }

  /**
   * Returns true only if a press was active, so a confirmation fires at most once per press.
   */
  private boolean endPress()
  {
	if (pressed) {
      this.pressed = false;
      handler.removeCallbacks(confirmClickRunnable);
      view.setBackgroundDrawable(off);
      if (marker != null) {
          marker.showInfoWindow();
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Called when a click on the view has been confirmed.
   * This is also a good place to call Marker.hideInfoWindow() or Marker.showInfoWindow(),
   * if needed.
   *
   * @param view   the view that has been clicked.
   * @param marker the marker of this info window
   */
  protected abstract void onClickConfirmed(View view, Marker marker);
}
