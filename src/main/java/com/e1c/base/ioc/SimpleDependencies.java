/*
 * Base of a dependency container: the derived class (TDerivedClass) declares the dependencies as
 * public fields, and users read and set them directly.
 */
package com.e1c.base.ioc;

public class SimpleDependencies<TDerivedClass> {
}
