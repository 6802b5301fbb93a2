/*
 * Builds a MusicXML score-partwise document for a single percussion part as a XOM element tree.
 * The constructor sets up the root with header elements, a DOCTYPE and an empty part-list.
 * addMeasure creates the score-part and part on its first call, then appends one measure per call
 * and returns it so callers can fill it. addNoteElement maps an instrument code to a staff
 * position, notehead and stem, then builds the note element through elementForNote and appends it
 * with any wedge directions. The smaller helpers append directions, forwards, backups and
 * invisible rests to a given measure, and getXML serializes the tree.
 */
package com.evmeto.musicnotation.buss.musiclib;

import android.util.Log;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nu.xom.Attribute;
import nu.xom.DocType;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Implements the SimpleParserListener interface to receive callbacks and stores MusicXML information.
 *         文件的创建
 */
public class MusicXmlMaker implements SimpleParserListener {

    /**
     * Maps a beat denominator to its MusicXML note-type name, for example 4 to "quarter";
     * getBeatUnitString reads only key 4.
     */
    private static final SparseArray<String> BEAT_UNIT_STRINGS = new SparseArray<>(3);

    private final long margin = 10;

    static {
        BEAT_UNIT_STRINGS.put(2, "half");
        BEAT_UNIT_STRINGS.put(4, "quarter");
        BEAT_UNIT_STRINGS.put(8, "eighth");
    }

    /**
     * Wraps elRoot and also holds the DOCTYPE, which is inserted before the root.
     */
    private Document document; // 文件的根节点
    /**
     * Stays null until the first addMeasure call, which creates the part and stores it here; each
     * later measure is appended to this same element.
     */
    private Element elPart; // 乐教部分
    /**
     * score-partwise root; the constructor fills its header children, and addMeasure finds
     * part-list here and appends the part after it.
     */
    private Element elRoot; // 根节点

    /**
     * Overwrites the note's step, octave, notehead and stem from its instrument code, lets the map
     * override the stem, and moves rests to a fixed position set by the stem. It then builds the
     * note element and appends it to the measure between any wedge start and stop directions. The
     * Note is changed in place, and the returned element is already attached to the measure.
     */
    public Element addNoteElement(Element measure, Note note, HashMap<String, String> map) {
        // Codes with no case here (19, 20, 22 and 23 among the InstrumentType constants) keep
        // whatever step, octave, notehead and stem the note already had. For example code 5 gives
        // C5 with the default notehead and stem down, and code 6 gives the same position with a
        // slash notehead.
        switch (note.instrumentType) {
            case 21:
                note.stem = "down";
                note.step = "F";
                note.octave = "4";
                note.noteHead = "";
                break;
            case 0:
                note.step = "F";
                note.octave = "4";
                note.noteHead = "";
                note.stem = "down";
                break;
            case 1:
                note.step = "A";
                note.octave = "5";
                note.noteHead = "x";
                note.stem = "up";
                break;
            case 2:
                note.step = "B";
                note.octave = "5";
                note.noteHead = "x";
                note.stem = "up";
                break;
            case 3:
                Element notations = new Element("notations");
                Element technical = new Element("technical");
                Element fingering = new Element("fingering");
                fingering.addAttribute(new Attribute("placement", "above"));
                fingering.appendChild("+");
                technical.appendChild(fingering);
                notations.appendChild(technical);
                // Codes 3, 4 and 15 share G5 with an x notehead and stem up; the fingering marks
                // that tell them apart are attached in elementForNote.
                note.step = "G";
                note.octave = "5";
                note.noteHead = "x";
                note.stem = "up";
                break;
            case 4:
                notations = new Element("notations");
                technical = new Element("technical");
                fingering = new Element("fingering");
                fingering.addAttribute(new Attribute("placement", "above"));
                fingering.appendChild("o");
                technical.appendChild(fingering);
                notations.appendChild(technical);
                note.step = "G";
                note.octave = "5";
                note.noteHead = "x";
                note.stem = "up";
                break;
            case 5:
                note.stem = "down";
                note.step = "C";
                note.octave = "5";
                note.noteHead = "";
                break;
            case 6:
                note.stem = "down";
                note.step = "C";
                note.octave = "5";
                note.noteHead = "slash";
                break;
            case 7:
                note.step = "C";
                note.octave = "5";
                note.noteHead = "x";
                note.stem = "down";
                break;
            case 8:
                note.stem = "down";
                note.step = "F";
                note.octave = "4";
                note.noteHead = "";
                break;
            case 9:
                note.step = "E";
                note.octave = "5";
                note.noteHead = "";
                note.stem = "down";
                break;
            case 10:
                note.step = "D";
                note.octave = "5";
                note.noteHead = "";
                note.stem = "down";
                break;
            case 11:
                note.step = "A";
                note.octave = "4";
                note.noteHead = "";
                note.stem = "down";
                break;
            case 12:
                note.step = "F";
                note.octave = "5";
                note.noteHead = "x";
                note.stem = "up";
                break;
            case 13:
                note.step = "F";
                note.octave = "5";
                note.noteHead = "diamond";
                note.stem = "up";
                break;
            case 14:
                note.step = "D";
                note.octave = "4";
                note.noteHead = "x";
                note.stem = "down";
                break;
            case 15:
                note.step = "G";
                note.octave = "5";
                note.noteHead = "x";
                note.stem = "up";
                break;
            case 16:
                note.step = "A";
                note.octave = "5";
                note.noteHead = "x";
                note.stem = "up";
                break;
            case 17:
                note.stem = "down";
                note.step = "F";
                note.octave = "4";
                note.noteHead = "";
                break;
            case 18:
                note.stem = "down";
                note.step = "F";
                note.octave = "4";
                note.noteHead = "";
                break;
        }

        // The map is keyed by the instrument code as a decimal string, for example "5". Only "up"
        // or "down" replace the stem, and other values are ignored. A null map throws inside the
        // try and the catch swallows it, so the stem from the switch stands.
        try {
            String stem = map.get(String.valueOf(note.instrumentType));
            if (stem != null && (stem.equals("up") || stem.equals("down"))) {
                note.stem = stem;
            }
        } catch (Exception e) {
        }

        // Rest position depends on the final stem: up puts the rest at A5 and down puts it at D4.
        // Any other stem value leaves the step and octave from the switch.
        if (note.stem.equals("up") && note.isRest) {
            note.step = "A";
            note.octave = "5";
        } else if (note.isRest && note.stem.equals("down")) {
            note.step = "D";
            note.octave = "4";
        }

        // Cleared before building, so the instrument element gets empty midi-unpitched and id
        // attributes.
        note.unpitchChannel = "";
        Element noteEl = this.elementForNote(note, measure);
        // The wedge start direction is appended before the note so it comes ahead of the note in
        // document order. Only "crescendo" and "diminuendo" are recognized, and any other value
        // adds nothing.
        if (note.wedgeStart != null && note.wedgeStart.length() > 0) {
            if (note.wedgeStart.equals("crescendo")) {
                this.addCrescendo(measure);
            } else if (note.wedgeStart.equals("diminuendo")) {
                this.addDiminuendo(measure);
            }
        }

        measure.appendChild(noteEl);
        // Any non-empty wedgeStop adds a stop wedge after the note, whatever its text.
        if (note.wedgeStop != null && note.wedgeStop.length() > 0) {
            this.addCrescendoStop(measure);
        }

        return noteEl;
    }

