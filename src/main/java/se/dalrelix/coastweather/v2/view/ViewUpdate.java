/*
 * Callback through which a view receives a new status message to show.
 */
package se.dalrelix.coastweather.v2.view;

public interface ViewUpdate {
    void update(String message);
}
