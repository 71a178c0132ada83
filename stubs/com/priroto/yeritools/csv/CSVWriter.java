/*
 * Stand-in for the missing helper library: only the members the project calls. The writing is
 * handed on to opencsv.
 */
package com.priroto.yeritools.csv;

import java.io.IOException;
import java.io.Writer;

public class CSVWriter {

	private final com.opencsv.CSVWriter writer;

	public CSVWriter(Writer writer) {
		this.writer = new com.opencsv.CSVWriter(writer);
	}

	public void writeNext(String[] row) {
		writer.writeNext(row);
	}

	public void close() throws IOException {
		writer.close();
	}
}
