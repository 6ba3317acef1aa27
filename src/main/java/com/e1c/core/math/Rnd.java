/*
 * Small pseudo-random helpers.
 */
package com.e1c.core.math;

public final class Rnd
{
    /**
     * One step of Marsaglia's xorshift32 generator (shifts 13, 17, 5): the next state of the
     * sequence; a zero state stays zero.
     */
    public static int xorShift32(int x)
    {
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        return x;
    }
}
