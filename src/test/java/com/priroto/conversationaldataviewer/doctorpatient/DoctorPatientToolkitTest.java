/*
 * Checks DoctorPatientToolkit's role parsing, CSV reading, keyword offsets, HTML markup for each
 * ContentType, and the export done by main. Conversations come either from
 * Conversation.parseCSVFile on the sample files or from Move arrays built inline, and keyword
 * types come from getTempKeywordMap. The export test reads the pages that main writes under
 * MapTaskToolkit.todayFolder and htmlOutFolder, so it depends on those folders being writable.
 */
package com.priroto.conversationaldataviewer.doctorpatient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.Conversation;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.ContentType;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.DoctorPatientRole;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.Move;
import com.priroto.conversationaldataviewer.doctorpatient.DoctorPatientToolkit.TypeIndex;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DoctorPatientToolkitTest {

	/**
	 * The sample conversation is shared by the export test and the CSV test.
	 */
	private static final File SAMPLE = new File(DoctorPatientToolkit.DOCTOR_PATIENT_DATA_FOLDER,
			"2803_cleansed_Rheum.doc.txt.csv");

	@Test
	void exportWritesOnePagePerConversationWithTheContentTypesMarkup() throws Exception {
		// main writes one HTML page for each CSV into todayFolder/doctor_keyword and copies an
		// icon under htmlOutFolder; the assertions then read those files back from disk.
		DoctorPatientToolkit.main(new String[] { "any", "2" });

		File folder = new File(MapTaskToolkit.todayFolder, "doctor_keyword");
		String page = Files.readString(new File(folder, SAMPLE.getName() + ".html").toPath());
		assertTrue(page.startsWith("<!DOCTYPE HTML"));
		assertTrue(page.contains("<span class='names' id='MedicineName'>Methotrexate</span>"));
		// The keyword page keeps the marked names but drops the ordinary sentence text, such as
		// the greeting.
		assertFalse(page.contains("Good morning"));
		assertTrue(new File(folder, "417_cleansed_Rheum.doc.txt.csv.html").isFile());
		assertTrue(new File(MapTaskToolkit.htmlOutFolder, "icon/t_square.png").isFile());
	}

	@Test
	void roleAbbreviationsParseInAnyCaseAndNothingElseDoes() {
		// Lower-case "dr" still maps to DOCTOR, so only the abbreviations count and case does not
		// matter; the full name "DOCTOR" and null both give null.
		assertEquals(DoctorPatientRole.DOCTOR, DoctorPatientRole.parse("dr"));
		assertEquals(DoctorPatientRole.CARE_GUIDE, DoctorPatientRole.parse("CG"));
		assertNull(DoctorPatientRole.parse("DOCTOR"));
		assertNull(DoctorPatientRole.parse(null));
	}

	@Test
	void csvSkipsTheHeaderAndBlankRows() {
		List<Move> moveList = Conversation.parseCSVFile(SAMPLE).getMoveList();

		// 44 moves are left once the header row and blank rows are skipped.
		assertEquals(44, moveList.size());
		assertEquals(DoctorPatientRole.NURSE, moveList.get(0).getRole());
		assertTrue(moveList.get(0).getText().startsWith("Good morning, Mrs. Alvarez."));
		for (Move move : moveList) {
			assertFalse(move.getText().isBlank());
		}
	}

	@Test
	void keywordOffsetsRunOverAllMovesWithTheRoleLabels() {
		Conversation conversation = new Conversation(new Move[] { new Move(DoctorPatientRole.DOCTOR, "I see a rash"),
				new Move(DoctorPatientRole.PATIENT, "The rash and fever, feverish") });

		List<TypeIndex> symptoms = conversation.getTypeNameIndexListMap(DoctorPatientToolkit.getTempKeywordMap())
				.get("SymptomName");

		// DOCTOR (6) + "I see a rash" (12) + 1 = 19 before the patient's label PATIENT (7).
		assertEquals(3, symptoms.size());
		assertEquals(6 + 8, symptoms.get(0).getIndex());
		assertEquals(DoctorPatientRole.DOCTOR, symptoms.get(0).getRole());
		// The patient's move starts at 19 and its label adds 7; "rash" sits at index 4 of the
		// text, giving 30.
		assertEquals(19 + 7 + 4, symptoms.get(1).getIndex());
		// "fever" sits at index 13, giving 39; "feverish" is not counted as a whole word, so there
		// are only three hits.
		assertEquals(19 + 7 + 13, symptoms.get(2).getIndex());
		assertEquals("fever", symptoms.get(2).getWord());
		// The length repeats the per-move rule for the last move: 19 + 7 + 28 characters of text +
		// 1 = 55.
		assertEquals(19 + 7 + 28 + 1, conversation.getLengthForViewer());
	}

	@Test
	void contentTypesMarkUpAMoveEachInTheirOwnWay() {
		Move move = new Move(DoctorPatientRole.DOCTOR, "Take Prednisone for the rash");
		String medicine = "<span class='names' id='MedicineName'>Prednisone</span>";

		String text = move.getContent(ContentType.DOCTOR_TEXT);
		// DOCTOR_TEXT keeps the full sentence, wraps each keyword in a span with class 'names' and
		// the keyword type as id, and ends the move with <BR>.
		assertEquals("Take " + medicine + " for the <span class='names' id='SymptomName'>rash</span><BR>", text);

		String talkType = move.getContent(ContentType.DOCTOR_TALKTYPE);
		assertTrue(talkType.startsWith("<TABLE"));
		assertTrue(talkType.contains("<TD width='16' class='header' id='DOCTOR'>DOCTOR</TD>"));
		assertTrue(talkType.contains(medicine));

		String keyword = move.getContent(ContentType.DOCTOR_KEYWORD);
		// DOCTOR_KEYWORD writes only the medicine, padded with non-breaking spaces; neither the
		// other words nor the symptom appear.
		assertTrue(keyword.contains("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + medicine + "&nbsp;"));
		assertFalse(keyword.contains("Take") || keyword.contains("rash"));

		String noText = move.getContent(ContentType.NO_TEXT);
		// NO_TEXT puts 28 non-breaking spaces in the cell instead of the move text.
		assertTrue(noText.contains("'>" + "&nbsp;".repeat(28) + "</TD>"));
		assertFalse(noText.contains("Take"));

		String entityType = move.getContent(ContentType.DOCTOR_ENTITY_TYPE);
		// DOCTOR_ENTITY_TYPE reverses the attributes: the class is the keyword type and the id is
		// the word itself.
		assertTrue(entityType.contains("<span class='MedicineName'  id='Prednisone'>Prednisone</span>"));
		assertTrue(entityType.contains("<span class='SymptomName'  id='rash'>rash</span>"));

		Conversation conversation = new Conversation(new Move[] { move });
		// The same content type gives no HTML document wrapper for DOCTOR_TEXT, while NO_TEXT
		// closes the table, body and html tags.
		assertFalse(conversation.getContent(ContentType.DOCTOR_TEXT).contains("<HTML>"));
		assertTrue(conversation.getContent(ContentType.NO_TEXT).endsWith("</TABLE></BODY></HTML>"));
	}

	@Test
	void aRowWithAnUnknownRoleIsWrittenWithEmptyRoleCells(@TempDir File folder) throws Exception {
		File csv = new File(folder, "unknown.csv");
		// "XX" is not a known role abbreviation, yet the row is still written, with an empty id
		// and empty text in its role cell, for both content types.
		Files.writeString(csv.toPath(), "role,text\nXX,Take Prednisone\n");

		for (ContentType contentType : new ContentType[] { ContentType.DOCTOR_TALKTYPE, ContentType.DOCTOR_ENTITY_TYPE }) {
			assertTrue(Conversation.parseCSVFile(csv).getContent(contentType)
					.contains("<TD width='16' class='header' id=''></TD><TD class='content' id=''>Take "));
		}
	}
}
