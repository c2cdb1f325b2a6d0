/*
 * Event with public type and team-number fields; the no-argument constructor leaves type 0 and
 * strTeamNum null.
 */
package com.oblevik.yqtui.global.event;

/***
 * 团队请求
 *
 */
public class TeamRequestEvent {

    public String strTeamNum;
    public int type = 0;
    public TeamRequestEvent()
    {

    }
    public TeamRequestEvent(int type,String strTeamNum) {
       this.strTeamNum = strTeamNum;
       this.type = type;
    }
}
