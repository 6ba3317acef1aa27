/*
 * Converts a String to TimeOfDay with TimeTools.parseTime, passing null through as null. A
 * ParseException from the parser is wrapped in ConvertException with the input and both types. The
 * private constructor leaves Instance as the single shared object.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.exception.ParseException;
import com.e1c.base.time.TimeOfDay;
import com.e1c.core.time.TimeTools;
import com.e1c.meta.Stateless;

@Stateless
public final class ConvertStringToTimeOfDay implements IDirectConvert<String, TimeOfDay> {
  public static final IDirectConvert<String, TimeOfDay> Instance = new ConvertStringToTimeOfDay();
  
  private ConvertStringToTimeOfDay() {}
  
  @Override
  public Class<?> getTargetType() { return TimeOfDay.class; }

  @Override
  public Class<?> getOriginType() { return String.class; }
  
  @Override
  public TimeOfDay convert(String value) {
    if (value == null) return null;
    try {
      return TimeTools.parseTime(value);
    } catch (ParseException e) {
      throw new ConvertException(value, getOriginType(), getTargetType(), e);
    }
  }
}
