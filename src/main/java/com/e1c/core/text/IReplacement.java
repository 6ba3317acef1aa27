package com.e1c.core.text;

/** Interface for replacement one text block by other text block. */
@FunctionalInterface
public interface IReplacement {
  /**
   * Get replacement.
   * @param text Original text.
   * @param offset Offset in text for starting replacement.
   * @param length Length of text for replacement.
   * @return Text for replacement. */
  String getReplacement(CharSequence text, int offset, int length);
}
