/*
 * Filters an EditText as the user types. afterTextChanged runs the whole text through filter,
 * which maps Persian and Arabic-Indic digits to ASCII and keeps only what isAllowed accepts for
 * the chosen FormatType, then writes the result back. The editing flag stops that rewrite from
 * being filtered again when replace calls this watcher once more.
 */
package com.com.isc.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an input field to the characters its format allows: Persian and Arabic-Indic digits are
 * turned into ASCII digits, and every other character the format does not allow is removed.
 */
public class InputFormatWatcher implements TextWatcher {

    public enum FormatType {
        /** ASCII digits only. */
        DIGIT,
        /** Digits and ASCII letters. */
        DIGIT_LETTER,
        /** Digits, ASCII and Persian letters, space and printable symbols (free text). */
        DIGIT_EN_FA_LETTER_SYMBOLE
    }

    private final FormatType type;
    private final EditText editText;
    private boolean editing = false;

    /**
     * Letters and digits are allowed when no format is given.
     */
    public InputFormatWatcher(EditText editText) {
        this(FormatType.DIGIT_LETTER, editText);
    }

    public InputFormatWatcher(FormatType type, EditText editText) {
        this.type = type;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) {
            return;
        }
        String text = s.toString();
        String filtered = filter(text);
        // Rewrites only when something changed, so plain typing causes no extra edit.
        if (!filtered.equals(text)) {
            editing = true;
            try {
                s.replace(0, s.length(), filtered);
            } finally {
                // Cleared in finally so a failed replace cannot leave the field unfiltered for
                // good.
                editing = false;
            }
        }
    }

    private String filter(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // For example U+06F3 becomes '0' + 3, the ASCII '3'.
            if (c >= '\u06F0' && c <= '\u06F9') {
                c = (char) ('0' + (c - '\u06F0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            }
            if (isAllowed(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private boolean isAllowed(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        }
        // Each check widens the set in turn: digits for every type, ASCII letters unless DIGIT,
        // and the rest only for free text.
        if (type == FormatType.DIGIT) {
            return false;
        }
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return true;
        }
        if (type == FormatType.DIGIT_LETTER) {
            return false;
        }
        if (c == ' ' || PersianText.isPrintableAscii(c)) {
            return true;
        }
        // The Arabic block holds the Persian letters; digits of that block were already mapped to
        // ASCII by filter.
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.ARABIC && Character.isLetter(c);
    }
}
