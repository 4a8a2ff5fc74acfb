package adblock;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.utility.SharedPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Refreshes the ad-block filter list: the setting named by settingKey holds the location of a
 * local filter list (a file path or a file:/content: URI); its text is copied into the ad-block
 * folder, where AdBlocker reads it. Delivers the number of hosts read, 0 when nothing was set or
 * the copy failed.
 */
public class AdBlockLoader extends AsyncTaskLoader<Integer> {

    private final String settingKey;
    private final File dir;

    public AdBlockLoader(Context context, String settingKey, File dir) {
        super(context);
        this.settingKey = settingKey;
        this.dir = dir;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public Integer loadInBackground() {
        String source = SharedPreference.getString(getContext(), settingKey, "");
        if (TextUtils.isEmpty(source) || dir == null || (!dir.exists() && !dir.mkdirs())) {
            return 0;
        }
        Uri uri = source.startsWith("/") ? Uri.fromFile(new File(source)) : Uri.parse(source);
        File tmp = new File(dir, AdBlocker.FILTER_FILE + ".tmp");
        try (InputStream in = getContext().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(tmp)) {
            if (in == null) {
                return 0;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            tmp.delete();
            return 0;
        }
        File target = new File(dir, AdBlocker.FILTER_FILE);
        if (!tmp.renameTo(target)) {
            tmp.delete();
            return 0;
        }
        return new AdBlocker(dir).size();
    }
}
