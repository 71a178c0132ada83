/*
 * Shows a scroll pane around a panel with no layout manager, and its main method moves a label
 * steadily down that panel to exercise resizing and scrolling. main builds the panel, shows it in
 * a test frame from SwingToolkit, then every 200 ms places the label 30 pixels lower and calls
 * SwingToolkit helpers on the content panel and the scroll pane.
 */
package com.priroto.conversationaldataviewer.maptask;

import com.priroto.yeritools.swing.SwingToolkit;
import com.priroto.yeritools.swing.SwingToolkit.SizeType;
import com.priroto.yeritools.swing.SwingToolkit.TestFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TestPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private JPanel contentPanel;
	private JScrollPane scrollPane;
	
	public static void main(String[] args) {
		System.out.println("Start! ");
		
		TestPanel testPanel = new TestPanel();
		TestFrame testFrame = SwingToolkit.createTestFrame(testPanel, new Dimension(400, 300));
		testFrame.showFrame();
		
		JLabel testLabel = new JLabel("Test");
		testLabel.setSize(100, 20);
		
		JPanel contentPanel = testPanel.getContentPanel();
		contentPanel.add(testLabel);
		
		// The loop has no exit; iteration i puts the label's top at i*30, so at i=3 it sits at
		// y=90.
		for(int i=0; true; i++) {
			System.out.println("Iteration: "+i);
			
			testLabel.setBounds(new Rectangle(0, i*30, 100, 20));
			testLabel.revalidate();
			SwingToolkit.reAdjustSizeFromChildren(contentPanel, SizeType.PREFERRED, SizeType.REAL);
			SwingToolkit.adjustScrollBar(testPanel.scrollPane, 1);
			
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public TestPanel() {
		initComponents();
	}
	
	public JPanel getContentPanel() {
		return contentPanel;
	}

	private void initComponents() {
		scrollPane = new JScrollPane();
		
		
		contentPanel = new JPanel();
		
		this.setLayout(new BorderLayout());
		// With a null layout, children keep the bounds set on them, so the label stays where
		// setBounds puts it.
		contentPanel.setLayout(null);
		
		scrollPane.setViewportView(contentPanel);
		add(scrollPane, BorderLayout.CENTER);
	}

}
