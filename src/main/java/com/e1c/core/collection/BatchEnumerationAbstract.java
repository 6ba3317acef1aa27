/*
 * Groups the items of a source enumeration into lists of at most batchSize elements, each list
 * built by the subclass's createNewList, and reports size facts scaled to the number of batches.
 * Ordering is taken from the source props. Known and maximum sizes are divided by the batch size,
 * rounded up, once at construction. Closing closes the source.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOrdered;
import com.e1c.core.Close;

import java.io.Closeable;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

public abstract class BatchEnumerationAbstract<T, TList extends List<T>> extends NullEnumerationProps<T> implements Enumeration<TList>, Closeable {

    protected final Enumeration<T> items;
    protected final IEnumerationProps<T> props;
    protected final IKnownSize knownSize;
    protected final IMaxSize maxSize;
    protected final int batchSize;

    public BatchEnumerationAbstract(Enumeration<T> items, int batchSize) {
        if (batchSize <= 0) {
            throw new IllegalArgumentException("Argument 'batchSize' can not be 0 or negative.");
        }
        this.items = Objects.requireNonNull(items);
        this.props = EnumerationProps.of(items);
        this.batchSize = batchSize;
        if (props.asKnownSize() != null) {
            final IKnownSize ks = props.asKnownSize();
            // Ceiling division: a known size of 10 with batchSize 4 gives 10/4 = 2, plus 1 for the
            // remainder, so 3 batches.
            final long newSize = (ks.knownSize() / batchSize) + ((ks.knownSize() % batchSize != 0) ? 1 : 0);
            this.knownSize = new KnownSize(newSize);
        } else {
            this.knownSize = null;
        }
        if (props.asMaxSize() != null) {
            this.maxSize = createMaxSize(props.asMaxSize().maxSize(), batchSize);
        } else {
            this.maxSize = null;
        }
    }

    protected IMaxSize createMaxSize(final long maxSize, final int batchSize) {
        return new IMaxSize() {
            // Uses the same rounding up as the known size and is computed once, when the object is
            // created.
            final long newSize = (maxSize / batchSize) + ((maxSize % batchSize != 0) ? 1 : 0);

            @Override
            public long maxSize() {
                return this.newSize;
            }

        };
    }

    /**
     * Called once per nextElement, which only appends to the returned list, so it should yield an
     * empty list for each batch.
     */
    protected abstract TList createNewList();

    @Override
    public IOrdered asOrdered() {
        return props.asOrdered();
    }

    @Override
    public IKnownSize asKnownSize() {
        return knownSize;
    }

    @Override
    public IMaxSize asMaxSize() {
        return maxSize;
    }

    @Override
    public boolean hasMoreElements() {
        return items.hasMoreElements();
    }

    @Override
    public TList nextElement() {
        final TList list = createNewList();
        // Stops early when the source runs out, so the last batch can be shorter; when nothing is
        // left, the call returns an empty list.
        for (int i = 0; i < batchSize; i++) {
            if (!items.hasMoreElements()) {
                break;
            }
            list.add(items.nextElement());
        }
        return list;
    }

    @Override
    public void close() {
        Close.closeOne(items);
    }

}
