/*
 * Tests MapTaskToolkit's analysis of the sample map-task conversations q1nc2 and q1ec1. main and
 * test1 to test3 are checked by capturing what they print, and conversations and games are checked
 * through their content for each ContentType, their XML output with the igs and ims filters, the
 * parsing of id range hrefs into moves and timed units, the landmark sets of each role and the
 * landmark transition strings. The data is reached through static lookups such as
 * Conversation.getConversation, LandmarkTimeline.get and Landmarks.get.
 */
package com.priroto.conversationaldataviewer.maptask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.ContentType;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.Conversation;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.Conversation.Role;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.ConversationGame;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.LandmarkTimeline;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.Landmarks;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.Move;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit.TimedUnit;
import com.priroto.yeritools.collections.CollectionsToolkit.BooleanOperator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class MapTaskToolkitTest {

	private static String printed(Runnable runnable) {
		// System.out is replaced by an auto-flushing buffer and put back in finally, so a runnable
		// that throws still leaves later tests printing to the console.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			runnable.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	private static List<String> ids(List<? extends Object> list) {
		List<String> ids = new ArrayList<String>();
		for (Object item : list) {
			// Anything that is not a Move is cast to TimedUnit; any other item type throws
			// ClassCastException.
			ids.add(item instanceof Move ? ((Move) item).getId() : ((TimedUnit) item).getId());
		}
		return ids;
	}

	private static Set<String> names(Set<Landmarks.Landmark> landmarks) {
		// A TreeSet makes the comparison ignore order and duplicates.
		return new TreeSet<String>(List.of(Landmarks.MapLandmarkList.getNameArray(landmarks)));
	}

	@Test
	void mainPrintsTheFeatureRowOfQ1nc2() {
		// Worked out by hand from the sample files: 6 giver and 5 follower references (the
		// follower's denial left out), TU talk 22.6 s and 13.9 s, giver runs 23.6 s over 8 (the
		// move over units 8 to 10 lasting 3.5 s), follower runs 13.8 s over 8, 11 of 25 moves by
		// the follower, one giver reference to the follower-only farmhouse, the label shares of 14
		// giver and 11 follower moves, and at most 1, 2 and 3 references to one landmark.
		String expected = "q1nc2,1,11.0,6.0,5.0,0.5454545454545454,0.45454545454545453,0.6191780821917808,"
				+ "0.3808219178082192,2.95,1.725,0.44,1.0,0.16666666666666666,"
				+ "0.42857142857142855,0.07142857142857142,0.07142857142857142,0.07142857142857142,0.0,0.0,"
				+ "0.14285714285714285,0.0,0.07142857142857142,0.0,0.07142857142857142,0.07142857142857142,0.0,"
				+ "0.0,0.09090909090909091,0.2727272727272727,0.0,0.09090909090909091,0.0,0.09090909090909091,"
				+ "0.09090909090909091,0.0,0.2727272727272727,0.09090909090909091,0.0,0.0,1.0,2.0,3.0,87";

		// strip drops the trailing line break, leaving one comma-separated row.
		String row = printed(() -> MapTaskToolkit.main(new String[0])).strip();

		assertEquals(expected, row);
		// The row has exactly one value for each feature name.
		assertEquals(MapTaskToolkit.ConversationFeatureExtractor.getNameArray().length, row.split(",").length);
	}

	@Test
	void test1PrintsALinePerConversationAndRoleOfMap1() {
		// \R matches any line break, so the split works with the platform's line separator.
		String[] lines = printed(MapTaskToolkit::test1).strip().split("\\R");

		assertEquals(4, lines.length);
		assertTrue(List.of(lines).contains("Analyzing... q1nc2.g   Participant:Catriona, Role:g, Move Count:15, "
				+ "Indicator Move Count:2, Indicator Move %:0.13333333333333333, Aban Count:1, , 22.599999999999994"));
	}

	@Test
	void test2AndTest3PrintTheSpanOfEachRealMoveOfQ1ec1() {
		// Both methods must print the same lines, one "Move: [start-end]" span for each move.
		for (Runnable test : new Runnable[] { MapTaskToolkit::test2, MapTaskToolkit::test3 }) {
			List<String> lines = List.of(printed(test).strip().split("\\R"));

			assertEquals(13 + 11, lines.size());
			assertEquals("Move: [0.0-1.4]", lines.get(0));
			// g.move.8 spans units 9 and 10.
			assertEquals("Move: [17.7-19.9]", lines.get(7));
		}
	}

	@Test
	void analysisCallsGiveTheirResults() {
		Conversation conversation = Conversation.getConversation("q1nc2");
		ConversationGame game = conversation.getConversationGame();

		// The percentage is 37.4 / 42.5 = 0.88, shown as 88.00%.
		assertEquals("Conversation [q1nc2] :87pt G[Catriona], F[Douglas] Time Duration: 37.4000/42.5000 [88.00%] ",
				conversation.getDescription());

		assertTrue(game.getContent(ContentType.TEXT).toString().startsWith("okay<br>"));
		assertTrue(game.getContent(ContentType.TEXT_ROLE).toString().contains("f: the white mountain at the top<br>"));
		assertTrue(game.getContent(ContentType.DIV_READY).toString().contains("<div class=''>okay</div>"));
		assertTrue(game.getContent(ContentType.DIV_LABEL).toString().contains("<div class='check' id='f'>the white"));
		String mapEmphasize = game.getContent(ContentType.MAP_EMPHASIZE).toString();
		assertTrue(mapEmphasize.contains("Landmark on both side: "));
		// MAP_EMPHASIZE enlarges the landmark name with font size +2 and appends the move's time
		// span in its own cell.
		assertTrue(mapEmphasize.contains("<TD class='instruct' id='g'>start at the <font size='+2'>white mountain</font></TD><TD>[0.7-2.9]</TD>"));
		// The farmhouse is only on the follower's map: the giver names it as the other's.
		assertTrue(game.getContent(ContentType.MAP_ROLE_EMPHASIZE).toString()
				.contains("right go round the <font class='landmark_yours'>farmhouse</font> then"));
		assertTrue(game.getContent(ContentType.DIRECTION_EMPHASIZE).toString()
				.contains("just over to the <font size='+2'>east</font> of it</TD></TR>"));
		for (ContentType contentType : new ContentType[] { ContentType.LABEL_BAR, ContentType.LABEL_BAR_STRUCTURE }) {
			// LABEL_BAR and LABEL_BAR_STRUCTURE both produce this empty head cell;
			// LABEL_BAR_WITH_LABEL writes the label "ready" inside it.
			assertTrue(game.getContent(contentType).toString().contains("<TD width=40 class='ready' id='head'><TD width=5>"));
		}
		assertTrue(game.getContent(ContentType.LABEL_BAR_WITH_LABEL).toString().contains("id='head'>ready<TD width=5>"));

		// The landmark at index 2 of the conversation's map list is the lake.
		Landmarks.Landmark lake = conversation.getMapLandmarkList().get(2);
		String bar = LandmarkTimeline.get("q1nc2").makeHtmlTimelineBar(lake, 600, 10).toHTML();
		// The regex collects, in order, the role id of each mark on the lake's timeline, giving
		// one giver reference and then two follower references.
		Matcher matcher = Pattern.compile("class='timeline' id='(.)' height='2'").matcher(bar);
		StringBuilder roles = new StringBuilder();
		while (matcher.find()) {
			roles.append(matcher.group(1));
		}
		assertEquals("gff", roles.toString());
		// The giver's lake reference spans units 8 to 10 and is placed at unit 8's start, 17.9 s.
		assertTrue(bar.startsWith("<TABLE class='timeline' cellpadding='0' cellspacing='0' height='600' width='10'><TR><TD height='252'>"));
	}

	@Test
	void xmlLeavesOutIgsGamesAndImsMoves() {
		ConversationGame game = Conversation.getConversation("q1ec1").getConversationGame();
		// The two filters drop igs games and ims moves from the XML: game 1 and the listed ims
		// moves must be missing below.
		String xml = game.toXML(MapTaskToolkit.igsGameFilter, MapTaskToolkit.imsMoveFilter);

		assertTrue(xml.startsWith("<?xml"));
		assertTrue(xml.contains("<game id='q1ec1.game.6'>"));
		// Each move element is followed by a line separator and then the move text ending in <br>.
		assertTrue(xml.contains("<move id='q1ec1.g.move.8'>" + System.lineSeparator() + "I don't have a waterfall but that's okay<br>"));
		assertFalse(xml.contains("q1ec1.game.1'"));
		assertFalse(xml.contains("q1ec1.g.move.13'") || xml.contains("q1ec1.f.move.6'"));
		for (Move move : game.getMoveList(MapTaskToolkit.imsMoveFilter)) {
			assertFalse(move.isIms());
		}
	}

	@Test
	void rangeHrefsResolveToEveryMoveAndTimedUnitInOrder() {
		// A ".." range includes both ends and resolves to every id between them, in order.
		assertEquals(List.of("q1nc2.g.move.8", "q1nc2.g.move.9"),
				ids(MapTaskToolkit.parseMove("id(q1nc2.g.move.8)..id(q1nc2.g.move.9)")));
		assertEquals(List.of("q1nc2.f.move.3"), ids(MapTaskToolkit.parseMove("id(q1nc2.f.move.3)")));
		// The timed units are copied into a list so that the ids come out as three units, 8 to 10.
		assertEquals(List.of("q1nc2g.8", "q1nc2g.9", "q1nc2g.10"),
				ids(new ArrayList<TimedUnit>(MapTaskToolkit.parseTimedUnit("id(q1nc2g.8)..id(q1nc2g.10)"))));

		// Units 8 to 10 are in time order, so the move's text and span are too.
		Move move = MapTaskToolkit.parseMove("id(q1nc2.g.move.7)").get(0);
		assertEquals("down to the lake and keep the lake above you", move.getContent().toString().strip().replace("<br>", ""));
		// The span runs from the first unit's start to the last unit's end: 21.4 - 17.9 = 3.5
		// seconds.
		assertEquals("[17.9-21.4]", move.getTimeString());
		assertEquals(3.5, move.getTimeDuration(), 1e-9);
		// The middle unit of the range is tagged as silence.
		assertEquals(TimedUnit.Tag.SIL, move.getTimedUnitList().get(1).getTag());
	}

	@Test
	void landmarkSetsFollowEachRolesMap() {
		Landmarks.MapLandmarkList map1 = Landmarks.get().getMapLandmarkList(1);

		assertEquals(Set.of("white mountain", "old mill", "lake", "stone bridge", "palm tree"),
				names(map1.getLandmarkSet(Role.GIVER)));
		assertEquals(Set.of("white mountain", "old mill", "lake", "farmhouse", "waterfall"),
				names(map1.getLandmarkSet(Role.FOLLOWER)));
		// AND over both roles keeps the three shared landmarks, and OR keeps all 7: the 3 shared
		// ones plus 2 found only on each map.
		assertEquals(Set.of("white mountain", "old mill", "lake"), names(map1.getLandmarkSet(Role.values(), BooleanOperator.AND)));
		assertEquals(7, map1.getLandmarkSet(Role.values(), BooleanOperator.OR).size());
		// With null roles, AND keeps every landmark and OR keeps none.
		assertEquals(7, map1.getLandmarkSet(null, BooleanOperator.AND).size());
		assertTrue(map1.getLandmarkSet(null, BooleanOperator.OR).isEmpty());

		ConversationGame game = Conversation.getConversation("q1nc2").getConversationGame();
		// The giver's one reference to a follower-only landmark counts as valid.
		assertEquals(1, game.getLandmarkReferenceCountOfOtherLandmark(Role.GIVER, MapTaskToolkit.validLandmarkReferenceFilter));
		// The follower's only reference to the giver-only stone bridge is a denial.
		assertEquals(0, game.getLandmarkReferenceCountOfOtherLandmark(Role.FOLLOWER, MapTaskToolkit.validLandmarkReferenceFilter));
		// Accepting every reference brings back the follower's denied reference, so the count
		// becomes 1.
		assertEquals(1, game.getLandmarkReferenceCountOfOtherLandmark(Role.FOLLOWER, reference -> true));
	}

	@Test
	void transitionsLinkEachReferenceToTheNextInTime() {
		Conversation conversation = Conversation.getConversation("q1nc2");
		String n = System.lineSeparator();

		// Each line names a pair of landmarks and counts the giver (G) or follower (F) steps
		// between them; a step that stays on the same landmark is left out when the argument is
		// false.
		assertEquals("white mountain->old mill: G:1" + n + "old mill->stone bridge: G:1" + n + "lake->palm tree: G:1" + n
				+ "stone bridge->farmhouse:  F:1" + n + "farmhouse->lake: G:1" + n + "palm tree->lake:  F:1" + n,
				conversation.getLandmarkTransitionString(false));
		String withIdentity = conversation.getLandmarkTransitionString(true);
		assertTrue(withIdentity.contains("lake->lake:  F:1" + n));
		assertTrue(withIdentity.contains("stone bridge->stone bridge:  F:1" + n), "a denial still counts as a step");
		// With repeated landmarks included there are 11 lines, against 6 without them.
		assertEquals(11, withIdentity.split(n).length);
	}
}
