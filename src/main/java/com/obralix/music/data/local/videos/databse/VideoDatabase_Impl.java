package com.obralix.music.data.local.videos.databse;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.obralix.music.data.local.videos.daos.PlaylistDao;
import com.obralix.music.data.local.videos.daos.PlaylistDaoImpl;
import com.obralix.music.data.local.videos.daos.VideoDao;
import com.obralix.music.data.local.videos.daos.VideoDaoImpl;

import e3.e_2;
import f3.g_2;
import f3.h_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database of six tables at schema version 5. The table list must stay the same across
 * clearAllTables, the tracker, createAllTables, dropAllTables and onValidateSchema.
 */
public final class VideoDatabase_Impl extends VideoDatabase {
  /**
   * volatile so the unlocked first check in the getter sees a DAO that another thread has fully
   * built.
   */
  private volatile PlaylistDao _playlistDao;

  private volatile VideoDao _videoDao;

  @Override
  public PlaylistDao getPlaylistDao() {
    // Double-checked lazy init. The fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two racing callers from each building one.
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        if(_playlistDao == null) {
          _playlistDao = new PlaylistDaoImpl(this);
        }
        return _playlistDao;
      }
    }
  }

  @Override
  public VideoDao getVideoDao() {
    // Same double-checked pattern as getPlaylistDao, locking on this.
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        if(_videoDao == null) {
          _videoDao = new VideoDaoImpl(this);
        }
        return _videoDao;
      }
    }
  }

  @Override
  public void clearAllTables() {
    // Must not run on the main thread.
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().f0();
    try {
      // All six deletes share one transaction, so a failure partway leaves no table half-cleared.
      super.beginTransaction();
      _db.k("DELETE FROM `VideoEntity`");
      _db.k("DELETE FROM `VExtension`");
      _db.k("DELETE FROM `VideoRecent`");
      _db.k("DELETE FROM `VideoPlaylistEntity`");
      _db.k("DELETE FROM `VideoPlaylistRef`");
      _db.k("DELETE FROM `VideoHiddenEntity`");
      super.setTransactionSuccessful();
    } finally {
      // This runs even when a delete throws. Without setTransactionSuccessful the deletes roll
      // back, but the steps below still run.
      super.endTransaction();
      _db.h0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.B0()) {
        _db.k("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps are empty and the tracker watches
    // exactly the six named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VideoEntity","VExtension","VideoRecent","VideoPlaylistEntity","VideoPlaylistRef","VideoHiddenEntity");
  }

  @Override
  protected h_2 createOpenHelper(DatabaseConfiguration configuration) {
    // Version 5 must equal the target of the last migration (4 to 5). Raising it needs a matching
    // migration in getAutoMigrations.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(g_2 _db) {
        _db.k("CREATE TABLE IF NOT EXISTS `VideoEntity` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `data` TEXT NOT NULL, `size` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, `dateModified` INTEGER NOT NULL, `resolution` TEXT NOT NULL, `album` TEXT NOT NULL, `artist` TEXT NOT NULL, `folderPath` TEXT NOT NULL, `folderName` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.k("CREATE TABLE IF NOT EXISTS `VExtension` (`videoId` INTEGER NOT NULL, `modifiedName` TEXT NOT NULL, PRIMARY KEY(`videoId`))");
        _db.k("CREATE TABLE IF NOT EXISTS `VideoRecent` (`id` INTEGER NOT NULL, `lastPlayTime` INTEGER NOT NULL, `playCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // playlistId has no NOT NULL, which is why onValidateSchema lists it as nullable.
        _db.k("CREATE TABLE IF NOT EXISTS `VideoPlaylistEntity` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT, `playlistName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `position` INTEGER NOT NULL, `isCustomPhoto` INTEGER NOT NULL DEFAULT 0)");
        // Playlist names must be unique, so inserting a second playlist with an existing name
        // violates this index.
        _db.k("CREATE UNIQUE INDEX IF NOT EXISTS `index_VideoPlaylistEntity_playlistName` ON `VideoPlaylistEntity` (`playlistName`)");
        _db.k("CREATE TABLE IF NOT EXISTS `VideoPlaylistRef` (`fPlaylistId` INTEGER NOT NULL, `fVideoId` INTEGER NOT NULL, PRIMARY KEY(`fPlaylistId`, `fVideoId`))");
        _db.k("CREATE TABLE IF NOT EXISTS `VideoHiddenEntity` (`hPath` TEXT NOT NULL, `hType` INTEGER NOT NULL, `timeGoTrash` INTEGER, PRIMARY KEY(`hPath`))");
        _db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the schema identity hash. It must equal the first hash string passed to
        // RoomOpenHelper below.
        _db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f345e9333ce2ebb0b79105e1f4f8459')");
      }

      @Override
      public void dropAllTables(g_2 _db) {
        _db.k("DROP TABLE IF EXISTS `VideoEntity`");
        _db.k("DROP TABLE IF EXISTS `VExtension`");
        _db.k("DROP TABLE IF EXISTS `VideoRecent`");
        _db.k("DROP TABLE IF EXISTS `VideoPlaylistEntity`");
        _db.k("DROP TABLE IF EXISTS `VideoPlaylistRef`");
        _db.k("DROP TABLE IF EXISTS `VideoHiddenEntity`");
        // mCallbacks is null when no callbacks were registered, so every loop is guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      public void onCreate(g_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onOpen(g_2 _db) {
        // The database is stored and invalidation tracking started before the open callbacks run,
        // so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(g_2 _db) {
        e3.b_2.a(_db);
      }

      @Override
      public void onPostMigrate(g_2 _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(g_2 _db) {
        final HashMap<String, e_2.a_2> _columnsVideoEntity = new HashMap<String, e_2.a_2>(12);
        _columnsVideoEntity.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsVideoEntity.put("title", new e_2.a_2("title", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("data", new e_2.a_2("data", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("size", new e_2.a_2("size", "INTEGER", true, 0, null, 1));
        _columnsVideoEntity.put("duration", new e_2.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsVideoEntity.put("dateAdded", new e_2.a_2("dateAdded", "INTEGER", true, 0, null, 1));
        _columnsVideoEntity.put("dateModified", new e_2.a_2("dateModified", "INTEGER", true, 0, null, 1));
        _columnsVideoEntity.put("resolution", new e_2.a_2("resolution", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("album", new e_2.a_2("album", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("artist", new e_2.a_2("artist", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("folderPath", new e_2.a_2("folderPath", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("folderName", new e_2.a_2("folderName", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVideoEntity = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVideoEntity = new HashSet<e_2.e_3>(0);
        final e_2 _infoVideoEntity = new e_2("VideoEntity", _columnsVideoEntity, _foreignKeysVideoEntity, _indicesVideoEntity);
        final e_2 _existingVideoEntity = e_2.a(_db, "VideoEntity");
        if (!_infoVideoEntity.equals(_existingVideoEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoEntity(com.obralix.music.data.models.videos.VideoEntity).\n"
                  + " Expected:\n" + _infoVideoEntity + "\n"
                  + " Found:\n" + _existingVideoEntity);
        }
        final HashMap<String, e_2.a_2> _columnsVExtension = new HashMap<String, e_2.a_2>(2);
        _columnsVExtension.put("videoId", new e_2.a_2("videoId", "INTEGER", true, 1, null, 1));
        _columnsVExtension.put("modifiedName", new e_2.a_2("modifiedName", "TEXT", true, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVExtension = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVExtension = new HashSet<e_2.e_3>(0);
        final e_2 _infoVExtension = new e_2("VExtension", _columnsVExtension, _foreignKeysVExtension, _indicesVExtension);
        final e_2 _existingVExtension = e_2.a(_db, "VExtension");
        if (!_infoVExtension.equals(_existingVExtension)) {
          return new RoomOpenHelper.ValidationResult(false, "VExtension(com.obralix.music.data.models.videos.VExtension).\n"
                  + " Expected:\n" + _infoVExtension + "\n"
                  + " Found:\n" + _existingVExtension);
        }
        final HashMap<String, e_2.a_2> _columnsVideoRecent = new HashMap<String, e_2.a_2>(3);
        _columnsVideoRecent.put("id", new e_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsVideoRecent.put("lastPlayTime", new e_2.a_2("lastPlayTime", "INTEGER", true, 0, null, 1));
        // Default "0" must match DEFAULT 0 in both createAllTables and VideoMigration2To3, or
        // databases upgraded from version 2 fail here.
        _columnsVideoRecent.put("playCount", new e_2.a_2("playCount", "INTEGER", true, 0, "0", 1));
        final HashSet<e_2.c_2> _foreignKeysVideoRecent = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVideoRecent = new HashSet<e_2.e_3>(0);
        final e_2 _infoVideoRecent = new e_2("VideoRecent", _columnsVideoRecent, _foreignKeysVideoRecent, _indicesVideoRecent);
        final e_2 _existingVideoRecent = e_2.a(_db, "VideoRecent");
        if (!_infoVideoRecent.equals(_existingVideoRecent)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoRecent(com.obralix.music.data.models.videos.VideoRecent).\n"
                  + " Expected:\n" + _infoVideoRecent + "\n"
                  + " Found:\n" + _existingVideoRecent);
        }
        final HashMap<String, e_2.a_2> _columnsVideoPlaylistEntity = new HashMap<String, e_2.a_2>(5);
        // Nullable here (false) to match the CREATE statement, which has no NOT NULL on
        // playlistId.
        _columnsVideoPlaylistEntity.put("playlistId", new e_2.a_2("playlistId", "INTEGER", false, 1, null, 1));
        _columnsVideoPlaylistEntity.put("playlistName", new e_2.a_2("playlistName", "TEXT", true, 0, null, 1));
        _columnsVideoPlaylistEntity.put("createdAt", new e_2.a_2("createdAt", "INTEGER", true, 0, null, 1));
        _columnsVideoPlaylistEntity.put("position", new e_2.a_2("position", "INTEGER", true, 0, null, 1));
        // Default "0" must match VideoMigration3To4, for the same reason as playCount.
        _columnsVideoPlaylistEntity.put("isCustomPhoto", new e_2.a_2("isCustomPhoto", "INTEGER", true, 0, "0", 1));
        final HashSet<e_2.c_2> _foreignKeysVideoPlaylistEntity = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVideoPlaylistEntity = new HashSet<e_2.e_3>(1);
        _indicesVideoPlaylistEntity.add(new e_2.e_3("index_VideoPlaylistEntity_playlistName", true, Arrays.asList("playlistName"), Arrays.asList("ASC")));
        final e_2 _infoVideoPlaylistEntity = new e_2("VideoPlaylistEntity", _columnsVideoPlaylistEntity, _foreignKeysVideoPlaylistEntity, _indicesVideoPlaylistEntity);
        final e_2 _existingVideoPlaylistEntity = e_2.a(_db, "VideoPlaylistEntity");
        if (!_infoVideoPlaylistEntity.equals(_existingVideoPlaylistEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoPlaylistEntity(com.obralix.music.data.models.videos.VideoPlaylistEntity).\n"
                  + " Expected:\n" + _infoVideoPlaylistEntity + "\n"
                  + " Found:\n" + _existingVideoPlaylistEntity);
        }
        final HashMap<String, e_2.a_2> _columnsVideoPlaylistRef = new HashMap<String, e_2.a_2>(2);
        // Positions 1 and 2 give the order of the composite primary key (fPlaylistId, fVideoId).
        _columnsVideoPlaylistRef.put("fPlaylistId", new e_2.a_2("fPlaylistId", "INTEGER", true, 1, null, 1));
        _columnsVideoPlaylistRef.put("fVideoId", new e_2.a_2("fVideoId", "INTEGER", true, 2, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVideoPlaylistRef = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVideoPlaylistRef = new HashSet<e_2.e_3>(0);
        final e_2 _infoVideoPlaylistRef = new e_2("VideoPlaylistRef", _columnsVideoPlaylistRef, _foreignKeysVideoPlaylistRef, _indicesVideoPlaylistRef);
        final e_2 _existingVideoPlaylistRef = e_2.a(_db, "VideoPlaylistRef");
        if (!_infoVideoPlaylistRef.equals(_existingVideoPlaylistRef)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoPlaylistRef(com.obralix.music.data.models.videos.VideoPlaylistRef).\n"
                  + " Expected:\n" + _infoVideoPlaylistRef + "\n"
                  + " Found:\n" + _existingVideoPlaylistRef);
        }
        final HashMap<String, e_2.a_2> _columnsVideoHiddenEntity = new HashMap<String, e_2.a_2>(3);
        _columnsVideoHiddenEntity.put("hPath", new e_2.a_2("hPath", "TEXT", true, 1, null, 1));
        _columnsVideoHiddenEntity.put("hType", new e_2.a_2("hType", "INTEGER", true, 0, null, 1));
        // timeGoTrash is nullable, matching the CREATE statement in both createAllTables and
        // VideoMigration4To5.
        _columnsVideoHiddenEntity.put("timeGoTrash", new e_2.a_2("timeGoTrash", "INTEGER", false, 0, null, 1));
        final HashSet<e_2.c_2> _foreignKeysVideoHiddenEntity = new HashSet<e_2.c_2>(0);
        final HashSet<e_2.e_3> _indicesVideoHiddenEntity = new HashSet<e_2.e_3>(0);
        final e_2 _infoVideoHiddenEntity = new e_2("VideoHiddenEntity", _columnsVideoHiddenEntity, _foreignKeysVideoHiddenEntity, _indicesVideoHiddenEntity);
        final e_2 _existingVideoHiddenEntity = e_2.a(_db, "VideoHiddenEntity");
        if (!_infoVideoHiddenEntity.equals(_existingVideoHiddenEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoHiddenEntity(com.obralix.music.data.models.videos.VideoHiddenEntity).\n"
                  + " Expected:\n" + _infoVideoHiddenEntity + "\n"
                  + " Found:\n" + _existingVideoHiddenEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1f345e9333ce2ebb0b79105e1f4f8459", "da540ce35ef2290661c4069f50238459");
    // The first hash must match the value inserted into room_master_table in createAllTables.
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.a).c(configuration.b).b(_openCallback).a();
    final h_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<d3.a_2> getAutoMigrations(
      Map<Class<Object>, Object> autoMigrationSpecsMap) {
    // The chain must cover every step from 1 to 5 with no gap. A new schema version needs its own
    // migration added here.
    return Arrays.asList(new VideoMigration1To2(), new VideoMigration2To3(), new VideoMigration3To4(), new VideoMigration4To5());
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs are required, so the set is always empty.
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // VideoDao needs the converters its implementation reports. PlaylistDao needs none.
    _typeConvertersMap.put(VideoDao.class, VideoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PlaylistDao.class, PlaylistDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }
}
