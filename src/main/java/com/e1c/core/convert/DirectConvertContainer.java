/*
 * Keeps IDirectConvert instances keyed by class, in separate tables for conversions from String,
 * to String and between other types. register checks that the converter's declared types fit the
 * requested ones, then stores it under the classes and, where Obj.getPrimitiveType gives one,
 * their primitive counterparts. Lookups use ClassTools.getEntryByDerivedClass, which may return an
 * entry under a key other than the requested class. Such hits are copied under the requested
 * class, so the next lookup finds it directly. The find methods return null on a miss, while
 * fromText, toText and getConverter throw ObjectNotFoundException.
 */
package com.e1c.core.convert;

import com.e1c.base.KeyValue;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.convert.INeedDirectConvert;
import com.e1c.base.convert.INeedTextConvert;
import com.e1c.base.exception.ObjectNotFoundException;
import com.e1c.core.ClassTools;
import com.e1c.core.Obj;
import com.e1c.meta.Threadsafe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Threadsafe
public class DirectConvertContainer implements INeedTextConvert, INeedDirectConvert {
  /**
   * fromText is keyed by target class and toText by origin class. ConcurrentHashMap lets lookups
   * cache entries while other threads read.
   */
  protected final Map<Class<?>, IDirectConvert> fromText = new ConcurrentHashMap<>();
  protected final Map<Class<?>, IDirectConvert>toText = new ConcurrentHashMap<>();

  /**
   * Two levels: origin class to an inner map of target class to converter. getToTypeMap creates
   * the inner maps on demand.
   */
  protected final Map<Class<?>, Map<Class<?>, IDirectConvert>> fromTo = new ConcurrentHashMap<Class<?>, Map<Class<?>, IDirectConvert>>();
  
  /**
   * Unlike findFromText, a miss here throws and names the target type.
   */
  @Override
  public <TTo> IDirectConvert<String, TTo> fromText(Class<?> toType) throws ObjectNotFoundException {
    IDirectConvert<String, TTo> convert = findFromText(toType);
    if (convert == null) throw new ObjectNotFoundException("Cannot find IDirectConver from String to " + toType.getSimpleName());
    return convert;
  }
  
  public <TFrom> IDirectConvert<TFrom, String> toText(Class<?> fromType) throws ObjectNotFoundException {
    IDirectConvert<TFrom, String> convert = findToText(fromType);
    if (convert == null) throw new ObjectNotFoundException("Cannot find IDirectConvert from " + fromType.getSimpleName() + " to String.");
    return convert;
  }

  public <TFrom, TTo> IDirectConvert<TFrom, TTo> findConverter(Class<?> fromType, Class<?> toType) {    
    if (String.class == fromType) return (IDirectConvert) findFromText(toType);
    if (String.class == toType) return (IDirectConvert) findToText(fromType);
    // This check follows the String cases, so String to String is served from the fromText table.
    // Other equal pairs get a new ConvertSameTypes on each call.
    if (fromType == toType) return new ConvertSameTypes(fromType);
    
    KeyValue<Class<?>, Map<Class<?>, IDirectConvert>> toTypeMap = ClassTools.getEntryByDerivedClass(fromTo, fromType);
    if (toTypeMap == null) return null;
    // The inner map object is cached, not copied, so later registrations under either class write
    // into the same map.
    if (toTypeMap.key != fromType) fromTo.put(fromType, toTypeMap.value);
    
    KeyValue<Class<?>, IDirectConvert> conv = ClassTools.getEntryByDerivedClass(toTypeMap.value, toType);
    if (conv == null) return null;
    // Caching under the exact target class means the next lookup for this pair needs no search.
    if (conv.key != toType) toTypeMap.value.put(toType, conv.value);
    
    return conv.value;
  }
  
  @SuppressWarnings("unchecked")
  public <TFrom> IDirectConvert<TFrom, String> findToText(Class<?> fromType) {
    KeyValue<Class<?>, IDirectConvert> conv = ClassTools.getEntryByDerivedClass(toText, fromType);
    if (conv == null) return null;
    // registerToText also stores the converter under the primitive counterpart of fromType, when
    // one exists.
    if (conv.key != fromType) registerToText(conv.value, fromType);
    return conv.value;
  }
  
