/*
 * Process-wide singleton that owns the app's greenDAO database objects, the video and photo DAO
 * helpers, two external-storage folder paths and a remote service client. init first calls
 * release. It then opens a writable database through DatabaseUpgradeHelper under "local-music-db",
 * builds a DaoSession and a GreenDAOHelper on it, fetches the video and photo helpers and fills
 * both paths. isInitialized reports whether the stored application context is set; init sets it
 * and release clears it. The static attach is separate from the instance: it copies ad settings
 * and localized strings into UCropActivity's static fields.
 */
package app.di;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.dao.DatabaseUpgradeHelper;
import com.obralix.music.data.local.dao.GreenDAOHelper;
import com.obralix.music.data.local.videos.databse.VideoDaoHelper;
import com.obralix.music.data.local.videos.databse.VideoDatabaseKt;
import com.obralix.music.data.models.DaoMaster;
import com.obralix.music.data.models.DaoSession;
import com.obralix.music.data.models.photo.database.IPhotoDaoHelper;
import com.obralix.music.data.models.photo.database.PhotoDaoHelperKt;
import com.obralix.music.utils.AdsUtils;
import com.yalantis.ucrop.UCropActivity;

import org.greenrobot.greendao.database.Database;

import app.config.DebugFlags;
import app.network.MoreAppsRequest;
import app.network.MoreAppsService;

import java.io.File;

public class AppModule {

    private static AppModule instance;

    /**
     * Lazily creates the one instance; synchronized so concurrent first calls cannot each build
     * their own module.
     */
    public static synchronized AppModule getInstance() {
        if (instance == null) {
            instance = new AppModule();
        }
        return instance;
    }

    private Database database;
    private DaoSession daoSession;
    private GreenDAOHelper daoHelper;

    private Context context;
    /**
     * Both path builders stay null until their getter or init fills them.
     */
    private StringBuilder coverPhotoPath = null;
    private StringBuilder lyricsPath = null;
    private VideoDaoHelper videoDb;
    private IPhotoDaoHelper photoDaoHelper;
    /**
     * Sets the fields in order, so an exception from a resource lookup or the ads check skips the
     * remaining assignments; the exception is reported to Crashlytics and not rethrown.
     */
    public static void attach(Context context) {
        try {
            UCropActivity.banner_id = context.getString(R.string.native_ads_bottom_other);
            UCropActivity.canShowAds = AdsUtils.shouldShowAds(context);
            UCropActivity.testAds = DebugFlags.DEBUG_ENABLED;
            UCropActivity.editTextTitle = context.getString(R.string.str_edit_intent);
            UCropActivity.rotatetxt = context.getString(R.string.str_rotate_txt);
            UCropActivity.zoomtxt = context.getString(R.string.str_zoom_txt);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
    private MoreAppsRequest remoteService;
    private DatabaseUpgradeHelper upgradeHelper;

    /**
     * Acts only after an init, detected by a non-null context. It closes the upgrade helper,
     * clears and drops the session, closes the database and drops the DAO helper. The video and
     * photo helpers, the paths and the remote service keep their values.
     */
    public void release() {
        Log.i("ApplicationModule", " godestroy");
        if (context != null) {
            context = null;
            if (upgradeHelper != null) {
                upgradeHelper.close();
                upgradeHelper = null;
            }

            if (daoSession != null) {
                daoSession.clear();
                daoSession = null;
            }

            if (database != null)
            {
                database.close();
                database = null;
            }

            daoHelper=null;
        }

    }

    /**
     * The builder is created once and the same StringBuilder is returned on every call, so
     * appending to it changes the stored path. Example: the storage root followed by
     * "/CBlueMusicPlayer/coverphoto".
     */
    public StringBuilder getCoverPhotoPath() {

        if (coverPhotoPath == null) {
            coverPhotoPath = new StringBuilder();
            coverPhotoPath.append(Environment.getExternalStorageDirectory() + File.separator + "CBlueMusicPlayer" + File.separator + "coverphoto");
        }

        return coverPhotoPath;
    }

    /**
     * Same lazy, shared-builder rule as the cover photo path, ending in
     * "/CBlueMusicPlayer/lyrics".
     */
    public StringBuilder getLyricsPath() {

        if (lyricsPath == null) {
            lyricsPath = new StringBuilder();
            lyricsPath.append(Environment.getExternalStorageDirectory() + File.separator + "CBlueMusicPlayer" + File.separator + "lyrics");
        }

        return lyricsPath;
    }

    public MoreAppsRequest getRemoteService() { return remoteService; }

    /**
     * Returns null before init and after release.
     */
    public GreenDAOHelper getDaoHelper() {
        return daoHelper;
    }

    /**
     * A missing helper triggers a full init, which also rebuilds the database, the other helpers,
     * the paths and the remote service.
     */
    public GreenDAOHelper getOrInitDaoHelper(Context context) {
        if (null == daoHelper) {
            init(context);
        }
        return daoHelper;
    }

    public IPhotoDaoHelper getPhotoDaoHelper() { return photoDaoHelper;}
    public VideoDaoHelper getVideoDb() {return videoDb;}

    /**
     * Calling release first closes any database from an earlier init before a new one is opened.
     * The later steps depend on this order: the session needs the open database, and
     * GreenDAOHelper needs the session.
     */
    public void init(Context context) {
        release();

        this.context = context.getApplicationContext();

        upgradeHelper = new DatabaseUpgradeHelper(context.getApplicationContext(), "local-music-db");
        database = upgradeHelper.getWritableDb();
        daoSession = new DaoMaster(database).newSession();
        daoHelper = new GreenDAOHelper(context.getApplicationContext(),daoSession);
        videoDb = VideoDatabaseKt.getDatabase(context);
        photoDaoHelper = PhotoDaoHelperKt.initInstance(context);

        // Paths are rebuilt on every init, replacing any builder a caller got earlier.
        coverPhotoPath = new StringBuilder();
        coverPhotoPath.append(Environment.getExternalStorageDirectory() + File.separator + "CBlueMusicPlayer" + File.separator + "coverphoto");
        lyricsPath=new StringBuilder();
        lyricsPath.append(Environment.getExternalStorageDirectory() + File.separator + "CBlueMusicPlayer" + File.separator + "lyrics");

        // Any Exception or Error here is only printed. remoteService then keeps its previous
        // value, which is null on a first init.
        try {
            remoteService= new MoreAppsRequest(MoreAppsService.RetrofitFactory.create().create((MoreAppsService.class)));

        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public boolean isInitialized() {
        return context != null;

    }
}
