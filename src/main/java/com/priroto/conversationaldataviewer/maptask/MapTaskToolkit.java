/*
 * Loads the map task corpus from its XML files (conversation list, participants, landmarks, game
 * trees, moves, timed units and landmark references) into linked Java objects, then renders
 * conversations as HTML, XML, CSV feature rows or timeline pages. Control starts at Corpus, which
 * parses the conversation list on first use; Conversation.getConversationGame asks
 * ConversationGameMap for a tree of Game nodes, whose leaves are resolved through parseMove into
 * per-speaker ConversationRoleMove objects, and each Move resolves its words through
 * parseTimedUnit into per-speaker ConversationRoleTimedUnit objects. Every per-file object sits in
 * a static cache keyed by conversation id or ConversationRoleID; the cache loads the file on its
 * first lookup and keeps the object for the rest of the process. ContentType decorates each move's
 * text and then the whole conversation, while ConversationFeatureExtractor turns one conversation
 * into a row of numbers whose order must match its column names.
 */
package com.priroto.conversationaldataviewer.maptask;

import com.mysterion.xml.XMLBoss;
import com.priroto.yeritools.CalendarToolkit;
import com.priroto.yeritools.YeriToolkit;
import com.priroto.yeritools.collections.CollectionsToolkit;
import com.priroto.yeritools.collections.MapToolkit;
import com.priroto.yeritools.csv.CSVWriter;
import com.priroto.yeritools.debug.YeriDebug;
import com.priroto.yeritools.html.HTMLToolkit;
import com.priroto.yeritools.io.FileToolkit;
import com.priroto.yeritools.math.StatisticsToolkit;
import com.priroto.yeritools.swing.SwingToolkit;
import com.priroto.yeritools.swing.TimelineBarToolkit;
import com.priroto.yeritools.text.StringToolkit;
import com.priroto.yeritools.xml.XMLToolkit;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import oracle.xml.parser.v2.XMLDocument;

import org.w3c.dom.Element;

public class MapTaskToolkit {

	/**
	 * Text hooks at three levels. Move.getContent hands the joined words of one move to the move
	 * hook, and ConversationGame.getContent hands the concatenation of all decorated moves to the
	 * conversation hook, so a style's two hooks must agree on the markup (for example rows inside
	 * a table).
	 */
	public interface ContentDecorator {
		public CharSequence getDecoratedText(Move move, CharSequence text);

		public CharSequence getDecoratedText(Game game, CharSequence text);

		public CharSequence getDecoratedText(ConversationGame conversation,
				CharSequence text);
	}

	/**
	 * Each constant is one output style. Constant order matters: getContentType maps a plain
	 * integer, read from the command line in test19, onto values(), so inserting or reordering
	 * constants changes which style an index selects.
	 */
	public enum ContentType implements ContentDecorator {
		TEXT, DIV_READY, DIV_LABEL, MAP_EMPHASIZE, MAP_ROLE_EMPHASIZE, DIRECTION_EMPHASIZE, LABEL_BAR,  LABEL_BAR_STRUCTURE,  LABEL_BAR_WITH_LABEL,  TEXT_ROLE;

		private String getLowercaseName() {
			return name().toLowerCase();
		}

		/**
		 * Index 0 selects TEXT and index 9 selects TEXT_ROLE; any index outside 0..9 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static ContentType getContentType(int index) {
			return values()[index];
		}

		/**
		 * One subfolder per style under todayFolder, named by the lowercased constant, e.g.
		 * MAP_ROLE_EMPHASIZE writes into todayFolder/map_role_emphasize/.
		 */
		public File getOutputFolder() {
			return new File(MapTaskToolkit.todayFolder, getLowercaseName()
					+ "/");
		}

		/**
		 * Page header shared by every wrapping style. It links index.css by a relative path, so
		 * the class names written by the move hook (labels, role chars, landmark_mine,
		 * landmark_yours) are only styled when that sheet sits beside the generated pages.
		 */
		private static String HTML_START = new StringBuilder(
				"<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"")
				.append("\"http://www.w3.org/TR/html4/strict.dtd\">")
				.append(StringToolkit.newLine())
				.append("<HTML>")
				.append(StringToolkit.newLine())
				.append("\t<HEAD><LINK href='index.css' rel='stylesheet' type='text/css'></HEAD>")
				.append(StringToolkit.newLine())
				.append("\t<BODY>")
				.append(StringToolkit.newLine()).toString();
		/**
		 * Closes the BODY and HTML elements that HTML_START opened; both strings are static, so
		 * all constants share them.
		 */
		private static String HTML_END = new StringBuilder("\t</BODY>")
				.append(StringToolkit.newLine()).append("</HTML>").toString();

		/**
		 * Conversation-level hook. TEXT and TEXT_ROLE return the text untouched, the DIV styles
		 * only add the page shell, and the row styles also list the landmarks on both maps and
		 * wrap everything in a TABLE, because their move hook emits bare TR rows. Every current
		 * constant has a branch, so the final null is reached only by a constant added without
		 * one.
		 */
		@Override
		public CharSequence getDecoratedText(final ConversationGame conversationGame, final CharSequence text) {
			if (this == TEXT || this == TEXT_ROLE) {
				return text;
			} else if (this == DIV_READY || this == DIV_LABEL ) {
				StringBuilder builder = new StringBuilder();
				builder.append(HTML_START);

				builder.append(text);

				builder.append(HTML_END);
				return builder.toString();
			} else if (this == MAP_EMPHASIZE || this == DIRECTION_EMPHASIZE || this == MAP_ROLE_EMPHASIZE || this == LABEL_BAR || this == LABEL_BAR_STRUCTURE || this == LABEL_BAR_WITH_LABEL) {
				StringBuilder builder = new StringBuilder();
				builder.append(HTML_START);

				Conversation conversation = conversationGame.getConversation();
				Landmarks.MapLandmarkList mapLandmarkList = conversation.getMapLandmarkList();
				// Passing every role with AND keeps landmarks whose appear count is positive on
				// both the giver's and the follower's map, the same set getCommonLandmarkList
				// builds.
				Set<Landmarks.Landmark> commonLandmarkSet = mapLandmarkList.getLandmarkSet(Conversation.Role.values(), CollectionsToolkit.BooleanOperator.AND);
				builder.append("Landmark on both side: ");

				// The counter only decides whether a separator goes before a name: {a, b, c}
				// prints as "a, b, c". The set is a HashSet, so the printed order is not fixed.
				int count = 0;
				for (Landmarks.Landmark landmark : commonLandmarkSet) {
					if (count != 0) {
						builder.append(", ");
					}
					builder.append(landmark.getName());
					++count;
				}

				// Opened here because the move hook for these styles returns one TR row per move
				// without a surrounding table.
				builder.append("<TABLE cellpadding='0' cellspacing='0'>");

				builder.append(text);

				builder.append("</TABLE>");

				builder.append(HTML_END);
				return builder.toString();
			}

			return null;
		}
		/**
		 * Game-level hook. Only LABEL_BAR_STRUCTURE changes the text, putting it in a one-row
		 * table after a 10px spacer cell and aligning it right; every other style returns the same
		 * characters as a new String.
		 */
		@Override
		public CharSequence getDecoratedText(final Game game, final CharSequence text) {
			StringBuilder builder = new StringBuilder();

			if (this == LABEL_BAR_STRUCTURE ) {
				builder.append("<TABLE cellpadding='0' cellspacing='0'>");
				builder.append("<TR>");
				builder.append("<TD width='10px'>");
				builder.append("</TD>");
				builder.append("<TD align='right'>");
			}

			builder.append(text);

			if (this == LABEL_BAR_STRUCTURE ) {
				builder.append("</TD>");
				builder.append("</TR>");
				builder.append("</TABLE>");
			}

			return builder.toString();
		}

		/**
		 * Move-level hook: turns one move's words into a line, a div or a table row. Row styles
		 * end with a cell holding the move's time span from getTimeString, e.g. "[12.5-14.0]".
		 */
		@Override
		public CharSequence getDecoratedText(final Move move, final CharSequence text) {
			StringBuilder builder = new StringBuilder();
			// Even plain text ends with a br tag so each move shows on its own line when the
			// output is viewed as HTML.
			if (this == TEXT) {
				return text + "<br>" + StringToolkit.newLine();
			} else if (this == TEXT_ROLE) {
				// Prefixes the speaker letter, e.g. "g: go to the left<br>".
				return new StringBuilder(move.getRole().getRoleString()).append(": ").append(text).append("<br>").append(StringToolkit.newLine()).toString();
			} else if (this == DIV_READY) {
				builder.append("<div class=''>").append(text).append("</div>");

				return builder.toString();
			} else if (this == DIV_LABEL ) {
				// The move label becomes the CSS class and the speaker letter the id, e.g. <div
				// class='instruct' id='g'>, so the stylesheet can colour moves by label and
				// speaker.
				builder.append("<div class='").append(move.getLabel()).append("'");
				builder.append(" id='").append(move.getRole().getRoleChar()).append("'");
				builder.append(">");

				builder.append(text);

				builder.append("</div>");

				return builder.toString();
			} else if (this == MAP_EMPHASIZE || this == MAP_ROLE_EMPHASIZE || this == LABEL_BAR || this == LABEL_BAR_STRUCTURE || this == LABEL_BAR_WITH_LABEL) {
				builder.append("<TR>");
				
				// The three label-bar styles put a 40px head cell styled by the label class in
				// front of the text, plus a 5px spacer; LABEL_BAR_WITH_LABEL also prints the label
				// name inside that head cell.
				if (this == LABEL_BAR || this == LABEL_BAR_STRUCTURE || this == LABEL_BAR_WITH_LABEL ) {
					builder.append("<TD width=40 class='").append(move.getLabel()).append("'");
					builder.append(" id='head'>");
					if (this == LABEL_BAR_WITH_LABEL ) {
						builder.append(move.getLabel());
					}
					
					builder.append("<TD width=5>");
				}
				
				builder.append("<TD class='").append(move.getLabel()).append("'");
				builder.append(" id='").append(move.getRole().getRoleChar()).append("'");
				
				builder.append(">");

				Landmarks.MapLandmarkList mapLandmarkList =  move.getMapLandmarkList();
				Conversation.Role role = move.getRole();
				// Three name lists for the move's map: every landmark, those appearing on this
				// speaker's map, and those appearing on the other speaker's map.
				String[] commonLandmarkArray = Landmarks.MapLandmarkList.getNameArray(mapLandmarkList);
				String[] myLandmarkArray = Landmarks.MapLandmarkList.getNameArray(mapLandmarkList.getLandmarkSet(role));
				String[] yourLandmarkArray = Landmarks.MapLandmarkList.getNameArray(mapLandmarkList.getLandmarkSet(role.getAnotherRole()));

				CharSequence attenuatedText;
				// MAP_EMPHASIZE enlarges every landmark name regardless of map; the other row
				// styles colour names by which speaker's map shows them.
				if (this == MAP_EMPHASIZE ) {
					attenuatedText = decorateText(text, commonLandmarkArray);
				} else {
					attenuatedText = decorateText(text, myLandmarkArray, yourLandmarkArray);
				}

				builder.append(attenuatedText);

				builder.append("</TD>");

				builder.append("<TD>");
				builder.append(move.getTimeString());
				builder.append("</TD>");

				builder.append("</TR>");

				return builder.toString();
			} else if (this == DIRECTION_EMPHASIZE) {
				builder.append("<TR><TD class='").append(move.getLabel()).append("'");
				builder.append(" id='").append(move.getRole().getRoleChar()).append("'");
				builder.append(">");

				CharSequence attenuatedText = decorateText(text, directions);
				builder.append(attenuatedText);

				builder.append("</TD></TR>");

				return builder.toString();
			}

			return null;
		}

		/**
		 * Builds one case-insensitive pattern from the names and lets StringToolkit wrap each
		 * match in a larger font tag.
		 */
		private CharSequence decorateText(final CharSequence text, final String[] stringArray) {
			Pattern pattern = StringToolkit.createPattern(stringArray, Pattern.CASE_INSENSITIVE);
			return StringToolkit.addPaddingToSubstring(text, pattern, "<font size='+2'>", "</font>");
		}
		/**
		 * Names also present on the speaker's own map are removed from the other list first, so a
		 * landmark on both maps is tagged only as landmark_mine. The second pass runs over the
		 * text already tagged by the first.
		 */
		private CharSequence decorateText(final CharSequence text, final String[] myArray, String[] yourArray) {
			yourArray = CollectionsToolkit.subtracts(yourArray, myArray);

			Pattern pattern = StringToolkit.createPattern(myArray, Pattern.CASE_INSENSITIVE);
			CharSequence replacedString = StringToolkit.addPaddingToSubstring(text, pattern, "<font class='landmark_mine'>", "</font>");

			pattern = StringToolkit.createPattern(yourArray, Pattern.CASE_INSENSITIVE);
			replacedString = StringToolkit.addPaddingToSubstring(replacedString, pattern, "<font class='landmark_yours'>", "</font>");

			return replacedString;
		}
	}

	public static final File ICON_FOLDER = new File("icon/");
	public static final File IMAGES_FOLDER = new File("images/");

	/**
	 * Every corpus path is relative to the working directory, so the program has to start in the
	 * folder that contains data/. The four subfolders below hold the per-conversation moves,
	 * timed-units, games and landmark-refs files.
	 */
	public static final File MAPTASK_DATA_FOLDER = new File(
			"data/maptaskv2-0/Data/");
	public static final File MOVES_FOLDER = new File(MAPTASK_DATA_FOLDER,
			"moves/");
	public static final File TIMED_UNIT_FOLDER = new File(MAPTASK_DATA_FOLDER,
			"timed-units/");
	public static final File GAMES_FOLDER = new File(MAPTASK_DATA_FOLDER,
			"games/");
	public static final File LANDMARK_REFERENCE_FOLDER = new File(
			MAPTASK_DATA_FOLDER, "landmark-refs/");

	

	/**
	 * One entry of the corpus file: id, map number, familiarity, deviation score and the two
	 * participants. The game tree, landmarks and durations are not stored here; each call fetches
	 * them from the static caches by id or map number. Natural order is plain string order of the
	 * id.
	 */
	public static class Conversation implements Comparable<Conversation> {

		/**
		 * Read from the deviationscore attribute; used by ConversationDeviationScoreComparator and
		 * printed by getDescription.
		 */
		private int deviationScore;
		private String ID;

		private Participants.Participant giver;
		private Participants.Participant follower;

		/**
		 * Map number taken from the map attribute with its first character dropped; it keys
		 * Corpus.getMapMap and Landmarks.getMapLandmarkList.
		 */
		private int mapId;
		private boolean familiar;

		/**
		 * Declaration order GIVER then FOLLOWER fixes the ordinals 0 and 1 that the rest of the
		 * code uses as array indices (reference counts, label counts, feature columns, "G:" and
		 * "F:" in TransitionInfo), so reordering the constants silently swaps those columns.
		 */
		public enum Role {
			GIVER, FOLLOWER;

			/**
			 * Any character other than lowercase 'f' maps to GIVER, including 'g', 'F' and a stray
			 * character.
			 */
			public static Role getRole(final char c) {
				if (c == 'f') {
					return FOLLOWER;
				} else {
					return GIVER;
				}
			}

			public static int size() {
				return values().length;
			}

			public Role getAnotherRole() {
				if (this == FOLLOWER) {
					return GIVER;
				} else {
					return FOLLOWER;
				}
			}

			/**
			 * Unlike the char version, this one ignores case and returns null for anything other
			 * than f or g.
			 */
			public static Role getRole(final String roleString) {
				if (roleString.equalsIgnoreCase("f")) {
					return FOLLOWER;
				} else if (roleString.equalsIgnoreCase("g")) {
					return GIVER;
				}

				return null;
			}

			public char getRoleChar() {
				if (this == GIVER) {
					return 'g';
				} else {
					return 'f';
				}
			}

			/**
			 * The single letter used in file names and ids, e.g. "q1ec1.g.moves.xml" for the giver
			 * of q1ec1.
			 */
			public String getRoleString() {
				return Character.toString(getRoleChar());
			}

			@Override
			public String toString() {
				return this.getRoleString();
			}
		}
		
		/**
		 * Returns "mapId,depth," with a trailing comma. Depth is DefaultMutableTreeNode.getDepth
		 * of the game tree, the number of levels from the root to its deepest leaf, e.g. 2 for
		 * conversation, game, move.
		 */
		public StringBuffer getConversationFeatures() {
			StringBuffer buffer = new StringBuffer();
			
			ConversationGame game = this.getConversationGame();
			
			buffer.append(this.getMapId()).append(',');
			buffer.append(game.getDepth()).append(',');
			
			return buffer;
		}
		
		/**
		 * References that arrived at one landmark right after another, collected by
		 * getLandmarkTransitionMatrix into a single matrix cell.
		 */
		public static class TransitionInfo extends ArrayList<LandmarkReference> {

			private static final long serialVersionUID = 1L;
			
