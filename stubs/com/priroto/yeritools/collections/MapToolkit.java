/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MapToolkit {

	/**
	 * A map whose keys are compared by equals and hashCode.
	 */
	public static class CompareByEqualsMap<K, V> extends HashMap<K, V> {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * A sorted map ordered by the comparator.
	 */
	public static class CompareByEqualsTreeMap<K, V> extends TreeMap<K, V> {
		private static final long serialVersionUID = 1L;

		public CompareByEqualsTreeMap(Comparator<? super K> comparator) {
			super(comparator);
		}
	}

	/**
	 * Keeps a collection of values per key; an absent key gives an empty collection.
	 */
	public static class CollectionMap<K, V> extends HashMap<K, Collection<V>> {
		private static final long serialVersionUID = 1L;

		public void putItem(K key, V value) {
			computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
		}

		@Override
		public Collection<V> get(Object key) {
			Collection<V> collection = super.get(key);
			return collection == null ? new ArrayList<V>() : collection;
		}
	}

	/**
	 * Keeps a list of values per key, in the order keys were first added; an absent key gives an
	 * empty list, and putAll appends to the lists already held.
	 */
	public static class ListValueMap<K, V> extends LinkedHashMap<K, List<V>> {
		private static final long serialVersionUID = 1L;

		public void add(K key, V value) {
			computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
		}

		@Override
		public List<V> get(Object key) {
			List<V> list = super.get(key);
			return list == null ? new ArrayList<V>() : list;
		}

		@Override
		public void putAll(Map<? extends K, ? extends List<V>> map) {
			for (Map.Entry<? extends K, ? extends List<V>> entry : map.entrySet()) {
				computeIfAbsent(entry.getKey(), k -> new ArrayList<V>()).addAll(entry.getValue());
			}
		}
	}

	private MapToolkit() {
	}
}
