/*
 * Callback for asking a list view to redraw, with two int list identifiers.
 */
package se.dalrelix.coastweather.v2;

public interface InvalidateListViewCallback {

    public static final int FAVORITES = 0;
    public static final int OVERVIEW  = 1;

    void invalidate();

}
