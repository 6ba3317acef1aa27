/*
 * Holds a fixed element count and probes arbitrary objects for their size. The static helpers
 * check sources in a set order: enumeration properties that report a known size, then IKnownSize,
 * then Collection, then arrays in the Object and long overloads, and return -1 when nothing
 * matches. of() turns that -1 into null, so callers can test for an unknown size.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IHaveEnumerationProps;
import com.e1c.base.collection.IKnownSize;

import java.util.Collection;
import java.util.Enumeration;

public class KnownSize implements IKnownSize {

    protected final long size;
    /**
     * The count is stored as a long; knownSize() narrows it.
     */
    public KnownSize(long size ) {
        this.size = size;
    }

    static public IKnownSize of(Object collection) {
        long s = getKnownSizeLong(collection);
        if (s < 0)
            return null;
        return new KnownSize(s);
    }

    @Override
    public int knownSize() { return Math.toIntExact(size); }

    @Override
    public long knownSizeLong() { return size; }

    static public int getKnownSize(Iterable<?> collection) {
        // Only a Collection counts as sized; any other Iterable gives -1.
        if (collection instanceof Collection<?>)
            return ((Collection<?>) collection).size();
        return -1;
    }

    static public int getKnownSize(Enumeration<?> collection) {
        // Properties without a known size do not end the search; the later checks still run.
        if (collection instanceof IHaveEnumerationProps<?>) {
            IEnumerationProps pr = ((IHaveEnumerationProps<?>) collection).getProps();
            IKnownSize ks = pr.asKnownSize();
            if (ks != null) {
                return ks.knownSize();
            }
        }
        // Only this overload also accepts an enumeration that is itself an IEnumerationProps.
        if (collection instanceof IEnumerationProps<?>) {
            IEnumerationProps pr = (IEnumerationProps<?>) collection;
            IKnownSize ks = pr.asKnownSize();
            if (ks != null) {
                return ks.knownSize();
            }
        }
        if (collection instanceof IKnownSize)
            return ((IKnownSize) collection).knownSize();
        if (collection instanceof Collection<?>)
            return ((Collection<?>) collection).size();
        return -1;
    }

    static public int getKnownSize(Object collection) {
        if (collection instanceof IHaveEnumerationProps<?>) {
            IEnumerationProps pr = ((IHaveEnumerationProps<?>) collection).getProps();
            IKnownSize ks = pr.asKnownSize();
            if (ks != null) {
                return ks.knownSize();
            }
        }
        if (collection instanceof IKnownSize)
            return ((IKnownSize) collection).knownSize();
        if (collection instanceof Collection<?>)
            return ((Collection<?>) collection).size();
        if (collection instanceof Object[])
            return ((Object[]) collection).length;
        return -1;
    }

    static public long getKnownSizeLong(Object collection) {
        // Same order as getKnownSize(Object), but reads knownSizeLong so large sizes are not
        // narrowed to int.
        if (collection instanceof IHaveEnumerationProps<?>) {
            IEnumerationProps pr = ((IHaveEnumerationProps<?>) collection).getProps();
            IKnownSize ks = pr.asKnownSize();
            if (ks != null) {
                return ks.knownSizeLong();
            }
        }
        if (collection instanceof IKnownSize)
            return ((IKnownSize) collection).knownSizeLong();
        if (collection instanceof Collection<?>)
            return ((Collection<?>) collection).size();
        if (collection instanceof Object[])
            return ((Object[]) collection).length;
        return -1;
    }
}