    /**
     * A null title omits movement-title entirely. Children are added in the order movement-title,
     * identification, defaults, part-list, and addMeasure later appends part, so the part-list
     * always comes before the part.
     */
    public MusicXmlMaker(String title) {
        elRoot = new Element("score-partwise");
        Element el = new Element("movement-title");
        if (title != null) {
            el.appendChild(title);
            elRoot.appendChild(el);
        }
        Element el1 = new Element("identification");
        Element el2 = new Element("creator");
        el2.addAttribute(new Attribute("type", "composer"));
        el1.appendChild(el2);
        elRoot.appendChild(el1);
        Element el12 = new Element("defaults");
        Element el5 = new Element("music-font");
        el5.addAttribute(new Attribute("font-size", "10"));
        el12.appendChild(el5);
        elRoot.appendChild(el12);
        document = new Document(elRoot);
        DocType docType = new DocType("score-partwise", "-//Recordare//DTD MusicXML 3.1 Partwise//EN", "http://www.musicxml.org/dtds/partwise.dtd");
        // Index 0 places the DOCTYPE before the root element inside the Document.
        document.insertChild(docType, 0);
        // Added last and left empty; addMeasure locates it with getFirstChildElement and adds the
        // score-part on its first call.
        elRoot.appendChild(new Element("part-list"));
    }

    /**
     * Appends a direction placed below with the italic text "R" as a words element, at font size
     * 10 and normal weight.
     */
    public void addLetterR(Element that) {
        Element direction = new Element("direction");
        direction.addAttribute(new Attribute("placement", "below"));
        Element el4 = new Element("direction-type");

        Element el1 = new Element("words");
        el1.addAttribute(new Attribute("font-style", "italic"));
        el1.addAttribute(new Attribute("font-size", "10"));
        el1.addAttribute(new Attribute("font-weight", "normal"));
        el1.addAttribute(new Attribute("font-family", "Opus Text Std"));
        el1.appendChild("R");
        el4.appendChild(el1);
        direction.appendChild(el4);
        that.appendChild(direction);
    }

    /**
     * Unlike addLetterR, the letter is a dynamics element in bold rather than italic words; the
     * letter is "L" and placement is below.
     */
    public void addLetterL(Element that) {
        Element direction = new Element("direction");
        direction.addAttribute(new Attribute("placement", "below"));
        Element el4 = new Element("direction-type");

        Element el1 = new Element("dynamics");
        el1.addAttribute(new Attribute("font-size", "10"));
        el1.addAttribute(new Attribute("font-weight", "bold"));
        el1.appendChild("L");
        el4.appendChild(el1);
        direction.appendChild(el4);
        that.appendChild(direction);
    }

