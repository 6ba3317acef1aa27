package com.e1c.core.text;

import com.e1c.base.IIntRange;

/** Interface for replacement one text block by other text block. */
@FunctionalInterface
public interface IRangeReplacement {
  /**
   * Get replacement.
   * @param text Original text.
   * @param range Replaced range.
   * @return Text for replacement. */
  String getReplacement(CharSequence text, IIntRange range);
}
