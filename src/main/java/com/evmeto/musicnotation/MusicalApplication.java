/*
 * Application subclass that, once the stored showPravicy flag is true, starts analytics, image
 * caching, the app manager, a login check, a member-list request, push registration, WeChat
 * registration, a bank of drum and metronome samples, the Verovio toolkit and MIDI listening.
 * onCreate runs that sequence only when the flag is set, and reDoInit runs it without the check.
 * Shared state sits on the one instance that getInstance returns. highSounds holds decoded samples
 * in a fixed index order, and verovioUtils keeps the native toolkit address until onTerminate
 * releases it. MIDI device and note callbacks become TXNativeEvent posts on the default EventBus.
 */
package com.evmeto.musicnotation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evmeto.musicnotation.base.Constants;
import com.evmeto.musicnotation.base.manager.AppManager;
import com.evmeto.musicnotation.buss.factory.CommonFactory;
import com.evmeto.musicnotation.buss.factory.UpdateUserInfoFactory;
import com.evmeto.musicnotation.buss.midi.DeviceAddListener;
import com.evmeto.musicnotation.buss.midi.MidiConstants;
import com.evmeto.musicnotation.buss.midi.MidiReceiver;
import com.evmeto.musicnotation.buss.musiclib.AssetCopyer;
import com.evmeto.musicnotation.buss.musiclib.MusicModule;
import com.evmeto.musicnotation.buss.musiclib.VerovioUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tincent.android.AbsApplication;
import com.tincent.android.event.TXNativeEvent;
import com.tincent.android.utils.DeviceIdUtil;
import com.tincent.android.utils.TXImageUtil;
import com.tincent.android.utils.TXShareFileUtil;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MusicalApplication extends AbsApplication {


    public static Uri musicUri;
    /**
     * Set in the constructor, so getInstance returns null until the platform has created this
     * Application object.
     */
    private static MusicalApplication mGloabalContext;
    public static MusicModule currentEditMusicModule;

    /**
     * Filled by loadDefaultSound, where an entry's index is its position in that method's resource
     * list. For example, 8 is bass_drum, 17 and 19 are tick, and 21 is nullmusic. It stays empty
     * if the init sequence has not run.
     */
    public ArrayList<short[]> highSounds = new ArrayList<>(); //特殊声音
    private IWXAPI api;
    public VerovioUtils verovioUtils = new VerovioUtils();
    /**
     * Null until onCreate passes the flag check or reDoInit is called.
     */
    public MidiReceiver mMidiReceiver;
    public MusicalApplication() {
        mGloabalContext = this;
    }


    public static MusicalApplication getInstance() {
        return mGloabalContext;
    }

    /**
     * Reads 24 raw resources in list order and appends one short array per resource to highSounds.
     * Inserting or reordering a resource here shifts the index of every later entry.
     */
    void loadDefaultSound() {
        AudioManager am;
        am = (AudioManager) mGloabalContext.getSystemService(Context.AUDIO_SERVICE);
        am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        try {
            byte[] bytes;
            ArrayList<Integer> soundIdList = new ArrayList<>();
            soundIdList.add(R.raw.cow_bell);
            soundIdList.add(R.raw.crash1);
            soundIdList.add(R.raw.crash2);
            soundIdList.add(R.raw.hand_hh_close);
            soundIdList.add(R.raw.hand_hh_open);
            soundIdList.add(R.raw.snare_drum);
            soundIdList.add(R.raw.snare_drum_open);
            soundIdList.add(R.raw.snare_drum_close);
            soundIdList.add(R.raw.bass_drum);
            soundIdList.add(R.raw.tom1);
            soundIdList.add(R.raw.tom2);
            soundIdList.add(R.raw.floor_tom);
            soundIdList.add(R.raw.ride);
            soundIdList.add(R.raw.bell);
            soundIdList.add(R.raw.footer_hh);
            soundIdList.add(R.raw.half);
            soundIdList.add(R.raw.choke);
            soundIdList.add(R.raw.tick);
            soundIdList.add(R.raw.tock);
            //轻快
            soundIdList.add(R.raw.tick);
            soundIdList.add(R.raw.tock);
            soundIdList.add(R.raw.nullmusic);

            soundIdList.add(R.raw.snare_drum);
            soundIdList.add(R.raw.snare_drum);

            // An IOException from any resource ends the loop, and highSounds keeps only the arrays
            // added before it.
            for (int i = 0; i < soundIdList.size(); i++) {
                InputStream inputStream = mGloabalContext.getResources().openRawResource(soundIdList.get(i));
                // The buffer length comes from available() and includes the 44 header bytes, so
                // the audio data is placed after 44 bytes of room at the start.
                bytes = new byte[inputStream.available()];
                for (int j = 0; j < bytes.length; j++) {//     防止没有数据的杂乱音
                    bytes[j] = 0;
                }
                // 跳过44字节的WAV头，第21个(nullmusic)保持静音
                if (i != 21) {
                    // Skipping the header and then reading at offset 44 leaves the first 44 bytes
                    // zero, so each sound starts with 22 zero samples. For index 21 nothing is
                    // read and the whole array stays zero.
                    inputStream.skip(44);
                    inputStream.read(bytes, 44, bytes.length - 44);
                }
                inputStream.close();
                // WAV sample data is little-endian, so true takes the low byte first in each pair.
                short[] shortVar = sampleToShortArray(bytes, true);
                highSounds.add(shortVar);//存储short数组
            }
        } catch (IOException e) {
        }
    }


    /**
     * The buffer length must be even, or the last pair reads past the end. With littleEndian true,
     * the first byte of each pair is the low byte. For example, 0x34, 0x12 gives 0x1234 (4660),
     * and 0x00, 0x80 gives -32768.
     */
    public short[] sampleToShortArray(byte[] buffer, boolean littleEndian) throws IOException {
        //     这里为什么要除2呢？   应该是将byte转化为short，所以数组的length应该是byte数组的一半
        short[] smpArray = new short[buffer.length / 2];

        //     这里相当于以2个字节为一组进行转换
        for (int i = 0, smpArrayIndex = 0; i < buffer.length; i += 2, smpArrayIndex += 1) {
            // Both branches go through swapBytes, whose first argument is the low byte. Big-endian
            // input is handled by passing the pair reversed, so 0x12, 0x34 also gives 0x1234.
            if (littleEndian)
                smpArray[smpArrayIndex] = swapBytes(buffer[i], buffer[i + 1]);
            else
                smpArray[smpArrayIndex] = swapBytes(buffer[i + 1], buffer[i]);
        }
        return smpArray;
    }


    /**
     * Creates the native toolkit with <external files dir>/data as its path and stores the
     * returned address on verovioUtils, which releaseToolkit later uses. After that it copies all
     * assets into the external files dir itself, so the copy runs after initToolkit.
     */
    public void initVerovioResource(){
        String xmlPath = mGloabalContext.getExternalFilesDir(null).getAbsolutePath() + "/data";
        Log.d("----init resource----->","xmlPath");
        long toolkitAddr = verovioUtils.initToolkit(xmlPath);
        verovioUtils.nativeToolkitAddr = toolkitAddr;
        Log.d("----init resource----->",String.valueOf(toolkitAddr));
        //把verovio数据放到特定的位置
        AssetCopyer.copyAllAssets(mGloabalContext.getApplicationContext(),mGloabalContext.getExternalFilesDir(null).getAbsolutePath());
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Everything below runs only when the stored showPravicy flag is true. Otherwise no SDK
        // starts, highSounds stays empty and mMidiReceiver stays null.
        if (TXShareFileUtil.getInstance().getBoolean("showPravicy", false)) {

            //在此处初始化sdk
            UMConfigure.init(mGloabalContext, "YOUR_UMENG_APP_KEY", "UMENG_CHANNEL", UMConfigure.DEVICE_TYPE_PHONE, "mytest");
            UMConfigure.setLogEnabled(true);
            TXImageUtil.getInstance().init(this, Constants.CACHE_DIR);
            AppManager.getInstance().init(this);
            // checkLogin posts only if Constants.PUSH_ID is already non-empty at this point. It is
            // set later, in the registerPush success callback below.
            checkLogin();
            getVipsInfo();
            XGPushConfig.setOppoPushAppId(getApplicationContext(), "YOUR_OPPO_PUSH_APP_ID");
            XGPushConfig.setOppoPushAppKey(getApplicationContext(), "YOUR_OPPO_PUSH_APP_KEY");
            XGPushConfig.enableOtherPush(getApplicationContext(), true);
            XGPushConfig.enablePullUpOtherApp(MusicalApplication.this, true);

            XGPushManager.registerPush(MusicalApplication.this,
                    new XGIOperateCallback() {
                        @Override
                        public void onSuccess(Object data, int flag) {
                            //token在设备卸载重装的时候有可能会变
                            Log.d("TPush", "注册成功，设备token为：" + data);
                            // The token is stored in Constants.PUSH_ID and then read back for the
                            // update request. That request is sent only for a logged-in user and
                            // carries the dev type, token and device id to URL_SET_PUSH.
                            Constants.PUSH_ID = data.toString();
                            if (AppManager.getInstance().isLogin()) {
                                UpdateUserInfoFactory factory = new UpdateUserInfoFactory();
                                factory.setDev_type("android");
                                factory.setPushId(Constants.PUSH_ID);
                                factory.setDeviceId(DeviceIdUtil.getDeviceId(MusicalApplication.this));
                                String url = factory.getUrlWithQueryString(Constants.URL_SET_PUSH);
                                AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_SET_PUSH);
                            }
                        }

                        @Override
                        public void onFail(Object data, int errCode, String msg) {
                            // Failure is only logged, and PUSH_ID keeps whatever value it had.
                            Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                        }
                    });
            regToWx();

            // loadDefaultSound reads every sound file before onCreate returns, after the network
            // and push setup calls have been issued.
            loadDefaultSound();

            initVerovioResource();
            // Device and note events from the receiver come back through deviceAddListener below.
            mMidiReceiver = new MidiReceiver(this, deviceAddListener);
        }
    }

    /**
     * Runs the same sequence as the guarded block in onCreate, without the showPravicy check. Each
     * call appends another 24 entries to highSounds, creates a new MidiReceiver and registers
     * another WeChat broadcast receiver.
     */
    public void reDoInit(){
        UMConfigure.init(mGloabalContext, "YOUR_UMENG_APP_KEY", "UMENG_CHANNEL", UMConfigure.DEVICE_TYPE_PHONE, "mytest");
        UMConfigure.setLogEnabled(true);
        TXImageUtil.getInstance().init(this, Constants.CACHE_DIR);
        AppManager.getInstance().init(this);
        checkLogin();
        getVipsInfo();
        XGPushConfig.setOppoPushAppId(getApplicationContext(), "YOUR_OPPO_PUSH_APP_ID");
        XGPushConfig.setOppoPushAppKey(getApplicationContext(), "YOUR_OPPO_PUSH_APP_KEY");
        XGPushConfig.enableOtherPush(getApplicationContext(), true);
        XGPushConfig.enablePullUpOtherApp(MusicalApplication.this, true);

        XGPushManager.registerPush(MusicalApplication.this,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        //token在设备卸载重装的时候有可能会变
                        Log.d("TPush", "注册成功，设备token为：" + data);
                        Constants.PUSH_ID = data.toString();
                        if (AppManager.getInstance().isLogin()) {
                            UpdateUserInfoFactory factory = new UpdateUserInfoFactory();
                            factory.setDev_type("android");
                            factory.setPushId(Constants.PUSH_ID);
                            factory.setDeviceId(DeviceIdUtil.getDeviceId(MusicalApplication.this));
                            String url = factory.getUrlWithQueryString(Constants.URL_SET_PUSH);
                            AppManager.getInstance().makePostRequest(url, factory.create(), Constants.URL_SET_PUSH);
                        }
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                    }
                });
        regToWx();

        loadDefaultSound();

        initVerovioResource();
        mMidiReceiver = new MidiReceiver(this, deviceAddListener);
    }

    @Override
    public void run() {

    }

    /**
     * Creates the WeChat API object and registers the app id now. It registers again each time the
     * WeChat refresh broadcast reaches the receiver set up below.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        //将应用的appId注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        //建议动态监听微信启动广播进行注册到微信
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // 将该app注册到微信
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

    }

    @Override
    public void onTerminate() {
        // Frees the native toolkit whose address initVerovioResource stored, before the superclass
        // shuts down.
        verovioUtils.releaseToolkit();
        super.onTerminate();
    }

    // 两个字节组成一个short，b1为低字节，b2为高字节
    private static short swapBytes(byte b1, byte b2) {
        // The 0xff masks stop sign extension. Byte 0xFF widens to int -1, and unmasked its high
        // bits would overwrite b2. With the mask, 0xFF, 0x01 gives 0x01FF (511).
        return (short) ((b1 & 0xff) | (b2 & 0xff) << 8);
    }

    /**
     * Sends the push id and device id to URL_CHECK_LOGIN, but only when a push id is already
     * known. The URL is built in either case.
     */
    private void checkLogin(){
        UpdateUserInfoFactory factory = new UpdateUserInfoFactory();
        factory.setPushId(Constants.PUSH_ID);
        factory.setDeviceId(DeviceIdUtil.getDeviceId(this));
        String url = factory.getUrlWithQueryString(Constants.URL_CHECK_LOGIN);
        if(!TextUtils.isEmpty(Constants.PUSH_ID)){
            AppManager.getInstance().makePostRequest(url,factory.create(), Constants.URL_CHECK_LOGIN);
        }
    }

    /**
     * Turns MIDI callbacks into TXNativeEvent posts on the default EventBus, each event named
     * after its callback.
     */
    private DeviceAddListener deviceAddListener = new DeviceAddListener() {
        @Override
        public void onDeviceAdd(MidiDevice mDevice) {
            TXNativeEvent event = new TXNativeEvent("onDeviceAdd");
            // The payload is the added device's name property.
            event.obj = mDevice.getInfo().getProperties().getString(MidiDeviceInfo.PROPERTY_NAME);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onDeviceRemove(MidiDeviceInfo info) {
            // No payload: the removed device's info is not passed on.
            TXNativeEvent event = new TXNativeEvent("onDeviceRemove");
            EventBus.getDefault().post(event);
        }

        @Override
        public void onDeviceStatusChange(MidiDeviceStatus status) {
            TXNativeEvent event = new TXNativeEvent("onDeviceStatusChange");
            event.obj = status;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onReceiveMidiMsg(byte[] msg, long timestamp) {
            // 取状态字节高4位：-112 (0x90) 为 note on，-128 (0x80) 为 note off
            int cmd1 = (byte)(msg[0] & MidiConstants.STATUS_COMMAND_MASK);
            // Only a note on with non-zero velocity posts an event. A note off, or a note on with
            // velocity 0 (which MIDI treats as note off), posts nothing. The message must hold at
            // least three bytes.
            if(cmd1 == MidiConstants.STATUS_NOTE_ON || cmd1 == MidiConstants.STATUS_NOTE_OFF) {
                String channel = String.valueOf(msg[1]);
                if(cmd1 == MidiConstants.STATUS_NOTE_ON && msg[2] != 0) {
                    // The key byte is both appended to the event name and stored as midiChannel.
                    // For example, bytes 0x90, 60, 100 post onReceiveMidiMsg60 with midiChannel 60
                    // and the callback's timestamp.
                    TXNativeEvent event = new TXNativeEvent("onReceiveMidiMsg" + channel);
                    event.midiChannel = Integer.valueOf(channel);
                    event.timeStamp = timestamp;
                    EventBus.getDefault().post(event);
                }
            }
        }
    };

    /**
     * Requests the member list with CommonFactory's parameters via GET to URL_MEB_LIST, passing
     * that constant as the third argument, as checkLogin does with its URL.
     */
    private void getVipsInfo(){
        CommonFactory factory = new CommonFactory();
        String url = factory.getUrlWithQueryString(Constants.URL_MEB_LIST);
        AppManager.getInstance().makeGetRequest(url,factory.create(), Constants.URL_MEB_LIST);
    }
}
