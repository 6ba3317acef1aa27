/*
 * Decimal helpers for BigInteger and BigDecimal. They estimate a digit count from bit length and
 * correct it once, test for integer values, and split trailing zeros off as a negative scale.
 */
package com.e1c.core.math;

import java.math.BigDecimal;
import java.math.BigInteger;

public class BigNum
{
    // # FIELDS
    //
    static final double LN2_DIV_LN10 = Math.log(2) / Math.log(10);
    public static final BigInteger NEGATIVE_TEN = BigInteger.valueOf(-10);

    // # METHODS

    /**
     * Count number of decimal digits in the input number.
     * @param number to be checked
     * @return number of digits of the input number
     */
    public static int digitCount( final BigInteger number )
    {
        // Needed because zero has bit length 0: its estimate of 1 would be lowered to 0 by the
        // check below.
        if ( number.signum() == 0 ) {
            return 1;
        }

        // Example: 999 has 10 bits, and 0.30103*10+1 gives 4; 10^3 exceeds 999, so the result is
        // 3. For 1000 the check fails and 4 stays.
        int digitCount = (int) ( LN2_DIV_LN10 * number.bitLength() + 1 );
        if ( BigInteger.TEN.pow( digitCount - 1 ).compareTo( number.abs() ) > 0 ) {
            digitCount -= 1;
        }
        return digitCount;
    }

    /**
     {@snippet :
     // Пример для насыщенности
     boolean sat = isInteger(BigDecimal.valueOf(10, 1));
     boolean sat2 = isInteger(BigDecimal.valueOf(1000, 2));
     assert sat;
     assert sat2;
     ...
     sat = isInteger(BigDecimal.valueOf(10, 2));
     sat2 = isInteger(BigDecimal.valueOf(1, 1));
     assert !sat;
     assert !sat2;
     ...
     sat = isInteger(BigDecimal.ZERO);
     sat2 = isInteger(BigDecimal.valueOf(0, 10));
     assert sat;
     assert sat2;

     }
     */
    public static boolean isInteger( final BigDecimal num )
    {
        int scale = num.scale();
        // Zero counts as an integer at any scale. Example: valueOf(1000, 2) is 10.00, which strips
        // to 1E+1 with scale -1, so the result is true.
        return scale <= 0 || num.signum() == 0 || num.stripTrailingZeros().scale() <= 0;
    }

    /**
     * Strips trailing decimal zeros of the integer value; the removed count is
     * returned as negative scale.
     */
    public static DecimalParts stripTrailingZeros(BigInteger intVal)
    {
        DecimalParts res = new DecimalParts();
        res.scale = 0;
        res.value = intVal;

        int sign = intVal.signum();
        if(sign == 0)
        {
            return res;
        }

        BigInteger ten = BigInteger.TEN;

        if(sign < 0)
        {
            ten = NEGATIVE_TEN;
        }

        int count = 0;
        // |intVal| >= 10 for either sign
        while( intVal.compareTo(ten) * sign >= 0 && !intVal.testBit(0) )
        {
            BigInteger[] qr = intVal.divideAndRemainder(BigInteger.TEN);
            if (qr[1].signum() != 0)
            {
                break;
            }

            intVal = qr[0];
            ++count;
        }

        res.scale = -count;
        res.value = intVal;
        return res;
    }
}
