/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class SwingToolkit {

	public enum SizeType {
		PREFERRED, REAL
	}

	public enum ResultOption {
		APPROVE_OPTION, CANCEL_OPTION
	}

	/**
	 * A frame for trying out one component; closing it ends the program.
	 */
	public static class TestFrame extends JFrame {
		private static final long serialVersionUID = 1L;

		public TestFrame(Component component) {
			super(component.getClass().getSimpleName());
			getContentPane().add(component, BorderLayout.CENTER);
			setDefaultCloseOperation(EXIT_ON_CLOSE);
		}

		public void showFrame() {
			setVisible(true);
		}
	}

	/**
	 * Paints a band over the area inside its insets. The band's bounds are fractions of that
	 * area. It is a translucent grey until a colour is set.
	 */
	public static class ShadeGlassPanel extends JComponent {
		private static final long serialVersionUID = 1L;

		private Color color = new Color(128, 128, 128, 96);
		private Insets insets = new Insets(0, 0, 0, 0);
		private Rectangle2D proportionalShadedBounds = null;

		public void setColor(Color color) {
			this.color = color;
		}

		public void setInsets(Insets insets) {
			this.insets = insets;
		}

		public void setProportionalShadedBounds(Rectangle2D proportionalShadedBounds) {
			this.proportionalShadedBounds = proportionalShadedBounds;
		}

		/**
		 * The band in pixels, or null when no bounds are set.
		 */
		private Rectangle getShadedBounds() {
			if (proportionalShadedBounds == null) {
				return null;
			}
			double width = getWidth() - insets.left - insets.right;
			double height = getHeight() - insets.top - insets.bottom;
			return new Rectangle2D.Double(insets.left + proportionalShadedBounds.getX() * width,
					insets.top + proportionalShadedBounds.getY() * height,
					proportionalShadedBounds.getWidth() * width,
					proportionalShadedBounds.getHeight() * height).getBounds();
		}

		@Override
		protected void paintComponent(Graphics g) {
			Rectangle shadedBounds = getShadedBounds();
			if (shadedBounds != null) {
				g.setColor(color);
				g.fillRect(shadedBounds.x, shadedBounds.y, shadedBounds.width, shadedBounds.height);
			}
		}
	}

	public static class MouseDragSelectionListener extends MouseAdapter {
	}

	/**
	 * Sets the anti-aliasing properties of text to the value, such as "on".
	 */
	public static void setAntiAliasing(String value) {
		System.setProperty("awt.useSystemAAFontSettings", value);
		System.setProperty("swing.aatext", Boolean.toString(!value.equals("off")));
	}

	/**
	 * The frame packed to the component's preferred size.
	 */
	public static TestFrame createTestFrame(Component component) {
		TestFrame testFrame = new TestFrame(component);
		testFrame.pack();
		return testFrame;
	}

	public static TestFrame createTestFrame(Component component, Dimension size) {
		TestFrame testFrame = new TestFrame(component);
		testFrame.setSize(size);
		return testFrame;
	}

	private static Dimension getSize(Component component, SizeType sizeType) {
		return sizeType == SizeType.PREFERRED ? component.getPreferredSize() : component.getSize();
	}

	private static void setSize(Component component, SizeType sizeType, Dimension size) {
		if (sizeType == SizeType.PREFERRED) {
			component.setPreferredSize(size);
		} else {
			component.setSize(size);
		}
	}

	public static void setThisSizeByThatSize(Component component, SizeType target, SizeType source) {
		setSize(component, target, getSize(component, source));
	}

	public static void reAdjustSizeFromChildren(Container container, SizeType target, SizeType source) {
		reAdjustSizeFromChildren(container, target, source, new Dimension(0, 0));
	}

	/**
	 * The size that encloses every child, each at its location with its source size, plus the
	 * extra, becomes the container's target size.
	 */
	public static void reAdjustSizeFromChildren(Container container, SizeType target, SizeType source,
			Dimension extra) {
		int width = 0;
		int height = 0;
		for (Component child : container.getComponents()) {
			Dimension size = getSize(child, source);
			width = Math.max(width, child.getX() + size.width);
			height = Math.max(height, child.getY() + size.height);
		}
		setSize(container, target, new Dimension(width + extra.width, height + extra.height));
		container.revalidate();
	}

	/**
	 * Puts the vertical bar at that fraction of its range; 1 is the end.
	 */
	public static void adjustScrollBar(JScrollPane scrollPane, double fraction) {
		// Lays out a pending size change first, so the range is the new one.
		scrollPane.validate();
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		int range = scrollBar.getMaximum() - scrollBar.getVisibleAmount() - scrollBar.getMinimum();
		scrollBar.setValue(scrollBar.getMinimum() + (int) Math.round(range * fraction));
	}

	/**
	 * A non-opaque panel with a BorderLayout.
	 */
	public static JPanel createGlassPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setOpaque(false);
		return panel;
	}

	/**
	 * The nearest ancestor of the class, or null.
	 */
	public static Component getParentComponent(Component component, Class<?> parentClass) {
		return (Component) SwingUtilities.getAncestorOfClass(parentClass, component);
	}

	public static String dumpComponentSize(Component component) {
		return "size " + dumpDimension(component.getSize()) + ", preferred " + dumpDimension(component.getPreferredSize())
				+ ", minimum " + dumpDimension(component.getMinimumSize());
	}

	public static String dumpDimension(Dimension dimension) {
		return dimension.width + "x" + dimension.height;
	}

	private SwingToolkit() {
	}
}
