/*
 * Converts arrays, lists, read lists, sets, iterables, iterators, suppliers, numeric ranges and
 * character sequences into Enumerations. It also drains enumerations into collections, callbacks,
 * sets and lists. Many of the returned enumerations are local classes that also implement property
 * interfaces such as known size, skip, min and max, ordering and distinctness. Their as...
 * accessors return the object itself or a helper, so consumers can query these capabilities
 * without reading elements. Overloads taking an Enumerable open its enumeration and pass it to
 * Close.closeOne in a finally block. Exceptions from callbacks, suppliers and converters are
 * rethrown through UncheckedError.wrapError.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.CloseableEnumeration;
import com.e1c.base.collection.Enumerable;
import com.e1c.base.collection.ICanResetEnumeration;
import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.ICollection;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IHaveEnumerationProps;
import com.e1c.base.collection.IKnownMax;
import com.e1c.base.collection.IKnownMin;
import com.e1c.base.collection.IKnownMinMax;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.ILineList;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IMemorized;
import com.e1c.base.collection.INestedEnumeration;
import com.e1c.base.collection.IOrdered;
import com.e1c.base.collection.IReadList;
import com.e1c.base.collection.InfinityItems;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;
import com.e1c.base.funcs.Act2;
import com.e1c.base.funcs.Func1;
import com.e1c.base.funcs.Predicate;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.Close;
import com.e1c.core.order.DoubleComparator;
import com.e1c.core.order.IntComparator;
import com.e1c.core.order.LongComparator;
import com.e1c.meta.Nullable;

import java.io.Closeable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

/** Utility class for work with Enumeration. */
public final class En {
  /**
   * One shared instance serves every element type; it has no fields, so the same object can be
   * returned to every caller.
   */
  static final CloseableEnumeration EMPTY = new EmptyEnumeration();

  /**
   * Returns the raw shared EMPTY through an unchecked conversion, so no allocation happens per
   * call.
   */
  public static<T> CloseableEnumeration<T> empty(){
    return EMPTY;
  }

  public static<T> boolean isNullOrEmpty(Collection<T> c) {
    if (c == null)
      return true;
    return c.isEmpty();
  }

  /**
   * Tests size() rather than isEmpty(); a null collection gives false.
   */
  public static<T> boolean isNotEmpty(Collection<T> c){
    if (c == null)
      return false;
    return c.size() != 0;
  }

  /**
   * Only the static type changes: no element is converted or checked, so a wrong TOut shows up as
   * a ClassCastException where an element is later used as TOut.
   */
  public static<TIn, TOut> Enumeration<TOut> cast(Enumeration<TIn> en) {
    return (Enumeration<TOut>) en;
  }

  /**
   * Reads elements until the first one equal to value under Objects.equals, so a null value
   * matches a null element. On a hit the remaining elements stay unread, and the enumeration is
   * neither reset nor closed.
   */
  public static<T> boolean contains(Enumeration<T> en, T value){
    while (en.hasMoreElements()){
      T o = en.nextElement();
      if (Objects.equals(o, value))
        return true;
    }
    return false;
  }

  /**
   * A null array leaves the list untouched; each element is cast to TOut without a check.
   */
  @SuppressWarnings("unchecked")
  public static<TIn, TOut, TCollection extends ArrayList<TOut>> TCollection addAll(
      TCollection to,
      TIn... from) {
    if (from == null)
      return to;

    // Grows the backing array at most once: with 3 elements already present and 5 incoming,
    // capacity becomes at least 8 before any add.
    to.ensureCapacity(to.size() + from.length);
    for (TIn v : from)
      to.add((TOut) v);

    return to;
  }

  /**
   * Same as the ArrayList overload but without pre-sizing, since a general Collection has no
   * capacity hint.
   */
  @SuppressWarnings("unchecked")
  public static<TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(
          TCollection to,
          TIn... from){
    if (from == null)
      return to;
    for (TIn v : from)
      to.add((TOut) v);
    return to;
  }

  /**
   * Drains the enumeration to its end; the caller keeps ownership and must close it, unlike with
   * the Enumerable overload below.
   */
  public static<TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(
          TCollection to,
          @Nullable Enumeration<TIn> from){
    if (from == null)
      return to;

    while (from.hasMoreElements())
      to.add((TOut) from.nextElement());

    return to;
  }

  /**
   * Opens a fresh enumeration from the Enumerable and closes it in every case, even when an add
   * throws or the target rejects an element.
   */
  public static<TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(
      TCollection to,
      @Nullable Enumerable<TIn> from){
    if (from == null)
      return to;

    Enumeration<TIn> en = from.getEnumeration();
    try {
      return addAll(to, en);
    } finally {
      Close.closeOne(en);
    }
  }


  /**
   * Drains the iterator without closing it; a null iterator leaves the target unchanged.
   */
  public static<TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(
      TCollection to,
      Iterator<TIn> from){
    if (from == null)
      return to;

    while (from.hasNext())
      to.add((TOut) from.next());
    return to;
  }

  /**
   * The iterator created here is owned by this call, so it is handed to Close.closeOne once
   * copying ends or fails.
   */
  public static<TIn, TOut, TCollection extends Collection<TOut>> TCollection addAll(
          TCollection to,
          @Nullable Iterable<TIn> from){
    if (from == null)
      return to;

    Iterator<TIn> en = from.iterator();
    try {
      return addAll(to, en);
    } finally {
      Close.closeOne(en);
    }
  }

  /**
   * Opens the enumeration, runs the callback on every element and closes it in finally; exceptions
   * from the callback arrive already wrapped by the Enumeration overload.
   */
  public static<T> void forEach(Enumerable<T> en, Act1<T> next){
    Enumeration<T> e = en.getEnumeration();
    try {
      forEach(e, next);
    } finally {
      Close.closeOne(e);
    }
  }

  /**
   * Same as above, with the zero-based position passed as the second callback argument.
   */
  public static<T> void forEach(Enumerable<T> en, Act2<T, Integer> next){
    Enumeration<T> e = en.getEnumeration();
    try {
      forEach(e, next);
    } finally {
      Close.closeOne(e);
    }
  }

  /**
   * Every exception thrown by the enumeration or the callback, checked or not, passes through
   * UncheckedError.wrapError, and its result is what the caller receives.
   */
  public static<T> void forEach(Enumeration<T> en, Act1<T> next){
    try{
      while (en.hasMoreElements()) {
        T item = en.nextElement();
        next.accept(item);
      }
    } catch (Exception e){
      throw UncheckedError.wrapError(e);
    }
  }

  public static<T> void forEach(Enumeration<T> en, Act2<T, Integer> next){
    try{
      // The position counter starts at 0 and is boxed for the callback: elements a, b, c give
      // calls (a,0), (b,1), (c,2).
      int i = 0;
      while (en.hasMoreElements()) {
        T item = en.nextElement();
        next.accept(item, i++);
      }
    } catch (Exception e){
      throw UncheckedError.wrapError(e);
    }
  }

