/*
 * Stand-in for the missing helper library: only the members the project calls. Each bar maps a
 * value range onto the length of a panel along an orientation.
 */
package com.priroto.yeritools.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimelineBarToolkit {

	public interface Indicator {
		String getId();

		Color getColor();

		String getLabel();
	}

	public enum Orientation {
		TOP_TO_BOTTOM, BOTTOM_TO_TOP, LEFT_TO_RIGHT;

		public boolean isVertical() {
			return this != LEFT_TO_RIGHT;
		}

		public boolean isHorizontal() {
			return !isVertical();
		}

		/**
		 * Where a fraction of the way along lies in a panel of that size: from the top, from the
		 * bottom or from the left.
		 */
		private int locate(double fraction, int width, int height) {
			if (this == TOP_TO_BOTTOM) {
				return (int) Math.round(fraction * height);
			} else if (this == BOTTOM_TO_TOP) {
				return (int) Math.round((1 - fraction) * height);
			}
			return (int) Math.round(fraction * width);
		}

		/**
		 * Turns the graphics so that text drawn along x reads in this direction from (x, y).
		 */
		private void turn(Graphics2D g2, int x, int y) {
			g2.translate(x, y);
			if (this == BOTTOM_TO_TOP) {
				g2.rotate(-Math.PI / 2);
			} else if (this == TOP_TO_BOTTOM) {
				g2.rotate(Math.PI / 2);
			}
		}
	}

	/**
	 * Sections of a stretch, each with its share of the sizes' total.
	 */
	public static class SectionLabels {
		private final double[] sizes;
		private final String[] names;

		public SectionLabels(double[] sizes, String[] names) {
			this.sizes = sizes;
			this.names = names;
		}
	}

	/**
	 * A value range laid along an orientation, with the items placed in it.
	 */
	public static class TimelineFrame {
		private final double min;
		private final double max;
		private Orientation orientation = Orientation.TOP_TO_BOTTOM;
		private Map<String, Color> stringColorPairMap = new TreeMap<String, Color>();
		private final List<TimelinePositionItem> itemList = new ArrayList<TimelinePositionItem>();

		public TimelineFrame(double min, double max) {
			this.min = min;
			this.max = max;
		}

		public void setOrientation(Orientation orientation) {
			this.orientation = orientation;
		}

		public void setStringColorPairMap(Map<String, Color> stringColorPairMap) {
			this.stringColorPairMap = stringColorPairMap;
		}

		public void addTimelineItem(TimelinePositionItem item) {
			itemList.add(item);
		}

		private int locate(double value, JComponent component) {
			return orientation.locate((value - min) / (max - min), component.getWidth(), component.getHeight());
		}
	}

	public static class TimelinePositionItem {
		private final double position;
		private final int thickness;
		private String key;

		public TimelinePositionItem(double position, int thickness) {
			this.position = position;
			this.thickness = thickness;
		}

		/**
		 * The key of the item's colour in the frame's colour map.
		 */
		public void setKey(String key) {
			this.key = key;
		}
	}

	/**
	 * Paints each item as a band of its thickness across the panel, at its proportional place, in
	 * its key's colour.
	 */
	public static class TimelineBarPanel extends JPanel {
		private static final long serialVersionUID = 1L;

		private final TimelineFrame frame;

		public TimelineBarPanel(TimelineFrame frame) {
			this.frame = frame;
		}

		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			for (TimelinePositionItem item : frame.itemList) {
				Color color = frame.stringColorPairMap.get(item.key);
				g.setColor(color == null ? Color.GRAY : color);
				int place = frame.locate(item.position, this);
				if (frame.orientation.isVertical()) {
					g.fillRect(0, place, getWidth(), item.thickness);
				} else {
					g.fillRect(place, 0, item.thickness, getHeight());
				}
			}
		}
	}

	/**
	 * A label whose text can be turned: BOTTOM_TO_TOP reads upward, TOP_TO_BOTTOM downward.
	 */
	public static class RotateableLabel extends JLabel {
		private static final long serialVersionUID = 1L;

		private Orientation orientation = Orientation.LEFT_TO_RIGHT;

		public RotateableLabel(String text) {
			super(text);
		}

		public void setOrientation(Orientation orientation) {
			this.orientation = orientation;
			revalidate();
			repaint();
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			return orientation.isVertical() ? new Dimension(size.height, size.width) : size;
		}

		@Override
		protected void paintComponent(Graphics g) {
			if (orientation.isHorizontal()) {
				super.paintComponent(g);
				return;
			}
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setColor(getForeground());
			g2.setFont(getFont());
			int ascent = g2.getFontMetrics().getAscent();
			int textHeight = g2.getFontMetrics().getHeight();
			// The text starts at the bottom when it reads upward, at the top when downward.
			if (orientation == Orientation.BOTTOM_TO_TOP) {
				orientation.turn(g2, (getWidth() - textHeight) / 2 + ascent, getHeight());
			} else {
				orientation.turn(g2, (getWidth() + textHeight) / 2 - ascent, 0);
			}
			g2.drawString(getText(), 0, 0);
			g2.dispose();
		}
	}

	/**
	 * Shows each section name, turned by the text orientation, over its proportional stretch of
	 * the frame, with a line where a section starts.
	 */
	public static JComponent createLabel(final TimelineFrame frame, final SectionLabels sectionLabels,
			final Orientation textOrientation, final Font font, final Color color) {
		return new JPanel() {
			private static final long serialVersionUID = 1L;

			{
				setOpaque(false);
			}

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2 = (Graphics2D) g;
				g2.setFont(font);
				g2.setColor(color);
				double total = 0;
				for (double size : sectionLabels.sizes) {
					total += size;
				}
				double start = 0;
				for (int i = 0; i < sectionLabels.names.length; i++) {
					double end = start + sectionLabels.sizes[i];
					Orientation orientation = frame.orientation;
					int from = orientation.locate(start / total, getWidth(), getHeight());
					int to = orientation.locate(end / total, getWidth(), getHeight());
					Graphics2D textGraphics = (Graphics2D) g2.create();
					int textWidth = g2.getFontMetrics().stringWidth(sectionLabels.names[i]);
					if (orientation.isVertical()) {
						g2.drawLine(0, from, getWidth(), from);
						int middle = (from + to) / 2;
						textOrientation.turn(textGraphics, getWidth() / 2 + g2.getFontMetrics().getAscent() / 2,
								textOrientation == Orientation.BOTTOM_TO_TOP ? middle + textWidth / 2 : middle - textWidth / 2);
					} else {
						g2.drawLine(from, 0, from, getHeight());
						textOrientation.turn(textGraphics, (from + to - textWidth) / 2, getHeight() / 2);
					}
					textGraphics.drawString(sectionLabels.names[i], 0, 0);
					textGraphics.dispose();
					start = end;
				}
			}
		};
	}

	/**
	 * Ticks every 10 from 0 to 100, each labelled with its value.
	 */
	public static Map<Double, String> createTmpTickMap() {
		Map<Double, String> tickMap = new TreeMap<Double, String>();
		for (int tick = 0; tick <= 100; tick += 10) {
			tickMap.put((double) tick, Integer.toString(tick));
		}
		return tickMap;
	}

	/**
	 * Draws each tick of the map at its proportional place in the frame, with its label.
	 */
	public static JPanel createRuler(final TimelineFrame frame, final Map<Double, String> tickMap,
			final int tickLength) {
		return new JPanel() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.setColor(Color.GRAY);
				g.setFont(getFont().deriveFont(9f));
				for (Map.Entry<Double, String> tick : tickMap.entrySet()) {
					int place = frame.locate(tick.getKey(), this);
					if (frame.orientation.isVertical()) {
						g.drawLine(0, place, tickLength, place);
						g.drawString(tick.getValue(), tickLength + 1, place + 4);
					} else {
						g.drawLine(place, 0, place, tickLength);
						g.drawString(tick.getValue(), place, tickLength + 10);
					}
				}
			}
		};
	}

	private TimelineBarToolkit() {
	}
}
