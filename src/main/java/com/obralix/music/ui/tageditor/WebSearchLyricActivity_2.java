/*
 * Opens a browser fragment that runs a web search for lyrics, and watches the clipboard so copied
 * text can be edited and saved as the song's lyric. startSearch and startSearchFromContainer pack
 * the query, song, title and old lyric into the intent, and onCreate reads them and adds the
 * browser fragment. While the activity is started, each clipboard change with non-empty text opens
 * an edit dialog. Saving writes the lyric on a background thread and then finishes the activity.
 * An intro bottom menu is requested at most once per instance.
 */
package com.obralix.music.ui.tageditor;

import lyrics.LyricResult;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.di.AppModule;
import app.dialog.DialogDismissListener;
import app.dialog.DialogUtils;

import analytics.AdsRemoteConfig;
import analytics.FirebaseEvents;

import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FragmentUtils;
import com.toh.mp3.music.player.R;
import com.obralix.music.data.local.preference.PreferenceHelper;
import com.obralix.music.data.models.Lyric;
import com.obralix.music.data.models.Song;
import com.obralix.music.firebase.events.screen_event.audio.AudioSearchLyricBrowser;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.browser.BrowserFragment;
import com.obralix.music.ui.player.LyricDialogs;
import com.obralix.music.ui.search.SearchType;
import com.obralix.music.utils.bottommenu.ui.CommonBottomMenuDialog;
import com.obralix.music.utils.FragmentNavigator;
import com.obralix.music.utils.IntentBundleExtrasKt;

public class WebSearchLyricActivity_2 extends BaseActivity implements ClipboardManager.OnPrimaryClipChangedListener {
	/**
	 * Search text from the intent, also reused by browserReceiver to open another browser
	 * fragment.
	 */
	private String query;
	/**
	 * Lyric passed by the launcher; it is placed before the copied text in the edit dialog.
	 */
	private String lyric;
	private Song song;
	/**
	 * True when launched with a lyrics container extra; it suppresses the intro menu.
	 */
	private boolean fromLyricsContainer = false;