    /**
     * Same structure as addLetterL, with the letter "K".
     */
    public void addLetterK(Element that) {
        Element direction = new Element("direction");
        direction.addAttribute(new Attribute("placement", "below"));
        Element el4 = new Element("direction-type");

        Element el1 = new Element("dynamics");
        el1.addAttribute(new Attribute("font-size", "10"));
        el1.addAttribute(new Attribute("font-weight", "bold"));
        el1.appendChild("K");
        el4.appendChild(el1);
        direction.appendChild(el4);
        that.appendChild(direction);
    }


    /**
     * Opens a diminuendo wedge below the staff; addCrescendoStop closes it.
     */
    public void addDiminuendo(Element that) {
        Element direction = new Element("direction");
        direction.addAttribute(new Attribute("placement", "below"));
        Element el4 = new Element("direction-type");

        Element el11 = new Element("wedge");
        el11.addAttribute(new Attribute("type", "diminuendo"));
        el4.appendChild(el11);
        direction.appendChild(el4);
        that.appendChild(direction);
    }

    /**
     * Opens a crescendo wedge below the staff; addNoteElement calls this when a note's wedgeStart
     * is "crescendo".
     */
    public void addCrescendo(Element that) {
        Element direction = new Element("direction");
        Element el4 = new Element("direction-type");
        direction.addAttribute(new Attribute("placement", "below"));

        Element el11 = new Element("wedge");
        el11.addAttribute(new Attribute("type", "crescendo"));
        el4.appendChild(el11);
        direction.appendChild(el4);
        that.appendChild(direction);
    }

    /**
     * Closes the open wedge; this direction has no placement attribute and the wedge has no number
     * attribute.
     */
    public void addCrescendoStop(Element that) {
        Element direction = new Element("direction");

        Element el4 = new Element("direction-type");

        Element el11 = new Element("wedge");
        el11.addAttribute(new Attribute("type", "stop"));
        el4.appendChild(el11);
        direction.appendChild(el4);
        that.appendChild(direction);
    }

