/*
 * The indent of nested text: one indent string repeated as many times as the current level.
 */
package com.e1c.core.text;

public class TextIndent {
    protected final String oneIndent;
    protected int level;

    public TextIndent(String oneIndent, int startLevel) {
        this.oneIndent = oneIndent;
        this.level = startLevel;
    }

    public String get() {
        return oneIndent.repeat(Math.max(level, 0));
    }

    public void increment() {
        level++;
    }

    public void decrement() {
        level--;
    }
}
