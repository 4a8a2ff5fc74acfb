package app.list.diff;

import androidx.recyclerview.widget.DiffUtil;

import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Header;
import com.obralix.music.data.models.Song;

/**
 * Pairs are matched first by runtime type. Only songs, folders and headers are recognised, and any
 * other pair never matches.
 */
public class MediaItemDiffCallback extends DiffUtil.ItemCallback<Object> {
    @Override
    public boolean areContentsTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof Song && newItem instanceof Song) {
            return ((Song) oldItem).isEqualsSong((Song) newItem);
        }
        if (oldItem instanceof Folder && newItem instanceof Folder) {
            // Two folders always return false from areContentsTheSame, whatever their fields.
            return false;
        }
        if (oldItem instanceof Header && newItem instanceof Header) {
            final Header oldHeader = (Header) oldItem;
            final Header newHeader = (Header) newItem;
            // Headers match in areContentsTheSame only when both are song-list headers.
            return oldHeader.isSongList() && newHeader.isSongList();
        }

        return false;
    }

    @Override
    public boolean areItemsTheSame(Object oldItem, Object newItem) {
        // areItemsTheSame holds for any two items of the same kind and ignores their fields.
        return (oldItem instanceof Song && newItem instanceof Song)
                || (oldItem instanceof Folder && newItem instanceof Folder)
                || (oldItem instanceof Header && newItem instanceof Header);
    }
}
