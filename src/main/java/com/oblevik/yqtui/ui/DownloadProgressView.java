/*
 * Wraps the custom_download_progress layout to show a download's speed, a downloaded/total size
 * line and a progress bar. Call setFileSize before updateProgressStatus, since each update appends
 * the stored total after a slash.
 */
package com.oblevik.yqtui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblevik.yqtui.R;

import java.text.DecimalFormat;

public class DownloadProgressView extends RelativeLayout {

    private TextView tvFileSize;
    private TextView tvSpeed;
    private ProgressBar pgDownload;

    private Context mContext;

    private String strFileSize;

    /**
     * The (context, attrs) constructor inflates the children; updateProgressStatus needs
     * those views.
     */
    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initView();
    }

    private void initView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.custom_download_progress, null);
        addView(rootView);

        pgDownload = (ProgressBar) rootView.findViewById(R.id.custom_download_progress_line);
        tvFileSize = (TextView) rootView.findViewById(R.id.custom_download_progress_size);
        tvSpeed = (TextView) rootView.findViewById(R.id.custom_download_progress_speed);
    }

    public void setFileSize(String FileSize) {
        strFileSize = FileSize;
    }

    public void updateProgressStatus(String strSpeed, long lDownloadSize, int iProgress) {
        tvSpeed.setText(strSpeed);

        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        // The byte count is divided by 1024 twice and shown with two decimals, e.g. 1,572,864
        // gives 1.50.
        String strDownloadSize = String.valueOf(decimalFormat.format((float)lDownloadSize / 1024.0 / 1024.0));
        // If setFileSize was never called, string concatenation shows the total as "null".
        tvFileSize.setText(strDownloadSize + "/" + strFileSize);

        // ProgressBar clamps the value to its own range, so values outside it show as empty or
        // full.
        pgDownload.setProgress(iProgress);
    }

}
