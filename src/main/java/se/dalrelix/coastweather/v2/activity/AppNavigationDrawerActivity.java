/*
 * Runs the app's main screen: a navigation drawer whose five entries swap fragments into one
 * content frame. Overview and favorites share one list fragment; the other entries are the map,
 * settings and info fragments. Every switch goes through selectItem, which is called with the
 * stored preferred view on a fresh start, on drawer taps, when back is pressed on the map, and on
 * a broadcast asking to show one station on the map. The static ViewState keeps the current and
 * previous view and the saved list scroll positions. The fragments hand the activity, map,
 * adapters and view mode to the Model singleton and read stored choices from UserSettings. The
 * public handlers at the end take a View and write units or the default view into the stored
 * settings.
 */
package se.dalrelix.coastweather.v2.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import se.dalrelix.coastweather.v2.ColorChooser;
import se.dalrelix.coastweather.v2.Model;
import se.dalrelix.coastweather.v2.Observation;
import se.dalrelix.coastweather.v2.R;
import se.dalrelix.coastweather.v2.SearchAdapter;
import se.dalrelix.coastweather.v2.Station;
import se.dalrelix.coastweather.v2.StationFilter;
import se.dalrelix.coastweather.v2.StationProperties;
import se.dalrelix.coastweather.v2.StationsAdapter;
import se.dalrelix.coastweather.v2.SwipeListener;
import se.dalrelix.coastweather.v2.UnitSettings;
import se.dalrelix.coastweather.v2.UserSettings;
import se.dalrelix.coastweather.v2.WindGridItem;
import se.dalrelix.coastweather.v2.WindGridItemsAdapter;
import se.dalrelix.coastweather.v2.listeners.OnInfoWindowElemTouchListener;
import se.dalrelix.coastweather.v2.view.MapWrapperLayout;

/**
 * Holds the drawer widgets and the list fragment now in use; navigation state that must outlive
 * this instance lives in the static ViewState instead.
 */
public class AppNavigationDrawerActivity extends BaseActivity {

    /**
     * Broadcast action that switches this activity to the map; the sender puts the station's
     * location id in the extras under the locationIdKey string, and the receiver copies it into
     * the Model before selecting the map.
     */
    public static final String VIEW_STATION_ON_MAP = "VIEW_STATION_ON_MAP";
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String[] menuTitles;
    /**
     * Last list fragment created by selectItem; saveListViewState reads its ListView before it is
     * replaced, and it stays null until a list is first shown in this instance.
     */
    private ListAdapterFragment fragment;

