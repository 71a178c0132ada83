/*
 * Stand-in for the missing helper library: only the members the project calls.
 */
package com.priroto.yeritools.swing;

import com.priroto.yeritools.swing.SwingToolkit.ResultOption;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SimpleOKDialog {

	/**
	 * A modal dialog with the content, OK and Cancel. OK gives APPROVE_OPTION; anything else
	 * CANCEL_OPTION.
	 */
	public static ResultOption show(Component parent, String title, Component content) {
		int result = JOptionPane.showConfirmDialog(parent, content, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		return result == JOptionPane.OK_OPTION ? ResultOption.APPROVE_OPTION : ResultOption.CANCEL_OPTION;
	}

	private SimpleOKDialog() {
	}
}
