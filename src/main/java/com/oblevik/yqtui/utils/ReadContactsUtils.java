/*
 * Builds one ContactsDataStruct per contact from the phone's ContactsContract data table, merging
 * each contact's name, phone, organization and email rows. A single query returns all four row
 * kinds sorted by contact id. Each row finds or creates its contact's item by id and is routed by
 * MIME type to the matching setter. The items come back in the order their ids were first read.
 */
package com.oblevik.yqtui.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.oblevik.yqtui.global.bean.ContactsDataStruct;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取手机通讯录：每个联系人一项，多个号码（邮箱）以 "|" 连接
 */
public class ReadContactsUtils {

    public static List<ContactsDataStruct> getContactsList(Context context) {
        Map<Long, ContactsDataStruct> mContacts = new LinkedHashMap<>();
        ContentResolver resolver = context.getContentResolver();
        // The projection fixes the column indexes used below: 0 is CONTACT_ID, 1 is MIMETYPE, and
        // DATA1 to DATA5 are 2 to 6. The selection binds the four MIME types to the four
        // placeholders.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                        ContactsContract.Data.DATA1, ContactsContract.Data.DATA2,
                        ContactsContract.Data.DATA3, ContactsContract.Data.DATA4,
                        ContactsContract.Data.DATA5},
                ContactsContract.Data.MIMETYPE + " IN (?,?,?,?)",
                new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
                        Organization.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE},
                ContactsContract.Data.CONTACT_ID);
        // A null cursor yields an empty list rather than null, so callers can always iterate the
        // result.
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                long lContactId = cursor.getLong(0);
                String strMimeType = cursor.getString(1);
                // The LinkedHashMap keys items by contact id, so every later row of the same
                // contact updates the same item. It also keeps the order of first appearance,
                // which here is ascending id because of the sort order.
                ContactsDataStruct item = mContacts.get(lContactId);
                if (item == null) {
                    item = new ContactsDataStruct(lContactId);
                    mContacts.put(lContactId, item);
                }
                if (StructuredName.CONTENT_ITEM_TYPE.equals(strMimeType)) {
                    // DATA1 显示名，DATA2 名，DATA5 中间名，DATA3 姓
                    item.setUserName(cursor.getString(2), cursor.getString(3),
                            cursor.getString(6), cursor.getString(4));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(strMimeType)) {
                    String strNumber = cursor.getString(2);
                    if (strNumber != null) {
                        // Spaces and dashes are stripped before storing, for example "010-1234
                        // 5678" becomes "01012345678". A null number is skipped entirely.
                        item.setUserMobile(strNumber.replace(" ", "").replace("-", ""));
                    }
                } else if (Organization.CONTENT_ITEM_TYPE.equals(strMimeType)) {
                    // DATA1 公司，DATA4 职位
                    item.setUserCompany(cursor.getString(2));
                    item.setUserJob(cursor.getString(5));
                } else {
                    // The selection admits only four MIME types, so any row reaching this branch
                    // is an Email row, and DATA1 holds its address.
                    item.setUserEmail(cursor.getString(2));
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if a getter or setter throws
            // partway through.
            cursor.close();
        }
        // The values are copied into a new ArrayList, so the caller gets a list it can change
        // without touching the map.
        return new ArrayList<>(mContacts.values());
    }
}