    private static SimpleAdapter mAdapter;
    private LinearLayout mDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        menuTitles = getResources().getStringArray(R.array.menuItems);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.drawerList);
        mDrawer = (LinearLayout) findViewById(R.id.drawer);

        // The icon order fixes the drawer order and the positions selectItem switches on: 0
        // overview, 1 favorites, 2 map, 3 settings, 4 info. The loop runs over these five, so
        // menuItems must hold at least five titles.
        int[] icons = {
                R.drawable.ic_list,
                R.drawable.ic_star,
                R.drawable.ic_map,
                R.drawable.ic_settings,
                R.drawable.ic_info
        };

        // Only the first five entries are read, and all are empty; row 1 gets its count in getView
        // instead.
        String[] mCount = new String[]{"", "", "", "", "", "", "", "", "", ""};
        String[] from = {"drawerIcon", "drawerLabel", "drawerCount"};
        int[] to = {R.id.drawerIcon, R.id.drawerLabel, R.id.drawerCount};

        ArrayList<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
        // Each row becomes a map keyed by the names in from, and SimpleAdapter binds those keys to
        // the ids in to; the icon is stored as its decimal resource id, which SimpleAdapter sets
        // on an ImageView when the string parses as an integer.
        for (int i = 0; i < icons.length; i++) {
            HashMap<String, String> hm = new HashMap<String, String>();
            hm.put("drawerIcon", Integer.toString(icons[i]));
            hm.put("drawerLabel", menuTitles[i]);
            hm.put("drawerCount", mCount[i]);
            mList.add(hm);
        }

        // Instantiating an adapter to store each items
        // R.layout.drawer_list_item defines the layout of each item
        mAdapter = new SimpleAdapter(this, mList,
                R.layout.drawer_list_item, from, to) {

            // The count is filled in whenever the row is bound, so the favorites row shows the
            // favorites list size at that moment, for example '(3)' with three favorites. Other
            // rows keep the empty count from their map.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                switch (position) {
                    case 1:
                        // Show the number of favorites next to the favorites item
                        TextView fav = ((TextView) v.findViewById(R.id.drawerCount));
                        fav.setText("(" + UserSettings.getInstance().getFavorites().size() + ")");
                        fav.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }

                return v;
            }
        };

        mDrawerList.setAdapter(mAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        Model.getInstance().setDrawerAdapter(mAdapter);


        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was showing, and selecting here would replace it.
        if (savedInstanceState == null) {
            String overView = getString(R.string.userViewOverview);
            String favoritesView = getString(R.string.userViewFavorites);
            String mapView = getString(R.string.userViewMap);
            // The stored value is compared with the same view strings that savePreference writes;
            // a value matching none of them falls back to position 0.
            String userPreferredView = UserSettings.getInstance().get(getString(R.string.userPreferredViewKey));
            if (userPreferredView.equals(overView)) {
                selectItem(0);
            } else if (userPreferredView.equals(favoritesView)) {
                selectItem(1);
            } else if (userPreferredView.equals(mapView)) {
                selectItem(2);
            } else {
                selectItem(0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        // Back from a map reached from another view returns to that view. For example, list (0)
        // then map gives CURRENT 2 and PREVIOUS 0, so selectItem(0) runs and sets PREVIOUS to 2.
        // The next back finds CURRENT 0 and leaves.
        boolean mapViewOpen = (ViewState.CURRENT_VIEW == 2); // Check if we are currently viewing the map
        boolean mapViewChanged = ViewState.CURRENT_VIEW != ViewState.PREVIOUS_VIEW; // Was the map opened from another view?
        boolean hasPreviousView = ViewState.PREVIOUS_VIEW != -1; // Is there a previous view to return to?
        if (mapViewOpen && mapViewChanged && hasPreviousView) {
            selectItem(ViewState.PREVIOUS_VIEW);
        } else {
            // ViewState is static and outlives this instance, so both markers are reset before the
            // activity finishes.
            ViewState.PREVIOUS_VIEW = -1;
            ViewState.CURRENT_VIEW = -1;
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for VIEW_STATION_ON_MAP from resume until onStop.
        registerReceiver(receiver, new IntentFilter(VIEW_STATION_ON_MAP));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("?");
            if (intent.getAction().equals(VIEW_STATION_ON_MAP)) {
                // The id is stored before selectItem(2), so the new MapFragment finds it in
                // onCreateView, centres on that station and opens its info window.
                Model.getInstance().setLocationId((String) intent.getExtras().get(getString(R.string.locationIdKey)));
                selectItem(2);
            }
        }
    };

    private class DrawerItemClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            selectItem(position);
        }
    }

    /**
     * The drawer, the start-up choice, back from the map and the broadcast all switch views
     * through here. PREVIOUS takes the old CURRENT before CURRENT takes the new position; this
     * pair is what onBackPressed reads. A position outside 0 to 4 replaces nothing, but the check,
     * title and close steps still run, so position must index menuTitles.
     */
    private void selectItem(int position) {
        Bundle args = new Bundle();
        FragmentManager fragmentManager = getFragmentManager();
        ViewState.PREVIOUS_VIEW = ViewState.CURRENT_VIEW;
        ViewState.CURRENT_VIEW = position;
        switch (position) {
            case 0:
            case 1:
                // The outgoing list's scroll is saved before createNewListFragmentWithArgs
                // overwrites the fragment field, after which the old fragment can no longer be
                // reached.
                saveListViewState(position);
                createNewListFragmentWithArgs(position, args);
                // Insert the fragment by replacing any existing fragment
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                // Recorded after the save, so the next save files this list's scroll under this
                // position.
                ViewState.LIST_VIEW = position;
                break;
            case 2:
                // Positions 2 to 4 build a fresh fragment on every visit, so these views keep
                // nothing between visits apart from what the Model and stored settings hold.
                fragmentManager.beginTransaction().replace(R.id.content_frame, createNewMapFragmentWithArgs(position, args)).commitAllowingStateLoss();
                break;
            case 3:
                fragmentManager.beginTransaction().replace(R.id.content_frame, createNewSettingsFragmentWithArgs(position, args)).commitAllowingStateLoss();
                break;
            case 4:
                fragmentManager.beginTransaction().replace(R.id.content_frame, createNewInfoFragmentWithArgs(position, args)).commitAllowingStateLoss();
                break;
            default:
                break;
        }

        mDrawerList.setItemChecked(position, true);
        setTitle(menuTitles[position]);
        mDrawerLayout.closeDrawer(mDrawer);
    }

    /**
     * The fragment is kept in the field rather than returned, because saveListViewState needs it
     * on the next switch; the position in its arguments tells it whether it shows the overview or
     * the favorites.
     */
    private void createNewListFragmentWithArgs(int position, Bundle args) {
        fragment = new ListAdapterFragment();
        args.putInt(ViewState.MENU_POSITION_KEY, position);
        fragment.setArguments(args);
    }

    /**
     * The map fragment does not read the position it is given; it takes its centre and selected
     * station from the Model instead.
     */
    private Fragment createNewMapFragmentWithArgs(int position, Bundle args) {
        Fragment map = new MapFragment();
        args.putInt(ViewState.MENU_POSITION_KEY, position);
        map.setArguments(args);
        return map;
    }

    private Fragment createNewSettingsFragmentWithArgs(int position, Bundle args) {
        Fragment settings = new SettingsFragment();
        args.putInt(ViewState.MENU_POSITION_KEY, position);
        settings.setArguments(args);
        return settings;
    }

    /**
     * InfoFragment reads the position back to look up its title in menuItems.
     */
    private Fragment createNewInfoFragmentWithArgs(int position, Bundle args) {
        Fragment info = new InfoFragment();
        args.putInt(ViewState.MENU_POSITION_KEY, position);
        info.setArguments(args);
        return info;
    }

    /**
     * Saves the scroll of the list being left. INDEX is the first visible row and TOP is that
     * row's pixel offset from the top padding; for example, row 12 scrolled 30 px up gives INDEX
     * 12 and TOP -30, which setSelectionFromTop restores exactly. An empty list has no child 0, so
     * TOP is 0.
     */
    private void saveListViewState(int position) {
        if (fragment != null) {
            ListView listView = fragment.getListView();
            ListState state = new ListState();
            state.INDEX = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            state.TOP = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
            // The entry goes under the list last shown, since that is the list whose scroll is
            // being read; position is used only when no list has been recorded yet.
            if (ViewState.LIST_VIEW == -1) {
                ViewState.cache[position] = state;
            } else {
                ViewState.cache[ViewState.LIST_VIEW] = state;
            }
        }
    }

    /**
     * Scroll position of one list, kept per list position in ViewState.cache.
     */
    private class ListState {
        private int INDEX;
        private int TOP;
    }

    /**
     * Static, so navigation state outlives a single activity instance; -1 means no view. cache has
     * one slot for each list position, 0 for overview and 1 for favorites.
     */
    private static class ViewState {
        private static final String MENU_POSITION_KEY = "menuPositionKey";
        private static int LIST_VIEW = -1;
        private static ListState[] cache = new ListState[2];
        private static int CURRENT_VIEW = -1;
        private static int PREVIOUS_VIEW = -1;
    }


    /**
     * Station list used by both the overview and the favorites entries; the menu position in its
     * arguments chooses the Model view state before filtering.
     */
    public static class ListAdapterFragment extends Fragment {

        InputMethodManager ime;
        ListView listView;
        private StationsAdapter stationsAdapter;
        private SearchAdapter searchAdapter;

        public ListAdapterFragment() {

        }

        /**
         * Read by the activity's saveListViewState; null until onCreateView has run.
         */
        public ListView getListView() {
            return listView;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.lighthouse_list_main, container, false);
            // Set by createNewListFragmentWithArgs; a position other than 0 or 1 leaves the Model
            // view state unchanged.
            int position = getArguments().getInt(ViewState.MENU_POSITION_KEY);
            final Activity activity = getActivity();
            ime = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            final Model model = Model.getInstance();
            model.setActivity(activity);

			/* The view state depends on the menu position (overview or favorites) */
            switch (position) {
                case 0:
                    model.setViewState(Model.ViewState.OVERVIEW);
                    break;
                case 1:
                    model.setViewState(Model.ViewState.FAVORITES);
                    break;
            }

			/* Do the default filtering before presenting */
            model.doDefaultFilter();

			/* The reload button, view is sent in to the model which in turn sets the onclick listener */
            View reload = rootView.findViewById(R.id.reload);

			model.setReloadView(reload);
			/* Reset the swipelistener singleton and assign it to model */
            SwipeListener swipeListener = new SwipeListener(activity);
            model.setSwipeListener(swipeListener);

			/* Setup the stations adapter */
            stationsAdapter = new StationsAdapter(activity); // Accesses the activity stuff
            // Filtering ran just before, so the adapter receives the result for the view state set
            // above.
            stationsAdapter.setStations(model.getFilteredStations());
            stationsAdapter.setOrientation(getResources().getConfiguration().orientation);
            stationsAdapter.notifyDataSetChanged();

			/* Set the list view and its adapter */
            listView = (ListView) rootView.findViewById(R.id.main);
            listView.setAdapter(stationsAdapter);

			/* And finally, let the model save the adapter object so we can recreate the view later on
			* if needed */
            model.setStationsAdapter(stationsAdapter);

            // Restores the scroll that saveListViewState stored for this list; the slot is empty
            // the first time a list is shown, and the list then starts at the top.
            ListState listState = ViewState.cache[position];
            if (listState != null) {
                listView.setSelectionFromTop(listState.INDEX, listState.TOP);
            }

			/* Create the auto complete view with the listener for each item */
            final AutoCompleteTextView search = (AutoCompleteTextView) rootView.findViewById(R.id.search);
            // The search adapter gets its own copy of the filtered list, so later changes to the
            // Model's list object do not reach it.
            searchAdapter = new SearchAdapter(activity,
                    R.layout.search_layout,
                    new ArrayList<Station>(model.getFilteredStations()));
            search.setAdapter(searchAdapter);
            // Five-second timer, restarted each time scrolling stops. When it ends, the search
            // field hides only if it is empty, and the keyboard is dismissed with it; a field
            // holding text stays visible. The same timer is also handed to the search adapter.
            final CountDownTimer hideSearch = new CountDownTimer(5000, 1000) {

                public void onTick(long millisUntilFinished) {
                    // Do nothing
                }

                public void onFinish() {
                    boolean hide = search.getText().toString().length() <= 0;
                    search.setVisibility(hide ? View.GONE : View.VISIBLE);
                    if (hide) {
                        ime.hideSoftInputFromWindow(search.getWindowToken(), 0);
                    }
                }

            };
            searchAdapter.setTimer(hideSearch);
            search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // Matches by name, and the first filtered station with that name is scrolled
                    // to the top. Clearing the text before calling onFinish makes the field hide
                    // at once: picking the station at index 7 clears the field, hides it and the
                    // keyboard, and puts row 7 first.
                    Station selected = (Station) parent.getItemAtPosition(index);

                    List<Station> filteredStations = model.getFilteredStations();
                    int size = filteredStations.size();
                    for (int j = 0; j < size; j++) {
                        Station item = filteredStations.get(j);
                        if (selected.getName().equals(item.getName())) {
                            search.setText("");
                            hideSearch.onFinish();
                            listView.setSelectionFromTop(j, 0);
                            break;
                        }
                    }

                }

            });

            // The search field stays hidden until the list is scrolled
            search.setVisibility(View.GONE);

            // Any scroll movement shows the search field. When scrolling stops, the timer is
            // cancelled and started again, so the five seconds count from the last stop, not the
            // first.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        hideSearch.cancel();
                        hideSearch.start();
                    } else {
                        search.setVisibility(View.VISIBLE);
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            return rootView;
        }// End of OnCreateView
    }

    /**
     * Builds the wind colour legend: the ColorChooser colours for the values 0 to 29 are grouped
     * into runs of equal colour, with one grid item per run.
     */
    public static class InfoFragment extends Fragment {

        public InfoFragment() {
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 Bundle savedInstanceState) {
            final View rootView = inflater.inflate(R.layout.lighthouse_information_main, container, false);
            final int position = getArguments().getInt(ViewState.MENU_POSITION_KEY);
            String menuItem = getResources().getStringArray(R.array.menuItems)[position];
            getActivity().setTitle(menuItem);

            List<WindGridItem> items = new ArrayList<WindGridItem>();

            int lastColor = -1;
            int lastMS = 0;
            int length = 30;
            // A change of colour at i closes the run from lastMS to i-1 with the old colour. A run
            // of one value is labelled with that value and a longer run as a range; for example,
            // values 3 to 5 sharing a colour, with 6 differing, give '3-5' when i reaches 6.
            for (int i = 0; i < length; i++) {
                int color = ColorChooser.getColor(i);
                // ms == i
                if (color != lastColor) {
                    WindGridItem item = new WindGridItem();
                    item.setColor(lastColor);
                    StringBuilder text = new StringBuilder();
                    if (lastMS == i - 1) {
                        text.append(lastMS);
                    } else {
                        text.append(lastMS).append("-").append(i - 1);
                    }
                    item.setText(text.toString());
                    lastColor = color;
                    lastMS = i;

                    items.add(item);
                }
                // After the last value, a final item labelled '29+' takes that value's colour; the
                // run still open at that point appears only through this item.
                if (i == length - 1) {
                    WindGridItem item = new WindGridItem();
                    item.setColor(color);
                    item.setText(i + "+");
                    items.add(item);
                }
            }

            WindGridItem[] adapterItems = new WindGridItem[items.size()];
            items.toArray(adapterItems);

            WindGridItemsAdapter adapter = new WindGridItemsAdapter(adapterItems, getActivity());

            GridView grid = ((GridView) rootView.findViewById(R.id.windGridView));
            grid.setAdapter(adapter);

            View donateButt = rootView.findViewById(R.id.donateButton);
            donateButt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(rootView.getContext(), DonateActivity.class);
                    startActivity(intent);
                }
            });

            return rootView;
        }
    }

    /**
     * Sets the radio buttons from the stored settings; this class attaches no listeners to them.
     */
    public static class SettingsFragment extends Fragment {
        public SettingsFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.lighthouse_settings_main, container, false);
			/* Set initial view */
