/*
 * Forwards to the IPhotoDaoHelper companion and fills omitted arguments before calling the helper.
 * Each $default method reads a bitmask in which bit 0 marks the first argument as omitted and bit
 * 1 the second. The method then replaces each marked argument with its default and passes the call
 * on to the matching helper method. A non-null handler always throws, so only null is accepted.
 */
package com.obralix.music.data.models.photo.database;

import android.content.Context;

import androidx.lifecycle.LiveData;

/**
 * Static bridges for {@link IPhotoDaoHelper}: companion accessors and
 * default-argument variants of its methods.
 */
public final class PhotoDaoHelperKt {
    static {
        // Reading the Companion field makes the JVM initialise IPhotoDaoHelper whenever this class
        // is initialised.
        IPhotoDaoHelper.Companion companion = IPhotoDaoHelper.Companion;
    }

    public static /* synthetic */
    LiveData getGroupPhotosInFavourite$default(
            IPhotoDaoHelper iPhotoDaoHelper,
            int groupBy,
            int sort,
            int mask,
            Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: getGroupPhotosInFavourite");
        }
        // With mask 1 the caller's groupBy is ignored and 0 is sent; sort is always passed
        // through.
        if ((mask & 1) != 0) {
            groupBy = 0;
        }
        return iPhotoDaoHelper.getGroupPhotosInFavourite(groupBy, sort);
    }

    /**
     * Throws nothing itself; whether the instance exists depends on initInstance having been
     * called on the companion.
     */
    public static IPhotoDaoHelper getInstance() {
        return IPhotoDaoHelper.Companion.getInstance();
    }

    public static IPhotoDaoHelper initInstance(Context context) {
        return IPhotoDaoHelper.Companion.initInstance(context);
    }

    public static /* synthetic */
    LiveData listPhotoByAlbumWithOrder$default(
            IPhotoDaoHelper iPhotoDaoHelper,
            int sort,
            int order,
            String album,
            int mask,
            Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: listPhotoByAlbumWithOrder");
        }
        // Example: mask 3 sends sort 1 and order 0, mask 2 keeps the given sort and sends order 0;
        // album is never defaulted.
        if ((mask & 1) != 0) {
            sort = 1;
        }
        if ((mask & 2) != 0) {
            order = 0;
        }
        return iPhotoDaoHelper.listPhotoByAlbumWithOrder(sort, order, album);
    }

    public static /* synthetic */
    LiveData listPhotoWithOrder$default(
            IPhotoDaoHelper iPhotoDaoHelper,
            int sort,
            int order,
            int mask,
            Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: listPhotoWithOrder");
        }
        // Same defaults as the album variant: bit 0 sets sort to 1, bit 1 sets order to 0.
        if ((mask & 1) != 0) {
            sort = 1;
        }
        if ((mask & 2) != 0) {
            order = 0;
        }
        return iPhotoDaoHelper.listPhotoWithOrder(sort, order);
    }

    public static /* synthetic */
    LiveData listPhotosInFavourite$default(
            IPhotoDaoHelper iPhotoDaoHelper,
            int sort,
            int order,
            int mask,
            Object handler) {
        if (handler != null) {
            throw new UnsupportedOperationException(
                    "Super calls with default arguments not supported in this target, function: listPhotosInFavourite");
        }
        // Bit 0 sets sort to 1 and bit 1 sets order to 0 before querying favourites.
        if ((mask & 1) != 0) {
            sort = 1;
        }
        if ((mask & 2) != 0) {
            order = 0;
        }
        return iPhotoDaoHelper.listPhotosInFavourite(sort, order);
    }
}
