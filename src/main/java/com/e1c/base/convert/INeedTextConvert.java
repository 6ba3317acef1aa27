/*
 * A source of converters from text to the requested type.
 */
package com.e1c.base.convert;

import com.e1c.base.exception.ObjectNotFoundException;

public interface INeedTextConvert {
	<TTo> IDirectConvert<String, TTo> fromText(Class<?> toType) throws ObjectNotFoundException;
}
