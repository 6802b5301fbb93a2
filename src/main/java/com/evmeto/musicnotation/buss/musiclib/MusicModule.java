/*
 * Serializable score container holding display and music names, an intro, the basic-mode flag as
 * the string "1" or "0", and an ordered list of MeasureModule objects. copy deep-copies a whole
 * score through Java serialization, so each measure and everything it references must be
 * Serializable.
 */
package com.evmeto.musicnotation.buss.musiclib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class MusicModule implements Serializable {

    public String displayName;
    public String musicName;
    public String intro;
    public String isBasicMode;
    public ArrayList<MeasureModule> measures;

    /**
     * Starts with empty strings and an empty measure list rather than nulls.
     */
    public MusicModule(boolean isBasic) {
        this.displayName = "";
        this.musicName = "";
        this.intro = "";

        if (isBasic) {
            this.isBasicMode = "1";
        } else {
            this.isBasicMode = "0";
        }

        measures = new ArrayList<MeasureModule>();

    }

    /**
     * Returns null and prints the error when writing or reading fails, so callers never get a
     * partial copy.
     */
    public static MusicModule copy(MusicModule module) {

        ByteArrayOutputStream byteOut = null;
        ByteArrayInputStream byteIn = null;

        MusicModule musicCopy = null;


        try {
            byteOut = new ByteArrayOutputStream();
            ObjectOutputStream objOut = new ObjectOutputStream(byteOut);
            objOut.writeObject(module);

            byteIn = new ByteArrayInputStream(byteOut.toByteArray());
            ObjectInputStream objIn = new ObjectInputStream(byteIn);
            musicCopy = (MusicModule) objIn.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return musicCopy;
    }

}
