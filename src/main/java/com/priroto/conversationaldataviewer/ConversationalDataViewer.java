/*
 * Shows a conversation parsed from a CSV file as an HTML transcript in a read-only text pane, next
 * to a column of timeline bars with one bar per key of the conversation's type-name index map. A
 * translucent band over the bars marks the part of the text that is scrolled into view. loadCSV
 * parses the file and hands the result to setAll, which stores the conversation, builds the HTML,
 * rebuilds the bar panel and then rebuilds the role legend. BarPanel reads the stored conversation
 * and the scroll pane's visible rectangle on each vertical scroll event to move the band. While
 * the HTML is built, each move's raw text is also written to a dump file through a static writer.
 */
package com.priroto.conversationaldataviewer;

import static com.priroto.yeritools.swing.TimelineBarToolkit.createLabel;
import static com.priroto.yeritools.swing.TimelineBarToolkit.createRuler;
import static com.priroto.yeritools.swing.TimelineBarToolkit.createTmpTickMap;

import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.Conversation;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.DoctorPatientRole;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.Move;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.Move.Phase;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.TypeIndex;
import com.priroto.yeritools.collections.MapToolkit.ListValueMap;
import com.priroto.yeritools.color.ColorToolkit;
import com.priroto.yeritools.debug.YeriDebug;
import com.priroto.yeritools.swing.ColorNamePanel;
import com.priroto.yeritools.swing.SwingToolkit;
import com.priroto.yeritools.swing.SwingToolkit.MouseDragSelectionListener;
import com.priroto.yeritools.swing.SwingToolkit.ShadeGlassPanel;
import com.priroto.yeritools.swing.SwingToolkit.TestFrame;
import com.priroto.yeritools.swing.TimelineBarToolkit.Indicator;
import com.priroto.yeritools.swing.TimelineBarToolkit.Orientation;
import com.priroto.yeritools.swing.TimelineBarToolkit.RotateableLabel;
import com.priroto.yeritools.swing.TimelineBarToolkit.SectionLabels;
import com.priroto.yeritools.swing.TimelineBarToolkit.TimelineBarPanel;
import com.priroto.yeritools.swing.TimelineBarToolkit.TimelineFrame;
import com.priroto.yeritools.swing.TimelineBarToolkit.TimelinePositionItem;
import com.priroto.yeritools.text.StringToolkit;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;

