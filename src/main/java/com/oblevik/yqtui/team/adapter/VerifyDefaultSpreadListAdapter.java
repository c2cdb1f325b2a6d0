/*
 * Fills a popup list from which the user picks the default spread. Each row shows the icon, name
 * and today's verify count, plus a check image reflecting iIsDefaut. Tapping a row dismisses the
 * popup passed to the constructor and starts LoadDefaultSpreadChangeAsyncTask for that spread's
 * id. The task's callback either posts a XieyiAuthSucced event on EventBus for subscribers to
 * refresh, or shows the returned message in a toast; the adapter itself never updates its list.
 */
package com.oblevik.yqtui.team.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.global.event.XieyiAuthSucced;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.team.bean.VerifyDefaultSpreadSwitchStruct;
import com.oblevik.yqtui.team.task.LoadDefaultSpreadChangeAsyncTask;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.yqtuiApplication;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VerifyDefaultSpreadListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow popwin;
	private List<VerifyDefaultSpreadSwitchStruct> defaultSpreadSwitchDatas;

	public VerifyDefaultSpreadListAdapter(Context mContext, List<VerifyDefaultSpreadSwitchStruct> datas, PopupWindow popwin) {
		this.mContext = mContext;
		this.defaultSpreadSwitchDatas = datas;
		this.mInflater = LayoutInflater.from(mContext);
		this.popwin = popwin;
	}

	@Override
	public int getCount() {
		return defaultSpreadSwitchDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is allocated on every call. It is filled only when a row is inflated, and
		// is replaced by the tagged holder when the view is recycled.
		SpreadHolder holder = new SpreadHolder();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.verify_main_list_item, null);
			holder.llItem = (LinearLayout) convertView.findViewById(R.id.main_list_item_ll);
			holder.imgThumb = (ImageView) convertView.findViewById(R.id.verify_main_list_item_spread_thumb);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.verify_main_list_item_spread_title);
			holder.tvDataToday = (TextView) convertView.findViewById(R.id.verify_main_list_item_bycode);
			holder.tvState = (TextView) convertView.findViewById(R.id.verify_main_list_item_state);
			holder.imgIsChecked = (ImageView) convertView.findViewById(R.id.verify_main_list_item_switch_img);
			convertView.setTag(holder);
		}else{
			holder = (SpreadHolder) convertView.getTag();
		}

		VerifyDefaultSpreadSwitchStruct spreadItem = defaultSpreadSwitchDatas.get(position);

		// The icon field holds a relative path, so Constants.HOST_NAME is prefixed to form the
		// full image address.
		yqtuiApplication.imageLoader.displayImage(Constants.HOST_NAME+spreadItem.strSpreadIcon, holder.imgThumb, yqtuiApplication.options);
		holder.tvTitle.setText(spreadItem.strSpreadName);
		holder.tvDataToday.setText("今日数据:" + String.valueOf(spreadItem.iVerifyToday));
		// The layout is shared with the main list, so its status button is hidden here and the
		// switch image is shown in its place.
		holder.tvState.setVisibility(View.GONE);
		holder.imgIsChecked.setVisibility(View.VISIBLE);
		// 0 shows the unselected image; any other value shows the selected one.
		if(spreadItem.iIsDefaut == 0){
			holder.imgIsChecked.setImageResource(R.mipmap.build_team_btn_choice_def);
		}else{
			holder.imgIsChecked.setImageResource(R.mipmap.build_team_btn_choice_sel);
		}
		holder.llItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// resultCode 1 counts as success. Any other code shows the task's message as a
				// toast, and the list is not changed either way.
				INotifyCommon spreadChangeListener = new INotifyCommon() {
					@Override
					public void notifyChange(int resultCode, String strMessage) {
						if(resultCode == 1) {

							//发送修改成功通知
							EventBus.getDefault().post(new XieyiAuthSucced());
						}else{
							Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
						}
					}
				};
				LoadDefaultSpreadChangeAsyncTask spreadChangeAsyncTask = new LoadDefaultSpreadChangeAsyncTask(spreadChangeListener,defaultSpreadSwitchDatas.get(position).iSpreadId);
				// The popup closes before the task starts, so it is gone regardless of whether the
				// change succeeds.
				popwin.dismiss();
				spreadChangeAsyncTask.execute();
			}
		});

		// The position is also stored on the row under R.id.tag_first.
		convertView.setTag(R.id.tag_first, position);

		return convertView;
	}

	public final class SpreadHolder{
		LinearLayout llItem; // 整个item
		ImageView imgThumb; // 应用图标
		TextView tvTitle;// 应用标题
		TextView tvDataToday; // 今日数据
		TextView tvState;// 应用状态
		ImageView imgIsChecked; // 是否被选中
	}
}
