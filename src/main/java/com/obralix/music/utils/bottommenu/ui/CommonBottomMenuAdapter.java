/*
 * Turns a mixed list of bottom-menu option objects into RecyclerView rows and tracks which options
 * the user has picked. The constructor flattens switcher groups into one row per option, and
 * getItemViewType maps each row's exact class to a number that onCreateViewHolder and
 * onBindViewHolder use to choose a layout and a holder. Selection lives in two structures shared
 * by the inner holders: one pick per switcher group, plus a list of ungrouped picks. The dialog
 * reads them through getSelectedOptions and getSelectedIds and listens for clicks through the two
 * setters.
 */
package com.obralix.music.utils.bottommenu.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import bottomsheet.ItemMoveListener;

import callback.ItemClickListener;

import com.toh.mp3.music.player.R;
import com.obralix.music.utils.bottommenu.model.BaseBottomMenuItem;
import com.obralix.music.utils.bottommenu.model.BottomMenuGroupSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemCustomViewOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemOptionWithIconOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuItemSwitcherOption;
import com.obralix.music.utils.bottommenu.model.BottomMenuLineOption;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CommonBottomMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keyed by group id, this map holds one chosen option per switcher group, so a new pick
     * replaces the old one, and values() come back in ascending group id order.
     */
    private final TreeMap<Integer, BottomMenuItemSwitcherOption> selectedSwitchers = new TreeMap<>();
    /**
     * Options chosen outside any group, in the order they were picked. Ungrouped switchers toggle
     * in and out of this list, while icon options are appended on each click.
     */
    private final List<BottomMenuItemOption> selectedItems = new ArrayList<>();
    /**
     * Flat row list: group wrappers never appear here, only their options.
     */
    private final List<Object> items = new ArrayList<>();
    private ItemMoveListener checkChangeListener;
    private ItemClickListener<BottomMenuItemOption> itemClickListener;

    public CommonBottomMenuAdapter(List<Object> items) {
        // Switcher groups are flattened into their options, remembering each group's selected option
        for (Object obj : items) {
            // Exact class comparison, so a subclass of the group type stays a single row instead
            // of being flattened. Example: group 3 with options 10, 11 and 12 and selected id 11
            // adds three rows and maps 3 to option 11.
            if (obj.getClass() == BottomMenuGroupSwitcherOption.class) {
                BottomMenuGroupSwitcherOption groupSwitcherOption = (BottomMenuGroupSwitcherOption) obj;
                for (BottomMenuItemSwitcherOption switcherOption : groupSwitcherOption.getSwitcherGroup()) {
                    if (switcherOption.getId() == groupSwitcherOption.getSelectedId()) {
                        selectedSwitchers.put(groupSwitcherOption.getId(), switcherOption);
                    }
                    // Each option is tagged with its group id before being stored, which
                    // bindSwitcher and the click handler use to find the group's current pick.
                    this.items.add(switcherOption.setGroupId(groupSwitcherOption.getId()));
                }
            } else {
                this.items.add(obj);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        final int viewType = getItemViewType(position);
        // Each cast relies on getItemViewType giving the same number that onCreateViewHolder used
        // to build the holder; type 5 has no branch here.
        if (viewType == 1) {
            ((ItemViewHolder) holder).bindItem((BottomMenuItemOptionWithIconOption) item);
        } else if (viewType == 3) {
            ((ItemLineViewHolder) holder).bindLine((BottomMenuLineOption) item);
        } else if (viewType == 4) {
            ((CustomViewHolder) holder).bindCustomView((BottomMenuItemCustomViewOption) item);
        } else if (viewType == 2) {
            ((ItemSwitcherViewHolder) holder).bindSwitcher((BottomMenuItemSwitcherOption) item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 3) {
            return new ItemLineViewHolder(inflater.inflate(R.layout.item_bottom_menu_line, parent, false));
        }
        // Custom rows get an empty full-width FrameLayout that the holder fills at bind time,
        // since the custom view comes from the option itself.
        if (viewType == 4) {
            final FrameLayout layout = new FrameLayout(parent.getContext());
            layout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ));
            return new CustomViewHolder(layout);
        }
        if (viewType == 2) {
            return new ItemSwitcherViewHolder(inflater.inflate(R.layout.item_bottom_menu_option_switcher, parent, false));
        }

        // Types 1 and 5 both use the plain option layout.
        return new ItemViewHolder(inflater.inflate(R.layout.item_bottom_menu_option, parent, false));
    }

    /**
     * Switcher picks come first, ascending by group id, then ungrouped picks in click order. For
     * example, picks in groups 7 and 3 plus one ungrouped option give group 3's pick, then group
     * 7's, then the ungrouped one. A new list is built on each call.
     */
    public List<Object> getSelectedOptions() {
        final List<Object> items = new ArrayList<>();
        items.addAll(new ArrayList<>(selectedSwitchers.values()));
        items.addAll(selectedItems);
        return items;
    }

    public List<Integer> getSelectedIds() {
        List<Integer> selectedIds = new ArrayList<>();
        // The unchecked cast assumes every selected option extends BaseBottomMenuItem. The ids
        // keep the order of getSelectedOptions.
        for (BaseBottomMenuItem baseBottomMenuItem : (List<BaseBottomMenuItem>) (List) getSelectedOptions()) {
            selectedIds.add(baseBottomMenuItem.getId());
        }
        return selectedIds;
    }

    public void setCheckChangeListener(ItemMoveListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    public CommonBottomMenuAdapter setItemClickListener(ItemClickListener<BottomMenuItemOption> itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matching is on the exact class, so subclasses of these option types map to 5.
        Class<?> viewClass = items.get(position).getClass();
        if (viewClass.equals(BottomMenuItemOptionWithIconOption.class)) {
            return 1;
        }
        if (viewClass.equals(BottomMenuItemSwitcherOption.class)) {
            return 2;
        }
        if (viewClass.equals(BottomMenuLineOption.class)) {
            return 3;
        }
        if (viewClass.equals(BottomMenuItemCustomViewOption.class)) {
            return 4;
        }
        return 5;
    }

    class ItemSwitcherViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.layout_wrap_icon)
        View layoutWrapIcon;
        @BindView(R.id.tv_label)
        TextView tvLabel;
        @BindView(R.id.rd_option)
        RadioButton rdOption;

        public ItemSwitcherViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A group id above zero gives radio behaviour: the pick replaces the group's entry.
         * Otherwise the option toggles in selectedItems like a checkbox. The listener then gets
         * the group id and option id, and every row is rebound so the other options in the group
         * uncheck.
         */
        private void onItemClicked(BottomMenuItemSwitcherOption item, View v) {
            int groupId = item.getGroupId();
            if (groupId > 0) {
                selectedSwitchers.put(groupId, item);
            } else {
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }
            }
            if (checkChangeListener != null) {
                checkChangeListener.onItemMoved(groupId, item.getId());
            }
            notifyDataSetChanged();
        }

        public void bindSwitcher(BottomMenuItemSwitcherOption item) {
            tvLabel.setText(item.getLabel());
            // Icon ids of 0 or less hide both the icon and its wrapper. Both visibilities are set
            // on every bind because holders are reused for other rows.
            if (item.getIcon() > 0) {
                ivIcon.setVisibility(View.VISIBLE);
                layoutWrapIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(item.getIcon());
            } else {
                layoutWrapIcon.setVisibility(View.GONE);
                ivIcon.setVisibility(View.GONE);
            }

            // The listener is replaced on each bind so a recycled holder reports its current item.
            itemView.setOnClickListener(v -> onItemClicked(item, v));

            // An ungrouped pick recorded in selectedItems takes precedence over any group state.
            if (selectedItems.contains(item)) {
                rdOption.setChecked(true);
                return;
            }

            int groupId = item.getGroupId();
            // If no pick is recorded for this group, for example a group whose selected id matched
            // none of its options, the radio stays unchecked.
            if (!selectedSwitchers.containsKey(groupId)) {
                rdOption.setChecked(false);
                return;
            }

            BottomMenuItemSwitcherOption selected = (selectedSwitchers.get(groupId));
            if (null == selected) {
                rdOption.setChecked(false);
                return;
            }

            if (selected.getGroupId() == groupId) {
                // Only the group's recorded pick is checked; with group 3 mapped to option 11, row
                // 11 is checked and rows 10 and 12 are not.
                rdOption.setChecked(item.getId() == selected.getId());
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_icon)
        ImageView ivIcon;
        @BindView(R.id.tv_label)
        TextView tvLabel;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Records the option as selected and reports it; the dialog turns this into its
         * single-select callback.
         */
        private void onItemClicked(BottomMenuItemOptionWithIconOption item, View v) {
            selectedItems.add(item);
            if (itemClickListener != null) {
                itemClickListener.onItemClicked(item.getId(), item);
            }
        }

        public void bindItem(BottomMenuItemOptionWithIconOption item) {
            tvLabel.setText(item.getLabel());
            ivIcon.setImageResource(item.getIcon());
            itemView.setOnClickListener(v -> onItemClicked(item, v));
        }
    }

    static class ItemLineViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.view_line)
        View viewLine;

        public ItemLineViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindLine(BottomMenuLineOption itemLineOption) {
            // The cast requires the divider to sit inside a RelativeLayout in
            // item_bottom_menu_line.
            final RelativeLayout.LayoutParams lnViewLineParams = (RelativeLayout.LayoutParams) viewLine.getLayoutParams();

            int margin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.common_dialog_default_margin);
            // Horizontal margins always use the shared dialog margin. Vertical margins are zero
            // when isNoPadding is set; otherwise negative values clamp to 0, so top -4 and bottom
            // 8 give 0 and 8.
            if (itemLineOption.isNoPadding()) {
                lnViewLineParams.setMargins(margin, 0, margin, 0);
            } else {
                int marginTop = itemLineOption.getMarginTop();
                int marginBottom = itemLineOption.getMarginBottom();
                lnViewLineParams.setMargins(margin, Math.max(marginTop, 0), margin, Math.max(marginBottom, 0));
            }

            // The height comes from the option and is resolved with the row's context.
            lnViewLineParams.height = itemLineOption.getHeight(itemView.getContext());
        }
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup container;

        public CustomViewHolder(ViewGroup containerView) {
            super(containerView);
            this.container = containerView;
        }

        public void bindCustomView(BottomMenuItemCustomViewOption itemCustomConfig) {
            final View customView = itemCustomConfig.getCustomView();
            // Padding is set in both branches because the container may be reused from a row with
            // the other setting.
            if (itemCustomConfig.isMarginHoz()) {
                int margin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.common_dialog_default_margin);
                container.setPadding(margin, 0, margin, 0);
            } else {
                container.setPadding(0, 0, 0, 0);
            }

            // Clears whatever the container showed for its previous row.
            container.removeAllViews();
            // A view can have only one parent, so the custom view is detached from wherever it was
            // last added, possibly another recycled container, before addView, which would
            // otherwise throw.
            if (customView.getParent() != null) {
                final ViewGroup parentView = (ViewGroup) customView.getParent();
                parentView.removeView(customView);
            }
            container.addView(customView, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
        }
    }

}
