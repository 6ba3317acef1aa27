/*
 * Tests DirectConvertContainer, which looks up a registered converter by source and target type,
 * and also tests the converter singletons on their own. fromText and toText serve the pairs with
 * String, primitive classes such as int.class find converters too, and a same-type pair converts
 * without any registration. Bad text, out-of-range numbers and unknown pairs fail with
 * ConvertException or ObjectNotFoundException.
 */
package com.e1c.core.convert;

import com.e1c.base.BytesSegment;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.exception.ObjectNotFoundException;
import com.e1c.base.text.IBase64Data;
import com.e1c.base.text.IHexData;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateFormat_Iso8601;
import com.e1c.core.time.DateTime;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class DirectConvertContainerTest {
	/**
	 * Builds a fresh container holding converters for integers, booleans, ISO date-times, UUIDs,
	 * base64, hex and long/int.
	 */
	static DirectConvertContainer container() {
		DirectConvertContainer c = new DirectConvertContainer();
		for (IDirectConvert<?, ?> conv : Arrays.asList(ConvertStringToInteger.Instance, ConvertIntegerToString.Instance,
				ConvertStringToBoolean.Instance, ConvertBooleanToString.Instance, ConvertStringToDateTime_Iso8601.Instance,
				new ConvertDateTimeToString(DateFormat_Iso8601::longStd), ConvertStringToUuid.Instance,
				ConvertUuidToString.Instance, ConvertBytesToBase64.Instance, ConvertBase64ToString.Instance,
				ConvertStringToHexData.Instance, ConvertHexToBytesSegment.Instance, ConvertLongToInteger.Instance,
				ConvertIntegerToLong.Instance))
			c.register(conv);
		return c;
	}

	@Test
	void convertsThroughRegisteredConverters() {
		DirectConvertContainer c = container();
		// Hex text is accepted: 0x1F is 1 * 16 + 15 = 31.
		assertEquals(31, c.<Integer>fromText(Integer.class).convert("0x1F"));
		assertEquals(-7, c.<Integer>fromText(int.class).convert("-7"));
		assertEquals("-5", c.<Integer>toText(Integer.class).convert(-5));
		assertEquals(false, c.<Boolean>fromText(Boolean.class).convert("0"));
		assertEquals("true", c.<Boolean>toText(Boolean.class).convert(true));

		DateTime d = DateTime.of(2024, 1, 31, 13, 30, 15, 0);
		assertEquals(d, c.<IDateTime>fromText(IDateTime.class).convert("2024-01-31T13:30:15"));
		// Whole seconds print without a fraction in the long standard format.
		assertEquals("2024-01-31T13:30:15", c.<IDateTime>toText(IDateTime.class).convert(d));

		UUID id = UUID.randomUUID();
		assertEquals(id, c.<UUID>fromText(UUID.class).convert(c.<UUID>toText(UUID.class).convert(id)));

		IBase64Data b64 = c.<byte[], IBase64Data>getConverter(byte[].class, IBase64Data.class)
				.convert("hi".getBytes(StandardCharsets.UTF_8));
		// The bytes of "hi" encode to "aGk=", and the text is trimmed before the comparison.
		assertEquals("aGk=", c.<IBase64Data>toText(IBase64Data.class).convert(b64).trim());
		IHexData hex = c.<IHexData>fromText(IHexData.class).convert("0aff");
		BytesSegment bytes = c.<IHexData, BytesSegment>getConverter(IHexData.class, BytesSegment.class).convert(hex);
		// Only the first length bytes of the segment's array are compared.
		assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, Arrays.copyOf(bytes.array, bytes.length));

		assertEquals(5, c.<Long, Integer>getConverter(long.class, int.class).convert(5L));
		assertEquals(7L, c.<Integer, Long>getConverter(Integer.class, Long.class).convert(7));
	}

	@Test
	void badTextOrRangeRaisesConvertException() {
		// 1L << 32 is 4294967296, which is past Integer.MAX_VALUE.
		assertThrows(ConvertException.class, () -> ConvertLongToInteger.Instance.convert(1L << 32));
		// 40000 is past Short.MAX_VALUE of 32767.
		assertThrows(ConvertException.class, () -> ConvertStringToShort.Instance.convert("40000"));
		assertThrows(ConvertException.class, () -> ConvertIntegerToBoolean.Instance.convert(2));
		assertThrows(ConvertException.class, () -> ConvertStringToInteger.Instance.convert("12a"));
		// A sign and a hex prefix with no digits after them fail.
		assertThrows(ConvertException.class, () -> ConvertStringToBigInteger.Instance.convert("-0x"));
		// The loyal parser takes a zero fraction, as with "12.00" in the next test, but rejects a
		// real one such as ".5".
		assertThrows(ConvertException.class, () -> ConvertStringToIntegerLoyal.Instance.convert("12.5"));
		assertThrows(ConvertException.class, () -> ConvertStringToDateTime_Iso8601.Instance.convert("31.02.2005"));
		assertThrows(ConvertException.class, () -> ConvertStringToUuid.Instance.convert("xyz"));
	}

	@Test
	void nullAndEmptyInput() {
		IDirectConvert<String, Integer> passNull = ConvertPassNullOrEmpty.wrap(ConvertStringToInteger.Instance);
		assertNull(passNull.convert(""));
		assertNull(passNull.convert(null));
		assertEquals(12, ConvertStringToIntegerLoyal.Instance.convert("12.00"));
		assertEquals(7L, ConvertStringToLongLoyal.Instance.convert("7."));
		assertNull(ConvertStringToIntegerLoyal.Instance.convert(null));
		// A null string reads as false rather than failing.
		assertEquals(false, ConvertStringToBoolean.Instance.convert(null));
	}

	@Test
	void unregisteredPair() {
		DirectConvertContainer c = container();
		// findConverter answers null for an unknown pair, while getConverter throws instead.
		assertNull(c.findConverter(UUID.class, Integer.class));
		assertThrows(ObjectNotFoundException.class, () -> c.getConverter(UUID.class, Integer.class));
		assertThrows(ObjectNotFoundException.class, () -> c.fromText(URI.class));
		assertEquals(3, c.<Integer, Integer>getConverter(Integer.class, Integer.class).convert(3));
	}

	/**
	 * ROUND has a class body, so its class is an anonymous subclass of Shape, and its toString is
	 * "round" rather than its name.
	 */
	enum Shape { ROUND { @Override public String toString() { return "round"; } }, SQUARE }

	@SuppressWarnings("deprecation")
	@Test
	void exactLongsWholeIsoTextAndEnumSampleWithBody() {
		// 9007199254740993 is 2^53 + 1, which a double cannot hold exactly, so the BigDecimal must
		// be built from the long itself.
		assertEquals(new BigDecimal("9007199254740993"), ConvertObjectToBigDecimal.Instance.convert(9007199254740993L));
		assertEquals(DateTime.of(2024, 1, 31, 13, 30, 15, 500), ConvertStringToDateTime_Iso8601.Instance.convert("2024-01-31T13:30:15.5"));
		assertThrows(ConvertException.class, () -> ConvertStringToDateTime_Iso8601.Instance.convert("2024-01-31T13:30:15junk"));
		// The deprecated Date variant reads the same text to the same instant in epoch
		// milliseconds.
		assertEquals(DateTime.of(2024, 1, 31, 13, 30, 15, 500).toEpochMilli(), ConvertStringToDate_Iso8601.Instance.convert("2024-01-31T13:30:15.5").getTime());
		// The sample ROUND, even with its body, still lets "SQUARE" resolve by name to the other
		// constant.
		assertEquals(Shape.SQUARE, ConvertTools.tryConvertStr("SQUARE", Shape.ROUND));
	}
}
