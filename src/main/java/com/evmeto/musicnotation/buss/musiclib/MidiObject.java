/*
 * Plain holders for MIDI playback data: note-on elements, on and off string lists, and time
 * stamps. MidiElement describes one note's pitch, volume, instrument, time and duration.
 * PlayElement holds page and measure position strings. MidiMsg maps the integer in midiChannel to
 * an internal instrument code.
 */
package com.evmeto.musicnotation.buss.musiclib;

import java.util.ArrayList;

public class MidiObject {

    public ArrayList<MidiElement> onNote = new ArrayList<>();
    public ArrayList<String> on;
    public ArrayList<String> off;
    public String qstamp;
    public String tempo;
    public float tstamp;

    /**
     * Inner classes, so code outside MidiObject must create each MidiElement or PlayElement
     * through an enclosing MidiObject instance.
     */
    public class MidiElement {
        public String pitch;
        public String unpitch;
        public String volume;
        public int instrumentType;
        public double time;
        public double duration;
    }

    public class PlayElement {
        String mid;
        String page;
        String pageHeight;
        String measureY;
        String beforeTime;
        String measureWidth;
        String measureHeight;
        String measureX;
        ArrayList<String> notes;
        String measureDuration;
    }

    /**
     * Static, so it can be created without a MidiObject; every field starts at -1.
     */
    public static class MidiMsg {

        public float timeStamp = -1;
        public int instrumentType = -1;
        public int midiChannel = -1;


        //解析一些特殊乐器的midi
        public void parseBasicInstrumentType(int defaultRight, int defaultLeft) {
            if (defaultRight == midiChannel) {
                instrumentType = 23;
            } else if (defaultLeft == midiChannel) {
                instrumentType = 22;
            }

        }

        /**
         * Maps midiChannel values, mostly in pairs, to codes; e.g. 42 and 22 both give 3, 38 gives
         * 5, and an unlisted value such as 40 resets instrumentType to -1, unlike
         * parseBasicInstrumentType, which leaves it unchanged.
         */
        public void parseInstrumentType() {

            //根据midi音符号确定乐器类型
            switch (midiChannel) {
                case 49:
                case 55://Crash
                    instrumentType = 1;
                    break;
                case 57:
                case 52://ChinaCrash
                    instrumentType = 2;
                    break;
                case 22:
                case 42://HHClose
                    instrumentType = 3;
                    break;
                case 46:
                case 26:
                    instrumentType = 4;
                    break;
                case 51:
                case 59://Ride
                    instrumentType = 12;
                    break;
                case 50:
                case 48://Tom1
                    instrumentType = 9;
                    break;
                case 47:
                case 45://Tom2
                    instrumentType = 10;
                    break;
                case 39:
                case 41://Tom3
                    instrumentType = 11;
                    break;
                case 38://Snare
                    instrumentType = 5;
                    break;
                case 36:
                    instrumentType = 8;
                    break;
                case 53:
                    instrumentType = 13;
                    break;
                default:
                    instrumentType = -1;
            }


        }


    }
}
