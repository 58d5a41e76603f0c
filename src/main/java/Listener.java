/** The host of a Board: gives it its area, builds its items and shows its layers. */
public interface Listener {

    int[] getScreenBounds();

    /**
     * Builds the item of menu menuId at this column and row.
     */
    Sprite buildMenuItem(int menuId, int column, int row);

    void addLayer(Sprite layer);

    void refreshView();

    /** Lets the host handle a press on an item; false when it does not. */
    boolean configureItem(int menuId, Sprite item);

    void onCommand(int menuId);
}
