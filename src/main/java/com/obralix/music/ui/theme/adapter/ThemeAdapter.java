/*
 * Splits theme items into lists and shows them as one list in this order: the photo block,
 * non-photo custom themes, themes ThemeControl.isSingleTheme accepts, then the rest. The photo
 * block holds photos whose image file exists, preceded by one empty slot while fewer than five
 * have images. getItem, getItemViewType, getItemCount and getSectionOffset each repeat this layout
 * arithmetic, so a change to one must be made in all. moveLoadedPhotos promotes photos whose file
 * has appeared and refreshes every row.
 */
package com.obralix.music.ui.theme.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obralix.music.ui.theme.Theme;
import com.obralix.music.ui.theme.ThemeControl;
import com.obralix.music.ui.theme.ThemeCustom;
import com.obralix.music.ui.theme.ThemeItem;
import com.obralix.music.ui.theme.ThemeItemListener;
import com.obralix.music.utils.MusicUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeItemViewHolder> {

    private final ThemeItemListener listener;
    private WeakReference<ViewHolders.CustomImageVH> photoHolderRef = new WeakReference<>(null);
    /**
     * Photo themes whose image file existed at build or move time; its size decides whether the
     * empty slot is shown.
     */
    private final ArrayList<ThemeCustom> photosWithImage = new ArrayList<ThemeCustom>();
    /**
     * Only the first entry is ever shown, as the empty slot, so it must be non-empty whenever
     * fewer than five photos have images or getItem throws.
     */
    private final ArrayList<ThemeCustom> photosNeedingImage = new ArrayList<>();
    private final ArrayList<ThemeCustom> customNonPhotos = new ArrayList<>();
    /**
     * Themes for which ThemeControl.isSingleTheme is true; they are listed before freeThemes.
     */
    private final ArrayList<Theme> premiumThemes = new ArrayList<>();
    private final ArrayList<Theme> freeThemes = new ArrayList<>();

    public ThemeAdapter(ThemeItemListener listener, List<ThemeItem> dataSet) {
        super();
        this.listener = listener;
        buildItems(dataSet);
    }

    /**
     * Input order is kept within each list. Any item that is not a ThemeCustom is cast to Theme,
     * so other ThemeItem types throw ClassCastException, and a null item returns early, dropping
     * the remaining items and the refresh call.
     */
    private void buildItems(List<ThemeItem> dataSet) {
        for (ThemeItem item : dataSet) {
            if (item instanceof ThemeCustom) {
                ThemeCustom custom = (ThemeCustom) item;
                if (custom.isCustomPhoto) {
                    if (MusicUtils.customThemeExists(custom.getCustomImgFileName())) {
                        photosWithImage.add(custom);
                    } else {
                        photosNeedingImage.add(custom);
                    }
                } else {
                    customNonPhotos.add(custom);
                }
            } else {
                Theme theme = (Theme) item;
                if (theme == null)
                    return;
                if (ThemeControl.isSingleTheme(theme)) {
                    premiumThemes.add(theme);
                } else {
                    freeThemes.add(theme);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Example with 2 photo images, 3 non-photo custom, 4 premium and 5 free: startNonPhoto is 3,
     * position 0 is the empty slot, 1 and 2 are photos, 3 is customNonPhotos[0], 6 is
     * premiumThemes[0], 10 is freeThemes[0].
     */
    private ThemeItem getItem(int position) {
        int photosWithImg = photosWithImage.size();
        // At five or more images there is no empty slot, and the block is just the images.
        int startNonPhoto = photosWithImg < 5 ? photosWithImg + 1 : photosWithImg;  //empty photo slot
        if (position < startNonPhoto) {
            if (position == 0 && photosWithImg < 5) {
                return photosNeedingImage.get(0);
            } else {
                if (photosWithImg < 5) {
                    position -= 1;
                }
                return photosWithImage.get(position);
            }
        }
        position -= startNonPhoto;
        //Custom themes other than photos
        if (position < customNonPhotos.size()) {
            return customNonPhotos.get(position);
        }
        position -= customNonPhotos.size();
        if (position < premiumThemes.size()) {
            return premiumThemes.get(position);
        }
        position -= premiumThemes.size();
        // Positions beyond the last free theme throw IndexOutOfBoundsException.
        return freeThemes.get(position);
    }

    /**
     * Returns the adapter position where a section starts: 0 for the photo block, 1 for
     * premiumThemes, 2 for freeThemes, and -1 for anything else; with the example counts, section
     * 1 starts at 2+1+3=6 and section 2 at 10.
     */
    public int getSectionOffset(int section) {
        switch (section) {
            case 0:
                int emptySlot = 0;
                return emptySlot;
            case 1:
                emptySlot = photosWithImage.size() < 5 ? 1 : 0;
                return photosWithImage.size() + emptySlot + customNonPhotos.size();
            case 2:
                emptySlot = photosWithImage.size() < 5 ? 1 : 0;
                return photosWithImage.size() + emptySlot + customNonPhotos.size() + premiumThemes.size();
        }
        return -1;
    }

    /**
     * Reports the image count except that 5 becomes 4 and zero gives -1; for example 3 gives 3, 5
     * gives 4 and 0 gives -1.
     */
    public int getPhotoSlotCount() {
        int count = photosWithImage.size();
        if (count == 5)
            count--;
        if (count <= 0)
            return -1;
        return count;
    }

    /**
     * Rechecks every waiting photo and appends those whose file now exists to photosWithImage in
     * their waiting order. The iterator's remove allows deletion during the loop without
     * ConcurrentModificationException. A full refresh is needed because the empty slot may
     * disappear and every later position can shift.
     */
    public void moveLoadedPhotos() {
        for (ListIterator<ThemeCustom> it = photosNeedingImage.listIterator(); it.hasNext(); ) {
            ThemeCustom theme = it.next();
            if (MusicUtils.customThemeExists(theme.getCustomImgFileName())) {
                it.remove();
                photosWithImage.add(theme);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Type 0 is the photo block including its empty slot, 1 non-photo custom, 2 premium, 3 free;
     * with the example counts, positions 0 to 2 give 0, 3 to 5 give 1, 6 to 9 give 2, and 10 on
     * give 3.
     */
    @Override
    public int getItemViewType(int position) {
        int maxCustomImage = photosWithImage.size() + (photosWithImage.size() < 5 ? 1 : 0);
        if (position < maxCustomImage)
            return 0;
        int maxCustomNoImage = maxCustomImage + customNonPhotos.size();
        if (position - maxCustomImage < customNonPhotos.size())
            return 1;
        if (position - maxCustomNoImage < premiumThemes.size())
            return 2;
        return 3;
    }

    @Override
    public void onBindViewHolder(ThemeItemViewHolder holder, int position) {
        // The item comes from getItem and the holder class from getItemViewType at the same
        // position, so both must use identical boundaries.
        holder.bind(getItem(position), position);
    }

    @Override
    public ThemeItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ViewHolders.CustomImageVH(parent, listener);
            case 1:
                return new ViewHolders.ImageResourceVH(parent, listener);
            case 2:
            // Type 3 falls through to default, so free themes use ThemeVH like premium themes.
            default:
                return new ViewHolders.ThemeVH(parent, listener);
        }
    }

    @Override
    public int getItemCount() {
        // With the example counts: 3 photo rows plus 3, 4 and 5 gives 15.
        int photoSize = photosWithImage.size() < 5 ? photosWithImage.size() + 1 : photosWithImage
                .size();
        return photoSize + customNonPhotos.size() + premiumThemes.size() + freeThemes.size();
    }
}
