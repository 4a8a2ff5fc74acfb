/*
 * Holds one static helper that takes a drag listener and start and end positions.
 */
package app.songlist;

public final class ItemTouchUtils {

    public static void notifyDragFinished(ItemMoveCallback.ItemMoveListener listener, int fromPosition, int toPosition) {

    }

}
