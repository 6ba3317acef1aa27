/*
 * A decimal number split into an unscaled integer value and a scale, so that the number equals
 * value * 10^-scale (a negative scale stands for trailing zeros taken off).
 */
package com.e1c.core.math;

import java.math.BigInteger;

public class DecimalParts
{
    public BigInteger value;
    public int scale;
}
