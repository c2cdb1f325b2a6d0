/*
 * Carries one public integer type, left at 0 by the no-argument constructor.
 */
package com.oblevik.yqtui.my.event;

public class UpdateAuthState {

    public int type = 0;

    public UpdateAuthState(){

    }

    public UpdateAuthState(int type){
        this.type = type;
    }

}
