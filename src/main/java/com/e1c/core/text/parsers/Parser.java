/*
 * Turns text into typed values and falls back to a default when the text is null, empty or not
 * accepted. Each overload of of picks the parser class for the default's type and stores that
 * default. The one-argument tryParse uses the stored default, while the two-argument form takes a
 * default for that one call. The number parsers rely on the JDK decode and parse methods or on the
 * Nums helper, and the date parsers read the short ISO 8601 format. A few shared instances with
 * fixed defaults are kept as constants.
 */
package com.e1c.core.text.parsers;

import com.e1c.base.text.parsers.ITryParser;
import com.e1c.base.time.IDateTime;
import com.e1c.core.math.IntStr;
import com.e1c.core.math.Nums;
import com.e1c.core.time.DateFormat_Iso8601;
import com.e1c.core.time.DateTime;

import java.math.BigInteger;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Objects;

/**
 * Инструменты для парсинга разных значений
 */
public class Parser {
    /**
     * Парсинг всех числовых значений с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<Integer> of(int defaultValue) {
        return new TryParserInt(defaultValue);
    }

    /**
     * Парсинг всех числовых значений с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<Long> of(long defaultValue) {
        return new TryParserLong(defaultValue);
    }

    /**
     * Парсинг логического значения с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<Boolean> of(boolean defaultValue) {
        return new TryParserBoolean(defaultValue);
    }

    /**
     * Парсинг всех числовых значений с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<Double> of(double defaultValue) {
        return new TryParserDouble(defaultValue);
    }

    /**
     * Парсинг всех числовых значений с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<BigInteger> of(BigInteger defaultValue) {
        // The BigInteger default may be null, in which case text that cannot be read yields null.
        return new TryParserBigInt(defaultValue);
    }

    /**
     * Парсинг всех числовых значений с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<Float> of(float defaultValue) {
        return new TryParserFloat(defaultValue);
    }

    /**
     * Парсинг строкового значения с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<String> of(String defaultValue) {
        // The string parser converts nothing; it only replaces null or empty text with the
        // default.
        return new TryParserStub(defaultValue);
    }

    /**
     * Парсинг символьного значения с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<Character> of(char defaultValue) {
        return new TryParserChar(defaultValue);
    }

    /**
     * Парсинг даты с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<Date> of(Date defaultValue) {
        return new TryParserDate(defaultValue);
    }

    /**
     * Парсинг даты с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static ITryParser<IDateTime> of(IDateTime defaultValue) {
        return new TryParserDateTime(defaultValue);
    }

    /**
     * Парсинг значения перечисления с установкой значения по умолчанию
     *
     * @param defaultValue значение по умолчанию
     * @return парсер
     */
    public static <T extends Enum<T>> ITryParser<T> of(T defaultValue) {
        return new TryParserEnum<>(defaultValue);
    }

    /**
     * Парсер по умолчанию для boolean
     */
    public static final ITryParser<Boolean> BooleanParser = new TryParserBoolean(null);

    /**
     * Парсер по умолчанию для int
     */
    public static final ITryParser<Integer> IntParser = new TryParserInt(-1);

    /**
     * Парсер по умолчанию для long
     */
    public static final ITryParser<Long> LongParser = new TryParserLong(-1L);

    /**
     * Парсер по умолчанию для float
     */
    public static final ITryParser<Float> FloatParser = new TryParserFloat(0);

    /**
     * Парсер строкового значения с значением по умолчанию
     */
    protected final static class TryParserLong implements ITryParser<Long> {

        /**
         * Kept as a primitive, so the stored default is never null, though the two-argument
         * tryParse can still be given and return a null default.
         */
        private final long defaultValue;

