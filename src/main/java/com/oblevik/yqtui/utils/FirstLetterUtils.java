/*
 * Returns an uppercase index letter for a name, taken from the spelling that CharacterParser gives
 * for its first character; null, empty or non-letter cases all give "#".
 */
package com.oblevik.yqtui.utils;

import com.oblevik.yqtui.ui.sortlistview.CharacterParser;

/**
 * 取名字的首字母（汉字取拼音首字母），大写；不是字母时为 "#"
 */
public class FirstLetterUtils {

    public static String getFirstLetter(String strName) {
        if (strName == null || strName.length() == 0) {
            return "#";
        }
        // Only the first character is converted, so the rest of the name never affects the letter.
        String strPinyin = CharacterParser.getInstance().getSelling(strName.substring(0, 1));
        String strLetter = strPinyin.substring(0, 1).toUpperCase();
        // toUpperCase runs before the match, so a lowercase spelling still counts. A digit or
        // symbol fails [A-Z] and yields "#".
        return strLetter.matches("[A-Z]") ? strLetter : "#";
    }
}
