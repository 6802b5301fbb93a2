/*
 * Renders a score of timed note events into 16-bit PCM buffers and plays them, optionally with a
 * count-in and a decoded music file, through one static AudioTrack. The constructor turns each
 * event into mixed sample copies from the shared sample table: click types 17 and 18 go to the
 * count-in and metronome buffers, and every other type goes to the instrument buffer. play() mixes
 * those buffers with the music into one array, writes it, and sets loop points, markers and
 * listeners. It then starts playback through the main-thread handler. A zero-volume 4000 Hz track
 * runs beside the audio as a clock: each pass of it is reported as one play-through, while the
 * main track's notifications drive count-in ticks, progress and the finish callback.
 */
package com.evmeto.musicnotation.buss.musiclib;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cokus.wavelibrary.utils.SoundFile;
import com.evmeto.musicnotation.MusicalApplication;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The constructor must run before play(), and play() may be called again to replay. After
 * release() the player is finished. Callbacks to BeatPlayerListener are posted to the main thread,
 * except the silent track's play-through reports and the count-in updates that fire inside the
 * AudioTrack listeners.
 */
public class BeatPlayer {
    /**
     * Set to the last event's timestamp in ms and passed unchanged as the second argument of
     * BeatPlayerUpdate. playListener declares its own local totalMs for the ratio math.
     */
    private float totalMs;
    /**
     * Interleaved instrument samples for the whole playback buffer, length totalCount. Its length
     * fixes the length of the mixed buffer, the loop points and the silent-track duration.
     */
    private short [] trackDatas ;
    /**
     * Same length as trackDatas. Holds the score's own types 17 and 18, and mixFiles adds it only
     * when isMetronome is set.
     */
    private short [] metronomeData ;
    /**
     * Music samples already shifted so the music lines up with score time zero. Its length can
     * differ from trackDatas; mixFiles reads it only up to the shorter of the two.
     */
    private short [] musicData ;
    private AudioTrack audioTrack;
    private AudioTrack slienceTrack;//负责走时间进度的静音音轨
    /**
     * Stereo by default and mono only when the music file has one channel. Every sample index in
     * this class is a frame count times channelCount, because samples are interleaved.
     */
    private int channelMask;
    private int channelCount;
    /**
     * Music offset in ms. Its sign and size against prepareTime choose one of three layouts: ≤0,
     * within the count-in, or beyond it.
     */
    private double musicOffset;
    /**
     * Timestamp in ms of the last count-in event, which is taken as the count-in length. It stays
     * 0 when there is no count-in.
     */
    private double prepareTime;
    private BeatPlayerListener playerListener;
    public BeatPlayerListener.PrepareListener prepareListener;
    private boolean isLoop,isMetronome,isDrumOff;
    /**
     * Count-in clicks only, ceil(prepareTime*44100/1000)*channelCount samples long. Its non-null
     * state switches play() and playListener into their count-in paths.
     */
    private short [] prepareData;
    private Context mContext;
    /**
     * Sample arrays indexed directly by a note's instrumentType.
     */
    private ArrayList<short []> highSounds = MusicalApplication.getInstance().highSounds;
    int instrumentCount = 24;
    private Uri musicUri;
    /**
     * Rate of the main track and of all timestamp-to-sample math, independent of the music file's
     * own rate.
     */
    final  int SAMPLE_RATE = 44100;
    /**
     * True after play() with loopCount > 0 or -1. The count-in is then played once and the body
     * repeats.
     */
    boolean isRecord = false;
    /**
     * recordLoopCount counts silent-track passes already reported in record mode. recordTotalCount
     * is the requested repeat count, or -1.
     */
    private int recordLoopCount = 0,recordTotalCount = 0 ;
    /**
     * Number of clicks written into the count-in. play() divides the count-in length by it so the
     * main track fires one periodic notification per click.
     */
    private int beatNum = 0;
    /**
     * Listener callbacks from AudioTrack arrive off the UI thread, so UI-facing callbacks and
     * play() starts are posted here.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Forwards periodic ticks as count-in updates only until the count-in end marker has been
     * seen.
     */
    AudioTrack.OnPlaybackPositionUpdateListener mssetronomeListener = new AudioTrack.OnPlaybackPositionUpdateListener(){
        @Override
        public void onMarkerReached(AudioTrack track) {

            Log.d("prepare play to onMarkerReached:","4");

        }

        @Override
        public void onPeriodicNotification(AudioTrack track) {
            if (prepareListener != null&&!onPrepareMarkerReached){
                prepareListener.PrepareDidUpdate();
            }
        }
    };
    /**
     * Reset to false by play(). The first marker after that is the count-in end; any later marker
     * means playback is over.
     */
    boolean onPrepareMarkerReached = false;
    /**
     * Handles the main track: the marker ends the count-in or the whole playback, and periodic
     * ticks drive the count-in display and the progress callback.
     */
    private  AudioTrack.OnPlaybackPositionUpdateListener playListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
        @Override
        public void onMarkerReached(AudioTrack track) {
            // With a count-in listener, the first marker is the end of the count-in. Starting the
            // silent track here makes its clock begin with the score, not with the clicks.
            if (prepareListener != null){
                if (!onPrepareMarkerReached) {
                    if (slienceTrack != null && slienceTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                        slienceTrack.play();
                    }
                    // Drops from one tick per click to one tick per 1000 frames, about 22.7 ms at
                    // 44100 Hz, for progress updates.
                    audioTrack.setPositionNotificationPeriod(1000);
                    audioTrack.setPlaybackPositionUpdateListener(playListener);
                    prepareListener.PrepareDidFinish();
                    onPrepareMarkerReached = true;
                    // When not looping, the marker is moved to the end of playback, so the next
                    // marker reaches the finish branch below.
                    if (!isLoop){
                        if(isRecord){
                            // Count-in frames plus the body frames times the repeat count.
                            // Example: a 44100-frame count-in, an 88200-frame body and 3 repeats
                            // put the marker at 44100 + 264600 = 308700.
                            audioTrack.setNotificationMarkerPosition( (prepareData.length/channelCount+(trackDatas.length-prepareData.length)/channelCount*recordTotalCount));
                        }else {
                            audioTrack.setNotificationMarkerPosition(trackDatas.length / channelCount);
                        }
                    }
                }else{
                    // Second marker: playback has ended, so BeatPlayerFinish is reported on the UI
                    // thread unless looping.
                    uiHandler.post(()->{
                        if (playerListener != null&&!isLoop){
                            playerListener.BeatPlayerFinish();
                        }
                    });
                }
            }else{
                // Without a count-in listener every marker is treated as the end of playback.
                uiHandler.post(()->{
                    if (playerListener != null&&!isLoop){
                        playerListener.BeatPlayerFinish();
                    }
                });
            }
        }

