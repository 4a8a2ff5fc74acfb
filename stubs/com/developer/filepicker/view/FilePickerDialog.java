// Stand-in for com.developer.filepicker.view.FilePickerDialog (the maker's fork of FilePicker; not
// served on Maven Central): a dialog listing the folders (and files, by selection type) of the
// current directory; tapping a folder opens it, ".." goes up to the root, Select reports the current
// folder (or the tapped file) to the path listener.
package com.developer.filepicker.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.developer.filepicker.model.DialogProperties;
import com.developer.filepicker.model.FilePickerEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A folder-browsing dialog whose views are built in code in onCreate, which then lists currentDir
 * through showDir. Each listing puts ".." first when canGoUp allows (a parent exists and the
 * folder is not rootDir), then name-sorted children, skipping hidden ones unless showHidden is
 * set, with files kept only when selectionType is not 1 and the extension filter accepts them.
 * Tapping a folder relists it and fires BACK or OPEN_FOLDER. Tapping a file, or pressing Select
 * when selectionType is not 0, passes a path to the path listener; a title set before onCreate is
 * stored and applied there.
 */
public class FilePickerDialog extends Dialog {

    public interface OnEventListener {
        void onEvent(FilePickerEvent event);
    }

    public interface OnPathSelectedListener {
        void onPathSelected(String path);
    }

    private final DialogProperties properties;
    private final OnEventListener eventListener;
    private OnPathSelectedListener pathSelectedListener;
    private File currentDir;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView titleView;
    private TextView pathView;
    private CharSequence title;

    public FilePickerDialog(Context context, DialogProperties properties, OnEventListener eventListener) {
        super(context);
        this.properties = properties;
        this.eventListener = eventListener;
        this.currentDir = properties.currentDir != null ? properties.currentDir : properties.startDir;
    }

    public void setOnPathSelectedListener(OnPathSelectedListener listener) {
        this.pathSelectedListener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) titleView.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 16);
        if (properties.backgroundColor != 0) root.setBackground(new ColorDrawable(properties.backgroundColor));
        titleView = new TextView(context);
        titleView.setText(title);
        if (properties.textColor != 0) titleView.setTextColor(properties.textColor);
        root.addView(titleView);
        pathView = new TextView(context);
        if (properties.textSecondaryColor != 0) pathView.setTextColor(properties.textSecondaryColor);
        root.addView(pathView);

        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> onEntryClicked(position));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            fire(FilePickerEvent.CANCEL);
            dismiss();
        });
        Button select = new Button(context);
        select.setText(android.R.string.ok);
        if (properties.accentColor != 0) select.setTextColor(properties.accentColor);
        select.setOnClickListener(v -> {
            fire(FilePickerEvent.SELECT);
            if (properties.selectionType != 0 && pathSelectedListener != null) {
                pathSelectedListener.onPathSelected(currentDir.getAbsolutePath());
            }
        });
        buttons.addView(cancel);
        buttons.addView(select);
        root.addView(buttons);
        setContentView(root);
        showDir(currentDir);
    }

    private boolean canGoUp() {
        File root = properties.rootDir;
        return currentDir.getParentFile() != null && (root == null || !currentDir.equals(root));
    }

    private void showDir(File dir) {
        currentDir = dir;
        entries.clear();
        List<String> names = new ArrayList<>();
        if (canGoUp()) {
            entries.add(dir.getParentFile());
            names.add("..");
        }
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                if (!properties.showHidden && child.isHidden()) continue;
                if (child.isDirectory() || (properties.selectionType != 1 && accepts(child))) {
                    entries.add(child);
                    names.add(child.isDirectory() ? child.getName() + "/" : child.getName());
                }
            }
        }
        pathView.setText(dir.getAbsolutePath());
        adapter.clear();
        adapter.addAll(names);
    }

    private boolean accepts(File file) {
        if (properties.filter == null) return true;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String ext : properties.filter) {
            if (name.endsWith("." + ext.toLowerCase(Locale.ROOT))) return true;
        }
        return false;
    }

    private void onEntryClicked(int position) {
        File entry = entries.get(position);
        if (entry.isDirectory()) {
            boolean up = canGoUp() && position == 0;
            fire(up ? FilePickerEvent.BACK : FilePickerEvent.OPEN_FOLDER);
            showDir(entry);
        } else if (pathSelectedListener != null) {
            fire(FilePickerEvent.SELECT);
            pathSelectedListener.onPathSelected(entry.getAbsolutePath());
        }
    }

    private void fire(FilePickerEvent event) {
        if (eventListener != null) eventListener.onEvent(event);
    }
}
