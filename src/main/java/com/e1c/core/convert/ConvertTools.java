/*
 * Holds a deprecated helper that parses a String into the type of a sample value, choosing the
 * parser by that value's runtime class in a fixed order. The sample only selects the type and is
 * never returned. Any parse failure is rethrown unchecked through UncheckedError.wrapError, and an
 * unrecognised type yields null.
 */
package com.e1c.core.convert;

import com.e1c.base.exception.UncheckedError;
import com.e1c.core.math.IntStr;
import com.e1c.core.math.Nums;
import com.e1c.core.time.DateFormat_Iso8601;

import java.math.BigInteger;
import java.util.Date;

public class ConvertTools {
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Deprecated
	public static <TValue> TValue tryConvertStr(String str, TValue defaultValue) {
		try {
			if (defaultValue instanceof String) return (TValue)str;
			// Integer.decode, like Long, Short and Byte decode below, accepts sign and radix
			// prefixes: "0x10" gives 16 and "010" gives 8.
			if (defaultValue instanceof Integer) return (TValue)Integer.decode(str);
			if (defaultValue instanceof Long) return (TValue)Long.decode(str);
			if (defaultValue instanceof Double) return (TValue)(Double)Double.parseDouble(str);
			if (defaultValue instanceof Boolean) {
				// "1" and "0" are checked first. Boolean.parseBoolean then gives true only for
				// "true" in any case, so text such as "yes" yields false rather than an error.
				if ("1".equals(str)) return (TValue)(Boolean)true;
				else if ("0".equals(str)) return (TValue)(Boolean)false;
				else return (TValue)(Boolean)Boolean.parseBoolean(str);
			}
			if (defaultValue instanceof BigInteger) {
			  // The IntStr supplies digits, radix and sign separately, and the sign is reapplied
			  // after the magnitude is built.
			  IntStr n = Nums.parseIntPrefix(str);
			  BigInteger num = new BigInteger(n.extractDigits(), n.radix);
			  return (TValue)(n.negative ? num.negate() : num);
			}
			if (defaultValue instanceof Float) return (TValue)(Float)Float.parseFloat(str);
			if (defaultValue instanceof Short) return (TValue)Short.decode(str);
			if (defaultValue instanceof Byte) return (TValue)Byte.decode(str);
			if (defaultValue instanceof Date) return (TValue)DateFormat_Iso8601.longStd().parse(str);
			if (defaultValue instanceof Enum) return (TValue)Enum.valueOf(((Enum)defaultValue).getDeclaringClass(), str);
			// A Character needs exactly one char, and other lengths return null instead of
			// throwing.
			if (defaultValue instanceof Character)
				return 1 == str.length() ? (TValue)(Character)str.charAt(0) : null;
			// Map, collections, etc. - мы ничего не можешь сказать, тут отдается на откуп вызывающей стороне
			return null;
		} catch (Exception x) {
			throw UncheckedError.wrapError(x);
		}
	}
}
