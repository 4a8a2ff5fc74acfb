package com.obralix.music.data.models.photo.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.obralix.music.data.models.photo.dao.PhotoDao;
import com.obralix.music.data.models.photo.dao.PhotoDao_Impl;

import f3.g_2;
import f3.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PhotoDatabase_Impl extends PhotoDatabase {
  // Volatile so a DAO published inside the lock is fully visible to threads that read it without
  // locking.
  private volatile PhotoDao _photoDao;

  @Override
  @NonNull
  protected h_2 createOpenHelper(@NonNull final DatabaseConfiguration configuration) {
    // Schema version 1; there are no migrations and getAutoMigrations returns an empty list.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final g_2 db) {
        // The columns, nullability and primary key here must match onValidateSchema, or opening
        // the database fails validation. folderPath is the only nullable column.
        db.k("CREATE TABLE IF NOT EXISTS `Photo` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `data` TEXT NOT NULL, `size` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, `dateModified` INTEGER NOT NULL, `albumName` TEXT NOT NULL, `folderPath` TEXT, `isFavorite` INTEGER NOT NULL, `isTrash` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This identity string must equal the first string passed at the end of the delegate;
        // change both together.
        db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '162730d3c55f376fa61211ce9c1f915c')");
      }

      @Override
      public void dropAllTables(@NonNull final g_2 db) {
        db.k("DROP TABLE IF EXISTS `Photo`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks run only after the Photo table has been dropped.
            mCallbacks.get(_i).b(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final g_2 db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final g_2 db) {
        // mDatabase is set before the invalidation tracker and callbacks run, so they can see the
        // open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final g_2 db) {
        e3.b_2.a(db);
      }

      @Override
      public void onPostMigrate(@NonNull final g_2 db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final g_2 db) {
        // Capacity 12 matches the twelve columns listed below.
        final HashMap<String, e3.e_2.a_2> _columnsPhoto = new HashMap<String, e3.e_2.a_2>(12);
        _columnsPhoto.put("id", new e3.e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsPhoto.put("title", new e3.e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsPhoto.put("data", new e3.e_2.a_2("data", "TEXT", true, 0, null, 1));
        _columnsPhoto.put("size", new e3.e_2.a_2("size", "INTEGER", true, 0, null, 1));
        _columnsPhoto.put("dateAdded", new e3.e_2.a_2("dateAdded", "INTEGER", true, 0, null, 1));
        _columnsPhoto.put("dateModified", new e3.e_2.a_2("dateModified", "INTEGER", true, 0, null, 1));
        _columnsPhoto.put("albumName", new e3.e_2.a_2("albumName", "TEXT", true, 0, null, 1));
        _columnsPhoto.put("folderPath", new e3.e_2.a_2("folderPath", "TEXT", false, 0, null, 1));
        _columnsPhoto.put("isFavorite", new e3.e_2.a_2("isFavorite", "INTEGER", true, 0, null, 1));
        _columnsPhoto.put("isTrash", new e3.e_2.a_2("isTrash", "INTEGER", true, 0, null, 1));
        _columnsPhoto.put("width", new e3.e_2.a_2("width", "INTEGER", true, 0, null, 1));
        _columnsPhoto.put("height", new e3.e_2.a_2("height", "INTEGER", true, 0, null, 1));
        final HashSet<e3.e_2.c_2> _foreignKeysPhoto = new HashSet<e3.e_2.c_2>(0);
        final HashSet<e3.e_2.e_3> _indicesPhoto = new HashSet<e3.e_2.e_3>(0);
        final e3.e_2 _infoPhoto = new e3.e_2("Photo", _columnsPhoto, _foreignKeysPhoto, _indicesPhoto);
        final e3.e_2 _existingPhoto = e3.e_2.a(db, "Photo");
        // Any difference in a column's type, nullability or primary-key position makes this
        // comparison fail. The message shows the expected and found table info.
        if (!_infoPhoto.equals(_existingPhoto)) {
          return new RoomOpenHelper.ValidationResult(false, "Photo(com.obralix.music.data.models.photo.Photo).\n"
                  + " Expected:\n" + _infoPhoto + "\n"
                  + " Found:\n" + _existingPhoto);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "162730d3c55f376fa61211ce9c1f915c", "30009106f85f780a5a117877076b7518");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a).c(configuration.b).b(_openCallback).a();
    final h_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Photo is the only observed table; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Photo");
  }

  @Override
  public void clearAllTables() {
    // Must not run on the main thread.
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().f0();
    try {
      super.beginTransaction();
      _db.k("DELETE FROM `Photo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM sit in finally, so they run even if the delete throws. VACUUM
      // cannot run inside a transaction, so it comes after endTransaction.
      _db.h0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.B0()) {
        _db.k("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PhotoDao.class, PhotoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<d3.a_2> getAutoMigrations(
      @NonNull final Map<Class<Object>, Object> autoMigrationSpecs) {
    final List<d3.a_2> _autoMigrations = Arrays.asList(new d3.a_2[0]);
    return _autoMigrations;
  }

  @Override
  public PhotoDao getPhotoDao() {
    if (_photoDao != null) {
      return _photoDao;
    } else {
      // Double-checked locking: the second null check stops two threads from each building a DAO.
      synchronized(this) {
        if(_photoDao == null) {
          _photoDao = new PhotoDao_Impl(this);
        }
        return _photoDao;
      }
    }
  }
}
