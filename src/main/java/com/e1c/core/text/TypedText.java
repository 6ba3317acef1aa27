/*
 * A text segment of a source string that carries a type value. Equality needs equal inherited
 * segments plus equal types, and two null types count as equal.
 */
package com.e1c.core.text;

import com.e1c.base.text.TextSegment;

import java.util.Objects;

public class TypedText<TypeInfo> extends TextSegment {
  public final TypeInfo type;

  public TypedText(TypeInfo type, int begin, int end, String source) {
    super(source, begin, end);
    this.type = type;
  }

  public TypedText(TypeInfo type, String source) {
    this(type, 0, source.length(), source);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof TypedText)) return false;
    if (!super.equals(obj)) return false;
    return Objects.equals(type, ((TypedText)obj).type);
  }
}
