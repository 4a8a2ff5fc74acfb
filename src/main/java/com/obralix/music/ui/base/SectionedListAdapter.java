/*
 * Adapter base that can place an optional header row at position 0, above a list of section titles
 * used for fast scroll. When the header is on, positions and counts are shifted by one between
 * adapter rows and data rows. Compact mode and an empty title list pick the margins passed to
 * setMargins, and compact mode also sets left or right padding on each row. setItems and
 * setCompactMode recompute those margins immediately.
 */
package com.obralix.music.ui.base;

import android.view.ViewGroup;

import com.blankj.utilcode.util.ConvertUtils;

import app.adapter.IndexedAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sectioned adapter with optional header support, compact/padded layouts and
 * section helpers for fast scroll.
 */
public abstract class SectionedListAdapter extends IndexedAdapter {
    protected boolean headerEnabled = false;
    protected boolean compactMode = false;
    /**
     * Section titles returned to fast scroll; replaced in place by setItems, so the list reference
     * never changes.
     */
    protected final List<String> items = new ArrayList<>();

    @Override
    public List<String> getSectionTitles() {
        return items;
    }

    /**
     * Counts a header row only when there is data. Example: 5 items with the header on gives 6,
     * and 0 items gives 0, so an empty list shows no lone header.
     */
    protected int countWithHeader(final List<?> source) {
        final int sourceSize = source.size();
        return sourceSize + (headerEnabled && sourceSize > 0 ? 1 : 0);
    }

    /**
     * With the header on, adapter row 3 maps to data index 2, and row 0 maps to -1, so callers
     * must handle row 0 before using the result.
     */
    protected int toDataPosition(final int position) {
        return headerEnabled ? position - 1 : position;
    }

    public boolean hasHeader() {
        return headerEnabled;
    }

    public void removeHeader() {
        // Checked before the flag is cleared, because getItemCount may depend on headerEnabled.
        final boolean hadHeaderRow = headerEnabled && getItemCount() > 0;
        headerEnabled = false;
        if (hadHeaderRow) {
            notifyItemRemoved(0);
        }
    }

    public void setItems(final List<String> source) {
        items.clear();
        if (source != null) {
            items.addAll(source);
        }
        updateSpacing(items);
    }

    public void setCompactMode(final boolean compact) {
        compactMode = compact;
        updateSpacing(items);
    }

    /**
     * Changes the flag only; no adapter notification is sent here.
     */
    public void setHeaderEnabled(final boolean enabled) {
        headerEnabled = enabled;
    }

    /**
     * Compact mode removes both margins; otherwise the first value is 4 dp, and the second is 8 dp
     * only when the source has entries.
     */
    public void updateSpacing(final List<String> source) {
        if (compactMode) {
            setMargins(0, 0);
        } else if (source.isEmpty()) {
            setMargins(ConvertUtils.dp2px(4), 0);
        } else {
            setMargins(ConvertUtils.dp2px(4), ConvertUtils.dp2px(8));
        }
    }

    protected void applyItemPadding(final ViewGroup root, final int position) {
        if (root == null) {
            return;
        }
        applyMargins(root);
        if (compactMode) {
            final int padding = ConvertUtils.dp2px(8);
            // In compact mode, odd rows get 8 dp right padding and even rows 8 dp left padding;
            // for example, row 3 pads on the right and row 4 on the left.
            if (position % 2 != 0) {
                root.setPadding(0, 0, padding, 0);
            } else {
                root.setPadding(padding, 0, 0, 0);
            }
        } else {
            root.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public int getPositionForSection(final int section) {
        if (headerEnabled) {
            final int position = super.getPositionForSection(section);
            // Shifts past the header row, except position 0, which stays 0 so jumping to the first
            // section also shows the header.
            return position > 0 ? position + 1 : position;
        }
        return super.getPositionForSection(section);
    }

    @Override
    public int getItemViewType(final int position) {
        if (position == 0 && headerEnabled) {
            // View type for the header row; it needs to stay distinct from the types the
            // superclass returns for data rows.
            return 101;
        }
        return super.getItemViewType(position);
    }
}
