/*
 * Android calls filter with the span of new text about to go in; the method copies only the
 * allowed characters and returns null when none was dropped, so the edit goes in unchanged.
 */
package org.selvotor.utility;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Filter for nicknames: keeps letters (of any script), digits, spaces and . _ - as they are typed
 * or pasted, and drops every other character (symbols, emoji).
 */
public class NameInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // isLetterOrDigit tests single UTF-16 chars, so both halves of a surrogate pair fail
            // and characters outside the Basic Multilingual Plane, emoji among them, are dropped;
            // e.g. pasting "a#b" gives "ab".
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '.' || c == '_' || c == '-') {
                kept.append(c);
            }
        }
        // null keeps the source as it is
        return kept.length() == end - start ? null : kept;
    }
}