	/**
	 * Each broadcast adds another browser fragment for the same query over the content view.
	 */
	private final BroadcastReceiver browserReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FragmentNavigator.addFragment(WebSearchLyricActivity_2.this,
					BrowserFragment.newInstance(BrowserFragment.BrowserSearchType.GOOGLE_SEARCH, SearchType.LYRICS, query), android.R.id.content,
					false, false);
		}
	};

	@Override
	protected String getScreenName() {
		return "search_lyric_browser";
	}

	/**
	 * Called by saveAndDismiss after the save starts, and does nothing here.
	 */
	public void onLyricSaved() {

	}

	private ClipboardManager clipboardManager;

	/**
	 * The edit dialog currently or last shown; checkClipboard uses it so a second one is not
	 * opened.
	 */
	private MaterialDialog dialog;

	private void checkClipboard(ClipboardManager clipboard) {
		if (clipboard == null)
			return;

		final String copiedLyric = getClipboardText();

		// While a dialog is showing, or when the clipboard text is empty, nothing happens, so
		// repeated copies during editing do not stack dialogs.
		if ((dialog != null && dialog.isShowing()) || TextUtils.isEmpty(copiedLyric))
			return;

		showEditLyricDialog(copiedLyric);
	}

	public static void startSearch(Context context,Song song, String title, String keyTitle, String artistName, String oldLyric) {
		Intent intent = new Intent(context, WebSearchLyricActivity_2.class);
		// For keyTitle "Song" and artistName "Band" the query becomes "Lyrics Song - Band".
		intent.putExtra("query", "Lyrics " + keyTitle + " - " + artistName);
		intent.putExtra("song", song);
		intent.putExtra("title", title);
		intent.putExtra("lyric", oldLyric);
		context.startActivity(intent);
	}

	private void showEditLyricDialog(final String copiedLyric) {
		MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_edit_lyric, null);

		// The dialog view is wrapped in a FrameLayout with 8 dp top and bottom padding. It is then
		// passed to the builder as a custom view wrapped in a scroll view.
		FrameLayout frameLayout = new FrameLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		frameLayout.setLayoutParams(layoutParams);
		int padding = ConvertUtils.dp2px(8.f);
		frameLayout.setPadding(0, padding, 0, padding);
		frameLayout.addView(view);

		EditText edtLyric = view.findViewById(R.id.ed_lyric_content);
		// The old lyric comes first and the copied text second, with no separator.
		edtLyric.setText(lyric + copiedLyric);

		builder.customView(frameLayout, true);

		TextView title = view.findViewById(io.paperdb.R.id.title);
		title.setText(R.string.str_edit_lyrics_txt);

		View ivClear = view.findViewById(R.id.iv_clear);
		ivClear.setOnClickListener(v -> clearText(edtLyric, v));

		View ivPaste = view.findViewById(R.id.iv_copy_paste);
		// Paste appends the text captured when the dialog opened, not whatever the clipboard holds
		// now.
		ivPaste.setOnClickListener(v -> pasteText(copiedLyric, edtLyric, v));

		View tvDiscard = view.findViewById(R.id.tv_discard);
		tvDiscard.setOnClickListener(v -> onDiscardClicked(v));

		View tvSave = view.findViewById(R.id.tv_save);
		tvSave.setOnClickListener(v -> onSaveClicked(edtLyric, v));

		View imageView = view.findViewById(R.id.iv_search);
		final int fakeMaxLength = 4000;
		// The filter caps input at 4000 characters; the watcher below shows a toast when the
		// trimmed text reaches that length.
		edtLyric.setFilters(new InputFilter[]{new InputFilter.LengthFilter(fakeMaxLength)});
		imageView.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(edtLyric.getText().toString())) {
			// Places the cursor after the prefilled text.
			edtLyric.setSelection(edtLyric.getText().length());
		}

		// Stored before the watcher is added, so checkClipboard can see the dialog is showing.
		dialog = builder.show();

		if (dialog.getWindow() != null)
			dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable._bg_dialog));

		edtLyric.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The filter stops input at 4000, so this fires whenever an edit leaves the
				// trimmed text at the cap.
				if (getContextRef() != null && edtLyric.getText().toString().trim().length() >= fakeMaxLength) {
					Toast.makeText(getContextRef(), R.string.lyric_to_long, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private static void clearText(EditText editText, View view) {
		editText.setText("");
	}

	private static void pasteText(String copiedText, EditText editText, View view) {
		if (!TextUtils.isEmpty(copiedText)) {
			editText.append(copiedText);
		}
	}

	private void onDiscardClicked(View view) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void onSaveClicked(EditText edtLyric, View view) {
		if (dialog != null) {
			// Empty text is passed on too, because saveLyric rejects only null.
			saveAndDismiss(dialog, edtLyric.getText().toString());
		}
	}

	public static void startSearchFromContainer(Context context,Song song, String title, LyricResult lyricResult) {
		Intent intent = new Intent(context, WebSearchLyricActivity_2.class);
		intent.putExtra("EXTRA_LYRICS_CONTAINER", lyricResult);
		// The query comes from the container result and the old lyric is blank, so the dialog
		// holds only the copied text.
		intent.putExtra("query", lyricResult.query);
		intent.putExtra("song", song);
		intent.putExtra("title", title);
		intent.putExtra("lyric", "");
		context.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// A bottom menu or common dialog fragment, if present, is removed and takes the whole back
		// press.
		Fragment mBottomSheetDialogFragment = FragmentUtils.findFragment(getSupportFragmentManager(), "CommonBottomMenuDialog");
        if (mBottomSheetDialogFragment == null)
            mBottomSheetDialogFragment = FragmentUtils.findFragment(getSupportFragmentManager(), "CommonDialogFragment");
		if (mBottomSheetDialogFragment != null) {
			FragmentUtils.remove(mBottomSheetDialogFragment);
			return;
		}

		Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment instanceof BaseFragment) {
			BaseFragment baseFragment = (BaseFragment) fragment;
			// When the fragment's canGoBack returns true, the press ends here; otherwise the
			// activity finishes.
			if (baseFragment.canGoBack()) {
				return;
			}
            finish();
        } else {
            // Without a BaseFragment in the content container, default back handling applies.
            super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Flag 0 pops entries above the one named "CommonBottomMenuDialog" and keeps that entry.
		getSupportFragmentManager().popBackStack("CommonBottomMenuDialog", 0);

		setContentView(R.layout.activity_web_search);
		Intent intent = getIntent();
		song = intent.getParcelableExtra("song");
		query = intent.getStringExtra("query");
		lyric = intent.getStringExtra("lyric");
		LyricResult lyricResult = IntentBundleExtrasKt.getParcelableExtra(intent, "EXTRA_LYRICS_CONTAINER", LyricResult.class);
		// The presence of the container extra sets fromLyricsContainer, which showBottomMenu
		// reads.
		fromLyricsContainer = lyricResult != null;

		FirebaseEvents.logExtraEvent("lyrics", "search_on_web");
		FragmentNavigator.addFragment(this,
				BrowserFragment.newInstanceForLyrics(BrowserFragment.BrowserSearchType.GOOGLE_SEARCH, SearchType.LYRICS, query, lyricResult),
				android.R.id.content, false, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any failure while removing the listener is printed and ignored.
		try {
			if (getClipboardManager() != null) {
				getClipboardManager().removePrimaryClipChangedListener(this);
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			FirebaseEvents.logClickEvent(AudioSearchLyricBrowser.SEARCH_LYRICS_HOME);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrimaryClipChanged() {
		// Every clipboard change goes through checkClipboard, which decides whether to open the
		// dialog.
		checkClipboard(getClipboardManager());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so the listener is added here each time
		// and removed in onStop. showBottomMenu has its own guard.
		showBottomMenu();
		registerClipListener();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removing the listener here means copies made while the activity is stopped open no
		// dialog.
		if (getClipboardManager() != null)
			getClipboardManager().removePrimaryClipChangedListener(this);
	}

	CommonBottomMenuDialog bottomMenuDialog = null;
	boolean bottomMenuShown = false;
	/**
	 * Called once when the intro menu is dismissed, then cleared.
	 */
	public DialogDismissListener dismissListener = null;

	private void showBottomMenu() {
		// Ensure only shown once
        if (bottomMenuShown) {
            return;
        }

		// All three conditions must hold for the intro menu.
		if (PreferenceHelper.isSearchOnlineGuideEnabled(this) && AdsRemoteConfig.getInstance().isShowGuideSearchOnline() && !fromLyricsContainer) {
			CommonBottomMenuDialog dialog = LyricDialogs.createIntroDialog(this);
			if (dialog != null) {
				dialog.setDismissListener(dialog1 -> WebSearchLyricActivity_2.this.onBottomMenuDismissed(dialog1));
				bottomMenuDialog = dialog;
				// Set only when a dialog was returned, so a null result lets a later onStart try
				// again.
				bottomMenuShown = true;
			}
		}
	}

	private ClipboardManager getClipboardManager() {
		// The service is looked up once and cached; the field stays null if the service is not a
		// ClipboardManager.
		if (clipboardManager == null) {
			Object object = getSystemService(Context.CLIPBOARD_SERVICE);
			if (object instanceof ClipboardManager) {
				clipboardManager = (ClipboardManager) object;
			}
		}
		return clipboardManager;
	}

	private String getClipboardText() {
		// Reads the cached field directly, so getClipboardManager must have run first, as
		// registerClipListener does.
		if (clipboardManager != null && clipboardManager.hasPrimaryClip()
				&& clipboardManager.getPrimaryClipDescription() != null) {
			try {
                // Only plain-text or HTML clips are accepted, and only the first item's text is
                // returned. Any other type, or any exception, gives "".
                if ((clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                        || clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML))
                        && clipboardManager.getPrimaryClip().getItemCount() > 0) {
					return clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                }
			} catch (Exception ignore) {
            }
		}
		return "";
	}

	private void registerClipListener() {
		if (getClipboardManager() != null)
			getClipboardManager().addPrimaryClipChangedListener(this);
	}

	private void onBottomMenuDismissed(DialogInterface di) {
        if (dismissListener != null) {
            dismissListener.onDialogDismissed(di);
        }
		// The listener is cleared after one call.
		dismissListener = null;
		bottomMenuDialog = null;
	}

	public void saveLyric(String lyric) {
		if (lyric == null) {
			return;
		}

		// The database write runs off the main thread; a null lyric is ignored.
		new Thread(() -> saveLyricAndFinish(lyric)).start();
	}

	private void saveLyricAndFinish(String lyric) {
		// Without a DAO helper or a song nothing is saved, but the activity still finishes.
		if (AppModule.getInstance().getDaoHelper() != null && song != null) {
			AppModule.getInstance().getDaoHelper()
					.saveLyric(new Lyric(song.getKeyMapping(), lyric, String.valueOf(song.getId())));
		}
		// finish is posted back to the UI thread because this method runs on the worker thread.
		runOnUiThread(this::finish);
	}

	private void saveAndDismiss(Dialog dialog, String editText) {
		saveLyric(editText);
		dialog.dismiss();
		// saveLyric returns as soon as its thread starts, so dismiss and onLyricSaved run before
		// the write completes.
		onLyricSaved();
	}
}
