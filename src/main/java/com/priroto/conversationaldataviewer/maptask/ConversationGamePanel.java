/*
 * Lays out one conversation's games and moves as nested bracket panels and move panels inside an
 * absolutely positioned content panel within a scroll pane. drawGameTree stores the conversation
 * id, and redrawGameTree clears the content panel and walks the top-level games. drawGame and
 * drawGameChildren recurse through them, threading a running y coordinate so each placed panel
 * pushes the next one down. Game and move panels are cached by id so their state survives redraws.
 * Clicking an expand icon, or any action event from a move panel, triggers a full redraw.
 * Horizontal positions come from the enclosing viewport's width, and filter sets decide which
 * games and moves appear.
 */
package com.priroto.conversationaldataviewer.maptask;

import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.Conversation.Role;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.ConversationGame;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.ConversationGameMap;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.Game;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.Move;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.MoveColorCoder;
import com.priroto.yeritools.YeriToolkit.Modifier;
import com.priroto.yeritools.collections.CollectionsToolkit.Filter;
import com.priroto.yeritools.collections.CollectionsToolkit.FilterSet;
import com.priroto.yeritools.math.StatisticsToolkit.PredicateQuantifier;
import com.priroto.yeritools.swing.SwingToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class ConversationGamePanel extends JPanel implements ActionListener {

	/**
	 * A compile-time constant; when true, main and the constructor print size dumps and
	 * drawGameChildren skips nested games.
	 */
	public static final boolean testMode = false;
	public static boolean isTestMode()
	{
		return testMode;
	}
	
	/**
	 * Shows the frame before drawing so the viewport already has a real width when
	 * getParentViewportWidth is read during layout.
	 */
	public static void main(String[] args) {
		ConversationGamePanel testPanel = new ConversationGamePanel();
		SwingToolkit.TestFrame testFrame = SwingToolkit.createTestFrame(testPanel);
		testFrame.setSize(new Dimension(1024,768));
		testFrame.showFrame();
		
		testPanel.drawGameTree("q7nc2");
		
		if(testMode)
		{
			dumpAtTheEnd(testPanel);
		}
	}

	private static void dumpAtTheEnd(ConversationGamePanel testPanel) {
		JPanel mainPanel = testPanel.getContentPanel();

		System.out.println("### RIGHT BEFORE END OF MAIN ###");
		System.out.println("Main Panel: "+SwingToolkit.dumpComponentSize(mainPanel));
		System.out.println("Scroll Panel: "+SwingToolkit.dumpComponentSize(testPanel.scrollPane));
	}
	
	/**
	 * initComponents must run first, because yeriInit attaches a listener to the content panel
	 * that it creates.
	 */
	public ConversationGamePanel() {
		initComponents();
		
		yeriInit();
		
		if(testMode)
		{
			dumpComponents();
		}

	}
	
	public JPanel getContentPanel() {
		return contentPanel;
	}

	private static final long serialVersionUID = 1L;

	public static final String PLUS_CIRCLE="plus_circle_small";
	public static final String MINUS_CIRCLE="minus_circle_small";
	public static final int ICON_SIZE=16;
	
	
	/**
	 * Resolves the name to a PNG file in MapTaskToolkit.ICON_FOLDER and loads it by absolute path.
	 */
	private static ImageIcon createImageIcon(String imageFilename)
	{
		File imageFile = new File(MapTaskToolkit.ICON_FOLDER, imageFilename+".png");
		return new ImageIcon(imageFile.getAbsolutePath());
	}

	/**
	 * Each constant's ordinal indexes imageIconPathArray, so the constants and the array entries
	 * must stay in the same order.
	 */
	public static enum GameMetaData
	{
		ABAN,
		META,
		SILENCE;

		public static String[] imageIconPathArray = new String[]{
		    "icon/a_circle.png",
            "icon/m_circle.png",
            "icon/s_circle.png",
		};
		
		/**
		 * Builds a new icon on each call from a path relative to the working directory.
		 */
		public ImageIcon getIcon() {
			int index = this.ordinal();
			String imageIconPath = imageIconPathArray[index];
			
			return new ImageIcon(imageIconPath);
		}

		/**
		 * SILENCE is read from isIgs; the final false is reached only by a constant without a
		 * branch.
		 */
		public boolean isOn(Game game) {
			
			if(this == ABAN)
			{
				return game.isAban();
			}
			
			if(this == META)
			{
				return game.isMeta();
			}

			if(this == SILENCE)
			{
				return game.isIgs();
			}
			
			return false;
		}

		/**
		 * Puts a 3 px horizontal strut before the icon label.
		 */
		public void addImageIcon(JPanel iconPanel) {
			iconPanel.add(Box.createHorizontalStrut(3));

			ImageIcon imageIcon = this.getIcon();
			iconPanel.add(new JLabel(imageIcon));
		}
		
	}
	
	/**
	 * EXPANDED shows the minus icon and COLLAPSED the plus icon, so the icon always shows the
	 * action a click will perform.
	 */
	public static enum GamePanelStatus
	{
		EXPANDED,
		COLLAPSED;
		
		public ImageIcon createImageIcon()
		{
			if(this == EXPANDED)
			{
				return ConversationGamePanel.createImageIcon(MINUS_CIRCLE);
			}

			if(this == COLLAPSED)
			{
				return ConversationGamePanel.createImageIcon(PLUS_CIRCLE);
			}
			
			return null;
		}
		
		public GamePanelStatus getOppositeState()
		{
			if(this == EXPANDED)
			{
				return COLLAPSED;
			}

			if(this == COLLAPSED)
			{
				return EXPANDED;
			}
			
			return null;
		}
		
	}
	
	/**
	 * SINGLE_COLUMN centres every move; DOUBLE_COLUMN places GIVER moves left of centre and
	 * FOLLOWER moves right of it, as computed in getMoveX.
	 */
	public static enum MoveLayout
	{
		SINGLE_COLUMN,
		DOUBLE_COLUMN;
	}

	/**
	 * Draws a bracket spanning startY to endY at a column chosen by game depth, with an expand
	 * button on the bracket's vertical line. The panel uses a null layout, so every child is
	 * placed by hand.
	 */
	public class GamePanel extends JPanel {

		private static final long serialVersionUID = 1L;
		
		private ConversationGamePanel conversationGamePanel = ConversationGamePanel.this;
		private Game game;
		
		/**
		 * Content-panel coordinates set by drawGame and redrawGameTree before calculateBounds
		 * turns them into bounds.
		 */
		private int startY;
		private int endY;
		
		public void setStartY(int startY) {
			this.startY = startY;
		}
	
		public void setEndY(int endY) {
			this.endY = endY;
		}

		
		public GamePanel(Game game)
		{
			this.game = game;
			
			yeriInit();
		}

		/**
		 * Only flips the state and icon; the caller must redraw the tree to change the layout.
		 */
		public void toggleGamePanelStatus() {
			this.setGamePanelStatus(this.gamePanelStatus.getOppositeState());
		}

		private JPanel iconPanel;
		/**
		 * Stacks one icon per flag that is on, with 3 px struts between icons but not before the
		 * first. The panel is built once in the constructor, so it reflects the game's flags at
		 * construction time.
		 */
		private void initIconPanel()
		{
			this.iconPanel = SwingToolkit.createGlassPanel();
			this.iconPanel.setLayout(new BoxLayout(this.iconPanel,BoxLayout.PAGE_AXIS));

			boolean isFirst=true;
			for(GameMetaData gameMetaData : GameMetaData.values())
			{
				Game game = this.getGame();
				if(gameMetaData.isOn(game))
				{
					if(isFirst)
					{
						isFirst=false;
					}
					else
					{
						this.iconPanel.add(Box.createVerticalStrut(3));
					}
					
					ImageIcon imageIcon = gameMetaData.getIcon();
					this.iconPanel.add(new JLabel(imageIcon));
				}
			}
			
			SwingToolkit.setThisSizeByThatSize(this.iconPanel,
						SwingToolkit.SizeType.REAL, SwingToolkit.SizeType.PREFERRED);
		}
		
		
		/**
		 * Field initializers such as expandButton and gamePanelStatus have already run, so the
		 * initial icon comes from the COLLAPSED default.
		 */
		private void yeriInit()
		{
			this.initIconPanel();
			
			this.setOpaque(false);
			this.setLayout(null);
			
			this.expandButton.setIcon(gamePanelStatus.createImageIcon());
			// A click redraws the whole tree, because expanding or collapsing changes this panel's
			// height and the y position of everything below it.
			this.expandButton.addMouseListener(new MouseAdapter() {
				
				@Override
				public void mouseClicked(MouseEvent evt) {
					gamePanel.toggleGamePanelStatus();
					conversationGamePanel.redrawGameTree();
				}
				
				GamePanel gamePanel = GamePanel.this;
				ConversationGamePanel conversationGamePanel = ConversationGamePanel.this;
			});
			// The button is given its preferred size because the null layout never sizes it.
			SwingToolkit.setThisSizeByThatSize(expandButton,
					SwingToolkit.SizeType.REAL, SwingToolkit.SizeType.PREFERRED);
			this.add(expandButton);
		}


		/**
		 * For example, with a conversation depth of 3 and a game depth of 1, x is 0 + (3-1)*50 =
		 * 100. A game whose depth equals the conversation's depth sits at x 0.
		 */
		public int calculateX() {
			int totalDepth = conversationGamePanel.getConversationGame().getDepth();
			int gameDepth = this.getGame().getDepth();
			
			return X_BUFFER+(totalDepth-gameDepth)*GAME_WIDTH;
		}
		
		
		/**
		 * Width is always GAME_WIDTH and height is endY minus startY, e.g. startY 20 and endY 140
		 * give a height of 120. The debug label is then repositioned against the new height.
		 */
		public void calculateBounds() {
			int x = this.calculateX();
			
			int height = this.endY-this.startY;
			
			Rectangle bound = new Rectangle(x, this.startY, GAME_WIDTH, height);
			this.setBounds(bound);
			
			this.addDebugLabel();
		}

		
		/**
		 * Places the label on the bracket line, one third of the way down. The first call to
		 * getDebugLabel creates the label and adds it.
		 */
		private void addDebugLabel() {
			
			int x = this.getLineX();
			int y = this.getHeight()/3;
			this.getDebugLabel().setLocation(new Point(x, y));
		}
		
		
		private JLabel debugLabel = null;
		
		/**
		 * Created lazily on first use; its text is the game's double id.
		 */
		public JLabel getDebugLabel() {
			if(debugLabel==null)
			{
				debugLabel = new JLabel()
				{
					private static final long serialVersionUID = 1L;

					private GamePanel gamePanel = GamePanel.this; 

					{
						Game game = gamePanel.getGame();
						this.setText(Double.toString(game.getDoubleId()));
					}
				};
				
				this.add(debugLabel);
			}
			return debugLabel;
		}

		/**
		 * The x of the bracket's vertical line, which is also the centre of the expand button.
		 */
		public int getLineX() {
			return 10;
		}

		
		/**
		 * The icon panel is removed on every paint and re-added only when expanded, so collapsed
		 * games show no icons. The bracket runs from the right edge to lineX along the top, down
		 * the line, and back along the bottom. bottomY is height-1 so the bottom edge stays inside
		 * the bounds. The button is centred on the line: with a height of 20 it lands at (10-8,
		 * (20-16)/2) = (2, 2).
		 */
		@Override
		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			
			this.remove(iconPanel);
			Rectangle bound = this.getBounds();

			
			int initX = 0; 
			int initY = 0;
			int rightX = initX+bound.width;
			int bottomY = initY+bound.height-1;
			
			int lineX = this.getLineX();
			

			g.setColor(new Color(0x666666));
			g.drawLine(rightX, initY, lineX, initY);
			g.drawLine(lineX, initY, lineX, bottomY);
			g.drawLine(rightX, bottomY, lineX, bottomY);
			
			
			if(gamePanelStatus==GamePanelStatus.EXPANDED)
			{
				this.iconPanel.setLocation(new Point(0,0));
				this.add(iconPanel);
			}
			
			expandButton.setLocation(new Point(lineX-ICON_SIZE/2,(bound.height-ICON_SIZE)/2));
		}

		public Game getGame() {
			return game;
		}

		private JLabel expandButton = new JLabel();
		
		public GamePanelStatus getGamePanelStatus() {
			return gamePanelStatus;
		}

		/**
		 * Updates the icon immediately; the layout changes only on the next redraw.
		 */
		public void setGamePanelStatus(GamePanelStatus gamePanelStatus) {
			this.gamePanelStatus = gamePanelStatus;
			expandButton.setIcon(gamePanelStatus.createImageIcon());
		}


		/**
		 * Every game starts collapsed, so its children are not drawn until the game is expanded.
		 */
		public GamePanelStatus gamePanelStatus = GamePanelStatus.COLLAPSED;		
		
	}

	/**
	 * GAME_WIDTH is both the width of a game panel and the horizontal step per depth level.
	 */
	private static final int GAME_WIDTH = 50; 
	private static final int X_GAP = 2; 
	private static final int Y_GAP = 2; 
	private static final int X_BUFFER = 0; 
	private static final int MOVE_WIDTH_MAX = Integer.MAX_VALUE; 

	/**
	 * The width chain starts from the viewport width. For example, a viewport width of 1000 and a
	 * depth of 3 leave 1000 - 50*3*2 = 700 for moves in a single column. In two columns this
	 * becomes 700/2 - 2 = 348 per column.
	 */
	protected int getAvailableWidth()
	{
		return this.getParentViewportWidth();
	}
	
	protected int getCenterX()
	{
		return this.getAvailableWidth()/2;
	}
	
	protected int getMaxAvailContentWidth()
	{
		return this.getAvailableWidth()-X_BUFFER;
	}
	
	protected int getMaxAvailMoveContentWidth()
	{
		ConversationGame conversationGame = this.getConversationGame();
		return this.getMaxAvailContentWidth()-GAME_WIDTH*conversationGame.getDepth()*2;
	}
	
	protected int getMaxAvailMoveWidth()
	{
		int maxAvailMoveContentWidth = this.getMaxAvailMoveContentWidth();

		MoveLayout moveLayout = getMoveLayout();
		
		if(moveLayout == MoveLayout.SINGLE_COLUMN)
		{
			return maxAvailMoveContentWidth;
		}
		else
		{
			return maxAvailMoveContentWidth/2-X_GAP;
		}
	}
	
	
	/**
	 * MOVE_WIDTH_MAX is Integer.MAX_VALUE, so in practice the available width decides.
	 */
	public int getMoveWidth()
	{
		return Math.min(MOVE_WIDTH_MAX, this.getMaxAvailMoveWidth());
	}

	/**
	 * The width of both columns plus one X_GAP after each, e.g. 2*(348+2) = 700.
	 */
	public int getDoubleMoveWidth()
	{
		return 2*(this.getMoveWidth()+X_GAP);
	}
	
	
	/**
	 * With a centre of 500 and a width of 700, a single-column move starts at 500 - 350 = 150. In
	 * two columns of 348, GIVER starts at 500 - 2 - 348 = 150 and FOLLOWER at 502. Any other role
	 * throws.
	 */
	public int getMoveX(Role role)
	{
		int center = this.getCenterX();
		
		MoveLayout moveLayout = getMoveLayout();
		
		if(moveLayout == MoveLayout.SINGLE_COLUMN)
		{
			return center-this.getMoveWidth()/2;
		}
		else
		{
			if(role==Role.GIVER)
			{
				return center-X_GAP-this.getMoveWidth();
			}
			else if(role==Role.FOLLOWER)
			{
				return center+X_GAP;
			}
			else
			{
				throw new IllegalArgumentException(
						String.format(
								"Illegal value of Role: '%s'",
								role.getRoleString()
								)
						);
			}
			
		}
	}
	

	/**
	 * Returns a new offset point and leaves the argument unchanged.
	 */
	public static Point createNewPoint(Point point, int xDiff, int yDiff)
	{
		return new Point(point.x+xDiff, point.y+yDiff);
	}
	
	
	/**
	 * Returns a column left of the move column: centre minus move width, minus GAME_WIDTH per
	 * depth level, minus a 5 px buffer.
	 */
	public int calculateX(int depth) {
		int buffer = 5;
		return this.getCenterX()-this.getMoveWidth()-depth*GAME_WIDTH-buffer;
	}

	/**
	 * Caches move panels by move id and adds a panel to the content panel only when it is created.
	 * Moves with the same id share one panel.
	 */
	private Map<String, MovePanel> movePanelMap = new HashMap<String, MovePanel>(); 
	private MovePanel getMovePanel(Move move)
	{
		String moveId = move.getId();
		
		MovePanel movePanel = movePanelMap.get(moveId);
		if(movePanel == null)
		{
			movePanel = new MovePanel(move);
			movePanelMap.put(moveId,movePanel);
			
			this.getContentPanel().add(movePanel);
		}
		
		return movePanel;
	}
	/**
	 * Keeps each game's expand state across redraws: redrawGameTree empties the content panel but
	 * not this map.
	 */
	private Map<String, GamePanel> gamePanelMap = new HashMap<String, ConversationGamePanel.GamePanel>(); 
	private GamePanel getGamePanel(Game game)
	{
		String gameId = game.getId();
		GamePanel gamePanel = gamePanelMap.get(gameId);
		if(gamePanel == null)
		{
			gamePanel = new GamePanel(game);
			gamePanelMap.put(gameId,gamePanel);

			this.getContentPanel().add(gamePanel);
		}
		
		return gamePanel;
	}
	
	/**
	 * Adds Y_GAP before every child except the first, even when that child is filtered out and
	 * adds no height. Game children recurse; every other child is cast to a DefaultMutableTreeNode
	 * holding a Move. A move is drawn only if it passes all move filters, and y then advances by
	 * the panel's height. Returns the y just below the last child.
	 */
	private int drawGameChildren(Game rootGame, int y) {
		int childCount = rootGame.getChildCount();
		
		FilterSet<Move> moveFilterSet = this.getMoveFilterSet();
		
		boolean isFirst=true;
		for(int i=0; i<childCount; i++){
			if(isFirst)
			{
				isFirst=false;
			}
			else
			{
				y+=Y_GAP;
			}
			
			TreeNode treeNode = rootGame.getChildAt(i);
			if(treeNode instanceof Game)
			{
				if(!isTestMode())
				{
					Game childGame = (Game) treeNode;
					y = drawGame(childGame,y);
				}
				
			}
			else{
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) treeNode;
				
				Move move = (Move) childNode.getUserObject();
				
				if(moveFilterSet.isValidToFilterSet(move, PredicateQuantifier.ALL))
				{
					MovePanel movePanel = getAndAdjustMovePanel(move, y);
					movePanel.addActionListener(this);
					
					int movePanelHeight = movePanel.getSize().height;
					
					y += movePanelHeight;
				}
			}
		}
		
		return y;
	}

	/**
	 * The fixed height given to a collapsed game.
	 */
	private static int minimalGameHeight = 20;
		
	/**
	 * A game that fails any game filter returns y unchanged, so it takes no space and none of its
	 * children are drawn. For example, a collapsed game at y 20 ends at 40 and returns 42. The
	 * panel is re-added because redrawGameTree has removed every panel.
	 */
	private int drawGame(Game rootGame, int y) {
		FilterSet<Game> gameFilterSet = this.getGameFilterSet();
		if(!gameFilterSet.isValidToFilterSet(rootGame,PredicateQuantifier.ALL))
		{
			return y;
		}
		
		GamePanel gamePanel = getGamePanel(rootGame);
		gamePanel.setStartY(y);
		

		if(gamePanel.getGamePanelStatus()==GamePanelStatus.EXPANDED)
		{
			y = this.drawGameChildren(rootGame,y);
		}
		else
		{
			y += minimalGameHeight;
		}

		gamePanel.setEndY(y);
		gamePanel.calculateBounds();
		gamePanel.repaint();
		
		this.getContentPanel().add(gamePanel);
		
		return y+Y_GAP;
	}

	/**
	 * Width and colour are set before refreshMovePanel, and drawGameChildren reads the panel's
	 * height only after this returns. The x position depends on the move's role and the current
	 * MoveLayout.
	 */
	private MovePanel getAndAdjustMovePanel(Move move, int y) {
		MovePanel movePanel = getMovePanel(move);
		
		movePanel.setMovePanelWidth(this.getMoveWidth());
		Color movePanelColor = this.moveColorCoder.getColor(move);
		movePanel.setBackground(movePanelColor);
		
		movePanel.refreshMovePanel();
		
		int x = getMoveX(move.getRole());
		movePanel.setLocation(new Point(x,y));
		
		this.getContentPanel().add(movePanel);
		return movePanel;
	}

	/**
	 * Top margin above the first top-level game.
	 */
	private int initYGap = 20;

	/**
	 * Prints the sizes of the content panel, its enclosing scroll pane and its frame.
	 */
	private void dumpComponents()
	{
		JPanel contentPanel = this.getContentPanel();
		Frame frame = (Frame) SwingToolkit.getParentComponent(contentPanel, Frame.class);
		JScrollPane scrollPane = (JScrollPane) SwingToolkit.getParentComponent(contentPanel, JScrollPane.class);

		System.out.println("### On init before drawGameTree() ###");
		System.out.println("Content panel : "+SwingToolkit.dumpComponentSize(contentPanel));
		System.out.println("Scroll panel : "+SwingToolkit.dumpComponentSize(scrollPane));
		System.out.println("Frame panel : "+SwingToolkit.dumpComponentSize(frame));
	}
	

	/**
	 * Returns null until drawGameTree sets an id. redrawGameTree, getTotalDepth and the width
	 * methods dereference the result unchecked, so they need an id first.
	 */
	public ConversationGame getConversationGame() {
		String conversationID = this.getConversationID();
		if(conversationID==null)
		{
			return null;
		}
		
		ConversationGameMap conversationGameMap = ConversationGameMap.getConversationGameMap();
		return conversationGameMap.get(conversationID);
	}

	public int getTotalDepth() {
		ConversationGame conversationGame = this.getConversationGame();
		
		return conversationGame.getDepth();
	}
	
	private String conversationID=null;
	
	/**
	 * Reads the width of the JViewport that encloses the content panel.
	 */
	public int getParentViewportWidth()
	{
		JPanel contentPanel = getContentPanel();
		JViewport viewport = (JViewport) SwingToolkit.getParentComponent(contentPanel, JViewport.class);
		

		Dimension size = viewport.getSize();
		return size.width;
	}

	/**
	 * Stores the id before redrawing, because every layout step looks up the conversation through
	 * it.
	 */
	public void drawGameTree(String conversationID)
	{
		this.conversationID=conversationID;
		
		this.redrawGameTree();
	}
	
	/**
	 * Applies the modifiers depth-first to the game panel and every move panel under this game,
	 * ignoring filters and expand state. Any panel not yet cached is created and added to the
	 * content panel. A null modifier is skipped.
	 */
	private void modifyMoveInGame(Game rootGame, Modifier<GamePanel> gamePanelModifier, Modifier<MovePanel> movePanelModifier)
	{
		GamePanel gamePanel = getGamePanel(rootGame);
		if(gamePanelModifier != null){
			gamePanelModifier.modify(gamePanel);
		}
		
		int childCount = rootGame.getChildCount();

		for(int i=0; i<childCount; i++){
			TreeNode treeNode = rootGame.getChildAt(i);
			if(treeNode instanceof Game)
			{
				Game childGame = (Game) treeNode;
				modifyMoveInGame(childGame, gamePanelModifier, movePanelModifier);
			}
			else{
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) treeNode;
				Move move = (Move) childNode.getUserObject();
				
				MovePanel movePanel = getMovePanel(move);

				if(movePanelModifier != null){
					movePanelModifier.modify(movePanel);
				}
			}
		}		
	}
	
	/**
	 * Visits only Game children of the conversation and does not redraw, so changes affect the
	 * layout only on the next redrawGameTree.
	 */
	protected void modifyMoveInConversationGame(Modifier<GamePanel> gamePanelModifier, Modifier<MovePanel> movePanelModifier)
	{

		ConversationGame conversationGame = this.getConversationGame();
		int conversationGameChildCount = conversationGame.getChildCount();
		
		for(int i=0; i<conversationGameChildCount; i++){
			TreeNode treeNode = conversationGame.getChildAt(i);
			
			if(treeNode instanceof Game)
			{
				Game childGame = (Game) treeNode;
				modifyMoveInGame(childGame, gamePanelModifier, movePanelModifier);
			}
		}		
		
	}
	
	
	
	private MoveLayout moveLayout = MoveLayout.SINGLE_COLUMN;
	
	/**
	 * removeAll empties the content panel while the two maps keep the panels, so only panels
	 * reached again by drawing reappear. After drawGame returns, endY is reset to the returned y.
	 * A top-level game's bracket therefore also covers the trailing Y_GAP.
	 */
	protected void redrawGameTree(){

		ConversationGame conversationGame = this.getConversationGame();
		int y = initYGap;
		
		int conversationGameChildCount = conversationGame.getChildCount();
		
		JPanel contentPanel = this.getContentPanel();
		contentPanel.removeAll();
		
		for(int i=0; i<conversationGameChildCount; i++){
			TreeNode treeNode = conversationGame.getChildAt(i);
			if(treeNode instanceof Game)
			{
				Game childGame = (Game) treeNode;
				GamePanel gamePanel = getGamePanel(childGame);
				
				gamePanel.setStartY(y);
				y = drawGame(childGame, y);
				gamePanel.setEndY(y);
				gamePanel.calculateBounds();
			}
		}

		this.adjustPanels();
	}

	
	/**
	 * Resizes the content panel from its children with SwingToolkit, then sets scroll increments
	 * from its preferred height.
	 */
	private void adjustPanels()
	{
		JPanel contentPanel = getContentPanel();
		
		SwingToolkit.reAdjustSizeFromChildren(
				contentPanel,
				SwingToolkit.SizeType.PREFERRED,
				SwingToolkit.SizeType.REAL
				);

		// detach the content panel and re-attach it later so the viewport picks up its new size
		scrollPane.setViewportView(null);
		
		// Re-attaching is queued on the event thread so it happens after the viewport has been
		// emptied.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				JPanel contentPanel = getContentPanel();
				JScrollPane scrollPane = ConversationGamePanel.this.scrollPane;
				scrollPane.setViewportView(contentPanel);
			}
		});
		
		
		Dimension preferredSize = contentPanel.getPreferredSize();
		int height = preferredSize.height;
		
		JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
		// For example, a height of 600 gives steps of 60 and 300, while a height of 2000 is capped
		// at 100 and 500. Heights under 10 give a step of 0.
		int unitIncrement = Math.min(height/10, 100);
		verticalScrollBar.setUnitIncrement(unitIncrement);
		verticalScrollBar.setBlockIncrement(unitIncrement*5);
	}
	
	
	/**
	 * A game or move is drawn only when it passes every filter in its set
	 * (PredicateQuantifier.ALL).
	 */
	private FilterSet<Move> moveFilterSet= new FilterSet<Move>();
	private FilterSet<Game> gameFilterSet= new FilterSet<Game>();

	/**
	 * Colours move panels by the role classification in MapTaskToolkit.roleClassifier.
	 */
	private MoveColorCoder moveColorCoder = new MoveColorCoder(MapTaskToolkit.roleClassifier);
	
	
	/**
	 * New filters take effect at the next redraw.
	 */
	public void addMoveFilter(Filter<? super Move> filter)
	{
		this.moveFilterSet.add(filter);
	}
	
	public void addGameFilter(Filter<? super Game> filter)
	{
		this.gameFilterSet.add(filter);
	}
	

	/**
	 * The listener only records the scroll pane's size when an ancestor resizes, returning early
	 * if it is unchanged; it triggers no redraw. The default move and game filters are registered
	 * here.
	 */
	private void yeriInit()
	{
		this.getContentPanel().addHierarchyBoundsListener(new HierarchyBoundsListener() {
			private Component contentPanel;
			
			{
				this.contentPanel = ConversationGamePanel.this.getContentPanel();
			}
			
			@Override
			public void ancestorMoved(HierarchyEvent evt) {
			}
			
			@Override
			public void ancestorResized(HierarchyEvent evt) {
				JScrollPane scrollPane = (JScrollPane) SwingToolkit.getParentComponent(this.contentPanel, JScrollPane.class);
				Dimension dimension = scrollPane.getSize();
				if(dimension.equals(this.scrollPaneRealSize))
				{
					return ;
				}
				this.scrollPaneRealSize = dimension;
			}
			
			private void dumpSize()
			{
				
				String header = "Scrollpane size @ HierarchyBoundsListener :";
				System.out.println(header+SwingToolkit.dumpDimension(this.scrollPaneRealSize));
				
				header = "Viewport size @ HierarchyBoundsListener :";
				System.out.println(header+SwingToolkit.dumpComponentSize(ConversationGamePanel.this.scrollPane.getViewport()));
			}
			
			private Dimension scrollPaneRealSize = new Dimension(0,0);
		});
		
		this.addMoveFilter(MapTaskToolkit.imsMoveFilter);
		this.addGameFilter(MapTaskToolkit.igsGameFilter);
		
	}

	private JPanel contentPanel;
	private JScrollPane scrollPane;
	
	/**
	 * The content panel uses a null layout, so every game and move panel must be given explicit
	 * bounds or a location.
	 */
	private void initComponents() {
		this.scrollPane = new JScrollPane();
		this.contentPanel = new JPanel();

	    this.setLayout(new BorderLayout());
		
		this.contentPanel.setBackground(new Color(255, 255, 255));
		this.contentPanel.setLayout(null);

		scrollPane.setViewportView(this.contentPanel);
		this.add(scrollPane, BorderLayout.CENTER);
	}
	

	public String getConversationID() {
		return this.conversationID;
	}

	/**
	 * Any action from a move panel rebuilds the entire tree layout.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		this.redrawGameTree();
	}

	public MoveLayout getMoveLayout() {
		return moveLayout;
	}

	public FilterSet<Move> getMoveFilterSet() {
		return moveFilterSet;
	}

	public FilterSet<Game> getGameFilterSet() {
		return gameFilterSet;
	}
	

}
