/*
 * Deep comparisons for tests. Each returns null when the values match and a NotEqualsInfo naming
 * the first difference otherwise. deepEquals compares texts by content, arrays (primitive ones
 * too) and iterators, enumerations or non-set iterables item by item, recursively, and everything
 * else by Objects.equals. streamEquals compares two streams byte by byte to their ends, without
 * closing them. fieldEquals compares two objects of the same class field by field.
 */
package com.e1c.core.tests;

import com.e1c.base.exception.UncheckedError;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

public class TestEquals {

  public static NotEqualsInfo deepEquals(Object o1, Object o2) {
    if (o1 == o2)
      return null;
    if (o1 == null || o2 == null)
      return new NotEqualsInfo("'" + o1 + "' != '" + o2 + "'");

    if (o1 instanceof CharSequence && o2 instanceof CharSequence)
      return textEquals(o1.toString(), o2.toString());

    if (o1.getClass().isArray() && o2.getClass().isArray()) {
      int len1 = Array.getLength(o1);
      int len2 = Array.getLength(o2);
      if (len1 != len2)
        return new NotEqualsInfo("Array lengths differ: " + len1 + " != " + len2);
      for (int i = 0; i < len1; i++) {
        NotEqualsInfo info = deepEquals(Array.get(o1, i), Array.get(o2, i));
        if (info != null)
          return new NotEqualsInfo("[" + i + "]: " + info.msg);
      }
      return null;
    }

    Iterator<?> it1 = toIterator(o1);
    Iterator<?> it2 = toIterator(o2);
    if (it1 != null && it2 != null) {
      for (int i = 0; ; i++) {
        boolean has1 = it1.hasNext();
        boolean has2 = it2.hasNext();
        if (!has1 && !has2)
          return null;
        if (has1 != has2)
          return new NotEqualsInfo("Item counts differ: the " + (has1 ? "second" : "first") + " ends at " + i);
        NotEqualsInfo info = deepEquals(it1.next(), it2.next());
        if (info != null)
          return new NotEqualsInfo("[" + i + "]: " + info.msg);
      }
    }

    if (Objects.equals(o1, o2))
      return null;
    return new NotEqualsInfo("'" + o1 + "' != '" + o2 + "'");
  }

  // Sets are compared by equals, since their iteration order may differ for equal sets.
  protected static Iterator<?> toIterator(Object o) {
    if (o instanceof Iterator)
      return (Iterator<?>)o;
    if (o instanceof Enumeration)
      return ((Enumeration<?>)o).asIterator();
    if (o instanceof Iterable && !(o instanceof Set))
      return ((Iterable<?>)o).iterator();
    return null;
  }

  protected static NotEqualsInfo textEquals(String s1, String s2) {
    if (s1.equals(s2))
      return null;
    int i = 0;
    int len = Math.min(s1.length(), s2.length());
    while (i < len && s1.charAt(i) == s2.charAt(i))
      i++;
    return new NotEqualsInfo("Texts differ at " + i + ": '" + s1 + "' != '" + s2 + "'");
  }

  public static NotEqualsInfo streamEquals(InputStream i1, InputStream i2) {
    if (i1 == i2)
      return null;
    if (i1 == null || i2 == null)
      return new NotEqualsInfo("One of the streams is null");
    try {
      InputStream b1 = new BufferedInputStream(i1);
      InputStream b2 = new BufferedInputStream(i2);
      for (long pos = 0; ; pos++) {
        int c1 = b1.read();
        int c2 = b2.read();
        if (c1 != c2) {
          if (c1 == -1 || c2 == -1)
            return new NotEqualsInfo("Stream lengths differ: the " + (c1 == -1 ? "first" : "second") + " ends at " + pos);
          return new NotEqualsInfo("Streams differ at byte " + pos + ": " + c1 + " != " + c2);
        }
        if (c1 == -1)
          return null;
      }
    } catch (IOException e) {
      throw UncheckedError.wrapError(e);
    }
  }

  /**
   * Compares the non-static fields declared on the class and its superclasses with deepEquals.
   * Objects whose fields cannot be opened (e.g. JDK classes) are compared with deepEquals whole.
   */
  public static NotEqualsInfo fieldEquals(Object o1, Object o2) {
    if (o1 == o2)
      return null;
    if (o1 == null || o2 == null)
      return new NotEqualsInfo("'" + o1 + "' != '" + o2 + "'");
    if (o1.getClass() != o2.getClass())
      return new NotEqualsInfo("Classes differ: " + o1.getClass().getName() + " != " + o2.getClass().getName());

    for (Class<?> c = o1.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field f : c.getDeclaredFields()) {
        if (Modifier.isStatic(f.getModifiers()))
          continue;
        if (!f.trySetAccessible())
          return deepEquals(o1, o2);
        try {
          NotEqualsInfo info = deepEquals(f.get(o1), f.get(o2));
          if (info != null)
            return new NotEqualsInfo("Field '" + f.getName() + "': " + info.msg);
        } catch (IllegalAccessException e) {
          throw UncheckedError.wrapError(e);
        }
      }
    }
    return null;
  }
}
