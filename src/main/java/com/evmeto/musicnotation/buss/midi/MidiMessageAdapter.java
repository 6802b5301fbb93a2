package com.evmeto.musicnotation.buss.midi;

import java.io.IOException;

public class MidiMessageAdapter extends CloseableReceiver implements MidiConstants {

    private AdaptedMessageRecipient messageRecipient;

    public MidiMessageAdapter(AdaptedMessageRecipient messageRecipient) {
        this.messageRecipient = messageRecipient;
    }

    @Override
    public void onSend(byte[] data, int offset, int count, long timestamp) throws IOException {
        final byte command = (byte) (data[offset] & STATUS_COMMAND_MASK);

        if(command == STATUS_NOTE_ON || command == STATUS_NOTE_OFF) {
            // 键盘传来的音高减去一个八度（12个半音）
            int midiChannel = data[offset + 1] - 12;
            // Note 60 becomes 48, and values below 12 come out negative. Android MIDI timestamps
            // are nanoseconds, so 2,500,000,000 becomes 2500 ms.
            // A note-on with velocity zero is a key release and is handed on as note-off.
            messageRecipient.messageReady(new AdaptedMidiMessage(command == STATUS_NOTE_ON && data[offset + 2] == 0 ? STATUS_NOTE_OFF : command, midiChannel), timestamp / 1000000);
        }
    }

    @Override
    public void close() throws IOException {

    }
}
