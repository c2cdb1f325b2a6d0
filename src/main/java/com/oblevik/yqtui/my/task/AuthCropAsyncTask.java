/*
 * Sends an application form as a multipart/form-data POST on a background thread and passes a
 * result code and message to a listener on the UI thread. doInBackground calls applyTask.
 * applyTask opens the connection and attaches session cookies. It then writes text parts through
 * addStringValue and one image part through addRawValue, which shrinks the file with
 * compressBitmap and re-encodes it as JPEG. Last, it closes the body with the terminating
 * boundary, reads the reply and hands it to parseData. iRetCode is written by the catch blocks, by
 * parseData or by the empty-reply branch, and onPostExecute reads it.
 */
package com.oblevik.yqtui.my.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.oblevik.yqtui.global.interfaces.INotifyCommon;
import com.oblevik.yqtui.my.bean.MyAuthBaseInfo;
import com.oblevik.yqtui.my.bean.MyAuthCropInfo;
import com.oblevik.yqtui.my.bean.MyAuthPerInfo;
import com.oblevik.yqtui.utils.Constants;
import com.oblevik.yqtui.utils.LogUtil;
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
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthCropAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Held weakly so a pending task does not keep the listener alive; onPostExecute drops the
     * callback once it has been collected.
     */
    private WeakReference<INotifyCommon> context;
    /**
     * Code given to the listener: 12, 13 or 14 for a URL, I/O or JSON exception, 99 for an empty
     * reply, otherwise the server's retcode.
     */
    private int iRetCode = -1;

    /**
     * Random per task instance; the same value must appear in the Content-Type header, before
     * every part and in the closing marker, or the server cannot split the body.
     */
    private final String BOUNDARY = UUID.randomUUID().toString();
    private final String PREFIX = "--";
    private final String LINE_END = "\r\n";
    private final String CONTENT_TYPE = "multipart/form-data;";

    private MyAuthBaseInfo baseInfo;
    private MyAuthCropInfo cropInfo;
    private MyAuthPerInfo perInfo;

    public AuthCropAsyncTask(INotifyCommon context, MyAuthBaseInfo baseInfo, MyAuthCropInfo cropInfo, MyAuthPerInfo perInfo){
        super();
        this.context = new WeakReference<>(context);
        this.baseInfo = baseInfo;
        this.cropInfo = cropInfo;
        this.perInfo = perInfo;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Returned unchanged whenever one of the catch blocks runs, so codes 12 to 14 always pair
        // with this default text.
        String result = "申请失败，请重试！";
        try {
            result = applyTask();
        }catch (MalformedURLException me) {
            iRetCode = 12;
        }catch (IOException ie){
            iRetCode = 13;
        }catch (JSONException je) {
            iRetCode = 14;
        }
        return result;
    }

    /**
     * Writes one text part as "--boundary", CRLF, the Content-Disposition line, a blank line, then
     * the value and CRLF. String.getBytes uses the platform default charset, and a null value is
     * written as the text "null".
     */
    private void addStringValue(OutputStream outputStream, String strKey, String strValue) throws IOException{
        StringBuffer sb = new StringBuffer();
        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
        sb.append("Content-Disposition: form-data; name=\"").append(strKey).append("\"").append(LINE_END).append(LINE_END);
        sb.append(strValue).append(LINE_END);
        String params =sb.toString();
        outputStream.write(params.getBytes());
    }

    /**
     * Decodes in two passes. The first pass, with inJustDecodeBounds set, only fills outWidth and
     * outHeight. The loop then finds the smallest shift that brings both sides to 1000 or less.
     * Example: 4000x3000 gives shifts of 4000, 2000 and then 1000, so scale is 2, inSampleSize is
     * 4, and the result is about 1000x750. Any exception, such as a missing file, leaves null as
     * the result.
     */
    private Bitmap compressBitmap(String path){
        Bitmap bitmap = null;
        try {
            BufferedInputStream is = new BufferedInputStream(new FileInputStream(new File(path)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();

            int scale = 0;
            while ((options.outWidth >> scale) > 1000 || (options.outHeight >> scale) > 1000){
                scale++;
            }

            BufferedInputStream is1 = new BufferedInputStream(new FileInputStream(new File(path)));
            // Decoders round a sample size down to a power of two, so the size is built as 2 to
            // the power scale.
            options.inSampleSize = (int)Math.pow(2.0, scale);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(is1, null, options);

        }catch (Exception e){

        }
        return bitmap;
    }

    /**
     * If the image cannot be decoded, nothing is written for this field and the request still goes
     * out without it. Otherwise the image is always re-encoded as JPEG at quality 70, whatever its
     * source format, and the part ends with CRLF.
     */
    private void addRawValue(OutputStream outputStream, String strKey, String strValue, String strFilePath) throws IOException{

        Bitmap bmpCompress = compressBitmap(strFilePath);

        if(bmpCompress != null){
            StringBuffer sb = new StringBuffer();
            sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
            sb.append("Content-Disposition:form-data; name=\"" + strKey + "\"; filename=\"" + strValue + "\"" + LINE_END);
            sb.append("Content-Type: image/jpeg" + LINE_END).append(LINE_END);
            String params =sb.toString();
            outputStream.write(params.getBytes());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmpCompress.compress(Bitmap.CompressFormat.JPEG, 70, baos);
            byte[] appicon = baos.toByteArray();
            int bufferLength = 4096;
            // Writes the JPEG in slices of at most 4096 bytes; for 10000 bytes the writes are
            // 4096, 4096 and 1808.
            for(int j=0; j<appicon.length; j+=bufferLength){
                if(appicon.length - j >= bufferLength){
                    outputStream.write(appicon, j, bufferLength);
                }else{
                    outputStream.write(appicon, j, appicon.length - j);
                }
            }
            StringBuffer sb1 = new StringBuffer();
            sb1.append(strValue).append(LINE_END);
            outputStream.write(LINE_END.getBytes());
        }
    }

    /**
     * Headers and the Cookie property must be set before getOutputStream, because setting request
     * properties after the connection opens throws IllegalStateException. The read timeout is
     * 10000 ms.
     */
    private String applyTask() throws IOException, JSONException{
        URL url = new URL(Constants.MY_CREDIT);
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", CONTENT_TYPE  + ";boundary=" + BOUNDARY);

        // Joins session entries with "; " and then drops the trailing two characters. For example,
        // ["a=1","b=2"] becomes "a=1; b=2; " and then "a=1; b=2". The length check guarantees that
        // the trimmed string is not empty.
        if(yqtuiApplication.strUserSession != null && yqtuiApplication.strUserSession.length > 0 && yqtuiApplication.strUserSession != null) {
            String strSessionData = "";
            for (int i = 0; i < yqtuiApplication.strUserSession.length; i ++) {
                strSessionData += yqtuiApplication.strUserSession[i] + "; ";
            }
            strSessionData = strSessionData.substring(0, strSessionData.length() - 2);
            connection.setRequestProperty("Cookie", strSessionData);
        }

        OutputStream outputStream = connection.getOutputStream();

        /**
         * 上传参数
         */
        addStringValue(outputStream, "co_name", baseInfo.strCoName);
        // Field names and order form the server contract; credit_type 1 marks this form, while
        // AuthPerAsyncTask sends 2 to the same URL.
        addStringValue(outputStream, "connect_phone", baseInfo.strUserPhone);
        addStringValue(outputStream, "spread_place", baseInfo.strAddress);
        addStringValue(outputStream, "good_field", baseInfo.strType);
        addStringValue(outputStream, "credit_type", String.valueOf(1));
        addStringValue(outputStream, "card_name1", perInfo.strBankTypeName);
        addStringValue(outputStream, "card_account1", perInfo.strBankUserNumber);
        addStringValue(outputStream, "name1", perInfo.strBankUserName);
        addStringValue(outputStream, "name2", perInfo.strAlipayName);
        addStringValue(outputStream, "card_account2", perInfo.strAlipayNumber);
        // The image comes from the path in cropInfo.strLicenceImage and is sent under the file
        // name credit_imgs1.jpg.
        addRawValue(outputStream, "credit_imgs1", "credit_imgs1.jpg", cropInfo.strLicenceImage);
        addStringValue(outputStream, "platform", "1");
        addStringValue(outputStream, "version", yqtuiApplication.strVersion);

        // Adds CRLF and then "--boundary--" with CRLF, which marks the end of the multipart body.
        outputStream.write(LINE_END.getBytes());
        byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
        outputStream.write(end_data);
        outputStream.flush();
        outputStream.close();

        // HttpURLConnection throws IOException here for error status codes, so those end as code
        // 13. Lines are joined without separators.
        InputStream inputStream = connection.getInputStream();//获取响应
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        String strResult = "";
        String line;
        while ((line = in.readLine()) != null){
            strResult += line;
        }
        inputStream.close();
        LogUtil.i("商户认证API " + strResult);

        // An empty body is reported as code 99 with a network-error message instead of being
        // parsed.
        if(strResult != null && ! strResult.equals("")){
            strResult = parseData(strResult);
        }else{
            iRetCode = 99;
            strResult = "网络异常";
        }
        return strResult;
    }

    /**
     * Sets iRetCode from "retcode". A value of 1 yields an empty message; any other value yields
     * the "info" text. A missing key or invalid JSON throws, which doInBackground maps to 14.
     */
    private String parseData(String strData) throws JSONException{
        String strResult = "";
        JSONObject jsonItem = new JSONObject(strData);
        iRetCode = jsonItem.getInt("retcode");
        if(iRetCode == 1){
            strResult = "";
        }else{
            strResult = jsonItem.getString("info");
        }
        return strResult;
    }

    /**
     * Runs on the UI thread; the listener gets nothing if the task was cancelled or the listener
     * has been collected.
     */
    protected void onPostExecute(String result) {
        if (!isCancelled() && context != null && context.get() != null) {
            context.get().notifyChange(iRetCode, result);
        }
    }
}
