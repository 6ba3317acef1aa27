/*
 * Wraps an enumeration so that it drops the first nSkip elements and then yields at most nTake.
 * Skipping is lazy: the first hasMoreElements either asks the source's skip support to jump nSkip
 * elements or reads and discards them. Only after that does nextElement return elements, counting
 * down nRest. The result's size facts and skip support are derived in the constructor from the
 * props of the source enumeration.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.exception.UncheckedError;
import com.e1c.core.Close;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class EnumSkipTake<T> extends NullEnumerationProps<T> implements CloseableEnumeration<T> {

    private ICanSkip superCanSkip = null;
    private ICanSkip newCanSkip = null;
    private IKnownSize newKnownSize = null;
    private IMaxSize newMaxSize = null;

    private long nSkipped = 0;
    private boolean skipped = false;
    private long nRest;
    private long nSkip;
    private long nTake;
    private IKnownMax<T> knownMax = null;

    private Enumeration<T> en;

    public EnumSkipTake(EnumSkipTake<T> it, long nSkip, long nTake) {
        // Folds a further skip/take into one over the same source: with an existing skip 2 and
        // take 5, a further skip 1 and take 10 becomes skip 2+1 = 3 and take min(10, 5-1) = 4.
        this(it.en, it.nSkip + Math.min(nSkip, it.nTake), Math.min(nTake, Math.max(it.nTake - nSkip, 0L)));
    }

    public EnumSkipTake(Enumeration<T> en, long nSkip, long nTake) {
        this.en = en;
        this.nSkip = nSkip;
        this.nTake = nTake;

        IKnownSize prevknownSize = EnumerationProps.<T>of(en).asKnownSize();
        if (prevknownSize != null) {
            final long prevSize = prevknownSize.knownSizeLong();
            // When positive, rest counts the source elements left beyond the take window; when
            // negative, it counts how many the window falls short. Size 10, skip 8, take 5 gives
            // rest 2-5 = -3 and a new size of 5-3 = 2; size 10, skip 3, take 5 gives 5.
            long rest = Math.max(prevSize - nSkip, 0L) - nTake;
            final long newSize = Math.max(nTake - Math.max(-rest, 0L), 0L);
            nRest = newSize;
            newKnownSize = new KnownSize(newSize);
        } else {
            IMaxSize superMaxSize = EnumerationProps.<T>of(en).asMaxSize();
            if (superMaxSize != null) {
                final long prevMaxSize = superMaxSize.maxSize();
                long rest = prevMaxSize - nSkip - nTake;
                final long newMax = Math.max(nTake - Math.max(-rest, 0L), 0L);
                nRest = newMax;
                newMaxSize = new IMaxSize() {
                    @Override
                    public long maxSize() {
                        return newMax;
                    }
                };
            } else {
                // Without any size data, nRest starts at nTake, so only the source running out
                // ends iteration early.
                nRest = nTake;
                newMaxSize = new IMaxSize() {
                    @Override
                    public long maxSize() {
                        return nTake;
                    }
                };
            }
        }

        superCanSkip = EnumerationProps.<T>of(en).asCanSkip();
        if (superCanSkip != null) {
            newCanSkip = new ICanSkip() {
                @Override
                public boolean skip(long n) throws Exception {
                    // The first skip through this wrapper also performs the pending initial skip
                    // in a single call of nSkip + n, while later calls forward n directly;
                    // requests above nRest return false.
                    if (n <= nRest) {
                        if (!skipped) {
                            if (superCanSkip.skip(nSkip + n)) {
                                nRest = nRest - n;
                                skipped = true;
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            if (superCanSkip.skip(n)) {
                                nRest = nRest - n;
                                return true;
                            } else {
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                }
            };
        }
    }

    @Override
    public boolean hasMoreElements() {
        if (skipped) {
            return (nRest > 0) && en.hasMoreElements();
        } else {
            if (superCanSkip != null) {
                try {
                    if (superCanSkip.skip(nSkip)) {
                        skipped = true;
                        return (nRest > 0) && en.hasMoreElements();
                    } else {
                        return false;
                    }
                } catch (Exception ex) {
                    throw UncheckedError.wrapError(ex);
                }
            } else {
                // Without skip support, the skipped elements are read and dropped; if the source
                // ends before nSkip elements, skipped stays false and every later call returns
                // false. With nSkip 0, no element is read.
                if (nSkipped == nSkip) {
                    skipped = true;
                } else if (nSkipped < nSkip) {
                    while (en.hasMoreElements()) {
                        en.nextElement();
                        nSkipped++;
                        if (nSkipped == nSkip) {
                            skipped = true;
                            break;
                        }
                    }
                }
            }
            if (skipped) {
                return (nRest > 0) && en.hasMoreElements();
            } else {
                return false;
            }
        }
    }

    @Override
    public T nextElement() {
        // hasMoreElements performs the pending skip on the first call.
        if (hasMoreElements()) {
            nRest--;
            return en.nextElement();
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public ICanSkip asCanSkip() {
        return newCanSkip;
    }

    @Override
    public IKnownMax<T> asKnownMax() {
        return knownMax;
    }

    @Override
    public IKnownSize asKnownSize() {
        return newKnownSize;
    }

    @Override
    public IMaxSize asMaxSize() {
        return newMaxSize;
    }

    @Override
    public void close() {
        Close.closeOne(en);
    }

}
