/*
 * Backs a reorderable list of TabItems in which the user can show or hide tabs and drag rows to
 * change their order. The adapter works directly on the list passed to the constructor, and
 * getTabs() returns that same list, so changes are visible to its owner. Each row's checkbox
 * updates TabItem.shown and the adapter-wide checkedCount, which prevents unchecking the last
 * shown tab. The drag handle starts a drag through the ItemTouchHelper, and the move callbacks
 * then reorder both the list and each item's position field.
 */
package com.obralix.music.ui.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.firebase.events.screen_event.setting.SettingEv;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.utils.MusicUtils;

import analytics.FirebaseEvents;

import app.songlist.ItemMoveCallback;
import app.songlist.ItemTouchUtils;

import tabs.TabItem;

import java.util.List;

/**
 * setItemTouchHelper must be called before the user touches a drag handle, since onDragTouch calls
 * startDrag on this field.
 */
public class TabAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ItemMoveCallback.ItemMoveListener {
    private ItemTouchHelper itemTouchHelper;

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.checkbox_tab)
        CheckBox checkBoxTab;
        @BindView(R.id.tv_tab_name)
        TextView tvTabName;
        @BindView(R.id.iv_item_drag)
        ImageView ivDrag;
        /**
         * Mirrors the shown state of the bound tab for non-fixed rows, so onCheckClicked can work
         * out the new state without reading the CheckBox.
         */
        boolean checked = false;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        protected void onPositionChanged() {
            // Clears the title so a recycled row does not briefly show the previous tab's name.
            tvTabName.setText("");
        }

        @Override
        @SuppressLint({"ClickableViewAccessibility"})
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            TabItem tab = tabs.get(position);
            tvTabName.setText(tab.getTitle());
            // Fixed tabs are forced to shown and their checkbox is disabled. A disabled box
            // delivers no clicks, so a listener left over from a recycled row never fires here.
            if (tab.isFixed()) {
                tab.shown = true;
                checkBoxTab.setChecked(tab.isShown());
                checkBoxTab.setEnabled(false);
            } else {
                checked = tab.isShown();
                checkBoxTab.setEnabled(true);
                checkBoxTab.setChecked(checked);
                checkBoxTab.setOnClickListener(v -> onCheckClicked(tab, v));
            }

            // The listener is set on every bind so it always belongs to this holder.
            ivDrag.setOnTouchListener((v, event) -> onDragTouch(v, event));
        }

        private boolean onDragTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
            }
            // Returning false leaves the touch event unconsumed, so the handle's normal touch
            // handling still runs after the drag starts.
            return false;
        }

        private void onCheckClicked(TabItem tab, View v) {
            // Works from the holder's own flag: a shown tab becomes hidden and a hidden tab
            // becomes shown.
            boolean check = !checked;

            // Keep at least one tab checked
            if (check || checkedCount >= 2) {
                checked = check;
                checkBoxTab.setChecked(check);
                tab.setShown(check);
                updateChecked(check);

                FirebaseEvents.logClickEvent(check ? SettingEv.POPUP_SORT_OR_HIDE_TABS_CHECK
                        : SettingEv.POPUP_SORT_OR_HIDE_TABS_UNCHECK);
            } else {
                // The click has already toggled the box, so it is set back to checked. For
                // example, with checkedCount at 1, an uncheck lands here and the tab stays shown.
                checkBoxTab.setChecked(true);
                MusicUtils.showToastRes(context, R.string.msg_min_tab, "min_tab");
            }
        }
    }

    private List<TabItem> tabs;
    private Context context;

    /**
     * Number of tabs with shown set. It is counted in the constructor, adjusted by updateChecked
     * and reset by replaceTabs.
     */
    private int checkedCount = 0;

    public TabAdapter(Context context, List<TabItem> tabItems) {
        this.context = context;
        this.tabs = tabItems;

        for (TabItem item : tabs) {
            if (item.shown) {
                checkedCount++;
            }
        }
    }

    private void updateChecked(boolean checked) {
        if (checked) {
            checkedCount++;
        } else {
            checkedCount--;
        }
    }

    /**
     * Replaces the contents of the shared list in place. Every new tab is marked shown, so
     * checkedCount becomes the list size.
     */
    public void replaceTabs(List<TabItem> newTabs) {
        tabs.clear();
        tabs.addAll(newTabs);

        for (TabItem item : tabs) {
            item.shown = true;
        }
        checkedCount = tabs.size();

        notifyDataSetChanged();
    }

    public List<TabItem> getTabs() {
        return tabs;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_change_tab, parent, false));
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public void onItemMoved(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Adapter positions reflect where the two rows sit right now, which may differ from their
        // positions when they were bound.
        int fromPosition = source.getAdapterPosition();
        int toPosition = target.getAdapterPosition();

        // Update the order values of the items
        TabItem fromItem = tabs.get(fromPosition);
        TabItem toItem = tabs.get(toPosition);
        // Only the two items' position values are swapped. For neighbouring rows this matches the
        // list move below: moving index 1 to index 2 gives the item at 1 the old position of the
        // item at 2, and the reverse.
        int tempOrder = fromItem.position;
        fromItem.position = toItem.position;
        toItem.position = tempOrder;

        // Update the list and notify the adapter of the item move
        TabItem movedItem = tabs.remove(fromPosition);
        tabs.add(toPosition, movedItem);

        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        // Swipe is not supported
    }

    @Override
    public void onDragFinished(int fromPosition, int toPosition) {
        // Runs once the drag ends, with the start and end indexes of the whole drag.
        ItemTouchUtils.notifyDragFinished(this, fromPosition, toPosition);

        FirebaseEvents.logClickEvent(SettingEv.POPUP_SORT_OR_HIDE_TABS_DRAG);
    }
}
