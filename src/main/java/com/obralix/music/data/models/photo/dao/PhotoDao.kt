/*
 * Keeps a Room table of device photos in step with a scanned list and serves it back as LiveData
 * queries, leaving trashed rows out of the queries that filter on the trash flag. applyListPhoto
 * merges a fresh scan into the table, carrying over each stored row's title, favourite and trash
 * flags. Favourite and trash changes go through id sets and are mirrored into PhotoShareObject.
 * Sorted queries share one CASE expression picked by a numeric type, and orderBy 1 selects DESC.
 * The grouped methods re-emit date-sorted lists through mapToGroupDate.
 */
package com.obralix.music.data.models.photo.dao

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obralix.music.data.models.photo.AlbumPhoto
import com.obralix.music.data.models.photo.Photo
import com.obralix.music.data.models.photo.mapToGroupDate
import java.io.File
import java.util.LinkedList

const val TAB_PHOTO = "Photo"
const val COL_ID = "id"
const val COL_TITLE = "title"
const val COL_FAVORITE = "isFavorite"
const val COL_IS_TRASH = "isTrash"
/**
 * Photos are grouped into albums by their folder.
 */
const val COL_BUCKET = "folderPath"
const val COL_COUNT = "count"
/**
 * Keeps only rows whose trash flag is 0, so a query using it leaves out trashed photos.
 */
const val IGNORE_TRASH = "$COL_IS_TRASH == 0"
/**
 * The favourite photos, used as a table.
 */
const val VIEW_PHOTO_IN_FAVORITE = "(SELECT * FROM $TAB_PHOTO WHERE $COL_FAVORITE = 1)"

const val SELECT_PHOTO = "SELECT * FROM photo as p"
/**
 * This is the same test as IGNORE_TRASH, but it names the alias p, so it only works after
 * SELECT_PHOTO.
 */
const val IGNORE_PHOTO_HIDDEN = "p.isTrash == 0"
/**
 * Queries put "ORDER BY CASE :type" before this, so :type picks the sort key: 1 sorts by localized
 * title, 6 by size, 3 by dateAdded, and any other value by title. A DESC placed after END reverses
 * the whole key.
 */
const val QUERY_PHOTO_WHEN = "WHEN 1 THEN title COLLATE LOCALIZED WHEN 6 THEN size " +
    "WHEN 3 THEN dateAdded ELSE title COLLATE LOCALIZED END"

/**
 * Declared abstract so Room implements the annotated queries, while the concrete methods here
 * combine those queries with file checks and PhotoShareObject updates.
 */
@Dao
abstract class PhotoDao {

    /*********************************
     * Basic Photo function
     ********************************/
    @Query("SELECT $COL_ID FROM $TAB_PHOTO")
    protected abstract fun alPhotoIdsInDb(): List<Long>

    @Query("SELECT * FROM $TAB_PHOTO")
    abstract fun allPhotos(): List<Photo>

    @Query("DELETE FROM $TAB_PHOTO WHERE $COL_ID = :id")
    abstract fun deleteById(id: Long)

    @Query("DELETE FROM $TAB_PHOTO WHERE $COL_ID IN (:ids)")
    abstract fun deleteByIds(ids: Collection<Long>)

    /**
     * Deletes the rows, then drops the same ids from PhotoShareObject, so the shared ids do not
     * point to rows that are gone.
     */
    private fun deleteAllByIds(ids: Collection<Long>) {
        deleteByIds(ids)
        PhotoShareObject.removePhotoIds(ids)
    }

