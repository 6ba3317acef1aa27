/*
 * Parses text into an IDateTime: a supplied DateFormat reads the text into a Date, DateTime.of
 * wraps it, null maps to null, and ParseException becomes ConvertException with the cause kept.
 */
package com.e1c.core.convert;

import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.ConvertException;
import com.e1c.base.time.IDateTime;
import com.e1c.core.time.DateTime;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.function.Supplier;

public final class ConvertStringToDateTime implements IDirectConvert<String, IDateTime> {

    // region - Constructor -

    private final Supplier<DateFormat> formatter;

    public ConvertStringToDateTime(final Supplier<DateFormat> formatter) {
        // Checking the supplier here makes a missing formatter fail at construction with
        // NullPointerException, not at the first conversion.
        if(formatter == null) throw new NullPointerException();
        this.formatter = formatter;
    }

    // endregion

    // region - Super overrides -

    @Override
    public Class<?> getTargetType() {
        return IDateTime.class;
    }

    @Override
    public Class<?> getOriginType() {
        return String.class;
    }

    @Override
    public IDateTime convert(String value) {
        if(value == null) return null;
        try {
            // A new supplier call per conversion means the supplier controls whether DateFormat
            // instances are shared between calls.
            IDateTime dt = DateTime.of(formatter.get().parse(value));
            if(dt == null) throw new ConvertException(value, getOriginType(), getTargetType());
            return dt;
        } catch(ParseException e) {
            throw new ConvertException(value, getOriginType(), getTargetType(), e);
        }
    }

    // endregion

}
