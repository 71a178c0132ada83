/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.text;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringToolkit {

	public static String newLine() {
		return System.lineSeparator();
	}

	/**
	 * Left-pads the string with the char up to the length; a longer string is returned as is.
	 */
	public static String addBufferFront(String s, char c, int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = s.length(); i < length; i++) {
			builder.append(c);
		}
		return builder.append(s).toString();
	}

	/**
	 * Wraps every match of the pattern in the prefix and the suffix.
	 */
	public static CharSequence addPaddingToSubstring(CharSequence text, Pattern pattern,
			CharSequence prefix, CharSequence suffix) {
		StringBuilder builder = new StringBuilder();
		Matcher matcher = pattern.matcher(text);
		int last = 0;
		while (matcher.find()) {
			builder.append(text, last, matcher.start());
			builder.append(prefix).append(text, matcher.start(), matcher.end()).append(suffix);
			last = matcher.end();
		}
		builder.append(text, last, text.length());
		return builder;
	}

	public static String concatenate(String[] array, String separator) {
		return String.join(separator, array);
	}

	private static String createAlternation(String[] words) {
		List<String> quotedList = new ArrayList<String>();
		for (String word : words) {
			quotedList.add(Pattern.quote(word));
		}
		return "(?:" + String.join("|", quotedList) + ")";
	}

	/**
	 * Matches any of the words taken literally. An empty array gives a pattern that matches
	 * nothing.
	 */
	public static Pattern createPattern(String[] words, int flags) {
		if (words.length == 0) {
			return Pattern.compile("(?!)");
		}
		return Pattern.compile(createAlternation(words), flags);
	}

	/**
	 * Regex text matching any of the words, taken literally, as whole words.
	 */
	public static String createWordPatternString(String[] words) {
		return "\\b" + createAlternation(words) + "\\b";
	}

	public static String createRepeatPattern(int count, String s) {
		return s.repeat(count);
	}

	/**
	 * Keeps the matches of the pattern; every other character becomes the replacement.
	 */
	public static CharSequence filter(String text, Pattern pattern, String replacement) {
		StringBuilder builder = new StringBuilder();
		Matcher matcher = pattern.matcher(text);
		int last = 0;
		while (matcher.find()) {
			builder.append(replacement.repeat(matcher.start() - last));
			builder.append(text, matcher.start(), matcher.end());
			last = matcher.end();
		}
		builder.append(replacement.repeat(text.length() - last));
		return builder;
	}

	/**
	 * The text between the first open char and the next close char: "id(q1ec1.g.move.1)" gives
	 * "q1ec1.g.move.1".
	 */
	public static String getInsideOfParentheses(String s, char open, char close) {
		int start = s.indexOf(open) + 1;
		return s.substring(start, s.indexOf(close, start));
	}

	/**
	 * "12" gives {12} and "3.1" gives {3, 1}.
	 */
	public static int[] parseVersionString(String s) {
		String[] parts = s.split("\\.");
		int[] version = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			version[i] = Integer.parseInt(parts[i]);
		}
		return version;
	}

	/**
	 * Compares element by element as numbers; when one is a prefix of the other, the shorter comes
	 * first.
	 */
	public static class VersionComparator implements Comparator<int[]> {
		@Override
		public int compare(int[] version0, int[] version1) {
			for (int i = 0; i < Math.min(version0.length, version1.length); i++) {
				if (version0[i] != version1[i]) {
					return Integer.compare(version0[i], version1[i]);
				}
			}
			return Integer.compare(version0.length, version1.length);
		}
	}

	private StringToolkit() {
	}
}
