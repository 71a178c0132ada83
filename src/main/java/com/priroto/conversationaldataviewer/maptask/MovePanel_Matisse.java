/*
 * Lays out a move panel as a fixed form: a grey-bordered, wrapping text area in the middle and a
 * bottom strip with an icon row and a right-aligned label, all on a pink background. main runs
 * test, which fills the form with a sample label, two icons and a long text. test then prints
 * component sizes before and after the SwingToolkit resizing calls and shows the panel in a test
 * frame.
 */
package com.priroto.conversationaldataviewer.maptask;

import com.priroto.yeritools.swing.SwingToolkit;
import com.priroto.yeritools.text.StringToolkit;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class MovePanel_Matisse extends javax.swing.JPanel {

	/** Creates new form */
	public MovePanel_Matisse() {
		// initComponents creates every field; yeriInit runs afterwards and does nothing.
		initComponents();
		yeriInit();
	}
	
	private void yeriInit(){
		
	}
    public static void main(String[] args) { test(); }

    private static void test(){
        MovePanel_Matisse movePanel = new MovePanel_Matisse();
        // The text area is given a 300 by 40 size before its text is set, so the resizing below
        // starts from that width.
        movePanel.contentComponent.setSize(new Dimension(300,40));
        
        movePanel.label.setText("query-n");
        
        // The same icon is added twice with a strut between. The glue added last pushes both icons
        // to the left.
        ImageIcon imageIcon = new ImageIcon("icon/aban.png");
        movePanel.iconPanel.add( new JLabel(imageIcon) );
        movePanel.iconPanel.add( Box.createHorizontalStrut(3) );
        imageIcon = new ImageIcon("icon/aban.png");
		movePanel.iconPanel.add( new JLabel(imageIcon) );
		movePanel.iconPanel.add( Box.createHorizontalGlue() );
		
        movePanel.contentComponent.setText("adsfljaldfjalsdjflajdfkjsdljlkal askdfjlasdjfajksd faljdfalkdjfla sdfkjaldkf aldsjflkad flajsdf la adsfljaldfjalsdjflajdfkjsdljlkal askdfjlasdjfajksd faljdfalkdjfla sdfkjaldkf aldsjflkad flajsdf la adsfljaldfjalsdjflajdfkjsdljlkal askdfjlasdjfajksd faljdfalkdjfla sdfkjaldkf aldsjflkad flajsdf la adsfljaldfjalsdjflajdfkjsdljlkal askdfjlasdjfajksd faljdfalkdjfla sdfkjaldkf aldsjflkad flajsdf la adsfljaldfjalsdjflajdfkjsdljlkal askdfjlasdjfajksd faljdfalkdjfla sdfkjaldkf aldsjflkad flajsdf la adsfljaldfjalsdjflajdfkjsdljlkal askdfjlasdjfajksd faljdfalkdjfla sdfkjaldkf aldsjflkad flajsdf la");
        
        // The two dumps print the sizes of the text area, the content panel and the whole panel,
        // before and after the resizing calls.
        System.out.println("Before adjust");
        System.out.println(movePanel.dump());
        
        SwingToolkit.setThisSizeByThatSize(movePanel.contentComponent, SwingToolkit.SizeType.REAL, SwingToolkit.SizeType.PREFERRED );
        SwingToolkit.reAdjustSizeFromChildren(movePanel, SwingToolkit.SizeType.REAL, SwingToolkit.SizeType.PREFERRED, new Dimension(10,12) );

        System.out.println("After adjust");
        System.out.println(movePanel.dump());
        
        // The panel is placed by hand at (10,20) in a frame whose layout is set to null.
        movePanel.setLocation(new Point(10,20));
        SwingToolkit.TestFrame testFrame = SwingToolkit.createTestFrame(movePanel, new Dimension(1000,600));
        testFrame.setLayout(null);
        testFrame.showFrame();
    }

	private String dump() {
        StringBuffer buffer = new StringBuffer();
        String newLine = StringToolkit.newLine();
        
        buffer.append("JTextArea:").append(SwingToolkit.dumpComponentSize(contentComponent)).append(newLine);
        buffer.append("ContentPanel:").append(SwingToolkit.dumpComponentSize(contentPanel)).append(newLine);
        buffer.append("MovePanel:").append(SwingToolkit.dumpComponentSize(this)).append(newLine);

        return buffer.toString();
	}
    private javax.swing.JTextArea contentComponent;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JPanel iconPanel;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel label;
    private javax.swing.JPanel labelPanel;

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        contentPanel = new javax.swing.JPanel();
        contentComponent = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        iconPanel = new javax.swing.JPanel();
        labelPanel = new javax.swing.JPanel();
        label = new javax.swing.JLabel();

        // The pink background shows through the non-opaque child panels, while the text area
        // paints its own background.
        setBackground(new java.awt.Color(255, 200, 200));
        setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        setLayout(new java.awt.BorderLayout());

        contentPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204)));
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new java.awt.BorderLayout());

        // 20 columns by 5 rows give the text area its initial preferred size. Lines wrap at
        // character boundaries, because word wrap is not enabled.
        contentComponent.setColumns(20);
        contentComponent.setEditable(false);
        contentComponent.setLineWrap(true);
        contentComponent.setRows(5);
        contentPanel.add(contentComponent, java.awt.BorderLayout.CENTER);

        add(contentPanel, java.awt.BorderLayout.CENTER);

        jPanel2.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 2, 2, 2));
        jPanel2.setOpaque(false);
        jPanel2.setLayout(new java.awt.BorderLayout());

        iconPanel.setOpaque(false);
        iconPanel.setLayout(new javax.swing.BoxLayout(iconPanel, javax.swing.BoxLayout.LINE_AXIS));
        jPanel2.add(iconPanel, java.awt.BorderLayout.CENTER);

        labelPanel.setOpaque(false);
        labelPanel.setLayout(new java.awt.BorderLayout());

        // TRAILING puts the label text at the right end of its cell, unlike the LEADING label in
        // MovePanel.
        label.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        labelPanel.add(label, java.awt.BorderLayout.CENTER);

        // In the bottom strip the icon row fills the centre and the label sits at the east edge.
        jPanel2.add(labelPanel, java.awt.BorderLayout.EAST);

        add(jPanel2, java.awt.BorderLayout.SOUTH);
    }

}
