package com.obralix.music.ui.editor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.utils.MusicUtils;

/**
 * This activity provides: <br/>
 * <li>
 * Allow user choose a contact to set ringtone
 * </li>
 */

public class ChooseContactActivity extends BaseActivity {

	/**
	 * Null until READ_CONTACTS is granted and initContactList succeeds; every use below checks for
	 * null first.
	 */
	private SimpleCursorAdapter contactAdapter;
	/**
	 * Ringtone to assign, taken from the launching intent's data; when null, picking a contact
	 * does nothing.
	 */
	private Uri ringtoneUri;

	@BindView(R.id.search_filter)
	AutoCompleteTextView mEditText;
	@BindView(R.id.layout_search)
	LinearLayout mLayoutSearch;
	@BindView(R.id.btn_delete_search)
	ImageView mDeleteBtn;
	@BindView(R.id.tool_bar)
	Toolbar mToolbar;
	@BindView(R.id.list)
	ListView mListView;

	/**
	 * Set contact ringtone
	 */
	private void setContactRingtone() {
		// Reads the contact id and name from the adapter cursor's current row, writes the
		// ringtone, shows a toast with the name and closes the screen.
		if (contactAdapter != null && ringtoneUri != null) {
			Cursor cursor = contactAdapter.getCursor();
			String contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
			String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			Uri uri = Uri.withAppendedPath(getContactsUri(), contactId);
			ContentValues values = new ContentValues();
			values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
			getContentResolver().update(uri, values, null, null);
			MusicUtils.showToastWithAnalytics(ChooseContactActivity.this, getString(R.string
					.str_success_contact_ringtone) + " " + name, "success_ringtone");
			finish();
		}
	}

	/**
	 * Queries the contacts whose display name contains the given filter.
	 *
	 * @param filter Text to look for inside the contact display name, can be
	 *               empty string to return all contacts
	 * @return The newly created {@link Cursor} to be used by the caller
	 */
	private Cursor queryContacts(String filter) {
		String where = null;
		String[] whereArgs = null;
		// A null or empty filter leaves where and whereArgs null, so every contact is returned.
		if (filter != null && filter.length() > 0) {
			where = "(DISPLAY_NAME LIKE ?)";
			// The filter is passed as a bound argument, not spliced into the SQL; "ann" becomes
			// "%ann%" to match anywhere in the name.
			whereArgs = new String[]{"%" + filter + "%"};
		}
		// Starred contacts come first, then the most contacted, then the most recent, then by
		// name. The caller owns the returned cursor.
		return getContentResolver().query(getContactsUri(), new String[]{
						ContactsContract.Contacts._ID,
						ContactsContract.Contacts.CUSTOM_RINGTONE,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.LAST_TIME_CONTACTED,
						ContactsContract.Contacts.STARRED,
						ContactsContract.Contacts.TIMES_CONTACTED
				}, where, whereArgs,
				"STARRED DESC, TIMES_CONTACTED DESC, LAST_TIME_CONTACTED DESC, DISPLAY_NAME ASC");
	}