  /**
   * The predicate form can stop early; the enumeration is still closed in finally even if elements
   * remain.
   */
  public static<T> void forEach(Enumerable<T> en, Predicate<T> next){
    Enumeration<T> e = en.getEnumeration();
    try {
      forEach(e, next);
    } finally {
      Close.closeOne(e);
    }
  }

  public static<T> void forEach(Enumeration<T> en, Predicate<T> next){
    try{
      while (en.hasMoreElements()) {
        T item = en.nextElement();
        // A false result ends the loop at once and leaves later elements unread; true continues.
        if (!next.test(item))
          return;
      }
    } catch (Exception e){
      throw UncheckedError.wrapError(e);
    }
  }

  /**
   * Null or empty input shares EMPTY. Otherwise Arrays.asList gives a fixed-size view backed by
   * arr, so writes to arr before an element is read are visible in the enumeration.
   */
  public static<T> Enumeration<T> fromArray(T... arr){
    if (arr==null || arr.length==0)
      return empty();
    return fromList(Arrays.asList(arr));
  }

  /**
   * Null gives EMPTY, and a non-array becomes a one-element enumeration of itself. An object array
   * goes through fromArray. Only primitive arrays reach the reflective enumeration below, where
   * Array.get boxes each value, so int[]{1, 2} yields Integer 1 then Integer 2.
   */
  public static Enumeration<Object> fromUnknownArray(Object arr){
    if (arr==null)
      return empty();
    Class<?> c = arr.getClass();
    if (!c.isArray())
      return fromList(Arrays.asList(arr));
    else if (!c.getComponentType().isPrimitive()){
      return fromArray((Object[]) arr);
    }

    // An array's length never changes, so it is read once and reused as the fixed size, the
    // maximum size and the end position.
    int len = Array.getLength(arr);

    if (len==0)
      return empty();

    // Reports exactly len elements through known size and max size, supports skipping, is never
    // infinite and exposes the array as its original object.
    class _En extends NullEnumerationProps<Object> implements Enumeration<Object>, ICanSkip, IKnownSize, IMaxSize, ICollection {
      int index = 0;
      int count = len;
      @Override
      public boolean hasMoreElements() {
        return index < count;
      }

      @Override
      public Object nextElement() {
        // There is no bounds check here; past the end Array.get throws
        // ArrayIndexOutOfBoundsException.
        return Array.get(arr, index++);
      }

      @Override
      public boolean skip(long n) throws Exception {
        // Moves forward only if the target stays within the array: with count 5 and index 3,
        // skip(2) reaches 5 and returns true, while skip(3) returns false and leaves index at 3.
        if (index + n <= count){
          index += n;
          return true;
        }
        return false;
      }

      @Override
      public int knownSize() {
        return count;
      }

      @Override
      public long knownSizeLong() {
        return count;
      }

      @Override
      public long maxSize() {
        return count;
      }

      @Override
      public IMaxSize asMaxSize() {
        return this;
      }

      @Override
      public IKnownSize asKnownSize() {
        return this;
      }

      @Override
      public boolean isInfinityItems() {
        return false;
      }

      @Override
      public ICanSkip asCanSkip() {
        return this;
      }

      @Override
      public Object originalObject() {
        return arr;
      }
    }
    return new _En();
  }

  /**
   * Stops at the first element that fails the test; an empty enumeration gives true. The
   * enumeration is not closed.
   */
  public static<T> boolean isAllTrue(Enumeration<T> en, Predicate<T> test){
    try {
      while (en.hasMoreElements()) {
        T e = en.nextElement();
        if (!test.test(e))
          return false;
      }
    } catch (Exception ex){
      throw UncheckedError.wrapError(ex);
    }
    return true;
  }

  /**
   * Checks run in a fixed order. A List goes to the indexed, resettable fromList, and an Iterable
   * that is already an Enumeration is returned as itself. An Enumerable supplies its own
   * enumeration, and null gives EMPTY. The null test can come last because instanceof is false for
   * null. Anything else is wrapped around its iterator, with props reporting the iterable's size.
   */
  public static<T> Enumeration<T> fromIter(Iterable<T> iter){
    if (iter instanceof List)
      return fromList((List<T>) iter);
    if (iter instanceof Enumeration)
      return (Enumeration<T>) iter;
    if (iter instanceof Enumerable)
      return ((Enumerable<T>)iter).getEnumeration();
    if (iter == null)
      return empty();

    // The props carry the known size from KnownSize.of and expose the iterable as the original
    // object; other property queries fall back to NullEnumerationProps.
    class _Props extends NullEnumerationProps<T> {
      IKnownSize knownSize = KnownSize.of(iter);

      @Override
      public IKnownSize asKnownSize() {
        return knownSize;
      }

      @Override
      public Object originalObject() {
        return iter;
      }
    }
    return fromIter(iter.iterator(), new _Props());
  }

  /**
   * An AutoCloseable iterator gets the wrapper whose close reaches it; any other iterator gets a
   * wrapper without close.
   */
  public static<T> Enumeration<T> fromIter(Iterator<T> it){
    if (it instanceof AutoCloseable)
      return new SimpleIteratorWrapperClosable<T>(it);
    return new SimpleIteratorWrapper<T>(it);
  }

  /**
   * Makes the same choice as above and also attaches props; both wrappers reject null props with a
   * NullPointerException.
   */
  public static<T> Enumeration<T> fromIter(Iterator<T> it, IEnumerationProps<T> props){
    if (it instanceof AutoCloseable)
      return new IteratorWrapperWithPropsClosable<T>(it, props);
    return new IteratorWrapperWithProps<T>(it, props);
  }

  /**
   * Plain adapter: each call goes straight to the iterator, so reading past the end throws
   * whatever the iterator's next throws.
   */
  public static final class SimpleIteratorWrapper<T> implements Enumeration<T>, ICollection {
    private final Iterator<T> it;
    public SimpleIteratorWrapper(Iterator<T> it) {
      this.it = it;
    }

    @Override
    public boolean hasMoreElements() {
      return it.hasNext();
    }

    @Override
    public T nextElement() {
      return it.next();
    }
  }

  /**
   * Adds close, which passes the iterator to Close.closeOne; fromIter picks this class only for
   * AutoCloseable iterators.
   */
  public static final class SimpleIteratorWrapperClosable<T> implements Enumeration<T>, ICollection, Closeable {
    private final Iterator<T> it;
    public SimpleIteratorWrapperClosable(Iterator<T> it) {
      this.it = it;
    }

    @Override
    public final boolean hasMoreElements() {
      return it.hasNext();
    }

    @Override
    public final T nextElement() {
      return it.next();
    }

    @Override
    public final void close() {
      Close.closeOne(it);
    }
  }

