/*
 * Turns a MusicModule's measures into MusicXML text built through MusicXmlMaker, writes it to a
 * new file in the app's external files directory and returns that file's path. Each measure is a
 * grid: beat group i owns groupInfo.get(i).column columns, and each beat's columnDatas list stacks
 * totalLines rows of that many notes. generalXML sorts whole rows into an up-stem voice, a
 * down-stem voice and a hidden voice, then turns each column into one ChordGroupModule per voice.
 * Walking those groups left to right, the update*Note methods stretch a note over later columns
 * through updateNoteType and mark the groups they absorb as followed, which the emit loop then
 * skips, so groups must be handled in increasing order. generalPrepareXML builds only a hidden
 * marker voice from row 0 of the first measure, and initColumnNum separately fills a measure's
 * groupNum, column and beatUnit from its time signature.
 */
package com.evmeto.musicnotation.buss.musiclib;

import android.content.Context;
import android.util.Log;

import com.evmeto.musicnotation.buss.musiclib.MusicXmlMaker.NoteType;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import nu.xom.Attribute;
import nu.xom.Element;

public class XMLGenerator {
	public static int basicLineCount = 2;
	public static int normalLineCount = 17;
	/**
	 * Row count: generalXML reads this many stacked rows from every beat's columnDatas list, so
	 * each list must hold at least column × totalLines notes or subList throws.
	 */
	public static int totalLines = 17;
	/**
	 * Overwritten by each generalPrepareXML and generalXML call, and read only to find the output
	 * directory within that same call.
	 */
	private static Context mContext = null;
	/**
	 * Fills beatUnit, groupNum and, for some meters, column from beat and beatType. In every
	 * listed meter groupNum equals beat and beatUnit is the 16th value; for 2/4 through 6/4 column
	 * keeps whatever it held. Unlisted meters such as 4/8 get only the beatUnit default and keep
	 * their previous groupNum and column.
	 */
	public static void initColumnNum(MeasureModule module){
		// Default for meters that match none of the branches below; every branch sets the same
		// value again.
		module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
		if(module.beat == 2 && module.beatType == 4){
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
			module.groupNum = 2;
		}
		if(module.beat == 3 && module.beatType == 4){
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
			module.groupNum = 3;
		}
		if(module.beat == 4 && module.beatType == 4){
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
			module.groupNum = 4;
		}
		if(module.beat == 5 && module.beatType == 4){
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
			module.groupNum = 5;
		}
		
		if(module.beat == 6 && module.beatType == 4){
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
			module.groupNum = 6;
		}
		
		// 7/4 is the only quarter-based meter here that also sets column, to 2.
		if(module.beat == 7 && module.beatType == 4){
			module.column = 2;
			module.groupNum = 7;
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
		}
		// Eighth-based meters: 3/8 and 5/8 set column to 4, while 6/8, 7/8, 9/8, 10/8 and 12/8 set
		// it to 2.
		if(module.beat == 3 && module.beatType == 8){
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
			module.column = 4;
			module.groupNum = 3;
		}
		if(module.beat == 5 && module.beatType == 8){
			module.column = 4;
			module.groupNum = 5;
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
		}
		if(module.beat == 6 && module.beatType == 8){
			module.column = 2;
			module.groupNum = 6;
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
		}
		if(module.beat == 7 && module.beatType == 8){
			module.column = 2;
			module.groupNum = 7;
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
		}
		if(module.beat == 9 && module.beatType == 8){
			module.column = 2;
			module.groupNum = 9;
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
		}
		if(module.beat == 10 && module.beatType == 8){
			module.column = 2;
			module.groupNum = 10;
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
		}
		if(module.beat == 12 && module.beatType == 8){
			module.column = 2;
			module.groupNum = 12;
			module.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
		}
	}
	/**
	 * Builds a one-measure score from the first measure only, holding just the hidden marker notes
	 * of grid row 0, and saves it; measureIndex is not read. Attributes and direction are always
	 * printed and the measure number passed is 0.
	 */
	public static String generalPrepareXML(MusicModule module, Context context,
			int measureIndex) {
		mContext = context;
		int count = module.measures.size();
		MusicXmlMaker maker = new MusicXmlMaker(null);
		MeasureModule measureModule = module.measures.get(0);
		// Milliseconds per beat, e.g. tempo 120 gives 60000 / 120 = 500 ms.
		double beatDuration = 60 * 1000.0 / measureModule.tempo;
		Element mel = maker.addMeasure(measureModule, true, true, 0,
				measureModule.tempo, measureModule.beat, measureModule.beatType,
				beatDuration);
		List<Note> mNotes = new ArrayList<Note>();
		// Row 0 of the grid: the first groupInfo column notes of each beat, joined in beat order;
		// a beat list shorter than its column count throws.
		for (int i = 0; i < measureModule.beat; i++) {
			mNotes.addAll(measureModule.columnDatas.get(i).subList(0,
					measureModule.groupInfo.get(i).column));
		}
		for (int i = 0; i < mNotes.size(); i++) {
			Note noteModule = mNotes.get(i);
			// Each grid cell is copied into a fresh hidden Note, so the measure's own Note objects
			// are only read here.
			Note hNote = new Note();
			hNote.type = noteModule.baseType;
			hNote.duration = (float) noteModule.baseDuration;
			hNote.isChord = false;
			hNote.tuplet = noteModule.tuplet;
			hNote.tupletNum = noteModule.tupletNum;
			// Marker type by position: 17 for a group-first cell at list index 0, 18 for any later
			// group-first cell, 21 for every other cell; with two columns per beat in 2/4 and
			// isGroupFirst on each beat's first cell, the sequence is 17, 21, 18, 21.
			if (noteModule.isGroupFirst) {
				if (i == 0) {
					hNote.instrumentType = 17;
				} else {
					hNote.instrumentType = 18;
				}
			} else {
				hNote.instrumentType = 21;
			}
			hNote.hidden = true;
			hNote.accent = false;
			// Voice "11" keeps these marker notes apart from the visible voices "1" and "2" and
			// the hidden voice "3" written by generalXML.
			hNote.voice = "11";
			maker.addNoteElement(mel, hNote, measureModule.stems);

		}
		String xml = maker.getXML();
		// The file goes to the app's external files directory, named by System.nanoTime(), so a
		// score and its count-in written one after the other get files of their own.
		String filePath = mContext.getExternalFilesDir(null).getAbsolutePath()
				+ "/" + Long.toString(System.nanoTime()) + ".xml";
		saveXml2File(xml, filePath);
		return filePath;
		
	}
	/**
	 * Builds the score for every measure when measureIndex is -1, or for measure measureIndex
	 * alone otherwise, writes it to a new file and returns its path. Per measure it sorts rows
	 * into voices, forms chord groups per column, then writes the hidden marker voice, voice 1,
	 * voice 2 and voice 3 in that order, with a backup before each voice after the first. Grid
	 * notes are changed in place, and hhOpenOrClose on each MeasureModule keeps the value left by
	 * the previous call.
	 */
	public static String generalXML(MusicModule musicModule,
			Context context, int measureIndex) {
		mContext = context;
		int count = musicModule.measures.size();
		MusicXmlMaker maker;
		// Full score: the title comes from displayName and the loop covers every measure; a
		// single-measure preview has no title, and count is narrowed to measureIndex + 1 so the
		// loop runs once.
		if (measureIndex == -1) {
			maker = new MusicXmlMaker(musicModule.displayName);
			measureIndex = 0;
		}else{
			maker = new MusicXmlMaker(null);
			count = measureIndex + 1;
		}
		for (int m = measureIndex; m < count; m++) {
			MeasureModule measureModule = musicModule.measures.get(m);
			double tempo = measureModule.tempo;
			// 60 * 1000 is int arithmetic, but dividing by the double tempo yields a double, e.g.
			// tempo 90 gives about 666.7 ms per beat.
			double beatDuration = 60 * 1000 / tempo;
			int beat = measureModule.beat;
			int beatType = measureModule.beatType;
			boolean printAttribute;
			boolean printDirection;
			// Time signature and tempo are written for the first emitted measure, then only when
			// beat, beatType or tempo differ from the previous measure; e.g. a 4/4 measure at 120
			// after another 4/4 at 120 prints neither.
			if (m > measureIndex) {
				MeasureModule preModule = musicModule.measures.get(m - 1);
				if (preModule.beatType == measureModule.beatType
						&& preModule.beat == measureModule.beat
						&& preModule.tempo == measureModule.tempo) {
					printAttribute = false;
					printDirection = false;
				} else {
					printAttribute = true;
					printDirection = true;
				}
			} else {
				printAttribute = true;
				printDirection = true;
			}

			// MusicXML measure numbers count from 1, hence m + 1.
			Element mel = maker.addMeasure(measureModule, printAttribute,
					printDirection, m + 1, tempo, beat, beatType, beatDuration);
			List<List<Note>> l1 = new ArrayList<List<Note>>();
			List<List<Note>> l2 = new ArrayList<List<Note>>();
			List<List<Note>> l3 = new ArrayList<List<Note>>();
			
			// Row j is the j-th slice of column notes in every beat, joined across beats into one
			// list that spans the whole measure.
			for (int j = 0; j < totalLines; j++) {
				List<Note> mNotes = new ArrayList<Note>();
				for (int i = 0; i < measureModule.beat; i++) {
					// Row j of beat i occupies indices column*j up to column*(j+1) exclusive; e.g.
					// with four columns, row 2 is indices 8 to 11.
					mNotes.addAll(measureModule.columnDatas.get(i).subList(
							measureModule.groupInfo.get(i).column * j,
							measureModule.groupInfo.get(i).column * (j + 1)));
				}
				
				if (mNotes.size() > 0) {
					// The row's first cell, after updateNote with the stems setting, decides the
					// voice for the whole row.
					mNotes.get(0).updateNote(measureModule.stems);
					// instrumentType 0 rows go to the hidden voice 3 list, stem "up" to voice 1
					// and stem "down" to voice 2; a row whose first cell has any other stem value
					// is left out of the measure.
					if (mNotes.get(0).instrumentType == 0) {
						l3.add(mNotes);
					}else if(mNotes.get(0).stem.equals("up")){
						l1.add(mNotes);
					}else if(mNotes.get(0).stem.equals("down")){
						l2.add(mNotes);
					}
				}
			}
			// Sums the columns of the first groupNum groups, while the row lists above span beat
			// groups; the two agree when groupNum equals beat, as initColumnNum sets.
			int totalColumn = 0;
			for (int i = 0; i < measureModule.groupNum; i++) {
				totalColumn += measureModule.groupInfo.get(i).column;
			}
		

			ArrayList<ChordGroupModule> cgs1 = new ArrayList<ChordGroupModule>();
			ArrayList<ChordGroupModule> cgs2 = new ArrayList<ChordGroupModule>();
			ArrayList<ChordGroupModule> cgs3 = new ArrayList<ChordGroupModule>();
			// One chord group per column and voice, holding that column's cell from every row of
			// the voice. A voice with no rows yields no groups; otherwise it yields exactly
			// totalColumn, so an index into cgs1, cgs2 or cgs3 is also a column index, which the
			// update methods rely on when they compare group_num with state and columnNum.
			for (int i = 0; i < totalColumn; i++) {
				ChordGroupModule ct = new ChordGroupModule();
				ChordGroupModule cd = new ChordGroupModule();
				ChordGroupModule cn = new ChordGroupModule();
				ct.dir = "up";
				for (int j = 0; j < l1.size(); j++) {
					List<Note> l = l1.get(j);
					ct.modules.add(l.get(i));
				}

				if (ct.modules.size() > 0) {
					ct.parse();
					cgs1.add(ct);
				}
				
				cd.dir = "down";
				for (int j = 0; j < l2.size(); j++) {
					List<Note> l =  l2.get(j);
					cd.modules.add(l.get(i));
				}
				
				if (cd.modules.size() > 0) {
					cd.parse();
					cgs2.add(cd);
				}
				
				cn.dir = "down";
				for (int j = 0; j < l3.size(); j++) {
					List<Note> l =  l3.get(j);
					cn.modules.add(l.get(i));
				}
				if (cn.modules.size() > 0) {
					cn.parse();
					cgs3.add(cn);
				}
			}
			
			// Hidden marker voice, one note per voice-1 column at its base length, typed 17, 18 or
			// 21 as in generalPrepareXML; it is written only when the measure has up-stem rows.
			for(int i = 0; i < cgs1.size(); i++){
				Note noteModule = cgs1.get(i).modules.get(0);
				Note hNote = new Note();
				hNote.type = noteModule.baseType;
				hNote.duration = (float) noteModule.baseDuration;
				hNote.isChord = false;
				hNote.tuplet = noteModule.tuplet;
				// A tuplet's group-first column opens the tuplet on the marker note whatever the
				// cell's own tuplet value is.
				if(noteModule.isGroupFirst && noteModule.tupletNum > 0)
					hNote.tuplet = "start";
				hNote.tupletNum = noteModule.tupletNum;
				if (noteModule.isGroupFirst) {
					if (i == 0) {
						hNote.instrumentType = 17;
					} else {
						hNote.instrumentType = 18;
					}
				} else {
					hNote.instrumentType = 21;
				}
				hNote.hidden = true;
				hNote.accent = false;
				hNote.voice = "11";
				maker.addNoteElement(mel, hNote, measureModule.stems);
			}
			
			// Backs up by beat × beatType × durationUnit so the next voice is laid out from the
			// start of the measure again; e.g. 3/4 gives 12 × durationUnit.
			maker.backupForDuration(mel, measureModule.beat
					* measureModule.beatType * measureModule.durationUnit);
			for (int i = 0; i < cgs1.size(); i++) {
				ChordGroupModule cgModule = cgs1.get(i);
				cgModule.parse();
				cgModule.parseGrace();
				// m_column is the first column of this chord's beat group, the sum of the column
				// counts of all earlier groups; e.g. groups of four and groupIndex 2 give 8. It is
				// passed as state, so state + columnNum is the column just past the group.
				int m_column = 0;
				for (int cidx = 0; cidx < cgModule.modules.get(0).groupIndex; cidx++) {
					m_column += measureModule.groupInfo.get(cidx).column;
				}
				// Groups absorbed by an earlier, longer note were marked followed by the update
				// methods and write nothing.
				if(!cgModule.followed){
					if (cgModule.hasSelect) {
						// The first selected cell of the chord becomes the main note and every
						// other selected cell a chord member.
						int selectIdx = 0;
						for (int j = 0; j < cgModule.modules.size(); j++) {
							Note noteModule = cgModule.modules.get(j);
							if (noteModule.selected) {
								selectIdx = j;
								break;
							}
						}
						for (int j = 0; j < cgModule.modules.size(); j++) {
							Note noteModule = cgModule.modules.get(j);
							// In generated layout each note's own followed flag is cleared before
							// it is re-timed; manual measures keep it.
							if(!measureModule.isManual)
								noteModule.followed = false;
							// Grace cells are written with zero duration and the group's
							// graceType, apart from the selected-note handling.
							if (noteModule.grace) {
								noteModule.isChord = false;
								noteModule.duration = 0;
								noteModule.type = cgModule.graceType.getValue();
								maker.addNoteElement(mel, noteModule,
										measureModule.stems);

							} else {
								
								// Unselected non-grace cells of the chord write nothing in this
								// voice.
								if (noteModule.selected) {
									if (j == selectIdx) {
										noteModule.isChord = false;
									} else {
										noteModule.isChord = true;
									}
									noteModule.isRest = false;
									// Starts from the base length so the update method lengthens
									// from a known value; tupletType and tupletDuration record
									// that base for tuplet notes.
									noteModule.type = noteModule.baseType;
									noteModule.isDotted = false;
									noteModule.duration = (float) noteModule.baseDuration;
									noteModule.hidden = false;
									if(noteModule.tupletNum > 0){
										noteModule.tupletType = noteModule.type;
										noteModule.tupletDuration = noteModule.duration;
									}
									// Manual measures use updateManualNote, which lengthens over
									// the run of following empty groups; otherwise updateNote
									// lengthens up to the next selected group. Either may mark
									// later groups followed, so this loop skips them when it
									// reaches them.
									if(measureModule.isManual)
										updateManualNote(noteModule, i, cgs1, m_column, measureModule);
									else
										updateNote(noteModule, i, cgs1, m_column,
												measureModule);
									// Quarter-valued notes and chord members are written without a
									// beam.
									if (noteModule.type == MusicXmlMaker.NoteType.NoteType_quarter.getValue()|| noteModule.isChord) {
										noteModule.beam = "";
									}
									noteModule.voice = "1";
									maker.addNoteElement(mel, noteModule,
											measureModule.stems);
								}
							}
						}
					} else {
						// An empty column becomes a rest built from its first cell; in a manual
						// measure the rest is written only when checkFollow is false.
						if (!measureModule.isManual || !cgModule.checkFollow()) {
							Note noteModule = cgModule.modules.get(0);
							noteModule.isRest = true;
							noteModule.type = noteModule.baseType;
							noteModule.isDotted = false;
							noteModule.duration = (float) noteModule.baseDuration;
							if(noteModule.tupletNum > 0){
								noteModule.tupletType = noteModule.type;
								noteModule.tupletDuration = noteModule.duration;
							}
							noteModule.voice = "1";
							if (measureModule.isManual) {
								updateManualRestNote(noteModule, i, cgs1,
										m_column, measureModule);	
							}else {
								updateRestNote(noteModule, i, cgs1,
										m_column, measureModule);	
							}
							// Rests are written without a beam, whatever the rest methods set.
							noteModule.beam = "";
							maker.addNoteElement(mel, noteModule,
									measureModule.stems);
						}
					}
				}
			}

			maker.backupForDuration(mel, measureModule.beat
					* measureModule.beatType * measureModule.durationUnit);
			// Voice 2 repeats the voice-1 steps over the down-stem groups; hhOpenOrClose left by
			// voice 1 is still set when it starts.
			for (int i = 0; i < cgs2.size(); i++) {
				ChordGroupModule cgModule = cgs2.get(i);
				cgModule.parse();
				cgModule.parseGrace();
				int m_column = 0;
				for (int cidx = 0; cidx < cgModule.modules.get(0).groupIndex; cidx++) {
					m_column += measureModule.groupInfo.get(cidx).column;
				}
				if(!cgModule.followed){
					if (cgModule.hasSelect) {
						int selectIdx = 0;
						for (int j = 0; j < cgModule.modules.size(); j++) {
							Note noteModule = cgModule.modules.get(j);
							if (noteModule.selected) {
								selectIdx = j;
								break;
							}
						}
						for (int j = 0; j < cgModule.modules.size(); j++) {
							Note noteModule = cgModule.modules.get(j);
							if(!measureModule.isManual)
								noteModule.followed = false;
							if (noteModule.grace) {
								noteModule.isChord = false;
								noteModule.duration = 0;
								noteModule.type = cgModule.graceType.getValue();
								maker.addNoteElement(mel, noteModule,
										measureModule.stems);

							} else {
								
								if (noteModule.selected) {
									if (j == selectIdx) {
										noteModule.isChord = false;
									} else {
										noteModule.isChord = true;
									}
									noteModule.isRest = false;
									noteModule.type = noteModule.baseType;
									noteModule.isDotted = false;
									noteModule.duration = (float) noteModule.baseDuration;
									noteModule.voice = "2";
									noteModule.hidden = false;
									if(noteModule.tupletNum > 0){
										noteModule.tupletType = noteModule.type;
										noteModule.tupletDuration = noteModule.duration;
									}
									if(measureModule.isManual)
										updateManualNote(noteModule, i, cgs2, m_column, measureModule);
									else
										updateNote(noteModule, i, cgs2, m_column,
												measureModule);	
									if (noteModule.type == MusicXmlMaker.NoteType.NoteType_quarter.getValue() || noteModule.isChord) {
										noteModule.beam = "";
									}
									maker.addNoteElement(mel, noteModule,
											measureModule.stems);
								}
							}
						}
					} else {
						if (!measureModule.isManual || !cgModule.checkFollow()) {
							Note noteModule = cgModule.modules.get(0);
							noteModule.isRest = true;
							noteModule.type = noteModule.baseType;
							noteModule.isDotted = false;
							noteModule.duration = (float) noteModule.baseDuration;
							noteModule.voice = "2";
							if(noteModule.tupletNum > 0){
								noteModule.tupletType = noteModule.type;
								noteModule.tupletDuration = noteModule.duration;
							}
							if (measureModule.isManual) {
								updateManualRestNote(noteModule, i, cgs2, m_column,
										measureModule);
							}else {
								updateRestNote(noteModule, i, cgs2, m_column,
										measureModule);
							}
							noteModule.beam = "";
							maker.addNoteElement(mel, noteModule,
									measureModule.stems);
						}
					}
				}
			}
			maker.backupForDuration(mel, measureModule.beat
					* measureModule.beatType * measureModule.durationUnit);
			// Voice 3 holds the instrumentType-0 rows, all hidden and never lengthened: an empty
			// column becomes one hidden rest at base length, otherwise every cell of the column,
			// selected or not, becomes its own hidden non-chord note or grace note.
			for (int i = 0; i < cgs3.size(); i++) {
				ChordGroupModule cgModule = cgs3.get(i);
				cgModule.parse();
				cgModule.parseGrace();
				if (!cgModule.hasSelect) {
					Note noteModule = cgModule.modules.get(0);
					noteModule.isRest = true;
					noteModule.type = noteModule.baseType;
					noteModule.isChord = false;
					noteModule.duration = (float) noteModule.baseDuration;
					noteModule.voice = "3";
					noteModule.hidden = true;
					if(noteModule.tupletNum > 0){
						noteModule.tupletType = noteModule.type;
						noteModule.tupletDuration = noteModule.duration;
					}
					maker.addNoteElement(mel, noteModule,
							measureModule.stems);
				} else {
					for (int j = 0; j < cgModule.modules.size(); j++) {
						Note noteModule = cgModule.modules.get(j);
						if (noteModule.grace) {
							noteModule.isChord = false;
							noteModule.duration = 0;
							noteModule.type = cgModule.graceType.getValue();
							maker.addNoteElement(mel, noteModule,
									measureModule.stems);

						} else {
							noteModule.isRest = false;
							noteModule.isChord = false;
							noteModule.type = noteModule.baseType;
							noteModule.duration = (float) noteModule.baseDuration;
							noteModule.voice = "3";
							noteModule.hidden = true;
							if(noteModule.tupletNum > 0){
								noteModule.tupletType = noteModule.type;
								noteModule.tupletDuration = noteModule.duration;
							}
							maker.addNoteElement(mel, noteModule,
									measureModule.stems);
						}
					}

				}
			
			}
			Element barlineEle = new Element("barline");
			Attribute atl = new Attribute("location", "right");
			barlineEle.addAttribute(atl);
			cgs1.clear();
			cgs2.clear();
			cgs3.clear();
			l1.clear();
			l2.clear();
			l3.clear();
		}

		// All measures share one maker, so the XML holds the whole range built above.
		String xml = maker.getXML();
		String filePath = mContext.getExternalFilesDir(null).getAbsolutePath()
				+ "/" + Long.toString(System.nanoTime()) + ".xml";
		saveXml2File(xml, filePath);
		return filePath;
	}	
	/**
	 * Re-times one selected note of the chord at column group_num in generated layout. It finds
	 * the nearest selected groups before and after, sets the open/close display flags, the beam
	 * through updateBeam and wedge marks, then picks the column where the note must end: the next
	 * selected group, its beat group's end, a tuplet midpoint, or the whole measure.
	 * updateNoteType turns that span into a note value, and the covered groups are marked
	 * followed.
	 */
	private static void updateNote(Note note,int group_num,
			ArrayList<ChordGroupModule> cgs, int state, MeasureModule measureModule) {
		Note notePrev = null;
		Note noteNext = null;
		int index = -1;
		// Nearest later group with a selection; index stays -1 and noteNext null when the rest of
		// the voice is empty.
		for (int j = group_num + 1; j < cgs.size(); j++) {
			ChordGroupModule gm = cgs.get(j);
			if (gm.hasSelect) {
				noteNext = gm.modules.get(0);
				index = j;
				break;
			}
		}
		int index3 = -1;
		// Nearest earlier group with a selection, used for beaming; index3 stays -1 at the start
		// of the voice or after only empty columns.
		for (int j = group_num - 1; j >= 0; j--) {
			ChordGroupModule gm = cgs.get(j);
			if (gm.hasSelect) {
				notePrev = gm.modules.get(0);
				index3 = j;
				break;
			}
		}
		for (int j = group_num - 1; j >= 0; j--) {
			ChordGroupModule gm = cgs.get(j);
			if (gm.hasSelect) {
				Note noteModule = gm.modules.get(0);
				boolean hopen = false;
				boolean hcolse = false;
				for (int i = 0; i < gm.modules.size(); i++) {
					if (gm.modules.get(i).instrumentType == 4) {
						hopen = gm.modules.get(i).selected;
					}
					if (gm.modules.get(i).instrumentType == 3) {
						hcolse = gm.modules.get(i).selected;
					}

				}
				break;
			}
		}
		// A type-4 note hides its open mark when the last type-3 or type-4 note seen already left
		// "open", and type 3 works likewise with "close"; e.g. two type-4 notes in a row show the
		// mark once. Every other note gets true. hhOpenOrClose must be non-null here.
		if (note.instrumentType == 4
				&& measureModule.hhOpenOrClose.equals("open")) {

			note.showHHOpen = false;
		} else {
			note.showHHOpen = true;
		}
		if (note.instrumentType == 3
				&& measureModule.hhOpenOrClose.equals("close")) {

			note.showHHClose = false;
		} else {
			note.showHHClose = true;
		}
		// The state is updated after the flags are read, and it lives on the MeasureModule, so it
		// carries across voices and calls in the order notes are processed.
		if (note.instrumentType == 4) {
			measureModule.hhOpenOrClose = "open";
		}
		if (note.instrumentType == 3) {
			measureModule.hhOpenOrClose = "close";
		}
		updateBeam(index3, index, note, notePrev, noteNext, measureModule);
		// Wedge marks compare with the adjacent columns, not the nearest selected ones: a
		// crescendo starts where the column before has none, and on a continuing note stops where
		// the column after has none or at the last column; column 0 always starts.
		if (note.wedge.equals("crescendo")) {
			if (group_num > 0) {
				if (!cgs.get(group_num - 1).hasCrescendo) {
					note.wedgeStart = "crescendo";
				} else {
					if (group_num < cgs.size() - 1) {
						ChordGroupModule cgm = cgs.get(group_num + 1);
						if (!cgm.hasCrescendo) {
							note.wedgeStop = "stop";
						} else {
							note.wedgeStop = "";
						}
					} else {

						if (group_num == cgs.size() - 1) {
							note.wedgeStop = "stop";
						} else {
							note.wedgeStart = "";
						}
					}
				}
			} else {
				if (group_num == 0) {
					note.wedgeStart = "crescendo";
				}
			}
		}
		// Diminuendo follows the same rules using hasDiminuendo.
		if (note.wedge.equals("diminuendo")) {
			if (group_num > 0) {
				if (!cgs.get(group_num - 1).hasDiminuendo) {
					note.wedgeStart = "diminuendo";
				} else {
					if (group_num < cgs.size() - 1) {
						ChordGroupModule cgm = cgs.get(group_num + 1);
						if (!cgm.hasDiminuendo) {
							note.wedgeStop = "stop";
						} else {
							note.wedgeStop = "";
						}
					} else {

						if (group_num == cgs.size() - 1) {
							note.wedgeStop = "stop";
						} else {
							note.wedgeStart = "";
						}
					}
				}
			} else {
				if (group_num == 0) {
					note.wedgeStart = "diminuendo";
				}
			}
		}
		// No selected note follows in this voice, so the note's end depends on its position alone.
		if (noteNext == null) {
			// A group-first note at groupIndex 0 with nothing selected before or after fills the
			// measure.
			if(note.isGroupFirst && note.groupIndex == 0 && index3 == -1){
				// only note in the measure: stretch it over the whole measure
				int beat = measureModule.beat;
				int beatType = measureModule.beatType;
				// When beat ≥ beatType the value is a whole note lasting beat beats, e.g. 4/4 at
				// tempo 120 gives 4 × 500 = 2000 ms; 2/4 and 3/4 give a half and a dotted half,
				// and 1/4 keeps the base type while taking one beat.
				if(beat >= beatType){
					note.type = NoteType.NoteType_whole.getValue();
					note.duration = (float) ((float) measureModule.beat * (60 * 1000.0 / measureModule.tempo));
				}else if(beatType == 4){
					switch (beat) {
					case 2:
						note.type = NoteType.NoteType_half.getValue();
						break;
					case 3:
						note.type = NoteType.NoteType_half.getValue();
						note.isDotted = true;
						break;
					default:
						break;
					}
					note.duration = beat * 60 * 1000.0 / measureModule.tempo;
				}else if(beatType == 8){
					switch (beat) {
					case 3:
						note.type = NoteType.NoteType_quarter.getValue();
						note.isDotted = true;
						note.duration = beat * 60 * 1000.0 / measureModule.tempo;
						break;
					// 5/8: a half note over columns group_num + 1 up to cgs.size() / 2, lasting
					// four beats (240000 / tempo); later columns are not marked, so later notes
					// fill them.
					case 5:
						note.type = NoteType.NoteType_half.getValue();
						for(int j = (group_num + 1); j < (cgs.size() / 2); j++) {
							ChordGroupModule gm = cgs.get(j);
							gm.followed = true;
						}
						note.tuplet = "";
						note.duration = 240000.0 / measureModule.tempo;
						break;
					case 6:
						note.type = NoteType.NoteType_half.getValue();
						note.isDotted = true;
						note.duration = beat * 60 * 1000.0 / measureModule.tempo;
						break;
					// 7/8: a dotted half covering the columns before the last group's columnNum
					// span, lasting six beats (360000 / tempo); that last span stays open.
					case 7:
						note.type = NoteType.NoteType_half.getValue();
						note.isDotted = true;
						int tempIdx2 = cgs.size() - cgs.get(cgs.size() - 1).modules.get(0).columnNum;
						for (int j = (group_num + 1); j < tempIdx2; j++) {
							ChordGroupModule gm = cgs.get(j);
							gm.followed = true;
						}
						note.tuplet = "";
						note.duration = 360000.0 / measureModule.tempo;
						break;
					default:
						break;
					}
				}
				// 5/8 and 7/8 have already marked their covered columns and must not mark the rest
				// of the measure.
				if((beat == 5 && beatType == 8) || (beat == 7 && beatType == 8)){
					return;
				}
				// Every other meter marks all later columns followed, so the voice holds only this
				// note in the measure.
				for (int j = (group_num + 1); j < cgs.size(); j++) {
					ChordGroupModule gm = cgs.get(j);
					gm.followed = true;
				}
				note.tuplet = "";
				return;
			}else if (note.isGroupFirst) {
				if(measureModule.beatType == 8){
					note.type = NoteType.NoteType_eighth.getValue();
					note.duration = (float) ((60 * 1000.0) / measureModule.tempo);
				}else{
					note.type = NoteType.NoteType_quarter.getValue();
					note.duration = (float) ((60 * 1000.0) / measureModule.tempo);
				}
				for (int j = (group_num + 1); j < state + note.columnNum; j++) {
					ChordGroupModule gm = cgs.get(j);
					gm.followed = true;
				}
				note.tuplet = "";
				return;
			} else {
				index = state + note.columnNum;
				if (note.tupletNum > 0) {
					if(group_num < state + note.columnNum / 2){
						index = state + note.columnNum / 2;
						if(note.isGroupFirst)
							note.tuplet = "start";
						else
							note.tuplet = "continue";
					}else{
						index = state + note.columnNum;
						if((index - group_num - 1) == 0 || (index - group_num - 1) == 1 || (index - group_num - 1) == 2 || (index - group_num - 1) == 3 || (index - group_num - 1) == 5 || (index - group_num - 1) == 7){
							note.tuplet = "stop";
						}else{
							note.tuplet = "continue";
						}
					}
				}
			}
		} else {
			// Tremolo: the note absorbs the run of tremolo groups right after it that share its
			// column layout, and becomes one longer note with tremoloNum strokes.
			if (note.tremolo) {
				ArrayList<Integer> indexList = new ArrayList<Integer>();
				indexList.clear();
				// Later tremolo groups are collected until one has a different layout; a match
				// means both this note and the group keep their base column count, or both differ
				// from it with equal columnNum. Groups without a tremolo are passed over without
				// ending the scan.
				for (int j = group_num + 1; j < cgs.size(); j++) {
					ChordGroupModule gm = cgs.get(j);
					if (gm.hasTremolo) {
						if (note.columnNum == note.baseColumnNum) {
							if (gm.modules.get(0).columnNum == gm.modules
									.get(0).baseColumnNum)
								indexList.add(j);
							else
								break;
						} else {
							if (gm.modules.get(0).columnNum != gm.modules.get(0).baseColumnNum && gm.modules.get(0).columnNum == note.columnNum)
								indexList.add(j);
							else
								break;
						}
					}
				}
				// tindex counts this note plus the collected groups that sit directly after it
				// without a gap; e.g. tremolo groups at group_num + 1, + 2 and + 4 give 3.
				int tindex = 1;
				for (int j = 1; j <= indexList.size(); j++) {
					int t = indexList.get(j - 1) - group_num;
					if (t == j)
						tindex += 1;
					else
						break;
				}
				// tindex is rounded down to a span the note values can express: a lone note gets 0
				// and stays unchanged, spans 3, 5 and 7 drop by one, and 9 to 35 fall to the
				// multiple of four at or below them.
				if (tindex == 1)
					tindex = 0;
				if (tindex == 3)
					tindex = 2;
				if (tindex == 5)
					tindex = 4;
				if (tindex == 7)
					tindex = 6;
				if(tindex > 8 && tindex < 12)
					tindex = 8;
				if(tindex > 12 && tindex < 16)
					tindex = 12;
				if(tindex > 16 && tindex < 20)
					tindex = 16;
				if(tindex > 20 && tindex < 24)
					tindex = 20;
				if(tindex > 24 && tindex < 28)
					tindex = 24;
				if(tindex > 28 && tindex < 32)
					tindex = 28;
				if(tindex > 32 && tindex < 36)
					tindex = 32;
				// Each halving of type pairs with a doubling of duration: a span of 2 halves type
				// once and doubles duration, 4 halves it twice and multiplies by 4, and 8 halves
				// it three times and multiplies by 8.
				if (tindex == 2) {
					note.type  /= 2;
					note.duration *= 2;
					note.tremoloNum = 1;
				}
				if (tindex == 4) {
					note.type  = note.type/2/2;
					note.duration = note.duration * 2 * 2;
					note.tremoloNum = 2;
				}
				if (tindex == 6) {
					note.type  = note.type/2/2;
					note.isDotted = true;
					note.duration = note.duration * 2 * 2 + note.duration;
					note.tremoloNum = 2;
				}
				if (tindex == 8) {
					note.type  = note.type/2/2/2;
					note.duration *= 2 * 2 * 2;
					if(note.type == NoteType.NoteType_half.getValue())
						note.tremoloNum = 2;
					else if(note.type == NoteType.NoteType_quarter.getValue())
						note.tremoloNum = 3;
					else if(note.type == NoteType.NoteType_16th.getValue())
						note.tremoloNum = 3;
					else if(note.type == NoteType.NoteType_eighth.getValue())
						note.tremoloNum = 3;
				}
				if (tindex == 12) {
					note.type  = note.type/2/2/2;
					note.isDotted = true;
					note.duration *= 2 * 2 * 2;
					note.tremoloNum = 2;
					if (note.type == NoteType.NoteType_quarter.getValue())
						note.tremoloNum = 3;
					if (note.type == NoteType.NoteType_eighth.getValue()) {
						note.tremoloNum = 3;
					}else if(note.type == NoteType.NoteType_16th.getValue()){
						note.tremoloNum = 3;
					}
					
				}
				if (tindex == 16) {
					note.type  = note.type/2/2/2/2;
					note.duration *= 2 * 2 * 2 * 2;
					note.tremoloNum = 2;
					if(note.type == NoteType.NoteType_whole.getValue())
						note.tremoloNum = 2;
					if(note.type == NoteType.NoteType_half.getValue())
						note.tremoloNum = 3;
					
					if (note.type == NoteType.NoteType_quarter.getValue())
						note.tremoloNum = 4;
					if (note.type == NoteType.NoteType_eighth.getValue())
						note.tremoloNum = 4;
				}
				if (tindex == 20) {
					note.type  = note.type/2/2/2/2;
					note.duration *= 2 * 2 * 2 * 2;
					note.tremoloNum = 2;
					if(note.type == NoteType.NoteType_whole.getValue())
						note.tremoloNum = 2;
					if(note.type == NoteType.NoteType_half.getValue())
						note.tremoloNum = 3;
					
					if (note.type == NoteType.NoteType_quarter.getValue())
						note.tremoloNum = 4;
					if (note.type == NoteType.NoteType_eighth.getValue())
						note.tremoloNum = 4;
				}
				if (tindex == 24) {
					note.type  = note.type/2/2/2/2;
					note.duration *= 2 * 2 * 2 * 2;
					note.tremoloNum = 2;
					if(note.type == NoteType.NoteType_whole.getValue())
						note.tremoloNum = 2;
					if(note.type == NoteType.NoteType_half.getValue())
						note.tremoloNum = 3;
					
					if (note.type == NoteType.NoteType_quarter.getValue())
						note.tremoloNum = 4;
					if (note.type == NoteType.NoteType_eighth.getValue())
						note.tremoloNum = 4;
				}
				if (tindex == 32) {
					note.type  = note.type/2/2/2/2/2;
					note.duration *= 2 * 2 * 2 * 2 * 2;
				}
				if(tindex == 48){
					note.type  = note.type/2/2/2/2/2;
					note.duration = note.duration * 2 * 2 * 2 * 2 * 2 + note.duration;
					note.isDotted = true;
				}
				if(tindex == 64){
					note.type  = note.type/2/2/2/2/2;
					note.duration *= 2 * 2 * 2 * 2 * 2 * 2;
				}
				
				// tremoloNum is set again from baseType and the resulting type wherever the pair
				// is listed, overriding the values above; e.g. a 32nd base turned into an eighth
				// gets 2.
				if(note.baseType == NoteType.NoteType_16th.getValue()){
					if(note.type == NoteType.NoteType_whole.getValue())
						note.tremoloNum = 2;
					else if(note.type == NoteType.NoteType_half.getValue())
						note.tremoloNum = 2;
					else if(note.type == NoteType.NoteType_quarter.getValue())
						note.tremoloNum = 2;
					else if(note.type == NoteType.NoteType_eighth.getValue())
						note.tremoloNum = 1;
				}else if(note.baseType == NoteType.NoteType_32nd.getValue()){
					if(note.type == NoteType.NoteType_whole.getValue())
						note.tremoloNum = 3;
					else if(note.type == NoteType.NoteType_half.getValue())
						note.tremoloNum = 3;
					else if(note.type == NoteType.NoteType_quarter.getValue())
						note.tremoloNum = 3;
					else if(note.type == NoteType.NoteType_eighth.getValue())
						note.tremoloNum = 2;
					else if(note.type == NoteType.NoteType_16th.getValue())
						note.tremoloNum = 1;
				}else if(note.baseType == NoteType.NoteType_64th.getValue()){
					if(note.type == NoteType.NoteType_whole.getValue())
						note.tremoloNum = 4;
					else if(note.type == NoteType.NoteType_half.getValue())
						note.tremoloNum = 4;
					else if(note.type == NoteType.NoteType_quarter.getValue())
						note.tremoloNum = 4;
					else if(note.type == NoteType.NoteType_eighth.getValue())
						note.tremoloNum = 3;
					else if(note.type == NoteType.NoteType_16th.getValue())
						note.tremoloNum = 2;
					else if(note.type == NoteType.NoteType_32nd.getValue())
						note.tremoloNum = 1;
				}else if(note.baseType == NoteType.NoteType_128th.getValue()){
					if(note.type == NoteType.NoteType_whole.getValue())
						note.tremoloNum = 5;
					else if(note.type == NoteType.NoteType_half.getValue())
						note.tremoloNum = 5;
					else if(note.type == NoteType.NoteType_quarter.getValue())
						note.tremoloNum = 5;
					else if(note.type == NoteType.NoteType_eighth.getValue())
						note.tremoloNum = 4;
					else if(note.type == NoteType.NoteType_16th.getValue())
						note.tremoloNum = 3;
					else if(note.type == NoteType.NoteType_32nd.getValue())
						note.tremoloNum = 2;
					else if(note.type == NoteType.NoteType_64th.getValue())
						note.tremoloNum = 1;
				}
				// A tremolo note that opened a wedge also closes it on the same note.
				if(note.wedgeStart != null && note.wedgeStart.length() > 0)
					note.wedgeStop = "stop";
				// Marks the absorbed columns group_num + 1 up to group_num + tindex - 1; with
				// tindex 0 nothing is marked.
				for (int j = (group_num + 1); j < (group_num + tindex); j++) {
					ChordGroupModule gm = cgs.get(j);
					gm.followed = true;
				
				}
				// When the span reaches the end of the beat group, the note closes the beam.
				if((group_num + tindex) >= (state + note.columnNum))
					note.beam = "end";
				return;
			}
			// The next selected note is in the same beat group, so the note runs up to it, except
			// that a tuplet note in the first half may not pass the midpoint.
			if(index < (state + note.columnNum)){
				if(note.tupletNum > 0){
					if(group_num < (state + note.columnNum / 2)){
						if(index > state + note.columnNum / 2)
							index = state + note.columnNum / 2;
						if(note.isGroupFirst)
							note.tuplet = "start";
						else
							note.tuplet = "continue";
					}else{
						note.tuplet = "continue";
					}
				}
			}else{
				// The next selected note lies past this beat group, so the note is cut at the
				// group's end; a group-first note becomes a single beat as in the no-next case.
				index = state + note.columnNum;
				if(note.isGroupFirst){
					if(measureModule.beatType == 8){
						note.type = NoteType.NoteType_eighth.getValue();
						note.duration = (float) ((60 * 1000.0) / measureModule.tempo);
					}else{
						note.type = NoteType.NoteType_quarter.getValue();
						note.duration = (float) ((60 * 1000.0) / measureModule.tempo);
					}
					for (int j = (group_num + 1); j < state + note.columnNum; j++) {
						ChordGroupModule gm = cgs.get(j);
						gm.followed = true;
					}
					note.tuplet = "";
					return;
				}
				// In x/4 meters a note that runs to its beat group's end closes the beam.
				if(measureModule.beatType == 4)
					note.beam = "end";
				if(note.tupletNum > 0){
					if(group_num < state + note.columnNum / 2){
						index = state + note.columnNum / 2;
						if(note.isGroupFirst)
							note.tuplet = "start";
						else
							note.tuplet = "continue";
					}else{
						if((index - group_num - 1) == 0 || (index - group_num - 1) == 1 || (index - group_num - 1) == 2 || (index - group_num - 1) == 3 || (index - group_num - 1) == 5 || (index - group_num - 1) == 7){
							note.tuplet = "stop";
						}else{
							note.tuplet = "continue";
						}
					}
				}
			}
		}
		// Odd tupletNum: the note keeps its base length, and its tuplet mark comes only from its
		// place in the group (last stops, first starts, others continue).
		if(note.tupletNum > 0 && note.tupletNum % 2 != 0){
			if(note.isGroupLast)
				note.tuplet = "stop";
			else if(note.isGroupFirst)
				note.tuplet = "start";
			else
				note.tuplet = "continue";
			index = 0;
		}else{
			// Number of columns between the note and its end column; e.g. group_num 4 and end 6
			// give 1, so updateNoteType doubles the note and column 5 is marked followed.
			index = (index - group_num - 1);
		}
		if(index < 0)
			index = 0;
		// The loop marks index - offset columns; a positive offset leaves trailing columns
		// unmarked so the emit loop fills them with their own notes or rests.
		int offset = updateNoteType(note, index);
		for (int j = group_num + 1; j < (group_num + index + 1 - offset); j++) {
			ChordGroupModule gm = cgs.get(j);
			gm.followed = true;
		}
		
	}

