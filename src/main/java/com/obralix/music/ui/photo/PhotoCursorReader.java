/*
 * Turns the rows of a MediaStore image cursor into Photo objects and appends them to the list the
 * caller passes in. The public entry point hands off to a private reader. That reader looks up
 * eight column indexes once, then walks the cursor forward from its current position. It skips
 * rows with an empty path, with a missing file on versions before Android 11, or with a size of
 * zero or less. Any exception stops the reading and is logged, and the same list comes back with
 * whatever was added before the failure.
 */
package com.obralix.music.ui.photo;

import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import com.obralix.music.data.models.photo.Photo;
import com.utility.DebugLog;

import java.io.File;
import java.util.List;

import kotlin.text.StringsKt;

public final class PhotoCursorReader {

    public static List<Photo> loadPhotos(List<Photo> photos, Cursor cursor) {
        return readPhotos(photos, cursor);
    }

    private static List<Photo> readPhotos(List<Photo> photos, Cursor cursor) {
        try {
            // getColumnIndexOrThrow throws if the cursor's projection lacks any of these columns,
            // which lands in the catch below before any row is read.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
            int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
            // The value later passed as the taken time comes from the DATE_ADDED column.
            int dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
            int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);

            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                String fileName = cursor.getString(nameColumn);
                if (fileName == null) {
                    fileName = "";
                }
                // The title drops only the last extension, so "beach.photo.jpg" gives
                // "beach.photo", and a name with no dot is kept whole.
                String title = StringsKt.substringBeforeLast(fileName, '.', fileName);
                String path = cursor.getString(dataColumn);
                if (path == null) {
                    path = "";
                }
                // A null path was turned into an empty string above, so both null and empty paths
                // are skipped here.
                if (path.length() == 0) continue;

                // Before Android 11 a row is also skipped when no file exists at its path; from
                // Android 11 on, this file check is not made.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !new File(path).exists()) {
                    continue;
                }
                char sep = File.separatorChar;
                // For "/sdcard/DCIM/a.jpg", folderPath becomes "/sdcard/DCIM" and folderName
                // becomes "DCIM"; a path with no separator becomes its own folderPath, with an
                // empty folderName.
                String folderPath = StringsKt.substringBeforeLast(path, sep, path);
                String folderName = StringsKt.substringAfterLast(folderPath, sep, "");

                int size = cursor.getInt(sizeColumn);
                long modified = cursor.getLong(dateModifiedColumn);
                int width = cursor.getInt(widthColumn);
                int height = cursor.getInt(heightColumn);
                long taken = cursor.getLong(dateTakenColumn);
                // Values above the int range are taken as milliseconds and converted to seconds
                if (taken > Integer.MAX_VALUE) {
                    // For example, a value of 5000000000 becomes 5000000.
                    taken /= 1000;
                }

                // Size is read as an int, and rows whose size reads as zero or less are dropped
                // only after all of their columns have been read.
                if (size <= 0) continue;
                // Both boolean arguments are false for every photo built here.
                Photo photo = new Photo(
                        id,
                        title,
                        path,
                        size,
                        taken,
                        modified,
                        folderName,
                        folderPath,
                        false,
                        false,
                        width,
                        height
                );
                // Appends to the caller's own list, so the caller sees the additions even if a
                // later row throws.
                photos.add(photo);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
        return photos;
    }
}
