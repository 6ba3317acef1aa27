/*
 * Enumeration that reads from one enumeration and, on close, passes a separate object to
 * Close.closeOne; En.toCloseable passes the same enumeration as both en and enumeration.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.INestedEnumeration;
import com.e1c.core.Close;

import java.util.Enumeration;

class ClosingEnumeration implements CloseableEnumeration, INestedEnumeration {
  final Enumeration _en;
  final Object _closeableObj;
  final Enumeration enumeration;

  ClosingEnumeration(Enumeration en, Object closeableObj, Enumeration enumeration){
    this.enumeration = enumeration;
    this._en = en;
    this._closeableObj = closeableObj;
  }

  @Override
  public final boolean hasMoreElements() {return enumeration.hasMoreElements();}

  @Override
  public final Object nextElement() {
      return enumeration.nextElement();
  }

  public final Enumeration getNestedEnumeration() {
    return enumeration;
  }

  /**
   * Only _closeableObj is closed; the enumeration read from stays open unless it is that same
   * object.
   */
  @Override
  public final void close() {Close.closeOne(_closeableObj);}
}
