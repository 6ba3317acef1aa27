/*
 * Formats a UUID as text with UUID.toString, the 36-character hyphenated hexadecimal form, and
 * returns null for null input.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.util.UUID;

@Stateless
public final class ConvertUuidToString implements IDirectConvert<UUID, String> {
  public static final IDirectConvert<UUID, String> Instance = new ConvertUuidToString();
  
  private ConvertUuidToString() {}
  
  @Override
  public Class<?> getTargetType() { return String.class; }

  @Override
  public Class<?> getOriginType() { return UUID.class; }
  
  @Override
  public String convert(UUID value) {
    if (value == null) return null;
    return value.toString();
  }
}
