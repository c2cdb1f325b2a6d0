/*
 * Shows the device's contacts in a list, one row per phone number, and returns the tapped number
 * to the caller as the "phone" extra of a RESULT_OK result before closing. The list is read once
 * in initContent, and the adapter and the click handler both index that same list after the split
 * step.
 */
package com.oblevik.yqtui.team.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.base.BaseActivity;
import com.oblevik.yqtui.global.bean.ContactsDataStruct;
import com.oblevik.yqtui.team.adapter.ContactsAdapter;
import com.oblevik.yqtui.utils.ReadContactsUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactChooseActivity extends BaseActivity {

	private ListView lvContacts;
	private ContactsAdapter contactsAdapter = null;
	private List<ContactsDataStruct> data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_choose_activity);
		initView();
	}

	private void initView() {
		initTitle();
		initContent();
	}
	
	private void initTitle() {
		setTitle("选择负责人");
	}

	private void initContent() {
		lvContacts = (ListView) findViewById(R.id.lv);
		data = ReadContactsUtils.getContactsList(this);
		List<ContactsDataStruct> startRecords = new ArrayList<ContactsDataStruct>();

		// Split contacts with several numbers ("a|b") into one entry per number
		for (int i = 0, length = data.size(); i < length; i++) {
			ContactsDataStruct item = (ContactsDataStruct) data.get(i);
			if (item.getUserMobile().contains("|")) {
				String[] phones = item.getUserMobile().split("\\|");
				for (String strPhone : phones) {
					ContactsDataStruct newIContact = new ContactsDataStruct(item.getUserId());
					newIContact.setUserName(item.strUserHoleName, item.strFirstName, item.strMiddleName, item.strLastName);
					newIContact.setUserMobile(strPhone);
					data.add(newIContact);
				}
				data.remove(i);
				i--;
				length--;
			}
		}
		
		contactsAdapter = new ContactsAdapter(this,data);
		lvContacts.setAdapter(contactsAdapter);
		
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes data directly because the adapter was built on this same list.
				intent.putExtra("phone", data.get(position).getUserMobile());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

}
