/*
 * Turns a UUID into a byte array by delegating to UuidTools.toBytes, passing null through as null.
 * The getters report UUID as origin and byte[] as target, the keys a container uses for it.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.id.UuidTools;
import com.e1c.meta.Stateless;

import java.util.UUID;

@Stateless
public final class ConvertUuidToBytes implements IDirectConvert<UUID, byte[]> {
  public static final IDirectConvert<UUID, byte[]> Instance = new ConvertUuidToBytes();
  
  private ConvertUuidToBytes() {}
  
  @Override
  public Class<?> getTargetType() { return byte[].class; }

  @Override
  public Class<?> getOriginType() { return UUID.class; }
  
  @Override
  public byte[] convert(UUID value) {
    if (value == null) return null;
    return UuidTools.toBytes(value);
  }
}
