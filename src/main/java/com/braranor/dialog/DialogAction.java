/*
 * The two dialog buttons, passed to a button's callback.
 */
package com.braranor.dialog;

public enum DialogAction {
    POSITIVE, NEGATIVE
}
