/*
 * Shows a folder's name, path, song count and last-modified date in a bottom sheet, with an OK
 * button that closes it and logs an analytics event. show puts the folder and screen name into the
 * fragment arguments and adds the sheet under a fixed tag. onCreate reads them back into fields,
 * and setupViews fills the text views from those fields. The fixed tag also stops a second info
 * sheet from opening while one exists.
 */
package bottomsheet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.toh.mp3.music.player.R;
import com.obralix.music.data.models.Folder;
import com.obralix.music.utils.file.FileUtils;

import analytics.FirebaseEvents;
import app.ui.sheet.BaseBottomSheetFragment;

public class FolderInfoDialog extends BaseBottomSheetFragment {

    private Folder folder;
    private String screenName;

    /**
     * Dismisses before logging. screenName is null if the caller passed none, and it is logged as
     * is.
     */
    private void onOkClicked(View v) {
        dismiss();
        FirebaseEvents.logPopupEvent(screenName, "ok", "popup_info");
    }

    public static FolderInfoDialog show(AppCompatActivity activity, Folder folder, String screenName) {
        // SongInfoDialog uses the same tag, so an open sheet of either kind blocks both, and the
        // caller then gets null instead of a dialog.
        if (activity == null || activity.getSupportFragmentManager().findFragmentByTag("BottomSheetInfo") != null)
            return null;
        FolderInfoDialog dialog = new FolderInfoDialog();
        Bundle data = new Bundle();
        // These keys must match the ones onCreate reads, or the fields stay null.
        data.putParcelable("EXTRA_FOLDER", folder);
        data.putString("EXTRA_SCREEN_NAME", screenName);
        dialog.setArguments(data);
        dialog.show(activity.getSupportFragmentManager(), "BottomSheetInfo");
        return dialog;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bottom_sheet_folder_info;
    }

    @Override
    protected void setupData(Bundle extras) {

    }

    @Override
    protected void setupViews(View root) {
        // With no folder, the layout keeps its default texts and OK gets no click listener, so the
        // sheet can only be closed some other way.
        if (folder == null)
            return;
        TextView tvName = root.findViewById(R.id.tv_name);
        TextView tvAudioList = root.findViewById(R.id.tv_audio_list);
        TextView tvLocation = root.findViewById(R.id.tv_location);
        TextView tvModifiedDate = root.findViewById(R.id.tv_modified_date);
        TextView tvOk = root.findViewById(R.id.tv_ok);
        tvName.setText(folder.getName());
        tvLocation.setText(folder.getPath());
        // Shows the number of entries in songIncludeList, which must be non-null here.
        tvAudioList.setText(String.valueOf(folder.songIncludeList.size()));
        // The date comes from the folder path, formatted with the format FileUtils derives from
        // the context.
        tvModifiedDate.setText(FileUtils.formatLastModified(folder.getPath(), FileUtils.getDateFormat(getContext())));
        tvOk.setOnClickListener(v -> onOkClicked(v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // A missing key leaves the field null, which setupViews then treats as no data.
        if (bundle != null && bundle.containsKey("EXTRA_FOLDER")) {
            folder = bundle.getParcelable("EXTRA_FOLDER");
        }

        if (null != bundle && bundle.containsKey("EXTRA_SCREEN_NAME")) {
            screenName = bundle.getString("EXTRA_SCREEN_NAME");
        }
    }
}
