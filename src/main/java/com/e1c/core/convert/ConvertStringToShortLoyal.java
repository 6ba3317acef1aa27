/*
 * Gives a lenient String-to-Short conversion: the text goes through Nums.removeZeroFraction and
 * then to ConvertStringToShort.Instance, which keeps its range check and ConvertException.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToShortLoyal implements IDirectConvert<String, Short> {
  public static final IDirectConvert<String, Short> Instance = new ConvertStringToShortLoyal();
  
  private ConvertStringToShortLoyal() {}
  
  @Override
  public Class<?> getTargetType() { return Short.class; }

  @Override
  public Class<?> getOriginType() { return String.class; }
  
  @Override
  public Short convert(String value) {
    // Null is answered here, before removeZeroFraction would see it.
    if (value == null) return null;
    return ConvertStringToShort.Instance.convert(Nums.removeZeroFraction(value));
  }
}
