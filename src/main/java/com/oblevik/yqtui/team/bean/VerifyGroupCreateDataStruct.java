/*
 * Builds the friend list used when creating a team from a JSON array. Each element becomes a
 * friend item holding user id, head address, nickname, phone number and credit type, added in
 * array order.
 */
package com.oblevik.yqtui.team.bean;

import com.oblevik.yqtui.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerifyGroupCreateDataStruct {
    public Boolean bCheck;
    public ArrayList<VerifyGroupCreateFriendItemDataStruct> lFriendList;

    public VerifyGroupCreateDataStruct(Boolean bCheck, JSONArray jsonFriend) {
        this.bCheck = bCheck;
        this.lFriendList = new ArrayList<VerifyGroupCreateFriendItemDataStruct>();

        // Any exception, such as a null array or an element that is not an object, ends parsing
        // early. The list keeps the items added before the failure, and the constructor returns
        // normally. For example, an array whose third element is not an object yields a list of
        // two.
        try {
            for (int i = 0; i < jsonFriend.length(); i++) {
                JSONObject friend = jsonFriend.getJSONObject(i);
                int iUserId = JsonUtils.getInt(friend, "user_id");
                String strUserHead = JsonUtils.getString(friend, "head_address");
                String strUserNick = JsonUtils.getString(friend, "nick_name");
                String strPhoneNumber = JsonUtils.getString(friend, "phone_number");
                int iCreditType = JsonUtils.getInt(friend, "credit_type");

                VerifyGroupCreateFriendItemDataStruct fItem = new VerifyGroupCreateFriendItemDataStruct(iUserId, strUserHead, strUserNick, strPhoneNumber, iCreditType);
                this.lFriendList.add(fItem);
            }
        } catch (Exception ex) {

        }
    }
}
