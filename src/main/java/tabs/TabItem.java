package tabs;

/**
 * A tab of the main screen: its id (the tab type, e.g. 30 songs ... 38 home), title, place in
 * the order and whether it is shown.
 */
public class TabItem {
    public int id;
    public String name;
    public int position;
    public boolean shown;

    public TabItem(int id, String name, int position) {
        this.id = id;
        this.name = name;
        this.position = position;
    }

    public String getTitle() {
        return name;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    /**
     * The home tab cannot be hidden.
     */
    public boolean isFixed() {
        return id % 30 == 8;
    }
}
