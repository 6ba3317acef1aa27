/*
 * Test on a folder path and an entry name in it, used to pick files and folders by name.
 */
package com.e1c.core.io;

@FunctionalInterface
public interface FnFilter {
    boolean test(String path, String name);
}