    /**
     * With REPLACE, an incoming photo whose primary key already exists overwrites the stored row,
     * so one call both inserts and updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun upsert(photos: List<Photo>)

    @Query("UPDATE $TAB_PHOTO SET $COL_TITLE = :name WHERE $COL_ID = :id")
    abstract fun rename(id: Long, name: String)

    /**
     * On an empty table the scan is inserted as is. Otherwise stored rows are matched to incoming
     * photos by their data path, rows whose file no longer exists are deleted, and the stored
     * flags are copied onto the incoming objects, which are changed in place before the upsert.
     * Stored rows that are missing from photoList but whose file still exists are kept.
     */
    open fun applyListPhoto(photoList: List<Photo>) {
        val allPhotos = allPhotos()
        if (allPhotos.isEmpty()) {
            upsert(photoList)
            return
        }

        val idToDelete = LinkedList<Long>()
        val updatePhotoMap = HashMap<String, Photo>()
        for (photo in allPhotos) {
            // Keyed by path, so if two stored rows share a path, the later one wins.
            updatePhotoMap[photo.data] = photo

            // Delete photo deleted output of app
            val file = File(photo.data)
            // This does a disk check for each stored row on the calling thread.
            if (!file.exists()) {
                idToDelete.add(photo.id)
            }
        }

        // Update info photo data
        for (photo in photoList) {
            val photoDb = updatePhotoMap[photo.data]
            if (photoDb != null) {
                // Copying these fields keeps the user's rename, favourite and trash state from
                // being overwritten by the scanned defaults when REPLACE rewrites the row.
                photo.title = photoDb.title
                photo.isFavorite = photoDb.isFavorite
                photo.isTrash = photoDb.isTrash
            }
        }

        // Delete photo deleted output of app
        if (idToDelete.isNotEmpty()) {
            // A row whose file is gone but that still appears in photoList is deleted here and
            // then written back by the upsert below, though its id has already been removed from
            // PhotoShareObject.
            deleteAllByIds(idToDelete)
        }

        // List photo in device
        if (photoList.isNotEmpty()) {
            upsert(photoList)
        }
    }

    /*********************************
     * Count Item
     ********************************/
    @Query("SELECT COUNT($COL_ID) FROM $VIEW_PHOTO_IN_FAVORITE WHERE $IGNORE_TRASH")
    abstract fun getFavoritePhotoCount(): LiveData<Int>

    /*********************************
     * List Photo
     ********************************/
    @Query("SELECT * FROM $TAB_PHOTO WHERE $IGNORE_TRASH AND $COL_BUCKET = (:albumPath) ORDER BY CASE :type $QUERY_PHOTO_WHEN")
    protected abstract fun listByAlbumLiveDataASC(type: Int, albumPath: String): LiveData<List<Photo>>

    @Query("SELECT * FROM $TAB_PHOTO WHERE $IGNORE_TRASH AND $COL_BUCKET = (:albumPath) ORDER BY CASE :type $QUERY_PHOTO_WHEN DESC")
    protected abstract fun listByAlbumLiveDataDESC(type: Int, albumPath: String): LiveData<List<Photo>>

    @Query("$SELECT_PHOTO WHERE $IGNORE_PHOTO_HIDDEN ORDER BY CASE :type $QUERY_PHOTO_WHEN")
    protected abstract fun listPhotoLiveDataASC(type: Int): LiveData<List<Photo>>

    @Query("$SELECT_PHOTO WHERE $IGNORE_PHOTO_HIDDEN ORDER BY CASE :type $QUERY_PHOTO_WHEN DESC")
    protected abstract fun listPhotoLiveDataDESC(type: Int): LiveData<List<Photo>>

    // orderBy 1 is descending
    fun listWithOrderLiveData(type: Int = 1, orderBy: Int = 0): LiveData<List<Photo>> =
        if (orderBy == 1) {
            this.listPhotoLiveDataDESC(type)
        } else {
            this.listPhotoLiveDataASC(type)
        }

    /**
     * Any orderBy other than 1, including 0, gives ascending order.
     */
    fun listByAlbumWithOrderLiveData(type: Int, orderBy: Int, albumPath: String): LiveData<List<Photo>> =
        if (orderBy == 1) {
            this.listByAlbumLiveDataDESC(type, albumPath)

        } else {
            this.listByAlbumLiveDataASC(type, albumPath)
        }

