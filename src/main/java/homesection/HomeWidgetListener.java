package homesection;

/**
 * The add-widget card of the home tab.
 */
public interface HomeWidgetListener {
    void showRemoveWidgetsDialog();
}
