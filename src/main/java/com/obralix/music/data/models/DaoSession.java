/*
 * Holds one set of DAOs over one database, each with its own identity cache. The constructor takes
 * the master's per-DAO configurations and clones each one, so this session's cache is separate
 * from other sessions. It then sets the cache type, builds each DAO with a back-reference to this
 * session, and registers it under its entity class. clear empties every cache at once, and the
 * getters hand out the DAOs built here.
 */
package com.obralix.music.data.models;

import com.obralix.music.ui.browser.models.Bookmark;
import com.obralix.music.ui.browser.models.BookmarkDao;
import com.obralix.music.ui.browser.models.BrowserHistory;
import com.obralix.music.ui.browser.models.HistoryBrowserDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One cloned configuration per DAO, kept so clear can reach each identity cache.
     */
    private final DaoConfig songDaoConfig;
    private final DaoConfig folderDaoConfig;
    private final DaoConfig playlistDaoConfig;
    private final DaoConfig joinSongWithPlayListDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig playedPositionDaoConfig;
    private final DaoConfig audioBookDaoConfig;
    private final DaoConfig scanDaoConfig;
    private final DaoConfig lyricDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;
    private final DaoConfig bookmarkDaoConfig;
    private final DaoConfig historyBrowserDaoConfig;

    /**
     * Built once per session and shared by all callers of the getters.
     */
    private final SongDao songDao;
    private final FolderDao folderDao;
    private final PlaylistDao playlistDao;
    private final JoinSongWithPlayListDao joinSongWithPlayListDao;
    private final HistoryDao historyDao;
    private final PlayedPositionDao playedPositionDao;
    private final AudioBookDao audioBookDao;
    private final ScanDao scanDao;
    private final LyricDao lyricDao;
    private final SearchHistoryDao searchHistoryDao;
    private final BookmarkDao bookmarkDao;
    private final HistoryBrowserDao historyBrowserDao;

    /**
     * daoConfigMap must hold an entry for each of the twelve DAO classes looked up below, as
     * DaoMaster's constructor registers them; a missing class gives null, and the clone call then
     * throws.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own copy, so the identity scope set next does not leak
        // into the master map or into other sessions.
        songDaoConfig = daoConfigMap.get(SongDao.class).clone();
        // With IdentityScopeType.Session, entities are cached by key, so a repeated load yields
        // the same object; with None, no cache is kept.
        songDaoConfig.initIdentityScope(type);

        folderDaoConfig = daoConfigMap.get(FolderDao.class).clone();
        folderDaoConfig.initIdentityScope(type);

        playlistDaoConfig = daoConfigMap.get(PlaylistDao.class).clone();
        playlistDaoConfig.initIdentityScope(type);

        joinSongWithPlayListDaoConfig = daoConfigMap.get(JoinSongWithPlayListDao.class).clone();
        joinSongWithPlayListDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        playedPositionDaoConfig = daoConfigMap.get(PlayedPositionDao.class).clone();
        playedPositionDaoConfig.initIdentityScope(type);

        audioBookDaoConfig = daoConfigMap.get(AudioBookDao.class).clone();
        audioBookDaoConfig.initIdentityScope(type);

        scanDaoConfig = daoConfigMap.get(ScanDao.class).clone();
        scanDaoConfig.initIdentityScope(type);

        lyricDaoConfig = daoConfigMap.get(LyricDao.class).clone();
        lyricDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        bookmarkDaoConfig = daoConfigMap.get(BookmarkDao.class).clone();
        bookmarkDaoConfig.initIdentityScope(type);

        historyBrowserDaoConfig = daoConfigMap.get(HistoryBrowserDao.class).clone();
        historyBrowserDaoConfig.initIdentityScope(type);

        // Passing this lets DAOs such as FolderDao attach the session to the entities they load.
        // Folder needs that session for getSongList and getSongIncludeList.
        songDao = new SongDao(songDaoConfig, this);
        folderDao = new FolderDao(folderDaoConfig, this);
        playlistDao = new PlaylistDao(playlistDaoConfig, this);
        joinSongWithPlayListDao = new JoinSongWithPlayListDao(joinSongWithPlayListDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        playedPositionDao = new PlayedPositionDao(playedPositionDaoConfig, this);
        audioBookDao = new AudioBookDao(audioBookDaoConfig, this);
        scanDao = new ScanDao(scanDaoConfig, this);
        lyricDao = new LyricDao(lyricDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);
        bookmarkDao = new BookmarkDao(bookmarkDaoConfig, this);
        historyBrowserDao = new HistoryBrowserDao(historyBrowserDaoConfig, this);

        // Maps each entity class to its DAO, so the session's generic entity operations, such as
        // insert(Object), can find the DAO from the object's class.
        registerDao(Song.class, songDao);
        registerDao(Folder.class, folderDao);
        registerDao(Playlist.class, playlistDao);
        registerDao(JoinSongWithPlayList.class, joinSongWithPlayListDao);
        registerDao(History.class, historyDao);
        registerDao(PlayedPosition.class, playedPositionDao);
        registerDao(AudioBook.class, audioBookDao);
        registerDao(Scan.class, scanDao);
        registerDao(Lyric.class, lyricDao);
        registerDao(SearchHistory.class, searchHistoryDao);
        registerDao(Bookmark.class, bookmarkDao);
        registerDao(BrowserHistory.class, historyBrowserDao);
    }

    /**
     * Empties every identity cache, so later loads read fresh rows instead of returning cached
     * objects. This matters after the database has changed without going through these DAOs.
     */
    public void clear() {
        songDaoConfig.clearIdentityScope();
        folderDaoConfig.clearIdentityScope();
        playlistDaoConfig.clearIdentityScope();
        joinSongWithPlayListDaoConfig.clearIdentityScope();
        historyDaoConfig.clearIdentityScope();
        playedPositionDaoConfig.clearIdentityScope();
        audioBookDaoConfig.clearIdentityScope();
        scanDaoConfig.clearIdentityScope();
        lyricDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
        bookmarkDaoConfig.clearIdentityScope();
        historyBrowserDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the single instance built in the constructor.
     */
    public SongDao getSongDao() {
        return songDao;
    }

    public FolderDao getFolderDao() {
        return folderDao;
    }

    public PlaylistDao getPlaylistDao() {
        return playlistDao;
    }

    public JoinSongWithPlayListDao getJoinSongWithPlayListDao() {
        return joinSongWithPlayListDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public PlayedPositionDao getPlayedPositionDao() {
        return playedPositionDao;
    }

    public AudioBookDao getAudioBookDao() {
        return audioBookDao;
    }

    public ScanDao getScanDao() {
        return scanDao;
    }

    public LyricDao getLyricDao() {
        return lyricDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

    public BookmarkDao getBookmarkDao() {
        return bookmarkDao;
    }

    public HistoryBrowserDao getHistoryBrowserDao() {
        return historyBrowserDao;
    }
}