    /*********************************
     * AlbumPhoto
     ********************************/
    @Query("SELECT $COL_BUCKET $COL_TITLE, COUNT($COL_BUCKET) $COL_COUNT FROM $TAB_PHOTO WHERE $IGNORE_TRASH GROUP BY $COL_BUCKET ORDER BY CASE :type $QUERY_PHOTO_WHEN")
    abstract fun listPhotoAlbumLDASC(type: Int): LiveData<List<AlbumPhoto>>

    /**
     * Returns one AlbumPhoto per folder of non-trashed photos, with folderPath as title and the
     * folder's row count as count.
     */
    @Query("SELECT $COL_BUCKET $COL_TITLE, COUNT($COL_BUCKET) $COL_COUNT FROM $TAB_PHOTO WHERE $IGNORE_TRASH GROUP BY $COL_BUCKET ORDER BY CASE :type $QUERY_PHOTO_WHEN DESC")
    abstract fun listPhotoAlbumLDDESC(type: Int): LiveData<List<AlbumPhoto>>

    @Query("$SELECT_PHOTO WHERE $IGNORE_PHOTO_HIDDEN AND $COL_BUCKET = (:album) ORDER BY CASE :type $QUERY_PHOTO_WHEN")
    abstract fun listPhotoInAlbumLDASC(album: String, type: Int): LiveData<List<Photo>>

    @Query("$SELECT_PHOTO WHERE $IGNORE_PHOTO_HIDDEN AND $COL_BUCKET = (:album) ORDER BY CASE :type $QUERY_PHOTO_WHEN DESC")
    abstract fun listPhotoInAlbumLDDESC(album: String, type: Int): LiveData<List<Photo>>

    /*********************************
     * Favorite
     ********************************/
    @Query("SELECT * FROM $VIEW_PHOTO_IN_FAVORITE WHERE $IGNORE_TRASH ORDER BY CASE :type $QUERY_PHOTO_WHEN")
    protected abstract fun listPhotosInFavouriteLDASC(type: Int): LiveData<List<Photo>>

    @Query("SELECT * FROM $VIEW_PHOTO_IN_FAVORITE WHERE $IGNORE_TRASH ORDER BY CASE :type $QUERY_PHOTO_WHEN DESC")
    protected abstract fun listPhotosInFavouriteLDDESC(type: Int): LiveData<List<Photo>>

    /**
     * Sets the flag to -1 rather than 0. The favourite view matches only the value 1, so these
     * rows drop out of it all the same.
     */
    @Query("UPDATE $TAB_PHOTO SET $COL_FAVORITE = -1 WHERE $COL_ID IN (:ids)")
    protected abstract fun removeFromFavourite(ids: Collection<Long>)

    @Query("UPDATE $TAB_PHOTO SET $COL_FAVORITE = 1 WHERE $COL_ID IN (:ids)")
    protected abstract fun addToFavourite(ids: Collection<Long>)

    /**
     * Trashed favourites are left out here, while getAllFavoritePhotoIdsWithHidden includes them.
     */
    @Query("SELECT $COL_ID FROM $VIEW_PHOTO_IN_FAVORITE WHERE $IGNORE_TRASH")
    abstract fun getAllFavoritePhotoIds(): List<Long>

    @Query("SELECT $COL_ID FROM ${TAB_PHOTO} WHERE $COL_FAVORITE = 1")
    abstract fun getAllFavoritePhotoIdsWithHidden(): List<Long>

    fun addOrRemoveFavourite(favourite: Boolean, photos: Collection<Photo>) {
        // The set removes duplicate photos, so each id is updated and shared once.
        val ids = HashSet<Long>()
        photos.forEach { photo ->
            ids.add(photo.id)
        }
        if (favourite) {
            addToFavourite(ids)
            PhotoShareObject.putPhotoIds(ids)
        } else {
            removeFromFavourite(ids)
            PhotoShareObject.removePhotoIds(ids)
        }
    }

    fun listPhotosInFavourite(type: Int = 1, order: Int = 0): LiveData<List<Photo>> {
        return if (order == 1) listPhotosInFavouriteLDDESC(type) else listPhotosInFavouriteLDASC(type)
    }

