/*
 * An Application subclass that adds no state or behavior of its own.
 */
package se.dalrelix.coastweather.v2.application;

import android.app.Application;

public class GlobalState extends Application {
}
