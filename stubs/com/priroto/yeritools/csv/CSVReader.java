/*
 * Stand-in for the missing helper library: only the members the project calls. The reading is
 * handed on to opencsv.
 */
package com.priroto.yeritools.csv;

import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.exceptions.CsvValidationException;

import java.io.IOException;
import java.io.Reader;

public class CSVReader {

	private final com.opencsv.CSVReader reader;

	public CSVReader(Reader reader) {
		this(reader, ',', '"', 0);
	}

	public CSVReader(Reader reader, char separator, char quote, int skipLines) {
		this.reader = new CSVReaderBuilder(reader).withSkipLines(skipLines)
				.withCSVParser(new CSVParserBuilder().withSeparator(separator).withQuoteChar(quote).build()).build();
	}

	/**
	 * The next row, or null at the end.
	 */
	public String[] readNext() throws IOException {
		try {
			return reader.readNext();
		} catch (CsvValidationException ex) {
			throw new IOException(ex);
		}
	}

	/**
	 * The next row with at least one non-blank cell, or null at the end.
	 */
	public String[] readNextMeaningful() throws IOException {
		String[] row;
		while ((row = readNext()) != null) {
			for (String cell : row) {
				if (!cell.isBlank()) {
					return row;
				}
			}
		}
		return null;
	}

	public void close() throws IOException {
		reader.close();
	}
}
