// Stand-in for com.yalantis.ucrop.UCropActivity (the maker's fork of uCrop, with IFirebaseEvents and
// these static settings; the fork is not served on Maven Central): shows the picture and the ratios
// offered, then crops the largest centred area of the chosen ratio, scales it down to the maximum
// size and writes it as JPEG to the output uri.
package com.yalantis.ucrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.yalantis.ucrop.model.AspectRatio;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UCropActivity extends AppCompatActivity {
    public static String banner_id;
    public static boolean canShowAds;
    public static boolean testAds;
    public static String editTextTitle;
    public static String rotatetxt;
    public static String zoomtxt;

    public IFirebaseEvents iFirebaseEvents;

    private Uri inputUri;
    private Uri outputUri;
    private Bitmap source;
    private float ratioX;
    private float ratioY;
    private long openedAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openedAt = SystemClock.elapsedRealtime();
        Intent intent = getIntent();
        inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (editTextTitle != null) {
            TextView title = new TextView(this);
            title.setText(editTextTitle);
            root.addView(title);
        }
        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        ArrayList<AspectRatio> ratios = intent.getParcelableArrayListExtra(UCrop.EXTRA_ASPECT_RATIO_OPTIONS);
        if (ratios != null && !ratios.isEmpty()) {
            int selected = intent.getIntExtra(UCrop.EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, 0);
            selectRatio(ratios.get(Math.max(0, Math.min(selected, ratios.size() - 1))));
            LinearLayout row = new LinearLayout(this);
            for (AspectRatio ratio : ratios) {
                TextView item = new TextView(this);
                item.setText(ratio.getAspectRatioTitle());
                item.setPadding(24, 16, 24, 16);
                item.setOnClickListener(v -> {
                    selectRatio(ratio);
                    if (iFirebaseEvents != null) iFirebaseEvents.onCropClickEvent(ratio);
                });
                row.addView(item);
            }
            HorizontalScrollView scroll = new HorizontalScrollView(this);
            scroll.addView(row);
            root.addView(scroll);
        }
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> cropAndSave());
        root.addView(done);
        setContentView(root);

        try {
            source = decode(inputUri);
            preview.setImageBitmap(source);
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void selectRatio(AspectRatio ratio) {
        ratioX = ratio.getAspectRatioX();
        ratioY = ratio.getAspectRatioY();
    }

    /**
     * Decodes at most about 2048 px on the longer side.
     */
    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 2048) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IllegalArgumentException("Cannot decode " + uri);
            return bitmap;
        }
    }

    /**
     * This stub always cuts the largest centred area of the chosen ratio, with no way to adjust
     * it. In uCrop the user first moves, scales and rotates the picture under the crop frame. For
     * example, a 4000 by 3000 picture with ratio 1:1 gives a 3000 by 3000 crop starting 500 px
     * from the left.
     */
    private void cropAndSave() {
        if (source == null) return;
        try {
            int w = source.getWidth();
            int h = source.getHeight();
            int cropW = w;
            int cropH = h;
            if (ratioX > 0 && ratioY > 0) {
                if (w * ratioY > h * ratioX) cropW = Math.round(h * ratioX / ratioY);
                else cropH = Math.round(w * ratioY / ratioX);
            }
            Bitmap cropped = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            int maxW = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
            int maxH = getIntent().getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);
            if (maxW > 0 && maxH > 0 && (cropW > maxW || cropH > maxH)) {
                float scale = Math.min((float) maxW / cropW, (float) maxH / cropH);
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropW * scale)), Math.max(1, Math.round(cropH * scale)), true);
            }
            try (OutputStream out = getContentResolver().openOutputStream(outputUri)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Only the output uri is returned here. uCrop's result also carries the crop's aspect
            // ratio, its width and height, and its offset.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri));
            finish();
        } catch (Exception e) {
            finishWithError(e);
        }
    }

    private void finishWithError(Throwable error) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, error));
        finish();
    }

    @Override
    protected void onDestroy() {
        if (iFirebaseEvents != null) iFirebaseEvents.onClosed((SystemClock.elapsedRealtime() - openedAt) / 1000);
        super.onDestroy();
    }
}
