package com.e1c.core.text;

/** Interface for replacement one text block by other text block. */
@FunctionalInterface
public interface IReplacement {
  /**
   * Get replacement.
   * @param text Original text.
   * @param offset Offset in text for starting replacement.
   * @param end End of text for replacement (exclusive).
   * @return Text for replacement. */
  String getReplacement(CharSequence text, int offset, int end);
}
