/*
 * Static numeric helpers. countMaxBits turns a digit count in some radix into the number of bits
 * needed to hold it, through logNtoLog2. That method multiplies exactly for power-of-two bases,
 * uses the LOG10_2 path for base 10, and applies a general floating-point formula otherwise. The
 * rest covers ceiling log2, power-of-two tests, relative error, checked narrowing to short, and
 * HALF_UP rounding of doubles to BigDecimal, which nanoToRoundMillis uses.
 */
package com.e1c.core.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Math calculations.
 */
public final class Calc
{
    // # FIELDS
    //
    /**
     * log<sub>10</sub>2
     */
    public static final double LOG10_2 = 0.3010299956639812;

    // # CONSTRUCTORS
    //
    private Calc()
    { }

    // # METHODS

    /** Вычисление точного значения максимального количества бит, которое може вместить число,
     *  которое представляется как количество знаков после запятой. <br/><br/>
     *  Исходная величина может представлять собой точность до значения произвольной {@code radix}
     *  системы счисления
     *
     * @param digitCount целое число, возможно, это точность в знаках после запятой числа {@link BigDecimal#scale()})
     * @param radix система счисления исходной точности. Например: {@code n, 2^n, 10^n}
     * @return значение до ближайшей степени {@code 2^n}, которое может вместить мантисса
     */
    public static int countMaxBits(int digitCount, int radix)
    {
        // Zero or negative digit counts are rejected here; the radix is checked in logNtoLog2.
        if(digitCount <= 0)
        {
            throw new IllegalArgumentException("digitCount must be > 0.");
        }

        // Example: 3 decimal digits give ceil(3/0.30103) = 10 bits, and 4 hex digits give 4*4 = 16
        // bits.
        return logNtoLog2(radix, digitCount);
    }

    /** Является ли целое число степенью двойки 2^n<br/>
     *  0 - это не степень двойки, и равен нулю.
     *
     * @param val целое число
     * @return true if @val is power of two, false otherwise
     * @see #isPowerOfTwo(long) same code
     */
    public static boolean isPowerOfTwo(int val)
    {
        // val & (val - 1) clears the lowest set bit, leaving zero only when exactly one bit was
        // set; Integer.MIN_VALUE passes as well.
        return val != 0 && (val & (val - 1)) == 0;
    }

    /** Является ли целое число степенью двойки 2^n<br/>
     *  0 - это не степень двойки, и равен нулю.
     *
     * @param val целое число
     * @return true if @val is power of two, false otherwise
     * @see #isPowerOfTwo(int) same code
     */
    public static boolean isPowerOfTwo(long val)
    {
        return val != 0 && (val & (val - 1)) == 0;
    }

    /** Returns the base-2 logarithm of {@code val}, rounded up.
     *
     * @throws IllegalArgumentException if {@code val == 0}
     */
    public static int log2(int val)
    {
        if(val == 0) throw new IllegalArgumentException("Cannot get a logarithm of 0.");

        // Ceiling log2, taken from the bit length of val - 1. Example: 8 gives 3, 9 gives 4 and 1
        // gives 0; negative values give 32.
        return 32 - Integer.numberOfLeadingZeros(val - 1);
    }

    public static int log2(long val)
    {
        if(val == 0) throw new IllegalArgumentException("Cannot get a logarithm of 0.");

        // Same scheme on 64 bits; negative values give 64.
        return 64 - Long.numberOfLeadingZeros(val - 1l);
    }

    /** Возвращает log<sub>2</sub>{@code x}, округленный согласно {@link RoundingMode#UP}
     *
     * @param n число, которое является основанием
     * @param log_n_x логарифм {@code x = log_n_x}
     */
    public static int logNtoLog2(int n, int log_n_x)
    {
        if (n <= 0)
        {
            throw new IllegalArgumentException("n must be > 0");
        }
        else if (isPowerOfTwo(n))
        {
            // A base 2^k digit holds exactly k bits, so no rounding is needed; n = 1 yields 0.
            return log_n_x * log2(n);
        }
        else if (n == 10)
        {
            return log10ToLog2(log_n_x);
        }
        else
        {
            // Example: for n = 3 and five digits, log_3(2) is about 0.631 and 5/0.631 is about
            // 7.92, rounded up to 8. This fits because 3^5 = 243 is below 2^8 = 256.
            double log_n_2 = LOG10_2 / Math.log10(n); // log_n(2)

            double log_2_x = Math.ceil(log_n_x / log_n_2);

            // The ceiling is already a whole number, so the cast to int loses nothing.
            return (int) log_2_x;
        }
    }

