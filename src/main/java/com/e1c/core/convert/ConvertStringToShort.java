/*
 * Parses a String into a Short by decoding an int with Nums.decodeInt and then narrowing it with a
 * range check. Null gives null, and every failure surfaces as ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToShort implements IDirectConvert<String, Short> {
  public static final IDirectConvert<String, Short> Instance = new ConvertStringToShort();
  
  private ConvertStringToShort() {}
  
  @Override
  public Class<?> getTargetType() { return Short.class; }

  @Override
  public Class<?> getOriginType() { return String.class; }
  
  @Override
  public Short convert(String value) {
    if (value == null) return null;
    try {
      int v = Nums.decodeInt(value);
      short s = (short)v;
      // The cast keeps only the low 16 bits, so a mismatch means the int was outside short range:
      // 40000 casts to -25536, fails the comparison, and the catch below wraps the thrown
      // exception.
      if (s != v) throw new NumberFormatException("short overflow");
      return s;
    } catch (NumberFormatException e) {
      throw new ConvertException(value, getOriginType(), getTargetType(), e);
    }
  }
}
