/*
 * Shows an input dialog for editing a search phrase and passes the trimmed new phrase to a
 * callback. Every text change decides again whether the confirm button is enabled, so it stays off
 * until the text differs from the current keyword and is not empty. Auto-dismiss is off, so
 * confirm and cancel close the dialog themselves. Confirm trims the text and rejects a blank
 * result with a toast, leaving the dialog open. Otherwise it invokes the callback, hides the
 * keyboard, dismisses the dialog and logs the click. Any dismissal also tries to hide the
 * keyboard.
 */
package ui.searchdialog

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.text.TextUtils
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.toh.mp3.music.player.R
import com.obralix.music.firebase.events.screen_event.audio.AudioSearchCover
import com.obralix.music.utils.MusicUtils
import com.utility.UtilsLib
import analytics.FirebaseEvents
import app.dialog.DialogUtils

object SearchPhraseDialog {
    fun show(mContext: Context, currentKeyWord: String, callback: ((newPhrase: String) -> Unit)?) {
        val searchPhraseDialog = DialogUtils.createDialogBuilder(mContext)
            .title(R.string.txt_edit_search_phrase)
            .inputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
            .autoDismiss(false)
            .input(mContext.getString(R.string.str_search_phrase), currentKeyWord) { dialog, input: CharSequence ->
                updatePositiveEnabled(currentKeyWord, dialog, input)
            }
            .negativeText(R.string.str_msg_cancel)
            .onNegative { dialog: MaterialDialog, _: DialogAction -> onCancel(mContext, dialog) }
            .alwaysCallInputCallback()
            .positiveText(R.string.str_lbl_change)
            .onPositive { dialog: MaterialDialog, _: DialogAction ->
                onConfirm(mContext, callback, dialog)
            }

        // Any failure while building or showing the dialog is printed, and the dialog is then not
        // shown.
        try {
            val dialog = searchPhraseDialog.build()
            // Starts disabled because the field opens holding currentKeyWord, which cannot be
            // confirmed unchanged.
            dialog.getActionButton(DialogAction.POSITIVE).isEnabled = false

            dialog.setOnDismissListener { di ->
                onDismiss(dialog, di)
            }

            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onConfirm(
        context: Context,
        callback: ((newPhrase: String) -> Unit)?,
        dialog: MaterialDialog
    ) {
        val edittext = dialog.inputEditText ?: return
        // Trims leading and trailing characters whose codes are at or below the space character.
        // start walks right to the first visible character, then end walks left to the last one.
        // For example, "  rock " gives start 2 and end 5, so the result is "rock".
        var start = 0
        var end = edittext.text.length - 1
        var startFound = false
        while ((start <= end)) {
            val currentChar = if (startFound) end else start
            val isEmptyChar = edittext.text[currentChar].code <= ' '.code
            if (!startFound) {
                if (!isEmptyChar) {
                    startFound = true
                } else {
                    start++
                }
            } else {
                if (!isEmptyChar) {
                    break
                }
                end--
            }
        }
        // Empty or all-blank text leaves start past end, with start equal to the length and end
        // one less, so this yields an empty string.
        val validText = edittext.text.subSequence(start, end + 1).toString()
        if (validText.isEmpty()) {
            MusicUtils.showToastRes(
                context,
                R.string.msg_field_empty,
                "search_phrase_not_empty"
            )
            return
        }
        // The callback is called before the keyboard is hidden and the dialog closes.
        callback?.invoke(validText)

        UtilsLib.hideKeyboard(context, edittext)
        DialogUtils.dismissSafely(context, dialog)
        FirebaseEvents.logClickEvent(AudioSearchCover.POPUP_EDIT_SEARCH_PHRASE_CHANGE)
    }

    private fun onCancel(context: Context, dialog: MaterialDialog) {
        UtilsLib.hideKeyboard(context, dialog.inputEditText)
        dialog.dismiss()
        FirebaseEvents.logClickEvent(AudioSearchCover.POPUP_EDIT_SEARCH_PHRASE_CANCEL)
    }

    private fun onDismiss(dialog: MaterialDialog, di: DialogInterface) {
        try {
            // ownerActivity may be unset, and any exception here is printed rather than rethrown.
            UtilsLib.showOrHideKeyboard(dialog.ownerActivity, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updatePositiveEnabled(keyWord: String, dialog: MaterialDialog, input: CharSequence) {
        // Whitespace-only input still enables the button, and onConfirm rejects it after trimming.
        val enableBtn = !TextUtils.equals(keyWord, input) && !TextUtils.isEmpty(input)
        dialog.getActionButton(DialogAction.POSITIVE).isEnabled = enableBtn
    }
}
