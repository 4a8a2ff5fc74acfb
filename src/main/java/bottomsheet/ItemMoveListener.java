/*
 * Reports that a list item moved from one position to another.
 */
package bottomsheet;

public interface ItemMoveListener {
    void onItemMoved(int itemFrom, int itemTo);
}
