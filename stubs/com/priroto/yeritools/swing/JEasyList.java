/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.swing;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * A single-selection list over a DefaultListModel.
 */
public class JEasyList extends JList<Object> {
	private static final long serialVersionUID = 1L;

	public JEasyList() {
		super(new DefaultListModel<Object>());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	@Override
	public DefaultListModel<Object> getModel() {
		return (DefaultListModel<Object>) super.getModel();
	}
}
