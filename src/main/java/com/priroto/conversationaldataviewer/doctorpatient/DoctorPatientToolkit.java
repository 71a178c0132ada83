/*
 * Renders doctor–patient conversation transcripts, read from two-column CSV files, into HTML
 * pages, CSS files and timeline bars. Conversation.parseCSVFile turns each row into a Move holding
 * a role and its text. Conversation.getContent then asks each Move for its HTML under a chosen
 * ContentType and wraps the rows in a page. Medical terms come from the static entity name
 * collections; they are highlighted with span tags in move text and turned into TypeIndex
 * positions for the bars and colour CSS built by EntityType. main runs test02, which writes one
 * page per CSV file in the data folder.
 */
package com.priroto.conversationaldataviewer.doctorpatient;

import static com.priroto.yeritools.text.StringToolkit.newLine;

import com.priroto.conversationaldataviewer.ConversationalDataViewer;
import com.priroto.conversationaldataviewer.maptask.MapTaskToolkit;
import com.priroto.yeritools.collections.CollectionsToolkit;
import com.priroto.yeritools.collections.MapToolkit;
import com.priroto.yeritools.collections.MapToolkit.ListValueMap;
import com.priroto.yeritools.color.ColorToolkit;
import com.priroto.yeritools.color.DistinctHueColorIterator;
import com.priroto.yeritools.csv.CSVReader;
import com.priroto.yeritools.csv.CSVWriter;
import com.priroto.yeritools.debug.YeriDebug;
import com.priroto.yeritools.html.HTMLToolkit;
import com.priroto.yeritools.html.HTMLToolkit.DefaultHtmlCell;
import com.priroto.yeritools.html.HTMLToolkit.DividedCell;
import com.priroto.yeritools.html.HTMLToolkit.DividedCellItem;
import com.priroto.yeritools.html.HTMLToolkit.HtmlBarChartItem;
import com.priroto.yeritools.html.HTMLToolkit.HtmlCellBar;
import com.priroto.yeritools.html.HTMLToolkit.HtmlTimelineBar;
import com.priroto.yeritools.html.HTMLToolkit.ImageTag;
import com.priroto.yeritools.io.FileToolkit;
import com.priroto.yeritools.math.FractalIterator;
import com.priroto.yeritools.swing.TimelineBarToolkit.Indicator;
import com.priroto.yeritools.swing.TimelineBarToolkit.Orientation;
import com.priroto.yeritools.text.StringToolkit;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DoctorPatientToolkit {
	/**
	 * Selects how each move is rendered and which output subfolder the pages go into.
	 */
	public static enum ContentType{
		DOCTOR_TEXT,
		DOCTOR_TALKTYPE,
		DOCTOR_KEYWORD,
		NO_TEXT,
		DOCTOR_ENTITY_TYPE,
		;
		
		/**
		 * The subfolder is the lower-cased constant name; for example, NO_TEXT under base folder B
		 * gives B/no_text/.
		 */
		public File getOutputFolder(final File baseFolder) {
			return new File(baseFolder, name().toLowerCase()+"/");
		}
		
		/**
		 * DOCTOR_TEXT adds a line break tag and a newline after the spanned text; every other
		 * constant returns the spanned text alone.
		 */
		public String getContent(final Move move) {
			final StringBuilder builder=new StringBuilder();
			
			if(this==DOCTOR_TEXT){
				builder.append(move.getRoleAndText()).append("<BR>").append(StringToolkit.newLine());
				return builder.toString();
			}else{
				return move.getRoleAndText();
			}
		}
		public void output() {
			
		}
	}
	
	
	/**
	 * Conversation roles; each one is an Indicator, so it can colour timeline items.
	 */
	public static enum DoctorPatientRole implements Indicator{
		DOCTOR, PATIENT, NURSE, CARE_GUIDE;
		
		/**
		 * The order must follow the constant order, because parse maps an abbreviation's array
		 * index straight to values()[index].
		 */
		private static String[] abbreviations={
			"DR", "PT", "NR", "CG"
		};
		
		/**
		 * Indexed by ordinal(), so there must be one entry per constant, in declaration order.
		 */
		private static Color[] defaultColorArray={
			new Color(0xCD4614),
			new Color(0x148ECB),
			new Color(0x664766),
			new Color(0x48664D),
		};
		
		
		@Override
		public Color getColor() {
			return getDefaultColor();
		}
		
		protected Color getDefaultColor() {
			return defaultColorArray[ordinal()];
		}
		
		/**
		 * The input is upper-cased before the lookup, so "pt" becomes "PT", which is at index 1,
		 * and the result is PATIENT. Null or an unknown abbreviation gives null, and that Move
		 * then carries no role.
		 */
		public static DoctorPatientRole parse(final String roleString) {
			if(roleString==null) return null;
			int index = CollectionsToolkit.indexOf(abbreviations, roleString.toUpperCase());
			if(index>=0) return DoctorPatientRole.values()[index];
						
			return null;
		}
		
		public String getHeaderContent() {
			return "";
		}
		
		/**
		 * Returns the constant name; the constants are already upper case.
		 */
		public String getRoleString() {
			return name().toUpperCase();
		}

		/**
		 * The id and the label are both the constant name, so CSS ids and labels built from a role
		 * agree.
		 */
		@Override
		public String getId() {
			return getLabel();
		}
		
		@Override
		public String getLabel() {
			return name();
		}
		
	}
	
	/**
	 * One turn of the conversation: the speaker's role, the spoken text and optional annotations
	 * that affect rendering.
	 */
	public static class Move{
		public static enum Interruption{
			NO, YES;
			
			/**
			 * Only YES yields markup: an image tag whose path is relative to the page folder. NO
			 * yields an empty string.
			 */
			public String getMoveContent(){
				if(this==YES){
					final ImageTag imageTag=new ImageTag("../../icon/interruption.png");
					return imageTag.toHTML();
				}else{
					return "";
				}
			}
		};
		
		public static enum TalkType{
			MEDICAL, SOCIAL;

			/**
			 * Only SOCIAL yields an icon; MEDICAL adds nothing to the row.
			 */
			public String getMoveContent() {
				if(this==TalkType.SOCIAL){
					final ImageTag imageTag=new ImageTag("../../icon/social.png");
					return  imageTag.toHTML();
				}else{
					return "";
				}
			}
		};
		
		public static enum Emotion{
			NEGATIVE, UPSET, POSITIVE, NEUTRAL
		};
		
		public static enum Phase{
			HISTORY, SYMPTOM, EXAMINATION, TREATMENT, SOCIAL
			;

			/**
			 * Indexed by ordinal(), so the entries must stay in the same order as the constants.
			 */
			private static String[] description={
				"Review History",
				"Recent Symptom",
				"Formal Examination",
				"Discuss Treatment",
				"Social Talk",
			};

			public String getDescription() {
				return description[ordinal()];
			}
			
			public String getHeaderContent() {
				return "";
			}

		};

		/**
		 * Null when the CSV role column held an unknown abbreviation.
		 */
		private Indicator role;
		private String text;
		
		private Phase phase;
		private TalkType talkType;
		private Interruption interruption;
		private Emotion emotion;
		
		/**
		 * Gives this move's width in characters on the viewer. With showRole, a DOCTOR move with
		 * text "hello" gives 6+5+1=12; without showRole it gives 5. Conversation adds these widths
		 * to get each move's starting offset.
		 */
		public int getLengthForViewer(){
			if(ConversationalDataViewer.showRole){
				return getRoleAndTextLength()+1;
			}else{
				return getTextLength();
			}
		}

		private int getTextLength() {
			return getText().length();
		}
		public int getRoleAndTextLength() {
			return getRole().getLabel().length()+getTextLength(); 
		}
		/**
		 * Finds every keyword of every type in this move's text and records each hit with its
		 * character offset across the whole conversation. The result is keyed by type name.
		 */
		public MapToolkit.ListValueMap<String, TypeIndex> getTypeNameIndexListMap(final int prevLengthForViewer, final Map<String, String[]> keywordMap) {
			final MapToolkit.ListValueMap<String, TypeIndex> typeIndexListMap =new MapToolkit.ListValueMap<String, TypeIndex>();
			
			final String[] typeNameArray=keywordMap.keySet().toArray(new String[0]);
			final Pattern[] patternArray=new Pattern[typeNameArray.length];
			for(int i=0; i<typeNameArray.length; i++){
				final String key=typeNameArray[i];
				final Pattern pattern = Pattern.compile(StringToolkit.createWordPatternString(keywordMap.get(key)), Pattern.CASE_INSENSITIVE);
				patternArray[i]=pattern;
			}
			
			// The offset starts after the preceding moves and, when roles are shown, after this
			// move's role label. For example, with prev=12 and role DOCTOR, a match at position 3
			// is stored at 12+6+3=21.
			int currentMoveTextIndex=prevLengthForViewer;
			if(ConversationalDataViewer.showRole){
				currentMoveTextIndex+= getRole().getLabel().length();
			}

			final String text=getText();
			// The loop index j pairs each compiled pattern with the type name at the same index of
			// typeNameArray.
			for(int j=0; j<typeNameArray.length; j++){
				final Pattern pattern=patternArray[j];
				final Matcher matcher=pattern.matcher(text);
				final String typeName=typeNameArray[j];

				while(matcher.find()){
					int startIndex=matcher.start();
					final String matchPart=text.substring(startIndex, matcher.end());
					// matchPart keeps the text as written in the move, so its case may differ from
					// the keyword list.
					final TypeIndex typeIndex=new TypeIndex(typeName, currentMoveTextIndex+startIndex, matchPart, getRole());
					typeIndexListMap.add(typeName, typeIndex);
				}
			}
			
			return typeIndexListMap;
		}
		/**
		 * Produces word-position hits against every entity collection. It is keyed by the matched
		 * text, not the type name, and the positions are offset by the word-token count of the
		 * preceding moves.
		 */
		public MapToolkit.ListValueMap<String, TypeIndex> getTypeIndexListMapOfRole(final int prevMoveWordTokenCount) {
			// Splitting on single spaces means two spaces in a row add an empty token, which still
			// takes up a position.
			final String[] contentArray=getText().split(" ");
			
			final MapToolkit.ListValueMap<String, TypeIndex> typeIndexListMap =new MapToolkit.ListValueMap<String, TypeIndex>();
			
			final Pattern[] patternArray=new Pattern[collectionArray.length];
			for(int i=0; i<collectionArray.length; i++){
				final EntityNameCollection entityNameCollection=collectionArray[i];

				final Pattern pattern=StringToolkit.createPattern(entityNameCollection.getEntityNameArray(), Pattern.CASE_INSENSITIVE);
				patternArray[i]=pattern;
			}
						
			for(int i=0; i<contentArray.length; i++){
				final String word=contentArray[i];
				for(int j=0; j<patternArray.length; j++){
					final Pattern pattern=patternArray[j];
					final Matcher matcher=pattern.matcher(word);
					// find() is called once, so each word yields at most one hit per collection.
					// For example, "Tylenol" at word 2 with prevMoveWordTokenCount=10 is recorded
					// at index 12.
					if(matcher.find()){
						final String typeName=collectionArray[j].getEntityTypeName();
						final int realIndex=i+prevMoveWordTokenCount;
						final String matchPart=word.substring(matcher.start(), matcher.end());
						final TypeIndex typeIndex=new TypeIndex(typeName, realIndex,matchPart, getRole());
						typeIndexListMap.add(matchPart, typeIndex);
					}
				}
			}
			return typeIndexListMap;
		}
				
		
		/**
		 * -1 means the count has not been computed yet. The value is cached on first use, so later
		 * changes to text are not reflected. Empty text still counts as one token, because
		 * splitting "" gives one element.
		 */
		private int wordTokenCount=-1;
		public int getWordTokenCount_notUsed(){
			if(wordTokenCount<0){
				wordTokenCount = getText().split(" ").length;
			}
			return wordTokenCount;
		}
		
		/**
		 * Builds the fixed-width header cell; idString becomes the CSS id, so the role styles can
		 * match it.
		 */
		private static StringBuilder makeHeaderTD(final String idString, final String content) {
			final StringBuilder builder=new StringBuilder();
			builder.append("<TD width='16' class='header' id='").append(idString).append("'>").append(content).append("</TD>");
			return builder;
		}
		
		/**
		 * Returns this move's HTML for the given type. The four table types produce a single-row
		 * table with an icon cell, a role header cell and a content cell; any other type returns
		 * the spanned text alone.
		 */
		public String getContent(final ContentType contentType) {
			final StringBuilder builder=new StringBuilder();
			
			if(contentType==ContentType.DOCTOR_TEXT){
				builder.append(getRoleAndText()).append("<BR>");
				return builder.toString();
			}else if(contentType==ContentType.DOCTOR_TALKTYPE
					|| contentType==ContentType.DOCTOR_KEYWORD
					|| contentType==ContentType.NO_TEXT
					|| contentType==ContentType.DOCTOR_ENTITY_TYPE
				){
				
				// The first cell is right-aligned and holds the social and interruption icons,
				// followed by a non-breaking space so the cell is never empty.
				builder.append("<TABLE cellpadding='0' cellspacing='0'>");
				builder.append("<TR>");
				final TalkType talkType=getTalkType();				
				builder.append("<TD width='32' align='right' valign='bottom'>");
				if(talkType!=null) builder.append(talkType.getMoveContent());
				final Interruption interruption=getInterruption();
				if(interruption!=null) builder.append(interruption.getMoveContent());
				builder.append("&nbsp;</TD>");
				
				// A row whose role abbreviation is unknown has no role; its role cells stay empty.
				Indicator role=getRole();
				final String roleLabel=(role==null) ? "" : role.getLabel();
				// A role's toString() is its constant name for the enum roles, so the header id
				// and label match the role CSS selectors.
				builder.append(makeHeaderTD((role==null) ? "" : role.toString(), roleLabel));
				
				builder.append("<TD class='content' id='");
				builder.append(roleLabel);
				builder.append("'>");
				if(contentType==ContentType.DOCTOR_TALKTYPE){
					builder.append(getRoleAndText());
				}else if(contentType==ContentType.DOCTOR_KEYWORD){
					final String text=getText();
					// Only the medicine collection is used here. Matches get spans whose id is the
					// type name "MedicineName".
					final Pattern pattern=StringToolkit.createPattern(medicineNameCollection.getEntityNameArray(), Pattern.CASE_INSENSITIVE);
					CharSequence result=StringToolkit.filter(text, pattern, "&nbsp;");
					result=StringToolkit.addPaddingToSubstring(result,pattern, new StringBuilder().append("<span class='names' id='").append(medicineNameCollection.getEntityTypeName()).append("'>").toString(), "</span>");
					builder.append(result.toString());
				}else if(contentType==ContentType.NO_TEXT){
					final String text=getText();
					// The text is replaced by &nbsp; padding sized from its length, hiding the
					// words while keeping the cell's width tied to the text.
					builder.append(StringToolkit.createRepeatPattern(text.length(), "&nbsp;"));
				}else if(contentType==ContentType.DOCTOR_ENTITY_TYPE){
					final String text=getRoleAndText();
					CharSequence result=new StringBuilder(text);
					
					// Every name of every collection is compiled as its own case-insensitive
					// regex. Each match is wrapped in a span whose class is the entity type and
					// whose id is that name. This works on top of the text from getRoleAndText,
					// which already carries the "names" spans.
					for(EntityNameCollection entityNameCollection : collectionArray){
						for(String name : entityNameCollection.getEntityNameArray()){
							final Pattern pattern = Pattern.compile(name, Pattern.CASE_INSENSITIVE);
							StringBuilder header=new StringBuilder();
							header.append("<span class='")
							.append(entityNameCollection.getEntityTypeName()).append("' ").append(" id='").append(name).append("'>");
							
							result=StringToolkit.addPaddingToSubstring(result, pattern, header, "</span>");
						}
					}
					
					builder.append(result);
				}
				builder.append("</TD>");
				builder.append("</TR>");
				builder.append("</TABLE>");
				
				return builder.toString();
			}else{
				return getRoleAndText();
			}
		}
		
		/**
		 * Either argument may be null; role is null for unknown abbreviations. The annotation
		 * fields start null.
		 */
		public Move(Indicator role, String text){
			this.role=role;
			this.text=text;
		}
		
		
		/**
		 * Applies the collections in collectionArray order. Each pass wraps matches of that
		 * collection in a span with class 'names' and an id equal to the type name. Later passes
		 * run over the output of earlier ones.
		 */
		private static CharSequence addSpanToEntity(final String text) {
			CharSequence result=new StringBuilder(text);
			for(EntityNameCollection entityNameCollection : collectionArray){
				final Pattern pattern=StringToolkit.createPattern(entityNameCollection.getEntityNameArray(), Pattern.CASE_INSENSITIVE);
				result=StringToolkit.addPaddingToSubstring(result,pattern, new StringBuilder().append("<span class='names' id='").append(entityNameCollection.getEntityTypeName()).append("'>").toString(), "</span>");
			}
			return result;
		}
		/**
		 * Returns the text with entity spans; the role label is not added here.
		 */
		public String getRoleAndText() {
			final StringBuilder builder=new StringBuilder();
			builder.append(addSpanToEntity(text));
			return builder.toString();
		}
		
		public Indicator getRole() {
			return role;
		}
		
		public String getText() {
			return text;
		}
		
		public Phase getPhase() {
			return phase;
		}
		
		public TalkType getTalkType() {
			return talkType;
		}
		
		public Interruption getInterruption() {
			return interruption;
		}
		
		public Emotion getEmotion() {
			return emotion;
		}
	}
	
	/**
	 * One term hit: its entity type, its position, the matched text and the speaker's role. It is
	 * used as a chart item whose value is the position.
	 */
	public static class TypeIndex implements HtmlBarChartItem<Number> ,Comparable<TypeIndex>{
		private String typeName;
		/**
		 * This is a character offset when built by getTypeNameIndexListMap, and a word-token
		 * position when built by getTypeIndexListMapOfRole.
		 */
		private int index;
		private String word;
		
		private Indicator role;
		
		public TypeIndex(String typeName, int index, String word, Indicator role) {
			super();
			this.typeName = typeName;
			this.index = index;
			this.word = word;
			
			this.role=role;
		}
		public String getTypeName() {
			return typeName;
		}
		public int getIndex() {
			return index;
		}
		public String getWord() {
			return word;
		}
		/**
		 * Wraps this hit as a chart item labelled with the speaker's role label, at the same
		 * position. Timeline bars use it to colour hits by role, and it needs a non-null role.
		 */
		public HtmlBarChartItem<Integer> getRoleItem() {
			return new HTMLToolkit.DefaultHtmlBarChartItem<Integer>(getRole().getLabel(), "", getIndex());
		}
		public String getHtmlClass() {
			return getTypeName();
		}
		
		public String getHtmlId() {
			return getWord();
		}
		@Override
		public Integer getValue() {
			return index;
		}
		@Override
		public int compareTo(TypeIndex other) {
			return getIndex()-other.getIndex();
		}
		
		public Indicator getRole() {
			return role;
		}
	}
	
	/**
	 * Constant names match the collection type names, so getEntityNameCollection can find each
	 * collection by name() ignoring case.
	 */
	private static enum EntityType{
		SymptomName,DiseaseName,  MedicineName,ExaminationName, 
		;

		/**
		 * Writes index.css into outFolder: the shared header followed by one colour rule per
		 * entity name of this type. An IOException is rethrown unchecked.
		 */
		public void createCssFile(final File outFolder) {
			File cssFile=new File(outFolder, "index.css");
			StringBuilder cssContent = new StringBuilder(DoctorPatientToolkit.getCssHeader());
			cssContent.append(createCssString());
			
			try {
				FileToolkit.writeTo(cssFile, cssContent);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * Writes one background rule per role, using the role's default colour, to the same
		 * index.css name as the other writers. Whichever writer runs last decides the file's
		 * content.
		 */
		public static void createCssFileForRole(final File outFolder) {
			File cssFile=new File(outFolder, "index.css");
			StringBuilder cssContent = new StringBuilder(DoctorPatientToolkit.getCssHeader());
			for (DoctorPatientRole doctorPatientRole : DoctorPatientRole.values()) {
				StringBuilder builder=new StringBuilder();
				builder.append("td.").append(doctorPatientRole.name()).append('{');
				builder.append("background: #");
				Color nextColor = doctorPatientRole.getDefaultColor();
				String rgbString=ColorToolkit.getRGBString(nextColor);
				builder.append(rgbString);
				builder.append('}').append(StringToolkit.newLine());
				
				cssContent.append(builder);
			}
			try {
				FileToolkit.writeTo(cssFile, cssContent);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Gives each name of this type its own colour, using a selector of the form
		 * td.TypeName#name.
		 */
		public String createCssString() {
			StringBuilder builder=new StringBuilder();
			EntityNameCollection collection = getEntityNameCollection();
			String typeName=collection.getEntityTypeName();
			
			String[] nameArray=collection.getEntityNameArray();
			
			// The iterator is sized to the number of names, so each name gets a distinct hue at
			// saturation 0.7.
			FractalIterator fractalIterator=new FractalIterator(nameArray.length);
			DistinctHueColorIterator iterator=new DistinctHueColorIterator(fractalIterator);
			
			float saturation=0.7f;
			iterator.setSaturation(saturation);
			
			for (String entityName : nameArray) {
				builder.append("td.").append(typeName).append('#').append(entityName).append('{');
				builder.append("background: #");
				Color nextColor = iterator.next();
				String rgbString=ColorToolkit.getRGBString(nextColor);
				builder.append(StringToolkit.addBufferFront(rgbString, '0', 2));
				builder.append('}').append(StringToolkit.newLine());
			}
			
			return builder.toString();
		}

		/**
		 * Writes index.css with one colour per entity type instead of one per name.
		 */
		public static void createCssFileForAll(final File outFolder) {
			File cssFile=new File(outFolder, "index.css");
			StringBuilder cssContent = new StringBuilder(DoctorPatientToolkit.getCssHeader());
			cssContent.append(createCssStringForAll());
			
			try {
				FileToolkit.writeTo(cssFile, cssContent);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		
		/**
		 * One hue slot per EntityType constant, handed out in declaration order. A colour
		 * therefore depends on where its constant sits in the enum.
		 */
		public static String createCssStringForAll() {
			StringBuilder builder=new StringBuilder();
			float saturation=0.7f;
			FractalIterator fractalIterator = new FractalIterator(EntityType.values().length);
			DistinctHueColorIterator iterator=new DistinctHueColorIterator(fractalIterator);
			iterator.setSaturation(saturation);

			
			for(EntityType entityType: EntityType.values()){
				EntityNameCollection collection = entityType.getEntityNameCollection();
				String typeName=collection.getEntityTypeName();
				
				Color nextColor = iterator.next();
				
				String rgbString=ColorToolkit.getRGBString(nextColor);
				
				builder.append("td.").append(typeName).append('{');
				builder.append("background: #");
				builder.append(rgbString).append('}').append(StringToolkit.newLine());
			}
			
			return builder.toString();
		}
		
		/**
		 * Looks the collection up by the constant name, ignoring case; the result is null if no
		 * collection has that type name.
		 */
		public EntityNameCollection getEntityNameCollection() {
			return DoctorPatientToolkit.getEntityNameCollection(name());
		}
		
		/**
		 * Concatenates the hits stored under each entity name of this type. If there is no
		 * collection, the list is empty.
		 */
		public List<TypeIndex> getMatchingTypeIndexList(final ListValueMap<String, TypeIndex> map){
			List<TypeIndex> wholeList=new ArrayList<TypeIndex>();
			EntityNameCollection entityNameCollection = getEntityNameCollection();
			if(entityNameCollection==null) return wholeList;
			
			for(String entityName: entityNameCollection.getEntityNameArray()){
				wholeList.addAll(map.get(entityName));
			}
			
			return wholeList;
		}
		/**
		 * Like getMatchingTypeIndexList, but keeps the hits grouped by entity name. Each name maps
		 * to whatever indexMap.get returns for that name.
		 */
		public Map<String, List<TypeIndex>> getMatchingTypeIndexMap(final ListValueMap<String, TypeIndex> indexMap) {
			Map<String, List<TypeIndex>> wholeMap=new HashMap<String, List<TypeIndex>>();
			EntityNameCollection entityNameCollection = getEntityNameCollection();
			if(entityNameCollection==null) return wholeMap;

			for(String entityName: entityNameCollection.getEntityNameArray()){
				wholeMap.put(entityName, indexMap.get(entityName));
			}
			
			return wholeMap;
		}
		
		/**
		 * Flattens the hits held in the wrapper's map, regardless of key.
		 */
		public static List<TypeIndex> getTypeIndexList(final Conversation.TypeIndexListMapWithWordCount wt){
			final ListValueMap<String, TypeIndex> map = wt.getTypeIndexMap();
			
			return getTypeIndexList(map);
		}
		/**
		 * Concatenates every list in the map, in the map's value iteration order; the result is
		 * not sorted.
		 */
		public static List<TypeIndex> getTypeIndexList(final ListValueMap<String, TypeIndex> map) {
			List<TypeIndex> wholeList=new ArrayList<TypeIndex>();
			for(List<TypeIndex> typeIndexList : map.values()){
				wholeList.addAll(typeIndexList);
			}
			
			return wholeList;
		}
		
	}
	
	/**
	 * Runs test02 only; the other test methods are not reached from here.
	 */
	public static void main(String[] args) {
		test02(args);
	}
	
	/**
	 * The shared start of every generated index.css: a border for timeline tables and a grey
	 * background for divider line cells.
	 */
	private static String getCssHeader() {
		return new StringBuilder("table.timeline{")
		.append("\tborder-color: #cccccc;   border-width: 1px;    border-style: solid;}")
		.append(StringToolkit.newLine())
		.append("td.line#line{background: #cccccc; }")
		.toString();
	}

	/**
	 * Builds one table cell holding a timeline bar for a single entity type, with one
	 * role-coloured item per hit. The bar's value range runs from 0 to length, so length must be
	 * the total extent the hit positions were measured against.
	 */
	private static CharSequence makeOneBarCharSequence(final EntityType entityType, final ListValueMap<String, TypeIndex> typeNameIndexListMap, final int length, Orientation orientation, final int barLength, boolean doWriteKey) {
		final Map<String, List<TypeIndex>> filteredIndexMap = entityType.getMatchingTypeIndexMap(typeNameIndexListMap);
		
		HtmlTimelineBar htmlTimelineBar=new HtmlTimelineBar();
		
		// All hits of this type's names are merged into one list, so names of the same type share
		// one bar.
		List<TypeIndex> itemList=new ArrayList<TypeIndex>(CollectionsToolkit.flattenCollection(filteredIndexMap.values()));
		for(TypeIndex typeIndex : itemList){
			htmlTimelineBar.addItem(typeIndex.getRoleItem());
		}
		
		htmlTimelineBar.setValueLowerBound(0.0);
		htmlTimelineBar.setValueUpperBound(length);
		htmlTimelineBar.setPreferredCellThickness(2);
		htmlTimelineBar.setOrientation(orientation);
		htmlTimelineBar.setLength(barLength);
		htmlTimelineBar.setBreadth(10);
		
		final StringBuilder oneVerticalBuilder=new StringBuilder();
		
		oneVerticalBuilder.append("<TD>");
		oneVerticalBuilder.append("<TABLE>");
		// With a vertical orientation the key gets its own row and is written with vertical
		// lettering. Otherwise the key cell is added without a row of its own.
		if(doWriteKey){
			String keyName=entityType.name();
			if(orientation.isVertical()){
				keyName=HTMLToolkit.makeVerticalString(entityType.name());
				oneVerticalBuilder.append("<TR>");
			}
			
			oneVerticalBuilder.append("<TD height='300'  valign='bottom'>");
			oneVerticalBuilder.append(keyName);
			oneVerticalBuilder.append("</TD>");
			
			if(orientation.isVertical()){
				oneVerticalBuilder.append("</TR>");
			}
		}
		
		oneVerticalBuilder.append("<TR>");
		oneVerticalBuilder.append("<TD>").append(htmlTimelineBar.toHTML()).append("</TD>");
		oneVerticalBuilder.append("</TR>");
		oneVerticalBuilder.append("</TABLE>");
		oneVerticalBuilder.append("</TD>");
		
		return oneVerticalBuilder;
	}
	
	/**
	 * Lays out the stage label bar, then one bar per entity type in EntityType order, all in a
	 * single table row.
	 */
	private static CharSequence makeBarSetCharSequence(final ListValueMap<String, TypeIndex> typeNameIndexListMap, final int length, Orientation orientation, final int barLength, boolean doWriteKey) {
		StringBuilder builder=new StringBuilder();
		
		builder.append("<TABLE cellpadding='0' cellspacing='0'><TR>");
		
		CharSequence cs;
		
		// The part lengths add up to 900 pixels, and the parts show stageArray entries 1 to 4;
		// entry 0 is not shown by this call.
		cs=makeLabelBar(length, new int[]{200, 200, 300, 200}, new int[]{1, 2, 3, 4});
		builder.append(cs);
		
		
		for(final EntityType entityType:EntityType.values()){
			cs=makeOneBarCharSequence(entityType, typeNameIndexListMap, length, orientation, barLength, doWriteKey);
			builder.append(cs);
		}
		builder.append("</TR></TABLE>");
		
		return builder;
	}
	/**
	 * Image file names for the stage labels, indexed by the values in showIndexArray.
	 */
	private static String[] stageArray={
			"review_history_v.png", 
			"recent_symptoms_v.png",
			"formal_examination_v.png", 
			"discuss_treatment_v.png", 
			"social_v.png", 
	};
	
	private static String labelPath="../../image/";
	
	/**
	 * Builds a top-to-bottom divided cell in which part i is eachPartLength[i] pixels long and
	 * shows stageArray[showIndexArray[i]]. The two arrays must be the same length, as the assert
	 * checks.
	 */
	private static CharSequence makeLabelBar(int totalPixelLength,final int[] eachPartLength, final int[] showIndexArray) {
		YeriDebug.ASSERT(eachPartLength.length==showIndexArray.length);
		
		DividedCell dividedCell=new DividedCell();
		dividedCell.setPixelLength(totalPixelLength);
		dividedCell.setOrientation(Orientation.TOP_TO_BOTTOM);
		dividedCell.setLineCellClass("line");
		dividedCell.setLineCellId("line");

		for(int i=0; i<eachPartLength.length; i++){
			final int index=showIndexArray[i];
			final DividedCellItem item=new DividedCellItem();
			item.setLength(eachPartLength[i]);
			item.setContent(new StringBuilder().append("<IMG src='").append(labelPath).append(stageArray[index]).append("'>").toString());
			dividedCell.addItem(item);
		}
		
		StringBuilder builder=new StringBuilder();
		
		builder.append("<TD align='center'>");
		builder.append(dividedCell.toHtml());
		builder.append("</TD>");
		
		return builder.toString();
	}
	
	
	/**
	 * A legend with one coloured cell per role, using class 'timeline' with the role name as id.
	 */
	private static CharSequence getRoleLabel(){
		StringBuilder builder=new StringBuilder();
		builder.append("<TABLE>");
		
		for(DoctorPatientRole role:DoctorPatientRole.values()){
			builder.append("<TR>");
			builder.append("<TD class='timeline' id='").append(role.name()).append("' width='10'></TD>");
			builder.append("<TD>").append(role.name()).append("</TD>");
			builder.append("</TR>");
		}
		
		builder.append("</TABLE>");
		return builder;
	}
	
	
	/**
	 * Writes a vertical move timeline per CSV file, where each move's cell spans its word-token
	 * range. It also writes all.html, which collects only the files that isMild accepts.
	 */
	private static void test04() {
		final File[] fileArray=FileToolkit.filter(DoctorPatientToolkit.DOCTOR_PATIENT_DATA_FOLDER.listFiles(), FileToolkit.createExtensionListFileFilter(new String[]{"CSV"}, false)).toArray(new File[0]);
		final File outFolder = new File(MapTaskToolkit.todayFolder, "doctor_timelinecell/");
		outFolder.mkdirs();

		
		StringBuilder builder=new StringBuilder();
		builder.append(header);
		
		builder.append(getRoleLabel());
		
		builder.append("<TABLE><TR valign='top'>");
		
		for(final File infile: fileArray){
			final String filename=infile.getName();
			final Conversation conversation=Conversation.parseCSVFile(infile);
			final List<Move> moveList=conversation.getMoveList();
			
			final HtmlCellBar htmlCellBar=new HtmlCellBar();
			{
				int totalTokenCount=conversation.getWordTokenCount_notUsed();
				// The bar is a quarter of a pixel per word token; for example, 800 tokens gives
				// 200 pixels.
				htmlCellBar.setPixelLength(totalTokenCount/4);
				
				int tokenCountSum=0;
				for(Move move : moveList){
					final int wordTokenCountOfMove = move.getWordTokenCount_notUsed();
					
					final String roleString=move.getRole().getLabel();
					
					final DefaultHtmlCell cell=new DefaultHtmlCell();
					cell.setHtmlClass("timeline");
					cell.setHtmlId(roleString);
					// Cells are laid end to end. Moves with 3 and 5 tokens give cells from 0 to 3
					// and from 3 to 8.
					cell.setStart(tokenCountSum);
					
					tokenCountSum+=wordTokenCountOfMove;
					cell.setEnd(tokenCountSum);
					
					htmlCellBar.addHtmlCell(cell);
				}
			}
			
			htmlCellBar.setOrientation(Orientation.TOP_TO_BOTTOM);
			htmlCellBar.setBreadth(10);
			
			
			StringBuilder fileBuilder=new StringBuilder();
			StringBuilder content=new StringBuilder();
			
			fileBuilder.append(header);
			
			content.append("<TABLE>");
			{
				content.append("<TR>");
				
				// The display name is the file name up to the first '_', or else the first '-'. If
				// the name has neither, the index stays -1 and substring throws.
				int underlineIndex = filename.indexOf('_');
				if(underlineIndex<0) underlineIndex=filename.indexOf('-');
				
				String name=filename.substring(0, underlineIndex);
				String verticalName=HTMLToolkit.makeVerticalString(name);
				content.append("<TD valign='bottom' height='100'>").append(verticalName).append("</TD>");
				content.append("</TR>");
			}
			
			{
				content.append("<TR>");
				content.append("<TD>").append(htmlCellBar.toHTML()).append("</TD>");
				content.append("</TR>");
			}
			
			content.append("</TABLE>");
			
			// Every file gets its own page, but only the files isMild accepts are added as a
			// column of all.html.
			if(isMild(filename)){
				builder.append("<TD>");
				builder.append(content);
				builder.append("</TD>");
			}
			
			fileBuilder.append(content);
			
			fileBuilder.append(footer);
			
			// The output name keeps the .csv extension, for example a.csv.html.
			File ofile = new File(outFolder, filename+".html");
			try {
				FileToolkit.writeTo(ofile, fileBuilder);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		builder.append("</TR></TABLE>");
		
		File ofile = new File(outFolder, "all.html");
		try {
			FileToolkit.writeTo(ofile, builder);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	

	/**
	 * Local copies of the icon and image folders, which test02 fills before writing pages.
	 */
	private static File localIconFolder=new File(MapTaskToolkit.htmlOutFolder, "icon/");
	private static File localImagesFolder=new File(MapTaskToolkit.htmlOutFolder, "image/");
	
	/**
	 * Relative to the working directory; every file in it ending in CSV is treated as a
	 * transcript.
	 */
	public static File DOCTOR_PATIENT_DATA_FOLDER=new File("data/DoctorPatient/");
	
	/**
	 * Renders a single transcript. args[0] is the file name without ".csv", and args[1] is the
	 * ContentType ordinal; an out-of-range ordinal throws.
	 */
	private static void test01(String[] args){
		final String filename=args[0];
		int contentTypeIndex = Integer.parseInt(args[1]);

		final File infile=new File(DoctorPatientToolkit.DOCTOR_PATIENT_DATA_FOLDER, filename+".csv");
		final Conversation conversation=Conversation.parseCSVFile(infile);
		
		final ContentType contentType = ContentType.values()[contentTypeIndex];
		final File outFolder = contentType.getOutputFolder(MapTaskToolkit.todayFolder);
		outFolder.mkdirs();
		
		final File ofile = new File(outFolder, filename+".html");
		
		try {
			FileToolkit.writeTo(ofile, conversation.getContent(contentType));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	
private static final File tableFolder = new File("C:/someuser/work/courses/200808/SomeAdvisor/SomeStudent_SegmentBoundary/SegmentScoreViewer/data/"); 
/**
 * Input table for filterAACH; tableOutFile receives the filtered copy.
 */
private static final File tableFile=new File(tableFolder, "Combine_LIWC_basicchartdata.csv");

private static final File filterFolder = new File("C:/someuser/work/courses/200808/SomeAdvisor/SomeStudent_SegmentBoundary/SegmentScoreViewer/data/AACH_SenSegmentedFiles/");
private static final File tableOutFile=new File(tableFolder, "Combine_LIWC_basicchartdata_someuser.csv");

	/**
	 * Copies the header row and the rows of tableFile whose id matches a file name prefix in filterFolder to tableOutFile.
	 */
	private static void filterAACH() {
	    // Collects the numeric ids from the file names in filterFolder, taken from the part before
	    // the first '_'. A non-numeric prefix throws NumberFormatException.
	    List<Integer> okList=new ArrayList<Integer>();
        for(File file: filterFolder.listFiles()){
            String filename=file.getName();
            int underlineIndex=filename.indexOf('_');
            // Names without '_' are skipped rather than failing.
            if(underlineIndex==-1) continue;
            String intString=filename.substring(0, underlineIndex);
            okList.add(Integer.parseInt(intString));
        }
	    try {
            BufferedReader fileReader=new BufferedReader(new FileReader(tableFile));
	        CSVReader csvReader=new CSVReader(fileReader);
	        FileWriter fileWriter=new FileWriter(tableOutFile);
	        CSVWriter csvWriter=new CSVWriter(fileWriter);
        
	        String[] oneline;
	        boolean isFirstLine=true;
	        try {
		        while ((oneline=csvReader.readNext())!=null) {
		            // The first row is always copied, since it is taken to be the header. Each
		            // later row is kept only if its trimmed first column is an id in okList.
		            if(!isFirstLine){
		                String intString=oneline[0].trim();
		                int id=Integer.parseInt(intString);
		                if(!CollectionsToolkit.contains(okList, id)) continue;
		            }else{
		                isFirstLine=false;
		            }
	            
		            csvWriter.writeNext(oneline);
		        }
	        } finally {
	            // Both streams are closed even when parsing a row throws. Any IOException,
	            // including one from close, is rethrown unchecked.
	            csvReader.close();
	            csvWriter.close();
	        }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }	    
    }
	
	
	/**
	 * Copies icons and images next to the output, then renders every CSV transcript under the
	 * ContentType whose ordinal is args[1]. args[0] is not read here.
	 */
	private static void test02(String[] args){
		localIconFolder.mkdirs();
		localImagesFolder.mkdirs();
		
		FileToolkit.copyFileOrFolder(MapTaskToolkit.ICON_FOLDER, localIconFolder, FileToolkit.defaultNoCopyFilenameList);
		FileToolkit.copyFileOrFolder(MapTaskToolkit.IMAGES_FOLDER, localImagesFolder, FileToolkit.defaultNoCopyFilenameList);
		
		final File[] fileArray=FileToolkit.filter(DoctorPatientToolkit.DOCTOR_PATIENT_DATA_FOLDER.listFiles(), FileToolkit.createExtensionListFileFilter(new String[]{"CSV"}, false)).toArray(new File[0]);
		
		int contentTypeIndex = Integer.parseInt(args[1]);
		final ContentType contentType = ContentType.values()[contentTypeIndex];
		final File outFolder = contentType.getOutputFolder(MapTaskToolkit.todayFolder);
		outFolder.mkdirs();
		
		for(final File infile: fileArray){
			final String filename=infile.getName();
			final Conversation conversation=Conversation.parseCSVFile(infile);
			
			// One page per input file, named after the full file name plus ".html".
			final File ofile = new File(outFolder, filename+".html");
			
			try {
				FileToolkit.writeTo(ofile, conversation.getContent(contentType));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}			
		}

		
	}
	
	
	/**
	 * A role legend whose cells use the role name as CSS class, matching the td.ROLE rules from
	 * createCssFileForRole.
	 */
	private static CharSequence getWholeRoleLabel() {
		StringBuilder builder=new StringBuilder();
		builder.append("<TABLE>").append(newLine());
		
		for(DoctorPatientRole role:DoctorPatientRole.values()){
			String roleName=role.name();
			builder.append("<TR>").append(newLine());
			builder.append("<TD class='").append(roleName).append("' ").append(newLine());
			builder.append(" width='10'></TD>").append(newLine());
			builder.append("<TD>").append(roleName).append("</TD>").append(newLine());
			builder.append("</TR>").append(newLine());
		}
		
		builder.append("</TABLE>").append(newLine());
		return builder;
		
	}
	/**
	 * An entity type legend in collectionArray order whose cells match the td.TypeName rules from
	 * createCssStringForAll.
	 */
	private static CharSequence getWholeEntityLabel() {
		StringBuilder builder=new StringBuilder();
		builder.append("<TABLE>").append(newLine());
		
		
		for(EntityNameCollection entityNameCollection: collectionArray){
			String entityTypeName=entityNameCollection.getEntityTypeName();
			
			builder.append("<TR>").append(newLine());
			builder.append("<TD class='").append(entityTypeName).append("' ").append(newLine());
			builder.append(" width='10'></TD>").append(newLine());
			builder.append("<TD>").append(entityTypeName).append("</TD>").append(newLine());
			builder.append("</TR>").append(newLine());
		}
		
		builder.append("</TABLE>").append(newLine());
		return builder;
	}
	
	/**
	 * A per-name legend for one entity type; the class and id pair matches the td.TypeName#name
	 * rules from createCssString.
	 */
	private static CharSequence getEachEntityLabel(EntityType entityType){
		StringBuilder builder=new StringBuilder();
		builder.append("<TABLE>").append(newLine());
		
		
		EntityNameCollection entityNameCollection=entityType.getEntityNameCollection();
		String typeName=entityNameCollection.getEntityTypeName();
		for(String name: entityNameCollection.getEntityNameArray()){
			builder.append("<TR>").append(newLine());
			builder.append("<TD class='").append(typeName).append("' ").append(newLine());
			builder.append(" id='").append(name).append("' width='10'></TD>").append(newLine());
			builder.append("<TD>").append(name).append("</TD>").append(newLine());
			builder.append("</TR>").append(newLine());
		}
		
		builder.append("</TABLE>").append(newLine());
		return builder;
	}
	
	
	/**
	 * Ids compared as file name prefixes by isMild.
	 */
	private static String[] mildPatientIdArray={
		"417",
		"683",
		"935",
		"1358",
		"1811",
		"2296",
		"2368",
		"2561",
		"2803",
		"2943"
	};
	
	/**
	 * This is a prefix test, so a file named "4170_x.csv" also matches the id "417".
	 */
	private static boolean isMild(final String filename) {
		for(String mildPatientId:mildPatientIdArray){
			
			if(filename.startsWith(mildPatientId)){
				return true;
			}
		}
		
		return false;
	}

	/**
	 * The page start shared by every generated page; it links index.css from the same folder as
	 * the page.
	 */
	private static String header="<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\""
		+"\"http://www.w3.org/TR/html4/strict.dtd\"><HTML>"
		+"\t<HEAD><LINK href='index.css' rel='stylesheet' type='text/css'></HEAD>"
		+"\t<BODY>";
	private static String footer="</BODY></HTML>";
	
	
	/**
	 * Pairs an entity type name with the term list that is searched for in move text.
	 */
	public static class EntityNameCollection{
		private String entityTypeName;
		private String[] entityNameArray;

		public EntityNameCollection(String entityTypeName,
				String[] entityNameArray) {
			super();
			this.entityTypeName = entityTypeName;
			this.entityNameArray = entityNameArray;
		}

		public String getEntityTypeName() {
			return entityTypeName;
		}

		public String[] getEntityNameArray() {
			return entityNameArray;
		}

		public int getEntityNameCount(){
			return entityNameArray.length;
		}
		
	}
	
	private static EntityNameCollection symptomNameCollection=new EntityNameCollection("SymptomName",new String[]{
		"hernia",
		"fever",
		"nausea",
		"rash",
		"diarrhea",
		"swollen",
		"stiff",
		"headache",
		"sore",
		"bleed",
		"numb",
	});
	private static EntityNameCollection diseaseNameCollection=new EntityNameCollection("DiseaseName", new String[]{
		"Sjtzgren",
		"pneumonia",
		"arthritis",
		"diabet",
	});
	
	private static EntityNameCollection medicineNameCollection=new EntityNameCollection("MedicineName",new String[]{
		"Methotrexate",
		"Celebrex",
		"Tylenol",
		"Sulfasalazine",
		"Fosamax",
		"Flintstone",
		"Amitriptyline",
		"Ambien",
		"Enbrel",
		"Remicade",
		"Humira",
		"Evoxac",
		"Salagen",
		"Prednisone",
		"Trexate",
		"Folic",
		"plaquenil",
		"liptor",
		"zocor",
		"voltaren",
		"aleve",
		"motrin",
		"Zyrtec",
		"nexium",
		"naprosyn",
		"cortison",
		"mobic",
		"Wellbutrin",
		"Leflunomide",
	});
	
	private static EntityNameCollection examinationNameCollection=new EntityNameCollection("ExaminationName", new String[]{
		"MRI",
		"X-ray",
		"ultrasound",
		"rheumatoid",
	});
	
	
	/**
	 * Maps each collection's type name to its term array. Move.getTypeNameIndexListMap uses this
	 * as its keywordMap.
	 */
	public static Map<String, String[]> getTempKeywordMap() {
		Map<String, String[]> map=new HashMap<String, String[]>();
		for(EntityNameCollection collection:collectionArray){
			String typeName=collection.getEntityTypeName();
			String[] nameArray=collection.getEntityNameArray();
			map.put(typeName, nameArray);
		}
		
		return map;
	}
	/**
	 * Static fields are initialised in textual order, so the four collections must be declared
	 * above this array, or it would hold nulls. Its order decides the span nesting order in
	 * addSpanToEntity and the order of the entity legend rows.
	 */
	public static EntityNameCollection[] collectionArray={
		symptomNameCollection,
		diseaseNameCollection,
		medicineNameCollection,
		examinationNameCollection,
	};

	/**
	 * Linear search ignoring case; the result is null when no type name matches, which callers in
	 * EntityType check for.
	 */
	public static EntityNameCollection getEntityNameCollection(final String name) {
		for(EntityNameCollection entityNameCollection: collectionArray){
			if(name.equalsIgnoreCase(entityNameCollection.getEntityTypeName())){
				return entityNameCollection;
			}
		}
		
		return null;
	}
	
	/**
	 * An ordered list of moves, plus lazily cached totals derived from it.
	 */
	public static class Conversation{
		/**
		 * Holds a hit map together with the word-token count that its positions are measured
		 * against.
		 */
		public static class TypeIndexListMapWithWordCount{
			private int wordTokenCount;
			private ListValueMap<String, TypeIndex> typeIndexMap;
			
			public TypeIndexListMapWithWordCount(int wordTokenCount,
					ListValueMap<String, TypeIndex> typeIndexMap) {
				super();
				this.wordTokenCount = wordTokenCount;
				this.typeIndexMap = typeIndexMap;
			}
			
			
			public int getWordTokenCount() {
				return wordTokenCount;
			}
			
			public ListValueMap<String, TypeIndex> getTypeIndexMap() {
				return typeIndexMap;
			}
		}
		
		
		private List<Move> moveList=new ArrayList<Move>();
		
		/**
		 * Used only by parseCSVFile, which adds moves one at a time.
		 */
		private Conversation(){}
		public Conversation(Move[] moveArray) {
			for(Move move: moveArray){
				addMove(move);
			}
		}
		
		
		/**
		 * Threads a running character offset through the moves, so each move's hits carry
		 * positions across the whole conversation. The offset is kept in the lengthForViewer
		 * field; after the loop that field holds the total width, and getLengthForViewer returns
		 * it from the cache.
		 */
		public MapToolkit.ListValueMap<String, TypeIndex> getTypeNameIndexListMap(final Map<String, String[]> keywordMap){
			final MapToolkit.ListValueMap<String, TypeIndex> typeIndexListMap =new MapToolkit.ListValueMap<String, TypeIndex>();
			
			lengthForViewer=0;
			for(Move move:moveList){
				typeIndexListMap.putAll(move.getTypeNameIndexListMap(lengthForViewer, keywordMap));
				
				int thisLengthForViewer=move.getLengthForViewer();
				lengthForViewer+=thisLengthForViewer;
			}
			
			return typeIndexListMap;
		}


		/**
		 * -1 means not yet computed. The total is computed once, so moves added afterwards are not
		 * counted.
		 */
		private int textLength=-1;
		private int getTextLength() {
			if(textLength<0){
				textLength=0;
				for(Move move: getMoveList()){
					textLength+=move.getTextLength();
				}
			}
			
			return textLength;
		}

		/**
		 * Cached on first computation, using the value of showRole at that moment; later changes
		 * to showRole or to the move list are not reflected.
		 */
		private int lengthForViewer=-1;
		public int getLengthForViewer(){
			if(lengthForViewer<0){
				lengthForViewer=0;
				for(Move move: getMoveList()){
					int thisLength=move.getLengthForViewer();
					lengthForViewer += thisLength;
				}
			}
			
			return lengthForViewer;
		}
		
		
		/**
		 * The sum of each move's cached token count, computed once; test04 uses it to size the
		 * cell bar.
		 */
		private int wordTokenCount=-1;
		public int getWordTokenCount_notUsed(){
			if(wordTokenCount<0){
				wordTokenCount=0;
				for(Move move: getMoveList()){
					wordTokenCount += move.getWordTokenCount_notUsed();
				}				
			}
			
			return wordTokenCount;
		}
		

		/**
		 * Reads a transcript with comma separators and double-quote quoting. Column 0 is the role
		 * abbreviation and column 1 is the text. Rows with an unknown role become moves with a
		 * null role. A missing file or a read failure is rethrown unchecked.
		 */
		public static Conversation parseCSVFile(File conversationFile) {
			Conversation conversation=new Conversation();
			
        	BufferedReader reader=null;
			try {
				reader = new BufferedReader(new FileReader(conversationFile));
			} catch (FileNotFoundException ex) {
				throw new RuntimeException(ex);
			}
	        CSVReader csvReader=new CSVReader(reader,',','"',1);
	        String[] oneline=null;
	        try {
				try {
					while((oneline=csvReader.readNextMeaningful())!=null){
						// Rows need at least two columns, or reading oneline[1] throws
						// ArrayIndexOutOfBoundsException.
						final Indicator indicator=DoctorPatientRole.parse(oneline[0]);
						final String text=oneline[1];
						
						Move move=new Move(indicator, text);
						conversation.addMove(move);
					}
				} finally {
					csvReader.close();
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
			
			return conversation;
		}
		
		public void addMove(Move move){
			moveList.add(move);
		}
		
		
		/**
		 * The four table types get a full page: the header, a table with one row per move, and
		 * closing tags. Any other type, such as DOCTOR_TEXT, gets only the row markup, with no
		 * page header or enclosing table.
		 */
		public String getContent(final ContentType contentType) {
			StringBuilder builder=new StringBuilder();
			if(contentType==ContentType.DOCTOR_TALKTYPE
					|| contentType==ContentType.DOCTOR_KEYWORD
					|| contentType==ContentType.NO_TEXT
					|| contentType==ContentType.DOCTOR_ENTITY_TYPE
				){
				builder.append(header);
				builder.append("<TABLE cellpadding='0' cellspacing='0'>");
			}
			
			Move.Phase prevPhase=null;
			Move.Phase currentPhase=null;
			for(int i=0; i<moveList.size(); i++){
				final Move move=moveList.get(i);
				
				currentPhase=move.getPhase();
				// A phase divider row is written only when a move's phase is non-null and differs
				// from the previous move's phase. Moves with no phase never produce a divider, and
				// a null phase resets the comparison.
				if(currentPhase!=null && !currentPhase.equals(prevPhase)){
					builder.append("<TR><TD>");
					builder.append("<TABLE width='100%'>");
					builder.append("<TR>");
					builder.append("<TD width='40%'><hr></TD>");
					builder.append("<TD align='center'>").append(currentPhase.getDescription()).append("</TD>");
					builder.append("<TD width='40%'><hr></TD>");
					builder.append("</TR>");
					builder.append("</TABLE>");
					builder.append("</TD></TR>");
				}
				prevPhase=currentPhase;
				
				builder.append("<TR><TD>");
				builder.append(move.getContent(contentType)).append(newLine());
				builder.append("</TD></TR>");
			}
			
			if(contentType==ContentType.DOCTOR_TALKTYPE
					|| contentType==ContentType.DOCTOR_KEYWORD
					|| contentType==ContentType.NO_TEXT
					|| contentType==ContentType.DOCTOR_ENTITY_TYPE
			){
				builder.append("</TABLE>");
				builder.append("</BODY></HTML>");
			}
			
			return builder.toString();			
		}


		public List<Move> getMoveList() {
			return moveList;
		}
		
	}
	
}