/* Unit buttons */
            RadioButton ms = (RadioButton) rootView.findViewById(R.id.radio_ms);
            RadioButton kn = (RadioButton) rootView.findViewById(R.id.radio_knots);
            RadioButton c = (RadioButton) rootView.findViewById(R.id.radio_celsius);
            RadioButton f = (RadioButton) rootView.findViewById(R.id.radio_farenheit);
            RadioButton cm = (RadioButton) rootView.findViewById(R.id.radio_cm);
            RadioButton in = (RadioButton) rootView.findViewById(R.id.radio_inch);
/* View buttons */
            RadioButton ov = (RadioButton) rootView.findViewById(R.id.radio_overview);
            RadioButton fav = (RadioButton) rootView.findViewById(R.id.radio_favorites);
            RadioButton map = (RadioButton) rootView.findViewById(R.id.radio_map);
            UserSettings settings = UserSettings.getInstance();

            String unitWind = settings.get(getString(R.string.userPreferredUnitWindKey));
            String unitTemp = settings.get(getString(R.string.userPreferredUnitTempKey));
            String unitSI = settings.get(getString(R.string.userPreferredUnitSIKey));

            // Each unit pair depends on a single comparison, so any stored value other than m/s
            // checks knots, and in the same way any value other than Celsius or cm checks
            // Fahrenheit or inches.
            boolean isMS = unitWind.equals(getString(R.string.unitMS));
            ms.setChecked(isMS);
            kn.setChecked(!isMS);

            boolean isCelsius = unitTemp.equals(getString(R.string.unitCelsius));
            c.setChecked(isCelsius);
            f.setChecked(!isCelsius);

            boolean isCM = unitSI.equals(getString(R.string.unitCM));
            cm.setChecked(isCM);
            in.setChecked(!isCM);

            // A stored view matching none of the three leaves all three view buttons unchecked.
            String userView = settings.get(getString(R.string.userPreferredViewKey));
            if (userView.equals(getString(R.string.userViewOverview))) {
                ov.setChecked(true);
            } else if (userView.equals(getString(R.string.userViewFavorites))) {
                fav.setChecked(true);
            } else if (userView.equals(getString(R.string.userViewMap))) {
                map.setChecked(true);
            }

            return rootView;
        }
    }

    /**
     * Shows each wind station as a rotated wind-barb marker for mean or gust wind, chosen in the
     * spinner, plus an optional sorting-point marker; the button in a station's info window opens
     * StatsActivity for that station.
     */
    public static class MapFragment extends Fragment  {
        public MapFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final Activity activity = getActivity();

            final View rootView = inflater.inflate(R.layout.map_fragment_layout, container, false);

            MapView mapView = (MapView) rootView.findViewById(R.id.mapView);
            // MapView needs its host to forward lifecycle calls; only onCreate and onResume are
            // forwarded here, right after inflation and before the map is read.
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
            final GoogleMap map = mapView.getMap();

            final Model model = Model.getInstance();
            model.setViewState(Model.ViewState.MAP);
            model.setActivity(activity);
            model.setMap(map);

            // A long press passes the pressed point to MapDialogActivity, as a parcelable under
            // 'LatLng' inside a bundle extra named 'bundle'.
            map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                @Override
                public void onMapLongClick(LatLng point) {
                    Intent intent = new Intent(getActivity(), MapDialogActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("LatLng", point);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            });
            final MapWrapperLayout mapWrapperLayout = (MapWrapperLayout) rootView.findViewById(R.id.map_layout);

            mapWrapperLayout.init(map);

            // Inflated once and refilled in getInfoContents for whichever marker's window is being
            // opened.
            final View infoWindow = activity.getLayoutInflater().inflate(R.layout.map_info_window, null);
            final TextView infoTitle = (TextView) infoWindow.findViewById(R.id.title);

            final TextView infoSnippet = (TextView) infoWindow.findViewById(R.id.snippet);
            final Button viewStatsBut = (Button) infoWindow.findViewById(R.id.button);
            //initialize stuff
            final HashMap<Marker, String> markerExtraData = new HashMap<>();
            final Resources resources = activity.getResources();
            final Drawable off = resources.getDrawable(R.drawable.ic_view_chart_off_24dp);
            final Drawable on = resources.getDrawable(R.drawable.ic_view_chart_on_24dp);
            // Opens StatsActivity with the location id that the spinner listener recorded for the
            // marker in markerExtraData; the sorting-point marker gets no entry, and its button is
            // hidden.
            final OnInfoWindowElemTouchListener viewStatsListener = new OnInfoWindowElemTouchListener(viewStatsBut, off, on) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    Intent statsIntent = new Intent(activity, StatsActivity.class);
                    statsIntent.putExtra(activity.getString(R.string.locationIdKey), markerExtraData.get(marker));
                    activity.startActivity(statsIntent);
                }
            };
            viewStatsBut.setOnTouchListener(viewStatsListener);

            final String mapSortingPointTitle = getString(R.string.mapSortingPoint);
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    infoTitle.setText(marker.getTitle());
                    infoSnippet.setText(marker.getSnippet());
                    viewStatsListener.setMarker(marker);

                    boolean mapSortingPoint = isMapSortingPoint(marker);

                    // We must call this to set the current marker and infoWindow references
                    // to the MapWrapperLayout
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow, mapSortingPoint);
                    // The sorting point is recognised by its title alone, and its window leaves
                    // out the stats button.
                    viewStatsBut.setVisibility(mapSortingPoint ? View.GONE : View.VISIBLE);

                    return infoWindow;
                }

                private boolean isMapSortingPoint(Marker marker) {
                    return marker.getTitle().equals(mapSortingPointTitle);
                }
            });

            UiSettings ui = map.getUiSettings();
            ui.setZoomControlsEnabled(true);
            ui.setMyLocationButtonEnabled(false);
            ui.setCompassEnabled(true);
            ui.setMapToolbarEnabled(false);

            // The camera jumps to zoom 3 on the target and then animates to zoomEnd over 2000 ms:
            // 8 for a requested station or the sorting point, and 5 for the default area.
            int zoomEnd;
            if (model.hasLocationId()) {
                // The location id, parsed as an integer, is the station's key in getStations().
                Station station = model.getStations().get(Integer.parseInt(model.getLocationId()));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(station.getLatitude(), station.getLongitude()), 3));
                zoomEnd = 8;
            } else if ( model.hasSortingPoint()) {
                LatLng point = model.getSortingPoint();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(point.latitude, point.longitude), 3));
                zoomEnd = 8;
            } else {
                LatLng sw = new LatLng(61.095306, 16.562788); // Somewhere between mid Norway and north Sweden
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(sw, 3));
                zoomEnd = 5;
            }
            map.animateCamera(CameraUpdateFactory.zoomTo(zoomEnd), 2000, null);

            // Read once per view creation, so a change of wind unit shows up the next time this
            // fragment is built.
            final String unitWind = UserSettings.getInstance().get(activity.getString(R.string.userPreferredUnitWindKey));
            String unitKnots = activity.getString(R.string.unitKnots);
            final boolean isKnotsUnitInUse = unitKnots.equals(unitWind);

            Spinner spinnerMenu = (Spinner) rootView.findViewById(R.id.menu);
            String meanWind = activity.getString(R.string.meanWind);
            String gustWind = activity.getString(R.string.gustWind);
            String[] stationViewModes = new String[2];
            stationViewModes[0] = meanWind;
            stationViewModes[1] = gustWind;
            // Create an ArrayAdapter using the string array and a default spinner layout
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, stationViewModes);

            spinnerMenu.setAdapter(adapter);

            // Captured before the Model's id is cleared at the end of onCreateView, so each
            // redraw, including a switch between mean and gust, still opens the requested
            // station's info window.
            final String tmpLocationId = model.getLocationId();
            spinnerMenu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> measurements, View view, int position, long id) {
                    // Clearing removes every marker, including the sorting point, so both kinds
                    // are added again on each selection.
                    map.clear();

                    String type;
                    if (position == 0) {
                        type = StationProperties.Medelvind.name();
                    } else {
                        type = StationProperties.Byvind.name();
                    }

                    // Stations without wind data are dropped first. A remaining station with no
                    // observation of the chosen type still gets a marker, with the missing-wind
                    // icon and the missing text in its snippet.
                    List<Station> stations = new StationFilter().filterOutNonWindStations(model.getStations());
                    for (Station station : stations) {
                        double latitude = station.getLatitude();
                        double longitude = station.getLongitude();
                        Observation observation = station.getObservation(type);
                        LatLng stationGeo = new LatLng(latitude, longitude);
                        // Each marker is centred on the station, rotated by the station's angle
                        // and drawn with the barb for the chosen observation.
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(stationGeo)
                                .anchor(0.5f, 0.5f)
                                .title(station.getName())
                                .snippet(createSnippet(station, observation, unitWind, activity))
                                .rotation(station.getAngle())
                                .visible(true)
                                .icon(BitmapDescriptorFactory.
                                        fromResource(getWindBarb(observation, isKnotsUnitInUse))));

                        // tmpLocationId is null when the map was opened without a requested
                        // station, and then no info window opens.
                        if (tmpLocationId != null && station.getLocationId().equals(tmpLocationId)) {
                            marker.showInfoWindow();
                        }
                        marker.setInfoWindowAnchor(0.5f, 0.5f);
                        // Keyed by the marker object, so the stats button can find the station
                        // from the marker whose window it sits in.
                        markerExtraData.put(marker, station.getLocationId());
                    }

                    // The sorting point, if the Model has one, gets its own marker titled with the
                    // same string that getInfoContents tests for, and that marker is handed back
                    // to the Model.
                    LatLng point = model.getSortingPoint();
                    if (point != null) {
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(point)
                                .anchor(0.5f, 0.5f)
                                .title(getString(R.string.mapSortingPoint))
                                .snippet(point.latitude + "," + point.longitude)
                                .visible(true)
                                .icon(BitmapDescriptorFactory.
                                        fromResource(R.drawable.geo_position)));
                        marker.setInfoWindowAnchor(0.5f, 0.5f);
                        model.setMarker(marker);
                    }
                }

                // Barbs are chosen in m/s, so a value in knots is first multiplied by the knot
                // factor 0.5144. The speed is doubled, divided by 5 and rounded, then times 5
                // picks the barb: 7 m/s gives 2.8, rounded to 3, so 15 and wind_15; 20 knots gives
                // 10.29 m/s, 4.11, rounded to 4, so wind_20. From 26.25 m/s the result passes 50
                // and wind_50_ is used. A null observation, or a value starting with '!' or '-',
                // gets wind_missing.
                private int getWindBarb(Observation observation, boolean isKnotsUnitInUse) {
                    int windID;

                    if (observation != null && !(observation.getValue().charAt(0) == '!') && !(observation.getValue().charAt(0) == '-')) {
                        float speed = Float.parseFloat(observation.getValue());
                        if (isKnotsUnitInUse) {
                            speed = speed * 0.51444444444f;
                        }

                        int windround = Math.round(2 * speed / 5);
                        switch (windround * 5) {
                            case 0:
                                windID = R.drawable.wind_0;
                                break;
                            case 5:
                                windID = R.drawable.wind_5;
                                break;
                            case 10:
                                windID = R.drawable.wind_10;
                                break;
                            case 15:
                                windID = R.drawable.wind_15;
                                break;
                            case 20:
                                windID = R.drawable.wind_20;
                                break;
                            case 25:
                                windID = R.drawable.wind_25;
                                break;
                            case 30:
                                windID = R.drawable.wind_30;
                                break;
                            case 35:
                                windID = R.drawable.wind_35;
                                break;
                            case 40:
                                windID = R.drawable.wind_40;
                                break;
                            case 45:
                                windID = R.drawable.wind_45;
                                break;
                            case 50:
                                windID = R.drawable.wind_50;
                                break;
                            default:
                                windID = R.drawable.wind_50_;
                                break;

                        }
                    } else {
                        windID = R.drawable.wind_missing;
                    }
                    return windID;
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                    return;
                }


            });
            spinnerMenu.performItemClick(null, 0, 0L);
            // Cleared so that a later map opening without a new request centres on the sorting
            // point or the default area instead.
            model.setLocationId(null);
            return rootView;
        }

        /**
         * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 11 dp at
         * density 1.5 gives 16.5 + 0.5 = 17.
         */
        public static int getPixelsFromDp(Context context, float dp) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dp * scale + 0.5f);
        }

        /**
         * Builds two lines: the station position in DMS form, then one of three texts. A normal
         * reading gives its value with unit and bearing, for example '7.2 (<unitWind>),
         * <bearing>'. A value starting with '!' gives the observation's quality text, and a null
         * observation gives the missing string.
         */
        final String createSnippet(Station station, Observation observation, String unitWind, Activity activity) {
            StringBuilder buf = new StringBuilder();
            buf.append(station.getDMS()).append("\n");

            if (observation == null || observation.getValue().charAt(0) == '!') {
                buf.append(observation != null ? observation.getQuality() : getString(R.string.missing));
            } else {
                buf.append(observation.getValue()).append(" (").append(unitWind).append(")").append(", ")
                        .append(station.getBearing());
            }
            return buf.toString();
        }
    }


    /**
     * Settings and other functions
     */
    public void changeUnitToMS(View view) {
        // Each unit handler takes one View, the form Android requires for onClick attributes in
        // layouts, and writes the unit through a new UnitSettings bound to this activity.
        UnitSettings unitManager = new UnitSettings(this);
        unitManager.toMS();
        notifyWidgetDataChanged();
    }

    public void changeUnitToKnots(View view) {
        UnitSettings unitManager = new UnitSettings(this);
        unitManager.toKnots();
        notifyWidgetDataChanged();
    }

    public void changeUnitToCelsius(View view) {
        UnitSettings unitManager = new UnitSettings(this);
        unitManager.toCelsius();
        notifyWidgetDataChanged();
    }

    public void changeUnitToFarenheit(View view) {
        UnitSettings unitManager = new UnitSettings(this);
        unitManager.toFarenheit();
        notifyWidgetDataChanged();
    }

    public void changeUnitToCM(View view) {
        UnitSettings unitManager = new UnitSettings(this);
        unitManager.toCM();
        notifyWidgetDataChanged();
    }

    public void changeUnitToInch(View view) {
        UnitSettings unitManager = new UnitSettings(this);
        unitManager.toInch();
        notifyWidgetDataChanged();
    }

    private void notifyWidgetDataChanged() {
    }

    /**
     * The default-view handlers store the view string that onCreate compares on the next fresh
     * start; they do not switch the screen now.
     */
    public void changeDefaultViewToOverview(View view) {
        savePreference(R.string.userViewOverview);
    }

    public void changeDefaultViewToFavorites(View view) {
        savePreference(R.string.userViewFavorites);
    }

    public void changeDefaultViewToMap(View view) {
        savePreference(R.string.userViewMap);
    }

    /**
     * Saves the text of the given string resource, not the resource id, under the preferred view
     * key.
     */
    private void savePreference(int value) {
        UserSettings.getInstance().put(getString(R.string.userPreferredViewKey), getString(value));
    }
}
