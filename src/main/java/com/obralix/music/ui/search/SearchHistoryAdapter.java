/*
 * Shows past searches in a RecyclerView, one row per SearchHistory entry with its text and a
 * delete icon. setHistory fills the adapter's own list and onBindViewHolder hands the position to
 * the holder. The holder then reads that entry and sends row taps to onItemSelected and icon taps
 * to onItemDeleted on the listener given at construction.
 */
package com.obralix.music.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.SearchHistory;
import com.obralix.music.ui.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final Context context;
    /**
     * The adapter's own copy of the entries; setHistory replaces its contents, so later edits to
     * the caller's list are not seen until setHistory is called again.
     */
    private final List<SearchHistory> history = new ArrayList<>();
    private OnHistoryActionListener listener;

    public SearchHistoryAdapter(Context context, OnHistoryActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.item_search_history, parent, false);
        return new SearchHistoryAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.setBoundPosition(position);
    }

    public void setHistory(List<SearchHistory> history) {
        this.history.clear();
        // Passing null makes addAll throw after the old entries have already been cleared.
        this.history.addAll(history);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    public interface OnHistoryActionListener {
        void onItemSelected(SearchHistory searchHistory);

        void onItemDeleted(SearchHistory searchHistory);
    }

    public class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_delete)
        AppCompatImageView ivDelete;
        @BindView(R.id.textView)
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onItemClicked(SearchHistory searchHistory, View view) {
            // The listener is called without a null check, so a non-null listener must be passed
            // to the constructor.
            listener.onItemSelected(searchHistory);
        }

        private void onDeleteClicked(SearchHistory searchHistory, View view) {
            listener.onItemDeleted(searchHistory);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);
            SearchHistory searchHistory = history.get(position);
            textView.setText(searchHistory.getText());
            // Listeners are reinstalled on every bind, replacing those of the entry this recycled
            // holder showed before, and each one captures the entry rather than the position.
            itemView.setOnClickListener(v -> {
                onItemClicked(searchHistory, v);
            });
            ivDelete.setOnClickListener(v -> {
                onDeleteClicked(searchHistory, v);
            });
        }
    }
}