	/**
	 * Manual-layout counterpart of updateNote, with the same display flags, wedges and tremolo
	 * handling but no beaming and no beat-group limits; outside tremolo it lengthens the note over
	 * the run of following empty groups whose checkFollow is true.
	 */
	private static void updateManualNote(Note note, int group_num,
			ArrayList<ChordGroupModule> cgs, int state, MeasureModule measureModule) {
		boolean hopen = false;
		boolean hcolse = false;
		for (int j = group_num - 1; j >= 0; j--) {
			ChordGroupModule gm = cgs.get(j);
			if (gm.hasSelect) {
				for (int i = 0; i < gm.modules.size(); i++) {
					if (gm.modules.get(i).instrumentType == 4) {
						hopen = gm.modules.get(i).selected;
					}
					if (gm.modules.get(i).instrumentType == 3) {
						hcolse = gm.modules.get(i).selected;
					}

				}
				break;
			}
		}
		// Same open/close display rules and shared hhOpenOrClose state as updateNote.
		if (note.instrumentType == 4
				&& measureModule.hhOpenOrClose.equals("open")) {

			note.showHHOpen = false;
		} else {
			note.showHHOpen = true;
		}
		if (note.instrumentType == 3
				&& measureModule.hhOpenOrClose.equals("close")) {

			note.showHHClose = false;
		} else {
			note.showHHClose = true;
		}
		if (note.instrumentType == 4) {
			measureModule.hhOpenOrClose = "open";
		}
		if (note.instrumentType == 3) {
			measureModule.hhOpenOrClose = "close";
		}
		// Wedges follow the same adjacent-column rules as updateNote.
		if (note.wedge.equals("crescendo")) {
			if (group_num > 0) {
				if (!cgs.get(group_num - 1).hasCrescendo) {
					note.wedgeStart = "crescendo";
				} else {
					if (group_num < cgs.size() - 1) {
						ChordGroupModule cgm = cgs.get(group_num + 1);
						if (!cgm.hasCrescendo) {
							note.wedgeStop = "stop";
						} else {
							note.wedgeStop = "";
						}
					} else {

						if (group_num == cgs.size() - 1) {
							note.wedgeStop = "stop";
						} else {
							note.wedgeStart = "";
						}
					}
				}
			} else {
				if (group_num == 0) {
					note.wedgeStart = "crescendo";
				}
			}
		}
		if (note.wedge.equals("diminuendo")) {
			if (group_num > 0) {
				if (!cgs.get(group_num - 1).hasDiminuendo) {
					note.wedgeStart = "diminuendo";
				} else {
					if (group_num < cgs.size() - 1) {
						ChordGroupModule cgm = cgs.get(group_num + 1);
						if (!cgm.hasDiminuendo) {
							note.wedgeStop = "stop";
						} else {
							note.wedgeStop = "";
						}
					} else {

						if (group_num == cgs.size() - 1) {
							note.wedgeStop = "stop";
						} else {
							note.wedgeStart = "";
						}
					}
				}
			} else {
				if (group_num == 0) {
					note.wedgeStart = "diminuendo";
				}
			}
		}
		// Same tremolo span and stroke rules as updateNote, without the wedgeStop step.
		if (note.tremolo) {
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			indexList.clear();
			for (int j = group_num + 1; j < cgs.size(); j++) {
				ChordGroupModule gm = cgs.get(j);
				if (gm.hasTremolo) {
					if (note.columnNum == note.baseColumnNum) {
						if (gm.modules.get(0).columnNum == gm.modules.get(0).baseColumnNum)
							indexList.add(j);
						else
							break;
					} else {
						if (gm.modules.get(0).columnNum != gm.modules.get(0).baseColumnNum && gm.modules.get(0).columnNum == note.columnNum)
							indexList.add(j);
						else
							break;
					}
				}
			}
			int tindex = 1;
			for (int j = 1; j <= indexList.size(); j++) {
				int t = indexList.get(j - 1) - group_num;
				if (t == j)
					tindex += 1;
				else
					break;
			}
			if (tindex == 1)
				tindex = 0;
			if (tindex == 3)
				tindex = 2;
			if (tindex == 5)
				tindex = 4;
			if (tindex == 7)
				tindex = 6;
			if(tindex > 8 && tindex < 12)
				tindex = 8;
			if(tindex > 12 && tindex < 16)
				tindex = 12;
			if(tindex > 16 && tindex < 20)
				tindex = 16;
			if(tindex > 20 && tindex < 24)
				tindex = 20;
			if(tindex > 24 && tindex < 28)
				tindex = 24;
			if(tindex > 28 && tindex < 32)
				tindex = 28;
			if(tindex > 32 && tindex < 36)
				tindex = 32;
			if (tindex == 2) {
				note.type  /= 2;
				note.duration *= 2;
				note.tremoloNum = 1;
			}
			if (tindex == 4) {
				note.type  = note.type/2/2;
				note.duration = note.duration * 2 * 2;
				note.tremoloNum = 2;
			}
			if (tindex == 6) {
				note.type  = note.type/2/2;
				note.isDotted = true;
				note.duration = note.duration * 2 * 2 + note.duration;
				note.tremoloNum = 2;
			}
			if (tindex == 8) {
				note.type  = note.type/2/2/2;
				note.duration *= 2 * 2 * 2;
				if(note.type == NoteType.NoteType_half.getValue())
					note.tremoloNum = 2;
				else if(note.type == NoteType.NoteType_quarter.getValue())
					note.tremoloNum = 3;
				else if(note.type == NoteType.NoteType_16th.getValue())
					note.tremoloNum = 3;
				else if(note.type == NoteType.NoteType_eighth.getValue())
					note.tremoloNum = 3;
			}
			if (tindex == 12) {
				note.type  = note.type/2/2/2;
				note.isDotted = true;
				note.duration *= 2 * 2 * 2;
				note.tremoloNum = 2;
				if (note.type == NoteType.NoteType_quarter.getValue())
					note.tremoloNum = 3;
				if (note.type == NoteType.NoteType_eighth.getValue()) {
					note.tremoloNum = 3;
				}else if(note.type == NoteType.NoteType_16th.getValue()){
					note.tremoloNum = 3;
				}
				
			}
			if (tindex == 16) {
				note.type  = note.type/2/2/2/2;
				note.duration *= 2 * 2 * 2 * 2;
				note.tremoloNum = 2;
				if(note.type == NoteType.NoteType_whole.getValue())
					note.tremoloNum = 2;
				if(note.type == NoteType.NoteType_half.getValue())
					note.tremoloNum = 3;
				
				if (note.type == NoteType.NoteType_quarter.getValue())
					note.tremoloNum = 4;
				if (note.type == NoteType.NoteType_eighth.getValue())
					note.tremoloNum = 4;
			}
			if (tindex == 20) {
				note.type  = note.type/2/2/2/2;
				note.duration *= 2 * 2 * 2 * 2;
				note.tremoloNum = 2;
				if(note.type == NoteType.NoteType_whole.getValue())
					note.tremoloNum = 2;
				if(note.type == NoteType.NoteType_half.getValue())
					note.tremoloNum = 3;
				
				if (note.type == NoteType.NoteType_quarter.getValue())
					note.tremoloNum = 4;
				if (note.type == NoteType.NoteType_eighth.getValue())
					note.tremoloNum = 4;
			}
			if (tindex == 24) {
				note.type  = note.type/2/2/2/2;
				note.duration *= 2 * 2 * 2 * 2;
				note.tremoloNum = 2;
				if(note.type == NoteType.NoteType_whole.getValue())
					note.tremoloNum = 2;
				if(note.type == NoteType.NoteType_half.getValue())
					note.tremoloNum = 3;
				
				if (note.type == NoteType.NoteType_quarter.getValue())
					note.tremoloNum = 4;
				if (note.type == NoteType.NoteType_eighth.getValue())
					note.tremoloNum = 4;
			}
			if (tindex == 32) {
				note.type  = note.type/2/2/2/2/2;
				note.duration *= 2 * 2 * 2 * 2 * 2;
			}
			if(tindex == 48){
				note.type  = note.type/2/2/2/2/2;
				note.duration = note.duration * 2 * 2 * 2 * 2 * 2 + note.duration;
				note.isDotted = true;
			}
			if(tindex == 64){
				note.type  = note.type/2/2/2/2/2;
				note.duration *= 2 * 2 * 2 * 2 * 2 * 2;
			}
			
			if(note.baseType == NoteType.NoteType_16th.getValue()){
				if(note.type == NoteType.NoteType_whole.getValue())
					note.tremoloNum = 2;
				else if(note.type == NoteType.NoteType_half.getValue())
					note.tremoloNum = 2;
				else if(note.type == NoteType.NoteType_quarter.getValue())
					note.tremoloNum = 2;
				else if(note.type == NoteType.NoteType_eighth.getValue())
					note.tremoloNum = 1;
			}else if(note.baseType == NoteType.NoteType_32nd.getValue()){
				if(note.type == NoteType.NoteType_whole.getValue())
					note.tremoloNum = 3;
				else if(note.type == NoteType.NoteType_half.getValue())
					note.tremoloNum = 3;
				else if(note.type == NoteType.NoteType_quarter.getValue())
					note.tremoloNum = 3;
				else if(note.type == NoteType.NoteType_eighth.getValue())
					note.tremoloNum = 2;
				else if(note.type == NoteType.NoteType_16th.getValue())
					note.tremoloNum = 1;
			}else if(note.baseType == NoteType.NoteType_64th.getValue()){
				if(note.type == NoteType.NoteType_whole.getValue())
					note.tremoloNum = 4;
				else if(note.type == NoteType.NoteType_half.getValue())
					note.tremoloNum = 4;
				else if(note.type == NoteType.NoteType_quarter.getValue())
					note.tremoloNum = 4;
				else if(note.type == NoteType.NoteType_eighth.getValue())
					note.tremoloNum = 3;
				else if(note.type == NoteType.NoteType_16th.getValue())
					note.tremoloNum = 2;
				else if(note.type == NoteType.NoteType_32nd.getValue())
					note.tremoloNum = 1;
			}else if(note.baseType == NoteType.NoteType_128th.getValue()){
				if(note.type == NoteType.NoteType_whole.getValue())
					note.tremoloNum = 5;
				else if(note.type == NoteType.NoteType_half.getValue())
					note.tremoloNum = 5;
				else if(note.type == NoteType.NoteType_quarter.getValue())
					note.tremoloNum = 5;
				else if(note.type == NoteType.NoteType_eighth.getValue())
					note.tremoloNum = 4;
				else if(note.type == NoteType.NoteType_16th.getValue())
					note.tremoloNum = 3;
				else if(note.type == NoteType.NoteType_32nd.getValue())
					note.tremoloNum = 2;
				else if(note.type == NoteType.NoteType_64th.getValue())
					note.tremoloNum = 1;
			}
			for (int j = (group_num + 1); j < (group_num + tindex); j++) {
				ChordGroupModule gm = cgs.get(j);
				gm.followed = true;
			
			}
			if((group_num + tindex) >= (state + note.columnNum))
				note.beam = "end";
			return;
		}
		// Candidates are the empty groups from group_num on whose checkFollow is true.
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		indexList.clear();
		for (int j = group_num; j < cgs.size(); j++) {
			ChordGroupModule gm = cgs.get(j);
			if (gm.checkFollow()) {
				if (!gm.hasSelect) {
					indexList.add(j);
				}
			}
		}
		// The first candidate counts only if it is group_num + 1; each later one counts while it
		// directly follows the candidate before it. E.g. candidates 5, 6 and 8 after group 4 give
		// 2.
		int tindex = 0;
		for(int j = 0; j < indexList.size(); j++){
			int t = indexList.get(j);
			if(j == 0){
				int t2 = t - group_num;
				if(t2 != 1)
					continue;
			}else{
				int t1 = indexList.get(j - 1);
				if((t - t1) != 1)
					break;
			}
			tindex += 1;
		}
		// A tuplet note whose span reaches the end of its beat group closes the tuplet.
		if(note.tupletNum > 0){
			if((group_num + tindex + 1) == (state + note.columnNum)){
				note.tuplet = "stop";
			}
		}
		if(tindex < 0)
			tindex = 0;
		int offset = updateNoteType(note, tindex);
		// Marks the absorbed groups so the emit loop writes nothing for them.
		for (int j = group_num + 1; j < (group_num + tindex + 1 - offset); j++) {
			ChordGroupModule gm = cgs.get(j);
			gm.followed = true;
		}
	}

