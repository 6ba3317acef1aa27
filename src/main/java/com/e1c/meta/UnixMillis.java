/*
 * Marker annotation: The value is milliseconds since 1970-01-01T00:00Z.
 */
package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface UnixMillis
{}
