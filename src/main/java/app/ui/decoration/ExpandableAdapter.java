/*
 * Adapter for a flat list in which items of type 1000 or 1002 are group headers and each header
 * owns the items that follow it, up to the next header. items holds the full list, visibleItems
 * holds the rows the RecyclerView shows, and originalIndexes maps each visible row to its index in
 * items. setItems resets the view so that only headers show, and expandGroup and collapseGroup
 * splice a group's children in or out while keeping visibleItems and originalIndexes the same
 * length and order.
 */
package app.ui.decoration;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.firebase.events.screen_event.setting.FAQEv;

import analytics.FirebaseEvents;

import java.util.ArrayList;
import java.util.List;

public abstract class ExpandableAdapter<T extends ExpandableAdapter.GroupItem> extends RecyclerView.Adapter<ExpandableAdapter<T>.ItemViewHolder> {
    protected Context context;
    protected List<T> items = new ArrayList<>();
    protected List<T> visibleItems = new ArrayList<>();

    /**
     * Parallel to visibleItems: entry k is the index in items of visible row k, so both lists must
     * always be changed together.
     */
    private List<Integer> originalIndexes = new ArrayList<>();
    /**
     * Keyed by the header's index in items, not by its visible position, so expanded state
     * survives rows shifting above it; a present key means the group is expanded.
     */
    private SparseIntArray expandedStates = new SparseIntArray();
    /**
     * When this is 1, expanding a group collapses the other groups; any other value, including the
     * default 0, lets several groups stay open.
     */
    private int singleExpandMode;
    private float rotationAngle = 90;

    public static class GroupItem {
        public int type;

        public GroupItem(int type) {
            this.type = type;
        }
    }

    public ExpandableAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the visible position, so a row's id changes when a group above it opens or
        // closes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).type;
    }

    protected View inflateItem(int layoutId, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    protected boolean isExpanded(int groupPosition) {
        int position = originalIndexes.get(groupPosition);
        // Treats the -1 default as "no key", so any stored value counts as expanded.
        return expandedStates.get(position, -1) >= 0;
    }

    /**
     * Returns the new state: true if the group is now expanded, false if it was collapsed.
     */
    public boolean toggleGroup(int groupPosition, boolean smoothScroll) {
        if (isExpanded(groupPosition)) {
            collapseGroup(groupPosition, smoothScroll);
            return false;
        } else {
            expandGroup(groupPosition, smoothScroll);
            // Collapsing the others only after expanding keeps the newly opened group's own state
            // set.
            if (singleExpandMode == 1) {
                collapseOthers(groupPosition);
            }
            return true;
        }
    }

    /**
     * Assumes the group is collapsed, as toggleGroup checks. Example: items [H0,c1,c2,H3] with
     * visible [H0,H3] and indexes [0,3]; expandGroup(0) inserts c1 and c2 at rows 1 and 2, stops
     * at H3, and gives indexes [0,1,2,3] with itemCount 2.
     */
    public void expandGroup(int groupPosition, boolean smoothScroll) {
        int itemCount = 0;
        int insertIndex = groupPosition;
        // Types 1000 and 1002 start a new group, so children end there
        for (int i = originalIndexes.get(groupPosition) + 1; i < items.size(); i++, itemCount += 1) {
            int type = items.get(i).type;
            // itemCount is incremented in the loop update, which a break skips, so the header that
            // stops the loop is not counted.
            if (type == 1000 || type == 1002) {
                break;
            }
            insertIndex += 1;
            visibleItems.add(insertIndex, items.get(i));
            originalIndexes.add(insertIndex, i);
        }
        notifyItemRangeInserted(groupPosition + 1, itemCount);
        // The header row keeps its position because only rows after it were inserted.
        int position = originalIndexes.get(groupPosition);
        expandedStates.put(position, 1);
        if (smoothScroll) notifyItemChanged(groupPosition);
    }

    /**
     * Expects the group's children to be visible directly below the header, so each pass removes
     * the row at groupPosition + 1 until the next header in items is reached.
     */
    public void collapseGroup(int groupPosition, boolean smoothScroll) {
        // find how many items we are deleting
        int itemCount = 0;
        for (int i = originalIndexes.get(groupPosition) + 1; i < items.size(); i++, itemCount += 1) {
            int type = items.get(i).type;
            if (type != 1002 && type != 1000) {
                visibleItems.remove(groupPosition + 1);
                originalIndexes.remove(groupPosition + 1);
                continue;
            }
            break;
        }

        notifyItemRangeRemoved(groupPosition + 1, itemCount);
        // Read after the removals; this is still the header's own index because only later rows
        // were removed.
        int position = originalIndexes.get(groupPosition);
        expandedStates.delete(position);
        if (smoothScroll) notifyItemChanged(groupPosition);
    }

    /**
     * Walks from the end so that each collapse removes only rows after position i, which leaves
     * the lower positions still to be checked valid.
     */
    public void collapseOthers(int exceptIndex) {
        for (int i = visibleItems.size() - 1; i >= 0; i--) {
            if (i == exceptIndex) {
                continue;
            }

            // Only type 1000 headers are collapsed here; groups headed by type 1002 stay as they
            // are.
            if (getItemViewType(i) == 1000) {
                if (isExpanded(i)) {
                    collapseGroup(i, true);
                }
            }
        }
    }

    /**
     * Copies the list, clears all expanded state, and shows only the headers, so every group
     * starts collapsed.
     */
    public void setItems(List<T> itemList) {
        items.clear();
        items.addAll(itemList);

        List<T> groups = new ArrayList<>();
        expandedStates.clear();
        originalIndexes.clear();
        for (int i = 0; i < itemList.size(); i++) {
            int type = itemList.get(i).type;
            if (type == 1000 || type == 1002) {
                originalIndexes.add(i);
                groups.add(itemList.get(i));
            }
        }
        visibleItems = groups;

        notifyDataSetChanged();
    }

    public void setMode(int singleExpandMode) {
        this.singleExpandMode = singleExpandMode;
    }

    /**
     * Degrees the arrow turns to when its group is expanded; 0 means collapsed.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Override this class to extend.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Built-in view-holder for group items
     */
    public class GroupHeaderHolder extends ExpandableAdapter<T>.ItemViewHolder {
        ImageView arrowView;

        public GroupHeaderHolder(View itemView, ImageView arrow) {
            super(itemView);
            arrowView = arrow;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHeaderClick();
                }
            });
        }

        /**
         * Sets the rotation without animation, for use while binding; position is a visible row.
         */
        public void updateArrow(int position) {
            arrowView.setRotation(isExpanded(position) ? rotationAngle : 0);
        }

        protected void onHeaderClick() {
            // Passes false so the header row is not re-notified; the arrow is animated in place
            // instead.
            if (toggleGroup(getLayoutPosition(), false)) {
                expandArrow(arrowView);
                FirebaseEvents.logClickEvent(FAQEv.EXPAND_GROUP);
            } else {
                collapseArrow(arrowView);
                FirebaseEvents.logClickEvent(FAQEv.COLLAPSE_GROUP);
            }
        }
    }

    public void expandArrow(View view) {
        // Animates over 150 ms from the current rotation, so repeated taps pick up wherever the
        // arrow currently is.
        view.animate().setDuration(150).rotation(rotationAngle);
    }

    public void collapseArrow(View view) {
        view.animate().setDuration(150).rotation(0);
    }
}