			/**
			 * Counts references by role ordinal, then prints slot 0 as G and slot 1 as F: 2 giver
			 * and 0 follower references give "G:2", 1 and 3 give "G:1 F:3", and follower-only
			 * gives " F:3" with a leading space.
			 */
			public String getInfoString() {
				int[] count = new int[Role.size()];
				Arrays.fill(count, 0);
				for (LandmarkReference reference: this) {
					count[reference.getRole().ordinal()]++;
				}
				
				StringBuilder sb = new StringBuilder();
				if (count[0] > 0) {
					sb.append("G:").append(count[0]);
				}
				if (count[1] > 0) {
					sb.append(" F:").append(count[1]);
				}
				
				return sb.toString();
			}
			
		}
		
		/**
		 * Walks the conversation's references in start-time order (both speakers merged by
		 * getAll), skips those without a landmark, and adds each reference to cell [previous
		 * landmark index][its landmark index]. Example with A at index 0 and B at index 1,
		 * references A, B, A: cell [0][1] holds the B reference and cell [1][0] the second A.
		 * Repeated mentions land on the diagonal; cells never reached stay null.
		 */
		public TransitionInfo[][] getLandmarkTransitionMatrix() {
			ConversationGame conversationGame = this.getConversationGame();
			Landmarks.MapLandmarkList mapLandmarkList = this.getMapLandmarkList();
			List<LandmarkReference> referenceList = conversationGame.getLandmarkReferenceList();
			

			{
				// Dumps the reference list one per line through the debug channel 'a'; the braces
				// only limit the scope of s.
				String s = CollectionsToolkit.toString(referenceList, CollectionsToolkit.ListStringType.VERTICAL);
				YeriDebug.getYeriDebug().traceln('a', s);
			}
			
			int size = mapLandmarkList.size();
			TransitionInfo[][] result = new TransitionInfo[size][size];
			int prevIndex = -1;
			for (final LandmarkReference reference: referenceList) {
				final Landmarks.Landmark encounteredLandmark = reference.getLandmark();
				if (encounteredLandmark == null) {
					continue ;
				}
				
				// indexOf compares by Landmark.equals, i.e. by landmark id; a landmark not on this
				// map gives -1.
				int encounteredIndex = mapLandmarkList.indexOf(encounteredLandmark);
				if (prevIndex >= 0) {
					TransitionInfo info = null;
					// An index outside the matrix prints both indices, the landmark and the
					// reference id, then ends the whole JVM with status -1, so no exception
					// reaches the caller.
					try {
						info = result[prevIndex][encounteredIndex];
					} catch (ArrayIndexOutOfBoundsException e) {
						System.out.println("prevIndex: " + prevIndex);
						System.out.println("currentIndex: " + encounteredIndex);
						System.out.println("currentLandmark: " + encounteredLandmark);
						System.out.println("landmarkReference.getId(): " + reference.getId());
						
 
						System.exit(-1);
						
					}
					
					
					if (info == null) {
						info = new TransitionInfo();
						result[prevIndex][encounteredIndex] = info;
					}
					info.add(reference);
				}
				
				
				// Updated even when the index is -1; the next reference then counts as having no
				// predecessor and starts a fresh chain.
				prevIndex = encounteredIndex;
			}
			
			
			return result;
		}
		
		/**
		 * One line per non-empty cell, rows in map list order, formatted "from->to: G:n F:m". With
		 * includeIdentity false, diagonal cells (the same landmark mentioned twice in a row) are
		 * left out.
		 */
		public String getLandmarkTransitionString(boolean includeIdentity) {
			StringBuilder sb = new StringBuilder();
			
			TransitionInfo[][] array = getLandmarkTransitionMatrix();
			
			Landmarks.MapLandmarkList list = this.getMapLandmarkList();
			int size = this.getMapLandmarkList().size();
			
			for (int prevIndex = 0; prevIndex < size; ++prevIndex) {
				for (int currentIndex = 0; currentIndex < size; ++currentIndex) {
					if (!includeIdentity) {
						if (prevIndex == currentIndex) {
							continue ;
						}
					}
					
					TransitionInfo referenceList = array[prevIndex][currentIndex];
					if (referenceList == null) {
						continue ;
					}
					
					int referenceCount = referenceList.size();
					if (referenceCount == 0) {
						continue ;
					}
					
					sb.append(list.get(prevIndex).getName()).append("->");
					sb.append(list.get(currentIndex).getName()).append(": ");
					sb.append(referenceList.getInfoString()).append( StringToolkit.newLine());
				}
			}
			
			return sb.toString();
		}
		
		/**
		 * Looked up on the shared Landmarks singleton, which loads the landmarks file on first
		 * use; a map number missing from that file gives null.
		 */
		public Landmarks.MapLandmarkList getMapLandmarkList() {
			return Landmarks.get().getMapLandmarkList(this.getMapId());
		}

		/**
		 * Loads this speaker's timed-units file on first use and sums end minus start of its
		 * units; a null tag sums every unit, otherwise only units of that tag.
		 */
		public double getConversationTimeDurationOfRole(TimedUnit.Tag tag, Role role) {
			ConversationRoleID id = new ConversationRoleID(this.getID(), role);
			ConversationRoleTimedUnit timedUnit = ConversationRoleTimedUnitMap.getConversationRoleTimedUnitMap().get(id);
			
			return timedUnit.getTotalDurationTime(tag);
		}
		
		/**
		 * Fills one total per role in Role.values() order and returns the entry whose index
		 * CollectionsToolkit.getMinMaxIndex reports at position 1.
		 */
		public double getConversationTimeDuration(TimedUnit.Tag tag) {
			double[] timeDurationArray = new double[Role.size()];
			Role[] roles = Role.values();
			// The array has one slot per role, indexed like Role.values().
			for (int i = 0; i < roles.length; ++i) {
				Role role = roles[i];
				
				timeDurationArray[i] = this.getConversationTimeDurationOfRole(tag, role);
			}
			
			int minMaxIndex = CollectionsToolkit.getMinMaxIndex(timeDurationArray)[1];
			return timeDurationArray[minMaxIndex];
		}

		/**
		 * Produces "Conversation [id] :score pt G[name], F[name] Time Duration: valid/total
		 * [pct%]". Valid time sums the spans of non-ims moves, total runs from the first leaf
		 * move's start to the last leaf move's end, so valid 450 and total 600 give 75. A total of
		 * 0 yields Infinity or NaN because the division is on doubles.
		 */
		public String getDescription() {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Conversation [").append(this.getID()).append("] :")
					.append(this.getDeviationScore()).append("pt").append(" ");
			buffer.append("G[").append(this.getGiver().getName()).append("]");
			buffer.append(", F[").append(this.getFollower().getName()).append(
					"]").append(" ");

			ConversationGame game = this.getConversationGame();

			double timeDuration = game.getTimeDuration();
			double validTimeDuration = game.getValidTimeDuration();
			String timeDurationString = StatisticsToolkit.getRoundedString(
					timeDuration, -4);
			String validTimeDurationString = StatisticsToolkit.getRoundedString(
					validTimeDuration, -4);
			String percentageString = StatisticsToolkit.getRoundedString(
					(validTimeDuration * 100) / timeDuration, -2);

			buffer.append("Time Duration: ").append(validTimeDurationString)
					.append("/").append(timeDurationString);
			
			buffer.append(" [").append(percentageString).append("%]").append(" ");

			return buffer.toString();
		}

		private static String[] conversationIDArray = null;

		/**
		 * Builds the id list once: 'q', quadrant 1 to 8, 'e' then 'n', 'c', number 1 to 8, i.e. 8
		 * × 2 × 8 = 128 ids. Index 0 is "q1ec1", index 8 "q1nc1", index 16 "q2ec1". The cached
		 * array itself is returned, so a caller that writes into it changes every later result.
		 */
		public static String[] getConversationIDArray() {
			if (conversationIDArray == null) {
				conversationIDArray = new String[16 * 8];
				int index = 0;

				for (int quadrant = 1; quadrant <= 8; quadrant++) {
					char[] eyeArray = { 'e', 'n' };
					for (char eye : eyeArray) {
						for (int conversationNumber = 1; conversationNumber <= 8; ++conversationNumber) {
							StringBuffer buffer = new StringBuffer();
							buffer.append('q').append(quadrant).append(eye)
									.append('c').append(conversationNumber);

							conversationIDArray[index++] = buffer.toString();
						}
					}
				}
			}

			return conversationIDArray;
		}

		/**
		 * Delegates to Corpus, which parses the corpus file on first call; an unknown id returns
		 * null.
		 */
		public static Conversation getConversation(final String id) {
			return Corpus.getConversation(id);
		}

		/**
		 * The first request for an id parses its games file and every moves and timed-units file
		 * it refers to; ConversationGameMap keeps the tree, so later calls return the same object.
		 */
		public ConversationGame getConversationGame() {
			final String conversationID = this.getID();
			final ConversationGameMap gameMap = ConversationGameMap
					.getConversationGameMap();
			return gameMap.get(conversationID);
		}

		/**
		 * The map number is the map attribute without its first character, whatever that character
		 * is. Any familiar value other than n or N counts as familiar. deviationscore must be an
		 * integer, otherwise parseInt throws NumberFormatException.
		 */
		public Conversation(final Element e) {
			ID = e.getAttribute("id");
			final String mapID = e.getAttribute("map");
			mapId = Integer.parseInt(mapID.substring(1));
			String familiarString = e.getAttribute("familiar");
			familiar = !familiarString.equalsIgnoreCase("n");
			deviationScore = Integer
					.parseInt(e.getAttribute("deviationscore"));

			final List<Element> participantList = XMLToolkit
					.getChildElements(e);
			// Each child names one participant. The participant number is the six characters that
			// end one before the last, which drops a closing parenthesis: for "x#id(abc123)",
			// length 12, substring(5, 11) is "abc123". An href shorter than 7 characters throws.
			for (final Element participant : participantList) {
				final String role = participant.getAttribute("role");
				final String aHref = participant.getAttribute("href");
				final int length = aHref.length();
				final String participantNumberString = aHref.substring(
						length - 7, length - 1);

				final Participants.Participant participantObject = Participants
						.getParticipant(participantNumberString);

				// A role attribute other than f or g makes getRole return null and lands in the
				// giver branch; a second child with the same role overwrites the first.
				if (Role.getRole(role) == Role.FOLLOWER) {
					follower = participantObject;
				} else {
					giver = participantObject;
				}
			}
		}

		public int getDeviationScore() {
			return deviationScore;
		}

		public String getID() {
			return this.ID;
		}

		public int getMapId() {
			return mapId;
		}

		public boolean isFamiliar() {
			return familiar;
		}

		/**
		 * Reads the third character of the id: "q3ec2" is eye contact, "q3nc2" is not.
		 */
		public boolean isEyecontact() {
			if (ID.charAt(2) == 'e') {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Reads the second character as a digit, so "q7nc2" gives 7; it only handles single-digit
		 * quadrants.
		 */
		public int getQuad() {
			return ID.charAt(1) - '0';
		}

		public Participants.Participant getGiver() {
			return giver;
		}

		public Participants.Participant getFollower() {
			return follower;
		}

		public Participants.Participant getParticipant(final Role role) {
			if (role == Role.FOLLOWER) {
				return getFollower();
			} else {
				return getGiver();
			}
		}

		@Override
		public int compareTo(final Conversation other) {
			return this.getID().compareTo(other.getID());
		}

	}

	/**
	 * Key of every per-speaker cache (moves, timed units, landmark references). equals and
	 * hashCode both use the conversation id and the role, so two instances built from the same
	 * strings find the same cached entry.
	 */
	public static class ConversationRoleID {
		private String conversationID;
		private Conversation.Role role;

		public ConversationRoleID(final String conversationID,
				final Conversation.Role role) {
			this.conversationID = conversationID;
			this.role = role;
		}

		/**
		 * Parses the "conversation.role" form: text before the first dot and the last character as
		 * role letter, e.g. "q1ec1.f" gives q1ec1 and FOLLOWER. A string without a dot makes
		 * substring(0, -1) throw StringIndexOutOfBoundsException.
		 */
		public ConversationRoleID(final String conversationRoleIDString) {
			final int dotIndex = conversationRoleIDString.indexOf('.');
			this.conversationID = conversationRoleIDString
					.substring(0, dotIndex);

			this.role = Conversation.Role.getRole(conversationRoleIDString
					.charAt(conversationRoleIDString.length() - 1));
		}

		public String getConversationID() {
			return conversationID;
		}

		public Conversation.Role getRole() {
			return role;
		}

		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof ConversationRoleID)) {
				return false;
			}

			final ConversationRoleID conversationRoleID = (ConversationRoleID) o;
			if (!this.getConversationID().equals(
					conversationRoleID.getConversationID())) {
				return false;
			}

			// Roles are enum constants, so identity comparison is enough here.
			if (this.getRole() != conversationRoleID.getRole()) {
				return false;
			}

			return true;
		}

		@Override
		public int hashCode() {
			return Objects.hash(conversationID, role);
		}

		/**
		 * "q1ec1.g" form, used in moves, timed-units and landmark-refs file names.
		 */
		public String getString() {
			return new StringBuilder(this.conversationID).append(".").append(
					this.role.getRoleString()).toString();
		}

		/**
		 * The same pair without the dot, e.g. "q1ec1g", which begins every timed-unit id of that
		 * speaker.
		 */
		public String getTimedUnitPrefix() {
			return new StringBuilder(this.conversationID).append(
					this.role.getRoleString()).toString();
		}

		@Override
		public String toString() {
			return this.getString();
		}

		/**
		 * Builds the name from the conversation id alone, e.g. "q1ec1.timed-units.xml";
		 * ConversationRoleTimedUnit.getFile builds its own name with the role,
		 * "q1ec1.g.timed-units.xml".
		 */
		public static File getTimedUnitFile(final String conversationID) {
			final String returnValue = new StringBuilder(conversationID)
					.append(".timed-units.xml").toString();
			return new File(MapTaskToolkit.TIMED_UNIT_FOLDER, returnValue);
		}
	}

	/**
	 * Static lookup over the participants file, parsed on the first getParticipant call; the id
	 * map and the name map are always filled together by the same loop.
	 */
	public static class Participants {
		private static final long serialVersionUID = 1L;

		public static class Participant {
			private int age;
			private String name;
			private String ID;
			private Gender gender;

			private String birthplace;
			private String category;

			public enum Gender {
				M, F;

				/**
				 * Anything other than f or F, including an empty value, becomes M.
				 */
				public static Gender getGender(final String genderString) {
					if (genderString.equalsIgnoreCase("f")) {
						return F;
					} else {
						return M;
					}
				}

				@Override
				public String toString() {
					if (this == M) {
						return "m";
					} else {
						return "f";
					}
				}
			}

			/**
			 * age must be an integer or parseInt throws; the other attributes are stored as read.
			 */
			public Participant(final Element e) {
				name = e.getAttribute("name");
				age = Integer.parseInt(e.getAttribute("age"));
				ID = e.getAttribute("id");
				gender = Gender.getGender(e.getAttribute("gender"));
				birthplace = e.getAttribute("birthplace");
				category = e.getAttribute("category");
			}

			public int getAge() {
				return age;
			}

			public String getName() {
				return name;
			}

			public String getID() {
				return ID;
			}

			public Gender getGender() {
				return gender;
			}

			public String getBirthplace() {
				return birthplace;
			}

			public String getCategory() {
				return category;
			}
		}

		private static Map<String, Participant> idMap = null;
		private static MapToolkit.CollectionMap<String, Participant> nameMap = null;

		/**
		 * Rebuilds both maps from scratch. A repeated id keeps the last participant in idMap,
		 * while nameMap collects every participant under its name. A read failure is rethrown
		 * unchecked.
		 */
		private static void parseParticipantsFile() {
			idMap = new MapToolkit.CompareByEqualsMap<String, Participant>();
			nameMap = new MapToolkit.CollectionMap<String, Participant>();

			File file = new File(MAPTASK_DATA_FOLDER,
					"corpus-resources/maptask-participants.xml");
			XMLDocument document = null;

			try {
				document = XMLBoss.XMLFromFile(file);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

			Element root = document.getDocumentElement();

			for (Element e : XMLToolkit.getChildElements(root)) {
				Participant participant = new Participant(e);
				idMap.put(participant.getID(), participant);

				nameMap.putItem(participant.getName(), participant);
			}
		}

		/**
		 * Only idMap is checked, but parseParticipantsFile always sets both maps, so the file is
		 * parsed at most once.
		 */
		private static Map<String, Participant> getParticipantMap() {
			if (idMap == null) {
				parseParticipantsFile();
			}
			return idMap;
		}

		public static Participant getParticipant(final String id) {
			return getParticipantMap().get(id);
		}

		private Participants() {

		}
	}

	/**
	 * Two indexes over the same Conversation objects, by id and by map number, both filled by one
	 * parse of the corpus file.
	 */
	public static class Corpus {
		private static final long serialVersionUID = 1L;
		private static Map<String, Conversation> idMap = null;

		protected static Map<String, Conversation> getIdMap() {
			if (idMap == null) {
				parseCorpus();
			}
			return idMap;
		}

		public static Conversation getConversation(final String id) {
			return getIdMap().get(id);
		}

		public static List<Conversation> getAllConversationList() {
			final Collection<Conversation> conversationCollection = getIdMap()
					.values();
			List<Conversation> allConversationList = new ArrayList<Conversation>();
			allConversationList.addAll(conversationCollection);

			return allConversationList;
		}

