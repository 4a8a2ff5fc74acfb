/*
 * Finds audio files on the device, registers them with the platform media scanner, and turns
 * MediaStore audio rows into Song records saved through the DAO helper. Progress and results go to
 * a weakly held listener and, as ScanEvent values, over EventBus. scanFolders and scanAll walk
 * directories on an io thread. They count outstanding media scanner requests, and when the walk
 * has ended and the count reaches zero, notifyScanDone loads the songs for the chosen folders.
 * reloadSongs reads the MediaStore and then prunes songs whose files are gone, and
 * startLoadingAllSongs deletes unreadable entries before reporting the reloaded list. The flags
 * and counters below are shared between the walking thread, media scanner callbacks and
 * main-thread result handlers.
 */
package com.obralix.music.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import app.di.AppModule;
import app.events.EventEnvelope;
import media.SongMediaStore;

import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Folder;
import com.obralix.music.data.models.Song;
import com.obralix.music.evenbus.Event;
import com.obralix.music.evenbus.ScanEvent;
import com.obralix.music.utils.file.FileUtils;
import com.obralix.music.utils.MusicUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import io.reactivex.Observable;
import io.reactivex.Single;
import org.greenrobot.eventbus.EventBus;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Completable;


public class MusicScanner {

	/**
	 * Set by cancel() and checked before each directory and each entry, so a running walk stops at
	 * the next check. It is volatile because the walk reads it on an io thread.
	 */
	private volatile boolean cancelled;
	private final Context context;
	/**
	 * Every Rx subscription started here is added to this composite, so whoever owns it can
	 * dispose all pending work at once.
	 */
	private final   CompositeDisposable               disposables;
	/**
	 * Held weakly, so callbacks reach the listener only while something else keeps it alive.
	 * cancel() swaps in an empty reference.
	 */
	private         WeakReference<ScanListener> listener    = new WeakReference<>(null);
	/**
	 * True from the start of a scan or reload until it finishes. notifyScanDone clears it under a
	 * lock, so only the first caller posts SCAN_DONE and loads songs.
	 */
	private volatile boolean                    scanning    = false;
	/**
	 * Consumed in loadSongsFromMediaStore. Paths found in the MediaStore are removed, and the ones
	 * left over are read from the file itself.
	 */
	private final   HashSet<String>             pendingPaths = new HashSet<>();
	/**
	 * Defaults to 50 KiB, which is 51,200 bytes. It is overwritten from
	 * MusicUtils.getIgnoreSongSize() before each size check.
	 */
	private long minFileSize = (long) 50 * 1024;
	/**
	 * Defaults to 10,000 ms. It is overwritten from MusicUtils.getIgnoreSongDuration() in
	 * loadSongFromPath.
	 */
	private long                     minDuration       = 10 * 1000;
	/**
	 * Non-null only after scanFolders gets explicit folders. loadSongsInFolder reads it to limit
	 * the DB query and then resets it to null.
	 */
	private List<String>             folderPaths       = null;
	/**
	 * Set once at least one file has been handed to the media scanner during the current walk.
	 * scanPaths resets it.
	 */
	boolean foundNewFiles = false;
	private final       String  unusedText       = null;
	/**
	 * True while scanPaths is walking directories. It keeps a media scanner callback from ending
	 * the scan while more files may still be queued.
	 */
	private volatile    boolean scanRunning      = false;
	/**
	 * Number of media scanner requests not yet answered. scanPaths resets it, and
	 * adjustPendingCount changes it under the object lock.
	 */
	private             int               pendingCount     = 0;

	public MusicScanner(Context context, CompositeDisposable disposables, ScanListener listener) {
		this.context = context;
		this.disposables = disposables;
		// Only a weak reference to the listener is kept.
		this.listener = new WeakReference<>(listener);
	}

