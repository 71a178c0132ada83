/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A colour swatch beside its name.
 */
public class ColorNamePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public ColorNamePanel(Color color, String name) {
		super(new FlowLayout(FlowLayout.LEFT, 3, 0));
		JPanel swatch = new JPanel();
		swatch.setBackground(color);
		swatch.setPreferredSize(new Dimension(12, 12));
		add(swatch);
		add(new JLabel(name));
	}
}
