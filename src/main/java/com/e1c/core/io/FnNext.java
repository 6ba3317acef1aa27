/*
 * Callback type taking a prefix string and a mask string.
 */
package com.e1c.core.io;

/**
 * Функциональный интерфейс, принимающий две строки.
 */
@FunctionalInterface
public interface FnNext {
    void next(String prefix, String mask);
}
