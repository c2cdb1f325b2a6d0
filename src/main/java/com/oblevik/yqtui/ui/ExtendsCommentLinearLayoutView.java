/*
 * Lays out string tags in wrapping rows. Each string becomes a tag_item view, and the views are
 * packed into horizontal rows; a new row starts when the next tag would not fit the measured
 * width. The first setData waits for a pre-draw to learn the width, and later calls rebuild at
 * once. Tapping a tag removes it from the list and rebuilds when editing is enabled, then reports
 * its index to onDeleteClick if that is set.
 */
package com.oblevik.yqtui.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;
import com.oblevik.yqtui.yqtuiApplication;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ExtendsCommentLinearLayoutView extends LinearLayout {
    private Context mContext;

    /**
     * The pixel width of this view, captured on the first pre-draw; rows are filled against it.
     */
    private int iWidth = 0;
    private Boolean bHasMeasured = false;
    private Boolean bEditAble = true;

    private List<String> lData;

    public ExtendsCommentLinearLayoutView(Context context) {
        super(context);
        mContext = context;
    }

    public ExtendsCommentLinearLayoutView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    public void setEditEnable(Boolean bEnable) {
        bEditAble = bEnable;
    }

    /**
     * Keeps a reference to the caller's list, so tag deletions remove entries from that same list.
     */
    public void setData(List<String> lData) {
        this.lData = lData;
        initView();
    }

    public void setData(String data) {
        lData = new ArrayList<String>();
        lData.add(data);
        initView();
    }

    //接口定义
    public interface OnDeleteInterface {
        void onDeleteItem(int position);
    }
    private OnDeleteInterface onDeleteClick;

    private void initView() {

        // The width is unknown until layout, so rows are built on the first pre-draw. bHasMeasured
        // limits this to once; later setData calls rebuild the rows at once with the known width.
        if (bHasMeasured) {
            updateReceiverContent();
            return;
        }
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!bHasMeasured) {
                    int iViewWidth = getWidth();
                    iWidth = iViewWidth;

                    updateReceiverContent();

                    bHasMeasured = true;
                }
                // Returning true lets the frame draw. The listener stays registered but does
                // nothing after the first pass.
                return true;
            }
        });
    }

    private void updateReceiverContent() {
        removeAllViews();

        if(lData != null) {
            int iAddWidth = 0;
            // One row is added before the loop, so an empty list still leaves a single empty row.
            LinearLayout linearItem = newLayout();
            addView(linearItem);
            for (int i = 0; i < lData.size(); i++) {

                View view = newReceiverItem(i, lData.get(i));
                // A spec of 0 is MeasureSpec.UNSPECIFIED on both axes, so the measured width is
                // the tag's natural width.
                view.measure(0, 0); //自己计算所占view的位置
                int iItemWidth = view.getMeasuredWidth();
                //若已添加的接收人宽度 + 需要添加新增人宽度 < 剩余宽度，则添加
                if (iAddWidth + iItemWidth + 10 < iWidth) {
                    if (bEditAble || i == 0) {
                    }
                    linearItem.addView(view);
                    iAddWidth += iItemWidth + 10;
                }
                else {
                    linearItem = newLayout();
                    addView(linearItem);
                    linearItem.addView(view);
                    iAddWidth = iItemWidth + 10;
                }
            }
        }
    }

    private LinearLayout newLayout() {
        LinearLayout linearItem = new LinearLayout(mContext);
        LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        linearItem.setOrientation(HORIZONTAL);
        linearItem.setLayoutParams(param);
        return linearItem;
    }

    private void addDivider(LinearLayout parent) {
        TextView tvDivider = new TextView(mContext);
        LinearLayout.LayoutParams lParma = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, yqtuiApplication.dip2px(20));
        tvDivider.setLayoutParams(lParma);
        tvDivider.setGravity(Gravity.CENTER_VERTICAL);
        tvDivider.setText(",");
        tvDivider.setTextColor(Color.BLACK);
        parent.addView(tvDivider);
    }

    private void deleteItem(int index) {
        // Indices at or past the end are ignored, but the rows are still rebuilt.
        if(index < lData.size()) {
            lData.remove(index);
        }
        updateReceiverContent();
    }

    private View newReceiverItem(int iIndex, String strContent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tag_item, null, false);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the index set at creation. Each removal rebuilds and re-tags all
                // views, so the index always matches the shortened list.
                int index = Integer.parseInt(view.getTag().toString());
                if (bEditAble) {
                    deleteItem(index);
                }
                // This runs even when editing is disabled, so a listener also sees taps on tags
                // that are not removed.
                if (onDeleteClick != null) onDeleteClick.onDeleteItem(index);
            }
        });
        view.setTag(iIndex);
        TextView tvName = (TextView)view.findViewById(R.id.tag_item_name);
        tvName.setText(strContent);
        tvName.setTextSize(14);
        LayoutParams lPram = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the item at index 0 has no left margin. Every other tag gets 10 on the left,
        // including the first tag of a wrapped row.
        if (iIndex == 0) {
            lPram.setMargins(0, 0, 0, 5);
        }
        else {
            lPram.setMargins(10, 0, 0, 5);
        }
        view.setLayoutParams(lPram);

        return view;
    }
}
