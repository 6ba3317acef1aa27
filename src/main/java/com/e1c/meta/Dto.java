/*
 * Marker annotation: A plain data object: fields and accessors, no behaviour of its own.
 */
package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Dto
{}
