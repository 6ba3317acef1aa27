/*
 * Parses integer text into a BigInteger by first passing it through Nums.removeZeroFraction, then
 * delegating all parsing and error reporting to ConvertStringToBigInteger.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.core.math.Nums;
import com.e1c.meta.Stateless;

import java.math.BigInteger;

@Stateless
public final class ConvertStringToBigIntegerLoyal implements IDirectConvert<String, BigInteger> {

    // region - Publics -

    public static final IDirectConvert<String, BigInteger> Instance = new ConvertStringToBigIntegerLoyal();

    private ConvertStringToBigIntegerLoyal() { }

    // endregion

    // region - Super overrides -

    @Override
    public Class<?> getTargetType() {
        return BigInteger.class;
    }

    @Override
    public Class<?> getOriginType() {
        return String.class;
    }

    @Override
    public BigInteger convert(String value) {
        // Null is answered here, before Nums.removeZeroFraction is ever called with it.
        if(value == null) return null;
        // ConvertException from the delegate converter propagates unchanged to callers.
        return ConvertStringToBigInteger.Instance.convert(Nums.removeZeroFraction(value));
    }

    // endregion
}