  /**
   * Adapter that also answers getProps with the props object given at construction.
   */
  public static final class IteratorWrapperWithProps<T> implements Enumeration<T>, ICollection, IHaveEnumerationProps<T> {
    private final IEnumerationProps<T> props;
    private final Iterator<T> it;
    public IteratorWrapperWithProps(Iterator<T> it, IEnumerationProps<T> props) {
      // Props are checked at once, so a missing props object fails at creation rather than at the
      // first query.
      this.props = Objects.requireNonNull(props);
      this.it = it;
    }

    @Override
    public final boolean hasMoreElements() {
      return it.hasNext();
    }

    @Override
    public final T nextElement() {
      return it.next();
    }

    @Override
    public final IEnumerationProps<T> getProps() {
      return props;
    }

  }

  /**
   * Combines the props of the class above with the close of SimpleIteratorWrapperClosable.
   */
  public static final class IteratorWrapperWithPropsClosable<T> implements Enumeration<T>,
          ICollection, IHaveEnumerationProps<T>, Closeable {
    private final IEnumerationProps<T> props;
    private final Iterator<T> it;
    public IteratorWrapperWithPropsClosable(Iterator<T> it, IEnumerationProps<T> props) {
      this.props = Objects.requireNonNull(props);
      this.it = it;
    }

    @Override
    public boolean hasMoreElements() {
      return it.hasNext();
    }

    @Override
    public T nextElement() {
      return it.next();
    }

    @Override
    public IEnumerationProps<T> getProps() {
      return props;
    }

    @Override
    public void close() {
      Close.closeOne(it);
    }
  }

  /**
   * An enumeration that already implements Iterator is returned as the same object. Otherwise a
   * live adapter is built, so both views advance the same enumeration. The adapter keeps
   * Iterator's default remove, which throws UnsupportedOperationException.
   */
  public static<T> Iterator<T> toIter(Enumeration<T> en){
    if (en instanceof Iterator<?>)
      return (Iterator<T>) en;
    class _It implements Iterator<T>, ICollection {
      @Override
      public boolean hasNext() {
        return en.hasMoreElements();
      }

      @Override
      public T next() {
        return en.nextElement();
      }
    }
    return new _It();
  }

  /**
   * The list comes from LineList.preparedEmptyList(en) before any element is read, then is filled
   * from en to its end; en is not closed.
   */
  public static<T> ILineList<T> toList(Enumeration<T> en){
    LineList<T> list = LineList.preparedEmptyList(en);
    list.addAll(en);
    return list;
  }

  public static<T> HashSet<T> toSet(Enumeration<T> en){
    // A positive known size sets the initial capacity, otherwise 16 is used. Duplicates collapse
    // under equals and hashCode, so the set can hold fewer elements than were read.
    int size = KnownSize.getKnownSize(en);
    HashSet<T> set = new HashSet<>(size > 0 ? size : 16);
    while( en.hasMoreElements())
      set.add(en.nextElement());
    return set;
  }

  /**
   * Closes the enumeration it opened even if hashing an element throws.
   */
  public static<T> HashSet<T> toSet(Enumerable<T> en){
    Enumeration<T> e = en.getEnumeration();
    try {
      return toSet(e);
    } finally {
      Close.closeOne(e);
    }
  }

  /**
   * Null or empty lists give EMPTY. The enumeration does not snapshot the list: size() and get()
   * are called on each step, so additions or removals during reading move the end point.
   */
  public static<T> Enumeration<T> fromList(List<T> list){
    if (list==null|| list.size()==0)
      return empty();

    // Marked memorized and resettable because it reads from a list already held in memory; reset
    // returns to index 0 so the same elements can be read again. close does nothing because
    // nothing is held open.
    class _It extends NullEnumerationProps<T> implements CloseableEnumeration<T>, IMemorized, ICanSkip, IKnownSize, IMaxSize, ICollection, ICanResetEnumeration {
      int index = 0;

      @Override
      public boolean hasMoreElements() {
          return index < list.size();
      }

      @Override
      public T nextElement() {
          return list.get(index++);
      }

      @Override
      public boolean skip(long n) {
        // With a list of 4 and index 1, skip(3) lands on 4 and returns true, while skip(4) returns
        // false and leaves the index unchanged.
        if (index + n <= list.size()){
          index += n;
          return true;
        }
        return false;
      }

      @Override
      public int knownSize() {
        return list.size();
      }

      @Override
      public long knownSizeLong() {
        return list.size();
      }

      @Override
      public long maxSize() {
        return list.size();
      }

      @Override
      public IMaxSize asMaxSize() {
        return this;
      }

      @Override
      public IKnownSize asKnownSize() {
        return this;
      }

      @Override
      public boolean isInfinityItems() {
        return false;
      }

      @Override
      public ICanSkip asCanSkip() {
        return this;
      }

      @Override
      public Object originalObject() {
        return list;
      }

      @Override
      public void close() {
      }

      @Override
      public void reset() {
        index = 0;
      }
    }
    return new _It();
  }

  /**
   * A null read list or one with known size 0 gives EMPTY. A read list that is also a
   * java.util.List takes the resettable fromList path; others are read by long index.
   */
  public static<T> Enumeration<T> fromReadList(IReadList<T> list){
    if (list==null || list.knownSize()==0)
      return empty();
    if (list instanceof List<?>)
      return fromList((List<T>) list);


    class _En extends EnumerationProps<T> implements Enumeration<T>, ICanSkip, IKnownSize, ICollection {
      long index=0;
      _En(){
        // Passes the read list to EnumerationProps so that its property answers come from the
        // list.
        super(list);
      }
      @Override
      public boolean hasMoreElements() {
        // Compared with the size as a long on each call, so lists beyond the int range can be
        // walked.
        return index < list.knownSizeLong();
      }

      @Override
      public T nextElement() {
        return list.get(index++);
      }

      @Override
      public boolean skip(long n) {
        // Same rule as the list version: skipping past knownSizeLong is refused and the index
        // stays put.
        if (index + n <= list.knownSizeLong())
          index += n;
        else
          return false;
        return true;
      }

      @Override
      public int knownSize() {
        return list.knownSize();
      }

      @Override
      public long knownSizeLong() {
        return list.knownSizeLong();
      }

      @Override
      public IKnownSize asKnownSize() {
        return this;
      }

      @Override
      public boolean isInfinityItems() {
        return false;
      }

      @Override
      public ICanSkip asCanSkip() {
        return this;
      }

    }

    return new _En();
  }

  /**
   * Unlike fromList, an empty set is not mapped to EMPTY; it is wrapped like any other set.
   */
  public static<T> Enumeration<T> fromSet(Set<T> set){
    if (set==null)
      return empty();

    // Reports the set's known size and distinctness, which holds because a Set keeps no
    // duplicates.
    class SetProps extends NullEnumerationProps<T>{
      IKnownSize knownSize = KnownSize.of(set);

      @Override
      public IKnownSize asKnownSize() {
        return this.knownSize;
      }

      @Override
      public boolean isDistinct(){
        return true;
      }
    }
    return fromIter(set.iterator(), new SetProps());
  }

