/*
 * Drives ConversationalDataViewer without a window: it loads a doctor–patient CSV with the
 * temporary keyword map, sizes the viewer, lays it out with SwingTestSupport and then inspects the
 * components it finds. The first test reads the text pane as plain text and as HTML, counts the
 * colour-name panels and timeline bars, and paints the glass pane of the bar panel to find the
 * shaded band before and after a scroll. The other tests check the HTML row of a single move,
 * layout and scrolling with nothing loaded, and loading while the static testFile field points at
 * a folder.
 */
package com.priroto.conversationaldataviewer;

import static com.priroto.conversationaldataviewer.SwingTestSupport.find;
import static com.priroto.conversationaldataviewer.SwingTestSupport.layOut;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.DoctorPatientRole;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.Move;
import com.priroto.yeritools.swing.ColorNamePanel;
import com.priroto.yeritools.swing.TimelineBarToolkit.RotateableLabel;
import com.priroto.yeritools.swing.TimelineBarToolkit.TimelineBarPanel;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConversationalDataViewerTest {

	/**
	 * The first and last rows that the band shades in the glass pane.
	 */
	private static int[] shadedRows(JRootPane barPanel) {
		// The image starts fully transparent, so any non-zero pixel in the middle column is
		// something the glass pane painted; the scan runs from top to bottom.
		Component glassPane = barPanel.getGlassPane();
		BufferedImage image = new BufferedImage(glassPane.getWidth(), glassPane.getHeight(), BufferedImage.TYPE_INT_ARGB);
		glassPane.paint(image.getGraphics());
		int first = -1;
		int last = -1;
		for (int y = 0; y < image.getHeight(); y++) {
			if (image.getRGB(glassPane.getWidth() / 2, y) != 0) {
				// first keeps the first painted row it meets, while last is overwritten on every
				// painted row and so ends on the lowest one; both stay -1 when nothing is painted.
				first = first < 0 ? y : first;
				last = y;
			}
		}
		return new int[] { first, last };
	}

	@Test
	void viewerShowsTheConversationItsBarsAndABandThatFollowsTheScroll() throws Exception {
		ConversationalDataViewer viewer = new ConversationalDataViewer();
		viewer.loadCSV(new File(DoctorPatientToolkit.DOCTOR_PATIENT_DATA_FOLDER, "2803_cleansed_Rheum.doc.txt.csv"),
				DoctorPatientToolkit.getTempKeywordMap());
		viewer.setSize(1024, 800);
		layOut(viewer);
		layOut(viewer);

		JTextPane textPane = find(viewer, JTextPane.class).get(0);
		// The document's plain text holds each role label followed by a newline and then the move
		// text, without markup.
		String text = textPane.getDocument().getText(0, textPane.getDocument().getLength());
		assertTrue(text.contains("NURSE:\nGood morning, Mrs. Alvarez."));
		String html = textPane.getText();
		// (?s) lets the dot match line breaks, so the pattern finds the bold, underlined keyword
		// anywhere in the multi-line HTML.
		assertTrue(html.matches("(?s).*<b><u>Methotrexate</u></b>.*"));
		// Four colour-name panels, one for each of the four keyword types whose bar labels are
		// checked below.
		assertEquals(4, find(viewer, ColorNamePanel.class).size());

		// The first JRootPane in the tree is the bar panel; its glass pane draws the band that the
		// helper measures.
		JRootPane barPanel = find(viewer, JRootPane.class).get(0);
		assertEquals(4, find(barPanel, TimelineBarPanel.class).size());
		List<String> labels = new ArrayList<String>();
		for (RotateableLabel label : find(barPanel, RotateableLabel.class)) {
			labels.add(label.getText());
		}
		assertTrue(labels.containsAll(List.of("SymptomName", "DiseaseName", "MedicineName", "ExaminationName")));

		int[] before = shadedRows(barPanel);
		assertTrue(before[0] <= 51, "the band starts where the bars start");
		JScrollBar scrollBar = find(viewer, JScrollPane.class).get(0).getVerticalScrollBar();
		// Half the scroll maximum moves the view far enough that the band's top must drop by more
		// than 100 rows and its bottom must move down too.
		scrollBar.setValue(scrollBar.getMaximum() / 2);
		int[] after = shadedRows(barPanel);
		assertTrue(after[0] > before[0] + 100, "the band moves down with the text");
		assertTrue(after[1] > before[1]);
	}

	@Test
	void moveRowsShowTheRoleCellThenTheTextWithKeywordsMarked() {
		new ConversationalDataViewer().loadCSV(new File(DoctorPatientToolkit.DOCTOR_PATIENT_DATA_FOLDER,
				"417_cleansed_Rheum.doc.txt.csv"), DoctorPatientToolkit.getTempKeywordMap());
		// getHtmlContent is called statically with a Move and the keyword map, so the row does not
		// depend on the conversation loaded just before.
		String row = ConversationalDataViewer.getHtmlContent(new Move(DoctorPatientRole.PATIENT,
				"A rash, then Rash again but no rashes"), DoctorPatientToolkit.getTempKeywordMap());

		assertTrue(row.contains("<TD valign='top'  width='100'><font face='verdana, arial' color='148ECB'>PATIENT:</font></TD>"));
		// Matching ignores case but keeps the original spelling in the output ("Rash" stays
		// capitalised), and only whole words count: "rashes" is left unmarked.
		assertTrue(row.contains("A <b><u>rash</u></b>, then <b><u>Rash</u></b> again but no rashes</font>"));
	}

	@Test
	void viewerLaysOutAndScrollsBeforeAnyConversationIsLoaded() {
		ConversationalDataViewer viewer = new ConversationalDataViewer();
		viewer.setSize(1024, 800);
		layOut(viewer);
		// Changing the scroll range fires the viewer's scroll handling while no conversation is
		// loaded; the test passes only if that does not throw and the conversation stays null.
		find(viewer, JScrollPane.class).get(0).getVerticalScrollBar().setMaximum(1000);

		assertEquals(null, viewer.getConversation());
	}

	@Test
	void viewerLoadsTheConversationWhereItsDebugDumpCannotBeWritten(@TempDir File folder) throws Exception {
		// testFile is private and static, so it is read and written through reflection; its value
		// is kept in dumpFile and put back in the finally block, so later tests see it unchanged
		// even if loadCSV throws.
		Field testFile = ConversationalDataViewer.class.getDeclaredField("testFile");
		testFile.setAccessible(true);
		Object dumpFile = testFile.get(null);
		// A folder cannot be opened as the dump file.
		testFile.set(null, folder);
		ConversationalDataViewer viewer = new ConversationalDataViewer();
		try {
			viewer.loadCSV(new File(DoctorPatientToolkit.DOCTOR_PATIENT_DATA_FOLDER, "417_cleansed_Rheum.doc.txt.csv"),
					DoctorPatientToolkit.getTempKeywordMap());
		} finally {
			testFile.set(null, dumpFile);
		}

		JTextPane textPane = find(viewer, JTextPane.class).get(0);
		// The text still appears although the dump could not be written to a folder.
		assertTrue(textPane.getDocument().getText(0, textPane.getDocument().getLength()).contains("DOCTOR:\nHi Mr. Chen,"));
	}
}
