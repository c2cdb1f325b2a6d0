/*
 * Holds a promotion list made of module entries followed by promotion items, and builds it from
 * two JSON arrays in from(). getSize and getAppItem count positions with modules first, so item
 * positions are offset by the module count. setData and addData append another list's entries
 * rather than replacing them, so call clear() first when fresh contents are wanted.
 */
package com.oblevik.yqtui.spread.bean;

import com.oblevik.yqtui.global.bean.GlobalListModuleDataStruct;
import com.oblevik.yqtui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广列表数据结构
 * 
 * 
 */
public class SpreadListDataStruct {
	public List<GlobalListModuleDataStruct> lModules = new ArrayList<GlobalListModuleDataStruct>();
	public List<SpreadListItemDataStruct> lSpreadItems = new ArrayList<SpreadListItemDataStruct>();

	/**
	 * Empty only when both lists are empty; a list that holds modules but no items is not empty.
	 */
	public Boolean isNull() {
		if (lModules.size() == 0 && lSpreadItems.size() == 0) {
			return true;
		}
		return false;
	}

	public int getSize() {
		return (lModules.size() + lSpreadItems.size());
	}

	public int getAppSize() {
		return (lSpreadItems.size());
	}

	/**
	 * One more than the number of full groups of ten items: 0 items gives 1, 25 items give 2 + 1 =
	 * 3, and 30 items give 4.
	 */
	public int getAppSort() {
		if (lSpreadItems == null || lSpreadItems.size() == 0) {
			return 1;
		}

		return (lSpreadItems.size() / 10 + 1);
	}

	public void clear() {
		if (lModules != null) {
			lModules.clear();
		}

		if (lSpreadItems != null) {
			lSpreadItems.clear();
		}
	}

	/**
	 * Appends both the modules and the items of appData, while addData appends only the items and
	 * leaves modules untouched.
	 */
	public void setData(SpreadListDataStruct appData) {
		if (appData.lModules != null && appData.lModules.size() > 0) {
			lModules.addAll(appData.lModules);
		}

		if (appData.lSpreadItems != null && appData.lSpreadItems.size() > 0) {
			lSpreadItems.addAll(appData.lSpreadItems);
		}
	}

	public void addData(SpreadListDataStruct appData) {
		if (appData.lSpreadItems != null && appData.lSpreadItems.size() > 0) {
			lSpreadItems.addAll(appData.lSpreadItems);
		}
	}

	/**
	 * Positions below the module count belong to modules and return null; past that the module
	 * count is subtracted, so with 2 modules position 5 returns item 3.
	 */
	public SpreadListItemDataStruct getAppItem(int position) {
		if (position < lModules.size()) {
			return null;
		}

		return lSpreadItems.get(position - lModules.size());
	}

	/**
	 * When bNoModules is true the position indexes items directly; otherwise this behaves like
	 * getAppItem(int). The flag is unboxed, so a null flag throws.
	 */
	public SpreadListItemDataStruct getAppItem(int position,
			Boolean bNoModules) {
		if (!bNoModules)
			if (position < lModules.size()) {
				return null;
			}

		if (!bNoModules)
			return lSpreadItems.get(position - lModules.size());

		return lSpreadItems.get(position);
	}

	private static Boolean checkTypeExist(
			List<GlobalListModuleDataStruct> lAppModules, int iType) {
		for (int i = 0; i < lAppModules.size(); i++) {
			GlobalListModuleDataStruct item = lAppModules.get(i);
			if (item.iItemType == iType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Modules are deduplicated by type, keeping the first entry of each type. Each array is parsed
	 * in its own try block, so a bad module entry cannot stop item parsing. An exception ends only
	 * its own loop and keeps the entries already added, and a null array leaves that list empty.
	 */
	public static SpreadListDataStruct from(JSONArray jsonModules,
			JSONArray jsonApps) {
		SpreadListDataStruct appList = new SpreadListDataStruct();

		// 系统模块
		try {
			for (int i = 0; i < jsonModules.length(); i++) {
				JSONObject jsonItem = jsonModules.getJSONObject(i);

				int iType = jsonItem.getInt("type");
				if (checkTypeExist(appList.lModules, iType)) {
					continue;
				}
				JSONArray jsonModuleItem = jsonItem.getJSONArray("detail");

				GlobalListModuleDataStruct moduleItem = new GlobalListModuleDataStruct(
						iType, jsonModuleItem);
				appList.lModules.add(moduleItem);
			}
		} catch (Exception e) {
		}

		try {
			for (int i = 0; i < jsonApps.length(); i++) {
				JSONObject jsonItem = jsonApps.getJSONObject(i);

				int iSpreadId = JsonUtils.getInt(jsonItem, "spread_id");
				int iSortId = JsonUtils.getInt(jsonItem, "sort");
				String strSpreadIcon = JsonUtils.getString(jsonItem,
						"icon_address");
				String strSpreadName = JsonUtils.getString(jsonItem,
						"spread_name");
				long lStartTime = JsonUtils.getLong(jsonItem, "start_time");
				long lEndTime = JsonUtils.getLong(jsonItem, "expires_time");
				String strAddress = JsonUtils.getString(jsonItem,
						"extension_place");
				String strCircle = JsonUtils.getString(jsonItem, "add_time");
				int iAwardGold = JsonUtils.getInt(jsonItem, "reward_money");
				int iState = JsonUtils.getInt(jsonItem, "spread_status");
				int iBycode=JsonUtils.getInt(jsonItem, "bycode");

				SpreadListItemDataStruct appItem = new SpreadListItemDataStruct(
						iSpreadId, iSortId, strSpreadIcon, strSpreadName,
						lStartTime, lEndTime, strAddress, strCircle,
						iAwardGold, iState,iBycode);
				appList.lSpreadItems.add(appItem);
			}
		} catch (Exception e) {
		}

		return appList;
	}
}