  /**
   * Creates a new Random on each call; the other overload takes a caller-supplied generator, for
   * example a seeded one for repeatable output.
   */
  public static Enumeration<Long> randomNumbers(long includedMin, long excludedMax, long count) {
    return randomNumbers(new Random(), includedMin, excludedMax, count);
  }

  /**
   * Each value is includedMin plus the absolute remainder of nextLong divided by the range. With
   * bounds 10 and 15 the remainder lies in -4..4 and its absolute value in 0..4, giving values
   * 10..14. When the bounds are equal the range is 0, and the first nextElement throws
   * ArithmeticException from the remainder.
   */
  public static Enumeration<Long> randomNumbers(Random rnd,
                                                long includedMin,
                                                long excludedMax,
                                                long count) {
    class _En extends NullEnumerationProps<Long> implements Enumeration<Long>, IKnownSize,
                                                            IKnownMinMax<Long> {
      long rest = count;
      final long range = excludedMax - includedMin;

      @Override
      public boolean hasMoreElements() {
        // A count of 0 or below ends the enumeration at once.
        return rest > 0;
      }

      @Override
      public Long nextElement() {
        rest -= 1;
        return includedMin + Math.abs(rnd.nextLong() % range);
      }

      @Override
      public int knownSize() {
        // Throws ArithmeticException when count does not fit in an int; knownSizeLong gives the
        // exact value.
        return Math.toIntExact(count);
      }

      @Override
      public long knownSizeLong() {
        return count;
      }

      @Override
      public Long getMax() {
        // The reported bounds come from the arguments, not from the values actually drawn.
        return excludedMax - 1;
      }

      @Override
      public Long getMin() {
        return includedMin;
      }

      @Override
      public IKnownMinMax<Long> asKnownMinMax() {
        return this;
      }

      @Override
      public IKnownMin<Long> asKnownMin() {
        return this;
      }

      @Override
      public IKnownMax<Long> asKnownMax() {
        return this;
      }

      @Override
      public IKnownSize asKnownSize() {
        return this;
      }

    }
    return new _En();
  }

  /**
   * A null from the supplier ends the enumeration, so null cannot be an element. The supplier runs
   * one element ahead. With a supplier giving A, B, null: hasMoreElements fetches A, the first
   * nextElement returns A and fetches B, and the second returns B and gets null. After that
   * hasMoreElements answers false without calling the supplier again.
   */
  public static<T> Enumeration<T> fromSupplier(Supplier<T> supplier){
      class _It implements Enumeration<T> {
         /**
          * supplied marks that a lookahead fetch has happened; once set it stays true, and hasNext
          * alone tells whether nextElem holds a value.
          */
         T nextElem = null;
         boolean supplied = false;
         boolean hasNext = false;
        @Override
        public boolean hasMoreElements() {
          if (supplied)
            return hasNext;
          try {
            nextElem = supplier.get();
          } catch (Exception ex){
            throw UncheckedError.wrapError(ex);
          }
          supplied = true;
          hasNext = nextElem!=null;
          return hasNext;
        }

        @Override
        public T nextElement() {
          // Calling nextElement before hasMoreElements makes hasMoreElements do the first fetch;
          // after that only hasNext decides.
          if (supplied){
            if (!hasNext)
              throw new NoSuchElementException();
          }else if (!hasMoreElements())
            throw new NoSuchElementException();
          T curent = nextElem;
          // hasNext is cleared before the fetch, so a throwing supplier leaves the enumeration
          // reporting no more elements.
          hasNext = false;
          try {
            nextElem = supplier.get();
          } catch (Exception ex){
            throw UncheckedError.wrapError(ex);
          }
          hasNext = nextElem!=null;
          return curent;
        }
      }
      return new _It();
  }

  /**
   * Calls the supplier exactly once per element for count elements; null values are returned as
   * elements, not treated as the end.
   */
  public static<T> Enumeration<T> fromSupplier(long count, Supplier<T> supplier){
    final class _En extends NullEnumerationProps<T> implements Enumeration<T>, IKnownSize, ICollection {
        long i=0;
        @Override
        public boolean hasMoreElements() {
            return i<count;
        }

        @Override
        public T nextElement() {
            if (i>=count)
                throw new NoSuchElementException();
            // The counter advances before the supplier runs, so a throwing supplier still uses up
            // that position.
            i++;
            try {
                return supplier.get();
            } catch (Exception ex){
              throw UncheckedError.wrapError(ex);
            }
        }

        @Override
        public int knownSize() {
            return Math.toIntExact(count);
        }

        @Override
        public long knownSizeLong() {
            return count;
        }

      @Override
      public IKnownSize asKnownSize() {
        return this;
      }
    }
    return new _En();
}

  /**
   * Yields first, next(first), next(next(first)) and so on until next returns null; a null first
   * gives EMPTY.
   */
  public static<T> Enumeration<T> fromSupplier(T first, Func1<T,T> next){
    if (first==null)
      return empty();
    final class _It extends NullEnumerationProps<T> implements Enumeration<T> {
        T curElem = first;
        @Override
        public boolean hasMoreElements() {
           return curElem!=null;
        }

        @Override
        public T nextElement() {
            T cur = curElem;
            // curElem is cleared before next runs, so if next throws, the enumeration reports no
            // more elements afterwards. Past the end, nextElement still calls next with null and
            // then throws NoSuchElementException.
            curElem = null;
            try {
              curElem = next.apply(cur);
            }catch (Exception ex){
              throw UncheckedError.wrapError(ex);
            }
            if (cur==null)
                throw new NoSuchElementException();
            return cur;
        }

    }
    return new _It();
  }

  /**
   * Yields exactly count elements: first, then successive results of next, with nulls passed
   * through. next runs after each element is taken, including the last. So count 3 with first 1
   * and doubling returns 1, 2, 4 and also computes 8, which is never returned.
   */
  public static<T> Enumeration<T> fromSupplier(T first, long count, Func1<T, T> next){

    final class _En extends NullEnumerationProps<T> implements Enumeration<T>, IKnownSize,ICollection {
        long index=0;
        T cur=first;
        @Override
        public boolean hasMoreElements() {
            return index < count;
        }

        @Override
        public T nextElement() {
              index++;
              T c = cur;
              try {
                  cur = next.apply(cur);
              }catch (Exception e){
                throw UncheckedError.wrapError(e);
              }
              return c;
          }

        @Override
        public int knownSize() {
            return Math.toIntExact(count);
        }

        @Override
        public long knownSizeLong() {
            return count;
        }

      @Override
      public IKnownSize asKnownSize() {
        return this;
      }
    }
    return new _En();

  }

