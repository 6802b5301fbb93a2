/*
 * Serializable data for one measure: time signature, tempo, timing unit, repeat and road-sign
 * markers, drum data, per-column note lists and group layout. copy makes a deep copy by writing
 * the object with Java serialization and reading it back, so every object reachable from it must
 * be Serializable. The three-argument constructor derives durationUnit and beatUnit from the time
 * signature and tempo.
 */
package com.evmeto.musicnotation.buss.musiclib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasureModule implements Serializable {

    public int beat;

    public int beatType;
    public int beatUnit;


    public double durationUnit;
    public String isPrepare;

    public List midiDatas;

    public String develop;

    public double tempo;
    public int groupNum;
    public int column;
    public boolean codaStart;//路标Coda
    public boolean codaStop;
    public boolean segno;//segno


    public String measureId;
    public boolean measureRepeat;
    public int measureRepeatCount;
    public boolean repeatStart;
    public boolean repeatStop;

    public boolean expanded;

    //鼓相关数据
    public String drumSolo;
    public boolean DS;//D.S.

    public String hhOpenOrClose = "";
    public HashMap<String, String> stems;//存放各个列的stem的状态
    public ArrayList<ArrayList<Note>> columnDatas;
    public ArrayList<GroupInfoModule> groupInfo = new ArrayList<GroupInfoModule>();

    public boolean isManual = false;

    /**
     * Returns null when serialization fails, for example when something reachable, such as an
     * element of midiDatas, is not Serializable; the error is only printed.
     */
    public static MeasureModule copy(MeasureModule module) {

        ByteArrayOutputStream byteOut = null;
        ByteArrayInputStream byteIn = null;

        MeasureModule moduleCopy = null;


        try {
            byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(module);

            byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objIn = new ObjectInputStream(byteIn);
            moduleCopy = (MeasureModule) objIn.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return moduleCopy;
    }


    /**
     * Leaves stems and columnDatas null; only groupInfo and hhOpenOrClose get field initializers.
     */
    public MeasureModule() {

    }

    public MeasureModule(int beat, int beatType, float tempo) {

        this.beat = beat;
        this.beatType = beatType;

        groupInfo = new ArrayList<GroupInfoModule>();
        stems = new HashMap<String, String>();
        columnDatas = new ArrayList<ArrayList<Note>>();

        this.tempo = (double) tempo;

        this.durationUnit = 60000.0d / this.tempo / this.column;


        // For example, 4/4 gives NoteType_16th, 7/4 gives NoteType_eighth, 3/8 gives
        // NoteType_32nd, and 6/8 or any higher beat over 8 gives NoteType_16th; any other beat
        // type leaves beatUnit at 0.
        if (this.beatType == 4) {
            this.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
            if (beat == 7) {
                this.beatUnit = MusicXmlMaker.NoteType.NoteType_eighth.getValue();
            }

        } else if (this.beatType == 8) {
            this.beatUnit = MusicXmlMaker.NoteType.NoteType_32nd.getValue();
            if (beat >= 6) {
                this.beatUnit = MusicXmlMaker.NoteType.NoteType_16th.getValue();
            }
        }

    }
}
