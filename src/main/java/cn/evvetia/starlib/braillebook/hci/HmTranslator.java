/*
 * Turns Chinese text into a braille-oriented ASCII string on background threads. A lazily created
 * shared instance holds lookup tables and a PyTorch model, which the Initial runnable loads from
 * app assets. Each Translator then tokenizes the text and runs the model to get a pinyin class and
 * a word-boundary class per character. It corrects the pinyin against the dictionaries, sorts each
 * label into a LabelType, decides where spaces fall, and converts every character to ASCII cells
 * before joining them. If translate runs before loading has filled the tables, the null fields
 * make the run throw, and the listener receives a null result.
 */
package cn.evvetia.starlib.braillebook.hci;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pytorch.IValue;
import org.pytorch.Tensor;

public class HmTranslator {
    /**
     * Index-to-label table for the pinyin output, in line order of pinyin_class.txt, so line k is
     * the label for argmax index k.
     */
    public List<String> idx2pinyin;
    /**
     * Index-to-label table for the word-boundary output; Translator accepts only S, B, M or E from
     * it and turns anything else into S.
     */
    public List<String> idx2fenci;
    /**
     * Keyed by LabelType name. The prefix is written once at the start of each run of that type;
     * pinyin and punctuation have no entry.
     */
    public Map<String, String> prefix_of_type;
    /**
     * The character-class lists below are filled purely by line position in western2ascii.txt or
     * pinyin2ascii.txt, so reordering those files moves entries between classes.
     */
    public List<String> number;
    public List<String> roman_upper;
    public List<String> roman_lower;
    public List<String> greek_upper;
    public List<String> greek_lower;
    public List<String> punctuation_zh;
    public List<String> punctuation_en;
    /**
     * Filled from the first lines of pinyin2ascii.txt; pinyin_convert_to_ascii declares local
     * lists with the same names, which shadow these fields inside that method.
     */
    public List<String> initials;
    public List<String> finals;
    /**
     * Maps digits, Roman and Greek characters and western punctuation to their ASCII cell text.
     */
    public Map<String, String> western2ascii;
    /**
     * Rewrites a toneless syllable before it is split and looked up in pinyin2ascii.
     */
    public Map<String, String> pinyin_dict;
    /**
     * One preferred reading per character, consulted only when the character has more than one
     * reading.
     */
    public Map<String, String> word_dict;
    /**
     * All readings of a character in file order; the first one is the fallback when the model's
     * label is not among them.
     */
    public Map<String, List<String>> word_all_pinyin;
    /**
     * Maps initials, finals, tone digits and Chinese punctuation to ASCII cell text.
     */
    public Map<String, String> pinyin2ascii;
    public BertTokenizer tokenizer;
    public org.pytorch.Module model;
    public OnCompletionListener mBrailleListener = null;
    /**
     * Single shared instance created by getInstance, so the tables loaded once serve every
     * translation.
     */
    private static HmTranslator mHmTranslator = null;
    public static final int BRAILLE_BEGIN_TRANS = 1;
    public static final int BRAILLE_STOP_TRANS = 2;
    public static final int BRAILLE_GET_TRANS = 3;
    /**
     * Once set, later calls to initial start no new loading thread, whatever the first load
     * returned.
     */
    private Initial mInitial = null;
    /**
     * The most recent request; replacing it after flagging the old one stop keeps a superseded run
     * from reporting.
     */
    private Translator mTranslator = null;
    /**
     * These three lists run in parallel: each static block appends one entry to each, so the last
     * index always holds the newest release.
     */
    private static final ArrayList<String> version_list = new ArrayList<>();
    private static final ArrayList<String> release_date_list = new ArrayList<>();
    private static final ArrayList<String> description_list = new ArrayList<>();
    public static String mmChi;
    public static OnCompletionListener mmListener;
    public static boolean mmGetThreadStop = true;

    public enum LabelType {
        number,
        latin_upper,  // 英文大写字母
        latin_lower,  // 英文小写字母
        roman_upper,
        roman_lower,
        greek_upper,  // 希腊文大写字母
        greek_lower,  // 希腊文小写字母
        pinyin,
        punctuation_zh,  // 中文标点符号
        punctuation_en,  // 英文标点符号
        others
    }

