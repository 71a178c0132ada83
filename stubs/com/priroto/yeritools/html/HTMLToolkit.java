/*
 * Stand-in for the missing helper library: only the members the project calls. The bars are
 * plain HTML tables whose cells are sized in pixels along the bar's orientation.
 */
package com.priroto.yeritools.html;

import com.priroto.yeritools.swing.TimelineBarToolkit.Orientation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HTMLToolkit {

	public static class ImageTag {
		private final String src;

		public ImageTag(String src) {
			this.src = src;
		}

		public String toHTML() {
			return "<IMG src='" + src + "'>";
		}
	}

	public interface HtmlBarChartItem<T extends Number> {
		T getValue();

		String getHtmlClass();

		String getHtmlId();
	}

	public static class DefaultHtmlBarChartItem<T extends Number> implements HtmlBarChartItem<T> {
		private final String htmlClass;
		private final String htmlId;
		private final T value;

		public DefaultHtmlBarChartItem(String htmlClass, String htmlId, T value) {
			this.htmlClass = htmlClass;
			this.htmlId = htmlId;
			this.value = value;
		}

		@Override
		public T getValue() {
			return value;
		}

		@Override
		public String getHtmlClass() {
			return htmlClass;
		}

		@Override
		public String getHtmlId() {
			return htmlId;
		}
	}

	/**
	 * One cell of the given length along the orientation: a row of its own when vertical. A null
	 * class leaves the cell plain, as a spacer.
	 */
	private static String makeCell(Orientation orientation, String htmlClass, String htmlId, int length,
			String content) {
		StringBuilder builder = new StringBuilder();
		if (orientation.isVertical()) {
			builder.append("<TR>");
		}
		builder.append("<TD");
		if (htmlClass != null) {
			builder.append(" class='").append(htmlClass).append("' id='").append(htmlId).append("'");
		}
		builder.append(orientation.isVertical() ? " height='" : " width='").append(length).append("'>");
		builder.append(content).append("</TD>");
		if (orientation.isVertical()) {
			builder.append("</TR>");
		}
		return builder.toString();
	}

	/**
	 * The cells end to end in a table of the given length and breadth (none when 0); BOTTOM_TO_TOP
	 * lays them from the bottom up.
	 */
	private static String makeTable(Orientation orientation, int length, int breadth, List<String> cellList) {
		List<String> cells = new ArrayList<String>(cellList);
		if (orientation == Orientation.BOTTOM_TO_TOP) {
			Collections.reverse(cells);
		}
		StringBuilder builder = new StringBuilder("<TABLE class='timeline' cellpadding='0' cellspacing='0'");
		builder.append(orientation.isVertical() ? " height='" : " width='").append(length).append("'");
		if (breadth > 0) {
			builder.append(orientation.isVertical() ? " width='" : " height='").append(breadth).append("'");
		}
		builder.append(">");
		if (orientation.isHorizontal()) {
			builder.append("<TR>");
		}
		for (String cell : cells) {
			builder.append(cell);
		}
		if (orientation.isHorizontal()) {
			builder.append("</TR>");
		}
		return builder.append("</TABLE>").toString();
	}

	/**
	 * Places each item as a cell of the preferred thickness at its value's proportional place
	 * between the bounds, with spacer cells between.
	 */
	public static class HtmlTimelineBar {
		private final List<HtmlBarChartItem<? extends Number>> itemList = new ArrayList<HtmlBarChartItem<? extends Number>>();
		private double valueLowerBound = 0;
		private double valueUpperBound = 1;
		private int length = 100;
		private int breadth = 10;
		private int preferredCellThickness = 1;
		private Orientation orientation = Orientation.TOP_TO_BOTTOM;

		public void addItem(HtmlBarChartItem<? extends Number> item) {
			itemList.add(item);
		}

		public void addItem(String htmlClass, String htmlId, Number value) {
			addItem(new DefaultHtmlBarChartItem<Number>(htmlClass, htmlId, value));
		}

		public void setValueLowerBound(double valueLowerBound) {
			this.valueLowerBound = valueLowerBound;
		}

		public void setValueUpperBound(double valueUpperBound) {
			this.valueUpperBound = valueUpperBound;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public void setBreadth(int breadth) {
			this.breadth = breadth;
		}

		public void setPreferredCellThickness(int preferredCellThickness) {
			this.preferredCellThickness = preferredCellThickness;
		}

		public void setOrientation(Orientation orientation) {
			this.orientation = orientation;
		}

		public String toHTML() {
			List<HtmlBarChartItem<? extends Number>> sortedList = new ArrayList<HtmlBarChartItem<? extends Number>>(itemList);
			sortedList.sort(Comparator.comparingDouble(item -> item.getValue().doubleValue()));

			List<String> cellList = new ArrayList<String>();
			int cursor = 0;
			for (HtmlBarChartItem<? extends Number> item : sortedList) {
				double proportion = (item.getValue().doubleValue() - valueLowerBound)
						/ (valueUpperBound - valueLowerBound);
				int position = (int) Math.round(proportion * (length - preferredCellThickness));
				if (position > cursor) {
					cellList.add(makeCell(orientation, null, null, position - cursor, ""));
					cursor = position;
				}
				cellList.add(makeCell(orientation, item.getHtmlClass(), item.getHtmlId(), preferredCellThickness, ""));
				cursor += preferredCellThickness;
			}
			if (cursor < length) {
				cellList.add(makeCell(orientation, null, null, length - cursor, ""));
			}
			return makeTable(orientation, length, breadth, cellList);
		}
	}

	public static class DefaultHtmlCell {
		private String htmlClass;
		private String htmlId;
		private int start;
		private int end;

		public void setHtmlClass(String htmlClass) {
			this.htmlClass = htmlClass;
		}

		public void setHtmlId(String htmlId) {
			this.htmlId = htmlId;
		}

		public void setStart(int start) {
			this.start = start;
		}

		public void setEnd(int end) {
			this.end = end;
		}
	}

	/**
	 * Cells end to end, each as long as its share of the pixel length.
	 */
	public static class HtmlCellBar {
		private final List<DefaultHtmlCell> cellList = new ArrayList<DefaultHtmlCell>();
		private int pixelLength;
		private int breadth = 10;
		private Orientation orientation = Orientation.TOP_TO_BOTTOM;

		public void setPixelLength(int pixelLength) {
			this.pixelLength = pixelLength;
		}

		public void addHtmlCell(DefaultHtmlCell cell) {
			cellList.add(cell);
		}

		public void setOrientation(Orientation orientation) {
			this.orientation = orientation;
		}

		public void setBreadth(int breadth) {
			this.breadth = breadth;
		}

		public String toHTML() {
			int total = 0;
			for (DefaultHtmlCell cell : cellList) {
				total += cell.end - cell.start;
			}
			List<String> htmlCellList = new ArrayList<String>();
			for (DefaultHtmlCell cell : cellList) {
				int cellLength = (int) Math.round((double) (cell.end - cell.start) * pixelLength / total);
				htmlCellList.add(makeCell(orientation, cell.htmlClass, cell.htmlId, cellLength, ""));
			}
			return makeTable(orientation, pixelLength, breadth, htmlCellList);
		}
	}

	public static class DividedCellItem {
		private int length;
		private String content;

		public void setLength(int length) {
			this.length = length;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	/**
	 * The items with their own lengths, a 1 px line cell between each two.
	 */
	public static class DividedCell {
		private final List<DividedCellItem> itemList = new ArrayList<DividedCellItem>();
		private int pixelLength;
		private Orientation orientation = Orientation.TOP_TO_BOTTOM;
		private String lineCellClass;
		private String lineCellId;

		public void setPixelLength(int pixelLength) {
			this.pixelLength = pixelLength;
		}

		public void setOrientation(Orientation orientation) {
			this.orientation = orientation;
		}

		public void setLineCellClass(String lineCellClass) {
			this.lineCellClass = lineCellClass;
		}

		public void setLineCellId(String lineCellId) {
			this.lineCellId = lineCellId;
		}

		public void addItem(DividedCellItem item) {
			itemList.add(item);
		}

		public String toHtml() {
			List<String> cellList = new ArrayList<String>();
			for (DividedCellItem item : itemList) {
				if (!cellList.isEmpty()) {
					cellList.add(makeCell(orientation, lineCellClass, lineCellId, 1, ""));
				}
				cellList.add(makeCell(orientation, null, null, item.length, item.content));
			}
			return makeTable(orientation, pixelLength, 0, cellList);
		}
	}

	/**
	 * One character a line.
	 */
	public static String makeVerticalString(String s) {
		return String.join("<BR>", s.split(""));
	}

	private HTMLToolkit() {
	}
}