        @Override
        public void onPeriodicNotification(AudioTrack track) {
            // Count-in ticks keep reaching the listener until the count-in marker; the progress
            // report below runs only while the track is playing.
            if (prepareListener != null&&!onPrepareMarkerReached){
                prepareListener.PrepareDidUpdate();
            }
            if (audioTrack==null||audioTrack.getPlayState()!=AudioTrack.PLAYSTATE_PLAYING){
                return;
            }
            // startFrame is the number of lead-in frames before score time zero. That is the
            // count-in, or the music offset when the offset is longer than the count-in.
            int startFrame=0,endFrame;
            if(prepareData!=null) {
                startFrame = (int) (prepareTime*SAMPLE_RATE/1000);
            }
            if(musicData!=null&&prepareData!=null) {
                if (musicOffset <= 0) {
                    startFrame = (int) (prepareTime*SAMPLE_RATE/1000);
                } else if (musicOffset > 0 && musicOffset < prepareTime) {
                    startFrame = (int)(prepareTime*SAMPLE_RATE/1000);
                } else if (musicOffset > prepareTime) {
                    startFrame = (int)(musicOffset*SAMPLE_RATE/1000);
                }
            }
            // Whole-buffer duration in ms. Example: 441000 stereo samples give 441000*1000/44100/2
            // = 5000 ms. Each branch below then subtracts the lead-in.
            float totalMs = (trackDatas.length)*1000.0f/SAMPLE_RATE/channelCount;
            int displayFrame;
            if(isRecord){
                int playedLoops = (audioTrack.getPlaybackHeadPosition()-startFrame)/(audioTrack.getBufferSizeInFrames()-startFrame);
                // Frames since the end of the count-in, wrapped by the body length, so each repeat
                // starts again at 0.
                displayFrame = (audioTrack.getPlaybackHeadPosition()-startFrame)%((trackDatas.length-prepareData.length)/channelCount);
                endFrame = (trackDatas.length-prepareData.length)/channelCount;
            }else {
                if(prepareData!=null) {
                    if (musicData == null) {
                        // The count-in plays once and the loop covers only the body, so
                        // subtracting startFrame and taking the remainder by the body length gives
                        // the position inside the current pass.
                        displayFrame = (audioTrack.getPlaybackHeadPosition()-startFrame)%((trackDatas.length-prepareData.length)/channelCount);
                        endFrame = (trackDatas.length-prepareData.length)/channelCount;
                        totalMs -= prepareTime;

                    } else {
                        if (musicOffset <= 0) {
                            int playedLoops = (audioTrack.getPlaybackHeadPosition()-startFrame)/(audioTrack.getBufferSizeInFrames()-prepareData.length/channelCount);
                            displayFrame = (audioTrack.getPlaybackHeadPosition()-startFrame)%((trackDatas.length-prepareData.length)/channelCount);
                            endFrame = (trackDatas.length-prepareData.length)/channelCount;
                            totalMs -= prepareTime;
                        } else {
                            // Here the loop covers the whole buffer, so each pass contains its own
                            // lead-in, and one startFrame is removed per pass. Example: buffer 100
                            // frames, startFrame 20, head 130 gives (130 - 2*20) % 80 = 10.
                            displayFrame = (audioTrack.getPlaybackHeadPosition()-(audioTrack.getPlaybackHeadPosition()/audioTrack.getBufferSizeInFrames()+1)*startFrame)%(audioTrack.getBufferSizeInFrames()-startFrame);
                            endFrame = audioTrack.getBufferSizeInFrames()-startFrame;
                            if (musicOffset <= prepareTime) {
                                totalMs -= prepareTime;
                            } else if (musicOffset > prepareTime) {
                                totalMs -= musicOffset;
                            }
                        }
                    }
                }else{
                    // No count-in, so the position is the head taken modulo the buffer length.
                    displayFrame = audioTrack.getPlaybackHeadPosition()% audioTrack.getBufferSizeInFrames();
                    endFrame = audioTrack.getBufferSizeInFrames();
                }
            }
            if(isRecord) {
                totalMs -= prepareTime;
            }
            // The progress is the fraction of the pass scaled to the score duration. Example:
            // displayFrame 22050 of endFrame 88200 with totalMs 2000 gives 500 ms.
            float finalMs = (float)((displayFrame % (endFrame)*1000.0/(endFrame)*totalMs/1000.0));

            if(playerListener!=null&&track.getPlayState()==AudioTrack.PLAYSTATE_PLAYING){
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument is the field set from the last event's timestamp,
                        // not the local total computed above.
                        playerListener.BeatPlayerUpdate(finalMs,BeatPlayer.this.totalMs);
                    }
                });
            }
        }
    };

    /**
     * The silent track's period is set to its own buffer length, so each periodic notification
     * marks one complete pass of the score.
     */
    AudioTrack.OnPlaybackPositionUpdateListener slienceListener = new AudioTrack.OnPlaybackPositionUpdateListener() {
        @Override
        public void onMarkerReached(AudioTrack track) {

        }

        @Override
        public void onPeriodicNotification(AudioTrack track) {
            if(playerListener!=null){
                if(isRecord) {
                    // In record mode only the first recordTotalCount-1 passes are reported.
                    // Example: loopCount 3 gives two reports. With recordTotalCount at -1 the
                    // condition never holds, so no pass is reported.
                    if (recordLoopCount < (recordTotalCount-1)) {
                        playerListener.BeatPlayerDidPlayToEnd();
                        recordLoopCount += 1;
                    }
                }else{
                    playerListener.BeatPlayerDidPlayToEnd();
                }
            }
        }
    };

    /**
     * ob must be non-empty and preparePart, when given, too, since each reads its last element.
     * Timestamps and durations are in ms. musicFile may be null; the music listener fires once the
     * buffers are built.
     */
    public BeatPlayer( List<MidiObject> ob,List<MidiObject> preparePart,Context context,SoundFile musicFile,double musicOffset,BeatPlayerListener playerListener,BeatPlayerListener.MusicLoadListener listener,BeatPlayerListener.PrepareListener prepareListener){
        this.prepareListener = prepareListener;
        this.playerListener = playerListener;
        this.musicOffset = musicOffset;
        this.mContext = context;
        this.totalMs = ob.get(ob.size()-1).tstamp;
        this.channelMask =  AudioFormat.CHANNEL_OUT_STEREO;
        this.channelCount = 2;
        // Stays 0 without a count-in, which makes count 0 below.
        float prepare_Time = 0;
        if (preparePart!=null){
            prepare_Time = preparePart.get(preparePart.size()-1).tstamp;
            this.prepareTime = prepare_Time;
        }
        // A mono file makes the whole output mono, so the score is rendered with the same channel
        // count as the music.
        if(musicFile!=null){
            if(musicFile.getChannels()==1){
                this.channelMask =  AudioFormat.CHANNEL_OUT_MONO;
                this.channelCount = 1;
            }else{
                this.channelMask = AudioFormat.CHANNEL_OUT_STEREO;
                this.channelCount = 2;
            }
        }
        // Count-in samples. Example: 2000 ms in stereo gives ceil(88200)*2 = 176400. musicCount
        // below is the score length in samples.
        int count = (int)Math.ceil(prepare_Time*SAMPLE_RATE/1000.0)*channelCount;
        int musicCount = (int)Math.ceil(totalMs*SAMPLE_RATE/1000.0)*channelCount;
        int totalCount = musicCount;
        int musicdataLen = 0;
        if(musicFile!=null) {
            // The whole decoded file, interleaved, is copied into one array.
            short [] originData = new  short[musicFile.getNumSamples()*musicFile.getChannels()];
            ShortBuffer buffer = musicFile.getSamples();
            buffer.position();
            buffer.remaining();
            buffer.get(originData,0,originData.length);
            musicdataLen = originData.length;
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFormat format = new AudioFormat.Builder().setChannelMask(channelMask)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(musicFile.getSampleRate()).build();
            int timeS = musicFile.getNumSamples()/musicFile.getSampleRate();
            if(preparePart==null){
                // The offset uses the file's own rate and channels. Music shorter than the score
                // leaves the rest of musicData silent.
                int musicOffsetCount =Math.min(Math.max(0,(int)(musicFile.getSampleRate()*musicOffset/1000))*musicFile.getChannels(),originData.length);
                // musicdataLen becomes the samples left after the skip. Example: 500 ms at 44100
                // Hz stereo skips 22050*2 = 44100 samples, and the skip is clamped to between 0
                // and the file length.
                musicdataLen-= musicOffsetCount;
                musicData = new short[musicCount];
                // musicData has the score's length, so music longer than the score is cut.
                System.arraycopy(originData,musicOffsetCount,musicData,0,Math.min(musicData.length,musicdataLen));
            }else{
                MidiObject object = preparePart.get(preparePart.size()-1);
                // A non-positive offset starts the music right after the count-in, so count zero
                // samples are placed in front of it.
                if (musicOffset <= 0) {
                    musicData = new short[originData.length+count];
                    System.arraycopy(originData,0,musicData,count,originData.length);
                } else if (musicOffset > prepare_Time){
                    musicData = new short[originData.length];
                    System.arraycopy(originData,0,musicData,0,originData.length);
                } else if (musicOffset<=prepare_Time){
                    // The music is delayed by the part of the count-in not covered by the offset.
                    // Example: count-in 2000 ms and offset 500 ms give 1500 ms, that is 66150*2 =
                    // 132300 samples.
                    int count1 =(int)((prepare_Time-musicOffset)*SAMPLE_RATE/1000)*channelCount;
                    musicData = new short[originData.length+count1];
                    System.arraycopy(originData,0,musicData,count1,originData.length);
                }
            }
        }

        // The buffer must hold the score plus the longer of the count-in and the offset, or the
        // whole music if that is longer. When musicOffset equals prepareTime, it is handled as an
        // offset shorter than the count-in.
        if(musicFile!=null&&preparePart!=null){
            if (musicOffset <= 0) {
                // Example: a 10000 ms score in stereo (882000 samples) plus a 2000 ms count-in
                // (176400) gives 1058400, unless musicData is longer.
                totalCount = Math.max(musicData.length, musicCount + (int) (Math.ceil(prepareTime*SAMPLE_RATE/1000)*channelCount));
            } else if (musicOffset > 0 && musicOffset <= prepareTime){
                totalCount += (int) (Math.ceil(prepareTime*SAMPLE_RATE/1000)*channelCount);
                if (musicdataLen>totalCount){
                    totalCount = musicdataLen;
                }
            }else if(musicOffset>prepareTime) {
                totalCount += (int) (Math.ceil(musicOffset*SAMPLE_RATE/1000)*channelCount);
                if (musicdataLen>totalCount){
                    totalCount = musicdataLen;
                }
            }
        }else if (preparePart!=null){
            // Count-in without music: the score plus the count-in.
            totalCount += (int) (Math.ceil(prepareTime*SAMPLE_RATE/1000) * channelCount);
        }

        this.trackDatas = new short[ totalCount];
        this.metronomeData = new  short[totalCount];
        for (int iiii=0; iiii < trackDatas.length ; iiii++){
            trackDatas[iiii] = 0;
            metronomeData[iiii] = 0;
        }
        // Sample index where score time zero lands. It uses the same three cases as totalCount, so
        // the score always ends inside the buffer.
        int delayPlaceCount = 0;
        if(preparePart!=null){
            if (musicOffset <= 0) {
                delayPlaceCount = (int) (Math.ceil(prepareTime*SAMPLE_RATE/1000) * channelCount);
            } else if (musicOffset > 0 && musicOffset <= prepareTime){
                delayPlaceCount = (int) (Math.ceil(prepareTime*SAMPLE_RATE/1000) * channelCount);
            }else if(musicOffset>prepareTime) {
                delayPlaceCount = (int) (Math.ceil(musicOffset*SAMPLE_RATE/1000) * channelCount);
            }
        }

        // API 23 and later: the track is built from attributes and format. Its buffer size is
        // given in bytes, two per 16-bit sample. MODE_STATIC means the whole buffer is written
        // before play.
        if (Build.VERSION.SDK_INT >= 23) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFormat format = new AudioFormat.Builder().setChannelMask(channelMask)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(44100).build();
            audioTrack = new AudioTrack(attributes,format,totalCount*2,AudioTrack.MODE_STATIC,0);
            if(preparePart!=null) {
                prepareData = new short[count];
            }
            AudioFormat format1 = new AudioFormat.Builder().setChannelMask(channelMask)
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(4000).build();
            // The silent track lasts as long as the buffer minus the lead-in, converted to
            // seconds. Example: 882000 stereo samples give 10 s.
            float slienceTaskSeconds = (float)((totalCount-delayPlaceCount)/(double)(SAMPLE_RATE)/channelCount);
            // At 4000 Hz the same duration needs far fewer samples: 10 s in stereo is 80000
            // samples.
            int slienceCount = (int)Math.ceil(4000*slienceTaskSeconds)*channelCount;
            slienceTrack = new AudioTrack(attributes,format1,slienceCount*2,AudioTrack.MODE_STATIC,0);
            short slienceData [] = new short[slienceCount];
            for (int ii = 0 ; ii < slienceData.length;ii++){
                slienceData[ii] = 0;
            }
            // Zero volume, so this track is only a clock.
            slienceTrack.setVolume(0);
            slienceTrack.write(slienceData,0,slienceData.length,AudioTrack.WRITE_BLOCKING);
            // The marker is in frames and sits at the last frame of the buffer.
            audioTrack.setNotificationMarkerPosition(audioTrack.getBufferSizeInFrames());

        }else{
            if(preparePart!=null) {
                prepareData = new short[count];
            }
            // Below API 23 the legacy constructor is used, and no silent track is created here.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                    channelMask, AudioFormat.ENCODING_PCM_16BIT,
                    totalCount*2,
                    AudioTrack.MODE_STATIC);

        }
        // Only click types 17 and 18 are copied into the count-in, always at volume 100, and
        // beatNum counts them.
        if(preparePart != null){
            for ( int pIndex=0; pIndex < preparePart.size(); pIndex++){
                MidiObject tmp_ob = preparePart.get(pIndex);
                for(MidiObject.MidiElement me: tmp_ob.onNote){
                    me.time = tmp_ob.tstamp;
                    // The position is in samples and is rounded down to whole frames before
                    // multiplying by channels, which keeps it on a frame boundary. Example: 500 ms
                    // in stereo gives 22050*2 = 44100.
                    int position = (int)(Math.floor((float) me.time/1000.0*SAMPLE_RATE)* channelCount);
                    int holdtime = (int)(Math.floor((float) (me.duration)/1000.0*SAMPLE_RATE)* channelCount);
                    int volume = Integer.valueOf(me.volume);
                    switch (me.instrumentType){
                        case 17:
                        case 18:
                            beatNum++;
                            memoryCopyToTrack(holdtime,position,highSounds.get(me.instrumentType),prepareData,me.instrumentType,100);
                            break;
                    }

                }
            }
        }

        // Score events are placed after the lead-in. Clicks go to metronomeData and all other
        // types to trackDatas, each at the note's own volume.
        for ( int index=0; index < ob.size(); index++){
            MidiObject tmp_ob = ob.get(index);
            for(MidiObject.MidiElement me: tmp_ob.onNote){
                me.time = tmp_ob.tstamp;
                int position = (int)(Math.floor((float) me.time/1000.0*SAMPLE_RATE)* channelCount) + delayPlaceCount;
                int holdtime = (int)(Math.floor((float) (me.duration)/1000.0*SAMPLE_RATE)* channelCount);
                int volume = Integer.valueOf(me.volume);
                if (volume<=50){
                    Log.d("","");
                }
                switch (me.instrumentType){
                    case 17:
                    case 18:
                        memoryCopyToTrack(holdtime,position,highSounds.get(me.instrumentType),metronomeData,me.instrumentType,volume);
                        break;
                    default:
                        memoryCopyToTrack(holdtime,position,highSounds.get(me.instrumentType),trackDatas,me.instrumentType,volume);
                        break;
                }

            }
        }
        Log.d("","");
        // Runs on the constructor's thread once all buffers are filled.
        if (listener!=null){
            listener.MusicLoadFinish();
        }
    }
    /**
     * Adds a sound sample into trackData from location onward, as floats summed and clamped to
     * [-1,1]. Example: 0.25 + 0.5 gives 0.75, written back as 24576. trackLenCount is the note
     * length in samples.
     */
    void memoryCopyToTrack(int trackLenCount,int location,short [] source,short [] trackData,int instrumentType,int volume){
        if (instrumentType==17||instrumentType==18){
            // For clicks, a sample shorter than the note is copied whole. Otherwise the note
            // length is used, cut at the end of the buffer. Volume is ignored.
            if(source.length<trackLenCount) {
                for (int i = location; i < location + source.length; i++) {
                    float d1 = trackData[i]/32768f;
                    float s = source[i - location]/32768f;
                    float d2 = d1+s;
                    if(d2>1){
                        d2=1;
                    }
                    if (d2<-1){
                        d2=-1;
                    }
                    trackData[i] = (short)(d2*32768);
                }
            }else{
                if(trackData.length-location<trackLenCount){
                    //剩余空间小于音符长度
                    trackLenCount = trackData.length-location;
                }
                for (int i = location; i < location + trackLenCount; i++) {
                    float d1 = trackData[i]/32768f;
                    float s = source[i - location]/32768f;

                    float d2 = d1+s;
                    if(d2>1){
                        d2=1;
                    }
                    if (d2<-1){
                        d2=-1;
                    }
                    trackData[i] = (short)(d2*32768);
                }
            }

        }else {
            // Other instruments are scaled by volume/100. Example: a 16384 sample at volume 50
            // adds 0.5*0.5 = 0.25.
            if (source.length < trackLenCount) {
                for (int i = location; i < location + source.length; i++) {
                    float d1 = trackData[i]/32768f;
                    float s = (source[i - location]/32768f)*((float)volume/100);

                    float d2 = d1+s;
                    if(d2>1){
                        d2=1;
                    }
                    if (d2<-1){
                        d2=-1;
                    }
                    trackData[i] = (short)(d2*32768);
                }
            } else {
                // Types 1, 2, 4, 12 and 13 ring out the whole sound sample rather than stopping at
                // the note length. Either way the length is limited to the room left in the
                // buffer.
                if (trackData.length - location <= trackLenCount) {
                    //剩余空间不超过音符长度
                    if (instrumentType == 1 || instrumentType == 2 || instrumentType == 4 || instrumentType == 12 || instrumentType == 13) {
                        //这些音色在空间足够时播放完整音源
                        if (location + source.length < trackData.length) {
                            trackLenCount = source.length;
                        } else {
                            trackLenCount = trackData.length - location;
                        }
                    } else {
                        trackLenCount = trackData.length - location;
                    }
                } else {
                    // With room to spare, those types take the full sound sample if it fits,
                    // otherwise up to the buffer end. Other types keep the note length.
                    if (instrumentType == 1 || instrumentType == 2 || instrumentType == 4 || instrumentType == 12 || instrumentType == 13) {
                        if (source.length > trackData.length - location) {
                            trackLenCount = trackData.length - location;
                        } else {
                            trackLenCount = source.length;
                        }
                    }
                }
                for (int i = location; i < location + trackLenCount; i++) {
                    float d1 = trackData[i]/32768f;
                    float s = (source[i - location]/32768f)*((float)volume/100);

                    float d2 = d1+s;
                    if(d2>1){
                        d2=1;
                    }
                    if (d2<-1){
                        d2=-1;
                    }
                    trackData[i] = (short)(d2*32768);
                }
            }
        }
    }

    /**
     * Stops each track only if it is playing; a paused track is left paused.
     */
    public void stop(){
        if(slienceTrack!=null) {
            if (slienceTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                slienceTrack.stop();
            }
        }
        if(audioTrack!=null) {
            int v = audioTrack.getState();
            if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                audioTrack.stop();
            }
        }
    }

    /**
     * Frees both tracks and drops trackDatas, so this must be the last call: play() reads
     * trackDatas.
     */
    public void release(){
        audioTrack.setPositionNotificationPeriod(0);
        audioTrack.release();
        audioTrack.setPlaybackPositionUpdateListener(null);
        if (slienceTrack!=null){
            slienceTrack.release();
        }
        if (trackDatas!=null){
            trackDatas = null;
        }
    }

    public boolean isPlaying(){
        if (audioTrack==null){
            return false;
        }
        return audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING;
    }

    public boolean isPause(){
        if (audioTrack==null){
            return false;
        }
        return audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PAUSED;
    }

    /**
     * Resumes only the main track; the silent track is left as it is.
     */
    public void continuePlay(){
        if(audioTrack!=null){
            audioTrack.play();
        }

    }

    /**
     * Pauses only the main track.
     */
    public void pause(){
        if (audioTrack.getPlayState()==AudioTrack.PLAYSTATE_PLAYING){
            audioTrack.pause();
        }
    }

    /**
     * Replaces the silent track with a new one of the given length, filled and ready to play. Loop
     * points, markers and the listener must be set again after each call, which is why play()
     * repeats them.
     */
    void initSlienceTrack(float seconds){
        if(slienceTrack!=null){
            slienceTrack.release();
            slienceTrack = null;
        }

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        AudioFormat format1 = new AudioFormat.Builder().setChannelMask(channelMask)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(4000).build();
        // Example: 2.5 s in stereo gives 10000*2 = 20000 samples, and 40000 bytes for the buffer.
        int slienceCount = (int)Math.ceil(4000*seconds)*channelCount;
        short slienceData [] = new short[slienceCount];
        for (int ii = 0 ; ii < slienceData.length;ii++){
            slienceData[ii] = 0;
        }
        slienceTrack = new AudioTrack(attributes,format1,slienceCount*2,AudioTrack.MODE_STATIC,0);
        slienceTrack.setVolume(0);
        slienceTrack.setVolume(0);
        slienceTrack.write(slienceData,0,slienceData.length,AudioTrack.WRITE_BLOCKING);
    }

    /**
     * The buffer is mixed and written, the track rewound, and then loops, markers and listeners
     * are set. play() is posted to the UI thread last. loopCount > 0 or -1 selects record mode,
     * which needs a count-in.
     */
    public void play(boolean isLoop,boolean isMetronome,boolean isDrumOff,int loopCount,BeatPlayerListener.MusicLoadListener listener){
        onPrepareMarkerReached = false;
        this.isLoop = isLoop;
        this.isMetronome = isMetronome;
        this.isDrumOff = isDrumOff;
        if(prepareData!=null){
            if(musicOffset<=0){
                short newData [] = mixFiles();
                // For offset ≤0 the first count samples hold no score, and the music is padded
                // there with zeros. Overwriting them with the count-in therefore loses no score or
                // music.
                System.arraycopy(prepareData,0,newData,0,prepareData.length);
                int res = audioTrack.write(newData,0,newData.length,AudioTrack.WRITE_BLOCKING);
                Log.d("res","write result:"+res);
            }else if(musicOffset>prepareTime){
                // The count-in is placed into trackDatas so that it ends exactly at the music
                // offset. Example: offset 3000 ms and count-in 2000 ms give 1000 ms, that is 88200
                // stereo samples. Because it lives in trackDatas, isDrumOff mutes it too.
                int position = (int) Math.floor(((musicOffset-prepareTime)*SAMPLE_RATE*channelCount/1000));
                System.arraycopy(prepareData,0,trackDatas,position,prepareData.length);
                short newData [] = mixFiles();
                int res = audioTrack.write(newData,0,newData.length,AudioTrack.WRITE_BLOCKING);
                Log.d("res","write result:"+res);
            }else if(musicOffset<=prepareTime){
                // This case mixes the count-in additively into the mixed data; trackDatas is not
                // changed.
                short newData [] = mixFiles();
                for(int i=0;i<prepareData.length;i++){
                    float d1 = prepareData[i]/32768f;
                    float d2 = newData[i]/32768f;
                    float d3 = d1+d2;
                    if(d3>1){
                        d3=1;
                    }
                    if (d3<-1){
                        d3=-1;
                    }
                    short d4 = (short)(d3*32768);
                    newData[i] = d4;
                }
                audioTrack.write(newData,0,newData.length,AudioTrack.WRITE_BLOCKING);
            }
        }else {
            short newData[] = mixFiles();
            int res = audioTrack.write(newData, 0, newData.length, AudioTrack.WRITE_BLOCKING);
            Log.d("res", "write result:" + res);
        }
        if(audioTrack!=null){
            audioTrack.setVolume(1);
        }
        onPrepareMarkerReached = false;
        // The silent clock spans the whole buffer, or only the body when a count-in exists.
        // Example: 441000 stereo samples give 5 s.
        float slienceTrackSeconds = (float)((trackDatas.length*1000.0/SAMPLE_RATE)/channelCount/1000.0);
        if (prepareData!=null){
            slienceTrackSeconds = (float)(((trackDatas.length-prepareData.length)*1000.0/SAMPLE_RATE)/channelCount/1000.0);
        }
        initSlienceTrack(slienceTrackSeconds);

        if (slienceTrack!=null) {
            slienceTrack.setPlaybackPositionUpdateListener(slienceListener);
        }
        audioTrack.setPositionNotificationPeriod(0);
        int v = audioTrack.getState();
        // Any initialized track is stopped, since reloadStaticData needs a stopped static track.
        // The reload rewinds it so playback restarts at frame 0.
        if (v!=0){
            audioTrack.stop();
        }
        audioTrack.reloadStaticData();
        // Without a count-in the whole buffer loops; -1 means forever and 0 means no loop.
        if(prepareData == null){
            if(isLoop) {
                slienceTrack.setLoopPoints(0,slienceTrack.getBufferSizeInFrames(),-1);
                int audioTrackRet = audioTrack.setLoopPoints(0,((trackDatas.length)/channelCount),-1);

            }else{
                slienceTrack.setLoopPoints(0,slienceTrack.getBufferSizeInFrames(),0);
                int audioTrackRet = audioTrack.setLoopPoints(0,((trackDatas.length)/channelCount),0);
            }

        }
        // Only a positive loopCount or -1 turns on record mode. Otherwise the end marker is the
        // last frame.
        if (!(loopCount>0||loopCount==-1)){
            isRecord = false;
            audioTrack.setNotificationMarkerPosition(audioTrack.getBufferSizeInFrames());

            if (slienceTrack!=null){
                slienceTrack.setNotificationMarkerPosition(slienceTrack.getBufferSizeInFrames());
            }
        }else{
            recordLoopCount = 0;
            isRecord = true;
            recordTotalCount = -1;

            // The loop starts after the count-in, so the clicks play once and the body repeats.
            audioTrack.setLoopPoints(prepareData.length/channelCount , audioTrack.getBufferSizeInFrames(),loopCount);

            if (slienceTrack != null) {
                slienceTrack.setLoopPoints(0, slienceTrack.getBufferSizeInFrames(), loopCount);
            }
            if(loopCount>0) {
                // This marker matches the one playListener sets: count-in plus body times repeats.
                audioTrack.setNotificationMarkerPosition((prepareData.length / channelCount)+(audioTrack.getBufferSizeInFrames()-(prepareData.length / channelCount))*loopCount);
                recordTotalCount = loopCount;
                // The seconds value comes from integer ms math, truncated to whole ms. Example:
                // 176400 samples give 176400*1000/44100/2 = 2000, so 2.0 s.
                initSlienceTrack((float) (((trackDatas.length-prepareData.length) * 1000 / SAMPLE_RATE / channelCount) / 1000.0));
                slienceTrack.setLoopPoints(0, slienceTrack.getBufferSizeInFrames(), loopCount);
                slienceTrack.setPlaybackPositionUpdateListener(slienceListener);
                slienceTrack.setNotificationMarkerPosition(slienceTrack.getBufferSizeInFrames()*loopCount);
                slienceTrack.setPositionNotificationPeriod(slienceTrack.getBufferSizeInFrames());
            }
        }
        if (listener!=null){
            listener.MusicLoadFinish();
        }
        if (slienceTrack != null) {
            // A period of one buffer gives one silent-track notification per pass.
            slienceTrack.setPositionNotificationPeriod(slienceTrack.getBufferSizeInFrames());
        }
        if (prepareData!=null){
            // One tick per count-in click. Example: 44100 count-in frames and 4 clicks give a
            // period of 11025. The marker at the count-in end triggers the first branch of
            // playListener.
            audioTrack.setPositionNotificationPeriod(prepareData.length/channelCount/beatNum);
            audioTrack.setPlaybackPositionUpdateListener(playListener);
            audioTrack.setNotificationMarkerPosition(prepareData.length/channelCount);
            if(isLoop) {
                if (slienceTrack != null) {
                    slienceTrack.setLoopPoints(0, slienceTrack.getBufferSizeInFrames(), -1);
                }
                // Loops the body only, so the count-in is not repeated.
                audioTrack.setLoopPoints(prepareData.length/channelCount , trackDatas.length/channelCount,-1);
            }
            if (musicData!=null&&!isRecord){
                if (musicOffset <= 0) {
                    // The silent track covers only the body and is not started here. playListener
                    // starts it at the count-in marker, so its passes line up with the score.
                    initSlienceTrack((trackDatas.length-prepareData.length)*1.0f / SAMPLE_RATE/channelCount);
                    slienceTrack.setPositionNotificationPeriod(slienceTrack.getBufferSizeInFrames());
                    slienceTrack.setNotificationMarkerPosition(slienceTrack.getBufferSizeInFrames());
                    slienceTrack.setPlaybackPositionUpdateListener(slienceListener);
                    if(isLoop) {
                        slienceTrack.setLoopPoints(0, slienceTrack.getBufferSizeInFrames(), -1);
                        audioTrack.setLoopPoints(prepareData.length/channelCount , trackDatas.length/channelCount,-1);
                    }else{
                        slienceTrack.setLoopPoints(0, slienceTrack.getBufferSizeInFrames(), 0);
                        audioTrack.setLoopPoints(prepareData.length/channelCount , trackDatas.length/channelCount,0);
                    }
                    // The first count-in update fires right after start, for the first click.
                    uiHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            audioTrack.play();
                            if(prepareListener!=null){
                                prepareListener.PrepareDidUpdate();
                            }
                        }
                    });

                }else if(musicOffset>prepareTime) {

                    // When the offset exceeds the count-in, the whole buffer loops including the
                    // music lead-in, so both tracks start together.
                    initSlienceTrack((float)((trackDatas.length * 1000.0 / SAMPLE_RATE / channelCount) / 1000.0));
                    slienceTrack.setPositionNotificationPeriod(slienceTrack.getBufferSizeInFrames());
                    slienceTrack.setNotificationMarkerPosition(slienceTrack.getBufferSizeInFrames());
                    slienceTrack.setPlaybackPositionUpdateListener(slienceListener);
                    if(isLoop) {
                        slienceTrack.setLoopPoints(0, slienceTrack.getBufferSizeInFrames(), -1);
                        audioTrack.setLoopPoints(0, audioTrack.getBufferSizeInFrames(), -1);
                    }else{
                        slienceTrack.setLoopPoints(0, slienceTrack.getBufferSizeInFrames(), 0);
                        audioTrack.setLoopPoints(0, audioTrack.getBufferSizeInFrames(), 0);
                    }
                    // The marker is in frames and marks where the count-in begins. Example: 3000
                    // ms offset and 2000 ms count-in give 44100.
                    audioTrack.setNotificationMarkerPosition((int)((musicOffset-prepareTime)*SAMPLE_RATE/1000));
                    audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
                        @Override
                        public void onMarkerReached(AudioTrack track) {
                            if(prepareListener!=null){
                                prepareListener.PrepareDidUpdate();
                            }
                            // From the count-in start, the count-in tick period and playListener
                            // are used. The next marker, at the offset, ends the count-in.
                            audioTrack.setPositionNotificationPeriod(prepareData.length/channelCount/beatNum);
                            audioTrack.setPlaybackPositionUpdateListener(playListener);
                            audioTrack.setNotificationMarkerPosition((int)(musicOffset*SAMPLE_RATE/1000));
                        }
                        @Override
                        public void onPeriodicNotification(AudioTrack track) {
                        }
                    });
                    uiHandler.post(new Runnable(){
                        @Override
                        public void run() {
                             audioTrack.play();
                            slienceTrack.play();
                        }
                    });
                }else if(musicOffset<=prepareTime){
                    // The count-in sits at the start of the buffer, and the whole buffer loops
                    // including it.
                    initSlienceTrack((float)((trackDatas.length * 1000.0 / SAMPLE_RATE/channelCount) / 1000.0));
                    slienceTrack.setPositionNotificationPeriod(slienceTrack.getBufferSizeInFrames());
                    slienceTrack.setNotificationMarkerPosition(slienceTrack.getBufferSizeInFrames());
                    slienceTrack.setPlaybackPositionUpdateListener(slienceListener);
                    if(isLoop) {
                        slienceTrack.setLoopPoints(0, slienceTrack.getBufferSizeInFrames(), -1);
                        audioTrack.setLoopPoints(0,audioTrack.getBufferSizeInFrames(),-1);
                    }else{
                        slienceTrack.setLoopPoints(0, slienceTrack.getBufferSizeInFrames(), 0);
                        audioTrack.setLoopPoints(0,audioTrack.getBufferSizeInFrames(),0);
                    }
                    // The marker sits at the end of the count-in, in frames. Example: 2000 ms
                    // gives 88200.
                    audioTrack.setNotificationMarkerPosition((int)((prepareTime)*SAMPLE_RATE/1000));
                    uiHandler.post(new Runnable(){
                        @Override
                        public void run() {
                            audioTrack.play();
                            slienceTrack.play();
                            if(prepareListener!=null){
                                prepareListener.PrepareDidUpdate();
                            }
                        }
                    });

                }
            }else{
                // A count-in without music, or record mode: only the main track is started here.
                // The silent track is started by playListener at the count-in end.
                uiHandler.post(new Runnable(){
                    @Override
                    public void run() {
                        audioTrack.play();
                        if(prepareListener!=null){
                            prepareListener.PrepareDidUpdate();
                        }
                    }
                });
            }
        }else{
            // Without a count-in, progress ticks come every 1000 frames and both tracks start at
            // once.
            audioTrack.setPositionNotificationPeriod(1000);
            audioTrack.setPlaybackPositionUpdateListener(playListener);
            uiHandler.post(new Runnable(){
                @Override
                public void run() {
                    audioTrack.play();
                    if(slienceTrack!=null) {
                        slienceTrack.play();
                    }
                }
            });
        }

    }

    /**
     * Builds a new array of the buffer's length. It holds the instrument samples (zeroed by
     * isDrumOff), the clicks when isMetronome is set, and the music at 0.6 gain, summed and
     * clamped. Example: 0.25 + 0.25 + 0.5*0.6 = 0.8. Music ends early or is cut at the buffer
     * length.
     */
    private short [] mixFiles(){
        short resultData[] = new  short[trackDatas.length];
        for(int i = 0 ; i < resultData.length;i++){
            float d1 = trackDatas[i]/32768f;
            float d2=0;
            if (isMetronome) {
                d2 = metronomeData[i] / 32768f;
            }
            float d3 = 0;
            if(musicData != null){
                if(musicData.length>i) {
                    d3 = musicData[i] / 32768f;
                    d3 *= 0.6;
                }
            }
            if(isDrumOff){
                d1 = 0;
            }
            float d4 = d1+d2+d3;
            if(d4>1){
                d4=1;
            }
            if (d4<-1){
                d4=-1;
            }
            resultData[i] = (short)(d4*32768);
        }
        return resultData;
    }

    /**
     * Pairs of bytes become one 16-bit sample, so the byte count must be even. Example:
     * little-endian bytes 0x34, 0x12 give 0x1234. With bigEndian the pair is read in the reverse
     * order.
     */
    public static short[] sampleToShortArray( byte[] rawSample, boolean bigEndian) throws IOException
    {
        // We have to decode bytes into shorts
        // and for that we have to know the endianness

        // number of shorts is half the number of bytes
        short[] retVal = new short[rawSample.length / 2];
        int counter = 0;
        for (int i = 0; i < rawSample.length; i += 2)
        {
            // swapBytes takes the low byte first, so big-endian input passes the second byte as
            // the low one.
            if (bigEndian)
                retVal[counter] = swapBytes(rawSample[i + 1], rawSample[i]);
            else
                retVal[counter] = swapBytes(rawSample[i], rawSample[i + 1]);
            counter++;
        }

        return retVal;
    }

    /** Swap two bytes and turn them into a short
     * @param b1 the "lower" value
     * @param b2 the "upper" value
     * @return the short formed by given bytes
     */
    private static short swapBytes(byte b1, byte b2)
    {
        // b1 & 0xff : removes sign extension
        return (short) ((b1 & 0xff) | (b2 << 8));
    }

}
