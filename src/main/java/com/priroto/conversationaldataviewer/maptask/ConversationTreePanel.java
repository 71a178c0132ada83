/*
 * Shows one conversation's game as a Swing tree, next to a side panel with a combo box of
 * conversation IDs and a read-only deviation score. Instances come only from create, which builds
 * the components, fills the combo box from MapTaskToolkit.Conversation and then selects the given
 * ID. Each selection in the combo box calls drawTree. drawTree looks up the game in the shared
 * ConversationGameMap and the conversation in the Corpus, writes the score, and swaps a new JTree
 * into the scroll pane's viewport.
 */
package com.priroto.conversationaldataviewer.maptask;

import com.priroto.yeritools.swing.SwingToolkit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.LayoutStyle;

public class ConversationTreePanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JComboBox conversationIDComboBox;
    private javax.swing.JTextField deviationScoreField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JSplitPane jSplitPane1;
    private javax.swing.JScrollPane treeScrollPane;
    
	/**
	 * Private so callers go through create. initComponents must run before yeriInit, because
	 * yeriInit fills and listens on conversationIDComboBox, which initComponents creates.
	 */
	private ConversationTreePanel() {
		initComponents();
		yeriInit();
	}
	
	/**
	 * JComboBox.setSelectedItem fires the combo box's action event, so the listener added in
	 * yeriInit draws the tree and score before the panel is returned.
	 */
	public static ConversationTreePanel create(String conversationID){
		ConversationTreePanel conversationTreePanel = new ConversationTreePanel();
		conversationTreePanel.setSelectedConversationID(conversationID);
		return conversationTreePanel;
	}

	public static void main(String[] args){
		// Opens the panel in an 800 by 600 test frame with a fixed starting conversation.
		SwingToolkit.createTestFrame(create("q1ec1"), new Dimension(800, 600)).showFrame();
	}

	private void yeriInit(){
		String[] conversationIDArray = MapTaskToolkit.Conversation.getConversationIDArray();
		for(String conversationID : conversationIDArray){
			conversationIDComboBox.addItem(conversationID);
		}
		// The listener is registered only after all IDs are added, so filling the box draws
		// nothing. The first draw comes from create, and each later selection redraws from the
		// newly selected ID.
		conversationIDComboBox.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent event) {
				String conversationID = ConversationTreePanel.this.getSelectedConversationID();
				drawTree(conversationID);
			}
		});
	}
	
	public void setSelectedConversationID(String conversationID){
		conversationIDComboBox.setSelectedItem(conversationID);
	}

	public String getSelectedConversationID() {
		return (String) conversationIDComboBox.getSelectedItem();
	}

	/**
	 * Expects an ID known to both the game map and the corpus, because getDeviationScore is called
	 * on the result of getConversation without a null check.
	 */
	protected void drawTree(String conversationID) {
		MapTaskToolkit.ConversationGameMap conversationGameMap = MapTaskToolkit.ConversationGameMap.getConversationGameMap();
		MapTaskToolkit.ConversationGame conversationGame = conversationGameMap.get(conversationID);

		MapTaskToolkit.Conversation conversation = MapTaskToolkit.Corpus.getConversation(conversationID);
        int deviationScore = conversation.getDeviationScore();
        deviationScoreField.setText(Integer.toString(deviationScore));

        // A fresh JTree is built on every call instead of updating a shared model, so expanded or
        // collapsed nodes are not kept from one selection to the next.
        JTree jTree = new JTree(conversationGame);
        
        JViewport viewport = treeScrollPane.getViewport();
        // The viewport is cleared before setView and validated after it, so the scroll pane lays
        // out the new tree in place of the old one.
        viewport.removeAll();
        viewport.setView(jTree);
        viewport.validate();
	}
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        conversationIDComboBox = new javax.swing.JComboBox();
        jLabel2 = new javax.swing.JLabel();
        deviationScoreField = new javax.swing.JTextField();
        contentPanel = new javax.swing.JPanel();
        treeScrollPane = new javax.swing.JScrollPane();

        setLayout(new java.awt.BorderLayout());

        jLabel1.setText("ConversationID:");

        jLabel2.setText("Deviation score:");

        // Read-only because only drawTree writes the score.
        deviationScoreField.setEditable(false);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Horizontally the two labels, the combo box and the score field share one column. The
        // combo box and the field start at 79 pixels wide and can stretch to fill the left side of
        // the split pane.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(deviationScoreField, GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
                    .addComponent(conversationIDComboBox, 0, 79, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2))
                .addContainerGap())
        );
        // Vertically the order is label, combo box, label, field. A bottom gap of at least 199
        // pixels absorbs any extra height, so the controls stay at the top.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(conversationIDComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deviationScoreField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(199, Short.MAX_VALUE))
        );

        // Controls go on the left; the tree's scroll pane, wrapped in contentPanel, goes on the
        // right.
        jSplitPane1.setLeftComponent(jPanel1);

        contentPanel.setLayout(new java.awt.BorderLayout());
        contentPanel.add(treeScrollPane, java.awt.BorderLayout.CENTER);

        jSplitPane1.setRightComponent(contentPanel);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);
    }
 
}
