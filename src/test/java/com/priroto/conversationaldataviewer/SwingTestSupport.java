package com.priroto.conversationaldataviewer;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds and lays out components of a tree that has no window, as the tests run headless.
 */
public class SwingTestSupport {

	public static <T extends Component> List<T> find(Component component, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}

	public static void layOut(Component component) {
		if (component instanceof Container) {
			((Container) component).doLayout();
			for (Component child : ((Container) component).getComponents()) {
				layOut(child);
			}
		}
	}
}
