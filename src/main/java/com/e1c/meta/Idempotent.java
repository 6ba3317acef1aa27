/*
 * Marker annotation: Calling the method again with the same arguments has no further effect.
 */
package com.e1c.meta;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Idempotent
{}