	/**
	 * Converts a span of tindex following columns (tindex + 1 in all) into a note value by halving
	 * type and scaling duration, and returns how many of those columns the chosen value leaves
	 * uncovered. Spans 1, 2, 3, 5, 7, 11 and 15 fit exactly (×2, dotted ×3, ×4, dotted ×6, ×8,
	 * dotted ×12, ×16); the others take the largest value that fits and return the leftover, e.g.
	 * 4 gives ×4 and returns 1. Zero or more than 15 leaves the note unchanged and returns 0.
	 */
	private static int updateNoteType(Note note,
			int tindex) {
		if (tindex > 0) {
			if (tindex == 1) {
				note.type  /= 2;
				note.duration *= (tindex + 1);
			} else if (tindex == 2) {
				note.isDotted = true;
				note.type /= 2;
				note.duration *= (tindex + 1);
			} else if (tindex == 3) {
				note.type = note.type/2/2;
				note.duration *= (tindex + 1);
			}

			else if (tindex == 4) {
				note.type = note.type/2/2;
				note.duration *= tindex;
				return 1;
			}

			else if (tindex == 5) {
				note.type = note.type/2/2;
				note.isDotted = true;
				note.duration *= (tindex + 1);
			}

			else if (tindex == 6) {
				note.type = note.type/2/2;
				note.isDotted = true;
				note.duration *= tindex;
				return 1;
			}

			else if (tindex == 7) {
				note.type = note.type/2/2/2;
				note.duration *= 2 * 2 * 2;
			}

			else if (tindex == 8) {
				note.type = note.type/2/2/2;
				note.duration *= tindex;
				return 1;
			}

			else if (tindex == 9) {
				// 9 following columns make a span of 10: an eight-column note (×8) leaves 2, so
				// the caller marks group_num + 1 to group_num + 7, and columns + 8 and + 9 get
				// their own note or rest.
				note.type = note.type/2/2/2;
				note.duration *= (tindex - 1);
				return 2;
			}

			else if (tindex == 10) {
				note.type = note.type/2/2/2;
				note.duration *= (tindex - 2);
				return 3;
			}

			else if (tindex == 11) {
				note.type = note.type/2/2/2;
				note.isDotted = true;
				note.duration *= (tindex + 1);
			}

			else if (tindex == 12) {
				note.type = note.type/2/2/2;
				note.isDotted = true;
				note.duration *= tindex;
				return 1;
			}

			else if (tindex == 13) {
				note.type = note.type/2/2/2;
				note.isDotted = true;
				note.duration *= (tindex - 1);
				return 2;
			}

			else if (tindex == 14) {
				note.type = note.type/2/2/2;
				note.isDotted = true;
				note.duration *= (tindex - 2);
				return 3;
			}

			else if (tindex == 15) {
				note.type = note.type/2/2/2/2;
				note.duration *= 2 * 2 * 2 * 2;
			}
		}
		return 0;
	}

