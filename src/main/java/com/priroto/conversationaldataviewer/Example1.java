/*
 * Small standalone Swing demos; main runs only test03, which puts a label in a JRootPane and
 * covers a proportional region of it with a ShadeGlassPanel, the same glass-pane shading the
 * viewer uses. test01 opens an AWT frame with a large blue italic TextArea and ends the process
 * when it is closed. test02 defines named styles on a JTextPane and applies some of them to
 * character and paragraph ranges.
 */
package com.priroto.conversationaldataviewer;

import com.priroto.yeritools.swing.SwingToolkit;
import com.priroto.yeritools.swing.SwingToolkit.ShadeGlassPanel;
import com.priroto.yeritools.swing.SwingToolkit.TestFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

//Demonstrate an embedded TextArea.
public class Example1   extends WindowAdapter {
    public Example1() {
        Frame f = new Frame("TextArea Example");
        f.setLayout(new BorderLayout());
        TextArea text = new TextArea();
        Font font = new Font("Serif", Font.ITALIC, 20);
        text.setFont(font);
        text.setForeground(Color.blue);
        f.add(text,BorderLayout.CENTER);
        // An AWT Frame does nothing when its close box is clicked, so this listener supplies the
        // close behaviour.
        f.addWindowListener(this);
        f.setSize(400,400);
        f.setVisible(true);    
    }


    @Override
    public void windowClosing(WindowEvent evt) {
        // Ends the whole process, not just this window.
        System.exit(0);
    }

    public static void main(String[] args) {
    	test03();
    }
    
    private static void test03(){
    	JRootPane rootPane = new JRootPane();
    	JLabel comp = new JLabel("Hello World!");
    	rootPane.setContentPane(comp);
    	
        ShadeGlassPanel shadeGlassPanel = new ShadeGlassPanel();
		// x 0.1, y 0.2, width 0.3 and height 0.6 of the pane: a band from 10% to 40% across and
		// from 20% to 80% down.
		shadeGlassPanel.setProportionalShadedBounds(new Rectangle2D.Double(0.1, 0.2, 0.3, 0.6));
		rootPane.setGlassPane(shadeGlassPanel);
		// The glass pane is hidden by default and must be made visible to paint the band.
		shadeGlassPanel.setVisible(true);
    	
    	
    	SwingToolkit.createTestFrame(rootPane).showFrame();
    }
    
    private static void test02(){
    	JTextPane textPane = new JTextPane();
    	StyledDocument doc = textPane.getStyledDocument();

    	//Add some styles to the document
    	Style style;
    	
    	style = textPane.addStyle("Red", null);
    	StyleConstants.setForeground(style, Color.red);
    	 
    	// Passing the red style as the parent makes this style red as well as underlined.
    	style = textPane.addStyle("Red Underline", style); //using as parent
    	StyleConstants.setUnderline(style, true);
    	  
    	style = textPane.addStyle("24pts", null);
    	StyleConstants.setFontSize(style, 24);
    	  
    	style = textPane.addStyle("12pts", null);
    	StyleConstants.setFontSize(style, 12);
    	  
    	style = textPane.addStyle("Italic", null);
    	StyleConstants.setItalic(style, true);
    	  
    	style = textPane.addStyle("Bold Italic", null);
    	StyleConstants.setBold(style, true);
    	StyleConstants.setItalic(style, true);
    	  
    	  //Apply some of these styles to ranges of the document
    	
    	doc.setCharacterAttributes(5, 2, textPane.getStyle("Red"), true);// red text
    	// Paragraph attributes apply to the whole paragraph that contains the offset, not only to
    	// the given length.
    	doc.setParagraphAttributes(12, 1, textPane.getStyle("Italic"), true);// full line italic text
    	
    	TestFrame testFrame = SwingToolkit.createTestFrame(textPane);
    	testFrame.showFrame();
    }
    
    private static void test01(){
    	new Example1();
    }
    
}
