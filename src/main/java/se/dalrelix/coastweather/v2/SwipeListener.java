/*
 * Turns a right-to-left drag of at least 100 raw pixels into a background reload of all stations.
 * onTouch records the start X on the down event and checks the distance on each move event.
 * LoadTask shows the Model's reload view, loads and unit-converts the stations, stores them in the
 * Model and refreshes the filter and adapter. If loading fails it shows a failure message for four
 * seconds before hiding the view. The progress flag, shared by listener and task, keeps a second
 * load from starting while one runs.
 */
package se.dalrelix.coastweather.v2;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import se.dalrelix.coastweather.v2.exception.FailedToLoadStationsException;

public class SwipeListener implements View.OnTouchListener {
  /**
   * Measured in raw screen pixels, because getRawX is used.
   */
  private static final int threshold = 100;

  private final Activity activity;

  float startX;
  float endX;
  private boolean progress;

  public SwipeListener(final Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(final View v, final MotionEvent event) {
    boolean handled = false;
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      // Raw coordinates keep the distance independent of the row's position.
      startX = event.getRawX();
      break;
    case MotionEvent.ACTION_MOVE:
      endX = event.getRawX();
      // execute runs onPreExecute on the UI thread before returning, so progress is already true
      // for the next move event; for example, start 500 and end 390 gives 110 and starts a load.
      if ((startX - endX >= threshold) && !progress) {
        // Right-to-left swipe triggers a reload.
        new LoadTask(activity).execute();
      }
      // Only move events are consumed; the down event is passed on, so the row's own click and
      // long-click handling still sees the press.
      handled = true;
      break;
    }
    return handled;
  }

  private class LoadTask extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final Model model;

    public LoadTask(final Context context) {
      this.context = context;
      model = Model.getInstance();
    }

    @Override
    protected void onPreExecute() {
      model.getReloadView().setVisibility(View.VISIBLE);
      progress = true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
      Boolean b;

      try {
        final Map<Integer, Station> stations = new StationCrawler().loadStations();

        final UnitSettings unitManager = new UnitSettings(context);
        unitManager.calculate(stations);

        // calculate runs before setStations, so the Model only ever receives values already in the
        // preferred units.
        model.setStations(stations);

        model.doDefaultFilter();
        model.updateStationsAdapter();

        b = Boolean.TRUE;
      } catch (FailedToLoadStationsException e) {
        e.printStackTrace();
        b = Boolean.FALSE;
      }
      return b;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      final View view = model.getReloadView();
      if (result) {
        view.setVisibility(View.GONE);
        progress = false;
      } else {
        update(context.getString(R.string.loadFailed), view);
        // 4000 ms in total; the ticks do nothing, and only onFinish matters.
        new CountDownTimer(4000, 1000) {
          @Override
          public void onTick(long millisUntilFinished) {
          }

          @Override
          public void onFinish() {
            view.setVisibility(View.GONE);
            // Restores the loading text so the next reload does not show the failure message.
            update(context.getString(R.string.loadingData), view);
            progress = false;
          }
        }.start();
      }
    }

    /**
     * Posts the text change through the activity so it runs on the UI thread.
     */
    private void update(final String string, final View view) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          TextView message = (TextView) view.findViewById(R.id.message);
          message.setText(string);
        }
      });
    }
  }
}
