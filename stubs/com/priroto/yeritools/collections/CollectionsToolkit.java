/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.collections;

import com.priroto.yeritools.math.StatisticsToolkit.PredicateQuantifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;
import java.util.SortedMap;

import javax.swing.tree.TreeNode;

public class CollectionsToolkit {

	public interface Filter<T> {
		boolean accept(T t);
	}

	public interface RuleBasedClassifier<T> {
		int classify(T t);
	}

	public enum BooleanOperator {
		AND, OR
	}

	public enum NumericalOperator {
		DIVIDE
	}

	/**
	 * VERTICAL puts one item a line.
	 */
	public enum ListStringType {
		VERTICAL
	}

	/**
	 * Filters applied together; ALL needs every filter to accept.
	 */
	public static class FilterSet<T> {
		private final List<Filter<? super T>> filterList = new ArrayList<Filter<? super T>>();

		public void add(Filter<? super T> filter) {
			filterList.add(filter);
		}

		public boolean isValidToFilterSet(T t, PredicateQuantifier predicateQuantifier) {
			for (Filter<? super T> filter : filterList) {
				if (!filter.accept(t)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * -1 when absent.
	 */
	public static int indexOf(String[] array, String s) {
		return Arrays.asList(array).indexOf(s);
	}

	public static boolean contains(List<Integer> list, int value) {
		return list.contains(value);
	}

	/**
	 * The items of a that are not in b.
	 */
	public static String[] subtracts(String[] a, String[] b) {
		List<String> list = new ArrayList<String>(Arrays.asList(a));
		list.removeAll(Arrays.asList(b));
		return list.toArray(new String[0]);
	}

	public static void fill(int[][] array, int value) {
		for (int[] row : array) {
			Arrays.fill(row, value);
		}
	}

	public static int sum(int[] array) {
		return Arrays.stream(array).sum();
	}

	/**
	 * The sum of each column.
	 */
	public static int[] sumVertical(int[][] array) {
		int[] result = new int[array[0].length];
		for (int[] row : array) {
			for (int i = 0; i < row.length; i++) {
				result[i] += row[i];
			}
		}
		return result;
	}

	/**
	 * {index of the minimum, index of the maximum}; the first of equal values wins.
	 */
	public static int[] getMinMaxIndex(double[] array) {
		int[] result = { 0, 0 };
		for (int i = 1; i < array.length; i++) {
			if (array[i] < array[result[0]]) {
				result[0] = i;
			}
			if (array[i] > array[result[1]]) {
				result[1] = i;
			}
		}
		return result;
	}

	/**
	 * {minimum, maximum}.
	 */
	public static int[] getMinMaxValue(int[] array) {
		return new int[] { Arrays.stream(array).min().getAsInt(), Arrays.stream(array).max().getAsInt() };
	}

	/**
	 * a[i] = a[i] op b[i], in place.
	 */
	public static void calculateEach(double[] a, int[] b, NumericalOperator numericalOperator) {
		for (int i = 0; i < a.length; i++) {
			a[i] /= b[i];
		}
	}

	public static <T> Collection<T> flattenCollection(Collection<? extends Collection<T>> collections) {
		List<T> list = new ArrayList<T>();
		for (Collection<T> collection : collections) {
			list.addAll(collection);
		}
		return list;
	}

	/**
	 * Appends the leaves under the node, depth first, in order.
	 */
	public static void getLeafList(List<TreeNode> leafList, TreeNode node) {
		if (node.isLeaf()) {
			leafList.add(node);
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			getLeafList(leafList, node.getChildAt(i));
		}
	}

	/**
	 * The map must be a NavigableMap, as every TreeMap is.
	 */
	public static <K, V> SortedMap<K, V> subMap(SortedMap<K, V> map, K from, K to, boolean fromInclusive,
			boolean toInclusive) {
		return ((NavigableMap<K, V>) map).subMap(from, fromInclusive, to, toInclusive);
	}

	public static String toString(Collection<?> collection) {
		return collection.toString();
	}

	public static String toString(Collection<?> collection, ListStringType listStringType) {
		StringBuilder builder = new StringBuilder();
		for (Object item : collection) {
			builder.append(item).append(System.lineSeparator());
		}
		return builder.toString();
	}

	public static String[] toStringArray(List<Double> list) {
		String[] array = new String[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = String.valueOf(list.get(i));
		}
		return array;
	}

	/**
	 * Like System.arraycopy, with the destination first.
	 */
	public static void copy(String[] dest, int destPos, String[] src, int srcPos, int length) {
		System.arraycopy(src, srcPos, dest, destPos, length);
	}

	private CollectionsToolkit() {
	}
}
