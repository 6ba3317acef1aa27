/*
 * Tests the big-number and calculation helpers with worked values, including zero, negative
 * numbers, rejected input and very large digit counts.
 */
package com.e1c.core.math;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.*;

class BigNumTest
{
    @Test
    void numberHelpers()
    {
        assertEquals(3, BigNum.digitCount(BigInteger.valueOf(999)));
        assertTrue(BigNum.isInteger(new BigDecimal("10.00")));
        // -1200 is -12 times 10 to the power 2, which gives value -12 and scale -2.
        DecimalParts p = BigNum.stripTrailingZeros(BigInteger.valueOf(-1200));
        assertEquals(BigInteger.valueOf(-12), p.value);
        assertEquals(-2, p.scale);
        // Three decimal digits reach at most 999, which is below 1024, so 10 bits are enough.
        assertEquals(10, Calc.countMaxBits(3, 10));
        // 1234567 ns is 1.234567 ms, which rounds to 1.235.
        assertEquals(new BigDecimal("1.235"), Calc.nanoToRoundMillis(1234567));
    }

    @Test
    void edgesAndErrors()
    {
        assertEquals(1, BigNum.digitCount(BigInteger.ZERO));
        assertEquals(4, BigNum.digitCount(BigInteger.valueOf(-1000)));
        assertFalse(BigNum.isInteger(new BigDecimal("0.10")));
        assertEquals(-3, BigNum.stripTrailingZeros(BigInteger.valueOf(1000)).scale);
        assertEquals(0, BigNum.stripTrailingZeros(BigInteger.valueOf(7)).scale);
        assertEquals(16, Calc.countMaxBits(4, 16));
        assertEquals(8, Calc.logNtoLog2(3, 5));
        // log2 of 9 is about 3.17, and the result is rounded up to 4.
        assertEquals(4, Calc.log2(9));
        assertThrows(IllegalArgumentException.class, () -> Calc.countMaxBits(0, 10));
        // 40000 is larger than 32767, the largest short.
        assertThrows(ArithmeticException.class, () -> Calc.toShortExact(40000));
    }

    @Test
    void bitCountsPast2To24()
    {
        // 10,000,000 decimal digits times log2(10), about 3.3219281, gives 33219280.9, which is
        // rounded up to 33219281.
        assertEquals(33219281, Calc.countMaxBits(10_000_000, 10));
        assertEquals(31699251, Calc.logNtoLog2(3, 20_000_000));
    }

    @Test
    void relativeErrOfNegativeNumbersIsAMagnitude()
    {
        // The error is taken as a magnitude: |-100 - (-99)| / |-100| = 0.01, the same as for the
        // positive pair.
        assertEquals(0.01, Calc.relativeErr(-100, -99), 1e-12);
        assertEquals(0.01, Calc.relativeErr(100, 99), 1e-12);
    }
}
