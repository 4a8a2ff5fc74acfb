/*
 * Shows a list of Shortcutable entries, each as a label and an icon, and reports taps to one
 * optional listener. Folders get a fixed drawable, while other icons arrive through an
 * asynchronous callback. Each holder records the entry it was last bound to, and a late icon is
 * applied only if the holder still shows that same entry.
 */
package app.shortcut;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Shortcutable;
import com.obralix.music.utils.MusicUtils;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutHolder> {

    public static class ShortcutHolder extends RecyclerView.ViewHolder {
        private final TextView labelView;
        private final ImageView iconView;
        /**
         * Entry last bound to this holder, compared when an icon arrives so a recycled holder
         * never shows another entry's bitmap.
         */
        private Shortcutable boundShortcut;

        public ShortcutHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_shortcut_name);
            iconView = itemView.findViewById(R.id.iv_shortcut);
        }
    }

    private List<Shortcutable> shortcuts;
    private OnShortcutClickListener listener;

    /**
     * Copies the given list, so later changes to the caller's list do not reach the adapter.
     */
    public ShortcutAdapter(List<Shortcutable> shortcuts) {
        this.shortcuts = new ArrayList<>();
        this.shortcuts.addAll(shortcuts);
    }

    /**
     * Copies the new list and redraws every row; no per-item change events are sent.
     */
    public void replaceShortcuts(List<Shortcutable> newShortcuts) {
        this.shortcuts = new ArrayList<>(newShortcuts);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shortcuts.size();
    }

    @Override
    public ShortcutHolder onCreateViewHolder(final ViewGroup container, int viewType) {
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_shorcut, container, false);
        return new ShortcutHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ShortcutHolder holder, int position) {
        if (!UtilsLib.isEmptyList(shortcuts)){
            Shortcutable shortcutable = shortcuts.get(position);
            holder.labelView.setText(shortcutable.getLabel());
            holder.boundShortcut = shortcutable;
            if (shortcutable instanceof Folder) {
                holder.iconView.setImageResource(R.drawable.ic_preview_shortcut_folder);
            } else {
                // The icon may arrive after this holder has been rebound to another entry, so the
                // identity check drops such stale bitmaps.
                MusicUtils.loadShortcutIcon(shortcutable, bitmap -> {
                    if (holder.boundShortcut == shortcutable) {
                        ShortcutAdapter.applyIconBitmap(holder, bitmap);
                    }
                });
            }

            // The position is read when the tap happens, not captured at bind time, so moved rows
            // still report the right entry.
            holder.itemView.setOnClickListener(v -> ShortcutAdapter.this.onItemClick(holder, v));
        }
    }

    private static void applyIconBitmap(ShortcutHolder holder, Bitmap bitmap){
        if (holder.iconView != null){
            holder.iconView.setImageBitmap(bitmap);
        }
    }

    private void onItemClick(ShortcutHolder holder, View view){
        if (listener != null){
            int pos = holder.getAbsoluteAdapterPosition();
            // getAbsoluteAdapterPosition gives -1 for a holder that is no longer laid out, and
            // such taps are ignored.
            if (pos >= 0 && pos < shortcuts.size()){
                Shortcutable shortcutable = shortcuts.get(pos);
                listener.onShortcutClicked(shortcutable);
            }
        }
    }

    public void setOnShortcutClickListener(OnShortcutClickListener listener) {
        this.listener = listener;
    }

    public interface OnShortcutClickListener{
        void onShortcutClicked(Shortcutable shortcutable);
    }
}
