/*
 * Supplies rows for a playlist list that may begin with an ad header. The view type is 101 for the
 * header at position 0 when the header is enabled, 2 for a title row whose playlist id is
 * PlaylistDefaults.ID_NONE, and 1 for an ordinary playlist row. Adapter positions are turned into
 * indexes of the shared playlists list through toDataPosition before any lookup. Playlist rows
 * fill their texts and cover through bindPlaylistItem and pass taps and menu clicks to the
 * PlaylistCallback. PlaylistCache keeps weak references to the last clicked and last attached
 * rows, so a playlist changed elsewhere can be redrawn in place.
 */
package com.obralix.music.ui.playlist.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.ui.base.AsyncFragment;
import com.obralix.music.ui.base.BaseViewHolder;
import com.obralix.music.ui.base.SectionedListAdapter;
import com.obralix.music.utils.DebouncedClickListener;
import com.obralix.music.utils.MusicUtils;

import app.playlist3.PlaylistCallback;
import app.playlist3.PlaylistDefaults;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.ui.decoration.AdHeaderHolder;

public class ItemPlaylistAdapter extends SectionedListAdapter {
    private final Context context;
    private final PlaylistCallback listener;
    /**
     * The caller's list object is stored as is and changed in place by updatePlaylists, so its
     * owner and this adapter always see the same contents.
     */
    private final List<Playlist> playlists;
    private boolean hideMoreButton;
    private AsyncFragment actionListener;