  @SuppressWarnings("unchecked")
  public <TTo> IDirectConvert<String, TTo> findFromText(Class<?> toType) {
    KeyValue<Class<?>, IDirectConvert> conv = ClassTools.getEntryByDerivedClass(fromText, toType);
    if (conv == null) return null;
    // As in findToText, a hit under another key is cached for toType and its primitive
    // counterpart.
    if (conv.key != toType) registerFromText(conv.value, toType);
    return conv.value;
  }
  
  /**
   * Same lookup as findConverter, but a miss throws with both simple class names.
   */
  public <TFrom, TTo> IDirectConvert<TFrom, TTo> getConverter(Class<?> fromType, Class<?> toType) throws ObjectNotFoundException {
    IDirectConvert<TFrom, TTo> convert = findConverter(fromType, toType);
    if (null == convert) throw new ObjectNotFoundException(String.format("Cannot find IDirectConvert for converting %s to %s.", fromType.getSimpleName(), toType.getSimpleName()));
    return convert;
  }
  
  /**
   * Uses the converter's own declared types, so both assignability checks below always pass.
   */
  public DirectConvertContainer register(IDirectConvert convert) {
    Class<?> fromType = convert.getOriginType();
    Class<?> toType = convert.getTargetType();
    return register(convert, fromType, toType);
  }
  
  public DirectConvertContainer register(IDirectConvert convert, Class<?> fromType, Class<?> toType) {
    // All three are required because the checks below call methods on convert.
    if (((null == convert) || (null == fromType)) || (null == toType)) throw new NullPointerException();
    
    {
      Class<?> convFromType = convert.getOriginType();
      // fromType may be narrower than the converter's origin, since every fromType value must be
      // accepted. A Number converter may be registered for Integer, but not the reverse.
      if (!convFromType.isAssignableFrom(fromType)) throw new IllegalArgumentException("fromType must be assignable to convert.getOriginType()");
    }
    {
      Class<?> convToType = convert.getTargetType();
      // toType may be wider than the converter's target, so each result is a valid toType. A Long
      // target registered under Number passes.
      if (!toType.isAssignableFrom(convToType)) throw new IllegalArgumentException("convert.getTargetType() must be assignable to toType");
    }
    
    
    // String endpoints also go into the text tables that findConverter checks first. The pair is
    // still added to fromTo below.
    if (fromType == String.class) registerFromText(convert, toType);
    if (toType == String.class) registerToText(convert, fromType);
    
    // primitives
    Class<?> fromPrimitiveType = Obj.getPrimitiveType(fromType);
    Class<?> toPrimitiveType = Obj.getPrimitiveType(toType);
    
    {
      // The converter is stored for the target class and its primitive counterpart. The next block
      // repeats this under the primitive origin, giving up to four fromTo entries.
      Map<Class<?>, IDirectConvert> toTypeMap = getToTypeMap(fromType);
      toTypeMap.put(toType, convert);
      if (null != toPrimitiveType) toTypeMap.put(toPrimitiveType, convert);
    }
    
    if (fromPrimitiveType != null) {
      Map<Class<?>, IDirectConvert> subMap = getToTypeMap(fromPrimitiveType);
      subMap.put(toType, convert);
      if (null != toPrimitiveType) subMap.put(toPrimitiveType, convert);
    }

    return this;
  }
  
  protected Map<Class<?>, IDirectConvert> getToTypeMap(Class<?> fromType) {
    // computeIfAbsent creates the inner map atomically, so concurrent registrations for one origin
    // share a single map.
    return fromTo.computeIfAbsent(fromType, k -> new ConcurrentHashMap<>());
  }
  
  protected DirectConvertContainer registerFromText(IDirectConvert convert, Class<?> toType) {
    // The entry is replaced without checks, so the last registration for a class wins.
    fromText.put(toType, convert);
    Class<?> primitiveType = Obj.getPrimitiveType(toType);
    if (primitiveType != null) fromText.put(primitiveType, convert);
    return this;
  }
  
  protected DirectConvertContainer registerToText(IDirectConvert convert, Class<?> fromType) {
    toText.put(fromType, convert);
    Class<?> primitiveType = Obj.getPrimitiveType(fromType);
    if (primitiveType != null) toText.put(primitiveType, convert);
    return this;
  }
}
