/*
 * Two callbacks: noteEvent passes a note with its group; measureEvent carries no data.
 */
package com.evmeto.musicnotation.buss.musiclib;

import java.util.List;

public interface SimpleParserListener {
    public void noteEvent(Note note, List<Note> groupedNotes);
    public void measureEvent();
}
