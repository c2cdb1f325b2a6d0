/*
 * Shows a form of labelled rows, each backed by a map in the list, where a row is either a
 * read-only value with a more arrow or an EditText. Edits flow back into the maps through one
 * TextWatcher shared by every EditText. Each bind tags the EditText with its position, and the
 * watcher reads the tag of the focused view to pick the map whose "value" it overwrites. Because
 * rows are recycled, every bind resets the divider, visibility, filters and text so nothing
 * carries over from another position.
 */
package com.oblevik.yqtui.my.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblevik.yqtui.R;

import java.util.List;
import java.util.Map;

public class MyAuthFragment1Adapter extends BaseAdapter{
	private List<Map<String,Object>> lData;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public MyAuthFragment1Adapter(Context context, List<Map<String,Object>> lData){
		this.lData = lData;
		mInflater = LayoutInflater.from(context);
		mContext = context;
	}

	public int getCount() {
		return lData.size();
	}

	public Object getItem(int position) {
		return lData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each map must hold non-null "title", "value", "is_divider" and "edit", plus "hint" and
	 * "editable" when "edit" is true. The Boolean casts unbox, so a missing flag throws
	 * NullPointerException.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.my_auth_fragment1_list_item, null);
			
			holder = new ViewHolder();
			holder.viewDivider = (View)convertView.findViewById(R.id.view_divider);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.my_auth_fragment1_list_item_title);
			holder.edContent = (EditText)convertView.findViewById(R.id.my_auth_fragment1_list_item_edit_value);
			// The watcher is attached only once, when the row is created, so a recycled EditText
			// keeps one listener instead of gaining another on each bind.
			holder.edContent.addTextChangedListener(textListener);
			holder.tvValue = (TextView)convertView.findViewById(R.id.my_auth_fragment1_list_item_text_value);
			holder.imgMore = (ImageView)convertView.findViewById(R.id.my_auth_fragment1_list_item_more);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		Map<String,Object> mItem = lData.get(position);
		
		holder.tvTitle.setText(mItem.get("title").toString());
		
		String strValue = mItem.get("value").toString();
		Boolean bDivider = (Boolean)mItem.get("is_divider");
		Boolean bEdit = (Boolean)mItem.get("edit");
		
		// The watcher reads this tag to find which map to update, so it must stay an Integer index
		// into lData. It is set before setText below, which fires the watcher.
		holder.edContent.setTag(Integer.valueOf(position));

		if(bDivider)
			holder.viewDivider.setVisibility(View.VISIBLE);
		else
			holder.viewDivider.setVisibility(View.GONE);
		
		if(!bEdit){
			holder.edContent.setVisibility(View.GONE);
			
			holder.tvValue.setVisibility(View.VISIBLE);
			holder.tvValue.setText(strValue);
			
			holder.imgMore.setVisibility(View.VISIBLE);
		}else{
			holder.edContent.setVisibility(View.VISIBLE);
			
			String strHint = mItem.get("hint").toString();
			holder.edContent.setHint(strHint);
			
			Boolean bEditable = (Boolean)mItem.get("editable");
			holder.edContent.setEnabled(bEditable);
			
			// Setting an empty filter array removes the digit filter that a recycled view may
			// still carry from position 5 or 6.
			if(position != 5 && position != 6){//其他行不限制输入
				holder.edContent.setFilters(new InputFilter[]{ });
			}else{//第5、6行只允许输入数字和x/X
				holder.edContent.setFilters(new InputFilter[]{
						new InputFilter(){
							@Override
							public CharSequence filter(CharSequence source, int start,
									int end, Spanned dest, int dstart, int dend) {
								// Any disallowed character rejects the whole inserted chunk.
								// Pasting "12a" returns "" and inserts nothing, while "12x"
								// returns null and is kept as typed.
								for(int i=start; i<end; i++){
									if(!Character.isDigit(source.charAt(i)) && 'x' != source.charAt(i) && 'X' != source.charAt(i))
										return "";
								}
								return null;
							}
						},
						
				});
			}
			
			// setText also fires the shared watcher. The watcher acts on whichever EditText holds
			// focus, not necessarily this one; a recycled focused view already carries this row's tag.
			holder.edContent.setText(strValue);
			
			holder.tvValue.setVisibility(View.GONE);
			
			holder.imgMore.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private class ViewHolder{
		View viewDivider;
		TextView tvTitle;
		EditText edContent;
		TextView tvValue;
		ImageView imgMore;
	}
	
	private TextWatcher textListener = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		public void afterTextChanged(Editable s){
			View view = ((Activity)mContext).getCurrentFocus();

			// The exact-class check skips EditText subclasses. The tag cast assumes the Integer
			// set in getView.
			if(view!=null && view.getClass() == EditText.class){
				EditText editView = (EditText)view;
				if(editView!=null && editView.getTag()!=null){
					int iPos = (Integer)editView.getTag();
					Map<String,Object> mItem = lData.get(iPos);
					mItem.put("value", editView.getText().toString());
				}
			}
		}
	};
}
