/*
 * Answers first, last and single-element queries over an Enumeration, reading it once. Each query
 * checks the closeable wrapper, reads what it needs and closes the wrapper in finally, so the
 * enumeration is released even when the query throws. The properties object steers lastOrCompute:
 * a list-backed enumeration is asked directly, a skippable one with known or maximal size is
 * jumped forward, and otherwise the elements are walked to the end.
 */
package com.e1c.core.collection;

import com.e1c.base.collection.ICanSkip;
import com.e1c.base.collection.IEnumerationProps;
import com.e1c.base.collection.IKnownSize;
import com.e1c.base.collection.IMaxSize;
import com.e1c.base.collection.IOne;
import com.e1c.base.collection.IReadList;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Supplier;
import com.e1c.core.CloseableObj;

import java.io.Closeable;
import java.util.Enumeration;

public class OneEn<T> implements IOne<T>, Closeable {

	protected final Enumeration<T> en;
	/**
	 * Hints about size, skipping and infinity; the one-argument constructor derives them with
	 * EnumerationProps.of.
	 */
	protected final IEnumerationProps<T> iterProps;
	protected final CloseableObj<?> closeable;
	
	public OneEn(Enumeration<T> en) {
		this(en, EnumerationProps.of(en));
	}
	
	public OneEn(Enumeration<T> en, IEnumerationProps<T> iterProps) {
		// A null enumeration becomes an empty one, so queries take their empty-input branches
		// instead of failing on null.
		if (en == null) en = En.empty();
		this.closeable = CloseableObj.of(en);
		this.en = en;
		this.iterProps = iterProps;
	}

	public static <T> IOne<T> of(Enumeration<T> iter) {
		return new OneEn<T>(iter);
	}

	public static <T> IOne<T> of(Enumeration<T> iter, IEnumerationProps<T> iterProps) {
		return new OneEn<T>(iter, iterProps);
	}
	
	public T firstOrDefault(T defaultValue) {
		closeable.checkClosed();
		try {
			if (!en.hasMoreElements()) return defaultValue;
			return en.nextElement();
		} finally {
			closeable.close();
		}
	}

	public T firstOrCompute(Supplier<T> defaultValue) {
		closeable.checkClosed();
		try {
			if (!en.hasMoreElements())
				return defaultValue.get();
			return en.nextElement();
		} catch(Exception e) {
			throw UncheckedError.wrapError(e);
		} finally {
			closeable.close();
		}
	}

	public T lastOrDefault(T defaultValue) {
		try {
			return lastOrCompute(() -> defaultValue);
		} catch(Exception ex) {
			throw UncheckedError.wrapError(ex);
		}
	}

	public T lastOrCompute(Supplier<T> defaultValue) {
		//Проверяем что перечисление еще открыто
		closeable.checkClosed();
		try {
			// Если перечисление реализует IReadList, берем последний элемент напрямую
			if (en instanceof IReadList) {
				return ((IReadList<T>) en).lastOrCompute(defaultValue);
			}
			{
				// Если перечисление поддерживает пропуск элементов (ICanSkip),
				// пробуем перейти сразу к последнему элементу
				ICanSkip canSkip = this.iterProps.asCanSkip();
				if (canSkip != null) {
					IKnownSize knownSize = this.iterProps.asKnownSize();
					if (knownSize != null) {
						// Пропускаем все элементы, кроме последнего
						long c = knownSize.knownSize();
						// With a known size of 5, skip(4) leaves only the last element, which is
						// then read; a zero size, a refused skip or nothing left after it gives
						// the default.
						if (c == 0) 
							return defaultValue.get();
						if (!canSkip.skip(c-1))
							return defaultValue.get();
						if (!en.hasMoreElements()) 
							return defaultValue.get();
						return en.nextElement();
					}
					IMaxSize maxSize = this.iterProps.asMaxSize();
					if (maxSize != null) {
						// Пробуем пропустить половину максимального размера;
						// при неудаче делим шаг пополам, пока пропуск
						// не удастся или шаг не станет нулевым
						long c = maxSize.maxSize() / 2;
						for (; ;) {
							if (canSkip.skip(c)) {
								// After a successful skip of c, and only when c exceeds 10, skip(c
								// + c/2) is tried and, if it succeeds, skip(c + c/2 + c/3); e.g.
								// maxSize 100 gives c = 50, then 75 and 91. The forward walk below
								// reads whatever remains.
								if (c > 10) {
									if (canSkip.skip(c + c / 2)) {
										if (canSkip.skip(c + c / 2 + c / 3)) {
										}
									}
								}
								break;
							} else
								c = c / 2;
							// Halving ends at zero; e.g. from 7 the tries go 7, 3, 1, then the
							// walk starts wherever the enumeration stands.
							if (c == 0)
								break;
						}
					}
				} else if (en instanceof IKnownSize) {
					long c = ((IKnownSize) en).knownSize();
					// Without skip support, an enumeration that itself reports ten million or more
					// elements is rejected rather than walked.
					if (c >= 10000000)
						throw new IndexOutOfBoundsException("The given iterator is too long to jump to last element.");
				}
			}
			// Проверяем, если у перечилсения InfinityItems == true
			// то генерируем исключение
			if (this.iterProps.isInfinityItems()) {
				// Infinite enumerations are rejected here, since the walk below would not end.
				throw new IndexOutOfBoundsException();
			}
			// Всегда, при отсутствии альтернатив
			// Делаем проход прямым перечислением
			// до последнего элемента
			if (!en.hasMoreElements()) {
				return defaultValue.get();
			}
			{
				T last = null;
				while (en.hasMoreElements()) {
					last = en.nextElement();
				}
				return last;
			}
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		} finally {
			closeable.close();
		}
	}

	@Override
	public T last() {
		try {
			return lastOrCompute(() -> {
				// The supplier throws instead of giving a value, so an empty enumeration or a
				// refused skip becomes an exception passed through UncheckedError.wrapError.
				throw new IndexOutOfBoundsException("The given Iterator is empty or skip to last element has failed.");
			});
		} catch (Exception e) {
			throw UncheckedError.wrapError(e);
		}
	}

	public T first() {
		closeable.checkClosed();
		try {
			if (!en.hasMoreElements()) throw new IndexOutOfBoundsException("The given Iterator is empty.");
			return en.nextElement();
		} finally {
			closeable.close();
		}
	}
	
	public T single() {
		closeable.checkClosed();
		try {
			T v;
			if (!en.hasMoreElements()) throw new IndexOutOfBoundsException("The given Iterator is empty.");
			v = en.nextElement();
			// A second element makes the call fail; the wrapper is still closed in finally.
			if (en.hasMoreElements()) throw new IndexOutOfBoundsException("The given Iterator must contains single element.");
			return v;
		} finally {
			closeable.close();
		}
	}

	@Override
	public void close() {
		closeable.close();
	}

}