		private static MapToolkit.CollectionMap<Integer, Conversation> mapMap = null;

		/**
		 * Whichever getter runs first triggers parseCorpus, which sets idMap and mapMap together,
		 * so the corpus file is parsed once.
		 */
		protected static MapToolkit.CollectionMap<Integer, Conversation> getMapMap() {
			if (mapMap == null) {
				parseCorpus();
			}
			return mapMap;
		}

		/**
		 * The conversations recorded on that map number, as grouped by parseCorpus.
		 */
		public static Collection<Conversation> getConversationCollection(
				final int mapNumber) {
			return getMapMap().get(mapNumber);
		}

		public static Set<Integer> getMapIDSet() {
			return getMapMap().keySet();
		}

		private Corpus() {
		}

		/**
		 * Takes the "conversation.role" form, e.g. "q2nc3.f" returns the follower of q2nc3. A role
		 * part other than f or g gives a null role, and Conversation.getParticipant then returns
		 * the giver.
		 */
		public static Participants.Participant getParticipant(final String moveMapIDSuffix) {
			final int dotIndexOf = moveMapIDSuffix.indexOf('.');
			final String conversationID = moveMapIDSuffix
					.substring(0, dotIndexOf);
			final String roleID = moveMapIDSuffix.substring(dotIndexOf + 1);
			return getConversation(conversationID).getParticipant(
					Conversation.Role.getRole(roleID));
		}

		/**
		 * The corpus root's direct children are the conversation elements; each is parsed into a
		 * Conversation and registered under its id and its map number. A read failure is rethrown
		 * unchecked.
		 */
		private static void parseCorpus() {
			File file = new File(MAPTASK_DATA_FOLDER,
					"corpus-resources/maptask-corpus.xml");
			XMLDocument document = null;

			try {
				document = XMLBoss.XMLFromFile(file);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

			idMap = new MapToolkit.CompareByEqualsMap<String, Conversation>();
			mapMap = new MapToolkit.CollectionMap<Integer, Conversation>();
			final Element root = document.getDocumentElement();

			for (final Element e : XMLToolkit.getChildElements(root)) {
				final Conversation conversation = new Conversation(e);
				final String id = conversation.getID();
				final int map = conversation.getMapId();

				idMap.put(id, conversation);

				mapMap.putItem(map, conversation);
			}
		}
	}

	/**
	 * One game in a conversation's game tree. Children are either nested Game nodes or plain
	 * DefaultMutableTreeNode leaves whose user object is a Move; the node's own user object is the
	 * game id string, which is what a JTree shows.
	 */
	public static class Game extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;
		private String id;
		/**
		 * The defaults on these fields are replaced in the constructor, which reads every
		 * attribute unconditionally.
		 */
		private String type = "uncodable";
		private Conversation.Role initiator;
		private String em;
		private boolean meta = false;
		private boolean aban = false;
		private boolean igs;

		private List<Object> elements = new ArrayList<Object>();

		public boolean isAban() {
			return aban;
		}

		public boolean isMeta() {
			return meta;
		}

		public double getDoubleId() {
			// Everything from index 11 of the game ID must parse as a double. getNumber returns the
			// same value.
			String numberString = id.substring(11);
			return Double.parseDouble(numberString);
		}

		public String getId() {
			return this.id;
		}

		public double getNumber() {
			return this.getDoubleId();
		}

		/**
		 * Builds the subtree recursively: a nested game element becomes a child Game through this
		 * same constructor, and any other child becomes one leaf per move it points at. igs is
		 * true when the element's tag is igs.
		 */
		public Game(final Element e) {
			id = e.getAttribute("id");
			YeriDebug.getYeriDebug().traceln('a',
					"Creating Game... '" + id + "'");
			this.setUserObject(id);

			final String initiatorString = e.getAttribute("initiator");
			// DOM getAttribute returns an empty string rather than null for a missing attribute,
			// so this test always passes and getRole("") leaves initiator null.
			if (initiatorString != null) {
				this.initiator = Conversation.Role.getRole(initiatorString);
			}

			type = e.getAttribute("type");
			meta = Boolean.parseBoolean(e.getAttribute("meta"));
			aban = Boolean.parseBoolean(e.getAttribute("aban"));

			em = e.getAttribute("em");
			igs = e.getTagName().equalsIgnoreCase("igs");

			final List<Element> childElementList = XMLToolkit
					.getChildElements(e);
			for (final Element childElement : childElementList) {
				for (DefaultMutableTreeNode node : analyzeElement(childElement)) {
					this.add(node);
				}
			}
		}

		/**
		 * The href part after '#' goes to parseMove; without a '#', indexOf gives -1 and the whole
		 * href is used.
		 */
		private List<DefaultMutableTreeNode> analyzeElement(final Element e) {
			final String tagName = e.getTagName();

			List<DefaultMutableTreeNode> returnValue = new ArrayList<DefaultMutableTreeNode>();
			if (tagName.equals("game")) {
				final Game game = new MapTaskToolkit.Game(e);
				returnValue.add(game);
			} else {
				final String aHref = e.getAttribute("href");
				final int poundSignIndex = aHref.indexOf('#');
				final String pureAHref = aHref.substring(poundSignIndex + 1);
				List<Move> moveList = parseMove(pureAHref);
				for (Move move : moveList) {
					final DefaultMutableTreeNode node = new DefaultMutableTreeNode(
							move);
					returnValue.add(node);
				}
			}

			return returnValue;
		}

		public Conversation.Role getInitiator() {
			return initiator;
		}

		public String getType() {
			return type;
		}

		public String getEm() {
			return em;
		}

		public boolean isIgs() {
			return igs;
		}

		public List<Object> getElements() {
			return elements;
		}

		/**
		 * Writes a game element whose children follow the tree order. A game rejected by
		 * gameFilter drops its whole subtree, a move rejected by moveFilter drops only that move;
		 * both filters must be non-null because accept is called on them.
		 */
		public String toXML(CollectionsToolkit.Filter<Game> gameFilter,
				CollectionsToolkit.Filter<Move> moveFilter) {
			StringBuilder sb = new StringBuilder();
			final String newLine = StringToolkit.newLine();
			sb.append("<game id='").append(getId()).append("'>").append(
					newLine);

			for (int ii = 0, size = this.getChildCount(); ii < size; ++ii) {
				TreeNode child = this.getChildAt(ii);
				if (child instanceof Game) {
					Game game = (Game) child;
					if (gameFilter.accept(game)) {
						sb.append(game.toXML(gameFilter, moveFilter)).append(
								newLine);
					}
				} else if (child instanceof DefaultMutableTreeNode) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) child;
					Object object = node.getUserObject();
					if (object instanceof Move) {
						Move move = (Move) object;
						if (moveFilter.accept(move)) {
							sb.append(move.toXML()).append(newLine);
						}
					}
				}
			}

			sb.append("</game>").append(newLine);