	/**
	 * Rest counterpart of updateNote: the end column comes from the nearest selected groups and
	 * the beat-group bounds, updateNoteType sizes the rest, and the covered groups are marked
	 * followed.
	 */
	private static void updateRestNote(Note note, int group_num,
			ArrayList<ChordGroupModule> cgs, int state, MeasureModule measureModule) {

		int index = -1;
		for (int j = group_num + 1; j < cgs.size(); j++) {
			ChordGroupModule gm = cgs.get(j);
			if (gm.hasSelect) {
				index = j;
				break;
			}
		}
		// Only whether an earlier selection exists matters here, for the whole-measure case.
		int index3 = -1;
		for (int j = group_num - 1; j >= 0; j--) {
			ChordGroupModule gm = cgs.get(j);
			if (gm.hasSelect) {
				index3 = j;
				break;
			}
		}
		int endIndex;
		// Nothing selected later in the voice: the whole-measure, one-beat and group-end rules of
		// updateNote apply, with a first-half tuplet rest always getting "continue".
		if (index == -1) {
			if(note.isGroupFirst && note.groupIndex == 0 && index3 == -1){
				// empty measure: one rest over the whole measure
				int beat = measureModule.beat;
				int beatType = measureModule.beatType;
				if(beat >= beatType){
					note.type = NoteType.NoteType_whole.getValue();
					note.duration = (float) ((float) measureModule.beat * (60 * 1000.0 / measureModule.tempo));
				}else if(beatType == 4){
					switch (beat) {
					case 2:
						note.type = NoteType.NoteType_half.getValue();
						break;
					case 3:
						note.type = NoteType.NoteType_half.getValue();
						note.isDotted = true;
						break;
					default:
						break;
					}
					note.duration = beat * 60 * 1000.0 / measureModule.tempo;
				}else if(beatType == 8){
					switch (beat) {
					case 3:
						note.type = NoteType.NoteType_quarter.getValue();
						note.isDotted = true;
						note.duration = beat * 60 * 1000.0 / measureModule.tempo;
						break;
					case 5:
						note.type = NoteType.NoteType_half.getValue();
						for(int j = (group_num + 1); j < (cgs.size() / 2); j++) {
							ChordGroupModule gm = cgs.get(j);
							gm.followed = true;
						}
						note.tuplet = "";
						note.duration = 240000.0 / measureModule.tempo;
						break;
					case 6:
						note.type = NoteType.NoteType_half.getValue();
						note.isDotted = true;
						note.duration = beat * 60 * 1000.0 / measureModule.tempo;
						break;
					case 7:
						note.type = NoteType.NoteType_half.getValue();
						note.isDotted = true;
						int tempIdx2 = cgs.size() - cgs.get(cgs.size() - 1).modules.get(0).columnNum;
						for (int j = (group_num + 1); j < tempIdx2; j++) {
							ChordGroupModule gm = cgs.get(j);
							gm.followed = true;
						}
						note.tuplet = "";
						note.duration = 360000.0 / measureModule.tempo;
						break;
					default:
						break;
					}
				}
				if((beat == 5 && beatType == 8) || (beat == 7 && beatType == 8)){
					return;
				}
				for (int j = (group_num + 1); j < cgs.size(); j++) {
					ChordGroupModule gm = cgs.get(j);
					gm.followed = true;
				}
				note.tuplet = "";
				return;
			}else if (note.isGroupFirst) {
				if(measureModule.beatType == 8){
					note.type = NoteType.NoteType_eighth.getValue();
					note.duration = (float) ((60 * 1000.0) / measureModule.tempo);
				}else{
					note.type = NoteType.NoteType_quarter.getValue();
					note.duration = (float) ((60 * 1000.0) / measureModule.tempo);
				}
				for (int j = (group_num + 1); j < state + note.columnNum; j++) {
					ChordGroupModule gm = cgs.get(j);
					gm.followed = true;
				}
				note.tuplet = "";
				return;
			} else {
				endIndex = state + note.columnNum;
				if (note.tupletNum > 0) {
					if(group_num < state + note.columnNum / 2){
						endIndex = state + note.columnNum / 2;
						note.tuplet = "continue";
					}else{
						endIndex = state + note.columnNum;
						if((endIndex - group_num - 1) == 0 || (endIndex - group_num - 1) == 1 || (endIndex - group_num - 1) == 2 || (endIndex - group_num - 1) == 3 || (endIndex - group_num - 1) == 5 || (endIndex - group_num - 1) == 7){
							note.tuplet = "stop";
							note.beam = "end";
						}else{
							note.tuplet = "continue";
						}
					}
				}
			}
		} else {
			// A note is selected later: in a group with a changed layout or a tuplet, the rest is
			// capped at its group end or tuplet midpoint; plain groups run the rest up to the next
			// selected group.
			if (note.columnNum != note.baseColumnNum || note.tupletNum > 0) {
				if (index >= (state + note.columnNum)) {
					endIndex = state + note.columnNum;
					if (note.tupletNum > 0) {
						if(group_num < state + note.columnNum / 2){
							endIndex = state + note.columnNum / 2;
							note.tuplet = "continue";
						}else{
							endIndex = state + note.columnNum;
							if((endIndex - group_num - 1) == 0 || (endIndex - group_num - 1) == 1 || (endIndex - group_num - 1) == 2 || (endIndex - group_num - 1) == 3 || (endIndex - group_num - 1) == 5 || (endIndex - group_num - 1) == 7){
								note.tuplet = "stop";
							}else{
								note.tuplet = "continue";
							}
						}
					}
				} else if (note.tupletNum > 0) {
					// Tuplet rest inside its group: in the first half it ends at the next selected
					// column or the midpoint, whichever comes first; in the second half at the
					// next selected column.
					if(group_num < (state + note.columnNum / 2)){
						if(index < state + note.columnNum / 2)
							endIndex = index;
						else
							endIndex = state + note.columnNum / 2;
						note.tuplet = "continue";
					}else{
						note.tuplet = "continue";
						endIndex = index;
					}
					note.beam = "continue";
					if(note.isGroupFirst){
						note.tuplet = "start";
						note.beam = "begin";
					}
				} else {
					endIndex = index;
				}
			} else {
				endIndex = index;
			}
			if(index < (state + note.columnNum)){
				note.beam = "continue";
				if(note.isGroupFirst){
					note.beam = "begin";
				}
			}else if(note.isGroupFirst){
				// A group-first rest whose next note lies past its beat group becomes one beat,
				// typed beatType and lasting 60000 / tempo when baseColumnNum is 2 or 4, and the
				// rest of the group is marked followed.
				if(note.baseColumnNum == 2){
					note.type = measureModule.beatType;
					note.duration = (60 * 1000.0) / measureModule.tempo;
				}else if(note.baseColumnNum == 4){
					note.type = measureModule.beatType;
					note.duration = (60 * 1000.0) / measureModule.tempo;
				}
				for (int j = (group_num + 1); j < state + note.columnNum; j++) {
					ChordGroupModule gm = cgs.get(j);
					gm.followed = true;
				}
				note.tuplet = "";
				return;
			}
			// Every rest reaching this point gets beam "end", replacing the begin or continue set
			// above.
			note.beam = "end";
		}
		// Odd tuplets keep their base length, and their own followed flag is cleared.
		if(note.tupletNum > 0 && note.tupletNum % 2 != 0){
			index = 0;
			note.followed = false;
			if(note.isGroupLast)
				note.tuplet = "stop";
			else if(note.isGroupFirst)
				note.tuplet = "start";
			else
				note.tuplet = "continue";
		}else{
			// Number of columns between the rest and its end column, e.g. end 8 from column 5
			// gives 2.
			index = endIndex - group_num - 1;
		}
		if(index < 0)
			index = 0;
		int offset = updateNoteType(note, index);
		if(cgs.size() == 20){
			Log.d("","");
		}
		for (int j = group_num + 1; j < (group_num + index + 1 - offset); j++) {
			// Stops marking once the span runs past the last group.
			if(j >= cgs.size())
				return;
			ChordGroupModule gm = cgs.get(j);
			gm.followed = true;
		}
	
	}

