/*
 * A plain text document that accepts an insert only when it consists entirely of the digits 0 to 9
 * and, for a positive maxLen, keeps the total length within maxLen.
 */
package com.jalvelio.ui;

import com.google.common.base.CharMatcher;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberDocument extends PlainDocument {

    private int maxLen;

    public NumberDocument(int maxLen) {
        this.maxLen = maxLen;
    }

    @Override
    public void insertString(int pos, String str, AttributeSet attributeSet) throws BadLocationException {
        // Inserts are kept or dropped whole: with maxLen 4 and three characters present, inserting
        // "12" gives 5, so nothing is added.
        if (str.length() > 0) {
            if (!CharMatcher.inRange('0', '9').matchesAllOf(str)) {
                return;
            }
            if (maxLen > 0 && (getLength() + str.length()) > maxLen) {
                return;
            }
        }

        super.insertString(pos, str, attributeSet);
    }
}
