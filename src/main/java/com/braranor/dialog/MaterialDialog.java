package com.braranor.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A confirm dialog: title, content, positive and negative buttons with their callbacks, and an
 * optional checkbox prompt. Built with {@link a}.
 */
public class MaterialDialog extends AlertDialog {
    private CheckBox mCheckBox;

    protected MaterialDialog(Context context) {
        super(context);
    }

    /** Whether the checkbox prompt is checked. */
    public boolean f() {
        return mCheckBox != null && mCheckBox.isChecked();
    }

    /** A button's callback. */
    public interface h {
        void a(MaterialDialog dialog, DialogAction which);
    }

    /** The builder. */
    public static class a {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private h onPositive;
        private h onNegative;
        private DialogInterface.OnDismissListener dismissListener;
        private CharSequence checkBoxPrompt;
        private boolean checkBoxChecked;
        private CompoundButton.OnCheckedChangeListener checkBoxListener;

        public a(Context context) {
            this.context = context;
        }

        /** Title. */
        public a a(int titleRes) {
            title = context.getString(titleRes);
            return this;
        }

        /** Content. */
        public a b(CharSequence text) {
            content = text;
            return this;
        }

        public a c(int contentRes) {
            return b(context.getString(contentRes));
        }

        /** Positive button text. */
        public a c(CharSequence text) {
            positiveText = text;
            return this;
        }

        public a e(int positiveRes) {
            return c(context.getString(positiveRes));
        }

        /** Negative button text. */
        public a e(CharSequence text) {
            negativeText = text;
            return this;
        }

        public a g(int negativeRes) {
            return e(context.getString(negativeRes));
        }

        /** Positive callback. */
        public a a(h callback) {
            onPositive = callback;
            return this;
        }

        /** Negative callback. */
        public a b(h callback) {
            onNegative = callback;
            return this;
        }

        public a a(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        /** A checkbox prompt, read back by {@link MaterialDialog#f()}. */
        public a a(CharSequence prompt, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            checkBoxPrompt = prompt;
            checkBoxChecked = checked;
            checkBoxListener = listener;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog c() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);
            if (checkBoxPrompt != null) {
                dialog.mCheckBox = new CheckBox(context);
                dialog.mCheckBox.setText(checkBoxPrompt);
                dialog.mCheckBox.setChecked(checkBoxChecked);
                dialog.mCheckBox.setOnCheckedChangeListener(checkBoxListener);
                dialog.setView(dialog.mCheckBox, 48, 0, 48, 0);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, (d, which) -> {
                    if (onPositive != null) {
                        onPositive.a(dialog, DialogAction.POSITIVE);
                    }
                });
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, (d, which) -> {
                    if (onNegative != null) {
                        onNegative.a(dialog, DialogAction.NEGATIVE);
                    }
                });
            }
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
            return dialog;
        }
    }
}
