/*
 * Decodes the first audio track of a media file to raw PCM bytes with MediaExtractor and
 * MediaCodec. decodeAudio returns the bytes and, when a destination path is set, also writes them
 * to that file. decodeAudio runs synchronously: initMediaCodec selects the track and starts a
 * decoder, initAudioTrack creates and starts an AudioTrack, and decodeAndPlay pumps samples
 * through the codec and then releases everything. onDestroy sets a flag that the decode loop
 * checks at the top of each pass.
 */
package com.evmeto.musicnotation.buss.musiclib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MCDecoderAudio {

    private static final String TAG = "MCDecoder";
    private MediaExtractor mediaExtractor;
    private MediaCodec mediaCodec;
    private AudioTrack audioTrack;
    /**
     * Used as the per-buffer chunk during decoding, then replaced by the full PCM output at the
     * end; it keeps its previous value, null at first, when no decoder was created.
     */
    private byte[] pcmData;
    private String srcPath;
    /**
     * Optional; when null or empty, no file is written.
     */
    private String dstPath;
    /**
     * Never reset, so once onDestroy has been called, every later decodeAudio on this instance
     * stops before decoding anything.
     */
    private boolean isFinish=false;

    public void setDstPath(String dstPath) {
        this.dstPath = dstPath;
    }

    public byte[] decodeAudio(String srcPath){
        this.srcPath=srcPath;
        //初始化解码器
        initMediaCodec();
        //初始化AudioTrack
        initAudioTrack();
        //解码
        decodeAndPlay();

        // On success, holds the concatenated PCM of every output buffer; when no audio track was
        // found or codec setup failed, it holds whatever an earlier call left.
        return pcmData;

    }

    private void decodeAndPlay() {


        FileOutputStream fos = null;

        // If the destination cannot be opened, the error is printed and decoding proceeds without
        // the file copy.
        if (!TextUtils.isEmpty(dstPath)){
            try{
                fos = new FileOutputStream(dstPath);
            }catch (FileNotFoundException e){
                e.printStackTrace();
            }
        }


        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Collects every decoded chunk so the whole stream can be returned as one array.
        ByteArrayOutputStream pcmOut = new ByteArrayOutputStream();
        boolean inputDone = false;
        boolean outputDone = false;
        // The loop ends on onDestroy, on a missing codec (no audio track or an init failure), or
        // once the codec has output the end of the stream.
        for (;;){

            if (isFinish){
                break;
            }

            if (mediaCodec == null || outputDone){
                break;
            }

            // A timeout of 0 means no waiting; a busy codec just skips input on this pass.
            int index=inputDone ? -1 : mediaCodec.dequeueInputBuffer(0);

            // 小于0 代表没有可用的输入缓冲区
            if (index < 0){
                // 先取出已解码的数据
            }else{
                ByteBuffer inputBuffer = mediaCodec.getInputBuffer(index);
                if (inputBuffer == null){
                    // continue skips draining output on this pass; the next pass asks for an input
                    // buffer again.
                    continue;
                }
                // 清空缓存
                inputBuffer.clear();

                // Reads the next sample of the selected track into the codec's buffer; a
                // presentation time of 0 is passed for every sample.
                int sampleSize=mediaExtractor.readSampleData(inputBuffer,0);
                // 没有更多数据
                if (sampleSize <= 0){
                    // End of input is signalled once, with an empty buffer flagged END_OF_STREAM;
                    // inputDone then stops further input dequeues while output keeps draining.
                    mediaCodec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                }else{
                    // 入队解码
                    mediaCodec.queueInputBuffer(index, 0, sampleSize, 0, 0);
                    mediaExtractor.advance();
                }

            }

            // Zero timeout: negative results such as try-again or a format change skip the inner
            // loop, and the outer loop polls again.
            int outputIndex=mediaCodec.dequeueOutputBuffer(bufferInfo,0);

            // 取出所有已解码的数据
            while (outputIndex >= 0){

                ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(outputIndex);

                // A fresh array sized to this buffer's valid byte count; a size of 0 gives an
                // empty chunk.
                pcmData = new byte[bufferInfo.size];

                if (outputBuffer != null){
                    // 读取解码后数据
                    outputBuffer.get(pcmData);

                    outputBuffer.clear();//数据取出后清空此Buffer
                }

                // A null output buffer still appends a zero-filled chunk of bufferInfo.size bytes.
                pcmOut.write(pcmData, 0, pcmData.length);

                if (fos != null){
                    try{
                        fos.write(pcmData);
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }

                // 释放资源
                mediaCodec.releaseOutputBuffer(outputIndex, false);

                // Checked after the chunk is stored and the buffer released, so the final chunk is
                // kept before the loop ends.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0){
                    outputDone = true;
                    break;
                }

                outputIndex=mediaCodec.dequeueOutputBuffer(bufferInfo,0);

            }

        }

        //Codec ： 释放资源
        if (mediaCodec != null){
            // Replaces the last chunk with the whole stream; this runs whenever a decoder exists,
            // including after an early stop by onDestroy, which returns whatever was decoded so
            // far.
            pcmData = pcmOut.toByteArray();
            mediaCodec.stop();
            mediaCodec.release();
            mediaCodec = null;
            Log.e(TAG,"stopPlay");
        }

        if (mediaExtractor != null){
            mediaExtractor.release();
            mediaExtractor = null;
        }

        if (audioTrack != null){
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }


        if (fos != null){
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Picks the first track whose MIME type starts with "audio" and configures a decoder from that
     * track's format; with no such track, or on an IOException, mediaCodec stays null and
     * decodeAndPlay only releases resources.
     */
    private void initMediaCodec() {

        try{

            mediaExtractor = new MediaExtractor();

            // 播放路径
            mediaExtractor.setDataSource(srcPath);

            int trackCount=mediaExtractor.getTrackCount();

            String mime=null;
            int audioTrackIndex=-1;
            MediaFormat mediaFormat=null;
            for (int i=0;i<trackCount;i++){
                mediaFormat=mediaExtractor.getTrackFormat(i);
                mime=mediaFormat.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")){
                    audioTrackIndex=i;
                    Log.d(TAG,"找到音频流的索引为：" + i);
                    break;
                }
            }

            if (audioTrackIndex == -1){
                Log.e(TAG,"initAudioDecoder: 没有找到音频流");
                return;
            }else{
                mediaExtractor.selectTrack(audioTrackIndex);
                mediaCodec=MediaCodec.createDecoderByType(mime);
                // No output surface and no crypto; flags 0 configures a decoder rather than an
                // encoder.
                mediaCodec.configure(mediaFormat, null, null, 0);
                mediaCodec.start();
            }


        }catch (IOException e){
            e.printStackTrace();
        }

    }

    /**
     * Uses fixed settings of 44100 Hz, stereo and 16-bit PCM, not values read from the track.
     */
    private void initAudioTrack() {
        int mHZ = 44100;

        int minBufferSize = AudioTrack.getMinBufferSize(mHZ,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);

        // getMinBufferSize returns a negative error code for unsupported settings; taking the max
        // with 2048 keeps such a value from reaching the constructor.
        minBufferSize = Math.max(2048, minBufferSize);

        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,// 音频流类型
                mHZ,// 采样率
                AudioFormat.CHANNEL_OUT_STEREO,// 立体声道
                AudioFormat.ENCODING_PCM_16BIT, // 16位PCM
                minBufferSize,// 缓冲区大小
                AudioTrack.MODE_STREAM// 流模式
        );

        audioTrack.play();

    }

    /**
     * Only sets the flag; the loop notices it on its next pass and then runs the normal release
     * path.
     */
    public void onDestroy() {

        isFinish=true;


    }
}
