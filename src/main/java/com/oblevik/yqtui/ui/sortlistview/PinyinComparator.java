/*
 * Orders MyFriendItem objects by sort letters: identical letters compare equal, "#" goes after
 * everything else, and the rest compare as strings, so "A" comes before "B" and "B" before "#".
 */
package com.oblevik.yqtui.ui.sortlistview;

import com.oblevik.yqtui.my.bean.MyFriendItem;

import java.util.Comparator;

/**
 * 按首字母排序，"#"（非字母开头）排在最后
 */
public class PinyinComparator implements Comparator<MyFriendItem> {

    @Override
    public int compare(MyFriendItem o1, MyFriendItem o2) {
        String strLetter1 = o1.getSortLetters();
        String strLetter2 = o2.getSortLetters();
        if (strLetter1.equals(strLetter2)) {
            return 0;
        } else if (strLetter1.equals("#")) {
            return 1;
        } else if (strLetter2.equals("#")) {
            return -1;
        }
        return strLetter1.compareTo(strLetter2);
    }
}