	/**
	 * Manual rest: lengthens over the run of consecutive rested groups starting at group_num and
	 * marks the absorbed ones through setFollowed.
	 */
	private static void updateManualRestNote(Note note, int group_num,
			ArrayList<ChordGroupModule> cgs, int state, MeasureModule measureModule) {

		ArrayList<Integer> indexList = new ArrayList<Integer>();
		indexList.clear();
		// The run stops at the first group not rested; if group_num itself is not rested the list
		// is empty.
		for (int j = group_num; j < cgs.size(); j++) {
			ChordGroupModule gm = cgs.get(j);
			if (gm.rested) 
				indexList.add(j);
			else
				break;
		}
		// The run is contiguous, so tindex ends as its length minus one, e.g. rested groups 3, 4
		// and 5 from group 3 give 2, and 0 for an empty list.
		int tindex = 0;
		for(int j = 1; j < indexList.size(); j++){
			int t = indexList.get(j);
			int t1 = indexList.get(j - 1);
			if((t - t1) == 1)
				tindex += 1;
			else
				break;
		}
		// Odd tuplets keep their base length here too.
		if(note.tupletNum > 0 && note.tupletNum % 2 != 0){
			tindex = 0;
			note.followed = false;
			if(note.isGroupLast)
				note.tuplet = "stop";
			else if(note.isGroupFirst)
				note.tuplet = "start";
			else
				note.tuplet = "continue";
		}
		// updateNoteType sizes the rest and its offset trims how many groups are marked.
		int offset = updateNoteType(note, tindex);
		for (int j = group_num + 1; j < (group_num + tindex + 1 - offset); j++) {
			ChordGroupModule gm = cgs.get(j);
			gm.setFollowed(true);
		}
	}

