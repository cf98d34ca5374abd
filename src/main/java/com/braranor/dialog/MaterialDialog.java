/*
 * Builds and shows an AlertDialog from values gathered by a fluent Builder. Each setter only
 * stores its value. show() then creates the dialog, adds an optional checkbox as its view, and
 * adds each button whose text was given. It then attaches the dismiss listener and shows the
 * dialog. The checkbox, once created, stays on the dialog so its state can be read back after the
 * user answers.
 */
package com.braranor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A confirm dialog: title, content, positive and negative buttons with their callbacks, and an
 * optional checkbox prompt. Built with {@link Builder}.
 */
public class MaterialDialog extends AlertDialog {
    /**
     * Stays null unless a checkbox prompt was given. The dialog-level reader relies on that to
     * report unchecked.
     */
    private CheckBox mCheckBox;

    protected MaterialDialog(Context context) {
        super(context);
    }

    /** Whether the checkbox prompt is checked. */
    public boolean isPromptCheckBoxChecked() {
        // Returns false, instead of failing, when the dialog was built without a prompt.
        return mCheckBox != null && mCheckBox.isChecked();
    }

    /** A button's callback. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private DialogInterface.OnDismissListener dismissListener;
        private CharSequence checkBoxPrompt;
        private boolean checkBoxChecked;
        private CompoundButton.OnCheckedChangeListener checkBoxListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getString(titleRes);
            return this;
        }

        public Builder content(CharSequence text) {
            content = text;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getString(contentRes));
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            return positiveText(context.getString(positiveRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getString(negativeRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /** A checkbox prompt, read back by {@link MaterialDialog#isPromptCheckBoxChecked()}. */
        public Builder checkBoxPrompt(CharSequence prompt, boolean checked,
                                      CompoundButton.OnCheckedChangeListener listener) {
            checkBoxPrompt = prompt;
            checkBoxChecked = checked;
            checkBoxListener = listener;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
            // A new dialog is made on each call, so one Builder can show several dialogs with the
            // same settings.
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            // The checkbox is created only when a prompt text exists. Its checked state and
            // listener are set before it is attached, so the listener sees no change from the
            // initial value.
            if (checkBoxPrompt != null) {
                dialog.mCheckBox = new CheckBox(context);
                dialog.mCheckBox.setText(checkBoxPrompt);
                dialog.mCheckBox.setChecked(checkBoxChecked);
                dialog.mCheckBox.setOnCheckedChangeListener(checkBoxListener);
                // AlertDialog.setView takes the spacing in pixels, given here as left, top, right,
                // bottom. Only horizontal spacing is added.
                dialog.setView(dialog.mCheckBox, 48, 0, 48, 0);
            }
            // A button is added only when its text was set. With no positive or negative text,
            // that button does not appear at all.
            if (positiveText != null) {
                // The callback receives the built MaterialDialog rather than the DialogInterface
                // argument, so it can call isPromptCheckBoxChecked. A button without a callback
                // still shows but does nothing extra on click.
                dialog.setButton(BUTTON_POSITIVE, positiveText, (d, which) -> {
                    if (onPositive != null) {
                        onPositive.onClick(dialog, DialogAction.POSITIVE);
                    }
                });
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, (d, which) -> {
                    if (onNegative != null) {
                        onNegative.onClick(dialog, DialogAction.NEGATIVE);
                    }
                });
            }
            // Set even when null, which leaves the dialog without a dismiss listener.
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
            return dialog;
        }
    }
}
