/*
 * A converter of values of one type (origin) to another (target), which reports both types so a
 * container can register and find it by them.
 */
package com.e1c.base.convert;

public interface IDirectConvert<TFrom, TTo> {
	Class<?> getOriginType();

	Class<?> getTargetType();

	TTo convert(TFrom value);
}
