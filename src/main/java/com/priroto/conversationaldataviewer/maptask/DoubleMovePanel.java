/*
 * An empty JPanel subclass that adds no members or behaviour.
 */
package com.priroto.conversationaldataviewer.maptask;

import javax.swing.JPanel;

public class DoubleMovePanel extends JPanel {

}