   /**
    * Infinite sequence first, first + step, first + 2*step and so on, built with plain long
    * addition, which wraps past Long.MAX_VALUE; step 0 repeats first forever.
    */
   public static Enumeration<Long> fromRange(long first, long step){
    class _En extends NullEnumerationProps<Long> implements Enumeration<Long>, InfinityItems, ICanSkip,
                                                            IKnownMin<Long> {
      long cur = first;
      IOrdered ordered = null;
      boolean distinct=false;

      public _En(){
        // A zero step yields one repeated value, so the sequence is marked distinct and ordered
        // only for a nonzero step, ascending when step is positive.
        if (step > 0 || step < 0) {
          distinct = true;
          ordered = new IOrdered(){
            @Override
            public boolean ascending(){
              return step>0;
            }
          };
        }
      }
      @Override
      public boolean hasMoreElements() {
        return true;
      }

      @Override
      public Long nextElement() {
        long c = cur;
        cur += step;
        return c;
      }

      @Override
      public boolean skip(long n) throws Exception {
        cur += step * n;
        return true;
      }

      @Override
      public IOrdered asOrdered() {
        return ordered;
      }

      @Override
      public boolean isInfinityItems() {
        return true;
      }

      @Override
      public ICanSkip asCanSkip() {
        return this;
      }

      @Override
      public IKnownMin asKnownMin() {
        return this;
      }

      @Override
      public boolean isDistinct(){
        return distinct;
      }

      @Override
      public Long getMin() {
        return first;
      }

      @Override
      public Comparator<Long> asComparator() {
        return LongComparator.getInstance();
      }
    }
    return new _En();
  }