	// index3/index: positions of the previous/next selected chord group, -1 if none
	private static void updateBeam(int index3, int index, Note note, Note notePrev, Note noteNext,
			MeasureModule measureModule) {
		
		// Default beaming by groupIndex: with no previous note, begin when the next note shares
		// the group; with no next note, end when the previous one shares it; with both, begin when
		// the previous is in another group, end when the next is in a later group, else continue.
		// Any other case gets no beam.
		if (index3 == -1) {// head
			if (index == -1) {
				note.beam = "";
			} else {
				if (index != -1
						&& noteNext.groupIndex == note.groupIndex) {
					note.beam = "begin";
				} else
					note.beam = "";
			}
		} else {
		
			if (index == -1) {
				if (notePrev.groupIndex == note.groupIndex) {
					note.beam = "end";
				} else {
					note.beam = "";
				}
		
			} else {
				if (notePrev.groupIndex != note.groupIndex) {
					note.beam = "begin";
				} else {
					if (note.groupIndex < noteNext.groupIndex) {
						note.beam = "end";
					} else {
						note.beam = "continue";
					}
				}
			}
		}
		// Eighth-based meters then replace the default with their own beam units.
		int beat = measureModule.beat;
		int beatType = measureModule.beatType;
		// 3/8 beams the whole measure as one unit by position alone: begin with no previous note,
		// end with no next, continue otherwise.
		if (beat == 3 && beatType == 8) {
			if (index3 == -1 && index != -1) {
				note.beam = "begin";
			} else if (index3 != -1 && index == -1) {
				note.beam = "end";
			} else {
				note.beam = "continue";
			}
		} else if ((beat == 6 || beat == 9 || beat == 12) && beatType == 8) {
			// compound meters: beam in groups of three
			if (index3 == -1) {
				// In 6/8, 9/8 and 12/8, groupIndex / 3 is the beam unit, e.g. groups 3 to 5 form
				// the second unit.
				if (noteNext != null && noteNext.groupIndex / 3 == note.groupIndex / 3) {
					note.beam = "begin";
				} else {
					note.beam = "";
				}
			} else if (notePrev.groupIndex / 3 < note.groupIndex / 3) {
				note.beam = "begin";
			} else if ((noteNext != null && note.groupIndex / 3 < noteNext.groupIndex / 3) || index == -1) {
				note.beam = "end";
			} else if (noteNext == null) {
				note.beam = "end";
			} else {
				note.beam = "continue";
			}
		} else if (beat == 5 && beatType == 8) {
			// 5/8 beams groups 0–1 and groups 2 and up as separate units (2 + 3).
			if (note.groupIndex < 2) {
				if (index3 == -1 && (noteNext == null || noteNext.groupIndex / 2 > 1)) {
					note.beam = "";
				} else if (index3 == -1 && noteNext.groupIndex / 2 == 0) {
					note.beam = "begin";
				} else if (index3 != -1 && (noteNext == null || noteNext.groupIndex / 2 > 0)) {
					note.beam = "end";
				} else {
					note.beam = "continue";
				}
			} else if (index3 == -1 && index == -1) {
				note.beam = "";
			} else if ((index3 == -1 || notePrev.groupIndex < 2) && index != -1) {
				note.beam = "begin";
			} else if (index == -1) {
				note.beam = "end";
			} else {
				note.beam = "continue";
			}
		} else if (beat == 7 && beatType == 8) {
			// 7/8 beams groups 0–1, 2–3, and 4 and up as separate units (2 + 2 + 3).
			if (note.groupIndex < 2) {
				if (index3 == -1 && (noteNext == null || noteNext.groupIndex / 2 > 1)) {
					note.beam = "";
				} else if (index3 == -1 && noteNext.groupIndex / 2 == 0) {
					note.beam = "begin";
				} else if (index3 != -1 && (noteNext == null || noteNext.groupIndex / 2 > 0)) {
					note.beam = "end";
				} else {
					note.beam = "continue";
				}
			} else if (note.groupIndex < 4) {
				if (index3 == -1 && (noteNext == null || noteNext.groupIndex / 2 > 3)) {
					note.beam = "";
				} else if (index3 == -1 && noteNext.groupIndex / 2 == 1) {
					note.beam = "begin";
				} else if (index3 != -1 && notePrev.groupIndex / 2 != note.groupIndex / 2
						&& noteNext != null && noteNext.groupIndex / 2 == note.groupIndex / 2) {
					note.beam = "begin";
				} else if (index3 != -1 && (noteNext == null || noteNext.groupIndex / 2 > 1)) {
					note.beam = "end";
				} else {
					note.beam = "continue";
				}
			} else if (index3 == -1 && index == -1) {
				note.beam = "";
			} else if ((index3 == -1 || notePrev.groupIndex < 4) && index != -1) {
				note.beam = "begin";
			} else if (index == -1) {
				note.beam = "end";
			} else {
				note.beam = "continue";
			}
		} else if (beat == 10 && beatType == 8) {
			// 10/8 beams pairs of groups, by groupIndex / 2.
			if (index3 == -1 && index != -1) {
				note.beam = "begin";
			} else if (noteNext == null) {
				note.beam = "end";
			} else if (notePrev.groupIndex / 2 != note.groupIndex / 2 && noteNext.groupIndex / 2 == note.groupIndex / 2) {
				note.beam = "begin";
			} else if (notePrev.groupIndex / 2 == note.groupIndex / 2 && noteNext.groupIndex / 2 != note.groupIndex / 2) {
				note.beam = "end";
			} else {
				note.beam = "continue";
			}
		}
	}

	/**
	 * Writes the string to filePath, replacing any existing file, and returns false if opening,
	 * writing or closing throws; the callers in this class ignore the result and return the path
	 * anyway.
	 */
	public static boolean saveXml2File(String xml, String filePath) {
		boolean result = true;
		FileOutputStream fileOS = null;
		try {
			fileOS = new FileOutputStream(filePath);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			fileOS.write(xml.getBytes());
			fileOS.flush();
		} catch (Exception e) {
			String text = e.toString();
			Log.d("Exception", text);
			e.printStackTrace();
			result = false;
		} finally {
			// Closing in finally releases the stream even after a failed write.
			if (fileOS != null) {
				try {
					fileOS.close();
				} catch (Exception e) {
					Log.d("Exception", e.toString());
					result = false;
				}
			}
		}
		return result;
	}
	
}
