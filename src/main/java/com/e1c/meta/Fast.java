/*
 * Marker annotation: The method is cheap; the value, where given, is its expected cost in microseconds.
 */
package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Fast
{
	int value() default 0;
}
