/*
 * Gives a lenient String-to-Long conversion: the text first passes through Nums.removeZeroFraction
 * and then goes to ConvertStringToLong.Instance, so that class's parsing and ConvertException
 * apply.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToLongLoyal implements IDirectConvert<String, Long> {
  public static final IDirectConvert<String, Long> Instance = new ConvertStringToLongLoyal();
  
  private ConvertStringToLongLoyal() {}
  
  @Override
  public Class<?> getTargetType() { return Long.class; }

  @Override
  public Class<?> getOriginType() { return String.class; }
  
  @Override
  public Long convert(String value) {
    // Null returns here, so removeZeroFraction is never called with null.
    if (value == null) return null;
    return ConvertStringToLong.Instance.convert(Nums.removeZeroFraction(value));
  }
}
