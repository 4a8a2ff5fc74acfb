/*
 * Base dialog for editing audio tags. onCreateDialog inflates the layout from getLayoutRes, binds
 * it with ButterKnife and loads the paths from getFilePaths. If any paths exist, it lets the
 * subclass fill the views through setupViews and wraps them in a dialog. The tag getters read from
 * the first path only, so they need onCreateDialog to have set audioPaths first. onStart sizes the
 * window, and onDestroy releases the binding.
 */
package com.obralix.music.ui.tageditor;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.utility.DebugLog;

import java.io.File;
import java.util.List;

import app.dialog.DialogUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

public abstract class BaseTagEditDialog extends DialogFragment {
	protected Unbinder unbinder;

	/**
	 * Set in onCreateDialog and null before then; the getters below then hit an exception that
	 * their catch turns into null.
	 */
	private List<String> audioPaths;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = null;

		// A layout id of 0 skips inflation and binding, which leaves dialogView null and unbinder
		// unset.
		int layoutRes = getLayoutRes(savedInstanceState);
		if (layoutRes != 0) {
			dialogView = LayoutInflater.from(getContext()).inflate(layoutRes, null);
			unbinder = ButterKnife.bind(this, dialogView);
		}

		audioPaths = getFilePaths();
		// With no paths, no dialog is built and setupViews is never called.
		if (audioPaths.isEmpty()) {
			return null;
		}

		setupViews(savedInstanceState, dialogView);
		return DialogUtils.createDialogBuilder(getActivity())
				.customView(dialogView, false)
				.build();
	}

	/**
	 * On any read failure the path is logged and an empty AudioFile is returned instead of
	 * throwing.
	 */
	private AudioFile readAudioFile(String path) {
		try {
			return AudioFileIO.read(new File(path));
		} catch (Exception e) {
			DebugLog.loge("Could not read audio file " + path);
		}
		return new AudioFile();
	}

    /**
     * Reads the album artist from the first file's tag, creating a default tag when none exists,
     * and any exception yields null. The four getters below follow the same pattern for their own
     * field.
     */
    protected String getAlbumArtist() {
        try {
            return readAudioFile(audioPaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM_ARTIST);
        } catch (Exception ignored) {
        }
        return null;
    }

    protected String getAlbum() {
        try {
            return readAudioFile(audioPaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.ALBUM);
        } catch (Exception ignored) {
        }
        return null;
    }

    protected String getGenre() {
        try {
            return readAudioFile(audioPaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.GENRE);
        } catch (Exception ignored) {
        }
        return null;
    }

    protected String getLyrics() {
        try {
            return readAudioFile(audioPaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.LYRICS);
        } catch (Exception ignored) {
        }
        return null;
    }

    protected String getYear() {
        try {
            return readAudioFile(audioPaths.get(0)).getTagOrCreateAndSetDefault().getFirst(FieldKey.YEAR);
        } catch (Exception ignored) {
        }
        return null;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinder.EMPTY is skipped, and the field is nulled either way, so a second onDestroy
		// does nothing.
		if (unbinder != null && unbinder != Unbinder.EMPTY) {
			unbinder.unbind();
		}
		unbinder = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            if (getActivity() != null && getActivity().getWindow() != null) {
                int width = getActivity().getWindow().getDecorView().getWidth();
                // The width is 80% of the activity's decor view: 1080 px gives 1080 * 8 / 10 =
                // 864. The height wraps the content.
                getDialog().getWindow().setLayout(width * 8 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
	}

	protected abstract void setupViews(Bundle savedInstanceState, View dialogView);

	protected abstract int getLayoutRes(Bundle savedInstanceState);

	protected abstract List<String> getFilePaths();

	public interface TagEditListener {
		void onSuccess();
		void onError();
	}
}
