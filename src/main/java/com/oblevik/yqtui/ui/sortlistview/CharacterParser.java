/*
 * Converts text to pinyin one char at a time through pinyin4j, using one shared output format.
 * That format is set once in the private constructor and reused by every call made through
 * getInstance.
 */
package com.oblevik.yqtui.ui.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音：汉字换成其（第一个读音的）小写无声调拼音，其他字符原样保留
 */
public class CharacterParser {

    private static CharacterParser characterParser = new CharacterParser();

    private final HanyuPinyinOutputFormat format;

    private CharacterParser() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v, so the output is plain lowercase letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static CharacterParser getInstance() {
        return characterParser;
    }

    /**
     * 例如 "张三a" → "zhangsana"
     */
    public String getSelling(String strChs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strChs.length(); i++) {
            char c = strChs.charAt(i);
            String[] strPinyin = null;
            try {
                // Only the first of several readings is used below. Characters that pinyin4j has
                // no reading for, such as Latin letters and digits, give null and are copied
                // unchanged.
                strPinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // 格式固定，不会出现
            }
            if (strPinyin != null && strPinyin.length > 0) {
                sb.append(strPinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
