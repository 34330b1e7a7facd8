/*
 * Binds a list of stations to compass rows in a ListView, inflating a portrait or landscape layout
 * according to the stored orientation. Each row is filled through a ViewHolder kept as the view's
 * tag, so recycled rows skip findViewById and are only re-bound. A row shows the name, the
 * compass, a favorite star and the timestamps of the mean and gust wind readings. A long click
 * opens ListDialogActivity for the row's location id. A star click toggles that id in the
 * favorites set shared through UserSettings. Touches on every row go to the Model's shared swipe
 * listener.
 */
package se.dalrelix.coastweather.v2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import se.dalrelix.coastweather.v2.activity.ListDialogActivity;
import se.dalrelix.coastweather.v2.view.AnchorView;
import se.dalrelix.coastweather.v2.view.Compass;
import se.dalrelix.coastweather.v2.view.CompassInfo;
import se.dalrelix.coastweather.v2.view.StarView;

public class StationsAdapter extends BaseAdapter {
  /**
   * Quality value doDisplay treats as good; any other quality is shown in yellow in front of the
   * time.
   */
  private final static String OK = "Ok";
  /**
   * Shown in white when a station has no observation of that kind.
   */
  private final static String MISSING_VALUE = "-";

  private final UserSettings settings;
  private final Context context;
  private List<Station> stations;
  /**
   * One Intent is reused for every long click; putExtra overwrites the location id each time, so
   * only the most recent id is sent.
   */
  private final Intent selected;
  private final int starOff;
  private final int starOn;
  /**
   * Chooses the layout for newly inflated rows and whether CompassInfo is filled; rows recycled
   * after setOrientation keep the layout they were inflated with.
   */
  private int orientation;

  public StationsAdapter(Context context) {
    this.context = context;

    settings = UserSettings.getInstance();
    selected = new Intent(context, ListDialogActivity.class);
    // NEW_TASK lets startActivity be called from a context that is not an Activity.
    selected.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // Starts empty so getCount returns 0 until setStations is called.
    stations = new ArrayList<Station>(0);
    Resources res = context.getResources();
    starOff = res.getColor(R.color.starColorOff);
    starOn = res.getColor(R.color.starColorOn);
    orientation = res.getConfiguration().orientation;
  }

  public void setStations(final List<Station> stations) {
    // Copies into a new list, so later changes to the caller's list do not reach the adapter; this
    // does not notify the ListView, so the caller must call notifyDataSetChanged.
    this.stations = new ArrayList<Station>();
    this.stations.addAll(stations);
  }
  
  public List<Station> getStations() {
    // Returns the adapter's own list, not a copy.
    return stations;
  }

  @Override
  public int getCount() {
    return stations.size();
  }

  @Override
  public Object getItem(final int position) {
    return stations.get(position);
  }

  @Override
  public long getItemId(final int position) {
    // The id is the position, so it does not follow a station when the list is replaced.
    return position;
  }

