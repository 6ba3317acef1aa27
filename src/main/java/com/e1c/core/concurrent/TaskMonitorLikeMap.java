/*
 * Keeps the most recent lines written to a monitor in a concurrent map keyed by an ever-growing
 * index, and drops the oldest line once the limit is reached. Indexes are never reused, so readers
 * can page through the lines by absolute index, using firstIndex as the oldest one kept and
 * maxSize as one past the newest. getFrame fixes a clamped range [minFrameIndex, maxFrameIndex)
 * when it is called, and returns a read-only list view over it. The view's lookups go to the live
 * map, so a line evicted after the frame was built reads as an empty string.
 */
package com.e1c.core.concurrent;

import com.e1c.base.collection.IReadList;
import com.e1c.base.concurrent.IHaveTaskMonitor;
import com.e1c.base.concurrent.ITaskMonitor;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Act1;

import java.util.Enumeration;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

/**
 * Монитор на принципе работы FIFO: хранит не более maxLines последних строк
 * и позволяет читать их частями.
 */
public class TaskMonitorLikeMap
		implements ITaskMonitor, IHaveTaskMonitor {
	protected final ConcurrentHashMap<Long, String> lines;
	protected final AtomicLong maxLineIndex;
	protected final AtomicLong firstIndex;
	protected final int maxLines;
	
	public TaskMonitorLikeMap(int maxLines) {
		// Any limit below 100 is raised to 100.
		if (maxLines < 100) {
			maxLines = 100; // too small.
		}
		
		this.firstIndex = new AtomicLong(0);
		this.maxLineIndex = new AtomicLong(-1); // т.к. maxLineIndex + 1 = количеству строк.
		this.maxLines = maxLines;
		this.lines = new ConcurrentHashMap();
	}
	
	@Override
	public long writeLine(Supplier<String> line) {
		// Убираем первые строки, пока лимит строк переполнен: писатели, одновременно
		// прошедшие проверку, могли его превысить.
		while (lines.size() >= maxLines) {
			// Удаляем самую старую строку.
			lines.remove(firstIndex.getAndIncrement());
		}
		
		// The new line's index is one past the previous maximum, so the first line written gets
		// index 0.
		long index = maxLineIndex.incrementAndGet();
		
		// The supplier is called only after the index is reserved, so each line gets its own slot
		// even when several threads write at once.
		lines.put(index, line.get());
		return index;
	}
	
	public long maxSize() {
		// This counts every line ever written, including those already evicted, not the number
		// currently stored.
		return maxLineIndex.get() + 1; // Количество записанных строк.
	}
	
	public long firstIndex() {
		return firstIndex.get();
	}
	
	public IReadList<String> getFrame(long from, long count) {
		// Both bounds are read once, and the frame keeps them even while writers continue.
		final long maxBound = maxLineIndex.get() + 1;
		final long minBound = firstIndex.get();
		
		// The range is clamped to the stored window. Example: firstIndex 50, maxLineIndex 149, so
		// maxBound is 150; from 140 with count 20 gives the range 140..150, holding 10 lines. From
		// 10 with count 20 gives 50..50, an empty frame.
		final long maxFrameIndex = Math.max(minBound, Math.min(from + count, maxBound));
		final long minFrameIndex = Math.max(minBound, Math.min(from, maxBound));
		final long maxFrameCount = maxFrameIndex - minFrameIndex;
		
		// Синхронный по сути дела IReadList.
		return new IReadList<String>() {
			@Override
			public boolean isEmpty() {
				return maxFrameCount == 0;
			}
			
			@Override
			public Enumeration<String> getEnumeration() {
				return new Enumeration<String>() {
					// The position is relative to the start of the frame, not an absolute line
					// index.
					int i = 0;
					
					@Override
					public boolean hasMoreElements() {
						return i < maxFrameCount;
					}
					
					@Override
					public String nextElement() {
						return get(i++);
					}
				};
			}
			
			@Override
			public String get(long i) {
				if (i >= maxFrameCount) {
					throw new IndexOutOfBoundsException("The index is out of bound this ReadList.");
				}
				// The index is relative to the frame. Negative indexes are not rejected here and
				// map to lines before minFrameIndex.
				return lines.getOrDefault(minFrameIndex + i, "");
			}
			
			@Override
			public String get(int i) {
				if (i >= maxFrameCount) {
					throw new IndexOutOfBoundsException("The index is out of bound this ReadList.");
				}
				return lines.getOrDefault(minFrameIndex + i, "");
			}
			
			@Override
			public IReadList<String> subList(long index, long count) {
				// The index is relative to this frame and the start is capped at the frame's end.
				// getFrame then clamps again against the monitor's current bounds, which may have
				// moved since.
				long start = Math.min(maxFrameIndex, minFrameIndex + index);
				try {
					return TaskMonitorLikeMap.this.getFrame(start, Math.min(maxFrameIndex - start, count));
				} catch (Exception e) {
					throw UncheckedError.wrapError(e);
				}
			}
			
			@Override
			public void forAll(Act1<String> next) {
				for (long i = 0; i < maxFrameCount; ++i) {
					try {
						next.accept(get(i));
					} catch (Exception e) {
						throw UncheckedError.wrapError(e);
					}
				}
			}
			
			@Override
			public int knownSize() {
				// Math.toIntExact throws ArithmeticException if the frame is longer than an int
				// can hold.
				return Math.toIntExact(maxFrameCount);
			}
			
			@Override
			public long knownSizeLong() {
				return maxFrameCount;
			}
			
			@Override
			public String firstOrDefault(String defaultValue) {
				if (maxFrameCount == 0) {
					return defaultValue;
				} else {
					return lines.getOrDefault(minFrameIndex, defaultValue);
				}
			}
			
			@Override
			public String firstOrCompute(com.e1c.base.funcs.Supplier<String> defaultValue) {
				if (maxFrameCount == 0) {
					try {
						return defaultValue.get();
					} catch (Exception e) {
						throw UncheckedError.wrapError(e);
					}
				} else {
					// When the first line has already been evicted, the computed value is returned
					// without being stored in the shared map.
					return Optional.ofNullable(lines.get(minFrameIndex)).orElseGet(() -> {
						try {
							return defaultValue.get();
						} catch (Exception e) {
							throw UncheckedError.wrapError(e);
						}
					});
				}
			}
			
			@Override
			public String first() {
				if (maxFrameCount == 0) {
					throw new IndexOutOfBoundsException("The given ReadList is empty.");
				}
				
				return lines.getOrDefault(minFrameIndex, "");
			}
			
			@Override
			public String single() {
				if (maxFrameCount != 1) {
					throw new IndexOutOfBoundsException("The given ReadList must have single element.");
				}
				
				return lines.getOrDefault(minFrameIndex, "");
			}
			
			@Override
			public String lastOrDefault(String defaultValue) {
				if (maxFrameCount == 0) {
					return defaultValue;
				} else {
					// When the last line of a non-empty frame is missing from the map, this
					// returns an empty string rather than defaultValue.
					return lines.getOrDefault(maxFrameIndex - 1, "");
				}
			}
			
			@Override
			public String lastOrCompute(com.e1c.base.funcs.Supplier<String> defaultValue) {
				if (maxFrameCount == 0) {
					try {
						return defaultValue.get();
					} catch (Exception e) {
						throw UncheckedError.wrapError(e);
					}
				} else {
					long lastIdx = (maxFrameIndex - 1);
					// As in firstOrCompute, a missing last line is computed but not stored.
					return Optional.ofNullable(lines.get(lastIdx)).orElseGet(() -> {
						try {
							return defaultValue.get();
						} catch (Exception e) {
							throw UncheckedError.wrapError(e);
						}
					});
				}
			}
			
			@Override
			public String last() {
				if (maxFrameCount == 0) {
					throw new IndexOutOfBoundsException("The given ReadList is empty.");
				}
				
				return lines.getOrDefault((maxFrameIndex - 1), "");
			}
		};
	}
	
	public ITaskMonitor getTaskMonitor() {
		// The monitor serves as its own task monitor.
		return this;
	}
}
