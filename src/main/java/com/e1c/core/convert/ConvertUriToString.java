/*
 * Renders a URI as text with URI.toString, returning null for null. The private constructor leaves
 * the shared Instance as the only way to reach it.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Stateless;

import java.net.URI;

@Stateless
public final class ConvertUriToString implements IDirectConvert<URI, String> {
  public static final IDirectConvert<URI, String> Instance = new ConvertUriToString();
  
  private ConvertUriToString() {}
  
  @Override
  public Class<?> getTargetType() { return String.class; }

  @Override
  public Class<?> getOriginType() { return URI.class; }
  
  @Override
  public String convert(URI value) {
    if (value == null) return null;
    return value.toString();
  }
}
