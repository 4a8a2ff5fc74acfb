/*
 * Room database of photo rows whose only data access is PhotoDao.
 */
package com.obralix.music.data.models.photo.database;

import androidx.room.RoomDatabase;

import com.obralix.music.data.models.photo.dao.PhotoDao;

public abstract class PhotoDatabase extends RoomDatabase {
    public abstract PhotoDao getPhotoDao();
}
