/*
 * Uploads proof for a task as a hand-built multipart/form-data POST, then reports the user's new
 * gold balance. doInBackground calls applyTask, which shrinks each screenshot with compressBitmap
 * and writes it as a JPEG file part. applyTask then writes the text fields and the closing
 * boundary and reads the JSON reply, which parseRemoteData decodes. Exceptions become result codes
 * 12, 13 or 14 with a generic message. onPostExecute passes iRetCode, strErrMsg and the balance,
 * or -1, to the listener.
 */
package com.oblevik.yqtui.task.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.task.interfaces.INotifyTaskApply;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.yqtuiApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskApplyTask extends AsyncTask<String, String, Integer> {
    /**
     * Weak so the upload does not keep the listener alive; the callback is skipped once it has
     * been collected.
     */
    private WeakReference<INotifyTaskApply> context;

    private int iTaskId;
    private int iRetCode = -1;      // 返回代码
    private String strErrMsg = "";
    private List<String> lScreenImage;

    private String strUserAccount;

    /**
     * Generated once per instance; the Content-Type header, every part delimiter and the closing
     * delimiter must all use this same value.
     */
    private final String BOUNDARY = UUID.randomUUID().toString();
    private final String PREFIX = "--";
    private final String LINE_END = "\r\n";
    private final String CONTENT_TYPE = "multipart/form-data;";

    public TaskApplyTask(INotifyTaskApply context, int iId, List<String> lScreenImage,
                         String strAccount) {
        this.context = new WeakReference<>(context);
        iTaskId = iId;
        this.lScreenImage = lScreenImage;
        strUserAccount = strAccount;
    }


    /**
     * Decodes the image twice. The first pass sets only options.outWidth/outHeight, and the second
     * decodes at a reduced sample size. Any exception, such as a missing file, is swallowed and
     * null is returned, which makes the caller skip that image.
     */
    private Bitmap compressBitmap(String path) {
        Bitmap bitmap = null;
        try {
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(in, null, options);

            in.close();
            int i = 0;
            // Finds the smallest i at which both halved sides fit in 1000 pixels. For example,
            // 4000x3000 gives 2000x1500 at i=1 and 1000x750 at i=2, so inSampleSize becomes 4.
            while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
                i++;
            }

            in = new BufferedInputStream(new FileInputStream(new File(path)));
            options.inSampleSize = (int) Math.pow(2.0, i);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {

        }

        return bitmap;
    }


    /**
     * Writes every part straight to the connection's output stream, then reads the whole reply. It
     * returns the balance from the reply, or -1 when the reply is empty or reports a failure, in
     * which case iRetCode and strErrMsg carry the reason.
     */
    private int applyTask() throws IOException, JSONException {
        int iGold = -1;

        UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
        URL urlPath = new URL(Constants.TASK_APPLY);
        HttpURLConnection conn = (HttpURLConnection) urlPath.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary="
                + BOUNDARY);

        // Joins the session cookies with "; " and trims the trailing separator, so ["a=1", "b=2"]
        // becomes "a=1; b=2".
        if (yqtuiApplication.strUserSession != null && yqtuiApplication.strUserSession.length > 0 && yqtuiApplication.strUserSession != null) {
            String strSessionData = "";
            for (int i = 0; i < yqtuiApplication.strUserSession.length; i++) {
                strSessionData += (yqtuiApplication.strUserSession[i] + "; ");
            }
            strSessionData = strSessionData.substring(0, strSessionData.length() - 2);
            conn.setRequestProperty("Cookie", strSessionData);
        }

        OutputStream outputStream = conn.getOutputStream();
        for (int i = 0; i < lScreenImage.size(); i++) {
            String strScreenImage = lScreenImage.get(i);
            Bitmap bmpCompress = compressBitmap(strScreenImage);
            // An image that fails to decode is left out, but the list index still names the
            // others, so part names can skip numbers (e.g. _0 and _2).
            if (bmpCompress != null) {
                StringBuffer sb = new StringBuffer();
                String key = "screen_shoot_address_" + i;
                String value = userInfo.getUserId() + "_" + i + ".jpeg";

                sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                sb.append("Content-Disposition:form-data; name=\""
                        + key + "\"; " + "filename=\"" + value + "\"" + LINE_END);
                sb.append("Content-Type: image/jpeg" + LINE_END).append(LINE_END);

                String params = sb.toString();
                outputStream.write(params.getBytes());
                //开始上传图片数据
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bmpCompress.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] appicon = baos.toByteArray();
                int bufferLength = 4096;
                // Writes the JPEG bytes in 4096-byte slices with a shorter last slice. A
                // 10000-byte image goes out as 4096, 4096 and 1808 bytes.
                for (int iOffet = 0; iOffet < appicon.length; iOffet = iOffet + bufferLength) {
                    if ((appicon.length - iOffet) >= bufferLength) {
                        outputStream.write(appicon, iOffet, bufferLength);
                    } else {
                        outputStream.write(appicon, iOffet, appicon.length - iOffet);
                    }
                }

                StringBuffer sb1 = new StringBuffer();
                sb1.append(value).append(LINE_END);
                outputStream.write(LINE_END.getBytes());
            }
        }


        // Text fields follow the images, each as its own boundary-delimited part holding a header,
        // a blank line and the value.
        StringBuffer sb = new StringBuffer();
        String key = "task_id";
        String value = String.valueOf(iTaskId);
        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
        sb.append("Content-Disposition: form-data; name=\""
                + key + "\"" + LINE_END).append(LINE_END);
        sb.append(value).append(LINE_END);
        outputStream.write(sb.toString().getBytes());

        // The account part is sent only when a non-empty account was supplied.
        if (strUserAccount != null && strUserAccount.length() > 0) {
            StringBuffer sb1 = new StringBuffer();
            key = "account_number";
            value = strUserAccount;
            sb1.append(PREFIX).append(BOUNDARY).append(LINE_END);
            sb1.append("Content-Disposition: form-data; name=\""
                    + key + "\"" + LINE_END).append(LINE_END);
            sb1.append(value).append(LINE_END);
            outputStream.write(sb1.toString().getBytes());
        }

        StringBuffer sb1 = new StringBuffer();
        key = "platform";
        value = "1";
        sb1.append(PREFIX).append(BOUNDARY).append(LINE_END);
        sb1.append("Content-Disposition: form-data; name=\""
                + key + "\"" + LINE_END).append(LINE_END);
        sb1.append(value).append(LINE_END);
        outputStream.write(sb1.toString().getBytes());

        StringBuffer sb2 = new StringBuffer();
        key = "version";
        value = yqtuiApplication.strVersion;
        sb2.append(PREFIX).append(BOUNDARY).append(LINE_END);
        sb2.append("Content-Disposition: form-data; name=\""
                + key + "\"" + LINE_END).append(LINE_END);
        sb2.append(value).append(LINE_END);
        outputStream.write(sb2.toString().getBytes());

        //请求结束标志
        outputStream.write(LINE_END.getBytes());
        // The closing delimiter is the boundary framed by "--" on both sides; the server uses it
        // to recognise the end of the body.
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
                .getBytes();
        outputStream.write(end_data);
        outputStream.close();
        outputStream.flush();

        String strResult = "";
        InputStream inputStream = conn.getInputStream();
        BufferedReader in = null;
        String line = "";
        in = new BufferedReader(new InputStreamReader(inputStream));
        // readLine drops the line breaks, so a multi-line reply is concatenated into one string
        // before JSON parsing.
        while ((line = in.readLine()) != null) {
            strResult += line;
        }
        inputStream.close();

        // An empty reply is treated as a network failure, so the code is 99 and the balance stays
        // -1.
        if (strResult == null || strResult.equals("")) {
            iRetCode = 99;
            strErrMsg = "网络异常";
        } else {
            iGold = parseRemoteData(strResult);
        }

        return iGold;
    }

    /**
     * For a retcode other than 1, it copies that code and the "info" text and returns -1. For 1,
     * it returns data.gold_balance; a missing key throws JSONException.
     */
    private int parseRemoteData(String strRetData) throws JSONException {
        int iGold = -1;
        Map<String, String> mapResult = new HashMap<>();
        JSONObject jsonRet = new JSONObject(strRetData);
        int iRet = jsonRet.getInt("retcode");
        if (iRet != 1) {
            iRetCode = iRet;
            strErrMsg = jsonRet.getString("info");
        } else {
            iRetCode = 1;
            JSONObject jsonData = jsonRet.getJSONObject("data");
            iGold = jsonData.getInt("gold_balance");
        }

        return iGold;
    }

    @Override
    protected Integer doInBackground(String... params) {
        try {
            return applyTask();
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so it must be caught ahead of it
            // or code 12 could never be set.
            iRetCode = 12;
        } catch (IOException e) {
            iRetCode = 13;
        } catch (JSONException e) {
            iRetCode = 14;
        }

        // Reached only after an exception, so any message parsed earlier is replaced by this
        // generic one.
        strErrMsg = "上传任务失败，请重试！";

        return -1;
    }

    @Override
    protected void onPostExecute(Integer iGold) {
        // Delivers the result on the UI thread, unless the task was cancelled or the listener is
        // gone.
        if (!isCancelled()) {
            if (context != null && context.get() != null)
                context.get().notifyChange(iRetCode, strErrMsg, iGold);
        }
    }
}
