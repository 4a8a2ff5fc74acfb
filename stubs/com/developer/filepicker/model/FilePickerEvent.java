// Stand-in for com.developer.filepicker.model.FilePickerEvent (the maker's fork of FilePicker; not
// served on Maven Central): the user's actions in the picker, reported for analytics.
package com.developer.filepicker.model;

public enum FilePickerEvent {
    OPEN_FOLDER, BACK, SELECT, CANCEL
}
