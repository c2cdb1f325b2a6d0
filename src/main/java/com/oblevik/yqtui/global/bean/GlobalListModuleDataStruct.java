/*
 * Turns a JSON array of booth entries into a typed list tagged with an item type. Each element is
 * read as an object, its six fields are pulled out through JsonUtils, and the result is wrapped in
 * a GlobalListModuleItemDataStruct added in array order.
 */
package com.oblevik.yqtui.global.bean;

import com.oblevik.yqtui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalListModuleDataStruct
{
	public int iItemType;
	public List<GlobalListModuleItemDataStruct> lModuleList;

	public GlobalListModuleDataStruct(int iType, JSONArray jsonModuleData)
	{
		iItemType = iType;

		lModuleList = new ArrayList<GlobalListModuleItemDataStruct>();
		try
		{
			// A JSONException, for example from an element that is not an object, ends the loop
			// quietly. The items parsed before it stay in the list.
			for (int i = 0; i < jsonModuleData.length(); i++)
			{
				JSONObject jsonModuleItem = jsonModuleData.getJSONObject(i);
				int iBoothId = JsonUtils.getInt(jsonModuleItem, "booth_id");
				String strBoothName = JsonUtils.getString(jsonModuleItem, "booth_name");
				int iBoothType = JsonUtils.getInt(jsonModuleItem, "type");
				String strBoothLogo = JsonUtils.getString(jsonModuleItem, "img_address");
				String strBoothDetail = JsonUtils.getString(jsonModuleItem, "link_address");
				int iTopicType = JsonUtils.getInt(jsonModuleItem, "topic_type");
				GlobalListModuleItemDataStruct moduleItem = new GlobalListModuleItemDataStruct(iBoothId, strBoothName, iBoothType, strBoothLogo, strBoothDetail, iTopicType);
				lModuleList.add(moduleItem);
			}
		}
		catch (JSONException e)
		{
		}
	}

	public int getSize()
	{
		return lModuleList == null ? 0 : lModuleList.size();
	}

	public GlobalListModuleItemDataStruct getModuleItem(int iIndex)
	{
		// Passes straight to List.get, so an index outside 0 to getSize()-1 throws
		// IndexOutOfBoundsException.
		return lModuleList.get(iIndex);
	}
}