	/**
	 * Depth-first recursive walk. Each accepted audio file is queued with the media scanner
	 * instead of being read here.
	 */
	private void scanDirectory(File dir, Collection<String> fileNames) {
		if (cancelled) return;
		// Progress is shown on the UI thread only when the context is an Activity. Otherwise no
		// per-directory progress is sent.
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(() -> MusicScanner.this.notifyFileScanned(dir));
		}
		try {
			File[] files = dir.listFiles();
			// listFiles() returns null for an unreadable directory, and an empty directory has
			// nothing to do. Both cases end this level.
			if (files == null || files.length < 1) return;
			// Stays 0 when the size filter is off, so zero-byte files are still skipped by the <=
			// test below.
			long songSizeFilter = 0L;
			if (PreferenceHelper.getOnOffIgnoreSongBySizeWhenScan(context)) {
				songSizeFilter = PreferenceHelper.getSizeIgnoreSongWhenScan(context);
			}
			for (File file : files) {
				if (cancelled) return;
				String name = file.getName().toLowerCase();
				// The name is lowercased first. A directory named exactly "android", or any name
				// containing "ringtone", "recording" or "callrecord", is skipped together with its
				// whole subtree.
				if (file.canRead()
						&& !file.isHidden()
						&& !name.equals("android")
						&& !name.contains("ringtone")
						&& !name.contains("recording")
						&& !name.contains("callrecord")) {
					if (file.isDirectory()) {
						scanDirectory(file, fileNames);
					} else {
						// A file whose size equals the threshold is skipped. For example, with a
						// threshold of 51,200 bytes, a file of exactly 51,200 bytes is not queued.
						if (file.length() <= songSizeFilter) continue;
						if (!FileUtils.isAudioFile(name)) continue;
						foundNewFiles = true;
						// The count is raised before the request is made. Otherwise a fast
						// callback could bring it back to zero while this file is still being
						// queued.
						adjustPendingCount(+1);
						// The completion callback runs on a media scanner thread, not on this
						// walking thread.
						MediaScannerConnection.scanFile(context, new String[]{file.getPath()},
														new String[]{"audio/*"},
														MusicScanner.this::onMediaScanCompleted);
					}
				}
			}
		} catch (Exception e) {
			// An exception ends only this directory's loop. A recursive call catches its own
			// errors, so the parent carries on with its siblings.
			DebugLog.loge(e);
		}
	}

	/**
	 * Queries the MediaStore on an io thread, then starts the cleanup on the main thread whether
	 * the query succeeded or failed.
	 */
	private void loadSongsInBackground(boolean isLoadFileSystem) {
		disposables.add(
				Single.fromCallable(this::queryAllSongs)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(this::onAllSongsLoaded, this::onLoadError)
		);
	}

	//read metadata from the music file
	private Song readSongFromTags(String filepath) {
		// Reads tags with jaudiotagger. Any failure, including an unreadable file, returns null so
		// the caller can try another reader.
		if (filepath == null) return null;
		Song song;
		File mFile = new File(filepath);
		try {
			AudioFile audioFile = AudioFileIO.read(mFile);
			String album = audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM);
			String artist = audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.ARTIST);

			String title = audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.TITLE);
			if (title == null || title.isEmpty()) {
				// The title falls back to the file name without its extension. For example,
				// "song.mp3" gives "song". A name with no dot makes substring throw, and the
				// method then returns null.
				title = mFile.getName().substring(0, mFile.getName().lastIndexOf("."));
			}

			// Stored in seconds, the same unit as the MediaStore DATE_ADDED column.
			long dateAdded = System.currentTimeMillis() / 1000;

			//duration ms
			long duration = 9999999L;
			// jaudiotagger reports track length in seconds, so 215 becomes 215,000 ms. If reading
			// fails, the 9999999 marker remains, and later code treats that marker as an unknown
			// duration.
			try {
				duration = audioFile.getAudioHeader().getTrackLength() * 1000;
			} catch (Exception e) {
			}
			int trackNumber = 0;
			// A value that is not a plain integer, such as "3/12", fails to parse and leaves 0.
			try {
				trackNumber = Integer.parseInt(
						audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.TRACK));
			} catch (Exception e) {
			}
			int year = 0;
			try {
				year = Integer.parseInt(audioFile.getTagOrCreateAndSetDefault().getFirst(FieldKey.YEAR));
			} catch (Exception ignored) {
			}
			// The ids are -1 because this song did not come from a MediaStore row. A null album or
			// artist becomes "<unknown>".
			song = new Song(-1, title, trackNumber, year, duration, filepath,
							mFile.lastModified(), -1,
							album == null ? "<unknown>" : album, -1,
							artist == null ? "<unknown>" : artist);
			song.setDateAdded(dateAdded);
		} catch (Exception ex) {
			return null;
		} finally {
		}

		return song;
	}

	//read metadata from the music file
	private Song readSongFromMetadata(String filepath) {
		if (filepath == null) return null;
		Song song = null;
		MediaMetadataRetriever mmr = null;
		File mFile = new File(filepath);
		try {
			mmr = new MediaMetadataRetriever();
			// Throws for an unreadable source, which leads to a null result. The finally block
			// still releases the retriever.
			mmr.setDataSource(filepath);

			String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

			String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

			String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

			if (title == null || title.isEmpty()) {
				title = mFile.getName().substring(0, mFile.getName().lastIndexOf("."));
			}

			long dateAdded = System.currentTimeMillis() / 1000;

			//duration ms
			long duration = 9999999L;
			try {
				duration = Long.parseLong(
						mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} catch (Exception e) {
			}
			int trackNumber = 0;
			try {
				trackNumber = Integer.parseInt(
						mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
			} catch (Exception e) {
			}
			int year = 0;
			try {
				year = Integer.parseInt(
						mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
			} catch (Exception e) {
			}
			song = new Song(-1, title, trackNumber, year, duration, filepath,
							mFile.lastModified(), -1,
							album == null ? "<unknown>" : album, -1,
							artist == null ? "<unknown>" : artist);
			song.setDateAdded(dateAdded);
		} catch (Exception ex) {
			return null;
		} finally {
			if (mmr != null) {
				try {
					mmr.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		return song;
	}

	/**
	 * Both cursor loaders read columns by position, so adding or reordering entries here means
	 * updating every cursor.getX(n) call that follows.
	 */
	public static String[] getSongProjection() {
		String[] projections = new String[]{
				BaseColumns._ID,//0
				MediaStore.Audio.AudioColumns.TITLE,//1
				MediaStore.Audio.AudioColumns.TRACK,//2
				MediaStore.Audio.AudioColumns.YEAR,//3
				MediaStore.Audio.AudioColumns.DURATION,//4
				MediaStore.Audio.AudioColumns.DATA,//5
				MediaStore.Audio.AudioColumns.DATE_MODIFIED,//6
				MediaStore.Audio.AudioColumns.ALBUM_ID,//7
				MediaStore.Audio.AudioColumns.ALBUM,//8
				MediaStore.Audio.AudioColumns.ARTIST_ID,//9
				MediaStore.Audio.AudioColumns.ARTIST,//10
				MediaStore.Audio.AudioColumns.DATE_ADDED,//11
				MediaStore.Audio.AudioColumns.SIZE//12
		};

		return projections;
	}

	/**
	 * Runs on an io thread. A missing file inside the app folder is removed at once. Any other
	 * missing file is first marked inactive with status 1 and a timestamp, and is only deleted
	 * after staying inactive for more than 30 days. A file that reappears goes back to status 0.
	 * Returns true if anything was deleted or updated.
	 */
	private Boolean removeMissingSongs() {
		boolean isModified = false;
		List<Song> songs = AppModule.getInstance().getDaoHelper().getAllSongInSongTable();

		List<Song> songsToRemove = new ArrayList<>();
		String privateDir = FileUtils.getAppFolderPath();
		List<Song> needUpdate = new ArrayList<>();
		long timeCheck = System.currentTimeMillis();
		for (Song song : songs) {
			File file = new File(song.getData());
			if (!file.exists()) {
				if (song.getData().startsWith(privateDir)) {
					songsToRemove.add(song);
				} else {
					if (song.getStatus() == 0) {
						//set status inactive
						song.setStatus(1);
						song.setLastUdStatus(timeCheck);
						needUpdate.add(song);
					} else {
						long alreadyInactive = timeCheck - song.getLastUdStatus();
						// The L on the last factor makes the product a long: 86,400,000 × 30 =
						// 2,592,000,000 ms. That would overflow an int, whose maximum is
						// 2,147,483,647.
						if (alreadyInactive > (3600 * 1000 * 24 * 30L)) {
							//remove song when inactive for more than 30 days
							songsToRemove.add(song);
						}
					}

				}
			} else {
				if (song.getStatus() == 1) {
					song.setStatus(0);
					song.setLastUdStatus(timeCheck);
					needUpdate.add(song);
				}
			}
		}
		if (songsToRemove.size() > 0) {
			AppModule.getInstance().getDaoHelper().deleteSongsJustInDBApp(songsToRemove);
			//update evt
			ArrayList<Integer> ids = new ArrayList<>();
			for (Song song : songsToRemove) {
				ids.add(song.cursorId);
			}
			// Re-queries the MediaStore for the removed songs' cursor ids. Rows whose files exist
			// are saved again, and rows whose files are missing are skipped.
			loadSongsByIds(ids);

			isModified = true;
		}
		if (needUpdate.size() > 0) {
			// Saves the status changes without posting an update event.
			AppModule.getInstance().getDaoHelper().updateSongsNoEvt(needUpdate);
			isModified = true;
		}

		return isModified;
	}

	private void onCleanupDone(Boolean songsRemoved) {
		finishWithResult(songsRemoved);
	}

	/**
	 * A cleanup failure is reported as "no new data".
	 */
	private void onCleanupError(Throwable error) {
		DebugLog.loge(error.getMessage());
		finishWithResult(false);
	}

	private void notifyFileScanned(File file) {
		if (getListener() != null) {
			getListener().onScanProgress(file.getAbsolutePath());
		}
	}

	/**
	 * A null uri means the scanner did not index the file. Progress is also dropped once the scan
	 * is no longer active.
	 */
	private void notifyMediaScanned(Uri uri, String path) {
		if (getListener() != null && uri != null && isScanning()) {
			getListener().onScanProgress(path);
		}
	}

	/**
	 * Runs on a media scanner thread once per queued file.
	 */
	private void onMediaScanCompleted(String path, Uri uri) {
		if (context instanceof Activity) {
			((Activity) context).runOnUiThread(() -> notifyMediaScanned(uri, path));

		}
		boolean lastFile = adjustPendingCount(-1);
		// The scan is finished here only if the walk is over and this was the last outstanding
		// file. A file that completes during the walk is caught by the zero check at the end of
		// scanPaths instead.
		if (!scanRunning && lastFile) {
			notifyScanDone();
		}
	}

	private List queryAllSongs() {
		return loadSongsFromMediaStore(false);
	}

	/**
	 * The song count is only logged. The cleanup pass runs next either way.
	 */
	private void onAllSongsLoaded(List songs) {
		DebugLog.logi("getAllMusicFiles: " + songs.size() + " songs");

		startCleanup();
	}

	private void onLoadError(Throwable error) {
		DebugLog.loge(error.getMessage());
		startCleanup();
	}

	private Boolean checkSongTableEmpty() {
		GreenDAOHelper daoHelper = AppModule.getInstance().getOrInitDaoHelper(context);
		return daoHelper.isSongTableEmpty();
	}

	/**
	 * Runs on an io thread after a folder scan. It refreshes the DB from the MediaStore, posting
	 * SONG_LIST_CHANGED if any rows came back. It then reads the DB songs in folderPaths using the
	 * duration threshold, and drops songs whose file is missing or smaller than the size
	 * threshold.
	 */
	private List loadSongsInFolder() {
		List<Song> newMP3Files = loadSongsFromMediaStore(false);
		if (newMP3Files != null && newMP3Files.size() > 0) {
			EventBus.getDefault().post(new EventEnvelope(Event.SONG_LIST_CHANGED));
		}
		long SONG_SIZE_FILTER = 0L;
		if (PreferenceHelper.getOnOffIgnoreSongByDurationWhenScan(context)) {
			SONG_SIZE_FILTER = PreferenceHelper.getDurationIgnoreSongWhenScan(context);
		}
		List<Song> songs = AppModule.getInstance().getDaoHelper()
				.getAllSongInFolder(folderPaths, SONG_SIZE_FILTER);

		long songSizeFilter = 0L;
		if (PreferenceHelper.getOnOffIgnoreSongBySizeWhenScan(context)) {
			songSizeFilter = PreferenceHelper.getSizeIgnoreSongWhenScan(context);
		}
		//filter all songs by size
		Iterator<Song> it = songs.iterator();
		while (it.hasNext()) {
			Song song = it.next();
			File file = new File(song.data);
			// The test here is >=, so a file exactly at the threshold is kept. With the filter off
			// the threshold is 0, and only missing files are dropped.
			if (!(file.exists() && file.length() >= songSizeFilter)) {
				it.remove();
			}
		}
		// Reset so that a later full scan does not reuse this folder list.
		folderPaths = null;
		return songs;
	}

	/**
	 * Success and failure both report the scan as finished with new content. On failure the
	 * listener gets an empty list.
	 */
	private void onFolderSongsLoaded(List songs) {
		if (getListener() != null) {
			getListener().onSongListLoaded(songs);
			getListener().onScanFinished(true);
		}
	}

	private void onFolderSongsError(Throwable error) {
		if (getListener() != null) {
			getListener().onSongListLoaded(new ArrayList<>());
			getListener().onScanFinished(true);
		}
	}

	/**
	 * Loads the whole MediaStore first. It then deletes DB rows whose file is missing or
	 * unreadable, and returns the MediaStore list rather than the DB contents.
	 */
	private List removeInvalidSongsFromDb() {
		List<Song> newMP3Files = loadSongsFromMediaStore(true);
		List<Song> songs = AppModule.getInstance().getDaoHelper().getAllSongInSongTable();
		List<Song> songsToRemove = new ArrayList<>();
		for (Song song : songs) {
			File file = new File(song.getData());
			if (!(file.exists() && file.canRead())) {
				songsToRemove.add(song);
			}
		}
		if (songsToRemove.size() > 0) {
			AppModule.getInstance().getDaoHelper().deleteSongsJustInDBApp(songsToRemove);
		}
		return newMP3Files;
	}

	private void onInvalidSongsRemoved(List songs) {
		finishWithSongs(songs);
	}

	private void onInvalidSongsRemoveError(Throwable error) {
		DebugLog.loge(error.getMessage());
		finishWithSongs(new ArrayList<>());
	}

	/**
	 * Runs on an io thread. It resets the per-scan state and walks each readable root. On cancel
	 * it posts SCAN_DONE and returns without loading songs.
	 */
	private void scanPaths(List paths) {
		foundNewFiles = false;
		pendingCount = 0;
		scanning = true;
		scanRunning = true;
		Collection<String> fileNames = new LinkedList<>();

		for (Object pathObj : paths) {
			String path = (String) pathObj;
			if (cancelled) {
				EventBus.getDefault().post(ScanEvent.SCAN_DONE);
				return;
			}
			File root = new File(path);
			if (!root.exists() || !root.canRead()) continue;
			scanDirectory(root, fileNames);
		}
		// Cleared before the pending count is checked, so any callback arriving afterwards may end
		// the scan itself.
		scanRunning = false;

		if (!foundNewFiles) {
			notifyScanDone();
		} else {

			// check immediately if no intent calls scan finished already
			boolean lastFile = adjustPendingCount(0);
			if (lastFile) {
				notifyScanDone();
			}
		}
	}

	private static void onScanComplete() {}

	private static void onScanError(Throwable error) {}

	/**
	 * The check and clear of scanning happen under the lock, so duplicate calls after the first
	 * return without doing anything.
	 */
	private void notifyScanDone() {
		synchronized (this) {
			if (!scanning) {
				return;
			}
			scanning = false;
		}
		EventBus.getDefault().post(ScanEvent.SCAN_DONE);
		disposables.add(
				Single.fromCallable(this::loadSongsInFolder)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(this::onFolderSongsLoaded, this::onFolderSongsError)
		);
	}

	/**
	 * Callers must pass at least one id. For example, [4, 9] builds the selection "_id in (4,9) ".
	 * Matching rows get the same defaults and size rule as loadSongsFromMediaStore, then are
	 * attached to folders from the DB list and saved.
	 */
	private List<Song> loadSongsByIds(ArrayList<Integer> ids) {
		long timeCount = System.currentTimeMillis();
		if (context == null) return null;

		ContentResolver contentResolver = context.getContentResolver();
		List<Song> songs = new ArrayList<>();
		Cursor cursor = null;
		List<Folder> folders = AppModule.getInstance().getDaoHelper().getFoldersList();
		try {
			StringBuilder query = new StringBuilder();
			query.append(MediaStore.Audio.Media._ID + " in (");
			for (int i = 0; i < ids.size(); i++) {
				query.append(ids.get(i));
				query.append(i == ids.size() - 1 ? ") " : ",");
			}
			cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										   getSongProjection(),
										   query.toString(),
										   null, null);

			if (cursor != null) {
				//get exclude folder path
				List<String> listPathExclude = ExcludeHelper.getExcludedFolders(context);

				// Each row has its own try block, so a bad row is skipped without ending the loop.
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					try {
						int id = cursor.getInt(0);
						String title = cursor.getString(1);
						int trackNumber = cursor.getInt(2);
						int year = cursor.getInt(3);
						long duration = cursor.getLong(4);
						String filePath = cursor.getString(5);
						long dateModified = cursor.getLong(6);
						long albumId = cursor.getLong(7);
						String albumName = cursor.getString(8);
						int artistId = cursor.getInt(9);
						String artistName = cursor.getString(10);
						long dateAdded = cursor.getLong(11);

						File file = new File(filePath);
						if (!file.exists()) {
							DebugLog.loge("Path not exist: " + filePath);
							continue;
						}
						if ((title == null || title.isEmpty()) && file.exists()) {
							title = file.getName();
						}
						if (duration <= 0) {
							duration = 9999999L;
						}
						if (albumName == null) {
							albumName = "<unknown>";
						}
						if (artistName == null) {
							artistName = "<unknown>";
						}

						Song song = new Song(id, title, trackNumber, year, duration, filePath,
											 dateModified, albumId, albumName, artistId, artistName);
						song.setDateAdded(dateAdded);

						//fix mAudio title,duration
						if (duration == 9999999L || title == null || title.isEmpty()) {
							this.minFileSize = MusicUtils.getIgnoreSongSize();

							boolean skipFile = true;
							if (!file.exists() || file.length() < minFileSize) {
								//Skip missing or too small files
								skipFile = true;
							} else {
								skipFile = false;
							}

							//Skip small files whose title contains "tone"
							if (!skipFile && file.length() < (500L * 1024) && song.getTitle() != null && song.getTitle()
																												   .toLowerCase()
																												   .contains("tone")) {
								skipFile = true;
							}
							if (skipFile) {
								continue;
							}

						}

						try {
							//add folder
							File folder = new File(filePath).getParentFile();
							//Check path excluded or not
							if (listPathExclude.size() != 0) {
								// Only an exact match on the parent folder marks the song as
								// excluded. Songs in subfolders of an excluded folder are not
								// marked.
								if (listPathExclude.contains(folder.getPath())) {
									song.setExclude(true);
								}
							}
							//Assign a known folder or create a new one
							boolean assigned = MusicUtils.assignFolderToSong(folder.getPath(), folders, song);
							if (!assigned) {
								Folder shfolder = new Folder(folder.getName(),
															 folder.getPath(), folder.lastModified());
								// The folder's id is read after saving. The folder is also added
								// to the local list so later rows in the same folder can reuse it.
								AppModule.getInstance().getDaoHelper().saveFolder(shfolder);
								song.setFolderId(shfolder.getId());
								folders.add(shfolder);
							}

						} catch (Exception e) {
						}

						if (song.duration >= 0) {
							songs.add(song);
						} else {
							DebugLog.loge("duration <0 : " + song.duration + " " + filePath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				try {
					//save song to db
					if (songs.size() >= 1) {
						AppModule.getInstance().getDaoHelper().saveSongs(songs);
					}
				} catch (Exception e) {
					DebugLog.loge(e);
				}

			}
		} catch (Exception e) {
			DebugLog.loge(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
					cursor = null;
				} catch (Exception e) {
				}
			}
		}

		DebugLog.logi("time ms loadMusic querySongMediaStoreWithId: " + (System.currentTimeMillis() - timeCount));
		return songs;
	}

	/**
	 * May return null once the listener has been collected or after cancel().
	 */
	private ScanListener getListener() {
		return listener.get();
	}

	/**
	 * Clears the cancel flag so that an earlier cancel() does not stop this new scan. The work
	 * completes on the io thread without switching back to the main thread.
	 */
	private void startScan(List<String> paths) {
		// Scan the paths on a background thread
		cancelled = false;
		disposables.add(
				Completable.fromAction(() -> scanPaths(paths))
						.subscribeOn(Schedulers.io())
						.subscribe(MusicScanner::onScanComplete, MusicScanner::onScanError)
		);
	}

	/**
	 * Builds a map from song cursor id to genre id across all genres. Since putAll overwrites
	 * existing keys, a song listed under several genres keeps whichever genre was loaded last.
	 */
	private void assignGenres(List<Song> songs) {
		HashMap<Long, String> genres = SongMediaStore.loadGenres(context);
		if (genres.isEmpty()) return;


		HashMap songIds = new HashMap<>();
		for (Long genre : genres.keySet()) {
			songIds.putAll(SongMediaStore.loadGenreSongIds(context, genre));
		}
		for (Song song : songs) {
			Long genreId = (Long) songIds.get(song.getCursorId());
			if (genreId != null) {
				song.setGenreId(genreId);
				song.setGenreName(genres.get(genreId));
			}
		}
	}

	/**
	 * Tries the platform metadata reader first, then jaudiotagger, and finally builds a bare song
	 * from the file name. It then keeps only songs that reach minDuration, and saves each kept
	 * song as an out-of-store entry.
	 */
	private Song loadSongFromPath(String filePath) {
		File file = new File(filePath);

		if (!file.exists()) {
			return null;
		}

		Song song = readSongFromMetadata(filePath);

		if (song == null) {
			song = readSongFromTags(filePath);
		}

		//just create song from path file
		if (song == null) {
			// A file name with no dot makes substring throw, and the exception propagates to the
			// caller.
			String title = file.getName().substring(0, file.getName().lastIndexOf("."));
			song = new Song(-1, title, 0, 0, 9999999L, filePath, file.lastModified(), -1, "<unknown>", -1, "<unknown>");
			song.setDateAdded(System.currentTimeMillis() / 1000);
		}

		this.minDuration = MusicUtils.getIgnoreSongDuration();

		if (song.getDuration() >= minDuration) {
			//fix check singing file by duration
			if (song.getDuration() == 9999999L) {
				this.minFileSize = MusicUtils.getIgnoreSongSize();
				if (!(file.length() >= minFileSize)) {
					return null;
				}
			}

			//insert to db
			song.setOutStore(true);
			File folder = new File(filePath).getParentFile();
			Folder shfolder = AppModule.getInstance().getDaoHelper().getFolderByPath(folder.getPath());
			if (shfolder != null) {
				song.setFolderId(shfolder.getId());
			} else {
				shfolder = new Folder(folder.getName(),
									  folder.getPath(), folder.lastModified());
				shfolder.setOutStore(true);
				AppModule.getInstance().getDaoHelper().saveFolder(shfolder);
				song.setFolderId(shfolder.getId());
			}
			//default id for outStore
			int songId = (int) AppModule.getInstance().getDaoHelper().getMaxSongId();
			// Out-of-store songs get negative cursor ids. For example, a maximum id of 120 gives
			// -121, which cannot clash with the positive MediaStore ids.
			song.setCursorId(-(songId + 1));

			List<Song> songsInserted = new ArrayList<>();
			songsInserted.add(song);
			AppModule.getInstance().getDaoHelper().saveSongsWithoutCheck(songsInserted);
			return song;
		}
		return null;
	}

	/**
	 * An amount of 0 only reads the count. Any other amount is added, and the method reports
	 * whether the count just reached zero. For example, with 2 pending, -1 returns false and a
	 * second -1 returns true.
	 */
	private synchronized boolean adjustPendingCount(int amount) {
		if (amount == 0) {
			return pendingCount == 0;
		}
		pendingCount += amount;

		if (pendingCount == 0) {

			return true;
		}
		return false;
	}

	private void startCleanup() {
		Disposable cleanupSubscription = Single.fromCallable(this::removeMissingSongs)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onCleanupDone, this::onCleanupError);
		disposables.add(cleanupSubscription);
	}

	/**
	 * Sorting puts a parent before its subfolders, so any path inside an already kept path is
	 * dropped. Example: ["/c", "/a/b", "/a"] gives ["/a", "/c"]. The passed list is sorted in
	 * place; an empty input gives an empty list.
	 */
	private List<String> removeNestedPaths(List<String> folderPaths) {
		if (!UtilsLib.isEmptyList(folderPaths)) {
			List<String> listPath = new ArrayList<>();
			Collections.sort(folderPaths);
			String preFolder = folderPaths.get(0);
			listPath.add(preFolder);
			if (folderPaths.size() > 1) {
				for (int i = 1; i < folderPaths.size(); i++) {
					String path = folderPaths.get(i);
					// Each path is checked against every kept path. Because the list is sorted, a
					// parent always comes before its children.
					if (!isUnderAny(path, listPath)) {
						listPath.add(path);
						preFolder = path;
					}
				}
			}
			return listPath;
		}
		return new ArrayList<>();
	}

	private static boolean isUnderAny(String path, List<String> parents) {
		for (String parent : parents) {
			// The separator is appended so that "/music2" does not count as being under "/music".
			if (path.equals(parent) || path.startsWith(parent + File.separator)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Result callbacks are delivered on the main thread. onScanProgress arrives on the UI thread,
	 * and only when the context is an Activity.
	 */
	public interface ScanListener {
		void onScanStarted();

		void onSongListLoaded(List<Song> songs);

		void onSongsUpdated(List<Song> songs);

		void onScanFinished(boolean newContentAdded);

		void onScanProgress(String filePath);
	}

	public boolean isScanning() {
		return scanning;
	}

	/**
	 * Marks the scanner busy and checks on an io thread whether the song table is empty. The
	 * result goes to loadSongsInBackground without switching threads, and a failure is only
	 * logged.
	 */
	public void reloadSongs(boolean isLoadFileSystem) {
		scanning = true;
		if (getListener() != null && isLoadFileSystem) {
			getListener().onScanStarted();
		}
		final Disposable checkIsEmpty = Single
				.fromCallable(this::checkSongTableEmpty)
				.subscribeOn(Schedulers.io())
				.subscribe(this::loadSongsInBackground, DebugLog::loge);
		disposables.add(checkIsEmpty);
	}

	/**
	 * Clears the busy flag. If the listener throws, it is called again with false.
	 */
	protected void finishWithResult(boolean foundNewData) {
		DebugLog.logd("End");
		scanning = false;
		try {
			if (getListener() != null) {
				getListener().onScanFinished(foundNewData);
			}
		} catch (Exception e) {
			DebugLog.loge(e);
			try {
				if (getListener() != null) {
					getListener().onScanFinished(false);
				}
			} catch (Exception e1) {

			}
		}
	}

	protected void finishWithSongs(final List<Song> songs) {
		DebugLog.logd("End");
		// SCAN_DONE is posted before the listener gets the songs.
		EventBus.getDefault().post(ScanEvent.SCAN_DONE);

		scanning = false;
		try {
			if (getListener() != null) {
				getListener().onSongsUpdated(songs);
			}
		} catch (Exception e) {
			DebugLog.loge(e);
			if (getListener() != null) {
				getListener().onSongsUpdated(new ArrayList<>());
			}
		}
		DebugLog.logi("TimeCount LoadMusicTask.onPostExecuteend: " + System.currentTimeMillis());

	}

	/**
	 * Posts SCANNING, then deletes DB entries for unreadable files and reports the reloaded
	 * MediaStore list through finishWithSongs on the main thread.
	 */
	public void startLoadingAllSongs() {
		EventBus.getDefault().post(ScanEvent.SCANNING);
		DebugLog.logi("Start");
		if (getListener() != null) {
			getListener().onScanStarted();
		}
		Disposable scanSubscription = Observable
				.fromCallable(this::removeInvalidSongsFromDb)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::onInvalidSongsRemoved, this::onInvalidSongsRemoveError);
		disposables.add(scanSubscription);
	}

	public void scanAll() {
		scanFolders(null);
	}

	/**
	 * With no folders, it scans external storage plus the SD card path if one is found, and leaves
	 * folderPaths unchanged. Otherwise it scans the folders with nested paths removed and records
	 * them for loadSongsInFolder.
	 */
	public void scanFolders(List<String> folderPaths) {
		EventBus.getDefault().post(ScanEvent.SCANNING);
		File externalStorage = Environment.getExternalStorageDirectory();
		String sdCardPath = FileUtils.getSdCardPath(context);
		List<String> listFolders = new ArrayList<>();
		if (folderPaths == null || folderPaths.isEmpty()) {
			listFolders.add(externalStorage.getAbsolutePath());
			if (sdCardPath != null && !sdCardPath.isEmpty()) {
				listFolders.add(sdCardPath);
			}
		} else {
			listFolders.addAll(removeNestedPaths(folderPaths));
			this.folderPaths = listFolders;
		}
		startScan(listFolders);
	}

	public void setListener(ScanListener listener) {
		this.listener = new WeakReference<>(listener);
	}

	/**
	 * Queued media scanner requests still complete after this call. Their results just reach no
	 * listener.
	 */
	public void cancel() {
		this.listener = new WeakReference<>(null);
		this.cancelled = true;
	}

	/**
	 * Reads every MediaStore audio row into a Song, applying defaults and the size rule, and
	 * assigns each song to a folder. It then adds genres and title numbers, saves everything, and
	 * appends songs read directly from any remaining pending paths.
	 */
	public List<Song> loadSongsFromMediaStore(boolean isGetFully) {
		minFileSize = MusicUtils.getIgnoreSongSize();
		long timeCount = System.currentTimeMillis();
		if (context == null) return null;
		ContentResolver contentResolver = context.getContentResolver();
		List<Song> songs = new ArrayList<>();
		List<Folder> folders = new ArrayList<>();
		Cursor cursor = null;
		try {
			// On API levels above Q, trashed rows are filtered out.
			cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
										   getSongProjection(),
										   Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ? "is_trashed = 0" : null,
										   null, null);
			// Recorded in seconds before any rows are read, and saved as the last scan time only
			// when at least one song is found.
			long scanTime = System.currentTimeMillis() / 1000;
			if (cursor != null) {
				//get exclude folder path
				List<String> listPathExclude = ExcludeHelper.getExcludedFolders(context);

				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					try {
						int id = cursor.getInt(0);
						String title = cursor.getString(1);
						int trackNumber = cursor.getInt(2);
						int year = cursor.getInt(3);
						long duration = cursor.getLong(4);
						String filePath = cursor.getString(5);
						long dateModified = cursor.getLong(6);
						long albumId = cursor.getLong(7);
						String albumName = cursor.getString(8);
						int artistId = cursor.getInt(9);
						String artistName = cursor.getString(10);
						long dateAdded = cursor.getLong(11);

						//check exist in a pending path.
						if (pendingPaths.size() > 0) {
							// A path the MediaStore already knows is dropped here, so it is not
							// read from the file a second time.
							pendingPaths.remove(filePath);
						}

						File file = new File(filePath);

						if ((title == null || title.isEmpty()) && file.exists()) {
							title = file.getName();
						}
						if (duration <= 0) {
							duration = 9999999L;
						}
						if (albumName == null) {
							albumName = "<unknown>";
						}
						if (artistName == null) {
							artistName = "<unknown>";
						}

						Song song = new Song(id, title, trackNumber, year, duration, filePath,
											 dateModified, albumId, albumName, artistId, artistName);
						song.setDateAdded(dateAdded);

						//fix mAudio title,duration
						if (duration == 9999999L || title == null || title.isEmpty()) {

							boolean skipFile = true;
							if (!file.exists() || file.length() < minFileSize) {
								//Skip missing or too small files
								skipFile = true;
							} else {
								skipFile = false;
							}

							//Skip small files whose title contains "tone"
							if (!skipFile && file.length() < (500L * 1024) && song.getTitle() != null && song.getTitle()
																												   .toLowerCase()
																												   .contains("tone")) {
								skipFile = true;
							}
							if (skipFile) {
								continue;
							}

						}

						try {
							//add folder
							File folder = new File(filePath).getParentFile();
							//Check path excluded or not
							if (listPathExclude.size() != 0) {
								if (listPathExclude.contains(folder.getPath())) {
									song.setExclude(true);
								}
							}
							//Assign a known folder or create a new one
							boolean assigned = MusicUtils.assignFolderToSong(folder.getPath(), folders, song);
							if (!assigned) {
								Folder shfolder = new Folder(folder.getName(),
															 folder.getPath(), folder.lastModified());
								AppModule.getInstance().getDaoHelper().saveFolder(shfolder);
								song.setFolderId(shfolder.getId());
								folders.add(shfolder);
							}
						} catch (Exception e) {
						}

						if (song.duration >= 0) {
							songs.add(song);
						} else {
							DebugLog.loge("duration <0 : " + song.duration + " " + filePath);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			try {
				//save song to db
				if (songs.size() >= 1) {
					// Genres and title numbers are assigned before saveSongs, so the saved rows
					// carry them.
					assignGenres(songs);
					MusicUtils.assignTitleNumbers(songs);
					AppModule.getInstance().getDaoHelper().saveSongs(songs);
					AppModule.getInstance().getDaoHelper().saveScanLastTime(scanTime);
				}

				/**
				 *  Pending paths not found in the MediaStore are read directly from the file.
				 */
				if (pendingPaths.size() > 0) {
					Iterator<String> iterator = pendingPaths.iterator();
					while (iterator.hasNext()) {
						try {
							Song song = loadSongFromPath(iterator.next());
							if (song != null) {
								songs.add(song);
							}
						} catch (Exception e) {
						}
					}
					pendingPaths.clear();
				}

			} catch (Exception e) {
				DebugLog.loge(e);
			}
		} catch (Exception e) {
			DebugLog.loge(e);
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
					cursor = null;
				} catch (Exception e) {
				}
			}
		}

		DebugLog.logi("time ms loadMusic getAllMusicFiles: " + (System.currentTimeMillis() - timeCount));

		// A one-time pass over the whole song table. The preference is cleared afterwards, so it
		// runs again only after the flag is set again.
		if (PreferenceHelper.getUpdateTitleNum(context)) {
			GreenDAOHelper daoHelper = AppModule.getInstance().getDaoHelper();
			List<Song> songsToTitleNumbers = daoHelper.getAllSongInSongTable();
			MusicUtils.assignTitleNumbers(songsToTitleNumbers);
			daoHelper.updateSongs(songsToTitleNumbers);
			PreferenceHelper.setUpdateTitleNum(context, false);

		}

		return songs;
	}
}
