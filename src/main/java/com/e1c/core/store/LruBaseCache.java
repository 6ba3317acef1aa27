/*
 * Keeps a bounded two-tier LRU cache whose maps are guarded by one reentrant lock. Lookups through
 * getOrCreate and getExisting are served by the access-ordered main map, which pulls a key back
 * from the insertion-ordered recycle map when main misses. When main overflows, its eldest entry
 * is dropped, or moved into recycle if it was reused at least minReuseCount times; recycle then
 * drops its own oldest entry once it is full. The LRU and eviction queries treat recycle entries
 * as older than main ones, and computeIfAbsent loads missing values outside the lock, one loader
 * per entry.
 */
package com.e1c.core.store;

import com.e1c.base.IKey;
import com.e1c.base.IKeyValue;
import com.e1c.base.collection.ILineList;
import com.e1c.base.concurrent.ILock;
import com.e1c.base.exception.UncheckedError;
import com.e1c.base.funcs.Function;
import com.e1c.base.funcs.Predicate;
import com.e1c.base.store.IBaseLruCache;
import com.e1c.base.store.ICacheEntry;
import com.e1c.base.store.ICacheStats;
import com.e1c.core.collection.En;
import com.e1c.core.collection.LineList;
import com.e1c.core.concurrent.Locker;
import com.e1c.meta.Dto;
import com.e1c.meta.Threadsafe;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

@Threadsafe
public abstract class LruBaseCache<K, V> implements IBaseLruCache<K, V>, ICacheStats {

	/**
	 * The same entry object moves between the two maps, so its value and reuse count survive a
	 * stay in recycle.
	 */
	@Dto
	protected static class CacheEntry<K, V> implements ICacheEntry<K, V> {

		protected int reuseCount;
		public final K key;
		/**
		 * Null until loaded; volatile so that the unlocked first check in computeIfAbsent sees a
		 * value another thread stored.
		 */
		public volatile V value;

		public CacheEntry(K key, V value) {
			this.reuseCount = 0;
			this.key = key;
			this.value = value;
		}

		@Override
		public K getKey(){
			return this.key;
		}

		@Override
		public V getValue(){
			return this.value;
		}

		@Override
		public boolean equals(Object o){
			if(o instanceof IKeyValue){
				IKeyValue<K, V> e = ((IKeyValue<K, V>)o);
				return Objects.equals(key, e.getKey()) && Objects.equals(this.value, e.getValue());
			}
			return false;
		}

	}

	/**
	 * Insertion order makes its first entry the one that left main earliest; removeEldestEntry
	 * keeps it at no more than maxSize entries.
	 */
	protected static class RecycleCache<K, V> extends LinkedHashMap<K, CacheEntry<K, V>> {

		protected final int maxSize;

		public RecycleCache(int maxSize){
			super(maxSize / 4);
			this.maxSize = maxSize;
		}