    /**
     * Finite form of the long range: exactly count values, checked in hasMoreElements. Min and max
     * are offered only when count is above zero: getMin returns first and getMax the last value,
     * first + step * (count - 1). For example, first 10, step 3, count 4 give 10, 13, 16, 19 and a
     * max of 19.
     */
    public static Enumeration<Long> fromRange(long first, long step, long count){
      class _En implements Enumeration<Long>, IKnownSize, ICanSkip, ICollection, IEnumerationProps<Long>{
          long index=0;
          long cur = first;
          IOrdered ordered = null;
          boolean distinct=false;
          IKnownMinMax<Long> knownMinMax = null;

          public _En(){
            if (step > 0 || step < 0) {
              distinct = true;
              ordered = new IOrdered(){
                @Override
                public boolean ascending(){
                  return step>0;
                }
              };
            }
            if (count > 0){
              knownMinMax = new IKnownMinMax<Long>() {
                @Override
                public Long getMin() {
                  return first;
                }

                @Override
                public Long getMax() {
                  return first + step * (count-1);
                }
              };
            }
          }
          @Override
          public boolean hasMoreElements() {
              return index < count;
          }

          @Override
          public Long nextElement() {
              index++;
              long c = cur;
              cur += step;
              return c;
          }

          @Override
          public int knownSize() {
              return Math.toIntExact(count);
          }

          @Override
          public long knownSizeLong() {
              return count;
          }

          @Override
          public boolean skip(long n) throws Exception {
              // Refuses to move past the end: with count 5 and index 2, skip(3) succeeds and
              // reaches the end, while skip(4) returns false and changes nothing.
              if (count - index < n)
                  return false;
              cur += step * n;
              index += n;
              return true;
          }

          @Override
          public IMaxSize asMaxSize() {
            return null;
          }

          @Override
          public IKnownSize asKnownSize() {
            return this;
          }

          @Override
          public IOrdered asOrdered() {
            return ordered;
          }

          @Override
          public boolean isInfinityItems() {
              return false;
          }

          @Override
          public ICanSkip asCanSkip() {
              return this;
          }

          @Override
          public IKnownMinMax<Long> asKnownMinMax() {
            return knownMinMax;
          }

          @Override
          public IKnownMin<Long> asKnownMin() {
            return knownMinMax;
          }

          @Override
          public IKnownMax<Long> asKnownMax() {
            return knownMinMax;
          }

          @Override
          public boolean isDistinct() {
            return distinct;
          }

          @Override
          public Comparator<Long> asComparator() {
            return LongComparator.getInstance();
          }


          @Override
          public Object originalObject() {
            return null;
          }

          /**
           * The enumeration serves as its own props object.
           */
          public IEnumerationProps<Long> getProps() {
            return this;
          }
      }
      return new _En();
    }
    /**
     * Int version of the infinite range; the same step rules apply, and cur wraps in int
     * arithmetic past Integer.MAX_VALUE. The size, max size, min/max pair and max accessors return
     * null.
     */
    public static Enumeration<Integer> fromRange(int first, int step){
      class _En implements Enumeration<Integer>, InfinityItems,
                           ICanSkip, IEnumerationProps<Integer>, IKnownMin<Integer> {
        int cur = first;
        IOrdered ordered = null;
        boolean distinct = false;
        public _En(){
          if (step > 0 || step < 0) {
            distinct = true;
            ordered = new IOrdered(){
              @Override
              public boolean ascending(){
                return step > 0;
              }
            };
          }
        }
        @Override
        public boolean hasMoreElements() {
            return true;
        }

        @Override
        public Integer nextElement() {
            int c = cur;
            cur += step;
            return c;
        }

        @Override
        public boolean skip(long n) throws Exception {
            // step * n is computed as a long, and the compound assignment narrows the sum back to
            // int.
            cur += step * n;
            return true;
        }

        @Override
        public IMaxSize asMaxSize() { return null; }

        @Override
        public IKnownSize asKnownSize() { return null; }

        @Override
        public IOrdered asOrdered() {
          return ordered;
        }

        @Override
        public boolean isInfinityItems() {
            return true;
        }

        @Override
        public ICanSkip asCanSkip() {
            return this;
        }

        @Override
        public IKnownMinMax<Integer> asKnownMinMax() {
          return null;
        }

        @Override
        public IKnownMin<Integer> asKnownMin() {
          return this;
        }

        @Override
        public IKnownMax<Integer> asKnownMax() {
          return null;
        }

        @Override
        public boolean isDistinct() {
          return distinct;
        }

        @Override
        public Integer getMin(){
          return first;
        }

        @Override
        public Comparator<Integer> asComparator() {
          return IntComparator.getInstance();
        }

        public IEnumerationProps<Integer> getProps() {
          return this;
        }

        @Override
        public Object originalObject() {
          return null;
        }
      }
      return new _En();
    }
    /**
     * Int version of the finite range. Because count is already an int, knownSize needs no range
     * check, and getMax is computed in int arithmetic.
     */
    public static Enumeration<Integer> fromRange(int first, int step, int count){
      class _En implements Enumeration<Integer>, ICanSkip, ICollection, IKnownSize, IEnumerationProps<Integer>{
          int index=0;
          int cur = first;
          IOrdered ordered = null;
          boolean distinct=false;
          IKnownMinMax<Integer> knownMinMax = null;

          public _En(){
            if (step > 0 || step < 0) {
              distinct = true;
              ordered = new IOrdered(){
                @Override
                public boolean ascending(){
                  return step>0;
                }
              };
            }
            if (count > 0){
              knownMinMax = new IKnownMinMax<Integer>() {
                @Override
                public Integer getMin() {
                  return first;
                }

                @Override
                public Integer getMax() {
                  return first + step * (count-1);
                }
              };
            }
          }
          @Override
          public boolean hasMoreElements() {
              return index < count;
          }

          @Override
          public Integer nextElement() {
              index++;
              int c = cur;
              cur += step;
              return c;
          }

          @Override
          public boolean skip(long n) throws Exception {
              // count - index is compared with the long n in long arithmetic.
              if (count - index < n)
                  return false;
              cur += step * n;
              index += n;
              return true;
          }

          @Override
          public int knownSize() {
            return count;
          }

          @Override
          public long knownSizeLong() {
            return count;
          }

          @Override
          public IMaxSize asMaxSize() {
            return null;
          }

          @Override
          public IKnownSize asKnownSize() {
            return this;
          }

          @Override
          public IOrdered asOrdered() {
            return ordered;
          }

          @Override
          public boolean isInfinityItems() {
              return false;
          }

          @Override
          public ICanSkip asCanSkip() {
              return this;
          }

          @Override
          public IKnownMinMax<Integer> asKnownMinMax() {
            return knownMinMax;
          }

          @Override
          public IKnownMin<Integer> asKnownMin() {
            return knownMinMax;
          }

          @Override
          public IKnownMax<Integer> asKnownMax() {
            return knownMinMax;
          }

          @Override
          public boolean isDistinct() {
            return distinct;
          }

          @Override
          public Comparator<Integer> asComparator() {
            return IntComparator.getInstance();
          }


          @Override
          public Object originalObject() {
            return null;
          }

          public IEnumerationProps<Integer> getProps() {
            return this;
          }
      }
      return new _En();
    }
    /**
     * Double version of the infinite range. The nonzero-step test also rejects NaN, since every
     * comparison with NaN is false, so a NaN step leaves the sequence marked neither distinct nor
     * ordered.
     */
    public static Enumeration<Double> fromRange(double first, double step){
      class _En implements Enumeration<Double>, ICanSkip, InfinityItems,
                                 IEnumerationProps<Double>, IKnownMin<Double> {
        double cur = first;
        boolean distinct=false;
        IOrdered ordered;

        public _En(){
          if (step > 0 || step < 0) {
            distinct = true;
            ordered = new IOrdered(){
              @Override
              public boolean ascending(){
                return step>0;
              }
            };
          }
        }
        @Override
        public boolean hasMoreElements() {
            return true;
        }

        @Override
        public Double nextElement() {
            double c = cur;
            // Each value adds step to the previous one, so rounding accumulates. From 0 with step
            // 0.1, ten nextElement calls leave cur at 0.9999999999999999, while skip(10) computes
            // 0.1 * 10 and lands on 1.0.
            cur += step;
            return c;
        }

        @Override
        public boolean skip(long n) throws Exception {
            cur += step * n;
            return true;
        }

        @Override
        public IMaxSize asMaxSize() {
          return null;
        }

        @Override
        public IKnownSize asKnownSize() {
          return null;
        }

        @Override
        public IOrdered asOrdered() {
          return ordered;
        }

        @Override
        public boolean isInfinityItems() {
            return true;
        }

        @Override
        public ICanSkip asCanSkip() {
            return this;
        }

        @Override
        public IKnownMinMax<Double> asKnownMinMax() {
          return null;
        }

        @Override
        public IKnownMin<Double> asKnownMin() {
          return this;
        }

        @Override
        public IKnownMax<Double> asKnownMax() {
          return null;
        }

        @Override
        public boolean isDistinct() {
          return distinct;
        }

        @Override
        public Double getMin() {
          return first;
        }

        @Override
        public Comparator<Double> asComparator() {
          return DoubleComparator.getInstance();
        }


        public IEnumerationProps<Double> getProps() {
          return this;
        }

        @Override
        public Object originalObject() {
          return null;
        }
      }
      return new _En();
    }
    /**
     * Finite double range. getMax multiplies rather than adds, so it can differ from the last
     * value produced: first 0, step 0.1, count 11 give a last value of 0.9999999999999999 but a
     * max of 1.0.
     */
    public static Enumeration<Double> fromRange(double first, double step, long count){
      class _It implements Enumeration<Double>, IKnownSize, ICollection, ICanSkip, IEnumerationProps<Double> {
        long index = 0;
        double cur = first;
        IOrdered ordered;
        boolean distinct=false;
        IKnownMinMax<Double> knownMinMax = null;

        public _It(){
          if (step > 0 || step < 0) {
            distinct = true;
            ordered = new IOrdered(){
              @Override
              public boolean ascending(){
                return step>0;
              }
            };
          }
          if (count > 0){
            knownMinMax = new IKnownMinMax<Double>() {
              @Override
              public Double getMin() {
                return first;
              }

              @Override
              public Double getMax() {
                return first + step * (count-1);
              }
            };
          }
        }
        @Override
        public boolean hasMoreElements() {
          return index < count;
        }

        @Override
        public Double nextElement() {
          index++;
          double c = cur;
          cur += step;
          return c;
        }

        @Override
        public int knownSize() {
          return Math.toIntExact(count);
        }

        @Override
        public long knownSizeLong() {
          return count;
        }

        @Override
        public boolean skip(long n) throws Exception {
          if (count - index < n)
            return false;
          cur += step * n;
          index += n;
          return true;
        }

        @Override
        public IMaxSize asMaxSize() {
          return null;
        }

        @Override
        public IKnownSize asKnownSize() {
          return this;
        }

        @Override
        public IOrdered asOrdered() {
          return ordered;
        }

        @Override
        public boolean isInfinityItems() {
          return false;
        }

        @Override
        public ICanSkip asCanSkip() {
          return this;
        }

        @Override
        public IKnownMinMax<Double> asKnownMinMax() {
          return knownMinMax;
        }

        @Override
        public IKnownMin<Double> asKnownMin() {
          return knownMinMax;
        }

        @Override
        public IKnownMax<Double> asKnownMax() {
          return knownMinMax;
        }

        @Override
        public boolean isDistinct() {
          return distinct;
        }

        @Override
        public Comparator<Double> asComparator() {
          return DoubleComparator.getInstance();
        }

        public IEnumerationProps<Double> getProps() {
          return this;
        }


        @Override
        public Object originalObject() {
          return null;
        }
      }
      return new _It();
    }

