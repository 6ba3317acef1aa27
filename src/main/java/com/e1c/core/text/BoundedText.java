/*
 * A text with the counts of whitespace chars that bound it on the left and on the right.
 */
package com.e1c.core.text;

public class BoundedText {
    public final String text;
    public final int leftSpaces;
    public final int rightSpaces;

    public BoundedText(String text, int leftSpaces, int rightSpaces) {
        this.text = text;
        this.leftSpaces = leftSpaces;
        this.rightSpaces = rightSpaces;
    }

    /** The text between the bounding spaces. */
    @Override
    public String toString() {
        return text.substring(leftSpaces, text.length() - rightSpaces);
    }
}