    /**
     * Appends a new measure to the single part and returns it for the caller to fill with notes,
     * backups and forwards. Measure numbers come from the caller and are not checked. Each call
     * always writes divisions, a tempo sound and a direction, even when the time signature and
     * metronome are hidden. The module's flags add measure-style entries to this measure's
     * attributes.
     */
    public Element addMeasure(MeasureModule module,boolean showTime, boolean showTempo, int number, double bpm, int beatsPerMeasure, int beatValue, double divisions) {
        // Lazy creation: the first call adds score-part "V0", with a MIDI instrument on channel 10
        // at volume 100, to the part-list and appends part "V0" to the root. Later calls reuse
        // elPart.
        if (elPart == null) {
            Element scorePart = new Element("score-part");
            scorePart.addAttribute(new Attribute("id", "V0"));
            scorePart.appendChild(new Element("part-name"));
            Element midiInstrument = new Element("midi-instrument");
            midiInstrument.addAttribute(new Attribute("id", "BASS DRUM"));
            Element midiChannel = new Element("midi-channel");
            midiChannel.appendChild("10");
            midiInstrument.appendChild(midiChannel);
            Element volume = new Element("volume");
            volume.appendChild("100");
            midiInstrument.appendChild(volume);
            scorePart.appendChild(midiInstrument);
            Element partList = elRoot.getFirstChildElement("part-list");
            partList.appendChild(scorePart);
            elPart = new Element("part");
            elPart.addAttribute(new Attribute("id", "V0"));
            elRoot.appendChild(elPart);
        }

        Element measure = new Element("measure");
        measure.addAttribute(new Attribute("number", Integer.toString(number)));
        measure.addAttribute(new Attribute("implicit", "no"));

        Element attributes = new Element("attributes");
        Element divisionsEl = new Element("divisions");
        // divisions is a double, so String.valueOf writes a decimal, for example 24 becomes
        // "24.0".
        divisionsEl.appendChild(String.valueOf(divisions));
        attributes.appendChild(divisionsEl);
        Element time = new Element("time");
        Element beats = new Element("beats");
        beats.appendChild(Integer.toString(beatsPerMeasure));
        time.appendChild(beats);
        Element beatType = new Element("beat-type");
        // When showTime is false, the time element, staves and clef never reach the document, and
        // attributes keeps only divisions plus any measure-style added below.
        if (showTime) {
            beatType.appendChild(Integer.toString(beatValue));
            time.appendChild(beatType);
            attributes.appendChild(time);

            //加上音部,即谱号

            Element el1 = new Element("staves");
            el1.appendChild("1");
            attributes.appendChild(el1);

            Element clef = clefElementFrom(1, "percussion", 0);//该处加上谱号
            attributes.appendChild(clef);
        }
        measure.appendChild(attributes);
        Element sound = new Element("sound");
        // Always written, whatever showTempo says; Double.toString turns 120 into "120.0".
        sound.addAttribute(new Attribute("tempo", Double.toString(bpm)));
        measure.appendChild(sound);

        Element direction = new Element("direction");
        direction.addAttribute(new Attribute("placement", "above"));
        Element directionType = new Element("direction-type");
        if (showTempo) {
            Element metronome = new Element("metronome");
            Element beatUnit = new Element("beat-unit");
            // Only a beat value of 8 gives an eighth-note unit, and every other value, including 2
            // or 16, gives quarter.
            if (beatValue == 8)
                beatUnit.appendChild("eighth");
            else
                beatUnit.appendChild("quarter");
            metronome.appendChild(beatUnit);
            Element perMinute = new Element("per-minute");
            // Locale.US keeps a dot as the decimal separator whatever the device locale, so 120
            // becomes "120.00".
            perMinute.appendChild(String.format(Locale.US, "%.2f", bpm));
            metronome.appendChild(perMinute);


            directionType.appendChild(metronome);
        }

        // Appended even when showTempo is false, in which case the direction-type is empty.
        direction.appendChild(directionType);
        measure.appendChild(direction);

        // 重复小节元素
        if (module.measureRepeat) {
            // The measure-style is appended to attributes after divisions and any time or clef.
            // The measureRepeat and measureRepeatCount attributes are written on the measure
            // itself, both as "1".
            Element el9 = new Element("measure-style");
            Element el10 = new Element("measure-repeat");
            el10.addAttribute(new Attribute("type", "start"));
            el9.appendChild(el10);
            attributes.appendChild(el9);
            measure.addAttribute(new Attribute("measureRepeat", "1"));
            measure.addAttribute(new Attribute("measureRepeatCount", "1"));
        }
        // "start" opens a stemless slash region and appends a "Develop" words direction above the
        // measure. Any other non-empty value closes the slash region. If measureRepeat is also
        // set, attributes carries two measure-style elements.
        if (module.develop != null && module.develop.length() > 0) {
            Element el9 = new Element("measure-style");
            if (module.develop.equals("start")) {
                Element el10 = new Element("slash");
                el10.addAttribute(new Attribute("type", "start"));
                el10.addAttribute(new Attribute("use-stems", "no"));
                el9.appendChild(el10);

                Element el12 = new Element("direction");
                el12.addAttribute(new Attribute("placement", "above"));
                Element el13 = new Element("direction-type");
                Element el14 = new Element("words");
                el14.appendChild("Develop");
                el13.appendChild(el14);
                el12.appendChild(el13);
                measure.appendChild(el12);
            } else {
                Element el10 = new Element("slash");
                el10.addAttribute(new Attribute("type", "stop"));
                el9.appendChild(el10);
            }

            attributes.appendChild(el9);
        }
        // 鼓独奏
        if (module.drumSolo != null && module.drumSolo.length() > 0) {
            Element el9 = new Element("measure-style");
            if (module.drumSolo.equals("start")) {
                Element el10 = new Element("slash");
                el10.addAttribute(new Attribute("type", "start"));
                el10.addAttribute(new Attribute("use-stems", "no"));
                el9.appendChild(el10);

                Element el12 = new Element("direction");
                el12.addAttribute(new Attribute("placement", "above"));
                Element el13 = new Element("direction-type");
                Element el14 = new Element("words");
                el14.appendChild("Drum Solo");
                el13.appendChild(el14);
                el12.appendChild(el13);
                measure.appendChild(el12);
            } else {
                Element el10 = new Element("slash");
                el10.addAttribute(new Attribute("type", "stop"));
                el9.appendChild(el10);
            }
            attributes.appendChild(el9);
        }
        // Measures appear in the part in call order, not sorted by number.
        elPart.appendChild(measure);
        this.elRoot.toXML();

        return measure;
    }

    /**
     * Serializes only the root element, so the DOCTYPE held by document is not part of this
     * string.
     */
    public String getXML() {
        return elRoot.toXML();
    }

    /*Forwards (which are the inverse of backups) are used, for example, when two voices need
        to share the same music.*/
    public void addForward(Element measure, int duration) {
        // Voice and staff are fixed at 1. The duration is written as an integer, unlike the
        // decimal durations written by elementForNote and backupForDuration.
        Element el = new Element("forward");
        Element el1 = new Element("duration");
        el1.appendChild(String.valueOf(duration));
        Element el2 = new Element("voice");
        el2.appendChild("1");
        Element el3 = new Element("staff");
        el3.appendChild("1");
        el.appendChild(el1);
        el.appendChild(el2);
        el.appendChild(el3);
        measure.appendChild(el);
    }