  @Override
  public View getView(final int position, View convertView, final ViewGroup parent) {
    final Station station = (Station) getItem(position);

    ViewHolder holder = null;
    if (convertView == null) {
      final LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      switch (orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        convertView = vi.inflate(R.layout.compass_portrait, parent, false);
        break;
      case Configuration.ORIENTATION_LANDSCAPE:
        convertView = vi.inflate(R.layout.compass_landscape, parent, false);
        break;
      }

      // Long click opens the station details, provided Google Play services are available.
      convertView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(final View v) {
          // Checked on every long click rather than once.
          final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
          if (resultCode == ConnectionResult.SUCCESS) {
            // Reads the id from the tag instead of the station captured at inflation, because the
            // view may since have been recycled for another row.
            final ViewHolder holder = (ViewHolder) v.getTag();
            final String locationId = holder.locationId;

            selected.putExtra(context.getString(R.string.locationIdKey), locationId);

            context.startActivity(selected);
          } else if (resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
              || resultCode == ConnectionResult.SERVICE_DISABLED) {
            final Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, 1);
            errorDialog.show();
          }
          // Returning false leaves the long click unconsumed.
          return false;
        }
      });
      
      // Every row shares the single listener held by the Model.
      convertView.setOnTouchListener(Model.getInstance().getSwipeListener());

      holder = new ViewHolder();
      holder.locationId = station.getLocationId();
      holder.anchorView = convertView.findViewById(R.id.anchorView);
      holder.favoritesView = convertView.findViewById(R.id.favoritesView);
      holder.lighthouseName = convertView.findViewById(R.id.lighhouseName);
      // compassInfo is only used when the orientation is landscape.
      holder.compassView = (Compass) convertView.findViewById(R.id.compass);
      holder.compassInfo = (CompassInfo) convertView.findViewById(R.id.compassInfo);

      holder.meanWindLUPDView = convertView.findViewById(R.id.meanWindLUPD);
      holder.gustWindLUPDView = convertView.findViewById(R.id.gustWindLUPD);
      
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Must be refreshed on every bind, since a recycled view still holds the id of the row it
    // showed before.
    holder.locationId = station.getLocationId();

    ((TextView) holder.lighthouseName).setText(station.getName());

    final Compass compass = holder.compassView;
    compass.setStation(station, settings);
    compass.invalidate();

    // Only the landscape layout shows CompassInfo, so portrait rows skip it.
    switch (orientation) {
    case Configuration.ORIENTATION_LANDSCAPE:
      final CompassInfo compassInfo = holder.compassInfo;
      compassInfo.setStation(station, settings);
      compassInfo.invalidate();
      break;
    }

    final AnchorView anchorView = (AnchorView) holder.anchorView;
    anchorView.setOnClickListener(anchorViewOnclickListener(parent));
    // The first row (position 0) hides the anchor; on every other row it scrolls the list back to
    // the top.
    anchorView.setVisibility(position < 1 ? View.GONE : View.VISIBLE);

    final StarView starView = (StarView) holder.favoritesView;
    // A new listener is created on each bind so it captures the current position.
    starView.setOnClickListener(favoritesOnClickListener(position, holder.favoritesView));
    int color;
    boolean favorite = settings.getFavorites().contains(station.getLocationId());
    // The star is redrawn only when its color actually changes.
    int oldColor = starView.getColor();
    if (favorite) {
      color = starOn;
    } else {
      color = starOff;
    }
    
    starView.setColor(color);
    if (color != oldColor) {
      starView.invalidate();
    }

    // Visa medelvind och byvind individuellt och med tidsstämpeln. Om det är nåt fel (quality)
    // Så visa nåt annat och färga annorlunda.

    Observation meanWindObs = station.getObservation(StationProperties.Medelvind.name());
    Observation gustWindObs = station.getObservation(StationProperties.Byvind.name());

    // The same view variable is reused for the mean wind and then the gust wind timestamp.
    TextView tmstmp = (TextView) holder.meanWindLUPDView;
    if (meanWindObs != null) {
      doDisplay(meanWindObs, tmstmp);
    } else {
      tmstmp.setText(MISSING_VALUE);
      tmstmp.setTextColor(Color.WHITE);
    }

    tmstmp = (TextView) holder.gustWindLUPDView;
    if (gustWindObs != null) {
      doDisplay(gustWindObs, tmstmp);
    } else {
      tmstmp.setText(MISSING_VALUE);
      tmstmp.setTextColor(Color.WHITE);
    }

    return convertView;
  }

  /**
   * A quality equal to "Ok" shows only the time in white; any other quality q shows "q time" in
   * yellow.
   */
  private void doDisplay(final Observation obs, final TextView view) {
    if (!obs.getQuality().equals(OK)) {
      view.setTextColor(Color.YELLOW);
      view.setText(new StringBuilder(obs.getQuality()).append(" ").append(obs.getTime()).toString());
    } else {
      view.setTextColor(Color.WHITE);
      view.setText(obs.getTime());
    }
  }

  /**
   * The parent is cast to ListView, so this adapter must back a ListView; setSelectionFromTop(0,
   * 0) puts the first item at the very top.
   */
  private View.OnClickListener anchorViewOnclickListener(final ViewGroup parent) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((ListView) parent).setSelectionFromTop(0, 0);
      }
    };
  }

  /**
   * The position is read again through getItem at click time, so the toggle applies to whatever
   * station the current list holds there.
   */
  private View.OnClickListener favoritesOnClickListener(final int position, final View view) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Mutates the shared set in place, so every reader of getFavorites sees the change;
        // nothing here persists it.
        Set<String> favorites = settings.getFavorites();
        String locationId = ((Station) getItem(position)).getLocationId();
        if (favorites.contains(locationId)) {
          favorites.remove(locationId);
        } else {
          favorites.add(locationId);
        }
        
        StarView fv = ((StarView)view);
        fv.setColor(favorites.contains(locationId) ? starOn : starOff);
        // v is the star view itself, because this listener is only attached to the star.
        v.invalidate();
        
        final Model model = Model.getInstance();
        // Only the favorites view rebuilds the list, so a station that was just unstarred
        // disappears from it at once.
        switch(model.getViewState()) {
        case FAVORITES:
          model.doFavorites();
          setStations(model.getFilteredStations());
          notifyDataSetChanged();
          break;
        default:
          break;
        }
        // The drawer is refreshed in every view state.
        model.refreshDrawerAdapter();
      }
    };
  }

  /**
   * Takes effect only for rows inflated afterwards and for CompassInfo updates.
   */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
  }

  /**
   * locationId is the only per-row value; the listeners read it from the tag. The view fields are
   * set once when a row is inflated.
   */
  static class ViewHolder {
    private String locationId;
    public View anchorView;
    public View favoritesView;
    public View windTemperatureView;
    public View waterTemperatureView;
    public View airTemperatureView;
    public View waterLevelView;
    public View lighthouseName;

    public View meanWindLUPDView;
    public View gustWindLUPDView;

    public View compassMeanWind;
    public View compassGustWind;
    public Compass compassView;
    public CompassInfo compassInfo;
  }
}
