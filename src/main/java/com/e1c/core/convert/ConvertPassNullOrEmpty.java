/*
 * Decorator that turns null and zero-length text into null before delegating to a wrapped
 * converter, and reports the wrapped converter's origin and target types as its own.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;

import java.util.Objects;

public final class ConvertPassNullOrEmpty<From, To> implements IDirectConvert<From, To> {

	// region - Constructors -

	private IDirectConvert<From, To> converter;

	public ConvertPassNullOrEmpty(IDirectConvert<From, To> converter) {
		// requireNonNull makes construction fail with NullPointerException, so convert never has
		// to check the delegate.
		this.converter = Objects.requireNonNull(converter);
	}

	public static <From, To> ConvertPassNullOrEmpty<From, To> wrap(IDirectConvert<From, To> converter) {
		return new ConvertPassNullOrEmpty<>(converter);
	}

	// endregion

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return converter.getTargetType();
	}

	@Override
	public Class<?> getOriginType() {
		return converter.getOriginType();
	}

	@Override
	public To convert(From value) {
		if(value == null) {
			return null;
		}else
		if(value instanceof CharSequence) {
			final CharSequence cs = (CharSequence)value;
			// Only length zero counts as empty: a string of spaces still reaches the delegate.
			if(cs.length() == 0) {
				return null;
			}
		}
		return converter.convert(value);
	}

	// endregion
}