    /*
       一个非XML定义的空音符，它不出现在乐谱中，但需要再次填补最后一个声部中的空隙。
     */
    public void addNullNote(Element measure, int duration, String type) {

        // The rest carries print-object="no". Its children are in the order rest, type, duration,
        // and the caller supplies the type name as given.
        Element el = new Element("note");
        Element ell1 = new Element("rest");
        el.appendChild(ell1);
        el.addAttribute(new Attribute("print-object", "no"));
        Element el1 = new Element("duration");
        el1.appendChild(String.valueOf(duration));
        Element el2 = new Element("type");
        el2.appendChild(type);
        el.appendChild(el2);
        el.appendChild(el1);
        measure.appendChild(el);
    }

    /**
     * Builds a clef element with the given staff number, sign and line; addMeasure uses it for the
     * percussion clef.
     */
    private Element clefElementFrom(int number, String sign, int line) {
        Element clef = new Element("clef");
        clef.addAttribute(new Attribute("number", Integer.toString(number)));
        Element signEl = new Element("sign");
        signEl.appendChild(sign);
        clef.appendChild(signEl);
        Element lineEl = new Element("line");
        lineEl.appendChild(Integer.toString(line));
        clef.appendChild(lineEl);
        return clef;
    }

    /**
     * Always returns the table's entry for 4, which is "quarter".
     */
    private String getBeatUnitString() {
        return BEAT_UNIT_STRINGS.get(4);
    }

    /**
     * No-op; these events change no state, so the XML is built only through calls such as
     * addMeasure and addNoteElement.
     */
    @Override
    public void noteEvent(Note note, List<Note> list) {

    }

    @Override
    public void measureEvent() {
    }