	/**
	 * Sets up the {@link ListView} which will be used to show matched
	 * {@link ContactsContract.Contacts}
	 */
	private void initContactList() {
		// A SecurityException is only logged; the adapter then stays null and the list stays
		// empty.
		try {
			// Starts with every contact (empty filter). Flag 0 turns off auto-requery; the cursor
			// is swapped in afterTextChanged and closed in onDestroy.
			contactAdapter = new SimpleCursorAdapter(this, R.layout.item_contact_row,
					queryContacts(""),
					new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE,
							ContactsContract.Contacts.STARRED,
							ContactsContract.Contacts.DISPLAY_NAME
					},
					new int[]{R.id.row_ringtone, R.id.row_starred, R.id.row_display_name}, 0);
			contactAdapter.setViewBinder((view, cursor, columnIndex) ->
					bindContactRow(view, cursor, columnIndex)
			);
			mListView.setAdapter(contactAdapter);
			mListView.setOnItemClickListener((parent, view, position, id) ->
					onContactItemClick(parent, view, position, id));
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get the contacts {@link Uri} to query: the Contacts Provider 2 URI when
	 * available, otherwise the default Contacts Provider URI.
	 *
	 * @return The {@link Uri} to query
	 */
	private Uri getContactsUri() {
		if (isContactsProviderAvailable()) {
			return Uri.parse("content://com.android.contacts/contacts");
		} else {
			return ContactsContract.Contacts.CONTENT_URI;
		}
	}

	/**
	 * Whether the new contacts provider is used; always true.
	 */
	private boolean isContactsProviderAvailable() {
		return true;
	}

	/**
	 * Process items from the {@link Cursor} when needed for the list rows
	 *
	 * @param view        {@link View} that needs the data
	 * @param cursor      {@link Cursor} that contains all the information
	 * @param columnIndex The index of the requested data
	 * @return Whether or not this function handled the binding, if false then
	 * let the {@link SimpleCursorAdapter} try
	 * @see ContactsContract.Contacts#CUSTOM_RINGTONE
	 * @see ContactsContract.Contacts#DISPLAY_NAME
	 * @see ContactsContract.Contacts#STARRED
	 */
	private static boolean bindContactRow(View view, Cursor cursor, int columnIndex) {
		// Returning true for the ringtone and starred columns stops the adapter's default binding;
		// the ringtone view is shown only for a contact with a ringtone. Display name returns false
		// and gets plain text binding.
		final String columnName = cursor.getColumnName(columnIndex);
		final String value = cursor.getString(columnIndex);
		if (columnName.equals(ContactsContract.Contacts.CUSTOM_RINGTONE)) {
			view.setVisibility(value != null ? View.VISIBLE : View.GONE);
			return true;
		} else if (columnName.equals(ContactsContract.Contacts.STARRED)) {
			return true;
		}

		return false;
	}

	/**
	 * Handles the process when a contact is clicked
	 */
	private void onContactItemClick(AdapterView parent, View view, int position, long id) {
		contactAdapter.getCursor().moveToPosition(position);
		setContactRingtone();
	}

	@OnClick(R.id.btn_delete_search)
	public void onClick(View view) {
		// Clearing the text fires the text watcher, which requeries with an empty filter and hides
		// this button.
		if (view.getId() == R.id.btn_delete_search) {
			mEditText.setText("");
		}
	}

	@OnTextChanged(R.id.search_filter)
	public void afterTextChanged(Editable s) {
		// Each change replaces the cursor, and changeCursor closes the old one. Nothing happens
		// before the permission is granted.
		if (contactAdapter != null) {
			contactAdapter.changeCursor(queryContacts(s.toString()));
			int countSearch = contactAdapter.getCount();
			// A toast is shown for every change whose filter matches nothing.
			if (countSearch == 0) {
				MusicUtils.showToastRes(ChooseContactActivity.this, R.string.str_s_no_contact_found, "no_contact_found");
			}
		}
	}

	public void checkContactPermission() {
		// Below API 23 the permission is granted at install, so the list is set up at once.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && ContextCompat
				.checkSelfPermission(this,
						android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

			// Permission is not granted
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
				// Both branches use request code 9992, which onRequestPermissionsResult matches.
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 9992);
			} else {
				ActivityCompat
						.requestPermissions(this,
								new String[]{Manifest.permission.READ_CONTACTS},
								9992);
			}
		} else {
			// Permission has already been granted
			initContactList();
		}
	}

	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_ringtone);
		setTitle(R.string.str_choose_contact_title);
		ringtoneUri = getIntent().getData();
		ButterKnife.bind(this);
		updateTheme(findViewById(com.utility.R.id.container));
		setSupportActionBar(mToolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.str_choose_contact_title);
			enableHomeAsUp();
		}

		// Runs last, after ButterKnife binding, because initContactList uses mListView.
		checkContactPermission();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_choose_contact, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contactAdapter != null) {
			// Closes only the adapter's current cursor; earlier ones were closed by changeCursor.
			Cursor cursor = contactAdapter.getCursor();
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == R.id.act_search) {
			// The search action toggles the search bar and shows or hides the keyboard to match.
			if (mLayoutSearch.isShown()) {
				mLayoutSearch.setVisibility(View.GONE);
				// Hide the virtual keyboard
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context
						.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
			} else {
				mLayoutSearch.setVisibility(View.VISIBLE);
				mEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) mEditText.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			return true;
		}

		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
			grantResults) {
		// Make sure it's our original READ_CONTACTS request
		switch (requestCode) {
			case 9992:
				// An empty result means the request was cancelled, and it is treated as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initContactList();
				} else {
					MusicUtils.showToastRes(ChooseContactActivity.this, R.string
							.str_lbl_no_permission_for_contacts, "no_permis_cont");
				}
				break;
			default:
				break;
		}
	}

	@OnTextChanged(R.id.search_filter)
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear button is shown only while there is text.
		if (s.length() > 0) {
			mDeleteBtn.setVisibility(View.VISIBLE);
		} else {
			mDeleteBtn.setVisibility(View.GONE);
		}
	}

}
