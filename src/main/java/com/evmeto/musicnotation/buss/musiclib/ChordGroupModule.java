/*
 * Groups the Note objects of one chord and derives flags from them. parse scans the notes to set
 * the selection, crescendo, diminuendo, tremolo and all-rest flags; the wedge and tremolo flags
 * count only selected notes. parseGrace reads hasSelect, so it relies on parse having run first.
 * It expands each note's grace numbers into separate grace notes, orders and beams them, and puts
 * them at the front of modules. setFollowed and checkFollow keep the followed flag in step between
 * the group and its notes.
 */
package com.evmeto.musicnotation.buss.musiclib;

import java.util.ArrayList;
import java.util.Collections;

public class ChordGroupModule {


    public boolean followed = false;//是否跟随上一组鼓点
    public boolean hasCrescendo;
    public boolean hasDiminuendo;
    public boolean hasTremolo;//是否有摇指
    public boolean hasSelect;
    public boolean isRest;

    public MusicXmlMaker.NoteType graceType;
    public String beam;
    public boolean rested;
    public ArrayList<Note> modules = new ArrayList<>();
    public String dir = "";


    public void parse() {


        //是否有选中
        for (int i = 0; i < modules.size(); i++) {
            Note module = modules.get(i);
            // Becomes true when any note is selected; for an empty group the loop never runs and
            // hasSelect keeps its previous value.
            if (module.selected) {
                hasSelect = true;
                break;
            } else {
                hasSelect = false;
            }
        }


        hasCrescendo = false;
        for (int i = 0; i < modules.size(); i++) {
            Note module = modules.get(i);
            // wedge is only read on selected notes, and each of those needs a non-null wedge
            // string here.
            if (module.selected && module.wedge.equals("crescendo")) {
                hasCrescendo = true;
                break;
            }

        }
        hasDiminuendo = false;
        for (int i = 0; i < modules.size(); i++) {
            Note module = modules.get(i);
            if (module.selected && module.wedge.equals("diminuendo")) {
                hasDiminuendo = true;
                break;
            }

        }


        //是否有该组摇指
        hasTremolo = false;
        for (int i = 0; i < modules.size(); i++) {
            Note module = modules.get(i);
            if (module.selected && module.tremolo) {
                hasTremolo = true;
                break;
            }
        }

        //全部为休止时为true，空组也为true
        rested = true;
        for (int i = 0; i < modules.size(); i++) {
            Note module = modules.get(i);
            // One non-rest note makes the group non-rested; an empty group stays true.
            if (!module.rested) {
                rested = false;
                break;
            } else {
                rested = true;
            }
        }


    }

    /**
     * Sets the flag on the group and copies it to each current note; notes added later keep their
     * own value.
     */
    void setFollowed(boolean followed) {

        this.followed = followed;
        for (int i = 0; i < modules.size(); i++) {
            Note n = modules.get(i);
            n.followed = followed;
        }
    }

    /**
     * True only when every note is followed, and also true for an empty group; the group's own
     * followed field is not consulted.
     */
    boolean checkFollow() {

        for (int i = 0; i < modules.size(); i++) {
            Note n = modules.get(i);
            if (!n.followed) {
                return false;
            }
        }

        return true;
    }


    //纠正倚音里面的顺序
    public void parseGrace() {

        //判断倚音的总数量来决定倚音符的大小
        int tmp = 0;
        // Each note with grace numbers is swapped to index 0 while tmp sums the grace counts of
        // all notes; e.g. [A, B with 2 graces] becomes [B, A] with tmp 2.
        for (int i = 0; i < modules.size(); i++) {
            Note n = modules.get(i);

            if (n.graceNumbers.size() > 0) {
                Collections.swap(this.modules, 0, i);

                final int range = n.graceNumbers.size();
                tmp += range;

            }
        }


        // Fewer than four grace numbers in total give eighth-note graces, four or more give
        // sixteenths; e.g. counts 2 and 1 give tmp 3, so eighth.
        if (tmp < 4) {
            this.graceType = MusicXmlMaker.NoteType.NoteType_eighth;
        } else {
            this.graceType = MusicXmlMaker.NoteType.NoteType_16th;
        }


        //重新调整该和弦的倚音顺序
        ArrayList<Note> tmpNotes = new ArrayList<>();
        // Grace notes are generated only when some note is selected; otherwise tmpNotes stays
        // empty and the method returns after setting graceType.
        if (hasSelect) {
            for (int i = 0; i < modules.size(); i++) {
                Note n = modules.get(i);
                for (Integer integer : n.graceNumbers) {


                    // Each grace number becomes its own grace note, which copies type, duration,
                    // stem, instrument, voice, staff and groupIndex from its parent.
                    Note s = new Note();
                    s.type = n.type;
                    s.duration = n.duration;
                    ArrayList<Integer> ints = new ArrayList<>();
                    ints.add(integer);
                    s.graceNumbers = ints;
                    s.stem = n.stem;
                    s.instrumentType = n.instrumentType;
                    s.grace = true;
                    s.voice = n.voice;
                    s.staff = n.staff;
                    // A slash is set only when the parent has exactly one grace number.
                    if (n.graceNumbers.size() == 1) {
                        s.graceSlash = true;
                    }
                    s.groupIndex = n.groupIndex;
                    tmpNotes.add(s);
                }
            }
        }


        if (tmpNotes.size() <= 0) {
            return;
        }
        // One pass of adjacent swaps moves the highest grace number to the end; e.g. [3,1,2] ends
        // as [1,2,3], while [3,2,1] ends as [2,1,3].
        for (int i = 1; i < tmpNotes.size(); i++) {
            Note now = tmpNotes.get(i - 1);
            Note last = tmpNotes.get(i);
            if (now.graceNumbers.size() > 0 && last.graceNumbers.size() > 0 && now.grace && last.grace) {
                if (now.graceNumbers.get(0) > last.graceNumbers.get(0)) {
                    Collections.swap(tmpNotes, i - 1, i);
                }

            }
        }

        // The generated grace notes are inserted before the chord's notes, so modules now lists
        // them first.
        this.modules.addAll(0, tmpNotes);

        // The first grace note is marked start and the rest continue; the matching stop goes on a
        // chord note below.
        for (int i = 0; i < tmpNotes.size(); i++) {
            Note n = tmpNotes.get(i);
            if (i == 0) {
                n.graceStr = "start";
            } else {
                n.graceStr = "continue";
            }
        }
        // Beam begin and end are set only for two or more grace notes; a lone grace note keeps its
        // beam unchanged.
        if (tmpNotes.size() > 1) {
            tmpNotes.get(0).beam = "begin";
            tmpNotes.get(tmpNotes.size() - 1).beam = "end";
        }


        //加入倚音stop
        boolean hasGrace;
        hasGrace = tmp > 0;
        // hasGrace is always true when this point is reached, since tmpNotes is non-empty only
        // when tmp > 0; the first note in modules with selected set gets stop.
        for (int i = 0; i < modules.size(); i++) {
            Note n = modules.get(i);

            if (n.selected && hasGrace) {
                n.graceStr = "stop";
                break;

            }
        }


    }
}
