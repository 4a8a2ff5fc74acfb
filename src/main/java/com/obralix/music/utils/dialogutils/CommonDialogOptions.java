/*
 * Holds what CommonDialogFragment needs to build one dialog, filled in through the nested Builder.
 * The title and cancelable flag are fixed. The custom view, top-right option and action options
 * can later be dropped, either by destroy or, for the view, once it detaches from a window. After
 * the view leaves its first window, getCustomView returns null.
 */
package com.obralix.music.utils.dialogutils;

import android.content.Context;
import android.view.View;

import com.blankj.utilcode.util.Utils;

import java.io.Serializable;

public class CommonDialogOptions implements Serializable {
    private final String title;
    private final boolean cancelable;
    /**
     * Not final, because the detach listener and destroy both set it to null.
     */
    private View customView;
    private CommonDialogActionButtonOption buttonActionTopRightOption;
    private CommonDialogActionButtonOption[] commonDialogActionButtonOptions;

    public CommonDialogOptions(Builder builder) {
        this.title = builder.title;
        this.commonDialogActionButtonOptions = builder.actionButtonOptions;
        this.customView = builder.customView;
        if (builder.customView != null) {
            builder.customView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (v != null) {
                        // Unregisters itself so the view no longer holds this options object
                        // through the listener.
                        v.removeOnAttachStateChangeListener(this);
                    }
                    customView = null;
                }
            });
        }
        this.buttonActionTopRightOption = builder.buttonActionTopRightOption;
        this.cancelable = builder.cancelable;
    }

    /**
     * After this call the three object getters return null, while the title and cancelable flag
     * keep their values.
     */
    public void destroy() {
        customView = null;
        buttonActionTopRightOption = null;
        commonDialogActionButtonOptions = null;
    }

    public CommonDialogActionButtonOption getButtonActionTopRightOption() {
        return buttonActionTopRightOption;
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * Returns the stored array itself, the same one passed to setActionButtonOptions, or null if
     * it was never set.
     */
    public CommonDialogActionButtonOption[] getDialogActionButtonOptions() {
        return commonDialogActionButtonOptions;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public static class Builder {
        private String title;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private View customView;
        private CommonDialogActionButtonOption buttonActionTopRightOption;
        private CommonDialogActionButtonOption[] actionButtonOptions;

        public Builder setActionButtonOptions(CommonDialogActionButtonOption... actionButtonOptions) {
            this.actionButtonOptions = actionButtonOptions;
            return this;
        }

        public CommonDialogOptions build() {
            return new CommonDialogOptions(this);
        }

        public Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Resolves the string at once through the application returned by Utils.getApp.
         * setTitleRes and setTitle write the same field, so the last call wins.
         */
        public Builder setTitleRes(int labelId) {
            Context context = Utils.getApp();
            title = context.getString(labelId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
    }
}