    /** Returns log<sub>2</sub>{@code x}, rounded up
     *
     * @param n число, которое является основанием
     * @param log_n_x логарифм {@code x = log_n_x}
     */
    public static long logNtoLog2(long n, long log_n_x)
    {
        if (n <= 0)
        {
            throw new IllegalArgumentException("n must be > 0");
        }
        else if (isPowerOfTwo(n))
        {
            return log_n_x * log2(n);
        }
        else if (n == 10)
        {
            return log10ToLog2(log_n_x);
        }
        else
        {
            double log_n_2 = LOG10_2 / Math.log10(n); // log_n(2)

            double log_2_x = Math.ceil(log_n_x / log_n_2);

            return Math.round(log_2_x);
        }
    }

    /** Converts a base-10 logarithm to a base-2 logarithm, rounded up.
     */
    public static int log10ToLog2(int log10_x)
    {
        // Dividing an int by a double gives a double, so digits are not truncated before the
        // ceiling.
        return (int) Math.ceil(log10_x / LOG10_2);
    }

    public static long log10ToLog2(long log10_x)
    {
        return Math.round(Math.ceil(log10_x / LOG10_2));
    }

    /**
     * @param a число
     * @param b число
     * @return отностительная погрешность вычисления чисел вещественных двойной точности.
     *
     * @implNote Этот метод не проверяет числа на {@link Double#NaN}
     */
    public static double relativeErr(final double a, final double b)
    {
        // Divides by the larger of the absolute values of a and b. Example: 100 and 99, or -100
        // and -99, give 0.01; two zeros give NaN.
        return Math.abs(a - b) / Math.max(Math.abs(a), Math.abs(b));
    }

    /** Returns the {@code short} value that is equal to {@code value}, if possible.
     *
     * @param value any {@code int} value
     * @return the {@code short} value that equals {@code value}
     * @throws ArithmeticException if {@code value} is greater than {@link Short#MAX_VALUE}
     *     or less than {@link Short#MIN_VALUE}
     */
    public static short toShortExact(int value)
        throws ArithmeticException
    {
        // The cast keeps the low 16 bits, and comparing back detects overflow. Example: 40000
        // casts to -25536, which differs, so the exception is thrown.
        short result = (short) value;
        if(result == value)
        {
            return result;
        }
        throw new ArithmeticException("short overflow");
    }

    /** Функция округления десятичного числа. Например для округления до 3-ёх знаков после
     *  запятой необходимо {@code places = 3}.
     *
     * @param value число
     * @param places количество десятичных знаков после запятой, до которого нужно округлить,
     *               {@code places >= 0}
     * @return {@link BigDecimal} с определённой точностью
     */
    public static BigDecimal decRound(double value, int places)
    {
        if(places < 0) throw new IllegalArgumentException();

        // valueOf uses the double's shortest decimal text, so 0.1 stays 0.1 rather than its binary
        // expansion. setScale also pads, so 2.5 with 3 places becomes 2.500.
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd;
    }

    /**Нужно для определения округленного значения времени в мс от наносекунд<br/>
     *
     * @param numNanos количество нано секунд
     * @return количество милисекунд, из количества нано секунд,
     * потраченного на какую-либо операцию, округлённое до 3 знаков.
     */
    public static BigDecimal nanoToRoundMillis(long numNanos)
    {
        final int PLACES = 3;

        // Количество милисекунд
        double msDbl = numNanos / 1E06;

        // Example: 1234567 ns gives 1.234567 ms, rounded HALF_UP to 1.235.
        return Calc.decRound(msDbl, PLACES);
    }
}
