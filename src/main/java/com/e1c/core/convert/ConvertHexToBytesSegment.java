/*
 * Decodes an IHexData value into a BytesSegment by copying its decoded stream into a growable byte
 * buffer and detaching the collected bytes. A null input yields null.
 */
package com.e1c.core.convert;

import com.e1c.base.BytesSegment;
import com.e1c.base.convert.IDirectConvert;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.text.IHexData;
import com.e1c.core.io.ByteArrayOutputStreamEx;
import com.e1c.core.io.Io;
import com.e1c.meta.Stateless;

import java.io.InputStream;

/**
 * Provides ability to convert com.e1c.base.text.IHexData instances to com.e1c.base.BytesSegment instances.
 */
@Stateless
public final class ConvertHexToBytesSegment implements IDirectConvert<IHexData, BytesSegment> {

    /**
     * Shared instance; the constructor is private, so no other instance can be made.
     */
    public static final IDirectConvert<IHexData, BytesSegment> Instance = new ConvertHexToBytesSegment();

    private ConvertHexToBytesSegment() {
    }

    @Override
	public Class<?> getTargetType() {
		return BytesSegment.class;
	}

    @Override
    public Class<?> getOriginType() {
        return IHexData.class;
    }

    @Override
    public BytesSegment convert(IHexData value) {
        if (value == null) {
            return null;
        }

        try {
            InputStream in = value.openDecodedStream();

            ByteArrayOutputStreamEx out = new ByteArrayOutputStreamEx();
            Io.copyStream(in, out);

            return out.detach();
        } catch (Exception ex) {
            // Every exception, checked or not, is rethrown through UncheckedError.wrapError, which
            // lets convert keep a signature with no checked exceptions.
            throw UncheckedError.wrapError(ex);
        }
    }

}
