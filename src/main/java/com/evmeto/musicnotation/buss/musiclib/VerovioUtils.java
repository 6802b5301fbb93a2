/*
 * Java side of a JNI bridge whose native methods are bound to klgverovio-lib, loaded by the static
 * block. Render calls take notation text plus an options string and return strings. The non-native
 * methods only store a given address or log values, and didInitPosition does nothing.
 */
package com.evmeto.musicnotation.buss.musiclib;

import android.util.Log;

public class VerovioUtils {
    public native long initToolkit(String sampleDir);

    public native void stop();

	public native String renderToSvg(String kleText, String options);	
	public native String renderToMidi(String kleText, String sKey, String optionsJson);
    public native String renderToMidiQueue(String kleText, String options);
    public native String getMidiValueForElement(String xmlidInput, String optionsJson);
	public native String getElementAtTime(float millisec, String options);	
	public native void releaseToolkit();

    public native String stringFromJNI();

    //native 层回传 verovio toolkit 地址
    public void didRenderSVG(long toolkitAddr)
    {
      // Stored as given. nativeToolkitAddr stays 0 until this runs.
      nativeToolkitAddr = toolkitAddr;
    }

	//fmod 播放进度回调，current、total 为毫秒
    public void fmodDidUpdate(int current,int total, int task1, int task2, int task3)
    {
        // Logs total before current at debug level, each as a decimal string under its own tag.
        Log.d("total ms is======",Integer.toString(total));
        Log.d("current ms is======",Integer.toString(current));

    }

    public void didInitPosition(int x, int y)
    {
    }

	static {
        // Runs once at class initialization, before any native method can be called. A missing
        // library throws UnsatisfiedLinkError here.
        System.loadLibrary("klgverovio-lib");
    }

    //verovio toolkit 地址
    public long nativeToolkitAddr;

}
