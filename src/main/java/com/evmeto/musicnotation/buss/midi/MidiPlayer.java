/*
 * Turns incoming MIDI key presses into app events. Each note-on with nonzero velocity is posted on
 * the default EventBus as an event named after its note number. A MidiDriver is started when the
 * object is built and stopped by close(), so close() must be called once the player is no longer
 * needed.
 */
package com.evmeto.musicnotation.buss.midi;

import com.tincent.android.event.TXNativeEvent;

import java.io.IOException;

import org.billthefarmer.mididriver.MidiDriver;
import org.greenrobot.eventbus.EventBus;

public class MidiPlayer extends CloseableReceiver implements MidiConstants {
    
    private MidiDriver player = new MidiDriver();

    public MidiPlayer() {
        player.start();
    }

    @Override
    public void onSend(byte[] data, int offset, int count, long timestamp) throws IOException {
        // Only the message that starts at offset is examined, and count is not consulted.
        final byte command = (byte) (data[offset] & STATUS_COMMAND_MASK);

        if(command == STATUS_NOTE_ON || command == STATUS_NOTE_OFF) {
            // The note byte becomes the event name and, parsed back, its midiChannel. For example,
            // note 60 gives the event "midi60" with midiChannel 60.
            String channel = String.valueOf(data[offset + 1]);
            // Note-off, and note-on with velocity zero, pass the outer test but post nothing.
            if(command == STATUS_NOTE_ON && data[offset + 2] != 0) {
                TXNativeEvent event = new TXNativeEvent("midi" + channel);
                event.midiChannel = Integer.valueOf(channel);
                EventBus.getDefault().post(event);
            }
        }
    }

    @Override
    public void close() throws IOException {
        player.stop();
    }

}
