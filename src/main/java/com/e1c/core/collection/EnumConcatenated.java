/*
 * Enumerates two or more enumerations one after another and derives combined properties from
 * theirs. The constructor sums known and maximum sizes, collects per-part skip support and the
 * first available comparator, and initMinMax combines known minima and maxima. During iteration,
 * hasMoreElements moves iterIndex to the next part that still has elements and resets localIndex,
 * while nextElement advances both localIndex and totalIndex. The skip returned by asCanSkip moves
 * this same cursor, so both paths share the position state. Closing closes every part.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOrdered;
import com.e1c.core.Close;

import java.util.Comparator;
import java.util.Enumeration;

public class EnumConcatenated<T> implements CloseableEnumeration<T>, IEnumerationProps<T> {

    protected Enumeration<T>[] its;

    protected IMaxSize tMaxSize         = null;
    protected IKnownSize tKnownSize     = null;
    /**
     * Holds the known size of each part, kept only when the total known size could be computed;
     * the skip logic uses it to know how far each part still reaches.
     */
    protected long[] knownSizes         = null;
    protected ICanSkip[] canSkips       = null;
    protected ICanSkip tCanSkip         = null;
    protected IKnownMin<T> tKnownMin    = null;
    protected IKnownMax<T> tKnownMax    = null;
    protected IKnownMinMax<T> tKnownMinMax = null;
    protected boolean isInfinity        = false;
    protected Comparator<T> anyCmp      = null;

    /**
     * Track the position across all parts, the position inside the current part, and which part is
     * current; iterIndex starts at -1 so the first call to hasMoreElements steps to its[0].
     */
    protected long totalIndex           = 0;
    protected long localIndex           = 0;
    protected int iterIndex             = -1;
    protected Enumeration<T> iter       = En.empty();

    @SafeVarargs
    public EnumConcatenated(Enumeration<T>... its) {
        if (its == null) {
            throw new NullPointerException();
        }
        if (its.length < 2) {
            throw new IllegalArgumentException("The argument its.length must be 2 or more.");
        }

        this.its = its;
        long totalMaxSize = 0;
        long totalKnownSize = 0;
        this.knownSizes = new long[its.length];
        this.canSkips = new ICanSkip[its.length];

        final IEnumerationProps<T>[] props = new IEnumerationProps[its.length];

        for (int i = 0; i < its.length; i++) {
            final Enumeration<T> it = its[i];
            // Parts that do not expose their own properties are wrapped, so their capabilities are
            // found by instanceof checks.
            final IEnumerationProps<T> prop = ((it instanceof IEnumerationProps)
                    ? (IEnumerationProps<T>) it
                    : new EnumerationProps<>(it));
            props[i] = prop;

            // Once any part reports infinite items, size and skip data are no longer gathered for
            // that part or any later one, and the total sizes become unknown.
            if (!this.isInfinity) {
                this.isInfinity = prop.isInfinityItems();
            }
            if (this.isInfinity) {
                totalMaxSize = totalKnownSize = -1;
            }
            if (!this.isInfinity) {
                final IMaxSize maxSize = prop.asMaxSize();
                // A total of -1 marks the size as unknown, and the check on totalMaxSize keeps it
                // at -1 once one part lacks a maximum: sizes 3, unknown and 5 end as -1, while 3
                // and 5 give 8.
                if (maxSize != null && totalMaxSize >= 0) {
                    totalMaxSize += maxSize.maxSize();
                } else {
                    totalMaxSize = -1;
                }
                final IKnownSize knownSize = prop.asKnownSize();
                if (knownSize != null && totalKnownSize >= 0) {
                    this.knownSizes[i] = knownSize.knownSize();
                    totalKnownSize += knownSize.knownSize();
                } else {
                    totalKnownSize = -1;
                }
                // canSkips becomes null as soon as one part cannot skip, and it stays null for the
                // rest of the loop.
                if (canSkips != null) {
                    ICanSkip cs = prop.asCanSkip();
                    if (cs != null) {
                        canSkips[i] = cs;
                    } else {
                        canSkips = null;
                    }
                }

            }

            // Keeps the first non-null comparator among the parts; initMinMax uses it to compare
            // minima and maxima taken from different parts.
            if (anyCmp == null) {
                anyCmp = prop.asComparator();
            }
        }

        initMinMax(props);

        if (totalKnownSize >= 0) {
            tKnownSize = new KnownSize(totalKnownSize);
        } else {
            knownSizes = null;
        }
        if (totalMaxSize >= 0) {
            final long toMaxSize = totalMaxSize;
            tMaxSize = new IMaxSize() {
                @Override
                public long maxSize() {
                    return toMaxSize;
                }
            };
        }

        // Skipping across parts needs both the known size of each part and skip support from every
        // part.
        if (totalKnownSize >= 0 && canSkips != null) {
            this.tCanSkip = createTotalCanSkip();
        }
    }

    /**
     * Combines bounds only when a comparator exists. The overall maximum is the greatest of the
     * parts' maxima (maxima 5, 9 and 7 give 9), and the overall minimum is the least of their
     * minima. If any part lacks a maximum or a minimum, that combined bound is not offered, and
     * tKnownMinMax needs both.
     */
    protected void initMinMax(IEnumerationProps<T>[] props) {
        if (anyCmp != null) {
            T max = null;
            T min = null;
            boolean allMax = true;
            boolean allMin = true;
            for (int i = 0; i < its.length; i++) {
                IEnumerationProps<T> prop = props[i];
                IKnownMax<T> kmax = prop.asKnownMax();
                if (kmax == null) {
                    allMax = false;
                } else if (allMax) {
                    if (max == null) {
                        max = kmax.getMax();
                    } else {
                        if (anyCmp.compare(kmax.getMax(), max) > 0) {
                            max = kmax.getMax();
                        }
                    }
                }
                IKnownMin<T> kmin = prop.asKnownMin();
                if (kmin == null) {
                    allMin = false;
                } else if (allMin) {
                    if (min == null) {
                        min = kmin.getMin();
                    } else {
                        if (anyCmp.compare(kmin.getMin(), min) < 0) {
                            min = kmin.getMin();
                        }
                    }
                }
            }
            if (allMax) {
                T ttMax = max;
                tKnownMax = new IKnownMax<T>() {
                    @Override
                    public T getMax() {
                        return ttMax;
                    }
                };
            }
            if (allMin) {
                T ttMin = min;
                tKnownMin = new IKnownMin<T>() {
                    @Override
                    public T getMin() {
                        return ttMin;
                    }
                };
            }
            if (allMax && allMin) {
                T ttMax = max;
                T ttMin = min;
                tKnownMinMax = new IKnownMinMax<T>() {
                    @Override
                    public T getMax() {
                        return ttMax;
                    }
                    @Override
                    public T getMin() {
                        return ttMin;
                    }
                };
            }
        }
    }

    /**
     * Skips n elements across part boundaries by asking each part to skip at most what it has
     * left, then moving the cursor to the next part. With part sizes {3, 4} and the cursor at part
     * 0, local 1, skip(4) skips 2 in part 0, moves to part 1, skips 2 more and ends at local 2,
     * total 5. A request past the total known size returns false without moving; a part that
     * refuses to skip causes a throw, since earlier parts may already have moved.
     */
    protected ICanSkip createTotalCanSkip() {
        long totalKnownSize = this.tKnownSize.knownSize();
        return new ICanSkip() {
            @Override
            public boolean skip(long n) throws Exception {
                if (totalIndex + n <= totalKnownSize) {
                    if (iterIndex < 0) {
                        iter = its[++iterIndex];
                    }
                    while (n > 0 && iterIndex < its.length) {
                        ICanSkip cs = canSkips[iterIndex];
                        long rest = knownSizes[iterIndex] - localIndex;
                        long step = Math.min(rest, n);
                        if (cs.skip(step)) {
                            n -= step;
                            if (n > 0) {
                                iterIndex++;
                                localIndex = 0;
                                totalIndex += step;
                                iter = its[iterIndex];
                            } else {
                                localIndex += step;
                                totalIndex += step;
                                break;
                            }
                        } else {
                            throw new IllegalStateException("ICanSkip[" + iterIndex + "].skip() returned false. The iterator has invalid state now.");
                        }
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    @Override
    public boolean hasMoreElements() {
        // Loops so that empty parts are passed over; stepping past the last part leaves iterIndex
        // at its.length, and later calls keep returning false.
        while (!iter.hasMoreElements()) {
            if (++iterIndex >= its.length) {
                return false;
            }
            localIndex = 0;
            iter = its[iterIndex];
        }
        return true;
    }

    @Override
    public T nextElement() {
        // Relies on hasMoreElements having selected a part that still has elements.
        T v = iter.nextElement();
        localIndex ++;
        totalIndex ++;
        return v;
    }

    @Override
    public IMaxSize asMaxSize() {
        return tMaxSize;
    }

    @Override
    public IKnownSize asKnownSize() {
        return tKnownSize;
    }

    @Override
    public IOrdered asOrdered() {
        // Concatenated parts do not in general keep order or distinct items, so neither property
        // is claimed.
        return null;
    }

    @Override
    public boolean isInfinityItems() {
        return isInfinity;
    }

    @Override
    public ICanSkip asCanSkip() {
        return tCanSkip;
    }

    @Override
    public IKnownMinMax<T> asKnownMinMax() {
        return tKnownMinMax;
    }

    @Override
    public IKnownMin<T> asKnownMin() {
        return tKnownMin;
    }

    @Override
    public IKnownMax<T> asKnownMax() {
        return tKnownMax;
    }

    @Override
    public boolean isDistinct() {
        return false;
    }

    @Override
    public Comparator<T> asComparator() {
        return anyCmp;
    }

    public IEnumerationProps<T> getProps() {
        return this;
    }

    @Override
    public Object originalObject() {
        return null;
    }

    @Override
    public void close() {
        Close.closeAll((Object[]) its);
    }

}
