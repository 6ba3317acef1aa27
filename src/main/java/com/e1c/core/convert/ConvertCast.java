/*
 * Converter that only re-types a value: convert returns the same reference, and the origin and
 * target types are whatever the caller passed in.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.meta.Immutable;

/**
 * Redeclarate object casting between types.
 * 
 */
@Immutable
public final class ConvertCast<TOrigin, TTarget> implements IDirectConvert<TOrigin, TTarget> {

	protected final Class<?> originType;
	protected final Class<?> targetType;

	public ConvertCast(Class<?> originType, Class<?> targetType) {
		this.originType = originType;
		this.targetType = targetType;
	}

	public static <TOrigin, TTarget> ConvertCast<TOrigin, TTarget> of(Class<?> originType,
			Class<?> targetType) {
		return new ConvertCast<TOrigin, TTarget>(originType, targetType);
	}

	@Override
	public Class<?> getTargetType() {
		return targetType;
	}

	@Override
	public Class<?> getOriginType() {
		return originType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public TTarget convert(TOrigin value) {
		// The generic cast is erased and checks nothing at runtime, so a value of the wrong type
		// fails only where the caller uses it as TTarget.
		return (TTarget)value;
	}
}