        public TryParserLong(long defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Long defaultValue() {
            return this.defaultValue;
        }

        @Override
        public Long tryParse(String str) {
            // Delegates with the stored default, so both tryParse forms share one parsing path;
            // every parser in this class follows the same pattern.
            return tryParse(str, this.defaultValue);
        }

        @Override
        public Long tryParse(String str, Long defaultValue) {

            // Null or empty text returns the default before any parsing, as in every parser here.
            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            // The text must start with a digit, so signed input such as "-5" or "+5" returns the
            // default even though Long.decode could read it.
            if (false == Character.isDigit(str.charAt(0))) {
                return defaultValue;
            }

            try {
                // Long.decode honours radix prefixes: "0x1F" and "#1F" give 31, "010" is octal and
                // gives 8, and "10" gives 10; values beyond the long range throw and fall back to
                // the default.
                return Long.decode(str);

            } catch (Exception ex) {
                return defaultValue;
            }
        }

    }

    /**
     * Парсер строкового значения с значением по умолчанию
     */
    protected final static class TryParserInt implements ITryParser<Integer> {

        private final int defaultValue;

        public TryParserInt(int defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Integer defaultValue() {
            return this.defaultValue;
        }

        @Override
        public Integer tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public Integer tryParse(String str, Integer defaultValue) {

            // Same rules as the long parser but with Integer.decode: "0x10" gives 16, while
            // "2147483648" exceeds the int range and returns the default.
            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            if (false == Character.isDigit(str.charAt(0))) {
                return defaultValue;
            }

            try {
                return Integer.decode(str);

            } catch (Exception ex) {
                return defaultValue;
            }
        }

    }

    /**
     * Парсер строкового значения с значением по умолчанию
     */
    protected final static class TryParserBoolean implements ITryParser<Boolean> {

        /**
         * Boxed, so the default may be null, as it is for the shared BooleanParser; text that is
         * not recognised then yields null.
         */
        private final Boolean defaultValue;

        public TryParserBoolean(Boolean defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Boolean defaultValue() {
            return this.defaultValue;
        }

        @Override
        public Boolean tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public Boolean tryParse(String str, Boolean defaultValue) {

            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            // Length decides first. One character must be "1" or "0", four characters must spell
            // true and five must spell false, both ignoring case. Any other text, such as "y",
            // "yes" or "TRUEX", returns the default.
            if (str.length() == 1) {
                // числовые форматы
                if (str.equals("1")) {
                    return true;
                }
                if (str.equals("0")) {
                    return false;
                }
                return defaultValue;
            }

            if (str.length() == 4) {
                if (str.equalsIgnoreCase("true")) {
                    return true;
                }
                return defaultValue;
            }

            if (str.length() != 5) {
                return defaultValue;
            }

            if (str.equalsIgnoreCase("false")) {
                return false;
            }

            return defaultValue;
        }

    }

    /**
     * Парсер строкового значения с значением по умолчанию
     */
    protected final static class TryParserDouble implements ITryParser<Double> {

        private final double defaultValue;

        public TryParserDouble(double defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Double defaultValue() {
            return this.defaultValue;
        }

        @Override
        public Double tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public Double tryParse(String str, Double defaultValue) {

            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            try {
                // Double.parseDouble trims surrounding whitespace and also accepts forms like
                // "1e3", "NaN" and "Infinity"; only NumberFormatException falls back to the
                // default.
                return Double.parseDouble(str);

            } catch (NumberFormatException ex) {
                return defaultValue;
            }
        }

    }

    /**
     * Парсер строкового значения с значением по умолчанию
     */
    protected final static class TryParserFloat implements ITryParser<Float> {

        private final float defaultValue;

        public TryParserFloat(float defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Float defaultValue() {
            return this.defaultValue;
        }

        @Override
        public Float tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public Float tryParse(String str, Float defaultValue) {

            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            try {
                // Text too large for a float, such as "1e39", parses to Infinity rather than
                // failing.
                return Float.parseFloat(str);

            } catch (NumberFormatException ex) {
                return defaultValue;
            }
        }

    }

    /**
     * Парсер строкового значения с значением по умолчанию
     */
    protected final static class TryParserBigInt implements ITryParser<BigInteger> {

        private final BigInteger defaultValue;

