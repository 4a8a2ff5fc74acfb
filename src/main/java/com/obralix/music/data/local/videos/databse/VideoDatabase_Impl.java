/*
 * Room implementation of a six-table video database at schema version 5. It lazily creates two
 * DAOs bound to this database. Its open helper creates the tables on a fresh install, drops them
 * on a destructive migration, and on open checks each table against the expected column, key and
 * index layout. It supplies four step migrations that bring versions 1 to 4 up to 5. An
 * InvalidationTracker watches the same six tables so that observers are told about writes.
 */
package com.obralix.music.data.local.videos.databse;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import com.obralix.music.data.local.videos.daos.PlaylistDao;
import com.obralix.music.data.local.videos.daos.PlaylistDaoImpl;
import com.obralix.music.data.local.videos.daos.VideoDao;
import com.obralix.music.data.local.videos.daos.VideoDaoImpl;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VideoDatabase_Impl extends VideoDatabase {
  /**
   * Volatile so that a DAO assigned inside the synchronized block is seen fully built by threads
   * that read it on the lock-free fast path.
   */
  private volatile PlaylistDao _playlistDao;

  private volatile VideoDao _videoDao;

  @Override
  public PlaylistDao getPlaylistDao() {
    // The fast path returns an existing DAO without taking the lock.
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        // The field is checked again under the lock, so two threads that both saw null still
        // create only one PlaylistDaoImpl.
        if(_playlistDao == null) {
          _playlistDao = new PlaylistDaoImpl(this);
        }
        return _playlistDao;
      }
    }
  }

  @Override
  public VideoDao getVideoDao() {
    // This uses the same double-checked locking as getPlaylistDao, so there is at most one
    // VideoDaoImpl per database instance.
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
    // Room rejects this call on the main thread unless main-thread queries were allowed in the
    // builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes run in one transaction, so a failure part-way leaves every table as it
      // was. The schema declares no foreign keys, so the order of the deletes does not matter.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VideoEntity`");
      _db.execSQL("DELETE FROM `VExtension`");
      _db.execSQL("DELETE FROM `VideoRecent`");
      _db.execSQL("DELETE FROM `VideoPlaylistEntity`");
      _db.execSQL("DELETE FROM `VideoPlaylistRef`");
      _db.execSQL("DELETE FROM `VideoHiddenEntity`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends in finally, so an exception rolls it back instead of leaving it open.
      super.endTransaction();
      // The full checkpoint copies the write-ahead log back into the main file before the vacuum,
      // and the cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the file is only compacted when no outer
      // transaction is still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the tables created below, or writes to a missing name would never
    // notify observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VideoEntity","VExtension","VideoRecent","VideoPlaylistEntity","VideoPlaylistRef","VideoHiddenEntity");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 5 is the target of the last migration returned by getAutoMigrations.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The id has no AUTOINCREMENT, so inserts must supply it, and a second row with the same
        // id breaks the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoEntity` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `data` TEXT NOT NULL, `size` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `dateAdded` INTEGER NOT NULL, `dateModified` INTEGER NOT NULL, `resolution` TEXT NOT NULL, `album` TEXT NOT NULL, `artist` TEXT NOT NULL, `folderPath` TEXT NOT NULL, `folderName` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VExtension` (`videoId` INTEGER NOT NULL, `modifiedName` TEXT NOT NULL, PRIMARY KEY(`videoId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoRecent` (`id` INTEGER NOT NULL, `lastPlayTime` INTEGER NOT NULL, `playCount` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // The AUTOINCREMENT key means SQLite assigns playlistId when an insert leaves it null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoPlaylistEntity` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT, `playlistName` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `position` INTEGER NOT NULL, `isCustomPhoto` INTEGER NOT NULL DEFAULT 0)");
        // The unique index makes a second playlist with an existing name fail under SQLite's
        // default ABORT conflict handling.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_VideoPlaylistEntity_playlistName` ON `VideoPlaylistEntity` (`playlistName`)");
        // The composite key lets a video appear at most once in a given playlist.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoPlaylistRef` (`fPlaylistId` INTEGER NOT NULL, `fVideoId` INTEGER NOT NULL, PRIMARY KEY(`fPlaylistId`, `fVideoId`))");
        // timeGoTrash is the only nullable column besides playlistId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoHiddenEntity` (`hPath` TEXT NOT NULL, `hType` INTEGER NOT NULL, `timeGoTrash` INTEGER, PRIMARY KEY(`hPath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash stored here is compared on later opens with the first hash passed to
        // RoomOpenHelper, and a mismatch makes the open fail.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1f345e9333ce2ebb0b79105e1f4f8459')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only for a destructive migration. Callbacks are told after every table is gone, and
        // createAllTables is then expected to rebuild them.
        _db.execSQL("DROP TABLE IF EXISTS `VideoEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `VExtension`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoRecent`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoPlaylistEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoPlaylistRef`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoHiddenEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is recorded and the tracker set up before user callbacks run, so
        // callbacks that query or observe the database find it ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsVideoEntity = new HashMap<String, TableInfo.Column>(12);
        // The Column arguments are name, affinity, notNull, primary-key position (1-based, 0 for
        // none), default value and origin. These must agree exactly with the CREATE statement, or
        // validation fails.
        _columnsVideoEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsVideoEntity.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsVideoEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsVideoEntity.put("dateAdded", new TableInfo.Column("dateAdded", "INTEGER", true, 0, null, 1));
        _columnsVideoEntity.put("dateModified", new TableInfo.Column("dateModified", "INTEGER", true, 0, null, 1));
        _columnsVideoEntity.put("resolution", new TableInfo.Column("resolution", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("album", new TableInfo.Column("album", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("artist", new TableInfo.Column("artist", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("folderPath", new TableInfo.Column("folderPath", "TEXT", true, 0, null, 1));
        _columnsVideoEntity.put("folderName", new TableInfo.Column("folderName", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoEntity = new TableInfo("VideoEntity", _columnsVideoEntity, _foreignKeysVideoEntity, _indicesVideoEntity);
        // TableInfo.read reads the table's real columns, foreign keys and indices from SQLite.
        // equals compares them with the expected layout.
        final TableInfo _existingVideoEntity = TableInfo.read(_db, "VideoEntity");
        if (!_infoVideoEntity.equals(_existingVideoEntity)) {
          // Validation stops at the first mismatched table, and Room then refuses to open the
          // database with this expected-versus-found message.
          return new RoomOpenHelper.ValidationResult(false, "VideoEntity(com.obralix.music.data.models.videos.VideoEntity).\n"
                  + " Expected:\n" + _infoVideoEntity + "\n"
                  + " Found:\n" + _existingVideoEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsVExtension = new HashMap<String, TableInfo.Column>(2);
        _columnsVExtension.put("videoId", new TableInfo.Column("videoId", "INTEGER", true, 1, null, 1));
        _columnsVExtension.put("modifiedName", new TableInfo.Column("modifiedName", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVExtension = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVExtension = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVExtension = new TableInfo("VExtension", _columnsVExtension, _foreignKeysVExtension, _indicesVExtension);
        final TableInfo _existingVExtension = TableInfo.read(_db, "VExtension");
        if (!_infoVExtension.equals(_existingVExtension)) {
          return new RoomOpenHelper.ValidationResult(false, "VExtension(com.obralix.music.data.models.videos.VExtension).\n"
                  + " Expected:\n" + _infoVExtension + "\n"
                  + " Found:\n" + _existingVExtension);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoRecent = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoRecent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsVideoRecent.put("lastPlayTime", new TableInfo.Column("lastPlayTime", "INTEGER", true, 0, null, 1));
        // The default "0" must match DEFAULT 0 in both createAllTables and the 2-to-3 migration,
        // or databases reached by either path would fail here.
        _columnsVideoRecent.put("playCount", new TableInfo.Column("playCount", "INTEGER", true, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoRecent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoRecent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoRecent = new TableInfo("VideoRecent", _columnsVideoRecent, _foreignKeysVideoRecent, _indicesVideoRecent);
        final TableInfo _existingVideoRecent = TableInfo.read(_db, "VideoRecent");
        if (!_infoVideoRecent.equals(_existingVideoRecent)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoRecent(com.obralix.music.data.models.videos.VideoRecent).\n"
                  + " Expected:\n" + _infoVideoRecent + "\n"
                  + " Found:\n" + _existingVideoRecent);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoPlaylistEntity = new HashMap<String, TableInfo.Column>(5);
        // notNull is false because the column was declared INTEGER PRIMARY KEY without NOT NULL.
        _columnsVideoPlaylistEntity.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", false, 1, null, 1));
        _columnsVideoPlaylistEntity.put("playlistName", new TableInfo.Column("playlistName", "TEXT", true, 0, null, 1));
        _columnsVideoPlaylistEntity.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, 1));
        _columnsVideoPlaylistEntity.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        // The default "0" must match the one added by VideoMigration3To4, or upgraded databases
        // would fail validation.
        _columnsVideoPlaylistEntity.put("isCustomPhoto", new TableInfo.Column("isCustomPhoto", "INTEGER", true, 0, "0", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoPlaylistEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoPlaylistEntity = new HashSet<TableInfo.Index>(1);
        // The expected index must be unique, on playlistName alone and ascending, to match the
        // CREATE UNIQUE INDEX statement.
        _indicesVideoPlaylistEntity.add(new TableInfo.Index("index_VideoPlaylistEntity_playlistName", true, Arrays.asList("playlistName"), Arrays.asList("ASC")));
        final TableInfo _infoVideoPlaylistEntity = new TableInfo("VideoPlaylistEntity", _columnsVideoPlaylistEntity, _foreignKeysVideoPlaylistEntity, _indicesVideoPlaylistEntity);
        final TableInfo _existingVideoPlaylistEntity = TableInfo.read(_db, "VideoPlaylistEntity");
        if (!_infoVideoPlaylistEntity.equals(_existingVideoPlaylistEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoPlaylistEntity(com.obralix.music.data.models.videos.VideoPlaylistEntity).\n"
                  + " Expected:\n" + _infoVideoPlaylistEntity + "\n"
                  + " Found:\n" + _existingVideoPlaylistEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoPlaylistRef = new HashMap<String, TableInfo.Column>(2);
        _columnsVideoPlaylistRef.put("fPlaylistId", new TableInfo.Column("fPlaylistId", "INTEGER", true, 1, null, 1));
        // Position 2 makes fVideoId the second column of the composite key. Swapping the positions
        // would no longer match PRIMARY KEY(fPlaylistId, fVideoId).
        _columnsVideoPlaylistRef.put("fVideoId", new TableInfo.Column("fVideoId", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoPlaylistRef = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoPlaylistRef = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoPlaylistRef = new TableInfo("VideoPlaylistRef", _columnsVideoPlaylistRef, _foreignKeysVideoPlaylistRef, _indicesVideoPlaylistRef);
        final TableInfo _existingVideoPlaylistRef = TableInfo.read(_db, "VideoPlaylistRef");
        if (!_infoVideoPlaylistRef.equals(_existingVideoPlaylistRef)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoPlaylistRef(com.obralix.music.data.models.videos.VideoPlaylistRef).\n"
                  + " Expected:\n" + _infoVideoPlaylistRef + "\n"
                  + " Found:\n" + _existingVideoPlaylistRef);
        }
        final HashMap<String, TableInfo.Column> _columnsVideoHiddenEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsVideoHiddenEntity.put("hPath", new TableInfo.Column("hPath", "TEXT", true, 1, null, 1));
        _columnsVideoHiddenEntity.put("hType", new TableInfo.Column("hType", "INTEGER", true, 0, null, 1));
        // notNull is false to match the nullable timeGoTrash column.
        _columnsVideoHiddenEntity.put("timeGoTrash", new TableInfo.Column("timeGoTrash", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoHiddenEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoHiddenEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoHiddenEntity = new TableInfo("VideoHiddenEntity", _columnsVideoHiddenEntity, _foreignKeysVideoHiddenEntity, _indicesVideoHiddenEntity);
        final TableInfo _existingVideoHiddenEntity = TableInfo.read(_db, "VideoHiddenEntity");
        if (!_infoVideoHiddenEntity.equals(_existingVideoHiddenEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoHiddenEntity(com.obralix.music.data.models.videos.VideoHiddenEntity).\n"
                  + " Expected:\n" + _infoVideoHiddenEntity + "\n"
                  + " Found:\n" + _existingVideoHiddenEntity);
        }
        // All six tables match their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1f345e9333ce2ebb0b79105e1f4f8459", "da540ce35ef2290661c4069f50238459");
    // The database file name and the factory come from the builder's configuration, and this
    // helper's callback drives table creation, migration and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Room joins these steps into a path from the stored version to 5, so a version 1 database
    // runs all four in order.
    return Arrays.asList(new VideoMigration1To2(), new VideoMigration2To3(), new VideoMigration3To4(), new VideoMigration4To5());
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No AutoMigrationSpec classes are needed, so the set is empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO interface is mapped to the converter classes its implementation reports, so Room
    // can check that they were supplied.
    _typeConvertersMap.put(VideoDao.class, VideoDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(PlaylistDao.class, PlaylistDaoImpl.emptyClassList());
    return _typeConvertersMap;
  }
}