    /*********************************
     * Trash
     ********************************/
    @Query("UPDATE $TAB_PHOTO SET $COL_IS_TRASH = 1 WHERE $COL_ID IN (:ids)")
    protected abstract fun addToTrash(ids: Collection<Long>)

    @Query("UPDATE $TAB_PHOTO SET $COL_IS_TRASH = 0 WHERE $COL_ID IN (:ids)")
    protected abstract fun removeFromTrash(ids: Collection<Long>)

    fun addOrRemoveTrash(trash: Boolean, photos: Collection<Photo>) {
        val ids = HashSet<Long>()
        photos.forEach { photo ->
            ids.add(photo.id)
        }
        // Trashed photos leave the shared ids even though their favourite flag stays set.
        if (trash) {
            addToTrash(ids)
            PhotoShareObject.removePhotoIds(ids)
        } else {
            // Share the restored ids that are favourites again
            val idsInFavourite = getAllFavoritePhotoIdsWithHidden().toSet()
            if (idsInFavourite.isNotEmpty()) {
                // Works on a copy, so ids still holds every photo for removeFromTrash. For
                // example, restoring {4, 7, 9} with favourites {7, 12} shares only {7}.
                val favouriteIds = HashSet(ids)
                favouriteIds.retainAll(idsInFavourite)
                PhotoShareObject.putPhotoIds(favouriteIds)
            }
            // Reading the favourite ids includes trashed rows, so it gives the same result whether
            // it runs before or after this update.
            removeFromTrash(ids)
        }
    }

    /*********************************
     * Search
     ********************************/
    @Query("$SELECT_PHOTO WHERE $IGNORE_PHOTO_HIDDEN AND $COL_TITLE LIKE (:keyword) ORDER BY CASE :type $QUERY_PHOTO_WHEN")
    abstract fun searchPhotoAscLD(keyword: String, type: Int): LiveData<List<Photo>>

    /**
     * The keyword goes to LIKE unchanged, so the caller must add % wildcards to match part of a
     * title.
     */
    @Query("$SELECT_PHOTO WHERE $IGNORE_PHOTO_HIDDEN AND $COL_TITLE LIKE (:keyword) ORDER BY CASE :type $QUERY_PHOTO_WHEN DESC")
    abstract fun searchPhotoDescLD(keyword: String, type: Int): LiveData<List<Photo>>

    /*********************************
     * Grouped by date (sorted by date added)
     ********************************/
    fun getGroupPhotoByAlbum(orderBy: Int, groupBy: Int, albumPath: String): LiveData<List<Any>> {
        // The mediator only observes the source while it has active observers, and it regroups
        // each new list by setting its value.
        val outputLiveData = MediatorLiveData<List<Any>>()
        // Type 3 fixes the sort on dateAdded so mapToGroupDate receives rows in date order.
        // orderBy only picks the direction.
        val source = listByAlbumWithOrderLiveData(3, orderBy, albumPath)
        outputLiveData.addSource(source) { list ->
            outputLiveData.value = list.mapToGroupDate(groupBy)
        }
        return outputLiveData
    }

    fun getGroupPhotoList(orderBy: Int = 0, groupBy: Int): LiveData<List<Any>> {
        val outputLiveData = MediatorLiveData<List<Any>>()
        // Same date-ordered grouping as above, applied to all non-trashed photos.
        val source = listWithOrderLiveData(3, orderBy)
        outputLiveData.addSource(source) { list ->
            outputLiveData.value = list.mapToGroupDate(groupBy)
        }
        return outputLiveData
    }

    fun getGroupPhotosInFavourite(orderBy: Int = 0, groupBy: Int): LiveData<List<Any>> {
        val outputLiveData = MediatorLiveData<List<Any>>()
        // Same date-ordered grouping, applied to non-trashed favourites.
        val source = listPhotosInFavourite(3, orderBy)
        outputLiveData.addSource(source) { list ->
            outputLiveData.value = list.mapToGroupDate(groupBy)
        }
        return outputLiveData
    }

}
