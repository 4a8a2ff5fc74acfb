/*
 * Drives drag-to-reorder in a RecyclerView through ItemTouchHelper, with vertical drags only. Each
 * step of a drag goes to the listener's onItemMoved. When the dragged view is released, the
 * listener gets one onDragFinished call with the first source position and the last target
 * position. The two position fields hold this per-drag state: onMove fills them, and clearView
 * reports and then resets them.
 */
package app.songlist;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemMoveCallback extends ItemTouchHelper.Callback {


    private final ItemMoveListener listener;
    /**
     * NO_POSITION until the first onMove of a drag; later onMove calls in the same drag leave it
     * alone.
     */
    private int fromPosition = RecyclerView.NO_POSITION;
    private int toPosition = RecyclerView.NO_POSITION;


    public ItemMoveCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping stays off, and getMovementFlags also grants no swipe directions.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Only allow dropping over a holder of the same type
        return viewHolder.getItemViewType() == target.getItemViewType();
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Both values are NO_POSITION when clearView runs with no onMove call since the last reset.
        listener.onDragFinished(fromPosition, toPosition);
        fromPosition = RecyclerView.NO_POSITION;
        toPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (fromPosition == RecyclerView.NO_POSITION) {
            //Record the first initial position before it is changed.
            fromPosition = viewHolder.getAdapterPosition();
        }
        // Overwritten on every step, so it ends as the final slot: dragging from 2 down to 5 gives
        // onMove targets 3, 4, 5, and clearView reports (2, 5).
        toPosition = target.getAdapterPosition();
        listener.onItemMoved(viewHolder, target);
        // Returning true reports the move as done, so ItemTouchHelper keeps dragging from the new
        // slot.
        return true;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1 - Math.abs(dX) / (float) recyclerView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Receives the drag callbacks; onItemSwiped is only reached through onSwiped.
     */
    public interface ItemMoveListener {
        void onItemMoved(RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder);

        void onItemSwiped(int index);

        void onDragFinished(int fromPosition, int toPosition);
    }
}
