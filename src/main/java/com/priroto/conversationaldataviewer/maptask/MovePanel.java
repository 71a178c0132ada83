/*
 * Displays one map-task move as a compact panel: its text in a read-only text area, a row of three
 * clickable image labels, and optionally an uppercase move label with icons for the move's flags.
 * Three boolean flags (text visible, icons visible, text expanded) select one of six layouts.
 * arrangePanels rebuilds the children from those flags, and adjustMovePanel sizes the text area
 * and the panel to the configured width. Changing a flag shows nothing until refreshMovePanel runs
 * both steps in that order. Clicks on the image labels toggle flags and notify registered
 * ActionListeners.
 */
package com.priroto.conversationaldataviewer.maptask;

import com.priroto.yeritools.swing.SwingToolkit;
import com.priroto.yeritools.text.StringToolkit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class MovePanel extends JPanel{
	private static final long serialVersionUID = 1L;

	/**
	 * One constant per move flag. The order of the constants must match imageIconPathArray,
	 * because getIcon indexes that array by ordinal.
	 */
	public static enum MoveMetaData{
		ABAN,CONT,INTERF,META,SILENCE;

		// indexed by ordinal()
		public static String[] imageIconPathArray = new String[]{
			"icon/a_circle.png",
			"icon/c_circle.png",
			"icon/i_circle.png",
			"icon/m_circle.png",
			"icon/s_circle.png",
			};
		/**
		 * A constant without a matching path entry would throw ArrayIndexOutOfBoundsException
		 * here. The paths are relative, so ImageIcon resolves them against the working directory.
		 */
		public ImageIcon getIcon(){
			int index = this.ordinal();
			String imageIconPath = imageIconPathArray[index];
			return new ImageIcon(imageIconPath);
		}

		public boolean isOn(MapTaskToolkit.Move move){
			// A null move, as in test, has every flag off, so it gets no icons.
			if(move==null){ return false; }
			if(this==ABAN){ return move.isAban(); }
			else if(this==CONT){ return move.isCont(); }
			else if(this==INTERF){ return move.isInterf(); }
			else if(this==META){ return move.isMeta(); }
			else if(this==SILENCE){ return move.isIms(); }
			return false;
		}
		
		private void addImageIcon(JPanel iconPanel){					
			// initIconPanel also adds a 3-pixel strut before calling this, so each icon ends up
			// preceded by 6 pixels of space.
			iconPanel.add( Box.createHorizontalStrut(3) );

			ImageIcon imageIcon = getIcon();
			iconPanel.add( new JLabel(imageIcon) );
		}
	}

	private boolean textVisible = true;
	private boolean iconVisible = false;
	private boolean textExpanded = false;
	private int movePanelWidth = 300;
	
	
	/**
	 * Collections.synchronizedList makes each individual add and remove call synchronized.
	 */
	private List<ActionListener> actionListenerList = Collections.synchronizedList(new ArrayList<ActionListener>());
	public void addActionListener(ActionListener actionListener){
		actionListenerList.add(actionListener);
	}
	public void removeActionListener(ActionListener actionListener){
		actionListenerList.remove(actionListener);
	}

	protected void fireActionEvent(ActionEvent actionEvent){
		// If the list changes while events are being delivered, the
		// ConcurrentModificationException is caught here. The remaining listeners miss this event,
		// and nothing is thrown to the caller.
		try{
			for(ActionListener actionListener : actionListenerList){
				actionListener.actionPerformed(actionEvent);
			}
		}
		catch(ConcurrentModificationException e){
		}
	}
	

	
	private MapTaskToolkit.Move move;
	
	/**
	 * move may be null, which gives placeholder text and a placeholder label. It must be assigned
	 * before initPanels, because initIconPanel and initLabelPanel read it.
	 */
	public MovePanel(MapTaskToolkit.Move move){
		this.move = move;
		initPanels();
	}

	public static void main(String[] args){ test(); }
	
	private CharSequence getContent() {
		// Fixed text for a panel built without a move, as test does.
		if(move==null){
			return "ads f l jal dfj alsdjflaj dfkj sdljlkal  ask" +
			" fjlasd jfajksd f aljdfa lkdjfla sdf kj aldkf aldsj f" +
			"lkad fl ajsdf la ads fl jaldfjalsd jfl ajdfk jsdljlkal" +
			" askd fjlasd jfajksd falj dfa lkdjfla sdfk jaldkf alds" +
			"jfl kad fla jsdf la adsflj al dfja jfa jksd falj dfa lkd" +
			"jfla sdfk ljal dfjals djfla jdfkjsdljlkal a skdfjl asdjf " +
			"ajksd falj dfalkdjfla sdfk jald kf aldsj fl kad flajsdf " +
			"la adsflj aldfja ls djflajdf jsdljlkal askdfjlas djfajks" +
			"d  fa ljdf alkdjfla sdfkja ldkf alds jfl kad flajsdf la" +
			" ads flja ldfjals djfl ajdfkj sdljlkal askdf jlasd jfa" +
			" jksd fa ljdfalkdjfla sdfkjaldkf  aldsjflkad f lajsdf la";
		}
		return move.getContent();
	}
	protected void adjustMovePanelTextVisible() {
		// An xBuffer of 0 gives the text area the full remaining width.
		int xBuffer = 0;
		
		CharSequence originalContent = getContent(); 
		
		CharSequence content;
		// Expanded text spans the whole panel width; simple text shares the row with buttonPanel.
		// For example, a width of 300 and a button panel preferring 60 pixels leave the text area
		// 240 pixels wide.
		if(isTextExpanded()){
			content = getContent();
			// The width is set before setText, so the wrapping text area works out its preferred
			// height for that width. Only the width matters here.
			textArea.setSize( new Dimension(getMovePanelWidth()-xBuffer, 1) ); 
		}
		else{
			content = originalContent;
			Dimension preferredSize = buttonPanel.getPreferredSize();
			textArea.setSize( new Dimension(getMovePanelWidth()-xBuffer - preferredSize.width, 1) );
		}
		textArea.setText(content.toString());
		
		SwingToolkit.setThisSizeByThatSize(this, SwingToolkit.SizeType.REAL, SwingToolkit.SizeType.PREFERRED );
	}
	
	/**
	 * Fixes the panel at movePanelWidth and takes the height from the preferred size. When text is
	 * hidden, the text area is not resized, because no arrangement places it then.
	 */
	protected void adjustMovePanel() {

		if(isTextVisible()){
			adjustMovePanelTextVisible();
		}
		
		Dimension preferredDimension = getPreferredSize();
    	setSize(getMovePanelWidth(), preferredDimension.height);
	}
	
	public String getMoveLabel() {
		if(move==null){
			return "test-label";
		}
		return move.getLabel();
	}

	/**
	 * Call this after any setter. arrangePanels places the children for the current flags, and
	 * only then does adjustMovePanel size them against that arrangement.
	 */
	public void refreshMovePanel(){
		arrangePanels();
		adjustMovePanel();
	}
	
	private static void test(){
		// A null move exercises the placeholder text and label.
		MovePanel movePanel = new MovePanel(null);
		
		movePanel.refreshMovePanel();

		movePanel.setLocation(new Point(10,20));
		SwingToolkit.TestFrame testFrame = SwingToolkit.createTestFrame(movePanel, new Dimension(1000,600));
		// With the frame's layout set to null, the panel keeps the location set above and the size
		// given by refreshMovePanel.
		testFrame.setLayout(null);
		testFrame.showFrame();
	}
	

	private String dump() {
		StringBuffer buffer = new StringBuffer();
		String newLine = StringToolkit.newLine();
		
		buffer.append("JTextArea:").append(SwingToolkit.dumpComponentSize(this)).append(newLine);
		buffer.append("ButtonPanel:").append(SwingToolkit.dumpComponentSize(buttonPanel)).append(newLine);
		buffer.append("TextPanel:").append(SwingToolkit.dumpComponentSize(textPanel)).append(newLine);
		buffer.append("MovePanel:").append(SwingToolkit.dumpComponentSize(this)).append(newLine);

		return buffer.toString();
	}

	/**
	 * The four child panels are filled once here; arrangePanels later only moves them into
	 * different positions.
	 */
	private void initPanels(){
		initIconPanel();
		initButtonPanel();
		initTextPanel();
		initLabelPanel();
		
		initThis();
	}
	
	private void initThis(){
		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		setLayout(new BorderLayout());

	}

	protected void arrangePanels() {
		// Each call starts from an empty panel with no border on textPanel. Only some arrangements
		// set a border, so an old one would otherwise carry over.
		this.removeAll();
		textPanel.setBorder(null);
		
		// When text is visible, the layout depends on both the expanded and the icon flags. When
		// text is hidden, it depends on the icon flag alone, so textExpanded has no effect.
		if( isTextVisible() ){
			boolean textExpanded = isTextExpanded();
			
			arrangementText(textExpanded);
			if(textExpanded){
				if(isIconVisible()){ arrangementIconEnabledTextExpanded(); }
				else{ arrangementIconDisabledTextExpanded(); }
			}
			else{
				if(isIconVisible()){ arrangementIconEnabledTextSimple(); }
				else{ arrangementIconDisabledTextSimple(); }
			}
		}
		else{
			if(isIconVisible()){ arrangeTextDisabled(); }
			else{ arrangeAllDisabled(); } 
		}
	}
	

	private void arrangementText(boolean textExpanded) {
		// The text wraps only when expanded; in simple mode it does not wrap.
		textArea.setLineWrap(textExpanded);
		
	}

	private void arrangeAllDisabled() {
		// With text and icons both hidden, only the buttons remain, so they can still be clicked
		// to show text or icons again.
		this.add(buttonPanel,BorderLayout.CENTER);			
	}

	private void arrangementIconDisabledTextExpanded() {
		this.add(buttonPanel,BorderLayout.NORTH);
		this.add(textPanel,BorderLayout.CENTER);
		textPanel.setBorder(BorderFactory.createEmptyBorder(2,0,0,0));
	}

	private void arrangementIconEnabledTextExpanded() {
		// Buttons go on top, text in the middle, and the label with icons along the bottom. Glass
		// panels group the pieces so that each takes one BorderLayout position of this panel.
		JPanel northPanel = SwingToolkit.createGlassPanel();
		northPanel.add(buttonPanel,BorderLayout.CENTER);
		northPanel.setBorder(BorderFactory.createEmptyBorder(0,0,2,0));
		this.add(textPanel,BorderLayout.CENTER);
		this.add(northPanel,BorderLayout.NORTH);

		JPanel southPanel = SwingToolkit.createGlassPanel();
		southPanel.add(labelPanel,BorderLayout.WEST);
		southPanel.add(iconPanel,BorderLayout.CENTER);
		southPanel.setBorder(BorderFactory.createEmptyBorder(2,0,0,0));
		this.add(southPanel,BorderLayout.SOUTH);
	}

	private void arrangementIconDisabledTextSimple() {
		this.add(textPanel,BorderLayout.CENTER);
		// The text fills the row, with 5 pixels of space before the buttons on its right.
		textPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
		this.add(buttonPanel,BorderLayout.EAST);
	}

	private void arrangeTextDisabled() {
		// The label and icons take the place of the text, on the same row as the buttons.
		JPanel symbolPanel = SwingToolkit.createGlassPanel(); 
		symbolPanel.add(labelPanel,BorderLayout.WEST);
		symbolPanel.add(iconPanel,BorderLayout.CENTER);
		symbolPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
		
		this.add(symbolPanel,BorderLayout.CENTER);
		this.add(buttonPanel,BorderLayout.EAST);
	}

	private void arrangementIconEnabledTextSimple() {
		// The text and buttons share the top row, and the label and icons sit below them.
		JPanel northPanel = SwingToolkit.createGlassPanel();
		
		textPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
		northPanel.add(textPanel,BorderLayout.CENTER);
		northPanel.add(buttonPanel,BorderLayout.EAST);

		JPanel southPanel = SwingToolkit.createGlassPanel();
		southPanel.add(labelPanel,BorderLayout.WEST);
		southPanel.add(iconPanel,BorderLayout.CENTER);
		southPanel.setBorder(BorderFactory.createEmptyBorder(2,0,0,0));
		this.add(northPanel,BorderLayout.CENTER);
		this.add(southPanel,BorderLayout.SOUTH);
	}

	private JPanel iconPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
    private JPanel textPanel = new JPanel();
    private JPanel labelPanel = new JPanel();
    private JTextArea textArea = new JTextArea();
    private JLabel label = new JLabel();
    
    private void initLabelPanel(){
    	labelPanel.setOpaque(false);
		labelPanel.setLayout(new BorderLayout());

    	label.setHorizontalAlignment(SwingConstants.LEADING);
		// The label text is uppercased once here and is not updated afterwards.
		label.setText( getMoveLabel().toUpperCase() );
		label.setForeground(new Color(0x666666));
		labelPanel.add(label,BorderLayout.CENTER);
    }
    
    private JLabel tButton;
    private JLabel iButton;
    private JLabel expandButton;
    private void initIconPanel() {
    	iconPanel.setOpaque(false);
		iconPanel.setLayout(new BoxLayout(iconPanel,BoxLayout.LINE_AXIS));

    	// Only flags that are on for this move get an icon. The glue added first pushes the icons
    	// to the right end of the row.
    	MapTaskToolkit.Move move = getMove();
    	MoveMetaData[] moveMetaDataArray = MoveMetaData.values();
    	
    	iconPanel.add( Box.createHorizontalGlue() );
    	
    	for(MoveMetaData moveMetaData : moveMetaDataArray){
    		if(moveMetaData.isOn(move)){    		
    			iconPanel.add( Box.createHorizontalStrut(3) );
    			moveMetaData.addImageIcon( iconPanel );
    		}
    	}
	}
    
    /**
     * One handler serves all three image labels; the event source tells which label was clicked.
     */
    private MouseAdapter buttonHandler = new MouseAdapter(){
    	
    	// Each fired event gets the next id, starting at 1.
    	private int id = 1;
    	private MovePanel movePanel;
    	{ this.movePanel = MovePanel.this; }

		@Override
    	public void mouseClicked(MouseEvent evt) {
			// In test mode the flags stay unchanged, but listeners are still notified. The panel
			// is never rearranged here; any change appears after refreshMovePanel.
			if(! ConversationGamePanel.isTestMode()) {
				updateMovePanel(evt);
			}
			fireActionEvent( new ActionEvent(movePanel,id++,"MovePanel Action") );			
    	}
		
		public void updateMovePanel(MouseEvent evt){
	    	if( evt.getSource() == tButton ){
	    		boolean current = movePanel.isTextVisible();
	    		movePanel.setTextVisible( ! current );
	    	}
	    	else if( evt.getSource() == iButton ){
	    		boolean current = movePanel.isIconVisible();
	    		movePanel.setIconVisible( ! current );
	    	}
	    	else if( evt.getSource() == expandButton ){
	    		boolean current = movePanel.isTextExpanded();
	    		// Expanding also turns text on, so the expanded text is shown. Collapsing leaves
	    		// text visibility as it is.
	    		boolean future = ! current;
	    		if(future){ movePanel.setTextVisible(true); }
	    		
	    		movePanel.setTextExpanded( future );
	    	}
		}
    };	
    
    private void initButtonPanel() {
        buttonPanel.setOpaque(false);
        buttonPanel.setLayout(new BoxLayout( buttonPanel,BoxLayout.LINE_AXIS));
        
        
        // The glue pushes the three image labels to the right. The tButton, iButton and
        // expandButton fields set below are the ones the click handler compares against.
        buttonPanel.add( Box.createHorizontalGlue() );
        
        ImageIcon imageIcon = new ImageIcon("icon/t_square.png");
		tButton = new javax.swing.JLabel( imageIcon );
		tButton.addMouseListener(buttonHandler);
		buttonPanel.add(tButton);
		
		buttonPanel.add( Box.createHorizontalStrut(3) );
		
		imageIcon = new ImageIcon("icon/i_square.png");
		iButton = new javax.swing.JLabel( imageIcon );
		iButton.addMouseListener(buttonHandler);
		buttonPanel.add(iButton);
		
		buttonPanel.add( Box.createHorizontalStrut(3) );

		imageIcon = new ImageIcon("icon/plus_square.png");
		expandButton = new javax.swing.JLabel( imageIcon );
		expandButton.addMouseListener(buttonHandler);
		buttonPanel.add(expandButton);
	}
    
    private void initTextPanel() {
        // Replaces the text area created by the field initializer, before any panel holds it.
        textArea = new javax.swing.JTextArea();
        textArea.setColumns(1);
        textArea.setEditable(false);

        // Word wrap is set on here, but arrangementText turns line wrapping on or off at every
        // arrangement.
        textArea.setLineWrap(true);
        textArea.setRows(1);
        textArea.setWrapStyleWord(true);

        
        
        textPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        textPanel.setOpaque(false);
        textPanel.setLayout(new BorderLayout());
        textPanel.add(textArea,BorderLayout.CENTER);
	}

	private boolean isTextVisible() {
		return this.textVisible;
	}
	private boolean isIconVisible() {
		return this.iconVisible;
	}
	private boolean isTextExpanded() {
		return this.textExpanded;
	}
	private int getMovePanelWidth() {
		return this.movePanelWidth;
	}
	
	/**
	 * Setters only store the flag; call refreshMovePanel afterwards to update the display.
	 */
	public void setTextVisible(boolean textVisible){
		this.textVisible = textVisible;
	}
	public void setIconVisible(boolean iconVisible){
		this.iconVisible = iconVisible;
	}
	public void setTextExpanded(boolean textExpanded){
		this.textExpanded = textExpanded;
	}

	/**
	 * adjustMovePanel uses this as the fixed panel width; the default is 300.
	 */
	public void setMovePanelWidth(int movePanelWidth){
		this.movePanelWidth = movePanelWidth;
	}

	public MapTaskToolkit.Move getMove() {
		return move;
	}
	
}
