/*
 * Parses a String into a Long through Nums.decodeLong. The private constructor leaves the shared
 * Instance as the only object. Null maps to null, and a NumberFormatException is rethrown as
 * ConvertException carrying the input and both types.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToLong implements IDirectConvert<String, Long> {
  public static final IDirectConvert<String, Long> Instance = new ConvertStringToLong();
  
  private ConvertStringToLong() {}
  
  @Override
  public Class<?> getTargetType() { return Long.class; }

  @Override
  public Class<?> getOriginType() { return String.class; }
  
  @Override
  public Long convert(String value) {
    if (value == null) return null;
    try {
      return Nums.decodeLong(value);
    } catch (NumberFormatException e) {
      throw new ConvertException(value, getOriginType(), getTargetType(), e);
    }
  }
}
