/*
 * Reports the capabilities of an arbitrary object through instanceof checks: each as* method
 * returns the object itself cast to the matching interface, or null if the object does not
 * implement it. The static helpers prefer properties that an object supplies itself through
 * IHaveEnumerationProps, and fall back to these checks otherwise.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IDistinctItems;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IHaveEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOrdered;
import com.e1c.base.collection.InfinityItems;

import java.util.Comparator;

public class EnumerationProps<T> implements IEnumerationProps<T> {

    protected Object obj;

    public EnumerationProps(Object collection) {
        this.obj = collection;
    }

    @SuppressWarnings("unchecked")
    public static <T> IEnumerationProps<T> of(Object collection) {
        // Objects that have their own props are asked for them instead of being wrapped, so any
        // capabilities they report without implementing the interfaces are kept.
        if (collection instanceof IHaveEnumerationProps) {
            return ((IHaveEnumerationProps) collection).getProps();
        } else {
            return new EnumerationProps<>(collection);
        }
    }

    /**
     * Follows the same preference as of: an object's own props decide first, and otherwise only
     * the InfinityItems marker counts.
     */
    public static boolean isInfinityItems(Object iter) {
        if (iter instanceof IHaveEnumerationProps) {
            return ((IHaveEnumerationProps) iter).getProps().isInfinityItems();
        } else
            return iter instanceof InfinityItems;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> T getOriginalObject(Object en) {
        // Returns null for objects without their own props; the cast to T is unchecked, so a wrong
        // T fails only where the result is used.
        if (en instanceof IHaveEnumerationProps) {
            return (T) ((IHaveEnumerationProps) en).getProps().originalObject();
        } else {
            return null;
        }
    }

    @Override
    public IMaxSize asMaxSize() {
        return obj instanceof IMaxSize ? (IMaxSize) obj : null;
    }

    @Override
    public IKnownSize asKnownSize() {
        return obj instanceof IKnownSize ? (IKnownSize) obj : null;
    }

    @Override
    public IOrdered asOrdered() {
        return obj instanceof IOrdered ? (IOrdered) obj : null;
    }

    @Override
    public boolean isInfinityItems() {
        return obj instanceof InfinityItems;
    }

    @Override
    public ICanSkip asCanSkip() {
        return obj instanceof ICanSkip ? (ICanSkip) obj : null;
    }

    @Override
    public IKnownMinMax<T> asKnownMinMax() {
        return obj instanceof IKnownMinMax ? (IKnownMinMax<T>) obj : null;
    }

    @Override
    public IKnownMin<T> asKnownMin() {
        return obj instanceof IKnownMin ? (IKnownMin<T>) obj : null;

    }

    @Override
    public IKnownMax<T> asKnownMax() {
        return obj instanceof IKnownMax ? (IKnownMax<T>) obj : null;
    }

    @Override
    public boolean isDistinct() {
        return obj instanceof IDistinctItems;
    }

    @Override
    public Comparator<T> asComparator() {
        // The wrapped object serves as its own comparator only when it implements Comparator.
        return obj instanceof Comparator ? (Comparator<T>) obj : null;
    }

    public IEnumerationProps<T> getProps() {
        return this;
    }

    @Override
    public Object originalObject() {
        // Plain wrappers report no original object.
        return null;
    }

}
