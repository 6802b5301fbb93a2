/*
 * Serializable holder of a note list and a selection flag; the list starts empty, not null.
 */
package com.evmeto.musicnotation.buss.musiclib;

import java.io.Serializable;
import java.util.ArrayList;

public class HeBingNotes implements Serializable {

    public boolean isSelected;
    public ArrayList<Note> notes = new ArrayList<Note>();

}
