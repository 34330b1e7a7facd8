package se.dalrelix.coastweather.v2;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import se.dalrelix.coastweather.v2.activity.AppNavigationDrawerActivity;
import weatherdata.StationServer;

/** For tests that begin with the app launched and loaded from the station server's replacement. */
abstract class LaunchedApp {

    protected StationServer server;
    protected ActivityController<AppNavigationDrawerActivity> controller;
    protected AppNavigationDrawerActivity drawer;

    @Before
    public void launch() throws Exception {
        App.coldStart();
        server = StationServer.start();
        controller = App.launch();
        drawer = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
