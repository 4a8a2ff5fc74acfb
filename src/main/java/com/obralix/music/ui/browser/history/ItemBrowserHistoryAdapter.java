/*
 * A RecyclerView adapter over a list it shares with its owner. Each row shows an entry's title,
 * its URL's host and a date header. Binding is delegated to the ViewHolder's setBoundPosition,
 * which also wires open and delete clicks to the ItemActionListener. A header appears on the first
 * row and on any row whose day differs from the row above, so headers group correctly only when
 * entries from the same day are adjacent.
 */
package com.obralix.music.ui.browser.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseViewHolder;
import com.utility.UtilsLib;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import com.obralix.music.ui.browser.models.BrowserHistory;

public class ItemBrowserHistoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Not copied: this is the caller's list, and both the owner and the delete click modify it.
     */
    private List<BrowserHistory> items;
    private Context context;
    private ItemActionListener listener;

    public ItemBrowserHistoryAdapter(Context context, List<BrowserHistory> items, ItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_browser_history, parent, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All row rendering happens in the holder's setBoundPosition override.
        holder.setBoundPosition(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemActionListener {
        void onOpen(BrowserHistory item);

        void onDelete(BrowserHistory item);
    }

    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.item_container)
        ViewGroup itemContainer;
        @BindView(R.id.tv_header_date)
        TextView tvHeaderDate;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_url)
        TextView tvUrl;
        @BindView(R.id.iv_delete)
        AppCompatImageView ivDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);

            final BrowserHistory item = items.get(position);

            updateDateHeader(tvHeaderDate, position);

            // Defaults to the full URL. When the URL parses, only its host is shown; a malformed
            // URL keeps the full string.
            String displayName = item.getUrl();
            try {
                URL url = new URL(displayName);
                displayName = url.getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            tvName.setText(item.getTitle());
            tvUrl.setText(displayName);

            itemContainer.setOnClickListener((v) -> {
                onItemClick(item, v);
            });

            ivDelete.setOnClickListener((v) -> {
                // position is captured at bind time, so it stays correct only because each removal
                // rebinds every row.
                onDeleteClick(item, position, v);
            });
        }

        private void onItemClick(BrowserHistory item, View view) {
            if (listener != null) {
                listener.onOpen(item);
            }
        }

        private void onDeleteClick(BrowserHistory item, int position, View view) {
            if (listener != null) {
                listener.onDelete(item);
                // The row is removed from the shared list after the listener runs, and the full
                // refresh re-captures positions for the remaining rows.
                items.remove(position);
                notifyDataSetChanged();
            }
        }
    }

    private void updateDateHeader(TextView tvHeaderDate, int position) {
        BrowserHistory item = items.get(position);
        // Reset on every bind because holders are recycled and may still show the header from
        // their previous row.
        tvHeaderDate.setVisibility(View.GONE);
        String displayDate = UtilsLib.getDateTime(item.getTime(), "MM/dd/yyyy");
        String today = UtilsLib.getDateTime(System.currentTimeMillis(), "MM/dd/yyyy");
        if (position == 0) {
            tvHeaderDate.setVisibility(View.VISIBLE);
        } else {
            BrowserHistory preItem = items.get(position - 1);
            String preDisplayDate = UtilsLib.getDateTime(preItem.getTime(), "MM/dd/yyyy");
            // Days are compared as "MM/dd/yyyy" strings. Two entries from the same calendar day
            // format identically, so the second one gets no header.
            if (!TextUtils.equals(displayDate, preDisplayDate)) {
                tvHeaderDate.setVisibility(View.VISIBLE);
            }
        }

        if (TextUtils.equals(displayDate, today)) {
            // Today's header is prefixed with the localized "today" label, followed by a comma and
            // the date.
            displayDate = context.getString(R.string.lbl_today) + ", " + displayDate;
        }

        tvHeaderDate.setText(displayDate);
    }
}