			return sb.toString();
		}

	}

	/**
	 * The anchor has the form id(...), optionally id(a)..id(b). Characters 3 to 9, right after
	 * "id(", are the 7-character speaker key, e.g. "q1ec1.g", which selects that speaker's moves
	 * file. A range returns the moves from a through b inclusive; a single id returns a
	 * one-element list that holds null when the id is unknown.
	 */
	public static List<Move> parseMove(final String ahref) {
		final ConversationRoleID conversationRoleID = new ConversationRoleID(
				ahref.substring(3, 10));
		final ConversationRoleMoveMap conversationRoleMoveMap = ConversationRoleMoveMap
				.getConversationMoveMap();

		final ConversationRoleMove conversationRoleMove = conversationRoleMoveMap
				.get(conversationRoleID);

		List<Move> returnValue = null;
		if (ahref.contains("..")) {
			final String[] remains = ahref.split("\\.\\.");

			final String firstID = StringToolkit.getInsideOfParentheses(
					remains[0], '(', ')');
			final String lastID = StringToolkit.getInsideOfParentheses(
					remains[1], '(', ')');

			returnValue = conversationRoleMove.getMoveList(firstID, lastID);
		} else {
			List<Move> moveList = new ArrayList<Move>();
			final String moveIDString = StringToolkit.getInsideOfParentheses(
					ahref, '(', ')');

			final Move move = conversationRoleMove.getMove(moveIDString);
			moveList.add(move);

			returnValue = moveList;
		}

		// for debugging
		for (Move move: returnValue){
			// Null moves are only reported; they stay in the returned list and become leaves with
			// a null user object.
			if (move == null){
				System.out.println("[null]");
			}
		}
		return returnValue;
	}

	/**
	 * One dialogue move from a speaker's moves file. Its words and times come from the timed units
	 * its first child points at. The first 7 characters of the id are the speaker key and the
	 * first 5 the conversation id; the part from index 13 on is parsed as a number for ordering.
	 */
	public static class Move implements Comparable<Move> {

		private String id;
		private String label = null;
		private boolean aban = false;
		private boolean meta = false;

		private boolean ims;
		private boolean cont = false;
		private boolean interf = false;
		private String rep = "none";

		private List<TimedUnit> timedUnitList = null;

		/**
		 * Loads, or reuses, the speaker's landmark-reference list and keeps references whose first
		 * timed unit is in this move's units. contains relies on TimedUnit's inherited identity
		 * equality; it matches because both sides take their units from the same cached
		 * ConversationRoleTimedUnit.
		 */
		public List<LandmarkReference> getLandmarkReferenceList() {
			YeriDebug.getYeriDebug().traceln(
					'a',
					"Move::getLandmarkReferenceList() @ "
							+ this.getId());

			List<LandmarkReference> landmarkReferenceList = new ArrayList<LandmarkReference>();

			ConversationRoleLandmarkReference crlr = ConversationRoleLandmarkReference.get(this.getConversationRoleID());
			for (LandmarkReference landmarkReference : crlr) {
				TimedUnit startTimedUnit = landmarkReference.getStartTimedUnit();
				if (this.timedUnitList.contains(startTimedUnit)) {
					landmarkReferenceList.add(landmarkReference);
				}
			}

			return landmarkReferenceList;
		}

		/**
		 * The constructor sorts the units by start time, so the first entry holds the start and
		 * the last the end; an empty list throws IndexOutOfBoundsException.
		 */
		public double getStartTime() {
			return TimedUnit.getStartTime(this.getTimedUnitList());
		}

		public double getEndTime() {
			return TimedUnit.getEndTime(this.getTimedUnitList());
		}

		/**
		 * The span from first start to last end, gaps included: units [1.0-2.5], [2.5-3.0] and
		 * [3.2-4.0] give 3.0.
		 */
		public double getTimeDuration() {
			List<TimedUnit> timedUnitList = this.getTimedUnitList();
			return TimedUnit.getTimeDuration(timedUnitList);
		}

		public String getTimeString() {
			return TimedUnit.getTimeString(this.getTimedUnitList());
		}

		public boolean isIms() {
			return ims;
		}

		public boolean isCont() {
			return cont;
		}

		public boolean isInterf() {
			return interf;
		}

		public String getRep() {
			return rep;
		}

		public boolean isAban() {
			return aban;
		}

		public boolean isMeta() {
			return meta;
		}

		public String getId() {
			return id;
		}

		public List<TimedUnit> getTimedUnitList() {
			return timedUnitList;
		}

		public String getLabel() {
			return label;
		}

		/**
		 * Cuts the first 7 characters, e.g. an id beginning "q1ec1.f" gives q1ec1 and FOLLOWER.
		 */
		public ConversationRoleID getConversationRoleID() {
			return new ConversationRoleID(this.getId()
					.substring(0, "q1ec1.g".length()));
		}

		public String getParentConversationID() {
			return this.getId().substring(0, "q1ec1".length());
		}

		public Landmarks.MapLandmarkList getMapLandmarkList() {
			return this.getParentConversation().getMapLandmarkList();
		}

		/**
		 * get parent Conversation
		 * 
		 * @return Conversation
		 */
		public Conversation getParentConversation() {
			// Cuts the first 5 characters of the move id and looks that conversation up in Corpus.
			final String parentConversationID = this.getParentConversationID();
			return Conversation.getConversation(parentConversationID);
		}

		public Conversation.Role getRole() {
			return this.getConversationRoleID().getRole();
		}

		@Override
		public String toString() {
			return getId();
		}

		public CharSequence getText() {
			return this.getContent(ContentType.TEXT);
		}

		public CharSequence getContent() {
			return this.getContent(ContentType.TEXT);
		}

		/**
		 * Joins only TU units with single spaces, skipping silence and noise: units TU "go", SIL,
		 * TU "left" give "go left". The joined buffer is then handed to the decorator, which
		 * decides the final markup.
		 */
		public CharSequence getContent(final ContentDecorator contentDecorator) {
			StringBuffer buffer = new StringBuffer();

			boolean isFirst = true;
			for (final TimedUnit timedUnit : getTimedUnitList()) {
				if (!timedUnit.isRealTimedUnit()) {
					continue;
				}

				String content = timedUnit.getContent();
				if (isFirst) {
					isFirst = false;
				} else {
					buffer.append(" ");
				}
				buffer.append(content);
			}

			return contentDecorator.getDecoratedText(this, buffer);
		}

		/**
		 * Only the first child element's href is read, so a move's units come from that single
		 * pointer, a single id or a range; a move element with no children throws
		 * IndexOutOfBoundsException. ims is true when the element's tag is ims.
		 */
		public Move(final Element e) {
			final String tagName = e.getTagName();

			ims = tagName.equalsIgnoreCase("ims");

			cont = Boolean.parseBoolean(e.getAttribute("cont"));
			interf = Boolean.parseBoolean(e.getAttribute("interf"));
			rep = e.getAttribute("rep");
			aban = Boolean.parseBoolean(e.getAttribute("aban"));
			meta = Boolean.parseBoolean(e.getAttribute("meta"));
			id = e.getAttribute("id");
			label = e.getAttribute("label");

			final List<Element> childElementList = XMLToolkit
					.getChildElements(e);
			// parseTimedUnit may return a view of the shared sorted map, so it is copied into a
			// new list before the sort below.
			final Element element = childElementList.get(0);
			final String timedUnitAHref = element.getAttribute("href");
			final int poundSignIndex = timedUnitAHref.indexOf('#');
			final String anchor = timedUnitAHref.substring(poundSignIndex + 1);

			// The units are ordered by start time. The first and last entries of this list drive
			// getStartTime, getEndTime and getTimeString.
			timedUnitList = new ArrayList<TimedUnit>(parseTimedUnit(anchor));
			Collections.sort(timedUnitList, new TimedUnitStartTimeComparator());
		}

		/**
		 * Everything from index 13 must parse as a double; compareTo turns the difference into a
		 * sign, so two moves whose tails parse to the same number compare as equal.
		 */
		public double getDoubleID() {
			final String idString = getId();
			final String doubleString = idString.substring(13);

			return Double.parseDouble(doubleString);
		}

		@Override
		public int compareTo(final Move other) {
			final double differenceValue = this.getDoubleID()
					- other.getDoubleID();
			return StatisticsToolkit.getCompareValue(differenceValue);
		}

		/**
		 * Drops the first 8 characters, the speaker key plus its dot ("q1ec1.g."); toHtml uses the
		 * rest in output file names.
		 */
		public String getMoveOnlyID() {
			String id = this.getId();
			final int moveOnlyIDIndex = 8;
			
			return id.substring(moveOnlyIDIndex);
		}

		/**
		 * A move element holding the move's plain TEXT content between two newlines.
		 */
		public String toXML() {
			StringBuilder sb = new StringBuilder();
			final String newLine = StringToolkit.newLine();
			sb.append("<move").append(" id='").append(getId()).append("'>")
					.append(newLine);

			sb.append(getContent()).append(newLine);

			sb.append("</move>").append(newLine);

			return sb.toString();
		}
	}

	/**
	 * The anchor has the form id(q1ec1g.N), optionally id(...)..id(...). Characters 3 to 7 give
	 * the conversation id and character 8 the role letter, so "id(q1ec1g.12)" selects q1ec1,
	 * giver. A range returns both ends inclusive in id order; a single id returns a one-element
	 * list, holding null when the id is unknown.
	 */
	public static Collection<TimedUnit> parseTimedUnit(final String anchor) {
		final ConversationRoleTimedUnitMap map = ConversationRoleTimedUnitMap
				.getConversationRoleTimedUnitMap();

		final String conversationID = anchor.substring(3, 8);
		final Conversation.Role role = Conversation.Role.getRole(anchor.charAt(8));
		final ConversationRoleID conversationRoleID = new ConversationRoleID(
				conversationID, role);

		final ConversationRoleTimedUnit conversationRoleTimedUnit = map
				.get(conversationRoleID);

		if (anchor.contains("..")) {
			String[] anchorArray = anchor.split("\\.\\.");
			String startTimedUnitID = StringToolkit
					.getInsideOfParentheses(anchorArray[0], '(', ')');
			String endTimedUnitID = StringToolkit.getInsideOfParentheses(
					anchorArray[1], '(', ')');

			// A view of the cached sorted map, ordered by TimedUnitIDComparator; callers that sort
			// by time copy it first.
			return conversationRoleTimedUnit.getTimedUnitList(startTimedUnitID,
					endTimedUnitID);
		} else {
			String timedUnitID = StringToolkit.getInsideOfParentheses(anchor,
					'(', ')');
			List<TimedUnit> timedUnitList = new ArrayList< TimedUnit>();
			timedUnitList.add(conversationRoleTimedUnit.getTimedUnit(
					timedUnitID));
			return timedUnitList;
		}
	}

	/**
	 * All moves of one speaker in one conversation, read from "<conversation>.<role>.moves.xml"
	 * the first time ConversationRoleMoveMap is asked for that key. The moves are indexed by id in
	 * time order and grouped by label, aban flag and ims flag.
	 */
	public static class ConversationRoleMove {
		private static final long serialVersionUID = 1L;

		private SortedMap<String, Move> idMap = null;
		private MapToolkit.CollectionMap<String, Move> labelMap = null;
		private MapToolkit.CollectionMap<Boolean, Move> abanMap = null;

		private MapToolkit.CollectionMap<Boolean, Move> imsMap = null;

		/**
		 * Labels counted as indicator moves in getDescription; the array is public and static, so
		 * any change to it affects every instance.
		 */
		public static String[] MOVE_INDICATOR_LABELS = { "check", "clarify" };
		private String id;

		public Collection<Move> getMoveCollection() {
			return this.idMap.values();
		}

		public Move getMove(final String IDString) {
			return idMap.get(IDString);
		}

		/**
		 * Returns the moves from the start ID up to and including the end ID.
		 */
		public List<Move> getMoveList(final String startMoveIDString,
				final String endMoveIDString) {
			List<Move> moveList = new ArrayList<Move>();

			// subMap excludes its upper key, so the end move is appended separately. With start
			// equal to end the submap is empty and the list holds that move once; an unknown end
			// id appends null.
			SortedMap<String, Move> idSubMap = idMap.subMap(startMoveIDString,
					endMoveIDString);
			moveList.addAll(idSubMap.values());
			final Move finalMove = idMap.get(endMoveIDString);
			moveList.add(finalMove);

			return moveList;
		}

		/**
		 * id is the root's id attribute; the part after the first dot must be a
		 * "conversation.role" string, e.g. "q1ec1.g", for getParticipant and getConversationRoleID
		 * to parse it.
		 */
		public String getMoveMapSuffixID() {
			final int dotIndex = this.id.indexOf('.');
			return this.id.substring(dotIndex + 1);
		}

		/**
		 * The root id's last character, read as a role letter.
		 */
		public Conversation.Role getRole() {
			return Conversation.Role.getRole(this.id.charAt(this.id.length() - 1));
		}

		public Participants.Participant getParticipant() {
			return Corpus.getParticipant(getMoveMapSuffixID());
		}

		public ConversationRoleID getConversationRoleID() {
			final int indexOfDot = this.id.indexOf('.');
			return new ConversationRoleID(this.id.substring(indexOfDot + 1));
		}

		public String getConversationID() {
			return getConversationRoleID().getConversationID();
		}

		/**
		 * Private, so ConversationRoleMoveMap is the only way to create one and each speaker's
		 * file is parsed once per process.
		 */
		private ConversationRoleMove(final ConversationRoleID conversationRoleID) {
			final String conversationID = conversationRoleID
					.getConversationID();
			final Conversation.Role role = conversationRoleID.getRole();

			// Keys are ordered by MoveIDComparator rather than by string order, so subMap ranges
			// in getMoveList follow the numeric part of the ids.
			idMap = new MapToolkit.CompareByEqualsTreeMap<String, Move>(
					new MoveIDComparator());

			labelMap = new MapToolkit.CollectionMap<String, Move>();
			abanMap = new MapToolkit.CollectionMap<Boolean, Move>();
			imsMap = new MapToolkit.CollectionMap<Boolean, Move>();

			final String filename = conversationID + '.' + role.getRoleString()
					+ ".moves.xml";
			final File file = new File(MOVES_FOLDER, filename);

			XMLDocument document = null;

			try {
				document = XMLBoss.XMLFromFile(file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			final Element root = document.getDocumentElement();

			id = root.getAttribute("id");

			final List<Element> childElementList = XMLToolkit
					.getChildElements(root);
			for (Element element : childElementList) {
				// Every move goes into all four indexes; abanMap and imsMap group under the keys
				// true and false.
				final Move move = new Move(element);
				idMap.put(move.getId(), move);
				labelMap.putItem(move.getLabel(), move);
				abanMap.putItem(move.isAban(), move);
				imsMap.putItem(move.isIms(), move);
			}
		}

		/**
		 * Compares the numeric tail after index 13: tails "9" and "10" order 9 before 10, while
		 * plain string order would put "10" first.
		 */
		public static class MoveIDComparator implements Comparator<String> {
			@Override
			public int compare(final String id0, final String id1) {
				final String startTimeString0 = id0.substring(13);
				final Double startTime0 = Double
						.parseDouble(startTimeString0);

				final String startTimeString1 = id1.substring(13);
				final Double startTime1 = Double
						.parseDouble(startTimeString1);

				return StatisticsToolkit
						.getCompareValue((startTime0 - startTime1));
			}
		}

		public String getId() {
			return id;
		}

		public int getMoveCount() {
			return idMap.size();
		}

		/**
		 * Adds the size of each label's group, e.g. 5 check and 3 clarify moves give 8.
		 */
		public int getLabelCount(final String[] array) {
			int totalCount = 0;
			for (final String label : array) {
				totalCount += labelMap.get(label).size();
			}

			return totalCount;
		}

		public int getAbanCount() {
			return abanMap.get(true).size();
		}

		/**
		 * "Indicator Move %" is printed as a fraction, not a percentage: 12 indicator moves among
		 * 80 give 0.15. Zero moves yield NaN because the division is on doubles.
		 */
		public CharSequence getDescription() {
			StringBuffer buffer = new StringBuffer();

			buffer.append("Participant:").append(getParticipant().getName())
					.append(", ");
			buffer.append("Role:").append(getRole()).append(", ");

			int moveCount = getMoveCount();
			buffer.append("Move Count:").append(moveCount).append(", ");
			int indicatorCount = getLabelCount(MOVE_INDICATOR_LABELS);
			buffer.append("Indicator Move Count:").append(indicatorCount)
					.append(", ");
			buffer.append("Indicator Move %:").append(
					(double) indicatorCount / moveCount).append(", ");
			buffer.append("Aban Count:").append(getAbanCount()).append(", ");

			return buffer;
		}

		public MapToolkit.CollectionMap<Boolean, Move> getImsMap() {
			return imsMap;
		}
	}

	/**
	 * Process-wide cache of ConversationRoleMove by speaker key, created on the first
	 * getConversationMoveMap call.
	 */
	public static class ConversationRoleMoveMap
			extends
				MapToolkit.CompareByEqualsMap<ConversationRoleID, ConversationRoleMove> {
		private static final long serialVersionUID = 1L;

		private static ConversationRoleMoveMap conversationMoveMap = null;

		public static ConversationRoleMoveMap getConversationMoveMap() {
			if (conversationMoveMap == null) {
				conversationMoveMap = new ConversationRoleMoveMap();
			}

			return conversationMoveMap;
		}

		private ConversationRoleMoveMap() {
		}

		/**
		 * A miss reads the speaker's moves file and stores the result, so every later lookup
		 * returns the same object; a key that is not a ConversationRoleID returns null without
		 * loading anything.
		 */
		@Override
		public ConversationRoleMove get(final Object o) {
			if (!(o instanceof ConversationRoleID)) {
				return null;
			}

			final ConversationRoleID conversationRoleID = (ConversationRoleID) o;
			ConversationRoleMove conversationMove = super.get(o);

			if (conversationMove == null) {
				conversationMove = new ConversationRoleMove(conversationRoleID);
				put(conversationRoleID, conversationMove);
			}

			return conversationMove;
		}
	}

	/**
	 * All timed units of one speaker, read from "<conversation>.<role>.timed-units.xml" when
	 * ConversationRoleTimedUnitMap first needs them; indexed by id in numeric order and grouped by
	 * tag.
	 */
	public static class ConversationRoleTimedUnit {
		private static final long serialVersionUID = 1L;
		private ConversationRoleID conversationRoleID;

		/**
		 * Orders by start time; a null first argument returns -1 before the second is checked.
		 */
		public static class TimedUnitComparator
				implements
					Comparator<TimedUnit> {
			@Override
			public int compare(final TimedUnit timedUnit0,
					final TimedUnit timedUnit1) {
				if (timedUnit0 == null) {
					return -1;
				}
				if (timedUnit1 == null) {
					return 1;
				}
				final double difference = timedUnit0.getStart()
						- timedUnit1.getStart();

				return StatisticsToolkit.getCompareValue(difference);
			}
		}

		/**
		 * Strips the 7-character prefix ("q1ec1g.") and compares the remainders as parsed by
		 * StringToolkit.parseVersionString with its VersionComparator, so ordering follows the
		 * parsed numbers rather than character order.
		 */
		public static class TimedUnitIDComparator
				implements
					Comparator<String> {
			@Override
			public int compare(final String timedUnitID0,
					final String timedUnitID1) {
				final String startNumberString0 = timedUnitID0
						.substring("q1ec1g.".length());
				final String startNumberString1 = timedUnitID1
						.substring("q1ec1g.".length());

				final int[] startNumber0 = StringToolkit
						.parseVersionString(startNumberString0);
				final int[] startNumber1 = StringToolkit
						.parseVersionString(startNumberString1);

				StringToolkit.VersionComparator versionComparator = new StringToolkit.VersionComparator();
				return versionComparator.compare(startNumber0,
						startNumber1);
			}
		}

		private String getFileName() {
			return new StringBuilder(this.conversationRoleID.getString())
					.append(".timed-units.xml").toString();
		}

		/**
		 * Path under the data folder, e.g. timed-units/q1ec1.g.timed-units.xml.
		 */
		private File getFile() {
			return new File(MAPTASK_DATA_FOLDER, "timed-units/"
					+ this.getFileName());
		}

		/**
		 * Rebuilds a unit id from its number, e.g. 5 gives "q1ec1g.5" for the giver of q1ec1.
		 */
		public String getTimedUnitIDString(final int number) {
			final String conversationRoleIDPrefix = this
					.getConversationRoleID().getTimedUnitPrefix();
			return conversationRoleIDPrefix + "." + number;
		}

		public TimedUnit getTimedUnit(final String timedUnitIDString) {
			return idMap.get(timedUnitIDString);
		}

		/**
		 * Both ends inclusive, in TimedUnitIDComparator order; the result is a view of the cached
		 * map.
		 */
		public Collection< TimedUnit> getTimedUnitList(
				final String startTimedUnitID, final String endTimedUnitID) {
			final SortedMap<String, TimedUnit> subMap = CollectionsToolkit
					.subMap(idMap, startTimedUnitID, endTimedUnitID, true, true);
			return subMap.values();

		}

		/**
		 * idMap and typeMap are declared below, but Java runs field initializers before the
		 * constructor body whatever their position, so the null initializers do not undo these
		 * assignments.
		 */
		private ConversationRoleTimedUnit(
				final ConversationRoleID conversationRoleID) {
			this.conversationRoleID = conversationRoleID;

			final File file = this.getFile();

			idMap = new MapToolkit.CompareByEqualsTreeMap<String, TimedUnit>(
					new TimedUnitIDComparator());
			typeMap = new MapToolkit.CollectionMap<TimedUnit.Tag, TimedUnit>();

			XMLDocument document = null;

			try {
				document = XMLBoss.XMLFromFile(file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			final Element root = document.getDocumentElement();

			final List<Element> childElementList = XMLToolkit
					.getChildElements(root);
			for (final Element element : childElementList) {
				final TimedUnit timedUnit = new TimedUnit(element);
				idMap.put(timedUnit.getId(), timedUnit);
				typeMap.putItem(timedUnit.getTag(), timedUnit);
			}
		}

		private SortedMap<String, TimedUnit> idMap = null;
		private MapToolkit.CollectionMap<TimedUnit.Tag, TimedUnit> typeMap = null;

		/**
		 * Sums end minus start. A null tag covers every unit, otherwise only the tag's group: TU
		 * units 0.0-1.2 and 1.5-2.0 give 1.7.
		 */
		public double getTotalDurationTime(final TimedUnit.Tag tag) {
			double totalTime = 0.0D;

			Collection< TimedUnit> timedUnitCollection = null;
			if (tag != null) {
				timedUnitCollection = typeMap.get(tag);
			} else {
				final Collection< TimedUnit> idTimedUnitValuesCollection = this.idMap
						.values();
				timedUnitCollection = idTimedUnitValuesCollection;
			}

			for (final TimedUnit timedUnit : timedUnitCollection) {
				totalTime += timedUnit.getDuration();
			}

			return totalTime;
		}

		public Collection< TimedUnit> getAllTimedUnitCollection() {
			return idMap.values();
		}

		public ConversationRoleID getConversationRoleID() {
			return conversationRoleID;
		}
	}

	/**
	 * Process-wide cache of ConversationRoleTimedUnit by speaker key, created on first use.
	 */
	public static class ConversationRoleTimedUnitMap
			extends
				MapToolkit.CompareByEqualsMap<ConversationRoleID, ConversationRoleTimedUnit> {

		private static final long serialVersionUID = 1L;

		private static ConversationRoleTimedUnitMap conversationRoleTimedUnitMap = null;

		public static ConversationRoleTimedUnitMap getConversationRoleTimedUnitMap() {
			if (conversationRoleTimedUnitMap == null) {
				conversationRoleTimedUnitMap = new ConversationRoleTimedUnitMap();
			}

			return conversationRoleTimedUnitMap;
		}

		private ConversationRoleTimedUnitMap() {
		}

		/**
		 * A miss reads the speaker's timed-units file and stores it; keys that are not
		 * ConversationRoleID return null without loading.
		 */
		@Override
		public ConversationRoleTimedUnit get(final Object o) {
			if (!(o instanceof ConversationRoleID)) {
				return null;
			}

			final ConversationRoleID conversationRoleID = (ConversationRoleID) o;

			ConversationRoleTimedUnit conversationRoleTimedUnit = super.get(o);
			if (conversationRoleTimedUnit == null) {
				conversationRoleTimedUnit = new ConversationRoleTimedUnit(
						conversationRoleID);
				put(conversationRoleID, conversationRoleTimedUnit);
			}

			return conversationRoleTimedUnit;
		}
	}

	/**
	 * Singleton over the landmarks file: map number to that map's landmark list, and landmark id
	 * to Landmark across all maps. A landmark id present on two maps keeps the object read last in
	 * the id map.
	 */
	public static class Landmarks {

		/**
		 * One landmark of one map. The appear counts say how often it is drawn on the follower's
		 * and on the giver's map; a count of 0 means that speaker cannot see it.
		 */
		public static class Landmark {
			private String id;
			private String name;
			private String sim;
			private String assim;
			private String contr;
			private boolean omo = false;

			private int followerMapAppears = 0;
			private int giverMapAppears = 0;

			public Landmark(Element e) {
				id = e.getAttribute("id");
				name = e.getAttribute("name");
				sim = e.getAttribute("sim");
				assim = e.getAttribute("assim");
				contr = e.getAttribute("contr");

				final String omoString = e.getAttribute("omo");
				if (omoString != null) {
					omo = YeriToolkit.parseBoolean(omoString);
				}

				// Both appear attributes must be integers or parseInt throws.
				String fma = e.getAttribute("follower_map_appears");
				followerMapAppears = Integer.parseInt(fma);
				String gma = e.getAttribute("giver_map_appears");
				giverMapAppears = Integer.parseInt(gma);
			}

			@Override
			public String toString() {
				return getName();
			}

			/**
			 * A null role means no restriction and returns true; otherwise the landmark appears
			 * when that speaker's count is above 0.
			 */
			public boolean doAppear(Conversation.Role role) {
				if (role == null) {
					return true;
				} else if (role == Conversation.Role.FOLLOWER) {
					if (this.getFollowerMapAppears() > 0) {
						return true;
					} else {
						return false;
					}
				} else {
					if (this.getGiverMapAppears() > 0) {
						return true;
					} else {
						return false;
					}
				}
			}

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getSim() {
				return sim;
			}

			public String getAssim() {
				return assim;
			}

			public String getContr() {
				return contr;
			}

			public boolean isOmo() {
				return omo;
			}

			public int getFollowerMapAppears() {
				return followerMapAppears;
			}

			public int getGiverMapAppears() {
				return giverMapAppears;
			}

			/**
			 * Equality by landmark id; List.indexOf in the transition matrix and the per-landmark
			 * counts relies on it.
			 */
			@Override
			public boolean equals(Object o) {
				if (!(o instanceof Landmark)) {
					return false;
				}

				Landmark landmark = (Landmark) o;
				return this.getId().equals(landmark.getId());
			}
		}

		/**
		 * The landmarks of one map in file order. That order fixes the indices of the transition
		 * matrix, the per-landmark reference counts and their vertical sums.
		 */
		public static class MapLandmarkList extends ArrayList<Landmark> {

			private static final long serialVersionUID = 1L;

			private int reductionType;

			private boolean giverContrast = false;

			private boolean followerMatch = false;
			private int id;

			public int getReductionType() {
				return reductionType;
			}

			public boolean isGiverContrast() {
				return giverContrast;
			}

			public boolean isFollowerMatch() {
				return followerMatch;
			}

			public int getId() {
				return id;
			}

			/**
			 * Landmarks whose appear counts are positive on both maps.
			 */
			public Set<Landmark> getCommonLandmarkList() {
				Set<Landmark> returnValue = new HashSet<Landmark>();

				for (Landmark landmark : this) {
					if (landmark.doAppear(Conversation.Role.FOLLOWER)
							&& landmark.doAppear(Conversation.Role.GIVER)) {
						returnValue.add(landmark);
					}
				}

				return returnValue;
			}

			/**
			 * AND requires every listed role to see the landmark, OR requires any one. A null or
			 * empty role array gives true for AND and false for OR. Example: a landmark only on
			 * the giver's map with [GIVER, FOLLOWER] returns false under AND when the loop reaches
			 * FOLLOWER, and true under OR at GIVER.
			 */
			private static boolean doIncludeLandmark(Landmark landmark,
					Conversation.Role[] roleArray, CollectionsToolkit.BooleanOperator booleanOperator) {
				if (roleArray == null) {
					if (booleanOperator == CollectionsToolkit.BooleanOperator.AND) {
						return true;
					} else {
						return false;
					}
				}

				for (Conversation.Role role : roleArray) {
					if (landmark.doAppear(role)
							&& booleanOperator == CollectionsToolkit.BooleanOperator.OR) {
						return true;
					} else if (!landmark.doAppear(role)
							&& booleanOperator == CollectionsToolkit.BooleanOperator.AND) {
						return false;
					}
				}

				if (booleanOperator == CollectionsToolkit.BooleanOperator.AND) {
					return true;
				} else {
					return false;
				}
			}

			/**
			 * Wraps one role in an array with AND, i.e. landmarks visible to that speaker; a null
			 * role, through doAppear, keeps every landmark.
			 */
			public Set<Landmark> getLandmarkSet(
					final Conversation.Role role) {
				return this.getLandmarkSet(new Conversation.Role[] {role}, CollectionsToolkit.BooleanOperator.AND);
			}

			public Set<Landmark> getLandmarkSet(
					final Conversation.Role[] roleArray, final CollectionsToolkit.BooleanOperator booleanOperator) {
				Set<Landmark> returnValue = new HashSet<Landmark>();

				for (Landmark landmark : this) {
					if (!doIncludeLandmark(landmark, roleArray, booleanOperator)) {
						continue;
					}

					returnValue.add(landmark);
				}

				return returnValue;
			}
			
			/**
			 * Names in the collection's iteration order, so a HashSet argument gives no fixed
			 * order.
			 */
			public static String[] getNameArray(
					final Collection<? extends Landmark> collection) {
				List<String> returnList = new ArrayList<String>();
				for (Landmark landmark : collection) {
					final String name = landmark.getName();
					returnList.add(name);
				}

				return returnList.toArray(new String[0]);
			}

			/**
			 * The id attribute loses its first character just like the corpus map attribute, so
			 * both parse to the same map numbers.
			 */
			public MapLandmarkList(Element e) {
				reductionType = Integer.parseInt(e
						.getAttribute("reduction_type"));
				
				String giverContrastString = e.getAttribute("giver_contrast");
				giverContrast = YeriToolkit.parseBoolean(giverContrastString);
				String followerMatchString = e.getAttribute("follower_match");
				followerMatch = YeriToolkit.parseBoolean(followerMatchString);
				
				id = Integer.parseInt(e.getAttribute("id").substring(1));

				List<Element> childElementList = XMLToolkit.getChildElements(e);
				for (Element childElement : childElementList) {
					Landmark landmark = new Landmark(childElement);
					this.add(landmark);
				}
			}
		}

		private static File landmarksFile = new File(MAPTASK_DATA_FOLDER,
				"corpus-resources/maptask-landmarks.xml");

		private static Landmarks landmarks = null;

		public static Landmarks get() {
			if (landmarks == null) {
				landmarks = new Landmarks(landmarksFile);
			}

			return landmarks;
		}

		/**
		 * Each child of the root is one map; its landmarks go into the list and into the id map,
		 * where a later entry with the same id replaces an earlier one.
		 */
		private Landmarks(File file) {
			XMLDocument document = null;
			try {
				document = XMLBoss.XMLFromFile(file);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}

			Element root = document.getDocumentElement();
			List<Element> childElementList = XMLToolkit.getChildElements(root);

			for (Element element : childElementList) {
				MapLandmarkList mapLandmarkList = new MapLandmarkList(element);

				int mapId = mapLandmarkList.getId();
				this.mapMap.put(mapId, mapLandmarkList);
				for (Landmark landmark: mapLandmarkList) {
					landmarkMap.put(landmark.getId(), landmark);
				}
			}

		}
		
		/**
		 * Initialized before the constructor body runs, even though declared after it, so the
		 * constructor can fill them.
		 */
		private Map<Integer, MapLandmarkList> mapMap = new HashMap<Integer, MapLandmarkList>();
		private Map<String, Landmark> landmarkMap = new HashMap<String, Landmark>();
		
		public Map<Integer, MapLandmarkList> getMapMap() {
			return this.mapMap;
		}
		
		public Map<String, Landmark> getLandmarkMap() {
			return this.landmarkMap;
		}
		
		public Landmark getLandmark(String landmarkId) {
			return this.getLandmarkMap().get(landmarkId);
		}
		
		public MapLandmarkList getMapLandmarkList(int mapId) {
			return this.getMapMap().get(mapId);
		}
	}

	/**
	 * One mention of a landmark by a speaker, tied to the timed units that carry it and to the
	 * Landmark it points at. denial is true when the element's tag is landmark_denial, and such
	 * references are left out of the per-landmark counts.
	 */
	public static class LandmarkReference {

		private String id;
		private String stat;
		private String lit;
		private String def;
		private String men;

		private int plural = 0;
		private boolean partReference;

		private boolean denial = false;

		private List<TimedUnit> timedUnitList;
		private Landmarks.Landmark landmark;

		@Override
		public boolean equals(final Object o) {
			if (!(o instanceof LandmarkReference)) {
				return false;
			}

			LandmarkReference landmarkReference = (LandmarkReference) o;
			return this.getId().equals(landmarkReference.getId());
		}

		/**
		 * Start of the first unit divided by the conversation's speaking time as returned by
		 * getConversationTimeDuration for TU units: a start of 150 against 600 gives 0.25.
		 */
		public double getPercentilePosition() {
			Conversation conversation = Conversation.getConversation(this
					.getConversationID());
			double totalTime = conversation
					.getConversationTimeDuration(TimedUnit.Tag.TU);
			double startTime = this.getStartTimedUnit().getStart();

			return startTime / totalTime;
		}

		public Landmarks.Landmark getLandmark() {
			return landmark;
		}

		public String getConversationID() {
			return this.getConversationRoleID().getConversationID();
		}

		public Conversation.Role getRole() {
			return this.getConversationRoleID().getRole();
		}

		@Override
		public String toString() {
			StringBuilder stringBuilder = new StringBuilder();

			Landmarks.Landmark landmark = this.getLandmark();
			// Returns null instead of a string when no landmark pointer was resolved.
			if (landmark == null) {
				return null;
			}
			stringBuilder.append(landmark.getName());

			return stringBuilder.toString();
		}

		/**
		 * Null when no nite:child element set the list, otherwise the earliest unit, since the
		 * list is sorted by start.
		 */
		public TimedUnit getStartTimedUnit() {
			List<TimedUnit> timedUnitList = this.getTimedUnitList();
			if (timedUnitList == null) {
				return null;
			}

			return timedUnitList.get(0);
		}

		public LandmarkReference(final Element e) {
			final String tagName = e.getTagName();

			denial = tagName.equals("landmark_denial");
			id = e.getAttribute("id");
			stat = e.getAttribute("stat");
			lit = e.getAttribute("lit");
			def = e.getAttribute("def");
			men = e.getAttribute("men");

			// A missing or non-numeric value makes parseInt throw, and the catch below leaves
			// plural at 0.
			final String pluralElement = e.getAttribute("plural");
			if (pluralElement != null) {
				try {
					plural = Integer.parseInt(pluralElement);
				} catch (final NumberFormatException ex) {
					// plural keeps its default
				}
			}

			final String partReferenceElement = e
					.getAttribute("part_reference");
			if (partReferenceElement != null) {
				partReference = Boolean.parseBoolean(partReferenceElement);
			}

			final List<Element> childElementList = XMLToolkit
					.getChildElements(e);
			// A nite:child pointer supplies the timed units, and a later one replaces an earlier
			// list; a nite:pointer supplies the landmark, whose id sits inside "id(...)", e.g.
			// "id(abc)" gives "abc".
			for (final Element element : childElementList) {
				final String localName = element.getTagName();
				final String ahref = element.getAttribute("href");

				if (ahref == null) {
					continue;
				}

				final int poundSignIndex = ahref.indexOf('#');
				final String anchor = ahref.substring(poundSignIndex + 1);

				if (localName.equalsIgnoreCase("nite:child")) {
					timedUnitList = new ArrayList<TimedUnit>(
							parseTimedUnit(anchor));
					Collections.sort(timedUnitList, new TimedUnitStartTimeComparator());
				} else if (localName.equalsIgnoreCase("nite:pointer")) {
					String idString = anchor.substring("id(".length(), anchor
							.length()
							- ")".length());

					landmark = Landmarks.get().getLandmark(idString);
				}
			}
		}

		/**
		 * The first 7 characters of the reference id are its speaker key.
		 */
		public ConversationRoleID getConversationRoleID() {
			return new ConversationRoleID(id.substring(0, "q1ec1.g".length()));
		}

		public String getMen() {
			return men;
		}

		public String getDef() {
			return def;
		}

		public String getId() {
			return id;
		}

		public String getLit() {
			return lit;
		}

		public String getStat() {
			return stat;
		}

		public int getPlural() {
			return plural;
		}

		public boolean isPartReference() {
			return partReference;
		}

		public List<TimedUnit> getTimedUnitList() {
			return timedUnitList;
		}

		public boolean isDenial() {
			return denial;
		}

	}

	/**
	 * All landmark references of one speaker, read from "<conversation>.<role>.landmark-refs.xml"
	 * on first request and kept in a static map keyed by ConversationRoleID.
	 */
	public static class ConversationRoleLandmarkReference
			extends
				ArrayList<LandmarkReference> {
		private static final long serialVersionUID = 1L;

		private ConversationRoleLandmarkReference(
				final ConversationRoleID conversationRoleID) {
			final String xmlFileName = conversationRoleID.getString()
					+ ".landmark-refs.xml";
			final File file = new File(LANDMARK_REFERENCE_FOLDER, xmlFileName);

			XMLDocument document = null;

			try {
				document = XMLBoss.XMLFromFile(file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			final Element root = document.getDocumentElement();

			final List<Element> childElementList = XMLToolkit
					.getChildElements(root);
			for (final Element element : childElementList) {
				final LandmarkReference landmarkReference = new LandmarkReference(
						element);
				this.add(landmarkReference);
			}
		}

		/**
		 * Concatenates the giver's list and then the follower's, and sorts by the start of each
		 * reference's first unit. Collections.sort is stable, so equal start times keep the
		 * giver's reference ahead of the follower's.
		 */
		public static List<LandmarkReference> getAll(String conversationID) {
			List<LandmarkReference> returnList = new ArrayList<LandmarkReference>();
			for (Conversation.Role role : Conversation.Role.values()) {
				ConversationRoleID id = new ConversationRoleID(conversationID, role);
				returnList.addAll(get(id));
			}
			
			Collections.sort(returnList, new LandmarkReferenceStartComparator());

			return returnList;
		}

		private static Map<ConversationRoleID, ConversationRoleLandmarkReference> map = new HashMap<ConversationRoleID, ConversationRoleLandmarkReference>();

		/**
		 * A miss parses the speaker's file and stores it; later calls return the same list, so
		 * callers that modify it change the cache.
		 */
		public static ConversationRoleLandmarkReference get(
				final ConversationRoleID conversationRoleID) {
			ConversationRoleLandmarkReference returnValue = map
					.get(conversationRoleID);
			if (returnValue == null) {
				returnValue = new ConversationRoleLandmarkReference(
						conversationRoleID);
				map.put(conversationRoleID, returnValue);
			}

			return returnValue;
		}

		@Override
		public String toString() {
			return CollectionsToolkit.toString(this);
		}
	}

	/**
	 * A conversation id paired with a score from the deviation score text file. Natural order is
	 * by id; DeviationScoreComparator orders by score first.
	 */
	public static class DeviationScore implements Comparable<DeviationScore> {

		private int score;
		private String conversationId;

		public DeviationScore(final String conversationId, final int score) {
			this.score = score;
			this.conversationId = conversationId;
		}

		public Conversation getConversation() {
			final String conversationId = this.getConversationId();
			return Conversation.getConversation(conversationId);
		}

		@Override
		public int compareTo(final DeviationScore other) {
			final String idString0 = this.getConversationId();
			final String idString1 = other.getConversationId();

			return idString0.compareTo(idString1);
		}

		public String getConversationId() {
			return conversationId;
		}

		public int getScore() {
			return score;
		}

		public String getDescription() {
			final StringBuffer buffer = new StringBuffer();
			buffer.append(getConversationId()).append(": ");
			buffer.append(this.getScore());

			final Conversation conversation = this.getConversation();
			buffer.append(" Map[").append(conversation.getMapId()).append(']');

			return buffer.toString();
		}

		/**
		 * An attribute fragment with a leading space, e.g. a score of 42 gives `
		 * deviationscore="42"`, ready to insert before a tag's closing bracket.
		 */
		public String getXMLItem() {
			final StringBuffer buffer = new StringBuffer();
			buffer.append(" deviationscore=\"").append(getScore()).append("\"");

			return buffer.toString();
		}
	}

	public static class DeviationScoreComparator
			implements
				Comparator<DeviationScore> {
		@Override
		public int compare(final DeviationScore score0, final DeviationScore score1) {
			// Lower scores first; equal scores fall back to id order so distinct entries never
			// compare as equal.
			final int difference = score0.getScore() - score1.getScore();
			if (difference == 0) {
				return score0.compareTo(score1);
			}

			return difference;
		}
	}

	public static class ConversationDeviationScoreComparator implements Comparator<Conversation> {
		@Override
		public int compare(Conversation conversation0, Conversation conversation1) {
			// Lower deviation scores first; ties fall back to Conversation.compareTo, i.e. id
			// order.
			int difference = conversation0.getDeviationScore()
			- conversation1.getDeviationScore();
			if (difference == 0) {
				return conversation0.compareTo(conversation1);
			}

			return difference;
		}
	}

	public static class ConversationTimeComparator
			implements
				Comparator<Conversation> {
		@Override
		public int compare(Conversation conversation0, Conversation conversation1) {
			// Compares the full time span of each game tree, loading both trees if needed. The
			// double difference is mapped to -1 or 1 because casting it to int would turn a
			// difference such as 0.4 into 0.
			final double difference = conversation0
					.getConversationGame().getTimeDuration()
					- conversation1.getConversationGame().getTimeDuration();
			if (difference == 0) {
				return conversation0.compareTo(conversation1);
			}

			return difference < 0 ? -1 : 1;
		}
	}

	/**
	 * Turns the classifier's class index into a colour; indices cycle through the array, so class
	 * 0 gets the first colour, 1 the second and 2 the first again.
	 */
	public static class MoveColorCoder {
		

		private CollectionsToolkit.RuleBasedClassifier<Move> classifier;

		public MoveColorCoder(CollectionsToolkit.RuleBasedClassifier<Move> classifier) {
			this.classifier = classifier;
		}

		private Color[] colorArray = { new Color(0xc8c8ff), new Color(0xffc8c8)};

		private Color getColor(final int i) {
			return colorArray[i % colorArray.length];
		}

		public Color getColor(final Move move) {
			final int i = classifier.classify(move);
			return getColor(i);
		}
	}

	/**
	 * Keeps moves whose element tag was not ims.
	 */
	public static CollectionsToolkit.Filter<Move> imsMoveFilter = new CollectionsToolkit.Filter<Move>() {
		@Override
		public boolean accept(Move move) {
			return !move.isIms();
		}
	};

	/**
	 * Class index equals the role ordinal: 0 for giver, 1 for follower.
	 */
	public static CollectionsToolkit.RuleBasedClassifier<Move> roleClassifier = new CollectionsToolkit.RuleBasedClassifier<Move>() {
		@Override
		public int classify(Move move) {
			return move.getRole().ordinal();
		}

		public int getClassCount() {
			return Conversation.Role.values().length;
		}
	};

	/**
	 * Keeps games whose element tag was not igs.
	 */
	public static CollectionsToolkit.Filter<Game> igsGameFilter = new CollectionsToolkit.Filter<Game>() {
		@Override
		public boolean accept(Game game) {
			return !game.isIgs();
		}
	};

	/**
	 * Root of one conversation's game tree; its children are the top-level games of the games
	 * file. The statistics below walk the leaf moves in tree order, and the tree is built once by
	 * ConversationGameMap.
	 */
	public static class ConversationGame extends DefaultMutableTreeNode {

		private static final long serialVersionUID = 1L;
		private String conversationID;

		public String getConversationID() {
			return conversationID;
		}

		/**
		 * One row per role ordinal and one column per entry of labelArray, found by getLabelIndex
		 * on the lowercased label, counting non-ims moves.
		 */
		public int[][] getLabelCountOfEachRole() {
			final List<Move> moveList = getMoveList(imsMoveFilter);

			final int[][] result = new int[Conversation.Role
					.size()][labelArray.length];
			CollectionsToolkit.fill(result, 0);

			for (final Move move : moveList) {
				final String label = move.getLabel();
				final int labelIndex = getLabelIndex(label);
				final int roleIndex = move.getRole().ordinal();

				++result[roleIndex][labelIndex];
			}

			return result;
		}

		/**
		 * The role's share of non-ims moves: 30 follower moves out of 120 give 0.25.
		 */
		public double getMoveProportion(final Conversation.Role role) {
			final List<Move> moveList = getMoveList(imsMoveFilter);
			int[] moveCount = new int[Conversation.Role.size()];
			Arrays.fill(moveCount, 0);

			for (Move move : moveList) {
				++moveCount[move.getRole().ordinal()];
			}

			final int totalCount = CollectionsToolkit.sum(moveCount);
			return (double)moveCount[role.ordinal()] / totalCount;
		}

		/**
		 * Called once per move. It returns false while the same speaker continues, so the caller
		 * keeps adding durations; on a change it records the finished run for the previous speaker
		 * (when its length is above 0) and returns true so the caller starts a new run. With no
		 * previous speaker it only starts a run.
		 */
		private static boolean updateTalkTimeLength(Conversation.Role previousRole, final Conversation.Role role,
				final double prevTimeDuration, int[] sequenceCount, double[] totalTime) {
			if (previousRole == null) {
				return true;
			} else if (previousRole.equals(role)) {
				return false;
			}
			
			if (prevTimeDuration <= 0) {
				return true;
			}
			
			int index = previousRole.ordinal();
			++sequenceCount[index];
			totalTime[index] += prevTimeDuration;
			
			return true;
		}

		/**
		 * Average length of uninterrupted runs per role, in the order of Role ordinals. Moves G
		 * 2s, G 3s, F 1s, G 4s give runs G 5, F 1 and G 4, so the giver averages 4.5 and the
		 * follower 1.
		 */
		public double[] getAverageContinuousTalkTimeLength() {
			final List<Move> moveList = getMoveList(imsMoveFilter);
			int[] sequenceCount = new int[Conversation.Role.size()];
			Arrays.fill(sequenceCount, 0);
			double[] totalTime = new double[Conversation.Role.size()];
			Arrays.fill(totalTime, 0.0d);

			Conversation.Role previousRole = null;
			double prevTimeDuration = 0.0D;
			
			for (final Move move : moveList) {
				final Conversation.Role role = move.getRole();

				final boolean flag = updateTalkTimeLength(previousRole,
						role, prevTimeDuration, sequenceCount, totalTime);
				if (flag) {
					prevTimeDuration = 0.0D;
					previousRole = role;
				}

				prevTimeDuration += move.getTimeDuration();
			}

			// Flushes the last run: passing null as the new role always differs from the previous
			// one, so the final run is counted.
			updateTalkTimeLength(previousRole, null, prevTimeDuration, sequenceCount, totalTime);

			/** calculate final results */
			CollectionsToolkit.calculateEach(totalTime, sequenceCount,
					CollectionsToolkit.NumericalOperator.DIVIDE);

			return totalTime;
		}

		/**
		 * Collects references move by move through Move.getLandmarkReferenceList, so only
		 * references whose first unit belongs to a non-ims move are included, in move order.
		 */
		public List<LandmarkReference> getLandmarkReferenceList_old() {
			YeriDebug.getYeriDebug().traceln(
					'a',
					"ConversationGame::getLandmarkReferenceList() @ "
							+ this.getConversationID());
			List<LandmarkReference> landmarkReferenceList = new ArrayList<LandmarkReference>();

			for (Move move : getMoveList(imsMoveFilter)) {
				final List<LandmarkReference> landmarkReferenceListOfMove = move
						.getLandmarkReferenceList();
				if (landmarkReferenceListOfMove == null) {
					continue;
				}

				landmarkReferenceList.addAll(landmarkReferenceListOfMove);
			}

			return landmarkReferenceList;
		}

		/**
		 * The speaker's cached reference list, in file order.
		 */
		public List<LandmarkReference> getLandmarkReferenceListOfRole(
				final Conversation.Role role) {
			YeriDebug.getYeriDebug().traceln(
					'a',
					"ConversationGame::getLandmarkReferenceListOfRole('"
							+ role.getRoleChar() + "'" + ") @ "
							+ this.getConversationID());
			return ConversationRoleLandmarkReference
					.get(new ConversationRoleID(this.getConversationID(), role));
		}

		/**
		 * Both speakers' references merged and sorted by start time.
		 */
		public List<LandmarkReference> getLandmarkReferenceList() {
			YeriDebug.getYeriDebug().traceln(
					'a',
					"ConversationGame::getLandmarkReferenceList() @ "
							+ this.getConversationID());
			return ConversationRoleLandmarkReference.getAll(this.getConversationID());
		}

		/**
		 * Counts references accepted by the filter whose landmark does not appear on the given
		 * speaker's map, e.g. a giver naming a landmark drawn only on the follower's map.
		 */
		public int getLandmarkReferenceCountOfOtherLandmark(
				final Conversation.Role role, final CollectionsToolkit.Filter<LandmarkReference> filter) {
			final List<LandmarkReference> list = this
					.getLandmarkReferenceListOfRole(role);
			int count = 0;

			for (LandmarkReference reference : list) {
				if (!filter.accept(reference)) {
					continue ;
				}
				
				final Landmarks.Landmark landmark = reference.getLandmark();

				if (landmark.doAppear(role)) {
					continue;
				}

				++count;
			}

			return count;
		}

		/**
		 * Non-denial references counted per role and per landmark, with columns in the map list's
		 * order. The row index is the role ordinal.
		 */
		public int[][] getLandmarkReferenceCountOfEachRoleEachLandmark() {
			final Landmarks.MapLandmarkList mapLandmarkList = Landmarks.get().getMapLandmarkList(this.getConversation().getMapId());
			
			final int size = mapLandmarkList.size();
			final int[][] result = new int[Conversation.Role.size()][size];
			CollectionsToolkit.fill(result, 0);

			for (Conversation.Role role : Conversation.Role.values()) {
				for (LandmarkReference reference : this
						.getLandmarkReferenceListOfRole(role)) {
					if (reference.isDenial()) {
						continue ;
					}
					
					final Landmarks.Landmark landmark = reference.getLandmark();

					final int landmarkIndex = mapLandmarkList.indexOf(landmark);

					++result[role.ordinal()][landmarkIndex];
				}
			}

			return result;
		}

		public ConversationRoleLandmarkReference getConversationRoleLandmarkReference(
				final Conversation.Role role) {
			final ConversationRoleID conversationRoleID = new ConversationRoleID(this
					.getConversationID(), role);
			return ConversationRoleLandmarkReference.get(conversationRoleID);
		}

		public Conversation getConversation() {
			String conversationID = this.getConversationID();
			return Corpus.getConversation(conversationID);
		}

		/**
		 * Sums the spans of non-ims moves only, so pauses between moves are excluded, unlike
		 * getTimeDuration.
		 */
		public double getValidTimeDuration() {
			final List<Move> validMoveList = getMoveList(imsMoveFilter);
			double returnValue = 0.0D;

			for (final Move move : validMoveList) {
				returnValue += move.getTimeDuration();
			}

			return returnValue;
		}

		/**
		 * An XML header followed by a conversation element holding only the Game children that
		 * pass gameFilter, each written with both filters.
		 */
		public String toXML(CollectionsToolkit.Filter<Game> gameFilter,
				CollectionsToolkit.Filter<Move> moveFilter) {
			StringBuilder sb = new StringBuilder();

			final String newLine = StringToolkit.newLine();
			sb.append(XMLToolkit.getHeaderString()).append(newLine);

			sb.append("<conversation id='").append(getConversationID())
					.append("'>").append(newLine);

			for (int ii = 0, size = getChildCount(); ii < size; ++ii) {
				TreeNode child = getChildAt(ii);
				if (child instanceof Game) {
					Game game = (Game) child;
					if (gameFilter.accept(game)) {
						sb.append(game.toXML(gameFilter, moveFilter))
								.append(newLine);
					}
				}
			}

			sb.append("</conversation>").append(newLine);

			return sb.toString();
		}

		/**
		 * From the first leaf's start to the last leaf's end, ims moves included. The casts assume
		 * both leaves are move nodes; a game without children as first or last leaf throws
		 * ClassCastException.
		 */
		public double getTimeDuration() {
			Move firstMove = (Move) this.getFirstLeaf().getUserObject();
			Move lastMove = (Move) this.getLastLeaf().getUserObject();

			double firstStartTime = firstMove.getStartTime();
			double lastEndTime = lastMove.getEndTime();

			return lastEndTime - firstStartTime;
		}

		/**
		 * Private, so ConversationGameMap is the only way to create one; each top-level element of
		 * the games file becomes a Game child.
		 */
		private ConversationGame(final String conversationID) {
			YeriDebug.getYeriDebug().traceln('a',
					"Creating ConversationGame... '" + conversationID + "'");
			this.conversationID = conversationID;
			this.setUserObject(conversationID);

			final String filename = conversationID + ".games.xml";
			final File file = new File(GAMES_FOLDER, filename);

			XMLDocument document = null;
			try {
				document = XMLBoss.XMLFromFile(file);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

			final Element root = document.getDocumentElement();

			final List<Element> childElementList = XMLToolkit
					.getChildElements(root);
			for (final Element e : childElementList) {
				final MapTaskToolkit.Game game = new MapTaskToolkit.Game(e);
				this.add(game);
			}
		}

		/**
		 * Each non-ims move is decorated by the move hook and followed by a newline, then the
		 * conversation hook decorates the whole text.
		 */
		public CharSequence getContent(
				final ContentDecorator contentDecorator) {
			List<Move> moveList = getMoveList(imsMoveFilter);
			StringBuilder returnValue = new StringBuilder();

			final String newLine = StringToolkit.newLine();

			for (Move move : moveList) {
				returnValue.append(move.getContent(contentDecorator)).append(
						newLine);
			}

			return contentDecorator.getDecoratedText(this, returnValue);
		}

		/**
		 * Filled on the first getMoveList call with that call's filter; later calls return the
		 * same list without applying their own filter. Every caller in this class passes
		 * imsMoveFilter.
		 */
		private List<Move> moveList = null;

		public List<Move> getMoveList(CollectionsToolkit.Filter<Move> moveFilter) {
			if (moveList == null) {
				List<TreeNode> nodeList = new ArrayList<TreeNode>();
				// Collects the tree's leaves; a game without children is itself a leaf and is
				// skipped below.
				CollectionsToolkit.getLeafList(nodeList, this);

				moveList = new ArrayList<Move>();

				for (TreeNode node : nodeList) {
					if (node instanceof Game) {
						continue;
					}

					DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) node;

					final Move move = (Move) dmtn.getUserObject();
					if (moveFilter != null) {
						if (!moveFilter.accept(move)) {
							continue;
						}
					}

					moveList.add(move);
				}
			}

			return moveList;
		}

		/**
		 * For each role, the speaker's non-ims moves taken from the moves file directly rather
		 * than from the game tree, sorted by Move.compareTo, i.e. by the numeric id tail.
		 */
		public static Map<Conversation.Role, List<Move>> getMovesOfGame(
				final String conversationID, final boolean realMovesOnly) {
			ConversationRoleMoveMap moveMap = ConversationRoleMoveMap
					.getConversationMoveMap();

			final Conversation.Role[] roleArray = Conversation.Role.values();

			Map<Conversation.Role, List<Move>> realMoveCollectionOfRoleMap = new HashMap<Conversation.Role, List<Move>>();

			for (Conversation.Role role : roleArray) {
				ConversationRoleID conversationRoleID = new ConversationRoleID(
						conversationID, role);
				ConversationRoleMove conversationRoleMove = moveMap
						.get(conversationRoleID);
				Collection<Move> realMove = conversationRoleMove.getImsMap().get(
						false);
				List<Move> realMoveList = new ArrayList<Move>(realMove);
				Collections.sort(realMoveList);
				realMoveCollectionOfRoleMap.put(role, realMoveList);
			}

			return realMoveCollectionOfRoleMap;
		}
	}

	public static class ConversationGameMap extends
			MapToolkit.CompareByEqualsMap<String, ConversationGame> {

		private static final long serialVersionUID = 1L;

		private static ConversationGameMap conversationGameMap = null;

		/**
		 * Created on first use and kept for the process.
		 */
		public static ConversationGameMap getConversationGameMap() {
			if (conversationGameMap == null) {
				conversationGameMap = new ConversationGameMap();
			}

			return conversationGameMap;
		}

		private ConversationGameMap() {
		}

		/**
		 * A miss parses the conversation's games file and stores the tree; a key that is not a
		 * String returns null.
		 */
		@Override
		public ConversationGame get(final Object o) {
			if (!(o instanceof String)) {
				return null;
			}

			String conversationID = (String) o;
			ConversationGame game = super.get(o);
			if (game == null) {
				game = new ConversationGame(conversationID);
				put(conversationID, game);
			}

			return game;
		}
	}

	/**
	 * Formatted once when the class loads, because todayFolder below is a static field; a run that
	 * continues past midnight keeps writing into the folder of the day it started.
	 */
	public static String getTodayDateFormat() {
		return CalendarToolkit.YERI_DEFAULT_DATE_FORMAT.format(new Date());
	}

	public static File outFolder = new File("out/");

	public static File htmlOutFolder = new File(outFolder, "html/");
	public static File xmlOutFolder = new File(outFolder, "xml/");
	public static File todayFolder = new File(htmlOutFolder, getTodayDateFormat() + "/");

	/**
	 * The words DIRECTION_EMPHASIZE enlarges in move text.
	 */
	private static String[] directions = new String[] {"north", "south", "east", "west"};
	/**
	 * This order sets the columns of getLabelCountOfEachRole and the label feature names, and both
	 * read the same array, so they stay aligned when it changes.
	 */
	private static String[] labelArray = new String[] { "instruct", "explain",
				"check", "query_yn", "query_w", "align", "reply_y",
				"reply_n", "reply_w", "acknowledge", "clarify", "ready",
				"uncodable" };

	/**
	 * The label is lowercased before lookup, so "Instruct" and "instruct" give the same column.
	 */
	public static int getLabelIndex(final String label) {
		return CollectionsToolkit.indexOf(labelArray, label.toLowerCase());
	}

	/**
	 * Keeps every reference except denials.
	 */
	public static CollectionsToolkit.Filter<LandmarkReference> validLandmarkReferenceFilter = new CollectionsToolkit.Filter<LandmarkReference>() {
		@Override
		public boolean accept(LandmarkReference reference) {
			return !reference.isDenial();
		}
	};

	/**
	 * Orders references by the start of their first timed unit.
	 */
	public static class LandmarkReferenceStartComparator implements Comparator<LandmarkReference> {
		private TimedUnitStartTimeComparator comparator = new TimedUnitStartTimeComparator();
		
		@Override
		public int compare(LandmarkReference lr1, LandmarkReference lr2) {
			return comparator.compare(lr1.getStartTimedUnit(), lr2.getStartTimedUnit());
		}
	}
	
	/**
	 * One timed stretch of a speaker's recording, tagged as words (TU), silence (SIL) or anything
	 * else (NOI), with start and end times and its text.
	 */
	public static class TimedUnit {
		private Tag tag;
		private String id;
		private double start;
		private double end;

		public enum Tag {

			SIL, TU, NOI;

			/**
			 * Tag names other than sil and tu, in any case, become NOI.
			 */
			public static Tag getTag(final String tagString) {
				if (tagString.equalsIgnoreCase("sil"))
					return SIL;
				else if (tagString.equalsIgnoreCase("tu"))
					return TU;

				return NOI;
			}
		}

		/**
		 * Stays -1 when the utt attribute is missing or blank.
		 */
		private int utt = -1;
		private String type;
		private String content;

		public boolean isRealTimedUnit() {
			if (this.getTag() == Tag.TU) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * These helpers take the first and last list entries, so the list must be sorted by start
		 * time and non-empty.
		 */
		public static TimedUnit getStartTimedUnit(
				List<TimedUnit> timedUnitList) {
			return timedUnitList.get(0);
		}

		public static double getStartTime(List<TimedUnit> timedUnitList) {
			return getStartTimedUnit(timedUnitList).getStart();
		}

		public static TimedUnit getEndTimedUnit(List<TimedUnit> timedUnitList) {
			return timedUnitList.get(timedUnitList.size() - 1);
		}

		public static double getEndTime(List<TimedUnit> timedUnitList) {
			return getEndTimedUnit(timedUnitList).getEnd();
		}

		public static double getTimeDuration(List<TimedUnit> timedUnitList) {
			return getEndTime(timedUnitList) - getStartTime(timedUnitList);
		}

		/**
		 * Formats the list's span, e.g. "[12.5-14.0]".
		 */
		public static String getTimeString(List<TimedUnit> timedUnitList) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append('[').append(getStartTime(timedUnitList)).append(
					'-').append(getEndTime(timedUnitList)).append(']');

			return stringBuilder.toString();
		}

		public TimedUnit(final Element e) {
			tag = Tag.getTag(e.getTagName());
			id = e.getAttribute("id");

			start = Double.parseDouble(e.getAttribute("start"));
			end = Double.parseDouble(e.getAttribute("end"));

			final String uttString = e.getAttribute("utt");
			if (uttString != null && uttString.trim().length() > 0) {
				// These two non-numeric values are mapped to 223 and 7; any other non-numeric
				// value makes parseInt throw NumberFormatException.
				if (uttString.equalsIgnoreCase("223r")) {
					utt = 223;
				} else if (uttString.equalsIgnoreCase("7're")) {
					utt = 7;
				} else {
					utt = Integer.parseInt(uttString);
				}
			}

			type = e.getAttribute("type");
			// getTextContent concatenates the text of nested elements too.
			content = e.getTextContent();
		}

		public double getDuration() {
			return this.getEnd() - this.getStart();
		}

		public Tag getTag() {
			return tag;
		}

		public String getId() {
			return id;
		}

		public double getStart() {
			return start;
		}

		public double getEnd() {
			return end;
		}

		public int getUtt() {
			return utt;
		}

		public String getType() {
			return type;
		}

		public String getContent() {
			return content;
		}

		@Override
		public String toString() {
			StringBuilder stringBuilder = new StringBuilder();
			final double start = this.getStart();
			final double end = this.getEnd();

			stringBuilder.append('[').append(start);
			stringBuilder.append('-').append(end);
			stringBuilder.append(']');

			return stringBuilder.toString();
		}
	}

	/**
	 * Plain string order on the full id, so "q1ec1g.10" sorts before "q1ec1g.9" because '1' is
	 * less than '9'; the nested comparator of the same name orders numerically.
	 */
	public static class TimedUnitIDComparator implements Comparator<TimedUnit> {
		@Override
		public int compare(final TimedUnit tu0, final TimedUnit tu1) {
			return tu0.getId().compareTo(tu1.getId());
		}
	}

	/**
	 * Sign of the start-time difference; equal starts return 0.
	 */
	public static class TimedUnitStartTimeComparator
			implements
				Comparator<TimedUnit> {
		@Override
		public int compare(final TimedUnit tu0, final TimedUnit tu1) {
			final double timeDifference = tu0.getStart() - tu1.getStart();
			return timeDifference < 0D
					? -1
					: (timeDifference == 0D ? 0 : 1);
		}
	}

	/**
	 * Sign of the duration difference, used by test14 to sort conversations from shortest to
	 * longest.
	 */
	public static class ConversationTimeTimeComparator
			implements
				Comparator<ConversationTime> {
		@Override
		public int compare(final ConversationTime ct0, final ConversationTime ct1) {
			final double timeDifference = ct0.getTimeDuration()
					- ct1.getTimeDuration();
			return timeDifference < 0D
					? -1
					: (timeDifference == 0D ? 0 : 1);
		}
	}

	/**
	 * For one conversation, groups its landmark references by landmark, in time order, and draws
	 * one timeline bar per landmark. Instances are cached in a static map by conversation id.
	 */
	public static class LandmarkTimeline {
		private String parentConversationID;

		private LandmarkTimeline(final String conversationID) {
			this.parentConversationID = conversationID;
		}

		private static Map<String, LandmarkTimeline> collectionMap = new HashMap<String, LandmarkTimeline>();

		/**
		 * Keys are the Landmark objects the references resolved through the shared Landmarks map;
		 * the landmarks from a MapLandmarkList passed to makeHtmlTimelineBar come from the same
		 * objects.
		 */
		private Map<Landmarks.Landmark, List<LandmarkReference>> landmarkTimeListMap = new HashMap<Landmarks.Landmark, List<LandmarkReference>>();

		/**
		 * Creates and stores an empty list on a miss, so asking about a landmark never mentioned
		 * leaves an empty entry.
		 */
		private List<LandmarkReference> getLandmarkTimeList(
				final Landmarks.Landmark landmark) {
			List<LandmarkReference> landmarkTimeline = landmarkTimeListMap
					.get(landmark);
			if (landmarkTimeline == null) {
				landmarkTimeline = new ArrayList<LandmarkReference>();
				landmarkTimeListMap.put(landmark, landmarkTimeline);
			}

			return landmarkTimeline;
		}

		/**
		 * Walks the time-sorted references of both speakers; references without a landmark are
		 * grouped under the null key, which HashMap allows.
		 */
		private static LandmarkTimeline create(
				final String conversationID) {
			Conversation conversation = Conversation.getConversation(conversationID);
			final ConversationGame conversationGame = conversation
					.getConversationGame();
			final List<LandmarkReference> landmarkReferenceList = conversationGame
					.getLandmarkReferenceList();

			LandmarkTimeline returnValue = new LandmarkTimeline(conversationID);
			
			for (final LandmarkReference landmarkReference : landmarkReferenceList) {
				final Landmarks.Landmark landmark = landmarkReference.getLandmark();
				
				List<LandmarkReference> landmarkTimeList = returnValue
						.getLandmarkTimeList(landmark);
				landmarkTimeList.add(landmarkReference);				
			}
			
			return returnValue;
		}

		/**
		 * Builds the timeline on a miss and stores it, so each conversation's references are
		 * grouped once.
		 */
		public static LandmarkTimeline get(final String conversationID) {
			LandmarkTimeline returnValue = collectionMap.get(conversationID);
			if (returnValue == null) {
				returnValue = create(conversationID);
			}
			collectionMap.put(conversationID, returnValue);

			return returnValue;
		}

		public String getParentConversationID() {
			return this.parentConversationID;
		}

		public Conversation getParentConversation() {
			return Conversation.getConversation(getParentConversationID());
		}

		/**
		 * Draws a bar from 0 to the conversation's full time span, with one item per reference at
		 * the start of its first unit, labelled by the speaker letter. width becomes the bar's
		 * length and height its breadth.
		 */
		public HTMLToolkit.HtmlTimelineBar makeHtmlTimelineBar(final Landmarks.Landmark landmark,
				final int width, final int height) {
			List<LandmarkReference> landmarkTimeList = getLandmarkTimeList(landmark);
			
			Conversation parentConversation = getParentConversation();
			final double conversationTimeDuration = parentConversation
					.getConversationGame().getTimeDuration();
			
			HTMLToolkit.HtmlTimelineBar returnValue = new HTMLToolkit.HtmlTimelineBar();
			returnValue.setValueLowerBound(0.0);
			returnValue.setValueUpperBound(conversationTimeDuration);

			for (LandmarkReference landmarkReference: landmarkTimeList) {
				String id = landmarkReference.getRole().getRoleString();
				double timeValue = landmarkReference.getStartTimedUnit().getStart();
				returnValue.addItem("timeline", id, Double.valueOf(timeValue));
			}
			
			returnValue.setLength(width);
			returnValue.setBreadth(height);
			returnValue.setPreferredCellThickness(2);
			
			return returnValue;
		}

	}

	/**
	 * A landmark paired with the participant who named it.
	 */
	public static class LandmarkCall {
		private Landmarks.Landmark landmark;
		private Participants.Participant participant;

		public LandmarkCall(Landmarks.Landmark landmark, Participants.Participant participant) {
			this.landmark = landmark;
			this.participant = participant;
		}

		public Landmarks.Landmark getLandmark() {
			return landmark;
		}

		public Participants.Participant getParticipant() {
			return participant;
		}
	}

	/**
	 * A conversation id paired with a duration, so test14 can sort conversations by time.
	 */
	private static class ConversationTime {
		private String conversationID;
		private double timeDuration;

		public ConversationTime(final String conversationID, final double timeDuration) {
			this.conversationID = conversationID;
			this.timeDuration = timeDuration;
		}

		public String getConversationID() {
			return conversationID;
		}

		public double getTimeDuration() {
			return timeDuration;
		}

		public String getDescription() {
			return getConversationID() + ": " + getTimeDuration();
		}
	}

	/**
	 * The column names and the values of extractFeatures must stay aligned. The names start with
	 * "Conversation ID" and "Map ID" and end with "Miss score"; test21SubSub fills those three
	 * from the Conversation and places the 41 extracted values between them, giving 44 columns in
	 * all.
	 */
	public static class ConversationFeatureExtractor {
		private static String[] nameArray = null;

		/**
		 * 14 fixed names, 2 × 13 label names and 4 closing names, built once and cached.
		 */
		public static String[] getNameArray() {
			if (nameArray == null) {
				List<String> nameList = new ArrayList<String>();
				nameList.add("Conversation ID");
				nameList.add("Map ID");
				nameList.add("# Landmark Mentioned");
				nameList.add("# Landmark Mentioned by Giver");
				nameList.add("# Landmark Mentioned by Follower");
				nameList.add("% Landmark Mentioned by Giver");
				nameList.add("% Landmark Mentioned by Follower");
				nameList.add("% Giver talked");
				nameList.add("% Follower talked");
				nameList.add("Average talk time length of Giver");
				nameList.add("Average talk time length of Follower");
				nameList.add("% Follower's Move");
				nameList.add("# Giver Mentioning Follower's Landmark");
				nameList.add("% Giver Mentioning Follower's Landmark");

				for (Conversation.Role role : Conversation.Role.values()) {
					for (String label : labelArray) {
						nameList.add("% of label[" + label + "] of " + role.name());
					}
				}

				nameList.add("Max mentioned Landmark # of Giver");
				nameList.add("Max mentioned Landmark # of Follower");
				nameList.add("Max mentioned Landmark #");
				nameList.add("Miss score");
				nameArray = nameList.toArray(new String[0]);
			}

			return nameArray;
		}

		/**
		 * Returns 41 values in the order of getNameArray from "# Landmark Mentioned" to "Max
		 * mentioned Landmark #". Giver and follower come from row 0 and row 1, the role ordinals:
		 * 30 giver and 10 follower references give 40, 0.75 and 0.25. Any zero denominator
		 * produces NaN or Infinity because the ratios are computed on doubles.
		 */
		public static List<Double> extractFeatures(final Conversation conversation) {
			final ConversationGame conversationGame = conversation.getConversationGame();
			List<Double> featureList = new ArrayList<Double>();

			final int[][] referenceCountArray = conversationGame.getLandmarkReferenceCountOfEachRoleEachLandmark();
			final int[] referenceCount = { CollectionsToolkit.sum(referenceCountArray[0]),
					CollectionsToolkit.sum(referenceCountArray[1]) };
			final int wholeReferenceCount = referenceCount[0] + referenceCount[1];
			featureList.add(Double.valueOf(wholeReferenceCount));
			featureList.add(Double.valueOf(referenceCount[0]));
			featureList.add(Double.valueOf(referenceCount[1]));
			featureList.add(Double.valueOf((double) referenceCount[0] / wholeReferenceCount));
			featureList.add(Double.valueOf((double) referenceCount[1] / wholeReferenceCount));

			// Speaking time is the sum of TU unit durations per speaker: 300 and 100 give 0.75 and
			// 0.25.
			final double giverTime = conversationGame.getConversation()
					.getConversationTimeDurationOfRole(TimedUnit.Tag.TU, Conversation.Role.GIVER);
			final double followerTime = conversationGame.getConversation()
					.getConversationTimeDurationOfRole(TimedUnit.Tag.TU, Conversation.Role.FOLLOWER);
			final double totalTime = giverTime + followerTime;
			featureList.add(Double.valueOf(giverTime / totalTime));
			featureList.add(Double.valueOf(followerTime / totalTime));

			// Average uninterrupted run length, giver then follower.
			final double[] timeLength = conversationGame.getAverageContinuousTalkTimeLength();
			featureList.add(Double.valueOf(timeLength[0]));
			featureList.add(Double.valueOf(timeLength[1]));

			final double followerProportion = conversationGame.getMoveProportion(Conversation.Role.FOLLOWER);
			featureList.add(Double.valueOf(followerProportion));

			final int giversFollowerReferenceCount = conversationGame.getLandmarkReferenceCountOfOtherLandmark(
					Conversation.Role.GIVER, validLandmarkReferenceFilter);
			featureList.add(Double.valueOf(giversFollowerReferenceCount));
			// Divided by the giver's own reference count, not by the total.
			featureList.add(Double.valueOf((double) giversFollowerReferenceCount / referenceCount[0]));

			// Each role's label counts are divided by that role's total non-ims moves, giving 13
			// proportions per role, giver first.
			final int[][] labelCountOfEachRole = conversationGame.getLabelCountOfEachRole();
			for (Conversation.Role role : Conversation.Role.values()) {
				final int[] labelCountOfRole = labelCountOfEachRole[role.ordinal()];
				final int totalCount = CollectionsToolkit.sum(labelCountOfRole);
				for (int ii = 0; ii < labelCountOfRole.length; ++ii) {
					final double labelProportion = (double) labelCountOfRole[ii] / totalCount;
					featureList.add(Double.valueOf(labelProportion));
				}
			}

			// Entry 1 of CollectionsToolkit.getMinMaxValue over each role's per-landmark counts
			// fills the two per-role "Max mentioned" columns.
			final int giverMaxReference = CollectionsToolkit.getMinMaxValue(referenceCountArray[0])[1];
			final int followerMaxReference = CollectionsToolkit.getMinMaxValue(referenceCountArray[1])[1];
			featureList.add(Double.valueOf(giverMaxReference));
			featureList.add(Double.valueOf(followerMaxReference));

			// Per-landmark totals over both roles, from which the same entry fills "Max mentioned
			// Landmark #".
			final int[] verticalSum = CollectionsToolkit.sumVertical(referenceCountArray);
			final int maxReference = CollectionsToolkit.getMinMaxValue(verticalSum)[1];
			featureList.add(Double.valueOf(maxReference));

			return featureList;
		}
	}

	/**
	 * Prints the time span of each non-ims move of q1ec1, giver then follower, in each speaker's
	 * id order.
	 */
	public static void test3() {
		String conversationID = "q1ec1";
		ConversationRoleMoveMap conversationRoleMoveMap = ConversationRoleMoveMap.getConversationMoveMap();
		for (Conversation.Role role : Conversation.Role.values()) {
			ConversationRoleID conversationRoleID = new ConversationRoleID(conversationID, role);
			ConversationRoleMove conversationRoleMove = conversationRoleMoveMap.get(conversationRoleID);
			Collection<Move> moveCollection = conversationRoleMove.getMoveCollection();
			for (Move move : moveCollection) {
				if (move.isIms()) {
					continue;
				}
				System.out.println("Move: " + move.getTimeString());
			}
		}
	}

	/**
	 * Prints the time span of each non-ims move of q1ec1, giver then follower, in each speaker's
	 * id order.
	 */
	public static void test2() {
		String conversationID = "q1ec1";
		ConversationRoleMoveMap conversationRoleMoveMap = ConversationRoleMoveMap.getConversationMoveMap();
		for (Conversation.Role role : Conversation.Role.values()) {
			ConversationRoleID conversationRoleID = new ConversationRoleID(conversationID, role);
			ConversationRoleMove conversationRoleMove = conversationRoleMoveMap.get(conversationRoleID);
			Collection<Move> moveCollection = conversationRoleMove.getMoveCollection();
			for (Move move : moveCollection) {
				if (move.isIms()) {
					continue;
				}
				System.out.println("Move: " + move.getTimeString());
			}
		}
	}

	/**
	 * Prints one comma-joined feature row for conversation q1nc2.
	 */
	public static void main(String[] args) {
		System.out.println(StringToolkit.concatenate(test21SubSub(Conversation.getConversation("q1nc2")), ","));
	}

	/**
	 * Writes features_all.csv with every conversation plus one features_map<N>.csv per map number
	 * 0 to 15, each with the header row. The finally block closes the combined writer even if one
	 * map fails.
	 */
	private static void test21() {
		YeriDebug.getYeriDebug().setFlagEnabled("a", true);
		File outFolder = new File(todayFolder, "features/");
		outFolder.mkdirs();
		File allOfile = new File(outFolder, "features_all.csv");

		BufferedWriter allWriter = null;
		try {
			allWriter = new BufferedWriter(new FileWriter(allOfile));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}

		CSVWriter allCSVWriter = new CSVWriter(allWriter);
		allCSVWriter.writeNext(ConversationFeatureExtractor.getNameArray());

		try {
			for (int mapID = 0; mapID < 16; ++mapID) {
				test21Sub(outFolder, mapID, allCSVWriter);
			}
		} finally {
			try {
				allCSVWriter.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		YeriDebug.getYeriDebug().traceln('+', "Program ended");
	}

	/**
	 * Example: 41 features give 44 entries, with the id at index 0, the map at 1, features at 2 to
	 * 42 and the deviation score at 43.
	 */
	private static String[] test21SubSub(final Conversation conversation) {
		List<Double> doubleList = ConversationFeatureExtractor.extractFeatures(conversation);
		String[] data = CollectionsToolkit.toStringArray(doubleList);

		// ID and map ID in front, deviation score at the end
		String[] content = new String[data.length + 3];
		CollectionsToolkit.copy(content, 2, data, 0, data.length);
		content[0] = conversation.getID();
		content[1] = Integer.toString(conversation.getMapId());
		content[content.length - 1] = Integer.toString(conversation.getDeviationScore());

		return content;
	}

	/**
	 * Each row goes both to this map's file and to the combined file. Only the map writer is
	 * closed here; the combined writer stays open for the caller.
	 */
	private static void test21Sub(File oFolder, int mapID, CSVWriter allCSVWriter) {
		File mapOfile = new File(oFolder, "features_map" + mapID + ".csv");

		BufferedWriter mapWriter = null;
		try {
			mapWriter = new BufferedWriter(new FileWriter(mapOfile));
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}

		CSVWriter mapCSVWriter = new CSVWriter(mapWriter);
		mapCSVWriter.writeNext(ConversationFeatureExtractor.getNameArray());

		for (Conversation conversation : Corpus.getConversationCollection(mapID)) {
			String[] content = test21SubSub(conversation);
			mapCSVWriter.writeNext(content);
			allCSVWriter.writeNext(content);
		}

		try {
			mapCSVWriter.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes timeline pages for every conversation on the given map.
	 */
	private static void test20(int mapID) {
		YeriDebug.getYeriDebug().setFlagEnabled("a", true);
		for (Conversation conversation : Corpus.getConversationCollection(mapID)) {
			test20Sub(conversation);
		}
		YeriDebug.getYeriDebug().traceln('+', "Program ended");
	}

	/**
	 * For each orientation it copies the shared page start. Vertical pages get a header row of
	 * landmark initials and a single row of bars; horizontal pages get one row per landmark with
	 * its name. Each page is written to timelinebar/<id>_<orientation>.html.
	 */
	private static void test20Sub(Conversation conversation) {
		LandmarkTimeline landmarkTimeline = LandmarkTimeline.get(conversation.getID());
		Landmarks.MapLandmarkList mapLandmarkList = conversation.getMapLandmarkList();

		StringBuilder outerContent = new StringBuilder();
		outerContent.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\"\"http://www.w3.org/TR/html4/strict.dtd\"><HTML>\t<HEAD><LINK href='index.css' rel='stylesheet' type='text/css'></HEAD>\t<BODY>");
		outerContent.append("Appearance of each landmark as time goes...<BR>").append(StringToolkit.newLine());
		outerContent.append("<TABLE cellpadding='0' cellspacing='1'>");

		for (TimelineBarToolkit.Orientation orientation : TimelineBarToolkit.Orientation.values()) {
			StringBuilder content = new StringBuilder(outerContent);

			if (orientation.isVertical()) {
				content.append("<TR>");
				for (Landmarks.Landmark landmark : mapLandmarkList) {
					content.append("<TD>").append(landmark.getName().charAt(0)).append("</TD>")
							.append(StringToolkit.newLine());
				}
				content.append("</TR>");
				content.append("<TR>");
			}

			for (Landmarks.Landmark landmark : mapLandmarkList) {
				HTMLToolkit.HtmlTimelineBar htmlTimelineBar = landmarkTimeline.makeHtmlTimelineBar(landmark, 600, 10);
				htmlTimelineBar.setOrientation(orientation);
				String htmlString = htmlTimelineBar.toHTML();

				if (orientation.isHorizontal()) {
					content.append("<TR>");
					content.append("<TD>").append(landmark.getName()).append(": ").append("</TD>")
							.append(StringToolkit.newLine());
				}

				content.append("<TD>").append(htmlString).append("</TD>").append(StringToolkit.newLine());

				if (orientation.isHorizontal()) {
					content.append("</TR>");
				}
			}

			if (orientation.isVertical()) {
				content.append("</TR>");
			}

			content.append("</BODY></HTML>");

			File oFolder = new File(todayFolder, "timelinebar/");
			oFolder.mkdirs();
			File ofile = new File(oFolder, conversation.getID() + "_"
					+ orientation.name().toLowerCase() + ".html");
			YeriDebug.getYeriDebug().traceln('+',
					"Writing result to... '" + ofile.getAbsolutePath() + "'");

			try {
				FileToolkit.writeTo(ofile, content);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * args[0] is the map number and args[1] the ContentType index, e.g. "3 4" writes MAP_EMPHASIZE
	 * pages for every map 3 conversation.
	 */
	private static void test19(String[] args) {
		YeriDebug.getYeriDebug().setFlagEnabled('a', true);
		int contentTypeIndex = Integer.parseInt(args[1]);
		dumpContent(Integer.parseInt(args[0]), ContentType.getContentType(contentTypeIndex));
		YeriDebug.getYeriDebug().traceln('+', "Program ended!");
	}

	/**
	 * Prints the conversation's landmark transitions without the diagonal.
	 */
	private static void test18(String conversationID) {
		YeriDebug.getYeriDebug().setFlagEnabled("a", true);
		Conversation conversation = Conversation.getConversation(conversationID);
		System.out.println(conversation.getLandmarkTransitionString(false));
		YeriDebug.getYeriDebug().traceln('+', "Program ended");
	}

	/**
	 * Writes the conversation as XML to out/xml/<id>.xml, leaving out igs games and ims moves.
	 */
	private static void test17(String conversationID) {
		Conversation conversation = Conversation.getConversation(conversationID);
		ConversationGame conversationGame = conversation.getConversationGame();
		String xmlString = conversationGame.toXML(igsGameFilter, imsMoveFilter);

		File file = new File(xmlOutFolder, conversationID + ".xml");
		try {
			FileToolkit.writeTo(file, xmlString);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		YeriDebug.getYeriDebug().traceln('+', "Program ended");
	}

	/**
	 * Shows one conversation's game tree in a Swing frame; nodes display their user objects, the
	 * game ids and Move.toString.
	 */
	private static void test4() {
		ConversationGameMap conversationGameMap = ConversationGameMap.getConversationGameMap();
		ConversationGame conversationGame = conversationGameMap.get("q7nc2");

		JTree jTree = new JTree(conversationGame);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(jTree);
		SwingToolkit.createTestFrame(scrollPane).showFrame();
	}

	/**
	 * Prints getDescription for every conversation in the corpus.
	 */
	private static void test5() {
		List<Conversation> conversationList = Corpus.getAllConversationList();
		for (Conversation conversation : conversationList) {
			System.out.println(conversation.getDescription());
		}
	}

	/**
	 * For each map 1 conversation and each speaker, prints the move statistics and the summed TU
	 * time.
	 */
	public static void test1() {
		Collection<Conversation> sameMapConversationCollection = Corpus.getConversationCollection(1);
		ConversationRoleMoveMap conversationRoleMoveMap = ConversationRoleMoveMap.getConversationMoveMap();
		ConversationRoleTimedUnitMap conversationRoleTimedUnitMap = ConversationRoleTimedUnitMap.getConversationRoleTimedUnitMap();

		for (Conversation conversation : sameMapConversationCollection) {
			String conversationID = conversation.getID();
			for (Conversation.Role role : Conversation.Role.values()) {
				ConversationRoleID conversationRoleID = new ConversationRoleID(conversationID, role);
				System.out.print("Analyzing... " + conversationRoleID + "   ");

				ConversationRoleTimedUnit conversationRoleTimedUnit = conversationRoleTimedUnitMap.get(conversationRoleID);
				ConversationRoleMove conversationRoleMove = conversationRoleMoveMap.get(conversationRoleID);

				StringBuffer buffer = new StringBuffer();
				buffer.append(conversationRoleMove.getDescription());
				buffer.append(", ").append(conversationRoleTimedUnit.getTotalDurationTime(TimedUnit.Tag.TU));
				System.out.println(buffer);
			}
		}
	}

	/**
	 * Prints getDescription for every conversation in the corpus.
	 */
	private static void dumpConversationDescriptions() {
		List<Conversation> conversationList = Corpus.getAllConversationList();
		for (Conversation conversation : conversationList) {
			System.out.println(conversation.getDescription());
		}
	}

	/**
	 * Forces the game tree to load and returns null.
	 */
	private static String dumpConversation(String conversationID) {
		Conversation conversation = Conversation.getConversation(conversationID);
		conversation.getConversationGame();
		return null;
	}

	/**
	 * Prints map 11 conversations ordered by deviation score, ties by id.
	 */
	private static void test13() {
		List<Conversation> conversationList = new ArrayList<Conversation>(Corpus.getConversationCollection(11));
		Collections.sort(conversationList, new ConversationDeviationScoreComparator());
		for (Conversation conversation : conversationList) {
			System.out.println(conversation.getDescription());
		}
	}

	/**
	 * Pairs each conversation with its getConversationTimeDuration for TU units and sorts the
	 * pairs from shortest to longest.
	 */
	private static List<ConversationTime> test14() {
		List<Conversation> conversationList = Corpus.getAllConversationList();

		List<ConversationTime> conversationTimeList = new ArrayList<ConversationTime>();
		for (Conversation conversation : conversationList) {
			String conversationID = conversation.getID();
			double duration = conversation.getConversationTimeDuration(TimedUnit.Tag.TU);
			ConversationTime conversationTime = new ConversationTime(conversationID, duration);
			conversationTimeList.add(conversationTime);
		}

		Collections.sort(conversationTimeList, new ConversationTimeTimeComparator());
		return conversationTimeList;
	}

	/**
	 * Writes one page per conversation on the map in the given style.
	 */
	private static void dumpContent(int mapID, ContentType contentType) {
		for (Conversation conversation : Corpus.getConversationCollection(mapID)) {
			dumpContent(conversation.getID(), contentType);
		}
	}

	/**
	 * Writes todayFolder/<style>/<id>.html with the conversation decorated by the style.
	 */
	private static void dumpContent(String conversationID, ContentType contentType) {
		Conversation conversation = Corpus.getConversation(conversationID);
		File outFolder = contentType.getOutputFolder();
		outFolder.mkdirs();
		File ofile = new File(outFolder, conversation.getID() + ".html");
		YeriDebug.getYeriDebug().traceln('+',
				"Writing result to... '" + ofile.getAbsolutePath() + "'");

		ConversationGame conversationGame = conversation.getConversationGame();
		CharSequence content = conversationGame.getContent(contentType);

		try {
			FileToolkit.writeTo(ofile, content);
		} catch (IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Writes per-game and per-move HTML files for q1nc1 into a folder named after it. The cast
	 * assumes every child of the conversation is a Game, which its constructor guarantees.
	 */
	private static void test15() {
		Conversation conversation = Corpus.getConversation("q1nc1");
		File outFolder = new File(todayFolder, conversation.getID());
		outFolder.mkdirs();

		ConversationGame conversationGame = conversation.getConversationGame();
		Enumeration<?> enumeration = conversationGame.children();
		while (enumeration.hasMoreElements()) {
			Game childGame = (Game) enumeration.nextElement();
			toHtml(childGame, outFolder, "");
		}
	}

	/**
	 * Prints id, map, follower, giver, deviation score and TU speaking time, one line per
	 * conversation in id order.
	 */
	private static void test16() {
		List<Conversation> conversationList = Corpus.getAllConversationList();
		Collections.sort(conversationList);

		StringBuilder builder = new StringBuilder();
		for (Conversation conversation : conversationList) {
			conversation.getConversationGame();
			Participants.Participant follower = conversation.getParticipant(Conversation.Role.FOLLOWER);
			Participants.Participant giver = conversation.getParticipant(Conversation.Role.GIVER);

			builder.append("").append(conversation.getID());
			builder.append(", ").append(conversation.getMapId());
			builder.append(", ").append(follower.getName());
			builder.append(", ").append(giver.getName());
			builder.append(", ").append(conversation.getDeviationScore());
			builder.append(", ").append(conversation.getConversationTimeDuration(TimedUnit.Tag.TU));
			builder.append(StringToolkit.newLine());
		}

		System.out.println(builder);
	}

	/**
	 * The file-name prefix accumulates game numbers as doubles: a top game 1 then a child game 3
	 * gives "1.0_3.0_", and a move inside it adds its move-only id. Each non-ims move is written
	 * to its own file, and each game gets one file with the concatenated text of its included
	 * moves and games; igs games are skipped and an empty game writes no file. The parameter
	 * todayFolder hides the static field of that name.
	 */
	private static CharSequence toHtml(Game game, File todayFolder, String id) {
		
		id += game.getNumber() + "_";
		
		StringBuilder totalBuilder = new StringBuilder();
		
		Enumeration<?> children = game.children();
		while (children.hasMoreElements()) {
			Object o = children.nextElement();
			if (o instanceof Game) {
				Game child = (Game) o;

				if (child.isIgs()) {
					continue;
				}
				
				CharSequence content = toHtml(child, todayFolder, id);
				totalBuilder.append(content).append(StringToolkit.newLine()).append(StringToolkit.newLine());
			} else if (o instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
				Move move = (Move) node.getUserObject();
				
				if (move.isIms()) {
					continue;
				}
				
				String innerId = id + move.getMoveOnlyID();

				CharSequence content = move.getContent();
				writeToHtmlFile(todayFolder, innerId, content);
				totalBuilder.append(content).append(StringToolkit.newLine()).append(StringToolkit.newLine());
			} else {
				throw new UnsupportedOperationException("Object of class " + o.getClass().getName());
			}
		}
		
		if (totalBuilder != null && totalBuilder.length() > 0) {
			writeToHtmlFile(todayFolder, id, totalBuilder);
		}
		
		return totalBuilder;
	}

	/**
	 * Prints an HTML link to the new file on standard output, so the run's log can serve as an
	 * index, then writes the content.
	 */
	private static void writeToHtmlFile(File todayFolder, final String id,
			CharSequence content) {
		File oFile = new File(todayFolder, id + ".html");
		
		StringBuilder address = new StringBuilder(oFile.getName());
		StringBuilder s = new StringBuilder();
		s.append("<a href='").append(address).append("'>").append(address).append("</a>").append("<br>");
		System.out.println(s);
		
		try {
			FileToolkit.writeTo(oFile, content);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Prints every deviation score ordered by score, ties by id.
	 */
	private static void test12() throws IOException {
		List<DeviationScore> deviationScoreList = buildDeviationScoreList();
		Collections.sort(deviationScoreList, new DeviationScoreComparator());
		for (int i = 0; i < deviationScoreList.size(); ++i) {
			DeviationScore deviationScore = deviationScoreList.get(i);
			System.out.println(deviationScore.getDescription());
		}
	}

	/**
	 * Reads the deviation scores and inserts them into the corpus file.
	 */
	private static void test11() throws IOException {
		List<DeviationScore> deviationScoreList = buildDeviationScoreList();
		rewriteCorpusXML(deviationScoreList);
	}

	/**
	 * Each line holds an id and an integer score separated by spaces. The list is sorted by id,
	 * the order rewriteCorpusXML consumes it in, one score per conversation.
	 */
	private static List<DeviationScore> buildDeviationScoreList() throws IOException {
		File deviationScoreFile = new File("C:/someuser/work/courses/200808/IndependentStudy/MapTaskCorpus/maptaskv2-0/Data/deviation-scores.txt");
		BufferedReader bufferedReader = new BufferedReader(new FileReader(deviationScoreFile));

		String oneline = null;
		List<DeviationScore> deviationScoreList = new ArrayList<DeviationScore>();
		try {
			while ((oneline = bufferedReader.readLine()) != null) {
				StringTokenizer st = new StringTokenizer(oneline, " ");
				String id = st.nextToken();
				int score = Integer.parseInt(st.nextToken());

				DeviationScore deviationScore = new DeviationScore(id, score);
				deviationScoreList.add(deviationScore);
			}
		} finally {
			bufferedReader.close();
		}

		Collections.sort(deviationScoreList);
		return deviationScoreList;
	}

	private static void rewriteCorpusXML(List<DeviationScore> deviationScoreList) throws IOException {
		File corpusXMLFile = new File("C:/someuser/work/courses/200808/IndependentStudy/MapTaskCorpus/maptaskv2-0/Data/corpus-resources/maptask-corpus.xml");
		File originalCorpusXMLFile = new File("C:/someuser/work/courses/200808/IndependentStudy/MapTaskCorpus/maptaskv2-0/Data/corpus-resources/maptask-corpus-original.xml");

		// PrintWriter truncates the target as soon as it is opened. The content is therefore read
		// from the separate original copy, never from the file being written, and that copy is
		// opened first so a missing one leaves the target as it was.
		BufferedReader reader = new BufferedReader(new FileReader(originalCorpusXMLFile));
		PrintWriter writer = new PrintWriter(corpusXMLFile);

		String oneline = null;
		int i = 1;
		int j = 0;
		while ((oneline = reader.readLine()) != null) {
			oneline = oneline.trim();

			// every conversation opening line gets the deviation score attribute
			if (i % 4 == 3 && i <= 512) {
				// The fragment goes before the last character: a trimmed line "<x a='1'>" with
				// score 42 becomes "<x a='1' deviationscore=\"42\">".
				int lastCharacterIndex = oneline.length() - 1;
				writer.print(oneline.substring(0, lastCharacterIndex));
				writer.print(deviationScoreList.get(j).getXMLItem());
				writer.println(oneline.charAt(lastCharacterIndex));
				++j;
			} else {
				writer.println(oneline);
			}
			++i;
		}

		reader.close();
		writer.close();
	}

}
