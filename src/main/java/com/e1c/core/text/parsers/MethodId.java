/*
 * Identifies a method by its name and argument types.
 */
package com.e1c.core.text.parsers;

import java.util.Arrays;
import java.util.Objects;

public final class MethodId {
    public final String name;
    public final Class<?>[] argTypes;

    public MethodId(String name, Class<?>... argTypes) {
        this.name = Objects.requireNonNull(name);
        // The array is cloned so later changes to the caller's array cannot alter equality or the
        // hash of an id used as a key.
        this.argTypes = argTypes.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MethodId)) return false;
        MethodId other = (MethodId) obj;
        // Arrays.equals compares the types element by element, so two ids are equal only with the
        // same name and the same types in the same order.
        return name.equals(other.name) && Arrays.equals(argTypes, other.argTypes);
    }

    @Override
    public int hashCode() {
        return name.hashCode() * 31 + Arrays.hashCode(argTypes);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < argTypes.length; i++)
            sb.append(i > 0 ? ", " : "").append(argTypes[i].getSimpleName());
        return sb.append(')').toString();
    }
}