    /**
     * Builds the note element from the Note's fields. It collects fingering, tremolo and slur
     * marks into one shared notations element, attached near the end only if it has children,
     * while accent and tuplet each get their own notations element. It relies on addNoteElement
     * having set step, octave, stem, notehead and unpitchChannel first. For tuplets the scaled
     * duration is written back into note.duration, so building the same Note again scales it a
     * second time.
     */
    private Element elementForNote(Note note, Element measure) {
        Element notations = new Element("notations");
        Element noteEl = new Element("note");
        // timeStamp is written as a custom attribute on the note element.
        noteEl.addAttribute(new Attribute("timeStamp", Long.toString(note.timeStamp)));
        // Codes 4, 3, 15 and 16 each get a fingering mark above the note, "o", "+" or a padded
        // symbol. Code 4 needs showHHOpen and the other three need showHHClose. Rests never get
        // the mark.
        if (note.instrumentType == 4) {
            Element technical = new Element("technical");
            Element fingering = new Element("fingering");
            fingering.addAttribute(new Attribute("placement", "above"));
            fingering.appendChild("o");
            technical.appendChild(fingering);
            if (note.showHHOpen && !note.isRest)
                notations.appendChild(technical);
        } else if (note.instrumentType == 3) {
            Element technical = new Element("technical");
            Element fingering = new Element("fingering");
            fingering.addAttribute(new Attribute("placement", "above"));
            fingering.appendChild("+");
            technical.appendChild(fingering);
            if (note.showHHClose && !note.isRest)
                notations.appendChild(technical);
        } else if (note.instrumentType == 15) {
            Element technical = new Element("technical");
            Element fingering = new Element("fingering");
            fingering.addAttribute(new Attribute("placement", "above"));
            fingering.appendChild(" \u03a6 ");
            technical.appendChild(fingering);
            if (note.showHHClose && !note.isRest)
                notations.appendChild(technical);
        } else if (note.instrumentType == 16) {
            Element technical = new Element("technical");
            Element fingering = new Element("fingering");
            fingering.addAttribute(new Attribute("placement", "above"));
            fingering.appendChild(" \u2022 ");
            technical.appendChild(fingering);
            if (note.showHHClose && !note.isRest)
                notations.appendChild(technical);
        }

        // Hidden notes get both the color attribute and print-object="no"; hidden also turns off
        // the tuplet bracket and number further down.
        if (note.hidden) {
            noteEl.addAttribute(new Attribute("color", "#00000000"));
            noteEl.addAttribute(new Attribute("print-object", "no"));
        }

        if (note.isChord) {
            noteEl.appendChild(new Element("chord"));
        }

        // Rests use display-step and display-octave with the position that addNoteElement chose
        // from the stem; other notes get a pitch element.
        if (note.isRest) {
            Element rest = new Element("rest");
            Element displayStep = new Element("display-step");
            displayStep.appendChild(note.step);
            rest.appendChild(displayStep);
            Element displayOctave = new Element("display-octave");
            displayOctave.appendChild(note.octave);
            rest.appendChild(displayOctave);
            noteEl.appendChild(rest);
        } else {
            Element pitch = new Element("pitch");
            Element step = new Element("step");
            step.appendChild(note.step);
            pitch.appendChild(step);
            Element octave = new Element("octave");
            octave.appendChild(note.octave);
            pitch.appendChild(octave);
            noteEl.appendChild(pitch);
        }
        // The instrument element takes its attributes from unpitchChannel and the instrument code,
        // and its text content is empty.
        Element instrument = new Element("instrument");
        instrument.addAttribute(new Attribute("midi-unpitched", note.unpitchChannel));
        instrument.addAttribute(new Attribute("id", note.unpitchChannel));
        instrument.addAttribute(new Attribute("instrumentType", String.valueOf(note.instrumentType)));
        instrument.appendChild("");
        noteEl.appendChild(instrument);
        // The notehead text is note.noteHead and may be empty. A "53" channel writes filled="no",
        // and ghost notes get parentheses.
        Element notehead = new Element("notehead");
        if (note.unpitchChannel.equals("53")) {
            notehead.addAttribute(new Attribute("filled", "no"));
        }
        if (note.ghost) {
            notehead.addAttribute(new Attribute("parentheses", "yes"));
        }
        notehead.appendChild(note.noteHead);
        noteEl.appendChild(notehead);
        Element stem = new Element("stem");
        stem.appendChild(note.stem);
        noteEl.appendChild(stem);
        // Beam "1" is attached only to notes that are neither chord members nor rests, with
        // note.beam as its value.
        Element beam = new Element("beam");
        beam.appendChild(note.beam);
        beam.addAttribute(new Attribute("number", "1"));
        if ((!note.isChord) && (!note.isRest)) {
            noteEl.appendChild(beam);
        }
        // Volume is written only when positive.
        if (note.volume > 0) {
            Element volume = new Element("volume");
            volume.appendChild(String.valueOf(note.volume));
            noteEl.appendChild(volume);
        }
        if (note.volume <= 50) {
            Log.d("", "");
        }
        // The accent gets its own notations element; its type attribute is always "true", since
        // this branch runs only when accent is true.
        if (note.accent) {
            Element el4 = new Element("notations");
            Element el6 = new Element("articulations");
            Element el7 = new Element("accent");
            el7.addAttribute(new Attribute("type", Boolean.toString(note.accent)));
            el7.addAttribute(new Attribute("placement", "above"));
            el6.appendChild(el7);
            el4.appendChild(el6);
            noteEl.appendChild(el4);
        }

        String normalNotes;
        String actualNotes;
        // Needs both a positive tupletNum and a non-empty tuplet string. "continue" adds no tuplet
        // element but still gets the time-modification and the duration scaling. Placement follows
        // the stem only for "start"-type values, not for "stop".
        if (note.tupletNum > 0 && note.tuplet.length() > 0) {
            //五连音4-5  三连音3-2
            if (!"continue".equals(note.tuplet)) {
                Element tupletNotations = new Element("notations");
                Element tuplet = new Element("tuplet");
                tuplet.addAttribute(new Attribute("type", note.tuplet));
                tuplet.addAttribute(new Attribute("number", "1"));
                if (!"stop".equals(note.tuplet)) {
                    if (note.stem.equals("down")) {
                        tuplet.addAttribute(new Attribute("placement", "below"));
                    } else {
                        tuplet.addAttribute(new Attribute("placement", "above"));
                    }
                }

                if (note.hidden) {
                    tuplet.addAttribute(new Attribute("bracket", "no"));
                    tuplet.addAttribute(new Attribute("show-number", "none"));
                } else {
                    tuplet.addAttribute(new Attribute("bracket", "yes"));
                }

                tupletNotations.appendChild(tuplet);
                noteEl.appendChild(tupletNotations);
            }

            // actual:normal ratios are 2:3, 3:2, 4:3, 5:4, 6:4, 7:4, 8:6 and 16:16. Values 9 to 15
            // keep the normal count at 8. Any other tupletNum leaves both strings empty, and
            // Double.valueOf below then throws NumberFormatException.
            normalNotes = "8";
            actualNotes = "";
            if (note.tupletNum == 2) {
                actualNotes = "2";
                normalNotes = "3";
            } else if (note.tupletNum == 3) {//三连音
                actualNotes = "3";
                normalNotes = "2";
            } else if (note.tupletNum == 4) {
                normalNotes = "3";
                actualNotes = "4";
            } else if (note.tupletNum == 5) {//五连音
                actualNotes = "5";
                normalNotes = "4";
            } else if (note.tupletNum == 6) {//六连音
                normalNotes = "4";
                actualNotes = "6";
            } else if (note.tupletNum == 7) {//七连音
                actualNotes = "7";
                normalNotes = "4";
            } else if (note.tupletNum == 8) {//八连音
                actualNotes = "8";
                normalNotes = "6";
            } else if (note.tupletNum == 9) {//九连音
                actualNotes = ("9");
            } else if (note.tupletNum == 10) {//十连音
                actualNotes = ("10");
            } else if (note.tupletNum == 11) {//11连音
                actualNotes = ("11");
            } else if (note.tupletNum == 12) {//十二连音
                actualNotes = ("12");
            } else if (note.tupletNum == 13) {
                actualNotes = ("13");
            } else if (note.tupletNum == 14) {
                actualNotes = ("14");
            } else if (note.tupletNum == 15) {
                actualNotes = ("15");
            } else if (note.tupletNum == 16) {
                actualNotes = ("16");
                normalNotes = ("16");
            } else {
                actualNotes = "";
                normalNotes = "";
            }
            Element timeModification = new Element("time-modification");
            Element actualNotesEl = new Element("actual-notes");
            actualNotesEl.appendChild(actualNotes);
            Element normalNotesEl = new Element("normal-notes");
            normalNotesEl.appendChild(normalNotes);
            timeModification.appendChild(actualNotesEl);
            timeModification.appendChild(normalNotesEl);
            noteEl.appendChild(timeModification);
            // Scales duration by normal/actual. For example a triplet (3:2) with duration 12 gives
            // 12 * 2 / 3 = 8, and a quintuplet (5:4) with duration 10 gives 8.
            note.duration = (float) (note.duration * Double.valueOf(normalNotes) / Double.valueOf(actualNotes));
        }
        Element duration = new Element("duration");
        // Three decimals under Locale.US, so 8 is written as "8.000".
        duration.appendChild(String.format(Locale.US, "%.3f", Double.valueOf(note.duration)));
        noteEl.appendChild(duration);
        if (note.isDotted) {
            noteEl.appendChild(new Element("dot"));
        }
        // Each character of letter becomes its own fingering element, for example "RL" gives two.
        // They are placed above when the stem is up and below otherwise.
        if (note.letter != null && note.letter.length() > 0) {
            Element el4 = new Element("technical");

            for (int i = 0; i < note.letter.length(); i++) {
                Element fingering = new Element("fingering");
                if (note.stem.equals("up")) {
                    fingering.addAttribute(new Attribute("placement", "above"));
                } else {
                    fingering.addAttribute(new Attribute("placement", "below"));
                }
                fingering.appendChild(note.letter.substring(i, i + 1));
                el4.appendChild(fingering);
            }
            notations.appendChild(el4);
        }

        // Codes 22 and 23, the basic snare right and left in InstrumentType, get an "R" or "L"
        // fingering above, but not when the note is a rest.
        if ((note.instrumentType == 22 || note.instrumentType == 23) && !note.isRest) {
            Element technical = new Element("technical");
            Element fingering = new Element("fingering");
            fingering.addAttribute(new Attribute("placement", "above"));
            if (note.instrumentType == 22)
                fingering.appendChild("R");
            else
                fingering.appendChild("L");

            technical.appendChild(fingering);
            notations.appendChild(technical);
        }
        // yazou adds a single tremolo whose text is "0". tremoloNum adds another one carrying that
        // count, so a note with both gets two ornaments elements.
        if (note.yazou) {
            Element el131 = new Element("ornaments");
            Element el132 = new Element("tremolo");
            el132.addAttribute(new Attribute("default-x", "6"));
            el132.addAttribute(new Attribute("default-y", "-27"));
            el132.addAttribute(new Attribute("type", "single"));
            el132.appendChild("0");
            el131.appendChild(el132);
            notations.appendChild(el131);
        }
        if (note.tremoloNum > 0) {
            Element el13 = new Element("ornaments");
            Element el122 = new Element("tremolo");
            el122.addAttribute(new Attribute("default-x", "6"));
            el122.addAttribute(new Attribute("default-y", "-27"));
            el122.addAttribute(new Attribute("type", "single"));
            el122.appendChild(note.tremoloNum + "");
            el13.appendChild(el122);
            notations.appendChild(el13);
        }
        // The grace element is added only to visible, non-rest notes. The slur is added in either
        // case when graceStr is set, with graceStr as its type. Placement is set only for "start",
        // on the side opposite the stem.
        if (note.grace) {//装饰音
            Element el1 = new Element("grace");
            el1.appendChild("");
            if (note.graceSlash)
                el1.addAttribute(new Attribute("slash", "yes"));
            if (!note.isRest && !note.hidden) {
                noteEl.appendChild(el1);
            }
            Element el4 = new Element("slur");
            el4.addAttribute(new Attribute("number", "1"));
            if (null != note.graceStr && note.graceStr.equals("start")) {
                if (note.stem.equals("up")) {
                    el4.addAttribute(new Attribute("placement", "below"));
                } else
                    el4.addAttribute(new Attribute("placement", "above"));
            }
            if (note.graceStr != null) {
                el4.addAttribute(new Attribute("type", note.graceStr));
                notations.appendChild(el4);
            }
        } else {
            // Non-grace notes get a slur only when graceStr is non-empty. Its placement is always
            // set opposite the stem, whatever the slur type.
            if (note.graceStr != null && note.graceStr.length() > 0) {
                Element el4 = new Element("slur");
                el4.addAttribute(new Attribute("number", "1"));
                if (note.stem.equals("up")) {
                    el4.addAttribute(new Attribute("placement", "below"));
                } else
                    el4.addAttribute(new Attribute("placement", "above"));

                el4.addAttribute(new Attribute("type", note.graceStr));
                notations.appendChild(el4);
            }
        }
        // Attached after any grace element and before type, so fingerings, tremolos and slurs all
        // land in this one notations element.
        if (notations.getChildCount() > 0) {
            noteEl.appendChild(notations);
        }


        Element type = new Element("type");

        String typeName = "";
        // note.type is matched against the enum's numeric values. Any value that matches none of
        // them, for example 0, leaves an empty type element.
        if (NoteType.NoteType_whole.getValue() == note.type) {
            typeName = "whole";
        } else if (NoteType.NoteType_half.getValue() == note.type) {
            typeName = "half";
        } else if (NoteType.NoteType_quarter.getValue() == note.type) {
            typeName = "quarter";
        } else if (NoteType.NoteType_eighth.getValue() == note.type) {
            typeName = "eighth";
        } else if (NoteType.NoteType_16th.getValue() == note.type) {
            typeName = "16th";
        } else if (NoteType.NoteType_32nd.getValue() == note.type) {
            typeName = "32nd";
        } else if (NoteType.NoteType_64th.getValue() == note.type) {
            typeName = "64th";
        } else if (NoteType.NoteType_128th.getValue() == note.type) {
            typeName = "128th";
        } else if (NoteType.NoteType_256th.getValue() == note.type) {
            typeName = "256th";
        }
        type.appendChild(typeName);
        noteEl.appendChild(type);
        // Staff and voice are copied as strings from the note.
        Element staff = new Element("staff");
        staff.appendChild(note.staff);
        noteEl.appendChild(staff);
        Element voice = new Element("voice");
        voice.appendChild(note.voice);
        noteEl.appendChild(voice);
        return noteEl;
    }

