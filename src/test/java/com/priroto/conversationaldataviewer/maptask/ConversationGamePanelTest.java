/*
 * Exercises the map-task panels without a window. ConversationGamePanel draws a conversation's
 * games as GamePanels, clicking a game's button expands it into MovePanels stacked in the middle
 * column, and a MovePanel's buttons toggle its text, icons and wrapping. ConversationTreePanel and
 * the option menu of ConversationDataViewerPanel are checked against a chosen conversation. The
 * helpers find components with SwingTestSupport.find, click by calling each mouse listener
 * directly, and then wait on the event queue so that queued redraws finish before any position or
 * count is asserted.
 */
package com.priroto.conversationaldataviewer.maptask;

import static com.priroto.conversationaldataviewer.SwingTestSupport.find;
import static com.priroto.conversationaldataviewer.SwingTestSupport.layOut;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priroto.conversationaldataviewer.maptask.ConversationGamePanel.GamePanel;
import com.priroto.conversationaldataviewer.maptask.ConversationGamePanel.GamePanelStatus;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ConversationGamePanelTest {

	/**
	 * Lets the redraw put the content panel back into its viewport.
	 */
	private static void settle() throws Exception {
		// invokeAndWait with an empty task returns only after the events queued before it have
		// run; Swing throws an Error if this is called on the event dispatch thread itself.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private static void click(Component button) throws Exception {
		// The event carries a click count of 1 and is handed straight to every listener, with no
		// dispatch through the event queue; settle then lets the resulting redraw run.
		for (MouseListener listener : button.getMouseListeners()) {
			listener.mouseClicked(new MouseEvent(button, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		}
		settle();
	}

	/**
	 * The label the user clicks: the one child that listens to the mouse.
	 */
	private static JLabel button(Container panel, int index) {
		List<JLabel> buttons = new ArrayList<JLabel>();
		for (JLabel label : find(panel, JLabel.class)) {
			if (label.getMouseListeners().length > 0) {
				buttons.add(label);
			}
		}
		// The index counts only labels that have a mouse listener, in the depth-first order of
		// find; an index past the last one throws.
		return buttons.get(index);
	}

	private static List<MovePanel> movePanels(ConversationGamePanel panel) {
		List<MovePanel> list = find(panel.getContentPanel(), MovePanel.class);
		// find returns components in tree order, so sorting by y gives the top-to-bottom order
		// that is shown on screen.
		list.sort(Comparator.comparingInt(Component::getY));
		return list;
	}

	private static GamePanel gamePanel(ConversationGamePanel panel, String gameId) {
		for (GamePanel gamePanel : find(panel.getContentPanel(), GamePanel.class)) {
			if (gamePanel.getGame().getId().equals(gameId)) {
				return gamePanel;
			}
		}
		// Null when no GamePanel with that id is in the content panel, as can happen for a game
		// that is left out.
		return null;
	}

	private static ConversationGamePanel drawn(String conversationID) throws Exception {
		ConversationGamePanel panel = new ConversationGamePanel();
		panel.setSize(1000, 700);
		layOut(panel);
		// The panel is sized and laid out first so that it has a width before the tree is drawn;
		// settle lets the queued redraw finish.
		panel.drawGameTree(conversationID);
		settle();
		return panel;
	}

	@Test
	void expandingAGamePlacesItsMovesStackedInTheMiddleColumn() throws Exception {
		ConversationGamePanel panel = drawn("q7nc2");
		assertTrue(movePanels(panel).isEmpty(), "games start collapsed");
		GamePanel game1 = gamePanel(panel, "q7nc2.game.1");
		// The first game is placed 20 pixels from the top.
		assertEquals(20, game1.getY());

		click(button(game1, 0));

		int viewportWidth = panel.getParentViewportWidth();
		int depth = panel.getConversationGame().getDepth();
		// Each depth level takes 50 pixels from each side; for example, a viewport 900 wide at
		// depth 2 gives 900 - 200 = 700, centred at x = 450 - 350 = 100.
		int moveWidth = viewportWidth - 2 * 50 * depth;
		List<MovePanel> moves = movePanels(panel);
		assertEquals(2, moves.size());
		assertEquals("q7nc2.g.move.1", moves.get(0).getMove().getId());
		assertEquals("q7nc2.f.move.1", moves.get(1).getMove().getId());
		for (MovePanel move : moves) {
			assertEquals(viewportWidth / 2 - moveWidth / 2, move.getX());
			assertEquals(moveWidth, move.getWidth());
		}
		assertEquals(20, moves.get(0).getY());
		// Moves stack with a 2-pixel gap, the game's bottom lies 2 pixels below its last move, and
		// the next game starts exactly at that bottom.
		assertEquals(moves.get(0).getY() + moves.get(0).getHeight() + 2, moves.get(1).getY());
		assertEquals(moves.get(1).getY() + moves.get(1).getHeight() + 2, game1.getY() + game1.getHeight());
		assertEquals(game1.getY() + game1.getHeight(), gamePanel(panel, "q7nc2.game.2").getY());

		// The same button toggles, so a second click collapses the game and removes its moves.
		click(button(game1, 0));
		assertEquals(GamePanelStatus.COLLAPSED, game1.getGamePanelStatus());
		assertTrue(movePanels(panel).isEmpty());
	}

	@Test
	void imsMovesAndIgsGamesAreNotShown() throws Exception {
		ConversationGamePanel panel = drawn("q7nc2");
		GamePanel igsGame = gamePanel(panel, "q7nc2.game.14");
		// The igs game is either missing or drawn with zero height.
		assertTrue(igsGame == null || igsGame.getHeight() == 0);

		click(button(gamePanel(panel, "q7nc2.game.9"), 0));
		click(button(gamePanel(panel, "q7nc2.game.10"), 0));

		List<String> shown = new ArrayList<String>();
		for (MovePanel move : movePanels(panel)) {
			shown.add(move.getMove().getId());
		}
		// Only moves that are not ims are listed, in screen order across games 9 and 10.
		assertEquals(List.of("q7nc2.g.move.8", "q7nc2.f.move.7", "q7nc2.g.move.9", "q7nc2.g.move.10", "q7nc2.f.move.8"), shown);
	}

	@Test
	void moveButtonsToggleTextIconsAndWrapping() throws Exception {
		// A MovePanel built with no move still shows content, including the TEST-LABEL label that
		// is checked later.
		MovePanel movePanel = new MovePanel(null);
		// Each button action rebuilds the panel through this listener, so a click changes what
		// find sees afterwards.
		movePanel.addActionListener(event -> movePanel.refreshMovePanel());
		movePanel.refreshMovePanel();
		int oneLineHeight = movePanel.getHeight();
		// The panel starts 300 wide, showing a single text area.
		assertEquals(300, movePanel.getWidth());
		assertEquals(1, find(movePanel, JTextArea.class).size());

		click(button(movePanel, 0));
		assertTrue(find(movePanel, JTextArea.class).isEmpty(), "t hides the text");

		// The button indices here follow the order of the labels that listen to the mouse: 0 hides
		// the text, 1 shows the icons, and 2 wraps the text.
		click(button(movePanel, 2));
		JTextArea textArea = find(movePanel, JTextArea.class).get(0);
		assertTrue(textArea.getLineWrap(), "+ shows the text wrapped");
		assertTrue(movePanel.getHeight() > oneLineHeight);

		assertFalse(find(movePanel, JLabel.class).stream().anyMatch(label -> "TEST-LABEL".equals(label.getText())));
		click(button(movePanel, 1));
		assertTrue(find(movePanel, JLabel.class).stream().anyMatch(label -> "TEST-LABEL".equals(label.getText())),
				"i shows the label and icons");
	}

	@Test
	void treePanelRedrawsScoreAndTreeForTheChosenId() {
		ConversationTreePanel treePanel = ConversationTreePanel.create("q1ec1");
		// The score field shows 42 for q1ec1; after the id changes it is redrawn to 15, and the
		// tree root becomes the same ConversationGame object held in the map.
		assertEquals("42", find(treePanel, JTextField.class).get(0).getText());

		treePanel.setSelectedConversationID("q7nc2");

		assertEquals("15", find(treePanel, JTextField.class).get(0).getText());
		JTree tree = find(treePanel, JTree.class).get(0);
		assertEquals(MapTaskToolkit.ConversationGameMap.getConversationGameMap().get("q7nc2"), tree.getModel().getRoot());
	}

	@Test
	void optionMenuActsOnTheSelectedFrame() throws Exception {
		ConversationDataViewerPanel viewerPanel = new ConversationDataViewerPanel();
		viewerPanel.openConversation("q7nc2");
		JDesktopPane desktopPane = find(viewerPanel, JDesktopPane.class).get(0);
		// A frame that is not showing cannot take the selection itself.
		desktopPane.setSelectedFrame(desktopPane.getAllFrames()[0]);
		ConversationGamePanel panel = ((ConversationDataViewerPanel.ConversationGameInternalFrame) desktopPane
				.getSelectedFrame()).getConversationGamePanel();
		panel.setSize(1000, 700);
		layOut(panel);
		settle();

		// menuBar is private, so it is read through reflection; the item paths below depend on the
		// exact order of menus and submenus, and moving any of them breaks the lookup.
		java.lang.reflect.Field field = ConversationDataViewerPanel.class.getDeclaredField("menuBar");
		field.setAccessible(true);
		JMenu expandMenu = (JMenu) ((JMenuBar) field.get(viewerPanel)).getMenu(1).getItem(0);
		JMenuItem gameExpandAll = ((JMenu) expandMenu.getItem(1)).getItem(1);
		JMenuItem textCollapseAll = ((JMenu) ((JMenu) expandMenu.getItem(2)).getItem(0)).getItem(0);

		// doClick fires the item's action, which acts on the panel of the selected frame.
		gameExpandAll.doClick();
		settle();
		for (GamePanel gamePanel : find(panel.getContentPanel(), GamePanel.class)) {
			assertEquals(GamePanelStatus.EXPANDED, gamePanel.getGamePanelStatus());
		}
		List<MovePanel> moves = movePanels(panel);
		// 24 moves that are not ims, less the two of the igs game.
		assertEquals(22, moves.size());
		// Expanding the games shows each move's text area; the text collapse that follows must
		// remove every one of them.
		assertEquals(1, find(moves.get(0), JTextArea.class).size());

		textCollapseAll.doClick();
		settle();
		for (MovePanel move : movePanels(panel)) {
			assertTrue(find(move, JTextArea.class).isEmpty());
		}
	}
}
