/*
 * Holds the app list screen's data as module blocks followed by app items, addressed as one flat
 * position range with modules first. from builds an instance from two JSON arrays; it keeps only
 * the first module of each type, and a parse error ends a loop while keeping what was already
 * parsed. setData merges both parts from another instance, addData merges only apps, and
 * getAppItem maps a flat position back into the app list.
 */
package com.oblevik.yqtui.app.bean;

import com.oblevik.yqtui.global.bean.GlobalListModuleDataStruct;
import com.oblevik.yqtui.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListDataStruct {

	public List<GlobalListModuleDataStruct> lAppModules;
	public List<AppListAppItemDataStruct> lAppItems;

	public AppListDataStruct() {
		this.lAppModules = new ArrayList<GlobalListModuleDataStruct>();
		this.lAppItems = new ArrayList<AppListAppItemDataStruct>();
	}

	public Boolean isNull() {
		return (lAppModules.size() == 0 && lAppItems.size() == 0);
	}

	public int getSize() {
		return lAppModules.size() + lAppItems.size();
	}

	public int getAppSize() {
		return lAppItems.size();
	}

	/**
	 * Sort index of the last app, or 0 when there are no apps.
	 */
	public int getAppSort() {
		if (lAppItems == null || lAppItems.size() == 0) {
			return 0;
		} else {
			return lAppItems.get(lAppItems.size() - 1).iSortIndex;
		}
	}

	public void clear() {
		if (lAppModules != null) {
			lAppModules.clear();
		}

		if (lAppItems != null) {
			lAppItems.clear();
		}
	}

	public void setData(AppListDataStruct appData) {
		// Both setData and addData append, so replacing the data needs a clear call first.
		if (appData.lAppModules != null && appData.lAppModules.size() > 0) {
			this.lAppModules.addAll(appData.lAppModules);
		}
		if (appData.lAppItems != null && appData.lAppItems.size() > 0) {
			this.lAppItems.addAll(appData.lAppItems);
		}
	}

	/** 添加数据，不对模块数据作处理 */
	public void addData(AppListDataStruct appData) {
		if (appData.lAppItems != null && appData.lAppItems.size() > 0) {
			this.lAppItems.addAll(appData.lAppItems);
		}
	}

	public AppListAppItemDataStruct getAppItem(int position) {
		// Module positions have no app item and return null; e.g. with 3 modules, position 3 is
		// lAppItems index 0.
		if (position < lAppModules.size()) {
			return null;
		} else {
			return lAppItems.get(position - lAppModules.size());
		}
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

	public static AppListDataStruct from(JSONArray jsonMouldes,
			JSONArray jsonApps) {
		final AppListDataStruct appList = new AppListDataStruct();

		try {
			// Any failure in a module entry, such as a missing type or detail key, ends this loop;
			// modules already added are kept and app parsing still runs.
			for (int i = 0; i < jsonMouldes.length(); i++) {
				final JSONObject jsonItem = jsonMouldes.getJSONObject(i);
				final int iType = jsonItem.getInt("type");

				if (AppListDataStruct.checkTypeExist(appList.lAppModules, iType)) {
					continue;
				}

				final JSONArray jsonModuleItem = jsonItem
						.getJSONArray("detail");
				final GlobalListModuleDataStruct moduleItem = new GlobalListModuleDataStruct(
						iType, jsonModuleItem);
				appList.lAppModules.add(moduleItem);
			}
		} catch (Exception e) {
		}

		try {
			// Any exception, such as a non-numeric size thrown by the item constructor, ends this
			// loop, keeping the apps already added.
			for (int i = 0; i < jsonApps.length(); i++) {
				final JSONObject jsonItem = jsonApps.getJSONObject(i);

				final int iAppId = JsonUtils.getInt(jsonItem, "app_id");
				final int iSortId = JsonUtils.getInt(jsonItem, "sort");
				final String strAppName = JsonUtils.getString(jsonItem,
						"app_name");
				final String strAppIcon = JsonUtils.getString(jsonItem,
						"icon_address");
				final String strAppBrief = JsonUtils.getString(jsonItem,
						"brief");
				final String strSize = JsonUtils.getString(jsonItem, "size");
				final String strAppPackage = JsonUtils.getString(jsonItem,
						"package_name");
				final int iAwardGold = JsonUtils.getInt(jsonItem, "award_gold");
				final int iDownloadTimes = JsonUtils.getInt(jsonItem,
						"down_times");

				final AppListAppItemDataStruct appItem = new AppListAppItemDataStruct(
						iAppId, iSortId, strAppName, strAppIcon, strAppBrief,
						strSize, strAppPackage, iAwardGold, iDownloadTimes);

				appList.lAppItems.add(appItem);
			}
		} catch (Exception e) {
		}

		return appList;
	}
}