public class ConversationalDataViewer extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates new form ConversationalDataViewer
	 */
	public ConversationalDataViewer() {
		// initComponents must run first, because yeriInit adds to barPanelContainer and listens on
		// contentPaneScrollPane, and both are created there.
		this.initComponents();
		this.yeriInit();
	}
	
	/**
	 * Field initializers run before the constructor body, so this panel already exists when
	 * yeriInit adds it to the container.
	 */
	private BarPanel barPanel = new BarPanel();
	
	private void yeriInit(){
		// The HTML content type makes setText render the table markup from getHtmlContent instead
		// of showing the tags as plain text.
		this.contentPane.setContentType("text/html");
        
		barPanelContainer.add(this.barPanel, BorderLayout.CENTER);
		
        JScrollBar scrollBar = contentPaneScrollPane.getVerticalScrollBar() ;
        // Each change of the vertical scroll bar redraws the band, so the shaded part of the bars
        // follows the text in view.
        scrollBar.addAdjustmentListener(new AdjustmentListener() {
        	private BarPanel barPanel;
        	
			{
				// The instance initializer copies the outer BarPanel, which the outer field
				// initializer has set before yeriInit runs.
				this.barPanel = ConversationalDataViewer.this.barPanel;
			}
			
			@Override
			public void adjustmentValueChanged(AdjustmentEvent event) {
				barPanel.redrawShadePane();
			}
		});
	}
		
	/**
	 * Copies the keys of the type-name index map into an array in the key set's iteration order;
	 * an empty map gives an empty array. createBarPanelData looks each frame up by these same
	 * keys, so label i and frame i always belong together.
	 */
	private String[] createLabelArray(Conversation conversation, Map<String, String[]> keywordMap){
		ListValueMap<String, TypeIndex> listedValueMap = conversation.getTypeNameIndexListMap(keywordMap);
		Set<String> keySet = listedValueMap.keySet();
		String[] returnValue = new String[keySet.size()];
		
		Iterator<String> iterator = keySet.iterator();
		// The counter and the iterator advance together, and the array was sized from the same key
		// set, so every slot is filled exactly once.
		for(int i=0; iterator.hasNext(); i++){
			returnValue[i] = iterator.next();
		}
		
		return returnValue;
	}

	/**
	 * Static, so it switches the role column on or off for every viewer at once;
	 * getHtmlContent(Move) reads it on each call.
	 */
	public static boolean showRole = true;
	
	/**
	 * Root pane whose content pane holds the bars, labels and ruler in a TableLayout, and whose
	 * glass pane paints the translucent band over them.
	 */
	private class BarPanel extends JRootPane{
		private static final long serialVersionUID = 1L;
		
		private ConversationalDataViewer viewer = ConversationalDataViewer.this;
		
		private ShadeGlassPanel glassPanel;
		private MouseDragSelectionListener mouseListener = new MouseDragSelectionListener();
		
		/**
		 * TableLayout row sizes: 50 pixels for the rotated labels, a 1-pixel gap, then -1, which
		 * fills the rest with the bars, so the bars start 51 pixels down.
		 */
		private double[] row = new double[]{50, 1,-1};
		/**
		 * Single filling column until reloadBarPanel builds the real column array.
		 */
		private double[] col = new double[]{-1};

		public BarPanel() {
			this.yeriInit();
		}
	
		private void yeriInit(){
			this.glassPanel = new ShadeGlassPanel();
			// The 0x66 alpha byte with hasAlpha set makes the grey band translucent, so the bar
			// items stay visible beneath it.
			this.glassPanel.setColor(new Color(0x66999999, true));
			setGlassPane (this.glassPanel);
			// A root pane's glass pane is hidden by default and paints nothing until it is made
			// visible.
			this.glassPanel.setVisible(true);
		}
				
		/**
		 * Label row plus gap, 50 + 1 = 51, which is where the bar row begins.
		 */
		public int getTopInset(){
			return (int) (row[0] + row[1]);
		}
		/**
		 * Left section-label column plus its gap; with the layout from reloadBarPanel this is 20 +
		 * 1 = 21.
		 */
		public int getLeftInset(){
			return (int) (col[0] + col[1]);
		}
		/**
		 * Gap before the ruler plus the ruler column, 1 + 20 = 21, so the band stops at the right
		 * edge of the last bar.
		 */
		public int getRightInset(){
			return (int) (col[col.length-2] + col[col.length-1]);
		}
				
        /**
         * Redraws the shaded region in the glass pane to match the text range visible in the content pane.
         */
        protected void redrawShadePane() {
        	// Before setAll there is no conversation and col holds only its placeholder, so there
        	// is no band to draw yet.
        	if(viewer.getConversation() == null) return;
        	
        	// The insets shrink the glass pane's drawing area to the bar cells, so the proportions
        	// below map onto the bars only and not onto the labels or ruler.
        	this.glassPanel.setInsets(new Insets(getTopInset(), getLeftInset(), 0, getRightInset()));
        	
        	Conversation conversation = viewer.getConversation();
        	
        	Rectangle viewRectangle = viewer.contentPaneScrollPane.getViewport().getViewRect();
        	// viewToModel turns the top-left corner of the visible area into a document offset;
        	// the bottom-left corner below gives the end offset.
        	int startIndex = viewer.contentPane.viewToModel(viewRectangle.getLocation());
        	Point endPoint = new Point(viewRectangle.x, viewRectangle.y+viewRectangle.height); 
        	int endIndex = viewer.contentPane.viewToModel(endPoint);

        	int lengthForViewer = conversation.getLengthForViewer();
        	// Offsets become fractions of the viewer length, the same range the bar frames span;
        	// for example, offsets 500 and 1500 in a length of 5000 give a band from 0.1 to 0.3 of
        	// the bar height.
        	double startProportion = (double) startIndex / lengthForViewer;
        	double endProportion = (double) endIndex / lengthForViewer;
        	
        	// x 0 and width 1 span the full width of the insets area; only y and height vary with
        	// the scroll position.
        	this.glassPanel.setProportionalShadedBounds(new Rectangle2D.Double(0, startProportion, 1, endProportion - startProportion));
        	this.glassPanel.repaint();

        	// Prints 30 characters at each end of the visible range; an offset outside the
        	// document raises BadLocationException, which is only printed.
        	try {
	        	if(startIndex>=0){
					System.out.println(startIndex + ":" + viewer.contentPane.getText(startIndex, 30));
					System.out.println(endIndex + ":" + viewer.contentPane.getText(endIndex-30, 30));
	        		System.out.println("lengthForViewer:" + lengthForViewer);
	        	}
			} catch (BadLocationException e) {
				e.printStackTrace();
			}
        }
        
        /**
         * Rebuilds the bar grid from scratch: it clears the content pane and, if section labels
         * are given, lays out one bar and one rotated label per key between a section-label column
         * on the left and a ruler on the right, then redraws the band. A null sectionLabels leaves
         * the panel empty.
         */
        public void reloadBarPanel(Conversation conversation, SectionLabels sectionLabels, Indicator[] indicatorArray, Map<String, String[]> keywordMap){
    		Container contentPane = this.getContentPane();
        	contentPane.removeAll();

        	if(sectionLabels == null){
        		return;
        	}
        	
        	String[] labelArray = createLabelArray(conversation, keywordMap);
    		TimelineFrame[] frameArray = createBarPanelData(conversation, labelArray, indicatorArray, keywordMap);
    		int labelArrayLength = labelArray.length;    		
    		// Each bar column gets an equal fraction of the width left after the fixed pixel
    		// columns; for example, 4 keys give 0.25 each.
    		double equalLength = 1.0 / labelArrayLength;

    		// One gap and one bar column per key, plus the two side columns and the gaps next to
    		// them. For 3 keys this is 2*5-1 = 9 columns, with bars at 2, 4 and 6, 1-pixel gaps at
    		// the odd indices and 20-pixel side columns at 0 and 8.
    		col = new double[2*(labelArrayLength+2) - 1];
    		
    		int colLength = col.length;
    		for(int i=0; i<colLength; i++){
    			if(i==0){
    				col[i] = 20;
    			}else if(i==colLength-1){
    				col[i] = 20;
    			}else if(i%2==0){
    				col[i] = equalLength;
    			}else{
    				col[i] = 1;
    			}
    		}
    		contentPane.setLayout(new TableLayout(col
					, row));

			for(int i=0; i<labelArrayLength; i++){
				TimelineFrame frame = frameArray[i];
				TimelineBarPanel comp = new TimelineBarPanel(frame);
				// Column 2*(i+1) is the i-th bar column, and row 2 is the filling row below the
				// labels.
				contentPane.add(comp, (2*(i+1))+",2");
				
				RotateableLabel label = new RotateableLabel(labelArray[i]);
				label.setHorizontalAlignment(SwingConstants.LEFT);
				label.setVerticalAlignment(SwingConstants.CENTER);
				label.setOrientation(Orientation.BOTTOM_TO_TOP);
				// The label sits in the 50-pixel top row above its bar and is rotated to read from
				// bottom to top.
				contentPane.add(label, (2*(i+1))+",0");
			}
			
			// The section labels and the ruler share a 0 to 100 frame that does not depend on the
			// conversation length.
			TimelineFrame sectionFrame = new TimelineFrame(0, 100.0);  // temporal value
			sectionFrame.setOrientation(Orientation.TOP_TO_BOTTOM);
			contentPane.add(createLabel(sectionFrame, sectionLabels, Orientation.BOTTOM_TO_TOP
					, new Font("verdana", Font.PLAIN, 10), new Color(0x999999)), "0,2");

			JPanel ruler = createRuler(sectionFrame, createTmpTickMap(), 5);
	        ruler.setOpaque(false);
	        // The last column, colLength-1, is the 20-pixel right margin.
	        contentPane.add(ruler, (colLength-1)+",2");
			
			// Redrawing right after the rebuild keeps the band in step with the new column layout
			// and insets.
			redrawShadePane();
        }
	}
	
	/**
	 * Delegates to the bar panel, which keeps its own column state between loads.
	 */
	private void loadBarPanel(Conversation conversation, SectionLabels sectionLabels, Indicator[] indicatorArray, Map<String, String[]> keywordMap){
		this.barPanel.reloadBarPanel(conversation, sectionLabels, indicatorArray, keywordMap);
    }
    
	/**
	 * Builds one frame per label key, spanning 0 to the viewer length, and adds an item at each
	 * indexed position in the key's list. Each item is keyed by its role's id, so the frame
	 * colours it through the id-to-colour map built from the indicators.
	 */
	private TimelineFrame[] createBarPanelData(Conversation conversation, String[] labelArray, Indicator[] indicatorArray, Map<String, String[]> keywordMap){
		ListValueMap<String, TypeIndex> listedValueMap = conversation.getTypeNameIndexListMap(keywordMap);
		int lengthForViewer = conversation.getLengthForViewer();
		Map<String, Color> colorResolver = new HashMap<>();
		// Maps indicator id to colour; if an id appears twice, the later colour wins.
		for(Indicator indicator : indicatorArray){
			colorResolver.put(indicator.getId(), indicator.getColor());
		}
		
		TimelineFrame[] frameArray = new TimelineFrame[labelArray.length];
		for(int i=0;i<labelArray.length; i++){
			String key = labelArray[i];
			
			TimelineFrame frame = new TimelineFrame(0, lengthForViewer);
			frame.setOrientation(Orientation.TOP_TO_BOTTOM);
			frame.setStringColorPairMap(colorResolver);
	    	List<TypeIndex> valueList = listedValueMap.get(key);        	
	    	for(int j=0;j<valueList.size();j++){
				TypeIndex typeIndex = valueList.get(j);
				int index = typeIndex.getIndex();
				TimelinePositionItem item = new TimelinePositionItem(index, 2);
				item.setKey(typeIndex.getRole().getId());
				frame.addTimelineItem(item);
			}
			
			frameArray[i] = frame;
		}
		return frameArray;
	}

	
	/**
	 * Wraps content in a top-aligned table cell with a font tag in the given colour. A width of
	 * zero or less omits the width attribute, so the cell takes whatever space is left.
	 */
	private static CharSequence padMoveTD(int width, Color fontColor, CharSequence content){
		StringBuilder builder = new StringBuilder();
		builder.append("<TD valign='top' ");
		if(width>0){
			builder.append(" width='").append(width).append("'");
		}
		builder.append(">");
		
		builder.append("<font face='verdana, arial' color='").append(ColorToolkit.getRGBString(fontColor)).append("'>");
		builder.append(content);
		builder.append("</font>");
		builder.append("</TD>");
		return builder;
	}
	/**
	 * Renders one move as a one-row table: an optional 100-pixel role cell in the role's colour,
	 * then the text with keyword matches wrapped in bold and underline tags. The keyword groups
	 * are applied one after another, so each pattern runs over text that the earlier groups have
	 * already marked.
	 */
	public static String getHtmlContent(Move move, Map<String, String[]> keywordMap){
        StringBuilder builder = new StringBuilder();
        
        Color color = move.getRole().getColor();
        builder.append("<TABLE cellpadding='0' cellspacing='3'>");
        builder.append("<TR>");
        if(showRole){
        	builder.append(padMoveTD(100, color, move.getRole().getLabel() + ":"));
        }
        
        // content
        CharSequence content = move.getText();
// The dump gets the move text before any keyword markup is added; writer is the static field that
// getHtmlContent(Conversation) opens.
writer.print(content);
        for(String[] keyWordArray:keywordMap.values()){
        	// The case-insensitive flag lets a keyword match whatever its capitalisation in the
        	// text.
        	Pattern pattern = Pattern.compile(StringToolkit.createWordPatternString(keyWordArray), Pattern.CASE_INSENSITIVE);
        	content = StringToolkit.addPaddingToSubstring(content, pattern, "<b><u>", "</u></b>");
        }
        builder.append(padMoveTD(-1, color, content));
        builder.append("</TR>");
        
        builder.append("</TABLE>");
		
		return builder.toString();
	}
	
	/**
	 * Returns a full-width row with the phase description centred between two rules when the
	 * move's phase is non-null and differs from prevPhase; otherwise it returns an empty builder.
	 * A null prevPhase with a non-null phase gives a divider.
	 */
	private static CharSequence getPhaseDivider(Move move, Phase prevPhase){
		Phase phase = move.getPhase();
		StringBuilder builder = new StringBuilder();
		if((phase != null) && (!phase.equals(prevPhase))){
			builder.append("<TR><TD>");
			builder.append("<TABLE width='100%'>");
			builder.append("<TR>");
			builder.append("<TD width='40%'><hr></TD>");
			builder.append("<TD align='center'>").append(phase.getDescription()).append("</TD>");
			builder.append("<TD width='40%'><hr></TD>");
			builder.append("</TR>");
			builder.append("</TABLE>");
			builder.append("</TD></TR>");
		}
		
		return builder;
	}
	
	/**
	 * A relative path, so the dump is written to the working directory; FileWriter truncates it on
	 * every load.
	 */
	private static File testFile = new File("test_out.txt");
	private static PrintWriter writer;
	/**
	 * Builds the whole page: a doctype and an empty head, then one outer table row per move in
	 * list order, each holding that move's own table. An empty move list gives an empty table.
	 */
	private static String getHtmlContent(Conversation conversation, Map<String, String[]> keywordMap){
		StringBuilder builder = new StringBuilder();
		List<Move> moveList = conversation.getMoveList();
		
		// The static writer must be open before the loop because getHtmlContent(Move) prints
		// through it. It is closed right after the loop. Where the dump file cannot be written,
		// the dump is dropped and the conversation still loads.
		try {
			writer = new PrintWriter(new FileWriter(testFile));
		} catch (IOException e) {
			e.printStackTrace();
			writer = new PrintWriter(Writer.nullWriter());
		}
		
		builder.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"");
		builder.append("\"");
		builder.append("http://www.w3.org/TR/html4/strict.dtd");
		builder.append("\"");
		builder.append("><HTML>");
		builder.append("\t<HEAD>");
		builder.append("</HEAD>");
		builder.append("\t<BODY>");
		
		builder.append("<TABLE cellpadding='0' cellspacing='6'>");
		
		// content
		for(int i=0;i<moveList.size();i++){
			Move move = moveList.get(i);
			
			builder.append("<TR><TD>");
			// new td element adds line change
			String htmlContent = getHtmlContent(move, keywordMap);
			builder.append(htmlContent);
			// The newline only separates rows in the HTML source and does not change the
			// rendering.
			builder.append("</TD></TR>").append(StringToolkit.newLine());
		}
		
		writer.close();		
		
		builder.append("</TABLE>");
		builder.append("</BODY></HTML>");
		return builder.toString();
	}
	
	/**
	 * Set by setAll and read through getConversation by BarPanel; it is null until the first load.
	 */
	private Conversation conversation = null;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel barPanelContainer;
    private javax.swing.JTextPane contentPane;
    private javax.swing.JScrollPane contentPaneScrollPane;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JSlider jSlider1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JPanel labelPanel;
    // End of variables declaration//GEN-END:variables
	
    public void loadCSV(File csvFile, Map<String, String[]> keywordMap){
        Conversation conversation = Conversation.parseCSVFile(csvFile);
        
        Indicator[] indicatorArray = DoctorPatientRole.values();
        SectionLabels sectionLabels = new SectionLabels(new double[]{100,200,300,100}
				, new String[]{"Recent Symptom", "Formal Examination", "DiscussTreatment", "Social"});
        
        this.setAll(conversation, indicatorArray, sectionLabels, keywordMap);
    }
    
    /**
     * The conversation is stored first because redrawShadePane, reached from loadBarPanel, reads
     * it through getConversation. The HTML is loaded before the bars, so the band is computed
     * against the new text.
     */
    public void setAll(Conversation conversation, Indicator[] indicatorArray, SectionLabels sectionLabels, Map<String, String[]> keywordMap){
    	this.conversation = conversation;
    	
    	this.loadHtmlContent(conversation, keywordMap);
    	
    	this.loadBarPanel(conversation, sectionLabels, indicatorArray, keywordMap);	
    	
    	this.loadLabelPanel(indicatorArray);
    }
    
    /**
     * Rebuilds the legend with a colour swatch and name per indicator and 3-pixel struts between
     * them; the glue at the end keeps the entries packed to the left.
     */
    private void loadLabelPanel(Indicator[] roleArray){
        labelPanel.removeAll();
    	for(int i=0;i<roleArray.length;i++){
    		labelPanel.add(new ColorNamePanel(roleArray[i].getColor(), roleArray[i].getLabel()));
    		labelPanel.add(Box.createHorizontalStrut(3));
    	}
    	labelPanel.add(Box.createHorizontalGlue());
    }

	/**
	 * Moving the caret to 0 keeps the view at the start of the newly loaded text.
	 */
	private void loadHtmlContent(Conversation conversation, Map<String, String[]> keywordMap){
        String content = getHtmlContent(conversation, keywordMap);
        
        contentPane.setText(content);
        contentPane.setCaretPosition(0);
	}
    
	/**
	 * Selects offsets 10 to 200 and asserts that the selected text has exactly 190 characters, so
	 * that model offsets map one-to-one onto characters in that range.
	 */
	private static void check(ConversationalDataViewer viewer){
		int start = 10;
		int end = 200;
		
		viewer.contentPane.select(start, end);
		String text = viewer.contentPane.getSelectedText();
		
		YeriDebug.ASSERT(text.length() == end-start);
	}
    
    /**
     * Loads a sample file from the data folder with the temporary keyword map and shows the viewer
     * in a 1024x800 test frame.
     */
    public static void main(String[] args) {
		SwingToolkit.setAntiAliasing("on");
    	
    	File csvFile;
        ConversationalDataViewer viewer = new ConversationalDataViewer();
        
        csvFile = new File(DoctorPatientToolkit.DOCTOR_PATIENT_DATA_FOLDER, "2803_cleansed_Rheum.doc.txt.csv");
        viewer.loadCSV(csvFile, DoctorPatientToolkit.getTempKeywordMap());
        
        TestFrame testFrame = SwingToolkit.createTestFrame(viewer, new Dimension(1024, 800));
        testFrame.showFrame();
        // The text pane has its size only now; no scroll event may follow to draw the band.
        viewer.barPanel.redrawShadePane();
	}
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        contentPaneScrollPane = new javax.swing.JScrollPane();
        contentPane = new javax.swing.JTextPane();
        jSlider1 = new javax.swing.JSlider();
        labelPanel = new javax.swing.JPanel();
        barPanelContainer = new javax.swing.JPanel();

        jSplitPane1.setDividerLocation(100);
        jSplitPane1.setLeftComponent(jScrollPane2);

        // Read-only: the transcript can be scrolled and selected but not edited.
        contentPane.setEditable(false);
        contentPaneScrollPane.setViewportView(contentPane);

        jSlider1.setEnabled(false);

        labelPanel.setLayout(new javax.swing.BoxLayout(labelPanel, javax.swing.BoxLayout.LINE_AXIS));

        // A minimum width of 200 keeps the bar column from collapsing when the window is narrowed.
        barPanelContainer.setMinimumSize(new java.awt.Dimension(200, 0));
        barPanelContainer.setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(barPanelContainer, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(labelPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jSlider1, javax.swing.GroupLayout.PREFERRED_SIZE, 58, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(contentPaneScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 294, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(barPanelContainer, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 367, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                            .addComponent(labelPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jSlider1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(contentPaneScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 337, Short.MAX_VALUE)))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * BarPanel reads the conversation through this getter on every band redraw.
	 */
	public Conversation getConversation() {
		return this.conversation;
	}	
}