    /**
     * Enumerates UTF-16 chars, so a character outside the Basic Multilingual Plane arrives as two
     * surrogate chars. The length is read once at creation while chars are read lazily, so a
     * mutable sequence that changes afterwards is still read with the old length.
     */
    public static Enumeration<Character> fromChars(CharSequence sec) {
        if (sec == null)
            return empty();
        class _En extends NullEnumerationProps<Character> implements Enumeration<Character>, IKnownSize, ICanSkip {
            int len = sec.length();
            int i = 0;

            @Override
            public boolean hasMoreElements() {
                return i < len;
            }

            @Override
            public Character nextElement() {
                return sec.charAt(i++);
            }

            @Override
            public IKnownSize asKnownSize() {
                return this;
            }

            @Override
            public ICanSkip asCanSkip() {
                return this;
            }

            @Override
            public int knownSize() {
                return len;
            }

            @Override
            public long knownSizeLong() {
                return len;
            }

            @Override
            public boolean skip(long n) throws Exception {
                // With length 3 at index 1, skip(2) reaches 3 and skip(3) is refused.
                if (i + n > len)
                    return false;
                i += n;
                return true;
            }

        }
        return new _En();
    }

    /**
     * A single argument is returned as it is, not wrapped; two or more are combined by
     * EnumConcatenated.
     */
    @SuppressWarnings("unchecked")
    @SafeVarargs
    public static <T> Enumeration<T> concat(Enumeration<T>... its) {
        if (its == null || its.length == 0)
            return empty();
        if (its.length == 1)
            return its[0];
        return new EnumConcatenated<>(its);
    }

    /**
     * Puts first ahead of the iterator's elements, even when first is null; the iterator is not
     * touched until first has been taken.
     */
    public static<T> Iterator<T> concat(T first, Iterator<T> next){
      return new Iterator<T>() {
        boolean hasFirst = true;
        @Override
        public boolean hasNext(){
          if (hasFirst)
            return true;
          return next.hasNext();
        }

        @Override
        public T next(){
          if (hasFirst){
            hasFirst = false;
            return first;
          }
          return next.next();
        }

      };
    }

    /**
     * Enumeration counterpart of the iterator form above.
     */
    public static<T> Enumeration<T> concat(T first, Enumeration<T> next){
      return new Enumeration<T>() {
        boolean hasFirst = true;

        @Override
        public boolean hasMoreElements(){
          if (hasFirst)
            return true;
          return next.hasMoreElements();
        }

        @Override
        public T nextElement(){
          if (hasFirst){
            hasFirst = false;
            return first;
          }
          return next.nextElement();
        }
      };
    }

      /**
       * The general map result implements CloseableEnumeration, so this cast holds; closing it
       * passes en to Close.closeOne.
       */
      public static<TIn, TOut> CloseableEnumeration<TOut> map(CloseableEnumeration<TIn> en, Func1<TIn,TOut> convert){
        return (CloseableEnumeration<TOut>) map((Enumeration<TIn>) en, convert);
      }

      /**
       * Lazy: convert runs once per nextElement and never in hasMoreElements. Known size, infinity
       * and skip support are forwarded from the source's props, taken once through
       * EnumerationProps.of, so skipping moves the source without calling convert. Order,
       * distinctness and bounds are left to NullEnumerationProps, because a conversion need not
       * keep them.
       */
      @SuppressWarnings("unchecked")
      public static<TIn, TOut> Enumeration<TOut> map(Enumeration<TIn> en, Func1<TIn,TOut> convert){
        class _En extends NullEnumerationProps<TOut> implements INestedEnumeration<TIn>, CloseableEnumeration<TOut> {
          final IEnumerationProps<TIn> props;
          final Enumeration<TIn> en;
          _En(Enumeration<TIn> it){
            this.en = it;
            this.props = EnumerationProps.of(it);
          }

          @Override
          public boolean hasMoreElements(){
            return this.en.hasMoreElements();
          }

          @Override
          public TOut nextElement(){
            // Reading past the end throws NoSuchElementException here, before convert is reached.
            if (!this.en.hasMoreElements())
              throw new NoSuchElementException();
            try {
              return convert.apply(this.en.nextElement());
            }catch (Exception ex){
              throw UncheckedError.wrapError(ex);
            }
          }

          @Override
          public IKnownSize asKnownSize() {
            return props.asKnownSize();
          }

          @Override
          public boolean isInfinityItems() {
            return props.isInfinityItems();
          }

          @Override
          public ICanSkip asCanSkip() {
            return props.asCanSkip();
          }

          public Enumeration<TIn> getNestedEnumeration() {
            return en;
          }

          @Override
          public void close() {
            Close.closeOne(en);
          }
        }
        return new _En(en);
      }

      /**
       * An enumeration already marked IMemorized is returned unchanged and stays open for the
       * caller. Anything else is copied fully into memory through LineList.copy and served by
       * fromList. The source is closed in finally, also when copying fails.
       */
      public static<T> CloseableEnumeration<T> memorize(CloseableEnumeration<T> en){
        if (en instanceof IMemorized)
          return en;
        try {
          return toCloseable(fromList(LineList.copy(en)));
        }
        finally{
          en.close();
        }
      }

      /**
       * Same as above for a plain Enumeration, closed through Close.closeOne; an empty copy yields
       * the shared EMPTY from fromList.
       */
      public static<T> Enumeration<T> memorize(Enumeration<T> en){
        if (en instanceof IMemorized)
          return en;
        try {
          return fromList(LineList.copy(en));
        }
        finally{
          Close.closeOne(en);
        }
      }

      /**
       * The enumeration closes itself: en is both the source and the object to close.
       */
      @SuppressWarnings("unchecked")
      public static<T> CloseableEnumeration<T> toCloseable(Enumeration<T> en){
        return toCloseable(en, en);
      }

      /**
       * Returns en unchanged only when it is already closeable and is also the object to close.
       * Otherwise it wraps en in a ClosingEnumeration that reads en and closes closeableObj, using
       * a subclass that keeps en's IHaveEnumerationProps, IMemorized and ICanResetEnumeration
       * markers. The markers are tested in nested order, so IMemorized and reset support are kept
       * only when en also has props; without props the plain wrapper is used.
       */
      @SuppressWarnings("unchecked")
      public static<T> CloseableEnumeration<T> toCloseable(Enumeration<T> en, Object closeableObj) {
        if (closeableObj==null)
          throw new NullPointerException();
        if (en instanceof CloseableEnumeration && closeableObj==en){
          return (CloseableEnumeration<T>)en;
        }else if (en instanceof IHaveEnumerationProps){
          if (en instanceof IMemorized) {
            if (en instanceof ICanResetEnumeration) {
              final class _EnMemResetProps extends ClosingEnumeration
                      implements IHaveEnumerationProps<T>, IMemorized, ICanResetEnumeration{

                _EnMemResetProps(Enumeration<T> en, Object closeableObj) {
                  super(en, closeableObj, en);
                }

                @Override
                public IEnumerationProps<T> getProps() {
                  // Props and reset are forwarded to the wrapped enumeration held in _en.
                  return ((IHaveEnumerationProps<T>)_en).getProps();
                }

                @Override
                public void reset() {
                  ((ICanResetEnumeration)_en).reset();
                }
              }
              return new _EnMemResetProps(en, closeableObj);
            }
            final class _EnMemProps extends ClosingEnumeration
                    implements IHaveEnumerationProps<T>, IMemorized{

              _EnMemProps(Enumeration<T> en, Object closeableObj) {
                super(en, closeableObj, en);
              }

              @Override
              public IEnumerationProps<T> getProps() {
                return ((IHaveEnumerationProps<T>)_en).getProps();
              }
            }
            return new _EnMemProps(en, closeableObj);
          }

          final class _EnProps extends ClosingEnumeration implements IHaveEnumerationProps<T>{

            _EnProps(Enumeration<T> en, Object closeableObj) {
              super(en, closeableObj, en);
            }

            @Override
            public IEnumerationProps<T> getProps() {
              return ((IHaveEnumerationProps<T>)_en).getProps();
            }
          }
          return new _EnProps(en, closeableObj);
        }else
          return new ClosingEnumeration(en, closeableObj, en);
    }

