package com.evmeto.musicnotation.buss.midi;

import com.tincent.android.event.TXNativeEvent;

import java.io.IOException;

import org.billthefarmer.mididriver.MidiDriver;
import org.greenrobot.eventbus.EventBus;

public class MidiPlayer extends CloseableReceiver implements MidiConstants {
    
    private MidiDriver player = new MidiDriver();

    public MidiPlayer() {
        // The driver runs from construction until close() stops it.
        player.start();
    }

    @Override
    public void onSend(byte[] data, int offset, int count, long timestamp) throws IOException {
        final byte command = (byte) (data[0] & STATUS_COMMAND_MASK);

        if(command == STATUS_NOTE_ON || command == STATUS_NOTE_OFF) {
            String channel = String.valueOf(data[1]);
            // Note-off passes the outer test but posts nothing. Velocity is not checked.
            if(command == STATUS_NOTE_ON) {
                // The event name carries the pitch, e.g. byte 60 gives "midi60".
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
