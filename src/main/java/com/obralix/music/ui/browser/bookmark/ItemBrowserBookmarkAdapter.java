/*
 * Shows bookmarks as rows holding a title and a host name, and reports taps through a
 * BookmarkActionListener. The list is the caller's own instance and is read directly, so the
 * caller must notify the adapter after changing it. Binding is handed to the view holder's
 * setBoundPosition, which also sets click handlers that capture the bookmark and its position. The
 * more icon opens a two-item popup, and the chosen index becomes an edit or remove callback.
 */
package com.obralix.music.ui.browser.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseViewHolder;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import popup.ActionPopupMenu;

import com.obralix.music.ui.browser.models.Bookmark;

public class ItemBrowserBookmarkAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private final Context context;
    /**
     * Not copied; this is the caller's list.
     */
    private final List<Bookmark> bookmarks;
    private final BookmarkActionListener listener;

    public ItemBrowserBookmarkAdapter(Context context, List<Bookmark> bookmarks, BookmarkActionListener listener) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // All row content and click handlers are set inside the holder.
        holder.setBoundPosition(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_browser_favorite, parent, false);
        return new ItemBrowserBookmarkAdapter.ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return bookmarks.size();
    }

    public class ViewHolder extends BaseViewHolder {

        //region [Variables]
        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.tv_url)
        TextView tvUrl;

        @BindView(R.id.iv_menu_more)
        AppCompatImageView ivMoreMenu;

        @BindView(R.id.item_container)
        ViewGroup itemContainer;
        //endregion

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onItemClick(Bookmark model, View view) {
            if (listener != null) {
                listener.onBookmarkClick(model);
            }
        }

        private void onMoreClick(Bookmark model, int position, View view) {
            openItemMenu(ivMoreMenu, model, position);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);

            Bookmark model = bookmarks.get(position);
            String name = model.getTitle();
            String url = model.getUrl();
            try {
                url = (new URL(url)).getHost();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            tvName.setText(name);
            tvUrl.setText(url);

            itemContainer.setOnClickListener(v -> onItemClick(model, v));
            // The position captured at bind time travels through the popup to onBookmarkEdit.
            ivMoreMenu.setOnClickListener(v -> onMoreClick(model, position, v));
        }
    }

    private void onMenuItemClick(Bookmark bookmark, int position, AdapterView parent, View view, int itemPosition, long itemId) {
        if (listener != null) {
            // Indexes follow the order items are added in openItemMenu: 0 is edit, 1 is remove,
            // and any other index is ignored.
            switch (itemPosition) {
                case 0:
                    listener.onBookmarkEdit(bookmark, position);
                    break;
                case 1:
                    listener.onBookmarkRemove(bookmark);
                    break;
            }
        }
    }

    private void openItemMenu(View anchorView, Bookmark bookmark, int position) {
        ActionPopupMenu popupMenu = new ActionPopupMenu();

        // The order of these two adds sets the indexes onMenuItemClick switches on.
        popupMenu.add(context.getString(R.string.action_edit_bookmark), R.drawable.ic_edit);
        popupMenu.add(context.getString(R.string.action_delete_bookmark), R.drawable.ic_delete_white_24dp);

        popupMenu.show(context, anchorView,
                (parent, view, itemPosition, itemId) -> onMenuItemClick(bookmark, position, parent, view, itemPosition, itemId));
    }

    public interface BookmarkActionListener {
        void onBookmarkClick(Bookmark bookmark);
        void onBookmarkRemove(Bookmark bookmark);
        void onBookmarkEdit(Bookmark bookmark, int position);
    }

}
