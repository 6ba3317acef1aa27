/*
 * A source of converters between two types; null when none is known for the pair.
 */
package com.e1c.base.convert;

public interface INeedDirectConvert {
	<TFrom, TTo> IDirectConvert<TFrom, TTo> findConverter(Class<?> fromType, Class<?> toType);
}