		@Override
		protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<K, V>> eldest) {
			return size() > maxSize;
		}

	}

	protected static class MainCache<K, V> extends LinkedHashMap<K, CacheEntry<K, V>> {

		protected final int maxSize;
		protected final int minReuseCount;
		protected final RecycleCache<K, V> recycle;

		public MainCache(int maxSize, int minReuseCount, RecycleCache<K, V> recycle){
			// Access order means each get moves a key to the end, so the first entry is the least
			// recently used; maxSize / 4 is only the starting capacity.
			super(maxSize / 4, 0.75f, true);
			this.maxSize = maxSize;
			this.minReuseCount = minReuseCount;
			this.recycle = recycle;
		}

		// Frequently reused entries get a second chance in the recycle cache
		@Override
		protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<K, V>> eldest) {
			if(this.size() <= maxSize){
				return false;
			}else if (eldest.getValue().reuseCount >= minReuseCount) {
				this.recycle.put(eldest.getKey(), eldest.getValue());
				return true;
			}
			return true;
		}

	}

	protected final ILock lock;
	protected final MainCache<K, V> cache;
	protected final RecycleCache<K, V> recycle;

	protected long recycleCount;
	protected long reuseCount;
	protected long totalCount;

	public LruBaseCache(int maxCacheSize, float recycleRate, int minReuseCount){
		if(maxCacheSize < 16)
			throw new IllegalArgumentException("maxCacheSize must be >= 16. Current=" + maxCacheSize);
		if( recycleRate < 0.1f || recycleRate > 0.5f){
			throw new IllegalArgumentException("recycleRate must be in range [0.1, 0.5]. Current=" + recycleRate);
		}
		if( minReuseCount <= 0){
			throw new IllegalArgumentException("minReuseCount must be > 0. Current=" + minReuseCount);
		}
		this.recycleCount = 0;
		this.reuseCount = 0;
		this.totalCount = 0;
		this.lock = new Locker(new ReentrantLock());
		// Recycle gets the truncated share and main gets the rest: 100 at rate 0.25 gives 25 and
		// 75, while 16 at 0.1 truncates 1.6 to 1 and leaves 15 for main.
		int recycleSize = (int) (maxCacheSize * recycleRate);
		int cacheSize = maxCacheSize - recycleSize;
		this.recycle = new RecycleCache<K, V>(recycleSize);
		this.cache = new MainCache<K, V>(cacheSize, minReuseCount, this.recycle);
	}

	@Override
	public V lruValue() {
		ICacheEntry<K, V> e = lruEntry();
		return e == null ? null : e.getValue();
	}

	@Override
	public K lruKey() {
		ICacheEntry<K, V> e = lruEntry();
		return e == null ? null : e.getKey();
	}

	@Override
	public ICacheEntry<K, V> lruEntry() {
		this.lock.lock();
		try{
			// Recycle entries count as older than any main entry, so recycle's first entry wins
			// whenever recycle has one; iterating does not change access order. Returns null when
			// both maps are empty.
			LinkedHashMap<K, CacheEntry<K, V>> cache = this.recycle.size() > 0 ? this.recycle : this.cache;
			Iterator<Map.Entry<K, CacheEntry<K, V>>> iter = cache.entrySet().iterator();
			if(iter.hasNext()) {
				return iter.next().getValue();
			}else{
				return null;
			}
		}finally{
			this.lock.unlock();
		}
	}

	/**
	 * Appends up to count entries, oldest first and recycle before main; a list passed in keeps
	 * its earlier items.
	 */
	@Override
	public List<ICacheEntry<K, V>> lruEntries(int count, List<ICacheEntry<K, V>> list) {
		this.lock.lock();
		try{
			if(list == null){
				list = new LineList<>(Math.min(this.cache.size(), count));
			}
			count = addToList(this.recycle, list, count);
			count = addToList(this.cache, list, count);
			return list;
		}finally{
			this.lock.unlock();
		}
	}

	/**
	 * Returns what is left of count, so the caller can continue from the next map.
	 */
	protected int addToList(LinkedHashMap<K, CacheEntry<K, V>> from
			, List<ICacheEntry<K, V>> list, int count){
		Iterator<Map.Entry<K, CacheEntry<K, V>>> iter = from.entrySet().iterator();
		while(count > 0 && iter.hasNext()){
			CacheEntry<K, V> e = iter.next().getValue();
			list.add(e);
			count --;
		}
		return count;
	}

	@Override
	public ILineList<ICacheEntry<K, V>> lruEntries(int count){
		ILineList<ICacheEntry<K, V>> list = new LineList<>(count);
		lruEntries(count, list);
		return list;
	}

	/**
	 * Each batch of up to 32 is collected and then evicted under separate lock holds, and a short
	 * batch means nothing more was left. For count 70 on a 40-entry cache, the first batch takes
	 * 32, the second asks for 32 and gets 8, so the loop stops and returns 40.
	 */
	@Override
	public int evictLruEntries(int count, List<ICacheEntry<K, V>> evicted){
		final int batchSize = 32;
		ILineList<ICacheEntry<K, V>> list = new LineList<>(batchSize);
		int removed = 0;
		while(count > 0){
			int want = Math.min(batchSize, count);
			lruEntries(want, list);
			evict(En.map(list.getEnumeration(), item -> item.getKey()));
			if(evicted != null){
				evicted.addAll(list);
			}
			removed += list.size();
			count -= list.size();
			if(list.size() < want){
				break;
			}else{
				list.clear();
			}
		}
		return removed;
	}

	@Override
	public ILineList<ICacheEntry<K, V>> evictLruEntries(int count){
		ILineList<ICacheEntry<K, V>> list = new LineList<>(count);
		evictLruEntries(count, list);
		return list;
	}

	@Override
	public ILineList<ICacheEntry<K, V>> evictLruEntriesIf(int count
			, ILineList<ICacheEntry<K, V>> evicted
			, final Predicate<ICacheEntry<K, V>> evict) {
		if(evicted == null){
			evicted = new LineList<>(count);
		}
		lruEntries(count, evicted);
		// Whatever remains in the list after filtering with the predicate is evicted and returned,
		// including entries that were already in a list passed in.
		evicted.filter(evict);
		evict(En.map(evicted.getEnumeration(), item -> item.getKey()));
		return evicted;
	}

	@Override
	public ILineList<ICacheEntry<K, V>> evictLruEntriesIf(int count
			, final Predicate<ICacheEntry<K, V>> evict) {
		return evictLruEntriesIf(count, null, evict);
	}

	@Override
	public boolean contains(K key) {
		this.lock.lock();
		try{
			return this.cache.containsKey(key) || this.recycle.containsKey(key);
		}finally{
			this.lock.unlock();
		}
	}

	@Override
	public void evict(K key) {
		this.lock.lock();
		try{
			// A key is in at most one map, because entries move by remove-then-put, so a hit in
			// recycle ends the search; main is tried only on a miss.
			if(this.recycle.size() == 0){
				this.cache.remove(key);
			}else if(this.recycle.remove(key) == null){
				this.cache.remove(key);
			}
		}finally{
			this.lock.unlock();
		}
	}

	@Override
	public void evict(Enumeration<K> keys) {
		this.lock.lock();
		try{
			while(keys.hasMoreElements()) {
				K key = keys.nextElement();
				if (this.recycle.size() == 0) {
					this.cache.remove(key);
				} else if (this.recycle.remove(key) == null) {
					this.cache.remove(key);
				}
			}
		}finally{
			this.lock.unlock();
		}
	}

	@Override
	public void clear() {
		this.lock.lock();
		try{
			this.cache.clear();
			this.recycle.clear();
		}finally{
			this.lock.unlock();
		}
	}

	@Override
	public long size() {
		this.lock.lock();
		try{
			return (long) this.cache.size() + this.recycle.size();
		}finally {
			this.lock.unlock();
		}
	}

	/**
	 * On a full miss this creates a null-valued entry, so computeIfAbsent has an object to fill;
	 * the returned entry is always in main, as its most recently used key.
	 */
	protected CacheEntry<K, V> getOrCreate(K key){
		this.lock.lock();
		try{
			++this.totalCount;
			CacheEntry<K, V> entry = cache.get(key);
			if(entry == null){
				// Removing from recycle before the put keeps each key in one map; the put may
				// overflow main and evict its eldest entry.
				entry = this.recycle.remove(key);
				if(entry == null){
					entry = new CacheEntry<>(key, null);
				}else{
					++this.recycleCount;
				}
				this.cache.put(key, entry);
			}
			// An empty placeholder does not count as a hit.
			if(entry.value != null){
				++entry.reuseCount;
				++this.reuseCount;
			}
			return entry;
		}finally {
			this.lock.unlock();
		}
	}

	protected CacheEntry<K, V> getExisting(K key){
		this.lock.lock();
		try{
			++this.totalCount;
			CacheEntry<K, V> entry = cache.get(key);
			if(entry == null){
				entry = this.recycle.remove(key);
				if(entry != null) {
					this.cache.put(key, entry);
				}
			}
			if(entry == null){
				return null;
			}
			// Unlike getOrCreate, a found entry counts as a hit even while its value is still
			// null; a full miss only bumps totalCount and returns null.
			++entry.reuseCount;
			++this.reuseCount;
			return entry;
		}finally {
			this.lock.unlock();
		}
	}

	@Override
	public long reuseCount() {
		return this.reuseCount;
	}

	@Override
	public long totalCount() {
		return this.totalCount;
	}

	/**
	 * Before any lookup both counters are zero, and the float division yields NaN.
	 */
	@Override
	public float ratio() {
		return (float)this.reuseCount/totalCount;
	}

	public void reset(){
		this.recycleCount = 0;
		this.reuseCount = 0;
		this.totalCount = 0;
	}

	/**
	 * Loading runs after getOrCreate has released the lock, so a slow load blocks only callers of
	 * the same entry. If loadValue throws or returns null, the value stays null and the next call
	 * loads again.
	 */
	public V computeIfAbsent(final K key, final Function<K, V> loadValue) {
		CacheEntry<K, V> entry = getOrCreate(key);
		if(entry.value != null) {
			return entry.value;
		}
		// Second check under the entry's monitor: a thread that waited while another loaded
		// returns that value instead of loading a second time.
		synchronized (entry){
			if(entry.value != null) {
				return entry.value;
			}
			try {
				entry.value = loadValue.apply(key);
			}catch(Exception e){
				throw UncheckedError.wrapError(e);
			}
		}
		return entry.value;
	}

}
