/*
 * Collects a name and a kind, then calls the listener with the trimmed name and the spinner
 * position as the kind before dismissing itself.
 */
package com.obralix.music.ui.editor;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import butterknife.ButterKnife;

import com.toh.mp3.music.player.R;

/**
 * Asks for the name and kind (music, alarm, notification, ringtone) of the cut file.
 */
public class FileSaveDialog extends Dialog {
    /**
     * The kind is the spinner position, so these values must follow the order of the entries in
     * R.array.tools_file_kinds.
     */
    public static final int FILE_KIND_MUSIC = 0;
    public static final int FILE_KIND_ALARM = 1;
    public static final int FILE_KIND_NOTIFICATION = 2;
    public static final int FILE_KIND_RINGTONE = 3;

    public interface OnSaveListener {
        void onSave(String name, int kind);
    }

    Spinner mTypeSpinner;
    EditText mFilename;
    ImageButton btnClear;

    private final OnSaveListener listener;

    public FileSaveDialog(Context context, String defaultName, OnSaveListener listener) {
        super(context);
        this.listener = listener;
        setContentView(R.layout.dialog_file_save);
        ButterKnife.bind(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                context.getResources().getStringArray(R.array.tools_file_kinds));
        mTypeSpinner.setAdapter(adapter);
        mTypeSpinner.setSelection(FILE_KIND_RINGTONE);
        mFilename.setText(defaultName);
    }

    void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is hidden while the field is empty but keeps its space in the layout,
        // since INVISIBLE is used rather than GONE.
        btnClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    void onSave(View view) {
        // The clear button shares this handler; it empties the field and leaves the dialog open.
        if (view.getId() == R.id.btnClear) {
            mFilename.setText("");
            return;
        }
        String name = mFilename.getText().toString().trim();
        // A blank or all-space name does nothing, and the dialog stays open.
        if (name.isEmpty()) return;
        listener.onSave(name, mTypeSpinner.getSelectedItemPosition());
        dismiss();
    }

    void onCancel(View view) {
        dismiss();
    }
}