    /**
     * Each constant holds the denominator of its note length, for example quarter is 4 and 16th is
     * 16; elementForNote compares these values with Note.type.
     */
    public enum NoteType implements Serializable {
        NoteType_whole(1), // 全音符
        NoteType_half(2), // 二分音符
        NoteType_quarter(4), // 四分音符
        NoteType_eighth(8), // 八分音符
        NoteType_16th(16), // 十六分音符
        NoteType_32nd(32), // 32分音符
        NoteType_64th(64), // 64分音符
        NoteType_128th(128), // 128分
        NoteType_256th(256); // 如果有
        private final int value;

        NoteType(int value) {
            this.value = value;
        }

        /**
         * Returns the denominator that elementForNote compares with Note.type.
         */
        public int getValue() {
            return this.value;
        }

        // 按数值查找音符类型，未知数值返回 null
        public static NoteType valueOf(int value) {
            switch (value) {
                case 1:
                    return NoteType_whole;
                case 2:
                    return NoteType_half;
                case 4:
                    return NoteType_quarter;
                case 8:
                    return NoteType_eighth;
                case 16:
                    return NoteType_16th;
                case 32:
                    return NoteType_32nd;
                case 64:
                    return NoteType_64th;
                case 128:
                    return NoteType_128th;
                case 256:
                    return NoteType_256th;
                default:
                    return null;
            }
        }
    }

