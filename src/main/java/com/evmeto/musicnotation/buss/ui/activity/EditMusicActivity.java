package com.evmeto.musicnotation.buss.ui.activity;

import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.XMLGenerator;

/**
 * The editor for normal-mode (drum kit) scores: BasicEditMusicActivity with all 17 instrument rows
 * instead of the basic two, and a new score marked as normal mode.
 */
public class EditMusicActivity extends BasicEditMusicActivity {

    /**
     * True while the open score has not been saved yet; the editor sets it on opening and
     * NoteActivity clears it after a save.
     */
    public static boolean isNewEdit;

    public EditMusicActivity() {
        totalLines = XMLGenerator.normalLineCount;
        musicModule = new MusicModule(false);
    }

    @Override
    protected void initView() {
        super.initView();
        // BasicEditMusicActivity.initView sets the basic line count for the XML it generates.
        XMLGenerator.totalLines = XMLGenerator.normalLineCount;
    }
}
