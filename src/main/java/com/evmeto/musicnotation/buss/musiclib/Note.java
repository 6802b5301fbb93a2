/*
 * Holds one note's score and playback data in public mutable fields that other code reads and
 * writes directly, and can be serialized. updateNote derives staff placement from instrumentType
 * in three ordered steps. First a switch sets step, octave, noteHead and stem. Then an entry in
 * the given map may replace stem. Last, a rest is moved to a fixed spot chosen by the final stem.
 * Subclasses preset these same fields in their constructors, and those values hold until
 * updateNote is called.
 */
package com.evmeto.musicnotation.buss.musiclib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Note implements Serializable {
    public int type;//音符类型
    /*********乐谱参数*********/
    public double duration;//时值
    public double baseDuration;
    public boolean rested;
    public long value;
    public boolean isRest;//是否休止
    public boolean hidden;//是否隐藏

    /**
     * Starts as an empty builder, so text can be appended in place without a null check.
     */
    public StringBuilder letter = new StringBuilder();//简谱数字
    public String step;//音名（C,D,E,F,G,A,B）
    public String octave;//八度
    public String noteHead, staff;//符头样式("",x,diamond,slash)，staff字段表示音符所在的谱表
    public String beam = "";
    public String repeatBarline;
    public long timeStamp;//运行过程中产生的时间戳
    public int tag;//保存一些临时使用的数据
    public int columnNum;//音符所在列项
    public int instrumentType;//1=吊镲1，2=吊镲2，3=踩镲闭，4=踩镲开，5=军鼓，6=军鼓开，7=军鼓闭，8=底鼓，9=嗵鼓1，10=嗵鼓2，11=落地嗵，12=叮叮镲，13=叮叮镲帽，14=脚踩镲
    public String currentAction;

    public String positionTag = "";//音符位置标记

    public int volume = 100;//演奏时的音量
    public String wedge = "";//渐强渐弱标记
    public ArrayList<Integer> graceNumbers = new ArrayList<>();
    public boolean grace;//装饰音符
    public String graceStr;
    public boolean graceSlash;
    public String unpitchChannel;//指定显示为unpitch的midi通道（击打乐器等）
    public boolean isDotted = false;//附点
    /**
     * Starts as "" rather than null because updateNote calls stem.equals. A type with no switch
     * case and no map entry keeps "", and a rest is then left where it was.
     */
    public String stem = "";

    public int tremoloNum;
    public double tupletDuration;
    public boolean followed = false;
    public int cz = -1;
    public int baseColumnNum;
    public int typeIndex = -1;
    public int zuIndex = -1;
    public boolean selected;
    public String wedgeStart;
    public String wedgeStop;
    public boolean ghost;
    public boolean restMeasure;
    public String voice;
    public String tuplet = "";
    public int tupletType;
    public int baseType;
    public int tupletNum;
    public boolean tremolo;
    public int groupIndex;
    public boolean yazou;//是否压奏
    public boolean isGroupLast;//音符是否是一组的最后一个音符
    public boolean isGroupFirst;//音符是否是一组的第一个音符
    public boolean isChord;

    public boolean showHHOpen;
    public boolean showHHClose;
    public boolean accent;

    public Note() {

    }

    /**
     * Needs instrumentType set beforehand. Map keys are the type as a decimal string, such as "5".
     * Example: type 8, map {"8":"up"}, isRest true gives stem up, step A, octave 5.
     */
    public void updateNote(HashMap<String, String> map) {
        // Types without a case, such as 17 to 21, keep their current step, octave, noteHead and
        // stem.
        switch (instrumentType) {
            // Type 0 gets the same placement as type 8.
            case 0:
                step = "F";
                octave = "4";
                noteHead = "";
                stem = "down";
                break;
            case 1:
                step = "A";
                octave = "5";
                noteHead = "x";
                stem = "up";
                break;
            case 2:
                step = "B";
                octave = "5";
                noteHead = "x";
                stem = "up";
                break;
            // Types 3, 4 and 15 get identical values, so placement alone does not tell them apart.
            case 3://踩镲闭
                step = "G";
                octave = "5";
                noteHead = "x";
                stem = "up";
                break;
            case 4://踩镲开
                step = "G";
                octave = "5";
                noteHead = "x";
                stem = "up";
                break;
            case 5://军鼓
                stem = "down";
                step = "C";
                octave = "5";
                noteHead = "";
                break;
            case 6://军鼓开
                stem = "down";
                step = "C";
                octave = "5";
                noteHead = "slash";
                break;
            case 7://军鼓闭
                step = "C";
                octave = "5";
                noteHead = "x";
                stem = "down";
                break;
            case 8://底鼓
                stem = "down";
                step = "F";
                octave = "4";
                noteHead = "";
                break;
            case 9://嗵鼓1
                step = "E";
                octave = "5";
                noteHead = "";
                stem = "down";
                break;
            case 10://嗵鼓2
                step = "D";
                octave = "5";
                noteHead = "";
                stem = "down";
                break;
            case 11://落地嗵
                step = "A";
                octave = "4";
                noteHead = "";
                stem = "down";
                break;
            case 12://叮叮镲
                step = "F";
                octave = "5";
                noteHead = "x";
                stem = "up";
                break;
            case 13://叮叮镲帽
                step = "F";
                octave = "5";
                noteHead = "diamond";
                stem = "up";
                break;
            case 14://脚踩镲
                step = "D";
                octave = "4";
                noteHead = "x";
                stem = "down";
                break;
            case 15:
                step = "G";
                octave = "5";
                noteHead = "x";
                stem = "up";
                break;
            case 16:
                step = "A";
                octave = "5";
                noteHead = "x";
                stem = "up";
                break;
            // Types 22 and 23 match type 5 except that their stem is up.
            case 22:
                step = "C";
                octave = "5";
                noteHead = "";
                stem = "up";
                break;
            case 23:
                step = "C";
                octave = "5";
                noteHead = "";
                stem = "up";
                break;
        }
        // A null map throws inside this block. The exception is dropped, the switch result stays,
        // and the rest step below still runs.
        try {
            String cartoonJson = map.get(String.valueOf(instrumentType));
            // Only the exact strings "up" and "down" are accepted. Any other value, or no entry,
            // keeps the stem from the switch.
            if (cartoonJson != null && (cartoonJson.equals("up") || cartoonJson.equals("down"))) {
                stem = cartoonJson;
            }
        } catch (Exception ex) {

        }
        // Runs after the override, so a rest follows the final stem: up puts it at A5 and down at
        // D4. A rest with stem "" keeps its position, and non-rests are untouched.
        if (stem.equals("up") && isRest) {
            step = "A";
            octave = "5";
        } else if (isRest && stem.equals("down")) {
            step = "D";
            octave = "4";
        }
    }
}
