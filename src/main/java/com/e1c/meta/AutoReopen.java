/*
 * Marker annotation: The object may be used again after close: the next use opens it anew.
 */
package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface AutoReopen
{}