    // 版本号  v0.1.0
    static {
        // 第一次发布的版本
        String version = "V0.1.0";
        String release_date = "2020-01-03";
        String description = "第一次发布的版本";
        // Static initializers run in source order when the class loads, so the block that comes
        // last supplies what the getters return.
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    // 版本号  v0.1.1
    static {
        // 修复了一些bug
        String version = "V0.1.1";
        String release_date = "2020-01-17";
        String description = "修复了一些bug";
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    // 版本号  v0.1.2
    static {
        // 模型压缩，提高翻译效率（翻译精度会有损失）
        String version = "V0.1.2";
        String release_date = "2020-05-30";
        String description = "模型压缩，提高翻译效率（翻译精度会有损失）";
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    // 版本号  v0.1.3
    static {
        // 修改请求方式，由同步方式改为异步方式
        String version = "V0.1.3";
        String release_date = "2020-07-30";
        String description = "请求方式由同步方式改为异步方式";
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    // 版本号  v0.1.4
    static {
        // 初始化函数也改为异步方式
        String version = "V0.1.4";
        String release_date = "2020-08-12";
        String description = "初始化函数也改为异步方式";
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    // 版本号  v0.1.5
    static {
        // 修复了一个bug，翻译的回调函数中增加了翻译各模块的耗时信息
        String version = "V0.1.5";
        String release_date = "2020-09-02";
        String description = "修复了一个bug，翻译的回调函数中增加了翻译各模块的耗时信息";
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    // 版本号  v0.2.0
    static {
        // 功能更新，由汉语到现行盲文的翻译更新为汉语到通用盲文的翻译
        String version = "V0.2.0";
        String release_date = "2020-11-26";
        String description = "功能更新，由汉语到现行盲文的翻译更新为汉语到通用盲文的翻译";
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    // 版本号  v0.2.1
    static {
        // 修复了几个bug，提高了翻译效果
        String version = "V0.2.1";
        String release_date = "2020-11-27";
        String description = "修复了几个bug，提高了翻译效果";
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    // 版本号  v0.2.2
    static {
        // SDK变为汉语到通用盲文的翻译，并修复了bug，提高了翻译效果
        String version = "V0.2.2";
        String release_date = "2020-11-30";
        String description = "SDK变为汉语到通用盲文的翻译，并修复了bug，提高了翻译效果";
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    // 版本号  v0.2.3
    static {
        // 汉语到通用盲文的翻译，提升了翻译效果
        String version = "V0.2.3";
        String release_date = "2020-12-30";
        String description = "汉语到通用盲文的翻译，提升了翻译效果";
        version_list.add(version);
        release_date_list.add(release_date);
        description_list.add(description);
    }

    /**
     * Creates the instance on first call and returns that same object afterwards.
     */
    public static HmTranslator getInstance() {
        if (null == mHmTranslator) {
            mHmTranslator = new HmTranslator();
        }
        return mHmTranslator;
    }

    /**
     * Always returns true at once. The real outcome reaches the listener later from the loading
     * thread: 0 on success, 1 if any step threw.
     */
    public boolean initial(Context context, InitListener listener) {
        initialByThread(context, listener);
        return true;
    }
    /**
     * Loading runs off the calling thread because it copies assets to storage and loads the model.
     */
    private void initialByThread(Context context, InitListener listener) {
        if (null == mInitial) {
            mInitial = new Initial(context, listener);
            Thread thread = new Thread(mInitial);
            thread.start();
        }
    }

    /**
     * Returns true immediately; the translated string, or null on failure, arrives through the
     * listener from a worker thread.
     */
    public boolean translate(String chi, OnCompletionListener listener) {
        translateByThread(chi, listener);
        return true;
    }

    // 停止翻译
    public void stop() {
        // Only clears the running translator's flag. That thread returns at its next check without
        // calling its listener.
        if (null != mTranslator) {
            mTranslator.stop();
        }
    }

    /**
     * Each call starts a fresh thread with its own Translator, so only the newest request keeps
     * its flag set.
     */
    private void translateByThread(String chi, OnCompletionListener listener) {
        if (null != mTranslator) {
            mTranslator.stop();
        }
        mTranslator = new Translator(chi, listener);
        Thread thread = new Thread(mTranslator);
        thread.start();
    }

    /**
     * Replaces model labels with rule-based ones in place and returns the same array. Digits,
     * ASCII letters, Roman and Greek characters and punctuation become the character itself. A
     * character in the basic CJK range keeps the model's reading only if it is one of its known
     * readings; otherwise it gets the first known reading, or the word_dict choice when several
     * exist. Example: 行 labelled ma1 with readings [xing2, hang2] becomes xing2, or word_dict's
     * entry for 行 if present.
     */
    private String[] labels_normalization(String mChi, String[] pinyin_labels) {
        for (int i = 0; i < mChi.length(); ++i) {
            char word = mChi.charAt(i);
            String letter = Character.toString(word);
            // The ASCII range checks come first, so a letter or digit never reaches the list
            // lookups or the dictionary step.
            if (word >= '0' && word <= '9' || word >= 'a' && word <= 'z' || word >= 'A' && word <= 'Z')
                pinyin_labels[i] = letter;
            else if (greek_lower.contains(letter) || greek_upper.contains(letter) || roman_lower.contains(letter) || roman_upper.contains(letter))
                pinyin_labels[i] = letter;
            else if (punctuation_zh.contains(letter) || punctuation_en.contains(letter))
                pinyin_labels[i] = letter;
            else if (mChi.charAt(i) >= '\u4E00' && mChi.charAt(i) <= '\u9FA5') {
                // U+4E00 to U+9FA5 is the basic CJK Unified Ideographs block; characters outside
                // it keep their own text as the label.
                String word_now = mChi.substring(i, i + 1);
                if (word_all_pinyin.containsKey(word_now)) {
                    List<String> all_pinyin = word_all_pinyin.get(word_now);
                    // A model reading that is valid for this character is trusted even when
                    // word_dict prefers another one.
                    if (!all_pinyin.contains(pinyin_labels[i])) {
                        pinyin_labels[i] = all_pinyin.get(0);
                        if (all_pinyin.size() > 1 && word_dict.containsKey(word_now)) {
                            pinyin_labels[i] = word_dict.get(word_now);
                        }
                    }
                }
            } else {
                pinyin_labels[i] = letter;
                System.out.println("An unknown word: " + letter);
            }
            // A label of exactly Other is replaced by # before the type check.
            if (pinyin_labels[i].equals("Other"))
                pinyin_labels[i] = "#";
        }
        return pinyin_labels;
    }
    /**
     * Assigns the category that picks the conversion branch and the prefix. Single-character
     * labels are tested in a fixed order, and the first match wins. Longer labels count as pinyin
     * only when they end in a tone digit 1 to 5: zhong1 is pinyin, ab is others. Translator writes
     * nothing for a character typed others.
     */
    private LabelType getLabelType(String label) {
        LabelType label_type = LabelType.others;
        // Single-character labels cannot be pinyin, because every pinyin label carries a trailing
        // tone digit.
        if (label.length() == 1) {
            char letter = label.charAt(0);
            if (letter >= 'a' && letter <= 'z') {
                label_type = LabelType.latin_lower;
            } else if (letter >= 'A' && letter <= 'Z') {
                label_type = LabelType.latin_upper;
            } else if (number.contains(label)) {
                label_type = LabelType.number;
            } else if (roman_upper.contains(label)) {
                label_type = LabelType.roman_upper;
            } else if (roman_lower.contains(label)) {
                label_type = LabelType.roman_lower;
            } else if (greek_upper.contains(label)) {
                label_type = LabelType.greek_upper;
            } else if (greek_lower.contains(label)) {
                label_type = LabelType.greek_lower;
            } else if (punctuation_zh.contains(label)) {
                label_type = LabelType.punctuation_zh;
            } else if (punctuation_en.contains(label)) {
                label_type = LabelType.punctuation_en;
            } else {
                System.out.println("A unknown label with length of 1 : " + label + " in getLabelType");
            }
        } else {
            // Only the last character is checked, so any multi-character label ending in 1 to 5 is
            // treated as pinyin.
            char c = label.charAt(label.length() - 1);
            if (c >= '1' && c <= '5') {
                label_type = LabelType.pinyin;
            } else {
                System.out.println("A unknown label: " + label + " in getLabelType");
            }
        }
        return label_type;
    }
    /**
     * Converts one pinyin label into ASCII cells. It first decides whether to drop the tone
     * (no_need_to_convert true) or keep it, applies any special spellings and pinyin_dict, then
     * splits initial from final and looks each up in pinyin2ascii. A kept tone adds one more cell
     * at the end. add_space is true when this character ends a word. Example: 马 ma3 at a word end
     * matches no drop rule, so the result is ascii(m)+ascii(a)+ascii(3).
     */
    private String pinyin_convert_to_ascii(String pre_word, String word, String pre_pinyin, String pinyin, String next_pinyin, boolean add_space) {
        // These local lists hide the fields of the same names; the rules below use only the local
        // contents.
        List<String> initials = new ArrayList<String>();
        List<String> finals = new ArrayList<String>();
        List<String> pronounces = new ArrayList<String>();
        List<String> initials_2 = new ArrayList<String>();
        List<String> initials_4 = new ArrayList<String>();
        List<String> l_tone_1 = new ArrayList<String>();
        List<String> l_tone_4 = new ArrayList<String>();

        {
            // Whole syllables; when one sits inside a word before a zero-initial syllable, its
            // tone is kept.
            String[] arr = new String[]{"zhi", "chi", "shi", "zi", "ci", "si", "ri"};
            Collections.addAll(initials, arr);
        }
        {
            // Zero-initial syllables, compared against the next syllable with its tone digit
            // removed.
            String[] arr = new String[]{
                    "a", "o", "e", "ai", "ei", "an", "ao",
                    "ang", "ou", "en", "er", "eng",
                    "yi", "yu", "wu", "ye", "yue", "yuan", "yin", "yun", "ying", "ya", "yao", "wu",
                    "wa", "wai", "wo", "yang", "yan", "wang", "wan", "wen", "yong", "yo", "you", "wei"
            };
            Collections.addAll(finals, arr);
        }
        {
            // Characters with their own short forms, handled before any tone rule.
            String[] arr = new String[]{"么", "的", "你", "他", "她", "它"};
            Collections.addAll(pronounces, arr);
        }
        {
            // Initials whose tone-2 syllables drop the tone; initials_4 below does the same for
            // tone 4.
            String[] arr = new String[]{"p", "m", "t", "n", "h", "q", "r", "c"};
            Collections.addAll(initials_2, arr);
        }
        {
            String[] arr = new String[]{"b", "d", "l", "g", "k", "j", "x", "z", "s"};
            Collections.addAll(initials_4, arr);
        }
        {
            // These five syllables drop tone 1, while the l_tone_4 forms keep tone 4, checked
            // ahead of the general tone-4 rule.
            String[] arr = new String[]{"yi1", "er2", "wo3", "ye3", "you3"};
            Collections.addAll(l_tone_1, arr);
        }
        {
            String[] arr = new String[]{"yi4", "er4", "wo4", "ye4", "you4"};
            Collections.addAll(l_tone_4, arr);
        }

        String pinyin_without_tone;
        boolean no_need_to_convert = true;
        char tone = pinyin.charAt(pinyin.length() - 1);
        String pin_yin = "";
        // pin_yin is the label minus its last character, e.g. hao3 becomes hao.
        pin_yin = pinyin.substring(0, pinyin.length() - 1);
        if (tone != '1' && tone != '2' && tone != '3' && tone != '4' && tone != '5') {
            System.out.println("Unknown pinyin with unknown tone: " + pinyin);
            // A label without a trailing 1 to 5 goes back unchanged, e.g. ab returns ab.
            return pinyin;
        } else {
            // After j, q or x, u becomes v. replace changes every u in the label, so jun1 becomes
            // jvn1, while qiu1 is untouched because its second letter is i.
            if (pinyin.length() >= 2 && (pinyin.startsWith("x") || pinyin.startsWith("j") || pinyin.startsWith("q")) && pinyin.charAt(1) == 'u') {
                pinyin = pinyin.replace('u', 'v');
                pin_yin = pinyin.substring(0, pinyin.length() - 1);
            }
            // 她 becomes the literal TA and 它 the literal @T, both copied straight out. Inside a
            // word before a zero-initial syllable, 么 and 的 are spelled me and de without a tone,
            // and 你, 他 and 它 are fully converted with tone. Otherwise each shrinks to one letter,
            // m, d, n or t, looked up toneless.
            if (pronounces.contains(word)) {
                if (word.equals("她")) {
                    pinyin = "TA";
                } else if (!add_space && !next_pinyin.equals("") && finals.contains(next_pinyin.substring(0, next_pinyin.length() - 1))) {
                    if (word.equals("么")) {
                        pinyin = "me";
                    } else if (word.equals("的")) {
                        pinyin = "de";
                    } else {
                        no_need_to_convert = false;
                    }
                } else {
                    if (word.equals("么")) {
                        pinyin = "m";
                    } else if (word.equals("的")) {
                        pinyin = "d";
                    } else if (word.equals("你")) {
                        pinyin = "n";
                    } else if (word.equals("他")) {
                        pinyin = "t";
                    } else if (word.equals("它")) {
                        pinyin = "@T";
                    }
                }
            } else if (tone == '5' && pinyin.length() >= 2) {       //  轻声
                // Neutral tone: men5 becomes men and no tone cell is written.
                pinyin = pin_yin;
                no_need_to_convert = true;
            } else if ((pre_word.equals("地") && pre_pinyin.equals("di4") && word.equals("道") && pinyin.equals("dao4"))
                    || word.equals("问") || word.equals("再") || pinyin.equals("tou2") || pinyin.equals("le4") || pinyin.equals("zi4")
                    || (!add_space && initials.contains(pin_yin) && !next_pinyin.equals("") && finals.contains(next_pinyin.substring(0, next_pinyin.length() - 1)))) {
                // These fixed cases keep the tone even where a later rule would drop it, e.g. zi4
                // would otherwise match the tone-4 rule because z is in initials_4.
                no_need_to_convert = false;
            } else if (pin_yin.equals("o") || pin_yin.equals("e")) {
                // A lone o drops its tone; a lone e keeps it.
                if (pin_yin.equals("o")) {
                    no_need_to_convert = true;
                    pinyin = pin_yin;
                } else
                    no_need_to_convert = false;
            } else if (l_tone_1.contains(pinyin) || l_tone_4.contains(pinyin)) {
                // This comes before the finals rule, so yi4, which would match finals with tone 4,
                // keeps its tone here.
                if (l_tone_1.contains(pinyin)) {
                    no_need_to_convert = true;
                    pinyin = pin_yin;
                } else
                    no_need_to_convert = false;
            } else if ((finals.contains(pin_yin) && tone == '4') || ((initials_4.contains(pinyin.substring(0, 1)) || pinyin.substring(0, 2).equals("zh") || pinyin.substring(0, 2).equals("sh")) && tone == '4')) {
                // Tone 4 is dropped for zero-initial syllables and after b, d, l, g, k, j, x, z,
                // s, zh and sh, e.g. da4 becomes da.
                no_need_to_convert = true;
                pinyin = pin_yin;
            } else if (((initials_2.contains(pinyin.substring(0, 1)) || pinyin.substring(0, 2).equals("ch")) && tone == '2') || (pinyin.charAt(0) == 'f' & tone == '1')) {
                // Tone 2 is dropped after p, m, t, n, h, q, r, c and ch, and tone 1 after f, e.g.
                // ren2 becomes ren and fa1 becomes fa.
                no_need_to_convert = true;
                pinyin = pin_yin;
            } else {
                no_need_to_convert = false;
            }
        }

        StringBuilder pinyin_str = new StringBuilder("");
        String space = " ";
        if (no_need_to_convert) {
            // On the drop path pinyin has already lost its tone digit; on the keep path the digit
            // is split off here and written at the end.
            pinyin_without_tone = pinyin;
        } else {
            tone = pinyin.charAt(pinyin.length() - 1);
            pinyin_without_tone = pinyin.substring(0, pinyin.length() - 1);
        }
        // The dictionary rewrites the toneless form; after this point pinyin is used only in log
        // messages.
        if (pinyin_dict.containsKey(pinyin_without_tone)) {
            pinyin_without_tone = pinyin_dict.get(pinyin_without_tone);
            if (!no_need_to_convert)
                pinyin = pinyin_without_tone + tone;
        }

        List<String> all_initials = new ArrayList<String>();
        {
            String[] arr = new String[]{"b", "m", "d", "n", "g", "j", "h", "x", "r", "c", "p", "f", "t", "l", "k", "q", "z", "s"};
            Collections.addAll(all_initials, arr);
        }
        List<String> initials_zh_ch_sh = new ArrayList<>();
        {
            String[] arr = new String[]{"zh", "sh", "ch"};
            Collections.addAll(initials_zh_ch_sh, arr);
        }
        // 打印为ASCII文本
        if (pinyin_without_tone.length() == 1) {
            // A single letter such as the m from 么 is looked up whole; a missing entry becomes one
            // space so the output length still advances.
            String pinyin_without_tone_ascii = pinyin2ascii.get(pinyin_without_tone);
            if (pinyin_without_tone_ascii == null || pinyin_without_tone_ascii.equals("")) {
                System.out.println("Unknown pinyin_without_tone: " + pinyin_without_tone_ascii);
                pinyin_without_tone_ascii = space;
            }
            pinyin_str.append(pinyin_without_tone_ascii);
        } else if (pinyin_without_tone.length() == 2) {
            // Two letters: TA and @T are copied as is, zh, ch and sh are looked up whole, da
            // splits into d and a, and a zero-initial pair such as ai is looked up whole.
            if (pinyin_without_tone.equals("@T") || pinyin_without_tone.equals("TA")) {
                pinyin_str.append(pinyin_without_tone);
            } else if (initials_zh_ch_sh.contains(pinyin_without_tone)) {
                String pinyin_without_tone_ascii = pinyin2ascii.get(pinyin_without_tone);
                if (pinyin_without_tone_ascii == null || pinyin_without_tone_ascii.equals("")) {
                    System.out.println("Unknown pinyin_without_tone: " + pinyin);
                    pinyin_without_tone_ascii = space;
                }
                pinyin_str.append(pinyin_without_tone_ascii);
            } else if (all_initials.contains(pinyin_without_tone.substring(0, 1))) {
                String ascii_initial = pinyin2ascii.get(pinyin_without_tone.substring(0, 1));
                String ascii_final = pinyin2ascii.get(pinyin_without_tone.substring(1));
                if (ascii_initial == null || ascii_final == null) {
                    System.out.println("Unknown pinyin_without_tone: " + pinyin);
                    if (ascii_initial == null)
                        ascii_initial = space;
                    if (ascii_final == null)
                        ascii_final = space;
                }
                pinyin_str.append(ascii_initial);
                pinyin_str.append(ascii_final);
            } else {
                String pinyin_without_tone_ascii = pinyin2ascii.get(pinyin_without_tone);
                if (pinyin_without_tone_ascii == null || pinyin_without_tone_ascii.equals("")) {
                    System.out.println("Unknown pinyin_without_tone: " + pinyin);
                    pinyin_without_tone_ascii = space;
                }
                pinyin_str.append(pinyin_without_tone_ascii);
            }
        } else {
            // Three or more letters: zhong splits into zh and ong, ban into b and an, and yuan,
            // whose y is not in all_initials, is looked up whole.
            if (initials_zh_ch_sh.contains(pinyin_without_tone.substring(0, 2))) {
                String ascii_initial = pinyin2ascii.get(pinyin_without_tone.substring(0, 2));
                String ascii_final = pinyin2ascii.get(pinyin_without_tone.substring(2));
                if (ascii_initial == null || ascii_final == null) {
                    System.out.println("Unknown pinyin, len>=3, initial=2: " + pinyin);
                    if (ascii_initial == null)
                        ascii_initial = space;
                    if (ascii_final == null)
                        ascii_final = space;
                }
                pinyin_str.append(ascii_initial);
                pinyin_str.append(ascii_final);
            } else if (all_initials.contains(pinyin_without_tone.substring(0, 1))) {
                String ascii_initial = pinyin2ascii.get(pinyin_without_tone.substring(0, 1));
                String ascii_final = pinyin2ascii.get(pinyin_without_tone.substring(1));
                if (ascii_initial == null || ascii_final == null) {
                    System.out.println("Unknown pinyin, len>=3, initial=1: " + pinyin);
                    System.out.println("Unknown pinyin, len>=3, initial=1: " + word);
                    if (ascii_initial == null)
                        ascii_initial = space;
                    if (ascii_final == null)
                        ascii_final = space;
                }
                pinyin_str.append(ascii_initial);
                pinyin_str.append(ascii_final);
            } else {
                String pinyin_without_tone_ascii = pinyin2ascii.get(pinyin_without_tone);
                if (pinyin_without_tone_ascii == null || pinyin_without_tone_ascii.equals("")) {
                    System.out.println("Unknown pinyin_without_tone: " + pinyin);
                    pinyin_without_tone_ascii = space;
                }
                pinyin_str.append(pinyin_without_tone_ascii);
            }
        }
        // The kept tone is looked up by its digit, e.g. the key 3; a missing entry becomes a
        // space.
        if (!no_need_to_convert) {
            String t = pinyin2ascii.get(Character.toString(tone));
            if (t == null || t.equals("")) {
                System.out.println("Unknown pinyin_without_tone: " + pinyin);
                t = space;
            }
            pinyin_str.append(t);
        }

        return pinyin_str.toString();
    }

    /**
     * The latest release string; the lists are never empty because the static blocks fill them at
     * class load.
     */
    public static String getVersion() {
        return version_list.get(version_list.size() - 1);
    }

    public static String getReleaseDate() {
        return release_date_list.get(release_date_list.size() - 1);
    }

    public static String getDescription() {
        return description_list.get(description_list.size() - 1);
    }

    /**
     * Runs on its own thread and writes the shared tables and model. initResult stays 1 unless
     * every file and the model load without throwing.
     */
    private class Initial implements Runnable {
        private Context mContext = null;
        private InitListener mListener = null;

        public Initial(Context context, InitListener listener) {
            mContext = context;
            mListener = listener;
        }
        @Override
        public void run() {
            int initResult = 1;
            try {
                // Prefixes used by Translator for number, Roman, Latin and Greek runs.
                prefix_of_type = new HashMap<String, String>();
                prefix_of_type.put("number", "#");
                prefix_of_type.put("roman_upper", ",");
                prefix_of_type.put("roman_lower", ";");
                prefix_of_type.put("latin_upper", ",");
                prefix_of_type.put("latin_lower", ";");
                prefix_of_type.put("greek_upper", "_");
                prefix_of_type.put("greek_lower", ".");

                // Fresh lists on each run, so the position-based filling below always starts
                // empty.
                number = new ArrayList<String>();
                roman_upper = new ArrayList<String>();
                roman_lower = new ArrayList<String>();
                greek_upper = new ArrayList<String>();
                greek_lower = new ArrayList<String>();
                punctuation_zh = new ArrayList<String>();
                initials = new ArrayList<String>();
                finals = new ArrayList<String>();
                punctuation_en = new ArrayList<String>();

                // Maps each vocabulary line to its zero-based line number, e.g. the third line
                // gets 2; a repeated line keeps its later index.
                Map<String, Integer> word2int = new HashMap<String, Integer>();
                FileInputStream in = new FileInputStream(assetFilePath(mContext, "chinese-vocab.txt"));
                InputStreamReader isReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                BufferedReader bReader = new BufferedReader(isReader);
                String line_str = null;
                int cnt = 0;
                while ((line_str = bReader.readLine()) != null) {
                    word2int.put(line_str, cnt);
                    cnt += 1;
                }
                bReader.close();
                isReader.close();
                in.close();

                // Line order must match the model's class order, because the argmax index is used
                // directly as the position.
                idx2pinyin = new ArrayList<String>();
                in = new FileInputStream(assetFilePath(mContext, "pinyin_class.txt"));
                isReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                bReader = new BufferedReader(isReader);
                while ((line_str = bReader.readLine()) != null) {
                    idx2pinyin.add(line_str);
                }
                bReader.close();
                isReader.close();
                in.close();

                idx2fenci = new ArrayList<String>();
                in = new FileInputStream(assetFilePath(mContext, "fenci_class.txt"));
                isReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                bReader = new BufferedReader(isReader);
                while ((line_str = bReader.readLine()) != null) {
                    idx2fenci.add(line_str);
                }
                bReader.close();
                isReader.close();
                in.close();

                // Each line is split on single spaces and only the first two parts are kept.
                pinyin2ascii = new HashMap<String, String>();
                in = new FileInputStream(assetFilePath(mContext, "pinyin2ascii.txt"));
                isReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                bReader = new BufferedReader(isReader);
                cnt = 0;
                while ((line_str = bReader.readLine()) != null) {
                    // Each line must hold a key, a single space and a value. A line without a
                    // space throws an index exception, and loading then reports failure.
                    String[] word_str = line_str.split(" ");
                    pinyin2ascii.put(word_str[0], word_str[1]);
                    // Sorted by position alone: cnt 0 to 20 (6+6+9 = 21 lines) go to initials and
                    // cnt 21 to 56 to finals, while every line also stays in the map.
                    if (cnt < 6 + 6 + 9) {
                        initials.add(word_str[0]);
                    } else if (cnt < 57) {
                        finals.add(word_str[0]);
                    } else if (cnt >= 62) {
                        // 第57到61行不归入任何列表
                        punctuation_zh.add(word_str[0]);
                    }
                    cnt += 1;
                }
                bReader.close();
                isReader.close();
                in.close();

                // The file layout must match the ranges below or characters land in the wrong
                // class.
                western2ascii = new HashMap<String, String>();
                in = new FileInputStream(assetFilePath(mContext, "western2ascii.txt"));
                isReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                bReader = new BufferedReader(isReader);
                cnt = 0;
                while ((line_str = bReader.readLine()) != null) {
                    String[] word_str = line_str.split(" ");
                    western2ascii.put(word_str[0], word_str[1]);
                    // cnt 0 to 9 are numbers, 10 to 25 Roman upper, 26 to 41 Roman lower, 42 to 65
                    // Greek upper (30*2+6 = 66), 66 to 89 Greek lower, and 90 onward western
                    // punctuation.
                    if (cnt < 10) {
                        number.add(word_str[0]);
                    } else if (cnt < 26) {
                        roman_upper.add(word_str[0]);
                    } else if (cnt < 42) {
                        roman_lower.add(word_str[0]);
                    } else if (cnt < 30*2+6) {
                        greek_upper.add(word_str[0]);
                    } else if (cnt < 90) {
                        greek_lower.add(word_str[0]);
                    } else {
                        punctuation_en.add(word_str[0]);
                    }
                    cnt += 1;
                }
                bReader.close();
                isReader.close();
                in.close();

                // Repeated keys keep the value from the later line.
                pinyin_dict = new HashMap<String, String>();
                in = new FileInputStream(assetFilePath(mContext, "pinyin_dict.txt"));
                isReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                bReader = new BufferedReader(isReader);
                while ((line_str = bReader.readLine()) != null) {
                    String[] word_str = line_str.split(" ");
                    pinyin_dict.put(word_str[0], word_str[1]);
                }
                bReader.close();
                isReader.close();
                in.close();

                // Lines sharing a character add readings in file order, so the first line for a
                // character sets its default reading.
                word_all_pinyin = new HashMap<String, List<String>>();
                in = new FileInputStream(assetFilePath(mContext, "word_all_pinyin.txt"));
                isReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                bReader = new BufferedReader(isReader);
                while ((line_str = bReader.readLine()) != null) {
                    String[] word_str = line_str.split(" ");
                    if (word_all_pinyin.containsKey(word_str[0])) {
                        List<String> temp_str = word_all_pinyin.get(word_str[0]);
                        temp_str.add(word_str[1]);
                        word_all_pinyin.put(word_str[0], temp_str);
                    } else {
                        List<String> temp_str = new ArrayList<String>();
                        temp_str.add(word_str[1]);
                        word_all_pinyin.put(word_str[0], temp_str);
                    }
                }
                bReader.close();
                isReader.close();
                in.close();

                // Preferred reading per character, used by labels_normalization when several
                // readings exist.
                word_dict = new HashMap<String, String>();
                in = new FileInputStream(assetFilePath(mContext, "single_word.txt"));
                isReader = new InputStreamReader(in, StandardCharsets.UTF_8);
                bReader = new BufferedReader(isReader);
                while ((line_str = bReader.readLine()) != null) {
                    String[] word_str = line_str.split(" ");
                    word_dict.put(word_str[0], word_str[1]);
                }
                bReader.close();
                isReader.close();
                in.close();

                // The tokenizer gets the line-number vocabulary built above.
                tokenizer = new BertTokenizer(word2int, true);
                // The model is loaded from the file copy, because assetFilePath returns a
                // filesystem path rather than an asset stream.
                model = org.pytorch.Module.load(assetFilePath(mContext, "bert_multi_quantized.pt"));
                initResult = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Called on the loading thread, not the caller's thread.
            if (null != mListener) {
                mListener.onCompletion(initResult);
            }
        }
    }

    /**
     * One instance per request. Another thread clears isTranslating through stop, and the loops
     * check it so a cancelled run returns without calling its listener.
     */
    private class Translator implements Runnable {
        private String mChi = null;
        private String mResult = null;
        private OnCompletionListener mListener = null;
        /**
         * Starts true, so a run goes ahead unless stop is called before or during it.
         */
        private boolean isTranslating = true;

        public Translator(String chi, OnCompletionListener listener) {
            mChi = chi;
            mListener = listener;
        }

        public void setTranslator(String chi, OnCompletionListener listener) {
            mChi = chi;
            mListener = listener;
        }

        /**
         * Runs the whole pipeline: tokenize, run the model, take the argmax labels, normalize and
         * type them, mark spaces, convert each character, then join. mResult starts empty so a
         * stopped run never leaves a stale string. The three timing strings split the total into
         * tokenizing and tensor setup, model forward, and everything after.
         */
        public void execBrailleTrans() {
            long startTime, endTime;
            long preProTime = 0, proTime = 0, postProTime;
            startTime = System.currentTimeMillis();

            mResult = "";
            if(isTranslating) {
                // The Integer lists are copied into long arrays because Tensor.fromBlob needs
                // primitive data; shape {1, n} makes a batch of one.
                BertFeature feature = tokenizer.Tokenize(mChi);
                long[] token_ids = new long[feature.token_ids.size()];
                for (int i = 0; i < feature.token_ids.size(); ++i) {
                    if (!isTranslating)
                        return;
                    token_ids[i] = feature.token_ids.get(i);
                }
                long[] token_ids_shape = new long[]{1, feature.token_ids.size()};
                long[] mask = new long[feature.mask.size()];
                for (int i = 0; i < feature.mask.size(); ++i) {
                    if (!isTranslating)
                        return;
                    mask[i] = feature.mask.get(i);
                }
                long[] mask_shape = new long[]{1, feature.mask.size()};
                // The third model input is a 1x1 tensor holding the sequence length, not a
                // per-token array.
                long[] seq_len = new long[]{feature.seq_len};
                long[] seq_len_shape = new long[]{1, 1};
                Tensor input_ids = Tensor.fromBlob(token_ids, token_ids_shape);
                Tensor attention_mask = Tensor.fromBlob(mask, mask_shape);
                Tensor token_type_ids = Tensor.fromBlob(seq_len, seq_len_shape);

                IValue ivalue_input_ids = IValue.from(input_ids);
                IValue ivalue_mask = IValue.from(attention_mask);
                IValue ivalue_token_type_ids = IValue.from(token_type_ids);

                preProTime = System.currentTimeMillis();

                // The returned tuple holds two flat score arrays: [0] pinyin classes, [1]
                // word-boundary classes.
                IValue[] out_tuple = model.forward(ivalue_input_ids, ivalue_mask, ivalue_token_type_ids).toTuple();

                proTime = System.currentTimeMillis();

                float[] y_pre_pinyin = out_tuple[0].toTensor().getDataAsFloatArray();
                float[] y_pre_fenci = out_tuple[1].toTensor().getDataAsFloatArray();

                // Sized by character count, so the code relies on each character giving one model
                // position.
                String[] pinyin_labels1 = new String[mChi.length()];
                String[] pinyin_labels2 = new String[mChi.length()];
                String[] fenci_labels = new String[mChi.length()];
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Model position i maps to character i-1, so position 0 is never read. Each row
                // holds 2043 pinyin scores and 10 boundary scores in a row, read at offsets i*2043
                // and i*10. Strict > with a start of 0 means ties keep the lowest index.
                for (int i = 1; i < feature.seq_len; ++i) {
                    int max_idx = -1;
                    float max_value = 0;
                    for (int j = 0; j < 2043; ++j) {
                        if (!isTranslating)
                            return;
                        if (y_pre_pinyin[i * 2043 + j] > max_value) {
                            max_value = y_pre_pinyin[i * 2043 + j];
                            max_idx = j;
                        }
                    }

                    int max_idx_fenci = -1;
                    max_value = 0;
                    for (int j = 0; j < 10; ++j) {
                        if (!isTranslating)
                            return;
                        if (y_pre_fenci[i * 10 + j] > max_value) {
                            max_value = y_pre_fenci[i * 10 + j];
                            max_idx_fenci = j;
                        }
                    }
                    pinyin_labels1[i - 1] = idx2pinyin.get(max_idx);
                    fenci_labels[i - 1] = idx2fenci.get(max_idx_fenci);
                }

                // An unexpected boundary label falls back to S, a single-character word.
                for (int i = 0; i < mChi.length(); ++i) {
                    if (!isTranslating)
                        return;
                    if (!(fenci_labels[i].equals("S") || fenci_labels[i].equals("B") || fenci_labels[i].equals("M") || fenci_labels[i].equals("E"))) {
                        System.out.println("wrong fenci label: " + fenci_labels[i]);
                        fenci_labels[i] = "S";
                    }
                }
                // Normalization overwrites pinyin_labels1 in place, so both names refer to the
                // same array.
                String[] pinyin_labels = labels_normalization(mChi, pinyin_labels1);
                LabelType[] label_type = new LabelType[mChi.length()];
                for (int i = 0; i < mChi.length(); ++i) {
                    label_type[i] = getLabelType(pinyin_labels[i]);
                }
                // s means a space follows the character, n means none. A word end (E) or
                // single-character word (S) gets s, and B or M gets n. Example: 我们好 labelled B, E,
                // S gives n, s, s.
                for (int i = 0; i < mChi.length(); ++i) {
                    String fenci_label = fenci_labels[i];
                    // 判断是否需要加空格
                    if (i == 0) {
                        // A text of length one always gets s; the trailing space is dropped at
                        // join time anyway.
                        if (fenci_label.equals("S") || fenci_label.equals("E") || mChi.length() == 1)
                            pinyin_labels2[i] = "s";
                        else
                            pinyin_labels2[i] = "n";
                    } else {
                        if (fenci_label.equals("S") || fenci_label.equals("E"))
                            pinyin_labels2[i] = "s";
                        else
                            pinyin_labels2[i] = "n";
                    }
                }
                // Punctuation overrides the model's spacing and may also change the previous
                // character's mark. Commas, enumeration commas, semicolons and colons take a space
                // after and none before. Sentence ends, dashes and middle dots take none on either
                // side. Brackets get spaces on both sides. Example: 好， gives 好 n and ， s.
                for (int i = 0; i < pinyin_labels.length; ++i) {
                    String c = mChi.substring(i, i + 1);
                    if (c.equals("，") || c.equals("、") || c.equals("；") || c.equals("：")) {
                        pinyin_labels2[i] = "s";
                        if (i > 0) {
                            pinyin_labels2[i - 1] = "n";
                        }
                    } else if (c.equals("。") || c.equals("？") || c.equals("！") || c.equals("—") || c.equals("―") || c.equals("﹣") || c.equals("·")) {
                        pinyin_labels2[i] = "n";
                        if (i > 0) {
                            pinyin_labels2[i - 1] = "n";
                        }
                    } else if (c.equals("…")) {
                        // An ellipsis joins to the previous character unless that is a Chinese
                        // comma. A space follows it only at the end of the text or when the next
                        // character is not punctuation.
                        if (i > 0 && !mChi.substring(i - 1, i).equals("，")) {
                            pinyin_labels2[i - 1] = "n";
                        }
                        if (i == mChi.length() - 1) {
                            pinyin_labels2[i] = "s";
                        } else if (label_type[i + 1] == LabelType.punctuation_en || label_type[i + 1] == LabelType.punctuation_zh) {
                            pinyin_labels2[i] = "n";
                        } else {
                            pinyin_labels2[i] = "s";
                        }
                    } else if (c.equals("（") || c.equals("【") || c.equals("{") || c.equals("(") || c.equals("[") || c.equals("《") || c.equals("<") || c.equals("〔")) {
                        pinyin_labels2[i] = "s";
                        if (i > 0) {
                            pinyin_labels2[i - 1] = "s";
                        }
                    } else if (c.equals("）") || c.equals("】") || c.equals("}") || c.equals(")") || c.equals("]") || c.equals("》") || c.equals(">") || c.equals("〕")) {
                        pinyin_labels2[i] = "s";
                        if (i > 0) {
                            pinyin_labels2[i - 1] = "s";
                        }
                    }
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // pre_type tracks the previous character's category, so a prefix starts each run.
                // It updates for every character, including pinyin, so 1中2 writes the number
                // prefix twice.
                StringBuilder pinyin_str = new StringBuilder();
                String[] pinyin_str_array = new String[pinyin_labels.length];
                String pre_pinyin = "", next_pinyin = "";
                LabelType pre_type = LabelType.others;
                // One output piece per character; a type with no branch, such as others, leaves an
                // empty piece.
                for (int i = 0; i < pinyin_labels.length; ++i) {
                    if (!isTranslating)
                        return;
                    pinyin_str = new StringBuilder();
                    LabelType cur_type = label_type[i];
                    if (cur_type == LabelType.pinyin) {   //  pinyin
                        String word = mChi.substring(i, i + 1);
                        String pre_word;
                        if (i > 0) {
                            pre_word = mChi.substring(i - 1, i);
                            pre_pinyin = pinyin_labels[i - 1];
                        } else {
                            pre_word = "";
                            pre_pinyin = "";
                        }
                        if (i + 1 < pinyin_labels.length) {
                            next_pinyin = pinyin_labels[i + 1];
                        } else {
                            next_pinyin = "";
                        }
                        // add_space comes from the spacing pass, so pinyin abbreviation rules see
                        // whether this character ends a word.
                        pinyin_str.append(pinyin_convert_to_ascii(pre_word, word, pre_pinyin, pinyin_labels[i], next_pinyin, pinyin_labels2[i].equals("s")));
                    } else if (cur_type == LabelType.punctuation_en) {
                        String punctuation_ascii = western2ascii.get(pinyin_labels[i]);
                        if (punctuation_ascii == null)
                            punctuation_ascii = " ";
                        pinyin_str.append(punctuation_ascii);
                    } else if (cur_type == LabelType.punctuation_zh) {
                        String punctuation_ascii = pinyin2ascii.get(pinyin_labels[i]);
                        if (punctuation_ascii == null)
                            punctuation_ascii = " ";
                        pinyin_str.append(punctuation_ascii);
                        // The first … writes one cell; a … right after another writes its cell
                        // twice.
                        if (i > 0 && mChi.substring(i - 1, i + 1).equals("……")) {   //  连续两个省略号时重复输出
                            pinyin_str.append(punctuation_ascii);
                        } else if (i > 0 && mChi.substring(i - 1, i + 1).equals("——")) {   // 连续两个破折号时不额外输出
                            pinyin_str.append("");
                        }
                    } else if (cur_type == LabelType.number) {
                        if (cur_type != pre_type) {
                            pinyin_str.append(prefix_of_type.get(cur_type.toString()));
                        }

                        String number_ascii = western2ascii.get(pinyin_labels[i]);

                        if (number_ascii == null)
                            number_ascii = " ";
                        pinyin_str.append(number_ascii);

                    } else if (cur_type == LabelType.roman_lower) {
                        if (cur_type != pre_type)
                            pinyin_str.append(prefix_of_type.get(cur_type.toString()));
                        String roman_lower_ascii = western2ascii.get(pinyin_labels[i]);

                        if (roman_lower_ascii == null)
                            roman_lower_ascii = " ";
                        pinyin_str.append(roman_lower_ascii);
                    } else if (cur_type == LabelType.roman_upper) {
                        if (cur_type != pre_type)
                            pinyin_str.append(prefix_of_type.get(cur_type.toString()));
                        String roman_upper_ascii = western2ascii.get(pinyin_labels[i]);

                        if (roman_upper_ascii == null)
                            roman_upper_ascii = " ";
                        pinyin_str.append(roman_upper_ascii);
                    }
                    else if (cur_type == LabelType.latin_lower) {
                        if (cur_type != pre_type)
                            pinyin_str.append(prefix_of_type.get(cur_type.toString()));
                        // A lowercase Latin letter is written as its uppercase form after the ;
                        // prefix, e.g. ab becomes ;AB, while uppercase AB becomes ,AB.
                        pinyin_str.append((char)(pinyin_labels[i].charAt(0) - 'a' + 'A'));
                    } else if (cur_type == LabelType.latin_upper) {
                        if (cur_type != pre_type)
                            pinyin_str.append(prefix_of_type.get(cur_type.toString()));
                        pinyin_str.append(pinyin_labels[i]);
                    }
                    else if (cur_type == LabelType.greek_lower) {
                        if (cur_type != pre_type)
                            pinyin_str.append(prefix_of_type.get(cur_type.toString()));
                        String greek_lower_ascii = western2ascii.get(pinyin_labels[i]);
                        if (greek_lower_ascii == null)
                            greek_lower_ascii = " ";
                        pinyin_str.append(greek_lower_ascii);
                    } else if (cur_type == LabelType.greek_upper) {
                        if (cur_type != pre_type)
                            pinyin_str.append(prefix_of_type.get(cur_type.toString()));
                        String greek_upper_ascii = western2ascii.get(pinyin_labels[i]);
                        if (greek_upper_ascii == null)
                            greek_upper_ascii = " ";
                        pinyin_str.append(greek_upper_ascii);
                    }
                    // Updated after every character, so any other type in between breaks a run and
                    // forces a new prefix.
                    pre_type = cur_type;
                    pinyin_str_array[i] = pinyin_str.toString();
                }

                pinyin_str = new StringBuilder();
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Pieces are joined with one space after each s-marked character except the last,
                // e.g. wo, men, hao marked n, s, s give "women hao" in converted cells.
                for (int i = 0; i < mChi.length(); ++i) {
                    pinyin_str.append(pinyin_str_array[i]);
                    if (pinyin_labels2[i].equals("s") && i != mChi.length() - 1) {
                        pinyin_str.append(" ");
                    }
                }

                mResult = pinyin_str.toString();
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            postProTime = System.currentTimeMillis();
            endTime = postProTime;

            // A stopped run never calls back, so a cancelled request receives nothing.
            if(isTranslating && null != mListener) {
                String[] time = new String[]{"The time of the pre-processing is: " + String.valueOf(preProTime-startTime),
                        "The time of the processing of predicting is: " + String.valueOf(proTime-preProTime),
                        "The time of the post-processing is: " + String.valueOf(postProTime-proTime)};
                mListener.onCompletion(mResult, endTime-startTime, time);
            }
        }

        @Override
        public void run() {
            // Any exception ends the translation with a null result.
            try {
                execBrailleTrans();
            } catch (Exception e) {
                e.getMessage();
                if (null != mListener) {
                    mListener.onCompletion(null, 0, null);
                }
            }
        }

        /**
         * Only sets the flag; checks in execBrailleTrans end the run at the next loop step.
         */
        public void stop() {
            isTranslating = false;
        }
    }

    // 拷贝资源文件到应用的存储路径下
    private String assetFilePath(Context context, String assetName) {
        // Copies the asset into the app's internal files directory on every call, overwriting
        // earlier copies, because FileInputStream and Module.load need a real file path.
        File file = new File(context.getFilesDir(), assetName);
        // try-with-resources closes both streams even when copying fails partway.
        try (InputStream is = context.getAssets().open(assetName)) {
            try (OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[4 * 1024];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
                os.flush();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // On failure the path is null, and the caller's open then throws, which Initial
            // reports as result 1.
            Log.e("pytorchandroid", "Error process asset " + assetName + " to file path");
        }
        return null;
    }

    /**
     * Releases the model's native resources through Module.destroy. model is set only after
     * loading reaches that step, so calling earlier throws a NullPointerException.
     */
    public void empty() {
        model.destroy();
    }
}
