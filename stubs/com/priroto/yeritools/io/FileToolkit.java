/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.io;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileToolkit {

	/**
	 * Version-control and operating-system entries that copyFileOrFolder skips.
	 */
	public static List<String> defaultNoCopyFilenameList = Arrays.asList(".git", ".svn", "CVS", ".DS_Store",
			"Thumbs.db");

	public static void writeTo(File file, CharSequence content) throws IOException {
		Files.writeString(file.toPath(), content);
	}

	/**
	 * The files the filter accepts, in array order.
	 */
	public static List<File> filter(File[] fileArray, FileFilter fileFilter) {
		List<File> list = new ArrayList<File>();
		for (File file : fileArray) {
			if (fileFilter.accept(file)) {
				list.add(file);
			}
		}
		return list;
	}

	/**
	 * Accepts plain files whose extension is one of the given ones.
	 */
	public static FileFilter createExtensionListFileFilter(final String[] extensions, final boolean caseSensitive) {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				String extension = name.substring(name.lastIndexOf('.') + 1);
				for (String candidate : extensions) {
					if (caseSensitive ? candidate.equals(extension) : candidate.equalsIgnoreCase(extension)) {
						return file.isFile();
					}
				}
				return false;
			}
		};
	}

	/**
	 * Copies a file to the target, or a folder's contents into the target folder, recursively,
	 * skipping entries named in skipNames. A missing source copies nothing.
	 */
	public static void copyFileOrFolder(File from, File to, List<String> skipNames) {
		try {
			if (from.isDirectory()) {
				to.mkdirs();
				for (File child : from.listFiles()) {
					if (!skipNames.contains(child.getName())) {
						copyFileOrFolder(child, new File(to, child.getName()), skipNames);
					}
				}
			} else if (from.isFile()) {
				Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	private FileToolkit() {
	}
}