    public ItemPlaylistAdapter(Context context, List<Playlist> playlists, PlaylistCallback listener) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The holder receives an index into playlists rather than the adapter position, so a
        // header row does not throw off which playlist is shown.
        holder.setBoundPosition(toDataPosition(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 101) {
            AdHeaderHolder holder = AdHeaderHolder.create(parent);
            // The header gets whatever actionListener holds right now, so setActionListener must
            // run before the header holder is created, or null is passed.
            holder.setVisibilityCallback(actionListener);
            return holder;
        } else if (viewType == 2) {
            return new ItemPlaylistAdapter.TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_type_title, parent, false));
        }
        // Every type other than 101 and 2, including 1, inflates the regular playlist row layout.
        return new ItemPlaylistAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_list, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        if (holder instanceof ViewHolder) {
            // Only the most recently attached playlist row is remembered. The weak reference does
            // not keep a recycled or detached row alive.
            PlaylistCache.attachedHolder = new WeakReference<>((ViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        return countWithHeader(playlists);
    }

    public void updatePlaylists(List<Playlist> playlists) {
        // The copy is taken before clear(), so passing the adapter's own list object does not
        // empty the source before it is added back. Null leaves the list empty.
        List<Playlist> items = playlists != null ? new ArrayList<>(playlists) : null;
        this.playlists.clear();

        if (items != null)
            this.playlists.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Builds the info text from the track count. For example, 1 track gives "1 " plus the singular
     * string plus " [duration]", while 600 tracks gives "600 " plus the plural string with no
     * duration. A count of 0 also takes the singular string.
     */
    public static void bindPlaylistItem(Context context, Playlist playlist, TextView tvName, TextView tvInfo, ImageView ivArt, ImageView ivType) {
        int playlistSongSize = playlist.getNoOfTracks();
        String info = playlistSongSize + " ";
        info += playlistSongSize <= 1 ? context.getString(R.string.str_info_song_one) : context.getString(R.string.str_info_song_multi);
        //Don't calculate duration if playlist contains 500 or more songs
        if (playlistSongSize < 500) {
            info += " [" + MusicUtils.formatDuration(playlist.totalTime) + "]";
        }

        // The cover path is built from the playlist id. Here only its existence is checked, to
        // decide which cover branch below applies.
        File autoPlaylistCoverDir = new File(MusicUtils.getPlaylistCoverPath("" + playlist.getId()));

        // Covers are picked in this order: the built-in icon of an auto playlist, then the
        // playlist's own cover file, then the avatar song's saved cover, then a cover read from
        // the avatar song's data path. The default album drawable is the placeholder in each of
        // the last three.
        if (PlaylistDefaults.isAutoPlaylist(playlist)) {
            int iconRes = PlaylistDefaults.getPlaylistCover(playlist);
            ivArt.setImageResource(iconRes);
            MusicUtils.loadCoverWithPreference(context, "", iconRes, ivArt);
        } else if (playlist.getCphoto() || autoPlaylistCoverDir.exists()) {
            MusicUtils.loadCoverWithCache(context, autoPlaylistCoverDir.getPath(), R.drawable.ic_cover_album_default, ivArt, false);
        } else if (playlist.getSongAvatar() != null && playlist.getSongAvatar().getCphoto()) {
            MusicUtils.loadCoverWithPreference(context, MusicUtils.getSongCoverPath(playlist.getSongAvatar().getCursorId(), playlist.getSongAvatar().getId(), playlist.getSongAvatar().getPhotoName()),
                    R.drawable.ic_cover_album_default, ivArt);
        } else {
            // With no avatar song, an empty path is passed, so the default drawable is what the
            // user sees.
            MusicUtils.loadLocalCover(context, playlist.getSongAvatar() != null ? playlist.getSongAvatar().data : "", R.drawable.ic_cover_album_default, ivArt);
        }
        tvName.setText(playlist.getShowedPlaylistName());
        tvInfo.setText(info);
        ivType.setImageResource(R.drawable.ic_playlist_item_identify);
    }

    /**
     * Returns display names in input order, skipping auto playlists and null entries.
     * PlaylistFragment uses this list for the index bar sections.
     */
    public List<String> getPlaylistNames(List<Playlist> playlists) {
        List<String> result = new ArrayList<>();
        for (Playlist playlist : playlists) {
            //Remove all smart playlists
            if (PlaylistDefaults.isAutoPlaylist(playlist))
                continue;
            if (playlist == null)
                continue;
            result.add(playlist.getShowedPlaylistName());
        }
        return result;
    }

    public void setHideMoreButton(boolean hideMoreButton) {
        // Read on every bind. True hides the more button on rows bound afterwards.
        this.hideMoreButton = hideMoreButton;
    }

    @Override
    public int getItemViewType(int position) {
        // headerEnabled comes from the base adapter and is switched on by
        // PlaylistFragment.setupList under a remote-config flag.
        if (position == 0 && headerEnabled) {
            return 101;
        }
        // A playlist whose id is ID_NONE is shown as a section title instead of a playlist row.
        if (playlists.get(toDataPosition(position)).getId() == PlaylistDefaults.ID_NONE) {
            return 2;
        }
        return 1;
    }

    public void setActionListener(AsyncFragment actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Static state, so it is shared by every adapter instance and survives the adapter itself.
     */
    public static class PlaylistCache {
        static WeakReference<ViewHolder> attachedHolder;
        /**
         * currentHolder starts as an empty reference so get() can be called without a null check,
         * while attachedHolder starts null and is checked before use.
         */
        static WeakReference<ViewHolder> currentHolder = new WeakReference<>(null);

        public static void clearCurrentHolder() {
            // Empties the reference object held now. setCurrentHolder replaces it with a new one
            // on the next click.
            currentHolder.clear();
        }

        /**
         * The clicked row (currentHolder) is refreshed only when its id matches. The last attached row is
         * refreshed only when its id matches, so an unrelated row is not overwritten.
         */
        public static void refreshHolderPlaylist(Playlist playlist) {
            if (playlist == null)
                return;

            ViewHolder holder = currentHolder.get();
            // The clicked row takes priority. While it is still reachable, the attached row is not
            // looked at, even when the ids do not match.
            if (holder != null) {
                if (holder.getPlaylistId() == playlist.getId())
                    holder.updatePlaylist(playlist);
            } else {
                if (attachedHolder != null) {
                    ViewHolder viewHolder = attachedHolder.get();
                    if (viewHolder != null && viewHolder.getPlaylistId() == playlist.getId())
                        viewHolder.updatePlaylist(playlist);
                }
            }
        }

        static void setCurrentHolder(ViewHolder holder) {
            currentHolder = new WeakReference<>(holder);
        }

    }

    /**
     * An inner (non-static) class, so each holder reads the adapter's context, playlists, listener
     * and hideMoreButton directly.
     */
    public class ViewHolder extends BaseViewHolder {
        @BindView(R.id.iv_item_album_art)
        ImageView ivItemPlaylistArt;
        @BindView(R.id.tv_item_album_name)
        TextView tvItemPlaylistName;
        @BindView(R.id.tv_item_album_info)
        TextView tvItemPlaylistInfo;
        @BindView(R.id.v_div_line)
        View vDivLine;
        @BindView(R.id.iv_album_more)
        AppCompatImageButton ibItemPlaylistMore;
        @BindView(R.id.iv_item_type)
        AppCompatImageView ivItemType;
        ViewGroup itemContainer;
        /**
         * The id of the playlist bound last. PlaylistCache compares it against a changed playlist
         * to decide whether to redraw this row.
         */
        private long playlistId;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemContainer = itemView.findViewById(R.id.item_container);
        }

        @Override
        public void setBoundPosition(int position) {
            super.setBoundPosition(position);

            // A position past the end of the list leaves the row showing whatever it held before,
            // with its old click handlers.
            if (position >= playlists.size()) {
                return;
            }

            applyItemPadding(itemContainer, position);

            Playlist playlist = playlists.get(position);
            playlistId = playlist.getId();

            ItemPlaylistAdapter.bindPlaylistItem(context, playlist, tvItemPlaylistName, tvItemPlaylistInfo, ivItemPlaylistArt, ivItemType);
            // The divider setting is read from a static preference on each bind, so a change shows
            // up as rows are rebound.
            if (PreferenceHelper.hideDivLineEnabled) {
                vDivLine.setVisibility(View.GONE);
            } else {
                vDivLine.setVisibility(View.VISIBLE);
            }
            if (hideMoreButton)
                ibItemPlaylistMore.setVisibility(View.GONE);

            // The playlist and position are captured at bind time, so a menu click reports the
            // values from this bind.
            ibItemPlaylistMore.setOnClickListener(v -> onMoreClicked(playlist, position, v));
            // Both the name and the whole row open the playlist through a debounced listener. The
            // row is recorded as the current holder only when a listener exists.
            tvItemPlaylistName.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onPlaylistSelected(playlist);
                        PlaylistCache.setCurrentHolder(ViewHolder.this);
                    }
                }
            });
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onPlaylistSelected(playlist);
                        PlaylistCache.setCurrentHolder(ViewHolder.this);
                    }
                }
            });
        }

        private void onMoreClicked(Playlist playlist, int position, View v) {
            if (listener != null) {
                listener.onPlaylistMenuClicked(v, playlist, position);
            }
        }

        long getPlaylistId() {
            return playlistId;
        }

        public void updatePlaylist(Playlist playlist) {
            // Redraws only the views. playlistId and the click handlers keep the playlist captured
            // at the last bind.
            ItemPlaylistAdapter.bindPlaylistItem(context, playlist, tvItemPlaylistName, tvItemPlaylistInfo, ivItemPlaylistArt, ivItemType);
        }
    }

    /**
     * Title rows bind nothing beyond the base position handling.
     */
    public class TitleViewHolder extends BaseViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

}
