/*
 * Builds a java.net.URI from a String with the URI constructor, passing null through.
 * URISyntaxException on bad syntax becomes ConvertException, while the constructor's own
 * NullPointerException cannot arise because null is caught first.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

import java.net.URI;
import java.net.URISyntaxException;

@Stateless
public class ConvertStringToUri implements IDirectConvert<String, URI> {
  public static final IDirectConvert<String, URI> Instance = new ConvertStringToUri();
  
  private ConvertStringToUri() {}
  
  @Override
  public Class<?> getTargetType() { return URI.class; }

  @Override
  public Class<?> getOriginType() { return String.class; }
  
  @Override
  public URI convert(String value) {
    if (value == null) return null;
    try {
      return new URI(value);
    } catch (URISyntaxException e) {
      throw new ConvertException(value, getOriginType(), getTargetType(), e);
    }
  }
}
