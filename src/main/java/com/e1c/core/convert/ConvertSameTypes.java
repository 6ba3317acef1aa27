/*
 * Identity converter for a fixed class: origin and target both report the class given at
 * construction, and convert returns its argument unchanged, the same reference or null.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Immutable;

@Immutable
public final class ConvertSameTypes<T> implements IDirectConvert<T, T> {

	// region - Properties -

	protected final Class<?> type;

	// endregion

	// region - Constructors -

	public ConvertSameTypes(Class<?> type) {
		this.type = type;
	}

	// endregion

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return type;
	}

	@Override
	public Class<?> getOriginType() {
		return type;
	}

	@Override
	public T convert(T value) {
		return value;
	}

	// endregion
}
