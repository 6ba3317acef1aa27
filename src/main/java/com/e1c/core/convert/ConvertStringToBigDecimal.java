/*
 * Parses text into an exact BigDecimal, accepting a comma as the decimal separator and reporting
 * malformed input as ConvertException with the original NumberFormatException as cause.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.meta.Stateless;

import java.math.BigDecimal;

@Stateless
public final class ConvertStringToBigDecimal implements IDirectConvert<String, BigDecimal> {

	// region - Publics -

	public static final IDirectConvert<String, BigDecimal> Instance = new ConvertStringToBigDecimal();

	private ConvertStringToBigDecimal() { }

	// endregion

	// region - Super overrides -

	@Override
	public Class<?> getTargetType() {
		return BigDecimal.class;
	}

	@Override
	public Class<?> getOriginType() {
		return String.class;
	}

	@Override
	public BigDecimal convert(String value) {
		if(value == null) return null;
		try {
			// Every comma becomes a dot, so "12,5" parses as 12.5, but "1,234.5" becomes "1.234.5"
			// and fails.
			value = value.replace(',', '.');
			return new BigDecimal(value);
		} catch(NumberFormatException e) {
			// The reported value is the comma-replaced text, since value was reassigned above.
			throw new ConvertException(value, getOriginType(), getTargetType(), e);
		}
	}

	// endregion
}
