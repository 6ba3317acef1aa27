/*
 * A lazy, repeatable sequence pipeline. Each Flow holds an Enumerable provider, and each
 * transforming operator returns a new Flow whose provider, when asked, pulls a fresh enumeration
 * from the upstream provider and wraps it in a stage. Nothing runs until reduce() or a consumer
 * asks for an enumeration, so each pass over a chain rebuilds every stage from the source. Stages
 * forward or adjust enumeration properties (known size, maximum size, order, distinctness, skip
 * support) so that later stages and KnownSize can read them. Closing a stage closes its upstream
 * enumeration through Close.closeOne.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumerable;
import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IFlow;
import com.e1c.base.collection.IHaveEnumerationProps;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOrdered;
import com.e1c.base.collection.IReduce;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Func2;
import com.e1c.base.funcs.Predicate;
import com.e1c.core.Close;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

public class Flow<T>
    implements IFlow<T> {

    /**
     * Source of enumerations for this flow; it is called again for every pass, and getEnumeration
     * reads it directly when appending Flow instances.
     */
    protected final Enumerable<T> iter;

    /**
     * Rejects a null provider at once, so a missing source fails here and not later during
     * enumeration.
     */
    protected Flow(Enumerable<T> provider) {
        this.iter = Objects.requireNonNull(provider);
    }

    public static <T> IFlow<T> of(Enumerable<T> factory) {
        return new Flow<T>(factory);
    }

    public static <T> IFlow<T> of(CloseableEnumerable<T> factory) {
        return new Flow<T>(factory);
    }

    /**
     * One shared raw-typed instance serves all element types; the unchecked cast in empty() is
     * harmless because it never yields an element.
     */
    static protected final IFlow EMPTY = of((CloseableEnumerable) () -> En.empty());

    @SuppressWarnings("unchecked")
    public static <T> IFlow<T> empty() {
        return EMPTY;
    }

    @SafeVarargs
    public static <T> IFlow<T> of(T... items) {
        // The varargs array is wrapped by Arrays.asList and not copied, so changes to the array
        // show up in later passes.
        return new Flow<T>(() -> En.fromList(Arrays.asList(items)));
    }

    public static <T> IFlow<T> of(List<T> items) {
        return new Flow<T>(() -> En.fromList(items));
    }

    public static <T> IFlow<T> of(ILineList<T> items) {
        return new Flow<T>(() -> En.fromList(items));
    }

    public static <T> IFlow<T> of(Iterable<T> items) {
        return new Flow<T>(() -> En.fromIter(items));
    }

    /**
     * Runs init on each fresh enumeration before handing it out, for example to position or prime
     * it.
     */
    public IFlow<T> init(Act1<Enumeration<T>> init) {
        return of((Enumerable<T>) () -> {
            Enumeration<T> en = iter.getEnumeration();
            try {
                init.accept(en);
                return en;
            } catch (Exception ex) {
                Close.closeOne(en);
                throw UncheckedError.wrapError(ex);
            }
        });
    }

    public <TOut> IFlow<TOut> map(Func1<T, TOut> convert) {
        // The mapping is applied lazily by En.map, once per element as it is pulled.
        return of((Enumerable<TOut>) () -> En.map(iter.getEnumeration(), convert));
    }

    @Override
    public <TOut> IFlow<TOut> flatMap(Func1<T, IFlow<TOut>> convert) {
        return of(
            (CloseableEnumerable<TOut>)() -> {
                class _En extends NullEnumerationProps<TOut> implements CloseableEnumeration<TOut> {
                    /**
                     * Starts as an empty reduce, so the first hasMoreElements call goes straight
                     * to the loop that fetches a nested flow.
                     */
                    IReduce<TOut> curNestedReduce = Reduce.empty();
                    Enumeration<T> en;

                    _En(Enumeration<T> en) {
                        this.en = en;
                        // The stage is unbounded exactly when the outer source reports itself
                        // unbounded.
                        isInfinityItems = EnumerationProps.isInfinityItems(en);
                    }        

                    @Override
                    public boolean hasMoreElements() {
                        // Elements of the current nested flow are served first; the outer source
                        // is touched only after it runs dry.
                        if (curNestedReduce.hasMoreElements()) {
                            return true;
                        } else {
                            try {
                                // Loops past nested flows that turn out empty; each spent reduce
                                // is closed before it is replaced. For example, with sources a,b,c
                                // whose nested flows yield [], [], [x], two reduces are opened and
                                // closed before true is returned for x.
                                do {
                                    curNestedReduce.close();
                                    curNestedReduce = Reduce.empty();
                                    // Before returning false the current reduce is already an
                                    // empty one, so a later close() finds nothing open.
                                    if (!en.hasMoreElements())
                                        return false;
                                    T t = en.nextElement();
                                    IFlow<TOut> nestedFlow = convert.apply(t);                                    
                                    curNestedReduce = nestedFlow.reduce();
                                } while(!curNestedReduce.hasMoreElements());
                                return true;
                            } catch(Exception ex) {
                                throw UncheckedError.wrapError(ex);
                            }
                        }
                    }
            
                    @Override
                    public TOut nextElement() {
                        try {
                            // hasMoreElements loads the next non-empty nested reduce, or leaves an
                            // empty one that throws NoSuchElementException when all are spent.
                            hasMoreElements();
                            return curNestedReduce.nextElement();
                        } catch(Exception ex) {
                            throw UncheckedError.wrapError(ex);
                        }
                    }            

                    boolean isInfinityItems = false;

                    @Override
                    public boolean isInfinityItems() {
                        return isInfinityItems;
                    }

                    @Override
                    public void close() {
                        // Closes the nested reduce as well as the outer source, because a consumer
                        // may stop midway through a nested flow.
                        curNestedReduce.close();
                        Close.closeOne(en);
                    }
                }

                return new _En(iter.getEnumeration());
        });
    }


    /**
     * Each output element is whatever collect builds from the shared source enumeration; collect
     * decides how many source items it consumes. A collect that reads two items per call turns
     * 1,2,3,4 into two outputs.
     */
    public <TOut> IFlow<TOut> convert(Func1<Enumeration<T>, TOut> collect) {
        return of(
            (CloseableEnumerable<TOut>)() -> {
                final class _En extends NullEnumerationProps<T> implements CloseableEnumeration<TOut> {
                    final Enumeration<T> en;
                    _En(Enumeration<T> en) { this.en = Objects.requireNonNull(en); }

                    @Override
                    public boolean hasMoreElements() {
                        // An output exists whenever the source has anything left, so collect must
                        // be able to produce a value from whatever remains.
                        return en.hasMoreElements();
                    }
        
                    @Override
                    public TOut nextElement() {
                        try {
                            return collect.apply(en);
                        } catch (Exception ex) {
                            throw UncheckedError.wrapError(ex);
                        }
                    }

                    @Override
                    public boolean isInfinityItems() {
                        return EnumerationProps.isInfinityItems(en);
                    }

                    @Override
                    public void close() {
                        Close.closeOne(en);
                    }
                }
                return new _En(iter.getEnumeration());
            });
    }

    public IFlow<ILineList<T>> splitToBatches(int batchSize) {
        // Grouping into ILineList batches of batchSize is done lazily by En.splitToBatches.
        return of((Enumerable<ILineList<T>>)() -> En.splitToBatches(iter.getEnumeration(), batchSize));
    }


    public IFlow<T> filter(Predicate<T> filter) {
        // Passes only the elements that satisfy the predicate, pulling source items ahead until
        // one matches.
        return of(
            (CloseableEnumerable<T>)() -> {
                class _En extends NullEnumerationProps<T> implements IHaveEnumerationProps<T>, CloseableEnumeration<T> {
                    T curItem = null;
                    boolean hasNextCalled = false;
                    boolean hasNextValue = false;
                    IMaxSize maxSize = null;
                    Enumeration<T> en;
                    IEnumerationProps<T> props;

                    _En(Enumeration<T> it) {
                        this.en = it;
                        this.props = EnumerationProps.of(it);
                        // A filter can only drop items, so a known source size becomes an upper
                        // bound and no longer an exact size. For example, a source of 10 gives
                        // maxSize 10 even if 3 items pass.
                        if (props.asKnownSize() != null) {
                            // После фильтрации элементов не больше, чем в исходном перечислении
                            final IKnownSize knownSize = props.asKnownSize();
                            maxSize = new IMaxSize() {
                                @Override
                                public long maxSize() { return knownSize.knownSize(); }
                            };
                        }
                    }    

                    /**
                     * Looks ahead once and caches the answer, so repeated calls do not consume
                     * more source items until nextElement takes the held one.
                     */
                    public boolean hasMoreElements() {
                        if (hasNextCalled)
                            return hasNextValue;
                        hasNextCalled = true;
                        hasNextValue = false;
                        try {
                            // Rejected items are consumed from the source and lost; the first
                            // match is held in curItem.
                            while(en.hasMoreElements()) {
                                curItem = en.nextElement();
                                if (filter.test(curItem)) {
                                    hasNextValue = true;
                                    break;
                                }
                            }
                        } catch(Exception ex) {
                            throw UncheckedError.wrapError(ex);
                        }
                        return hasNextValue;
                    }

                    public T nextElement() {
                        // A previous look-ahead result is used as is; clearing the flag lets the
                        // next hasMoreElements search again.
                        if (hasNextCalled) {
                            if (!hasNextValue)
                                throw new NoSuchElementException("Error from Flow.filter.");
                            hasNextCalled = false;
                            return curItem;
                        }
                        else
                            if (hasMoreElements()) {
                                hasNextCalled = false;
                                return curItem;
                            }
                        throw new NoSuchElementException("Error from Flow.filter.");
                    }

                    @Override
                    public IMaxSize asMaxSize() {
                        return maxSize;
                    }

                    @Override
                    public IOrdered asOrdered() {
                        return props.asOrdered(); // как и в случае с distinct сортировка не нарушается
                    }

                    @Override
                    public boolean isDistinct() {
                        return props.isDistinct(); // тут пусть пока так
                    }

                    @Override
                    public Comparator<T> asComparator() {
                        return props.asComparator(); // как и в случае с distinct сортировка не нарушается
                    }

                    @Override
                    public void close() {
                        Close.closeOne(en);
                    }
                }

                return new _En(this.iter.getEnumeration());
            });
    }

    /**
     * Both counts are checked when the flow is built, not when it is enumerated.
     */
    public IFlow<T> skipTake(long nSkip, long nTake) {
        if (nSkip < 0)
            throw new IllegalArgumentException("The argument 'nSkip' can not be less than 0.");
        if (nTake < 0)
            throw new IllegalArgumentException("The argument 'nTake' can not be less than 0.");

        return of(
            (CloseableEnumerable<T>) () -> {
                Enumeration<T> it = this.iter.getEnumeration();
                // An upstream EnumSkipTake goes to the constructor overload that takes an
                // EnumSkipTake, instead of being treated as a plain enumeration.
                if (it instanceof EnumSkipTake)
                    return new EnumSkipTake<>((EnumSkipTake) it, nSkip, nTake);
                else
                    return new EnumSkipTake<>(it, nSkip, nTake);
            });        
    }    


    public IFlow<T> skip(long nSkip) {
        // Long.MAX_VALUE serves as an unlimited take count.
        return skipTake(nSkip, Long.MAX_VALUE);
    }

    public IFlow<T> take(long nTake) {
        // Limits output to at most nTake elements and recomputes size and skip properties from the
        // source's properties.
        return of(
            (CloseableEnumerable<T>)() -> {
                class _En extends NullEnumerationProps<T> implements CloseableEnumeration<T> {
                    ICanSkip oldCanSkip = null;
                    ICanSkip newCanSkip = null;
                    IKnownSize newKnownSize = null;
                    IMaxSize newMaxSize = null;

                    /**
                     * Count of elements still allowed; nextElement and the skip wrapper both lower
                     * it.
                     */
                    long    nRest = nTake;
                    Enumeration<T> en;
                    IEnumerationProps<T> props;

                    _En(Enumeration<T> it) {
                        this.en = it;
                        this.props = EnumerationProps.of(it);

                        IKnownSize prevKnownSize = props.asKnownSize();

                        // With an exact source size, the new exact size is min(source size,
                        // nTake). For example, size 10 and nTake 3: rest 7, max(-7,0)=0, so 3;
                        // size 2 and nTake 5: rest -3, max(3,0)=3, so 5-3=2.
                        if (prevKnownSize != null) {
                            long prevSize = prevKnownSize.knownSize();
                            long rest = prevSize - nTake;
                            long newSize = Math.max(nTake - Math.max(-rest, 0), 0);
                            nRest = newSize;
                            newKnownSize = new KnownSize(newSize);
                        } else {
                            // With only an upper bound, the same min formula gives the new upper
                            // bound, and nRest is capped to it as well.
                            IMaxSize oldMaxSize = props.asMaxSize();
                            if (oldMaxSize != null) {
                                long prevMaxSize = oldMaxSize.maxSize();
                                long rest = prevMaxSize - nTake;
                                long newMax = Math.max(nTake - Math.max(-rest, 0), 0);
                                nRest = newMax;
                                newMaxSize = new IMaxSize() {
                                    @Override
                                    public long maxSize() { return newMax; }
                                };
                            } else {
                                // With no size information, nTake itself is the upper bound.
                                nRest = nTake;
                                newMaxSize = new IMaxSize() {
                                    @Override
                                    public long maxSize() { return nTake; }
                                };
                            }
                        }

                        oldCanSkip = props.asCanSkip();
                        if (oldCanSkip != null) {

                            // Skipping is offered only if the source supports it. A request larger
                            // than the remaining allowance is refused, and nRest is lowered only
                            // when the source reports success.
                            newCanSkip = new ICanSkip() {
                                @Override
                                public boolean skip(long n) throws Exception {
                                    if (n > nRest)
                                        return false;
                                    if (oldCanSkip.skip(n)) {
                                        nRest -= n;
                                        return true;
                                    } else
                                        return false;
                                }
                            };
                        }                     
                    }    

                    @Override
                    public boolean hasMoreElements() {
                        // nRest is checked first, so once the limit is reached the source is not
                        // asked again.
                        return nRest > 0 && en.hasMoreElements();
                    }

                    @Override
                    public T nextElement() {
                        if (nRest > 0) {
                            --nRest;
                            return en.nextElement();
                        } else
                            throw new NoSuchElementException();
                    }

                    @Override
                    public Comparator<T> asComparator() {
                        return props.asComparator(); // как и в случае с distinct сортировка не нарушается
                    }

                    @Override
                    public boolean isDistinct() {
                        return props.isDistinct(); // тут пусть пока так
                    }

                    @Override
                    public IOrdered asOrdered() {
                        return props.asOrdered(); // как и в случае с distinct сортировка не нарушается
                    }

                    @Override
                    public ICanSkip asCanSkip() {
                        return newCanSkip; // будет не null только если до преобразования был не null
                    }


                    @Override
                    public boolean isInfinityItems() {
                        return false;
                    }

                    @Override
                    public IKnownSize asKnownSize() {
                        return newKnownSize; // тут не null может быть только, когда и раньше был не null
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
    
                return new _En(this.iter.getEnumeration());
            });
    }

    public IFlow<T> takeWhile(Predicate<T> pred) {
        // Yields source elements until the first one that fails the predicate, then stops for
        // good.
        return of(
            (CloseableEnumerable<T>)() -> {
                class _En extends NullEnumerationProps<T> implements CloseableEnumeration<T> {
                    T nextElem = null;
                    boolean hasMoreCalled = false;
                    boolean hasMore = false;
                    
                    Enumeration<T> en;
                    IEnumerationProps<T> props;

                    public _En(Enumeration<T> it)  {
                        this.en = it;
                        this.props = EnumerationProps.of(it);
        
                    }
                    public boolean hasMoreElements() {
                        // The cached answer is kept after a failing element, so all later calls
                        // return false without reading the source further.
                        if (hasMoreCalled)
                            return hasMore;
                        hasMoreCalled = true;
                        hasMore = false;
                        if (en.hasMoreElements()) {
                            // The element that fails the predicate is consumed from the source and
                            // dropped.
                            nextElem = en.nextElement();
                            try {
                                if (pred.test(nextElem))
                                    hasMore = true;
                            }                                
                            catch(Exception ex) {
                                throw UncheckedError.wrapError(ex);
                            }
                        }

                        return hasMore;                                
                    }



                    public T nextElement() {                            
                        // hasMoreElements loads nextElem unless a prior call already did; clearing
                        // hasMoreCalled makes the next call read a new element.
                        if (hasMoreElements()) {
                            hasMoreCalled = false;
                            return nextElem;
                        } else {
                            throw new NoSuchElementException();
                        }
                    }

                    @Override
                    public IOrdered asOrdered() {
                        return props.asOrdered(); // как и в случае с distinct сортировка не нарушается
                    }

                    @Override
                    public boolean isInfinityItems() {
                        return false;
                    }

                    @Override
                    public boolean isDistinct() {
                        return props.isDistinct(); // тут пусть пока так
                    }

                    @Override
                    public Comparator<T> asComparator() {
                        return props.asComparator(); // как и в случае с distinct сортировка не нарушается
                    }

                    @Override
                    public void close() {
                        Close.closeOne(en);
                    }
                }

                return new _En(this.iter.getEnumeration());
            });
    }

    public IFlow<T> skipWhile(Predicate<T> pred) { return null; }

    public IFlow<T> append(Collection<IFlow<T>> nextFlows) {
        // With nothing to append, the same flow is returned and no wrapper is made.
        if (nextFlows == null || nextFlows.size() == 0)
            return this;
        return of((CloseableEnumerable<T>)() -> {
            // Builds a fresh array of enumerations on every pass: this flow's first, then each
            // appended flow in collection order, joined by EnumConcatenated.
            Enumeration<T>[] its = new Enumeration[1 + nextFlows.size()];
            int i = 0;
            its[i++] = iter.getEnumeration();
            for (IFlow<T> f : nextFlows) {
                its[i++] = getEnumeration(f);
            }
            return new EnumConcatenated<T>(its);
        });
    }

    public IFlow<T> append(IFlow<T> flow) {
        if (flow == null)
            return this;

        return of((CloseableEnumerable<T>)() -> {
            // Same as the collection overload, with just two parts: this flow, then the given one.
            @SuppressWarnings("unchecked")
            Enumeration<T>[] its = new Enumeration[] { iter.getEnumeration(), getEnumeration(flow) };
            
            return new EnumConcatenated<T>(its);
        });
    }

    /**
     * Gets a raw enumeration for any IFlow. A Flow is read straight from its provider, a Reduce is
     * unwrapped to its inner enumeration, and any other reduce is used as the enumeration itself.
     */
    protected static <T> Enumeration<T> getEnumeration(IFlow<T> flow) {
        if (flow instanceof Flow) {
            return ((Flow) flow).iter.getEnumeration();
        }
        IReduce<T> reduce = null;
        try {
            reduce = flow.reduce();
        } catch(Exception e) {
            throw UncheckedError.wrapError(e);
        }
        
        if (reduce instanceof Reduce<?>)
            return ((Reduce<T>) reduce).en;
        else
            return reduce;
    }

    public <RightIn, TOut> IFlow<TOut> zipLeft(IFlow<RightIn> rightFlow, Func2<T,RightIn,TOut> combine) {
        throw new UnsupportedOperationException();
    }

    public <RightIn, TOut> IFlow<TOut> zipRight(IFlow<RightIn> rightFlow, Func2<T,RightIn,TOut> combine) {
        throw new UnsupportedOperationException();                
    }

    public <RightIn, TOut> IFlow<TOut> zipShort(IFlow<RightIn> rightFlow, Func2<T,RightIn,TOut> combine) {
        throw new UnsupportedOperationException();        
    }

    public <RightIn, TOut> IFlow<TOut> zipLong(IFlow<RightIn> rightFlow, Func2<T,RightIn,TOut> combine) {
        throw new UnsupportedOperationException();                
    }

    @Override
    public IReduce<T> reduce() {
        return Reduce.of(iter.getEnumeration());
    }


}