    /**
     * Locks on a new private object, so only callers of the returned supplier are serialized
     * against each other.
     */
    public static<T> java.util.function.Supplier<T> asSyncSupplier(Enumeration<T> en){
      return asSyncSupplier(en, new Object());
    }

    /**
     * Each get holds syncRoot across hasMoreElements and nextElement, so two threads cannot both
     * see one remaining element and race for it. Null marks exhaustion, so a null element looks
     * the same as the end. A shared syncRoot lets other code that locks it coordinate with the
     * supplier.
     */
    public static<T> java.util.function.Supplier<T> asSyncSupplier(Enumeration<T> en,
                                                                   Object syncRoot) {
      class _Sup implements java.util.function.Supplier<T> {
        final Enumeration<T> en;
        final Object syncRoot;
        _Sup(Enumeration<T> en, Object syncRoot) {
          this.en = en;
          this.syncRoot = syncRoot;
        }
        @Override
        public T get() {
          synchronized (syncRoot) {
            if (en.hasMoreElements())
              return en.nextElement();
            return null;
          }
        }
      }

      // An AutoCloseable enumeration gets a supplier whose close reaches it.
      if (en instanceof AutoCloseable) {
        class _CloseableSup extends _Sup implements Closeable {
          _CloseableSup(Enumeration<T> en, Object syncRoot) {
            super(en, syncRoot);
          }
          @Override
          public void close() {
            Close.closeOne(en);
          }
        }
        return new _CloseableSup(en, syncRoot);
      }
      return new _Sup(en, syncRoot);
    }

    /**
     * createNewList supplies the lists for BatchEnumerationAbstract; here each call builds a new
     * LineList with batchSize passed to its constructor.
     */
    public static<T> Enumeration<ILineList<T>> splitToBatches(Enumeration<T> items, int batchSize){
        return new BatchEnumerationAbstract<T,ILineList<T>>(items, batchSize) {
          @Override
          protected ILineList<T> createNewList() {
            return new LineList<T>(batchSize);
          }
        };
    }

  /**
   * Same as above, but list creation is delegated to the caller's supplier, which decides the list
   * type.
   */
  public static<T, TList extends List<T>> Enumeration<TList> splitToBatches(Enumeration<T> items, int batchSize,
                                             java.util.function.Supplier<TList> newList){
    return new BatchEnumerationAbstract<T,TList>(items, batchSize) {
      @Override
      protected TList createNewList() {
        return newList.get();
      }
    };
  }

  /**
   * Empty enumeration, read list and props in one object. Element lookups (get, first, single,
   * last) throw IndexOutOfBoundsException, while nextElement throws NoSuchElementException. The
   * OrDefault and OrCompute forms return the fallback. subList, getEnumeration, getProps and the
   * size and skip accessors return this object.
   */
  static class EmptyEnumeration implements CloseableEnumeration, ICollection, IKnownSize, IMaxSize, ICanSkip, IReadList, IEnumerationProps {

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public int knownSize() {
      return 0;
    }

    @Override
    public long knownSizeLong() {
      return 0;
    }

    @Override
    public boolean skip(long n) throws Exception {
      // Only skipping zero elements succeeds.
      return n==0;
    }

    @Override
    public Object get(long i) {
      throw new IndexOutOfBoundsException("The given Enumeration is empty.");
    }

    @Override
    public Object get(int i) {
      throw new IndexOutOfBoundsException("The given Enumeration is empty.");
    }

    @Override
    public IReadList subList(long index, long count) {
      return this;
    }

    @Override
    public void forAll(Act1 next) {

    }

    @Override
    public Object firstOrDefault(Object defaultValue) {
      return defaultValue;
    }

    @Override
    public Object firstOrCompute(Supplier defaultValue) {
      // Exceptions from the fallback supplier are rethrown through UncheckedError.wrapError.
      try {
        return defaultValue.get();
      } catch (Exception e) {
        throw UncheckedError.wrapError(e);
      }
    }

    @Override
    public Object first() {
      throw new IndexOutOfBoundsException("The given Enumeration is empty.");
    }

    @Override
    public Object single() {
      throw new IndexOutOfBoundsException("The given Enumeration is empty.");
    }

    @Override
    public Object lastOrDefault(Object defaultValue) {
        return defaultValue;
    }

    @Override
    public Object lastOrCompute(Supplier defaultValue) {
        try {
            return defaultValue.get();
        } catch (Exception e) {
            throw UncheckedError.wrapError(e);
        }
    }

    @Override
    public Object last() {
        throw new IndexOutOfBoundsException("The given Enumeration is empty.");
    }

    @Override
    public long maxSize() {
      return 0;
    }


    @Override
    public IMaxSize asMaxSize() {
      return this;
    }

    @Override
    public IKnownSize asKnownSize() {
      return this;
    }

    @Override
    public IOrdered asOrdered() {
      return null;
    }

    @Override
    public boolean isInfinityItems() {
      return false;
    }

    @Override
    public ICanSkip asCanSkip() {
      return this;
    }

    @Override
    public IKnownMinMax asKnownMinMax() {
      return null;
    }

    @Override
    public IKnownMin asKnownMin() {
      return null;
    }

    @Override
    public IKnownMax asKnownMax() {
      return null;
    }

    /**
     * Holds trivially: with no elements there are no duplicates.
     */
    @Override
    public boolean isDistinct(){
      return true;
    }

    @Override
    public Comparator asComparator() {
      return null;
    }

    @Override
    public boolean hasMoreElements() {
      return false;
    }

    @Override
    public Object nextElement() {
      throw new NoSuchElementException("The Enumeration is empty.");
    }

    @Override
    public Enumeration getEnumeration() {
      return this;
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    @Override
    public void close() {
    }

    @Override
    public Object originalObject() {
      return null;
    }

    public IEnumerationProps getProps() {
      return this;
    }
  }
}
