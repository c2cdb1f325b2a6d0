/*
 * Callback interface that hands a single integer result code to its implementer.
 */
package com.oblevik.yqtui.auth.interfaces;

public interface INotifyLogin {
    void notifyChange(int iRetCode);
}