    /**
     * Appends a backup of the given duration to the measure and returns it. Double.toString writes
     * the value as a decimal, so 24 becomes "24.0".
     */
    public Element backupForDuration(Element measure, double duration) {
        Element backup = new Element("backup");
        Element durationEl = new Element("duration");
        durationEl.appendChild(Double.toString(duration));
        backup.appendChild(durationEl);
        measure.appendChild(backup);
        return backup;
    }

    /**
     * Integer instrument codes matching the cases in addNoteElement and the checks in
     * elementForNote. For example BASS_DRUM is 8, which maps to F4 with stem down, and TICK and
     * TOCK map to the same position. PREPARETICK, PREPARETOCK and the two basic snare codes have
     * no case in addNoteElement's switch.
     */
    public static class InstrumentType {
        public static final int SNARE_DRUM = 5;
        public static final int Footer_HH = 14;
        public static final int SNARE_DRUM_open = 6;
        public static final int SNARE_DRUM_close = 7;
        public static final int BASS_DRUM = 8;
        public static final int RIDE = 12;
        public static final int RIDE_BELL = 13;
        public static final int HALF = 15;
        public static final int COW_BELL = 0;
        public static final int Hand_HH_closed = 3;
        public static final int Hand_HH_opened = 4;
        public static final int TOM_1 = 9;
        public static final int TOM_2 = 10;
        public static final int FLOOR_TOM = 11;
        public static final int CRASH1 = 1;
        public static final int CRASH2 = 2;
        public static final int TICK = 17;
        public static final int TOCK = 18;
        public static final int PREPARETICK = 19;
        public static final int PREPARETOCK = 20;
        public static final int CHOKE = 16;
        public static final int UNDEFINED = 21;
        public static final int BASIC_SNARE_DRUM_RIGHT = 22;
        public static final int BASIC_SNARE_DRUM_LEFT = 23;
    }
}
