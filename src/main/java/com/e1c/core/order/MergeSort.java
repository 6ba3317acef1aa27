/*
 * Merges two inputs that are each already ordered by the same comparator into one ordered
 * sequence, either eagerly into a list or lazily through an iterator. The sort overloads copy
 * everything into an output list at once. The lazySort overloads wrap the inputs so that elements
 * are compared only as next() is called. When both input sizes are known, the lazy results also
 * report their total through IKnownSize, and the iterable form becomes Closeable whenever either
 * input is. On equal keys the element from the right input comes out before the one from the left.
 */
package com.e1c.core.order;

import com.e1c.base.collection.IKnownSize;
import com.e1c.core.Close;
import com.e1c.core.collection.KnownSize;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MergeSort {
	// список должен быть отсортирован
	public static <T> List<T> sort(List<T> left, List<T> right, Comparator<T> cmp) {
		// Presizing to the combined length avoids regrowth, since the merge adds every element of
		// both lists exactly once.
		List<T> out = new ArrayList<>(left.size() + right.size());
		return sort(left, right, out, cmp);
	}

	/**
	 * Appends to the caller's out list without clearing it, so any existing contents stay ahead of
	 * the merged run.
	 */
	public static <T> List<T> sort(List<T> left, List<T> right, List<T> out, Comparator<T> cmp) {
		int iLeft = 0, iRight = 0;
		int leftSize = left.size(), rightSize = right.size();
		while (iLeft < leftSize && iRight < rightSize) {
			T vLeft = left.get(iLeft);
			T vRight = right.get(iRight);

			int c = cmp.compare(vLeft, vRight);

			// Only a strictly smaller left element wins; for example left [1,3] and right [1,2]
			// give 1 from the right, then 1 from the left, then 2, then 3.
			if (c < 0) {
				out.add(vLeft);
				iLeft++;
			} else {
				out.add(vRight);
				iRight++;
			}
		}
		// At most one of these tail loops copies anything, because the main loop ends only once
		// one side is used up.
		while (iLeft < leftSize) {
			out.add(left.get(iLeft++));
		}
		while (iRight < rightSize) {
			out.add(right.get(iRight++));
		}

		return out;
	}

	public static <T> List<T> sort(Iterator<T> left, Iterator<T> right, List<T> out, Comparator<T> cmp) {
		// hasLeft and hasRight mark a value already pulled from that iterator but not yet written;
		// after each comparison one side keeps its loser for the next round, since an iterator
		// cannot be rewound.
		T vLeft = null, vRight = null;
		boolean hasLeft = false, hasRight = false;
		while ((hasLeft || left.hasNext()) && (hasRight || right.hasNext())) {
			vLeft = hasLeft ? vLeft : left.next();
			vRight = hasRight ? vRight : right.next();

			int c = cmp.compare(vLeft, vRight);

			if (c < 0) {
				out.add(vLeft);
				hasLeft = false;
				hasRight = true;
			} else {
				out.add(vRight);
				hasRight = false;
				hasLeft = true;
			}

		}
		// A held element must precede the rest of its own iterator, so it is written before that
		// side is drained.
		if (hasLeft) {
			out.add(vLeft);
		}
		while (left.hasNext()) {
			out.add(left.next());
		}
		// отложенный элемент правого еще не записан
		if (hasRight) {
			out.add(vRight);
		}
		while (right.hasNext()) {
			out.add(right.next());
		}

		return out;
	}

	public static <T> Iterable<T> lazySort(Iterable<T> left, Iterable<T> right, Comparator<T> cmp) {
		long size1 = KnownSize.getKnownSizeLong(left);
		long size2 = KnownSize.getKnownSizeLong(right);

		// знаем размеры левого и правого списков
		if (size1 >= 0 && size2 >= 0) {
			// можно рассчитать итоговый размер
			long knownSize = size1 + size2;

			class SizedIterable implements Iterable<T>, IKnownSize {

				@Override
				public Iterator<T> iterator() {
					// Each traversal opens fresh iterators over both inputs and passes the
					// precomputed total, so the iterator overload does not inspect the iterators
					// for a size.
					return lazySort(left.iterator(), right.iterator(), knownSize, cmp);
				}

				@Override
				public int knownSize() {
					// Math.toIntExact throws ArithmeticException when the total is beyond int
					// range, while knownSizeLong has no such limit.
					return Math.toIntExact(knownSize);
				}

				@Override
				public long knownSizeLong() {
					return knownSize;
				}
			}

			// не знаем как закрыть входные итераторы
			if (!(left instanceof Closeable) && !(right instanceof Closeable))
				return new SizedIterable();

			// Reached when at least one input is Closeable, and close hands both inputs to
			// Close.closeOne.
			class SizedCloseableIterable extends SizedIterable implements Closeable {

				@Override
				public void close() throws IOException {
					Close.closeOne(left);
					Close.closeOne(right);
				}
			}

			return new SizedCloseableIterable();
		}

		// не знаем размеры левого и правого списков
		class LazyIterable implements Iterable<T> {

			@Override
			public Iterator<T> iterator() {
				// Passing -1 makes the iterator overload try to derive a size from the two
				// iterators itself.
				return lazySort(left.iterator(), right.iterator(), -1L, cmp);
			}
		}

		// не знаем как закрыть входные итераторы
		if (!(left instanceof Closeable) && !(right instanceof Closeable))
			return new LazyIterable();

		class CloseableIterable extends LazyIterable implements Closeable {

			@Override
			public void close() throws IOException {
				Close.closeOne(left);
				Close.closeOne(right);
			}
		}

		return new CloseableIterable();
	}

	public static <T> Iterator<T> lazySort(Iterator<T> left, Iterator<T> right, Comparator<T> cmp) {
		return lazySort(left, right, -1, cmp);
	}

	public static <T> Iterator<T> lazySort(Iterator<T> left, Iterator<T> right, long knownSize,
			Comparator<T> cmp) {
		// Keeps the same held-element state as the eager iterator merge, but produces one output
		// element per next() call.
		class MergingIterator implements Iterator<T> {
			T vLeft = null, vRight = null;
			boolean hasLeft = false, hasRight = false;

			@Override
			public boolean hasNext() {
				// True while a value is held or either input has more.
				return hasLeft || hasRight || left.hasNext() || right.hasNext();
			}

			@Override
			public T next() {
				// левый исчерпан: отдаем отложенный или следующий элемент правого
				if (!hasLeft && !left.hasNext()) {
					if (hasRight) {
						hasRight = false;
						return vRight;
					}
					if (right.hasNext()) {
						return right.next();
					}
				}
				// правый исчерпан: отдаем отложенный или следующий элемент левого
				if (!hasRight && !right.hasNext()) {
					if (hasLeft) {
						hasLeft = false;
						return vLeft;
					}
					if (left.hasNext()) {
						return left.next();
					}
				}
				// Reached with data on both sides; a side that is holding a value reuses it
				// instead of pulling again.
				vLeft = hasLeft ? vLeft : left.next();
				vRight = hasRight ? vRight : right.next();

				int c = cmp.compare(vLeft, vRight);

				// The smaller value is returned and the other stays held; for example, a held
				// right 5 against a new left 3 returns 3 and keeps 5.
				if (c < 0) {
					hasLeft = false;
					hasRight = true;
					return vLeft;
				}
				hasRight = false;
				hasLeft = true;
				return vRight;
			}
		}

		// A negative knownSize means unknown, so a size is derived from the iterators; if either
		// side reports a negative size, the result carries no size.
		if (knownSize < 0) {
			long size1 = KnownSize.getKnownSizeLong(left);
			long size2 = KnownSize.getKnownSizeLong(right);
			if (size1 < 0 || size2 < 0) {
				return new MergingIterator();
			}
			long totalSize = size1 + size2;
			class ComputedSizeMergingIterator extends MergingIterator implements IKnownSize {

				@Override
				public int knownSize() {
					return Math.toIntExact(totalSize);
				}

				@Override
				public long knownSizeLong() {
					return totalSize;
				}
			}
			return new ComputedSizeMergingIterator();

		}

		class SizedMergingIterator extends MergingIterator implements IKnownSize {

			@Override
			public int knownSize() {
				return Math.toIntExact(knownSize);
			}

			@Override
			public long knownSizeLong() {
				return knownSize;
			}
		}
		// Reached only for a non-negative knownSize from the caller, which is reported as given
		// without checking it against the inputs.
		return new SizedMergingIterator();

	}

}
