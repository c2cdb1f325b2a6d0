/*
 * Backs a list of spread items, each row showing icon, name, owner with a credit badge, verify
 * counts and a status button. getView builds a row once through initSpreadView, caching its views
 * in a SpreadHolder stored as the view's default tag. It then rebinds the row on every call
 * through setSpreadViewData. Tapping a row either opens the spread's detail screen or, when
 * bSelect is true, returns the chosen spread id and title as the Activity result and finishes it.
 * Every click goes through the bClickable gate, which setbClickable can change at any time.
 */
package com.oblevik.yqtui.team.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.spread.activity.SpreadShanghuRequestActivity;
import com.oblevik.yqtui.team.activity.VerifyCodeCheckActivity1;
import com.oblevik.yqtui.team.activity.VerifyGroupSearchActivity;
import com.oblevik.yqtui.team.bean.VerifySpreadDataStruct;
import com.oblevik.yqtui.utils.IntentOpre;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.List;

public class MainTeamListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int iWidth;
    /**
     * When true, a row tap returns the chosen spread to the calling Activity instead of opening
     * its detail screen.
     */
    private Boolean bSelect=false;//是否为选择
	private List<VerifySpreadDataStruct> spreadData;
    /**
     * Passed through unchanged as the "d" extra when the verify button opens
     * VerifyCodeCheckActivity1.
     */
    private String d;
    /**
     * Read inside the click listeners at tap time, not at bind time, so toggling it takes effect
     * on rows already on screen without a rebind.
     */
    private Boolean bClickable=true;//是否可以继续点击

	public MainTeamListAdapter(Context context, List<VerifySpreadDataStruct> spreadData, Boolean bSelect,String d){
		this.spreadData = spreadData;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.iWidth = yqtuiApplication.SCREEN_WIDTH;
		this.bSelect=bSelect;
        this.d=d;
	}

	/**
	 * Inflates a header row whose two entries launch the group search screen and the merchant
	 * request screen with plain intents carrying no extras.
	 */
	private void addHeadView(){
		View rootView=LayoutInflater.from(mContext).inflate(R.layout.verify_list_item_message, null);
		LinearLayout llMessageContent=(LinearLayout) rootView.findViewById(R.id.verify_message_content);
		llMessageContent.setVisibility(View.VISIBLE);
		RelativeLayout relGroupSearch = (RelativeLayout) rootView.findViewById(R.id.verify_list_item_message_group);
		RelativeLayout relGroupReq = (RelativeLayout) rootView.findViewById(R.id.verify_list_item_message_request);
		
		relGroupSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, VerifyGroupSearchActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		// 商户申请
		relGroupReq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SpreadShanghuRequestActivity.class);
				mContext.startActivity(intent);
			}
		});
	}
	
	@Override
	public int getCount() {
		// spreadData must be non-null; an empty list yields zero rows.
		return spreadData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the data object, so callers must index spreadData themselves
		// to get the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 得到item的类型是一个message还是一个spread
	@Override
	public int getItemViewType(int position) {
		// Constant 1, so every row takes the spread branch in getView and the message branch (type
		// 0) is not reached while this holds.
		int iType = 1;
		return iType;
	}

	// 得到所有的类型的item的总数
	@Override
	public int getViewTypeCount() {
		// Must be at least the number of distinct values getItemViewType can return; if type 0
		// were ever returned, this would have to become 2 or recycled rows of the wrong layout
		// would be handed back.
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int iType = getItemViewType(position);

		// Inflation happens only for a fresh row; recycled rows already carry their holder tag.
		if (convertView == null) {
			switch (iType) {
			case 0:
				convertView = initMessageView();
				break;

			case 1:
				convertView = initSpreadView(convertView);
				break;
			}
		}

		// Binding runs on every call, fresh or recycled, so each visual property must be reset
		// here or a recycled row keeps the previous item's state.
		switch (iType) {
		case 0:
			setMessageViewData(convertView);
			break;

		case 1:
			setSpreadViewData(convertView, position);
			break;
		}
		return convertView;
	}

	private View initMessageView() {
		return mInflater.inflate(R.layout.verify_list_item_message, null);
	}

	private void setMessageViewData(View convertView) {
		// 小组搜索
		RelativeLayout layout = (RelativeLayout) convertView
				.findViewById(R.id.verify_list_item_message_group);
		RelativeLayout layout1 = (RelativeLayout) convertView.findViewById(R.id.verify_list_item_message_request);
	}

	/**
	 * The holder goes in the default tag, while the row position uses the R.id.tag_first keyed
	 * tag, so the two do not overwrite each other.
	 */
	private View initSpreadView(View convertView) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.verify_main_list_item,
					null);
			SpreadHolder holder = new SpreadHolder();
			holder.itemDivide = convertView.findViewById(R.id.item_divide);
			holder.imgThumb = (ImageView) convertView
					.findViewById(R.id.verify_main_list_item_spread_thumb);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.verify_main_list_item_spread_title);
			holder.tvOwnerName = (TextView) convertView
					.findViewById(R.id.verify_main_list_item_owner_value);
			holder.tvByCode = (TextView) convertView
					.findViewById(R.id.verify_main_list_item_bycode);
			holder.imgAuthStatus = (ImageView) convertView.findViewById(R.id.img_auth_status);
			holder.tvState = (TextView) convertView
					.findViewById(R.id.verify_main_list_item_state);

			convertView.setTag(holder);
		}

		return convertView;
	}

	private void setSpreadViewData(View convertView, final int iPosition) {
		SpreadHolder holder = (SpreadHolder) convertView.getTag();

		VerifySpreadDataStruct spreadItem = spreadData.get(iPosition);

		int iIndex = iPosition;
		// The divider's visibility is reset on every bind because the row may be recycled.
		holder.itemDivide.setVisibility(View.VISIBLE);
		yqtuiApplication.imageLoader.displayImage(spreadItem.strSpreadIcon,
				holder.imgThumb, yqtuiApplication.options);
		holder.tvTitle.setText(spreadItem.strSpreadName);
		holder.tvOwnerName.setText(spreadItem.strParentUserName);
		// The owner text is read back from the TextView and compared with the literal "无", which
		// hides the badge. Otherwise the badge is chosen by iCreditType 0, 1 or 2; any other value
		// leaves whatever image the recycled view last showed.
		if (holder.tvOwnerName.getText().toString().equals("无")) {
			holder.imgAuthStatus.setVisibility(View.GONE);
		}else {
			holder.imgAuthStatus.setVisibility(View.VISIBLE);
			switch (spreadItem.iCreditType) {
			case 0:
				holder.imgAuthStatus
						.setImageResource(R.drawable.not_certified);
				break;

			case 1:
				holder.imgAuthStatus
						.setImageResource(R.drawable.enterprise_certification);
				break;

			case 2:
				holder.imgAuthStatus
						.setImageResource(R.drawable.personal_authentication);
				break;
			}
		}
		
		// Status 1 shows today and total counts with an active white-on-colour verify button.
		// Status 2 shows the "新增" label with a disabled button. Any other status shows a disabled
		// button, with the label picked by iByCode.
		if (spreadItem.iSpreadStatus == 1) {
			holder.tvByCode.setText("今日数据:"
					+ String.valueOf(spreadItem.iVerifyToday) + " | 全部数据:"
					+ String.valueOf(spreadItem.iVerifyTotal));
			holder.tvState.setText("验证");
			holder.tvState.setTextColor(Color.WHITE);
			holder.tvState.setBackgroundResource(R.drawable.main_circle_bg);
			holder.tvState.setClickable(true);
			// The extras are read from spreadData at tap time, using the position captured when
			// this row was bound.
			holder.tvState.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (bClickable) {
						Intent intent = new Intent();
						intent.putExtra("spread_id",
								spreadData.get(iPosition).iSpreadId);
						intent.putExtra("title",
								spreadData.get(iPosition).strSpreadName);
						intent.putExtra("my_today",
								spreadData.get(iPosition).iMyToday);
                        intent.putExtra("d", d);
						intent.setClass(mContext, VerifyCodeCheckActivity1.class);
						mContext.startActivity(intent);
					}
				}
			});
		} else if (spreadItem.iSpreadStatus == 2) {
			holder.tvByCode.setText("新增数据:"
					+ String.valueOf(spreadItem.iVerifyToday) + " | 全部数据:"
					+ String.valueOf(spreadItem.iVerifyTotal));
			holder.tvState.setText("无验证");
			holder.tvState.setTextColor(mContext.getResources().getColor(R.color.app_title_desc));
			holder.tvState.setBackgroundResource(R.drawable.main_circle_bg_white);
			// A recycled row may still hold the listener set for status 1; making the view
			// non-clickable stops that listener from firing.
			holder.tvState.setClickable(false);
			
		} else {
			if (spreadItem.iByCode == 1) {
				holder.tvByCode.setText("今日数据:"
						+ String.valueOf(spreadItem.iVerifyToday) + " | 全部数据:"
						+ String.valueOf(spreadItem.iVerifyTotal));
			} else {
				holder.tvByCode.setText("新增数据:"
						+ String.valueOf(spreadItem.iVerifyToday) + " | 全部数据:"
						+ String.valueOf(spreadItem.iVerifyTotal));
			}
			holder.tvState.setText("已结束");
			holder.tvState.setTextColor(mContext.getResources().getColor(R.color.app_title_desc));
			holder.tvState.setBackgroundResource(R.drawable.main_circle_bg_white);
			holder.tvState.setClickable(false);
		}
		// The position is stored on the view rather than captured, so the row listener reads
		// whichever position the view was last bound to. For example, a view recycled from
		// position 3 to 7 has its tag rebound to 7.
		convertView.setTag(R.id.tag_first, iIndex);
		convertView.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unused")
			@Override
			public void onClick(View v) {
				if(bClickable) {
				int iPosition = (Integer) v.getTag(R.id.tag_first);
				// A copy is built from the tapped item. Address, add time, end time and today
				// count are not constructor arguments, so they are copied separately below. Only
				// iSpreadId and strSpreadName are read afterwards.
				final VerifySpreadDataStruct newItem = new VerifySpreadDataStruct(
						spreadData.get(iPosition).iSort,
						spreadData.get(iPosition).iSpreadId,
						spreadData.get(iPosition).strSpreadIcon,
						spreadData.get(iPosition).strSpreadName,
						spreadData.get(iPosition).strParentUserName,
						spreadData.get(iPosition).iTeamScale,
						spreadData.get(iPosition).iSpreadStatus,
						spreadData.get(iPosition).iByCode,
						spreadData.get(iPosition).strTeamNumber,
						spreadData.get(iPosition).iCreditType,
						spreadData.get(iPosition).iVerifyToday,
						spreadData.get(iPosition).iVerifyTotal,
						spreadData.get(iPosition).iRewardMoney);
				newItem.strSpreadAddress = spreadData.get(iPosition).strSpreadAddress;
				newItem.strAddTime=spreadData.get(iPosition).strAddTime;
				newItem.lEndTime=spreadData.get(iPosition).lEndTime;
                newItem.iMyToday=spreadData.get(iPosition).iMyToday;

				if(!bSelect) {
					// 跳转至详情
					IntentOpre.startSpreadDetail(mContext, newItem.iSpreadId);
				}else{
					// Select mode casts mContext to Activity, so in this mode the adapter must be
					// built with an Activity context. The result carries the "spread_id" and
					// "spread_title" extras.
					Intent intent=new Intent();
					intent.putExtra("spread_id", newItem.iSpreadId);
					intent.putExtra("spread_title", newItem.strSpreadName);
					((Activity)mContext).setResult(Activity.RESULT_OK, intent);
					((Activity)mContext).finish();
				}
			}}
		});
	}

	/**
	 * Caches the row's child views so rebinding avoids repeated findViewById lookups.
	 */
	private class SpreadHolder {
		View itemDivide;
		ImageView imgThumb;
		TextView tvTitle;// 应用title
		TextView tvOwnerName;// 应用拥有者
		TextView tvByCode;// 验证数据信息
		ImageView imgAuthStatus;// 认证状态
		TextView tvState;// 审核状态
	}

    /**
     * Enables or disables all row and verify-button taps at once, without a notifyDataSetChanged.
     */
    public void setbClickable(Boolean bClickable){
        this.bClickable=bClickable;
    }
}