        public TryParserBigInt(BigInteger defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public BigInteger defaultValue() {
            return this.defaultValue;
        }

        @Override
        public BigInteger tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public BigInteger tryParse(String str, BigInteger defaultValue) {

            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            try {
                // Nums.parseIntPrefix yields the sign flag, the radix and the digit text. The
                // magnitude is built in that radix and negated afterwards, so the sign never
                // reaches the BigInteger constructor.
                IntStr n = Nums.parseIntPrefix(str);
                BigInteger bigInt = new BigInteger(n.extractDigits(), n.radix);
                return n.negative ? bigInt.negate() : bigInt;

            } catch (NumberFormatException ex) {
                return defaultValue;
            }
        }

    }

    /**
     * Парсер строкового значения с значением по умолчанию
     */
    protected final static class TryParserStub implements ITryParser<String> {

        private final String defaultValue;

        public TryParserStub(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public String defaultValue() {
            return this.defaultValue;
        }

        @Override
        public String tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public String tryParse(String str, String defaultValue) {

            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            return str;
        }
    }

    /**
     * Парсер enum значения с значением по умолчанию
     * @param <TValue> тип перечисления
     */
    protected static class TryParserEnum<TValue extends Enum> implements ITryParser<TValue> {
        private final TValue defaultValue;

        public TryParserEnum(TValue defaultValue) {
            // tryParse takes the enum type from the default's class, so a null default is refused
            // here at construction.
            this.defaultValue = Objects.requireNonNull(defaultValue);
        }

        @Override
        public TValue defaultValue() {
            return this.defaultValue;
        }

        @Override
        public TValue tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public TValue tryParse(String str, TValue defaultValue) {

            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            // The name must match a constant exactly, case included; an unknown name gives the
            // default. Because the type comes from the defaultValue argument, the two-argument
            // form needs a non-null default whenever the text is not empty.
            try {
                return (TValue) Enum.valueOf(defaultValue.getDeclaringClass(), str);
            } catch (IllegalArgumentException ex) {
                return defaultValue;
            }
        }
    }

    /**
     * Парсер строкового значения с значением по умолчанию
     */
    protected final static class TryParserChar implements ITryParser<Character> {

        private final char defaultValue;

        public TryParserChar(char defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Character defaultValue() {
            return this.defaultValue;
        }

        @Override
        public Character tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public Character tryParse(String str, Character defaultValue) {

            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            // Only a single-character string converts; "ab" returns the default rather than its
            // first character.
            if (str.length() == 1) {
                return str.charAt(0);
            }

            return defaultValue;
        }
    }

    /**
     * Парсер даты в формате ISO
     */
    protected final static class TryParserDate implements ITryParser<Date> {

        private final Date defaultValue;

        public TryParserDate(Date defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public Date defaultValue() {
            return this.defaultValue;
        }

        @Override
        public Date tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public Date tryParse(String str, Date defaultValue) {

            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            // Parsing starts at position zero with a fresh ParsePosition on each call, and a null
            // result from the parse is replaced by the default.
            Date date = DateFormat_Iso8601.shortStd().parse(str, new ParsePosition(0));
            return date != null ? date : defaultValue;
        }
    }

    /**
     * Парсер даты в формате ISO
     */
    protected final static class TryParserDateTime implements ITryParser<IDateTime> {

        private final IDateTime defaultValue;

        public TryParserDateTime(IDateTime defaultValue) {
            this.defaultValue = defaultValue;
        }

        @Override
        public IDateTime defaultValue() {
            return this.defaultValue;
        }

        @Override
        public IDateTime tryParse(String str) {
            return tryParse(str, this.defaultValue);
        }

        @Override
        public IDateTime tryParse(String str, IDateTime defaultValue) {

            if (str == null || str.isEmpty()) {
                return defaultValue;
            }

            Date date = DateFormat_Iso8601.shortStd().parse(str, new ParsePosition(0));
            // Accepts the same text as the Date parser and wraps the parsed Date with DateTime.of.
            return date != null ? DateTime.of(date) : defaultValue;
        }
    }

}
