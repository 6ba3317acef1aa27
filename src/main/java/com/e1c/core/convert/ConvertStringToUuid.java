/*
 * Parses a String into a UUID through UuidTools.fromString, returning null for null input. Only
 * IllegalArgumentException is caught and rethrown as ConvertException, so any other runtime
 * exception from that call passes through unwrapped.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.core.id.UuidTools;
import com.e1c.meta.Stateless;

import java.util.UUID;

@Stateless
public class ConvertStringToUuid implements IDirectConvert<String, UUID> {
  public static final IDirectConvert<String, UUID> Instance = new ConvertStringToUuid();
  
  private ConvertStringToUuid() {}
  
  @Override
  public Class<?> getTargetType() { return UUID.class; }

  @Override
  public Class<?> getOriginType() { return String.class; }
  
  @Override
  public UUID convert(String value) {
    if (value == null) return null;
    try {
      return UuidTools.fromString(value);
    } catch (IllegalArgumentException e) {
      throw new ConvertException(value, getOriginType(), getTargetType(), e);
    }
  }
}
