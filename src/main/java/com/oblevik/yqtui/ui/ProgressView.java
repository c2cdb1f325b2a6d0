/*
 * Full-size overlay that covers its content while loading. It switches between a spinner, an error
 * or empty message with an optional image, and hidden. The three-argument constructor, which the
 * two-argument one also reaches, inflates ui_loading and caches the spinner, logo and message
 * views. Each state method then sets the visibility and text of the overlay and those views.
 * Tapping a clickable message, or calling reload, returns to the spinner and reports through
 * OnLoadProgressListener.onRetry so the owner can load again.
 */
package com.oblevik.yqtui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;

public class ProgressView extends RelativeLayout {
	private static final String TAG = ProgressView.class.getSimpleName();
	private LinearLayout linearProgressContent;
	private ProgressBar imgLoadding;
	private ImageView imgLogo;
	private TextView tvError;
	private OnLoadProgressListener loadListener;

	private Context context;
	private Animation loadAnim;

	/**
	 * Inflates nothing, so the child views stay null. The state methods and isShowing
	 * need one of the other constructors.
	 */
	public ProgressView(Context context) {
		super(context);
		this.context = context;
	}
    public ProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
	}
	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// The layout is inflated without a parent, so its layout params are set here to fill this
		// view.
		linearProgressContent = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ui_loading,null);
		RelativeLayout.LayoutParams progressLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		linearProgressContent.setLayoutParams(progressLp);
		initView();
		this.addView(linearProgressContent);
		// Returning true consumes every touch, so taps cannot reach views under the overlay while
		// it shows.
		linearProgressContent.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		startAnim(context);
	}
	private void initView(){
		imgLoadding = (ProgressBar)linearProgressContent.findViewById(R.id.ui_loading_state_progress);
		imgLogo = (ImageView)linearProgressContent.findViewById(R.id.ui_loading_state_logo);
		tvError = (TextView)linearProgressContent.findViewById(R.id.ui_loading_state_error);
		tvError.setOnClickListener(new OnClickListener() {
			// onRetry runs before the spinner is shown, so any state the listener sets
			// synchronously is overwritten by the three lines that follow.
			@Override
			public void onClick(View v) {
				if(loadListener != null) {
					loadListener.onRetry();
				}
				tvError.setVisibility(View.GONE);
				imgLoadding.setVisibility(View.VISIBLE);
				imgLogo.setVisibility(View.GONE);
			}
		});
	}
	private void startAnim(Context context) {
		loadAnim = AnimationUtils.loadAnimation(context, R.anim.loading);
		LinearInterpolator lin = new LinearInterpolator();
		loadAnim.setInterpolator(lin);
	}
    /**
     * Hides the whole overlay but leaves child visibility as it was, so the next state method must
     * set it again.
     */
    public void loadSuccess() {
		linearProgressContent.setVisibility(View.GONE);
	}
	public void loadError() {
		linearProgressContent.setVisibility(View.VISIBLE);
		imgLoadding.setVisibility(View.GONE);
		imgLogo.setVisibility(View.GONE);
		tvError.setVisibility(View.VISIBLE);
		tvError.setClickable(true);
		tvError.setText(R.string.progress_view_error);
	}
	public void setNoData() {
		linearProgressContent.setVisibility(View.VISIBLE);
		imgLoadding.setVisibility(View.GONE);
		imgLogo.setVisibility(View.GONE);
		imgLogo.setImageResource(R.mipmap.empty_state);
		tvError.setVisibility(View.VISIBLE);
		tvError.setClickable(true);
		tvError.setText(R.string.progress_view_nodata);
	}
	/**
	 * Same as setNoData(), but the message is passed in as text.
	 */
	public void setNoData(String str) {
		linearProgressContent.setVisibility(View.VISIBLE);
		imgLoadding.setVisibility(View.GONE);
		imgLogo.setVisibility(View.GONE);
		imgLogo.setImageResource(R.mipmap.empty_state);
		tvError.setVisibility(View.VISIBLE);
		tvError.setClickable(true);
		tvError.setText(str);
	}
	public void setNoNetwork() {
		linearProgressContent.setVisibility(View.VISIBLE);
		imgLoadding.setVisibility(View.GONE);
		imgLogo.setImageResource(R.mipmap.no_wifi_icon);
		tvError.setVisibility(View.VISIBLE);
		tvError.setText(R.string.progress_view_offline);
        // The error text is not clickable here; the error and empty states make it clickable
        // again. imgLogo visibility is left unchanged.
        tvError.setClickable(false);
	}
    /**
     * Unlike a tap on the message, this switches the views to the spinner before calling onRetry,
     * so a state the callback sets synchronously stays.
     */
    public void reload() {
        linearProgressContent.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.GONE);
        imgLoadding.setVisibility(View.VISIBLE);
        imgLogo.setVisibility(View.GONE);
        if(loadListener != null) {
            loadListener.onRetry();
        }
    }
	/**
	 * Takes the message as a string resource id and leaves the logo image unchanged.
	 */
	public void setNoData(int iResId) {
		linearProgressContent.setVisibility(View.VISIBLE);
		imgLoadding.setVisibility(View.GONE);
		imgLogo.setVisibility(View.GONE);
		tvError.setVisibility(View.VISIBLE);
		tvError.setClickable(true);
		tvError.setText(iResId);
	}
	/**
	 * Shows the team_people_bj image beside the text; the overload below takes the image resource
	 * instead.
	 */
	public void setNoFriend(String text) {
		linearProgressContent.setVisibility(View.VISIBLE);
		imgLoadding.setVisibility(View.GONE);
		imgLogo.setImageResource(R.mipmap.team_people_bj);
		imgLogo.setVisibility(View.VISIBLE);
		tvError.setVisibility(View.VISIBLE);
		tvError.setClickable(true);
		tvError.setText(text);
	}
    public void setNoFriend(String text,int imgId) {
        linearProgressContent.setVisibility(View.VISIBLE);
        imgLoadding.setVisibility(View.GONE);
        imgLogo.setImageResource(imgId);
        imgLogo.setVisibility(View.VISIBLE);
        tvError.setVisibility(View.VISIBLE);
        tvError.setClickable(true);
        tvError.setText(text);
    }
	public Boolean isShowing() {
		// The overlay shows while its content is visible.
		return linearProgressContent.getVisibility() == View.VISIBLE;
	}
	/**
	 * Null is allowed, and retries then only change the views.
	 */
	public void setOnLoadProgressListener(OnLoadProgressListener loadListener) {
		this.loadListener = loadListener;
	}
	public interface OnLoadProgressListener {
		void onRetry();
	}
	private void clearImg() {
		imgLogo.setVisibility(View.GONE);
	}
}
