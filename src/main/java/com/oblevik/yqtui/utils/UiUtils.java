/*
 * Small view helpers: one swaps NumberPicker's private selection-divider field by reflection, the
 * other hides the soft keyboard for an EditText through the application-wide context.
 */
package com.oblevik.yqtui.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.oblevik.yqtui.yqtuiApplication;

import java.lang.reflect.Field;

public class UiUtils {

    // 通过反射设置NumberPicker的分割线
    public static void setDividerColor(Context c, NumberPicker picker, Object obj) {
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            // The first field named mSelectionDivider gets obj; if the platform has no such field
            // nothing happens, and a type mismatch is caught and printed rather than thrown.
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, obj);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }


    public static void hideKeyboard(EditText editText) {
        // Uses yqtuiApplication.mContext, so no Context argument is needed, but that static must
        // already be set.
        InputMethodManager imm = (InputMethodManager) yqtuiApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


}
