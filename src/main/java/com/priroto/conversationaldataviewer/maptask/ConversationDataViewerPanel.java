/*
 * Builds a Swing viewer that opens each conversation in its own internal frame on a desktop pane
 * and lets the user change how much of its game tree is shown. Menu items built in initComponents
 * are wired in initMenu: the open item shows a chooser over the conversation list, and every
 * display item goes to one shared listener. That listener maps the clicked item to a game modifier
 * and a move modifier, applies them to the selected frame's game panel, then redraws its tree. A
 * static counter shared by all instances sets where each new frame is placed.
 */
package com.priroto.conversationaldataviewer.maptask;

import com.priroto.conversationaldataviewer.maptask.ConversationGamePanel.GamePanel;
import com.priroto.conversationaldataviewer.maptask.ConversationGamePanel.GamePanelStatus;
import com.priroto.yeritools.YeriToolkit.Modifier;
import com.priroto.yeritools.debug.YeriDebug;
import com.priroto.yeritools.swing.JEasyList;
import com.priroto.yeritools.swing.SimpleOKDialog;
import com.priroto.yeritools.swing.SwingToolkit;
import com.priroto.yeritools.swing.SwingToolkit.ResultOption;
import com.priroto.yeritools.swing.SwingToolkit.TestFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ConversationDataViewerPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * initComponents must run first, because initMenu attaches listeners to the menu items it
	 * creates. Both listener fields are instance initializers, so they already exist when this
	 * body runs.
	 */
	public ConversationDataViewerPanel(){
		initComponents();
		yeriInit();
	}

	private void yeriInit(){
		initMenu();
	}

	/**
	 * Stateless static modifiers shared by every instance. Each menu action pairs one game-level
	 * modifier with at most one move-level modifier.
	 */
	private static Modifier<GamePanel> gamePanelExpander = new Modifier<ConversationGamePanel.GamePanel>(){
		@Override
		public void modify(GamePanel gamePanel) {
			gamePanel.setGamePanelStatus(GamePanelStatus.EXPANDED);
		}
	};
	private static Modifier<GamePanel> gamePanelCollapser = new Modifier<ConversationGamePanel.GamePanel>(){
		@Override
		public void modify(GamePanel gamePanel) {
			gamePanel.setGamePanelStatus(GamePanelStatus.COLLAPSED);
		}
	};
	/**
	 * Hides move text and clears its expanded flag. The one-line and expander variants below
	 * differ only in the two flags they set.
	 */
	private static Modifier<MovePanel> movePanelTextCollapser = new Modifier<MovePanel>(){
		@Override
		public void modify(MovePanel movePanel) {
			movePanel.setTextExpanded(false);
			movePanel.setTextVisible(false);
		}
	};
	private static Modifier<MovePanel> movePanelTextOnelineViewer = new Modifier<MovePanel>(){
		@Override
		public void modify(MovePanel movePanel) {
			movePanel.setTextExpanded(false);
			movePanel.setTextVisible(true);
		}
	};
	private static Modifier<MovePanel> movePanelTextExpander = new Modifier<MovePanel>(){
		@Override
		public void modify(MovePanel movePanel) {
			movePanel.setTextExpanded(true);
			movePanel.setTextVisible(true);
		}
	};
	/**
	 * Sets both text flags and icon visibility, unlike the text and icon modifiers, which each
	 * touch only one of these.
	 */
	private static Modifier<MovePanel> movePanelAllExpander = new Modifier<MovePanel>(){
		@Override
		public void modify(MovePanel movePanel) {
			movePanel.setTextExpanded(true);
			movePanel.setTextVisible(true);
			movePanel.setIconVisible(true);
		}
	};
	/**
	 * Changes only icon visibility and leaves the text flags as they were.
	 */
	private static Modifier<MovePanel> movePanelIconExpander = new Modifier<MovePanel>(){
		@Override
		public void modify(MovePanel movePanel) {
			movePanel.setIconVisible(true);
		}
	};
	private static Modifier<MovePanel> movePanelIconCollapser = new Modifier<MovePanel>(){
		@Override
		public void modify(MovePanel movePanel) {
			movePanel.setIconVisible(false);
		}
	};

	/**
	 * One listener serves all eight display items and picks a modifier pair by comparing the event
	 * source with each item field. Every move-level item also passes gamePanelExpander, so games
	 * are set to EXPANDED along with the move change.
	 */
	public ActionListener expandActionListener = new ActionListener(){

		@Override
		public void actionPerformed(ActionEvent evt) {
			// The cast assumes the selected frame is a ConversationGameInternalFrame;
			// openConversation only adds frames of that type to the desktop pane.
			ConversationGameInternalFrame selectedFrame = (ConversationGameInternalFrame) ConversationDataViewerPanel.this.desktopPane.getSelectedFrame();
			if(selectedFrame==null){
				JOptionPane.showMessageDialog(selectedFrame, "No frame selected for operation", "No frame selected!", JOptionPane.ERROR_MESSAGE);
				return;
			}

			Object source = evt.getSource();
			ConversationGamePanel cgp = selectedFrame.getConversationGamePanel();
			if(source==ConversationDataViewerPanel.this.textCollapseMenuItem){
				cgp.modifyMoveInConversationGame(gamePanelExpander, movePanelTextCollapser);
			}
			else if(source==ConversationDataViewerPanel.this.textOnelineMenuItem){
				cgp.modifyMoveInConversationGame(gamePanelExpander, movePanelTextOnelineViewer);
			}
			else if(source==ConversationDataViewerPanel.this.textExpandMenuItem){
				cgp.modifyMoveInConversationGame(gamePanelExpander, movePanelTextExpander);
			}
			else if(source==ConversationDataViewerPanel.this.iconCollapseMenuItem){
				cgp.modifyMoveInConversationGame(gamePanelExpander, movePanelIconCollapser);
			}
			else if(source==ConversationDataViewerPanel.this.iconExpandMenuItem){
				cgp.modifyMoveInConversationGame(gamePanelExpander, movePanelIconExpander);
			}
			else if(source==ConversationDataViewerPanel.this.gameCollapseMenuItem){
				// A null move modifier means only the game status changes for these two items.
				cgp.modifyMoveInConversationGame(gamePanelCollapser, null);
			}
			else if(source==ConversationDataViewerPanel.this.gameExpandMenuItem){
				cgp.modifyMoveInConversationGame(gamePanelExpander, null);
			}
			else if(source==ConversationDataViewerPanel.this.expandAllMenuItem){
				cgp.modifyMoveInConversationGame(gamePanelExpander, movePanelAllExpander);
			}

			// Runs after any branch, including an unmatched source, so the tree is redrawn once
			// per menu action.
			cgp.redrawGameTree();
		}
	};

	/**
	 * The desktop pane is not involved here; items only get listeners, so the menu works whether
	 * or not a conversation is open.
	 */
	private void initMenu(){
		this.initOpenMenu();

		this.textCollapseMenuItem.addActionListener(this.expandActionListener);
		this.textOnelineMenuItem.addActionListener(this.expandActionListener);
		this.textExpandMenuItem.addActionListener(this.expandActionListener);

		this.gameCollapseMenuItem.addActionListener(this.expandActionListener);
		this.gameExpandMenuItem.addActionListener(this.expandActionListener);

		this.iconCollapseMenuItem.addActionListener(this.expandActionListener);
		this.iconExpandMenuItem.addActionListener(this.expandActionListener);

		this.expandAllMenuItem.addActionListener(this.expandActionListener);

		this.openMenuItem.addActionListener(this.openActionListener);

	}

	/**
	 * Standalone launcher: the panel only builds its menu bar, so the host frame must install it,
	 * as done here.
	 */
	public static void main(String[] args){
		YeriDebug.getYeriDebug().setFlagEnabled('a', true);

		ConversationDataViewerPanel conversationDataViewerPanel = new ConversationDataViewerPanel();
		TestFrame testFrame = SwingToolkit.createTestFrame(conversationDataViewerPanel, new Dimension(1024, 768));
		testFrame.setJMenuBar(conversationDataViewerPanel.menuBar);

		conversationDataViewerPanel.openConversation("q1ec1");
		testFrame.showFrame();
	}

	/**
	 * Static and never decremented, so frame offsets keep growing across every viewer instance in
	 * the process.
	 */
	private static int openFrameCount=0;
	private static final int xOffset = 30, yOffset = 30;

	/**
	 * Internal frame holding exactly one conversation game panel, which the expand listener
	 * retrieves through getConversationGamePanel.
	 */
	public static class ConversationGameInternalFrame extends JInternalFrame{
		private static final long serialVersionUID = 1L;

		/**
		 * Scans the content pane and returns the first ConversationGamePanel child, or null if
		 * there is none.
		 */
		public ConversationGamePanel getConversationGamePanel(){
			for(Component component: this.getContentPane().getComponents()){
				if(component==null){
					continue;
				}
				if(component instanceof ConversationGamePanel){
					return (ConversationGamePanel)component;
				}
			}
			return null;
		}

		public ConversationGameInternalFrame(ConversationGamePanel conversationGamePanel){
			// The title is the conversation ID. The four true flags make the frame resizable,
			// closable, maximizable and iconifiable.
			super(conversationGamePanel.getConversationID(), true,true,true,true);
			yeriInit(conversationGamePanel);
		}

		private void yeriInit(ConversationGamePanel conversationGamePanel){
			this.add(conversationGamePanel);

			this.setSize(new Dimension(800, 600));
			// JInternalFrame starts hidden, so without this the frame would be added to the
			// desktop but not shown.
			this.setVisible(true);
			// Cascades frames using the counter already incremented by openConversation: the first
			// frame lands at (30, 30), the second at (60, 60).
			this.setLocation(ConversationDataViewerPanel.xOffset*openFrameCount, ConversationDataViewerPanel.yOffset*openFrameCount);
		}
	}

	/**
	 * The tree is drawn before the frame is built and added, so the frame shows a filled panel as
	 * soon as it appears.
	 */
	protected void openConversation(String conversationID) {
		// Incremented before the frame is built because the frame constructor reads it for its
		// location.
		openFrameCount++;
		System.out.println("staring openConversation()...");
		ConversationGamePanel conversationGamePanel = new ConversationGamePanel();
		conversationGamePanel.drawGameTree(conversationID);

		ConversationGameInternalFrame internalFrame = new ConversationGameInternalFrame(conversationGamePanel);
		this.desktopPane.add(internalFrame);
		try{
			// If selection is vetoed, the frame stays open but unselected, and the expand actions
			// act on whatever frame is selected instead.
			internalFrame.setSelected(true);
		} catch (PropertyVetoException e) { 
			System.err.println("Set selected failed!");
		}
		System.out.println("ending openConversation()...");
	}

	/**
	 * Loads every conversation ID into the list model once, at construction; the open dialog
	 * reuses this list rather than rebuilding it.
	 */
	private void initOpenMenu() {
		String[] conversationIDArray = MapTaskToolkit.Conversation.getConversationIDArray();

		ActionListener openActionListener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				String conversationID = event.getActionCommand();
				ConversationDataViewerPanel.this.openConversation(conversationID);
			}
		};

		// Replaces any earlier list, so the open dialog must not run before this method, or it
		// would show a null view.
		this.conversationList = new JEasyList();
		DefaultListModel listModel = this.conversationList.getModel();
		for(String conversationID : conversationIDArray){
			listModel.addElement(conversationID);
		}
	}

	/**
	 * Each open wraps the same shared list in a new scroll pane, so the list keeps its previous
	 * selection between dialogs.
	 */
	public ActionListener openActionListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent event) {

			ConversationDataViewerPanel conversationDataViewerPanel = ConversationDataViewerPanel.this;
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.setViewportView(ConversationDataViewerPanel.this.conversationList);
			// The dialog lets the user pick a conversation from the shared list. Any result other
			// than approve, or approve with nothing selected, cancels the open.
			ResultOption resultOption = SimpleOKDialog.show(conversationDataViewerPanel, "Choose Conversation", scrollPane);

			if(resultOption!=ResultOption.APPROVE_OPTION){
				return;
			}

			// The list model holds only the ID strings added in initOpenMenu, so the cast to
			// String holds.
			String conversationID = (String) ConversationDataViewerPanel.this.conversationList.getSelectedValue();
			if(conversationID==null){
				return;
			}
			conversationDataViewerPanel.openConversation(conversationID);
		}
	};
	private JDesktopPane desktopPane;
	/**
	 * Built here but never added to this panel; a host window must call setJMenuBar with it for
	 * the menus to appear.
	 */
	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenuItem openMenuItem;
	private JMenu optionMenu;
	private JMenu expandMenu;
	private JMenuItem expandAllMenuItem;
	private JMenu expandGameMenu;
	private JMenuItem gameCollapseMenuItem;
	private JMenuItem gameExpandMenuItem;
	private JMenu expandMoveMenu;
	private JMenu expandTextMenu;
	private JMenuItem textCollapseMenuItem;
	private JMenuItem textOnelineMenuItem;
	private JMenuItem textExpandMenuItem;
	private JMenu expandIconMenu;
	private JMenuItem iconCollapseMenuItem;
	private JMenuItem iconExpandMenuItem;
	/**
	 * Shared by every open dialog; it is created in initOpenMenu, not in initComponents.
	 */
	private JEasyList conversationList;

	/**
	 * Builds the menu tree File > Open Conversation and Option > eXpand > {expand All, Game, Move
	 * > {Text, Icon}}, then fills the panel with the desktop pane.
	 */
	private void initComponents() {
		this.menuBar = new JMenuBar();
		this.fileMenu = new JMenu();
		this.openMenuItem = new JMenuItem();
		this.optionMenu = new JMenu();
		this.expandMenu = new JMenu();
		this.expandAllMenuItem = new JMenuItem();
		this.expandGameMenu = new JMenu();
		this.gameCollapseMenuItem = new JMenuItem();
		this.gameExpandMenuItem = new JMenuItem();
		this.expandMoveMenu = new JMenu();
		this.expandTextMenu = new JMenu();
		this.textCollapseMenuItem = new JMenuItem();
		this.textOnelineMenuItem = new JMenuItem();
		this.textExpandMenuItem = new JMenuItem();
		this.expandIconMenu = new JMenu();
		this.iconCollapseMenuItem = new JMenuItem();
		this.iconExpandMenuItem = new JMenuItem();
		this.desktopPane = new JDesktopPane();

		this.fileMenu.setMnemonic('F');
		this.fileMenu.setText("File");

		this.openMenuItem.setMnemonic('O');
		this.openMenuItem.setText("Open Conversation");
		this.fileMenu.add(this.openMenuItem);

		this.menuBar.add(this.fileMenu);

		this.optionMenu.setMnemonic('O');
		this.optionMenu.setText("Option");

		this.expandMenu.setMnemonic('X');
		this.expandMenu.setText("eXpand");

		this.expandAllMenuItem.setMnemonic('A');
		this.expandAllMenuItem.setText("expand All");
		this.expandMenu.add(this.expandAllMenuItem);

		this.expandGameMenu.setMnemonic('G');
		this.expandGameMenu.setText("Game");

		this.gameCollapseMenuItem.setMnemonic('C');
		this.gameCollapseMenuItem.setText("Collapse All");
		this.expandGameMenu.add(this.gameCollapseMenuItem);

		this.gameExpandMenuItem.setMnemonic('X');
		this.gameExpandMenuItem.setText("eXpand All");
		this.expandGameMenu.add(this.gameExpandMenuItem);

		this.expandMenu.add(this.expandGameMenu);

		this.expandMoveMenu.setMnemonic('M');
		this.expandMoveMenu.setText("Move");

		this.expandTextMenu.setMnemonic('T');
		this.expandTextMenu.setText("Text");

		this.textCollapseMenuItem.setMnemonic('C');
		this.textCollapseMenuItem.setText("Collapse All");
		this.expandTextMenu.add(this.textCollapseMenuItem);

		this.textOnelineMenuItem.setMnemonic('O');
		this.textOnelineMenuItem.setText("One line All");
		this.expandTextMenu.add(this.textOnelineMenuItem);

		this.textExpandMenuItem.setMnemonic('X');
		this.textExpandMenuItem.setText("eXpand All");
		this.expandTextMenu.add(this.textExpandMenuItem);

		this.expandMoveMenu.add(this.expandTextMenu);

		this.expandIconMenu.setMnemonic('I');
		this.expandIconMenu.setText("Icon");

		this.iconCollapseMenuItem.setMnemonic('C');
		this.iconCollapseMenuItem.setText("Collapse All");
		this.expandIconMenu.add(this.iconCollapseMenuItem);

		this.iconExpandMenuItem.setMnemonic('X');
		this.iconExpandMenuItem.setText("eXpand All");
		this.expandIconMenu.add(this.iconExpandMenuItem);

		this.expandMoveMenu.add(this.expandIconMenu);

		this.expandMenu.add(this.expandMoveMenu);

		this.optionMenu.add(this.expandMenu);

		this.menuBar.add(this.optionMenu);

		// The desktop pane in the center is the only child of this panel; the menu bar lives
		// outside it.
		this.setLayout(new BorderLayout());

		this.add(this.desktopPane, BorderLayout.CENTER);
	}

}
