/*
 * Uploads a user's head image as a multipart POST on a background thread and reports a result code
 * and message to a weakly held listener. The constructor stores the image path. doInBackground
 * calls uploadUserHead, which downsamples the file through compressBitmap and writes the JPEG part
 * plus platform and version fields under one random boundary. It then reads the reply and hands
 * non-empty text to parseRemoteImage. iRetCode is shared state set by the upload, the parser and
 * the exception handlers, and onPostExecute passes it with the returned string to notifyChange on
 * the main thread.
 */
package com.oblevik.yqtui.my.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.oblevik.yqtui.global.bean.UserInfoDataStruct;
import com.oblevik.yqtui.global.interfaces.INotifyCommon;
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
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改用户头像
 */
public class ModifyHeadTask extends AsyncTask<String, String, String> {
    /**
     * Held weakly so the running task does not keep the listener alive; onPostExecute drops the
     * result once it has been collected.
     */
    private WeakReference<INotifyCommon> context;
    /**
     * Code given to the listener: 1 when the server accepts the image, the server's retcode when
     * it refuses, 99 for an empty reply, 12, 13 or 14 for a malformed URL, I/O or JSON failure.
     */
    private int iRetCode = -1;

    /**
     * Local file path of the image; compressBitmap opens it twice.
     */
    private String strUserHead = "";

    public ModifyHeadTask(INotifyCommon context, String strHead) {
	this.context = new WeakReference<INotifyCommon>(context);
	this.strUserHead = strHead;
    }

    /**
     * Any exception leaves the result null, and uploadUserHead then sends no image part.
     */
    private Bitmap compressBitmap(String path) {
	Bitmap bitmap = null;
	try {
	    BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // First pass fills only outWidth and outHeight, without allocating pixels.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(in, null, options);

	    in.close();

	    // 计算采样倍数，使宽高均不超过1000
	    int i = 0;
	    // Finds the smallest shift i that brings both sides to 1000 or less: for 3000×2000, i=1
	    // gives 1500×1000 and i=2 gives 750×500, so i=2.
	    while (true) {
		if ((options.outWidth >> i <= 1000) && (options.outHeight >> i <= 1000)) {
		    break;
		}
		i++;
	    }

	    // A fresh stream is needed because the bounds pass consumed and closed the first one.
	    BufferedInputStream in2 = new BufferedInputStream(new FileInputStream(new File(path)));

	    // 2^i as the sample size, e.g. 4 for i=2, so the decoder keeps one pixel in four each way
	    // and 3000×2000 becomes 750×500.
	    options.inSampleSize = (int) Math.pow(2.0D, i);
	    options.inJustDecodeBounds = false;

	    bitmap = BitmapFactory.decodeStream(in2, null, options);

	} catch (Exception e) {
	}

	return bitmap;
    }

    /**
     * New per task; the same value must appear in the Content-Type header and in every part
     * marker, or the server cannot split the body.
     */
    private final String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
    private final String PREFIX = "--";
    private final String LINE_END = "\r\n";
    private final String CONTENT_TYPE = "multipart/form-data;"; // 内容类型

    /**
     * 上传用户头像
     * 
     * @throws IOException
     */
    private String uploadUserHead() throws IOException, JSONException {
	UserInfoDataStruct userInfo = UserInfoDataStruct.getInstance();
	URL url = new URL(Constants.MY_EDIT_PHOTO);
	HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
	httpURLConnection.setRequestMethod("POST");
	httpURLConnection.setDoOutput(true);
	httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
	httpURLConnection.setRequestProperty("Charset", "UTF-8");
	httpURLConnection.setRequestProperty("Content-Type", CONTENT_TYPE + ";" + "boundary=" + BOUNDARY);

	// Joins the cookie strings with "; " and cuts the trailing separator, e.g. {"a=1","b=2"}
	// becomes "a=1; b=2"; the length check keeps the cut within a non-empty string.
	if (yqtuiApplication.strUserSession != null && yqtuiApplication.strUserSession.length > 0) {
	    if (yqtuiApplication.strUserSession != null) {
		String strSessionData = "";
		for (int i = 0; i < yqtuiApplication.strUserSession.length; i++) {
		    strSessionData = strSessionData + yqtuiApplication.strUserSession[i] + "; ";
		}
		strSessionData = strSessionData.substring(0, strSessionData.length() - 2);
		httpURLConnection.setRequestProperty("Cookie", strSessionData);
	    }
	}

	OutputStream dos = httpURLConnection.getOutputStream();

	StringBuffer sb = null;
	String params = "";
	String key = "", value = "";
	Bitmap bmpCompress = compressBitmap(strUserHead);
	// Without a decoded bitmap the request carries only the platform and version fields.
	if (null != bmpCompress) {
	    sb = new StringBuffer();
	    key = "user_head";
	    // File name is the user id plus ".jpeg", e.g. id 42 gives "42.jpeg".
	    value = userInfo.getUserId() + ".jpeg";

	    sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
	    sb.append("Content-Disposition:form-data; name=\"" + key + "\"" + "; filename=\"" + value + "\"" + LINE_END);
	    sb.append("Content-Type: image/jpeg" + LINE_END);
	    sb.append(LINE_END);
	    params = sb.toString();
	    dos.write(params.getBytes());

	    // 将bitmap数据写入流
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // Re-encodes as JPEG at quality 70 whatever the source format was.
	    bmpCompress.compress(Bitmap.CompressFormat.JPEG, 70, baos);

	    // 将字节数组按照分4k缓冲区,写入流
	    byte[] appicon = baos.toByteArray();
	    int bufferLength = 4096;
	    // Writes 4096-byte slices with the remainder last, e.g. 10000 bytes go as 4096, 4096 and
	    // 1808.
	    for (int i = 0; i < appicon.length; i += bufferLength) {
		if (appicon.length - i >= bufferLength) {
		    dos.write(appicon, i, bufferLength);
		} else {
		    dos.write(appicon, i, appicon.length - i);
		}
	    }
	    sb = new StringBuffer();
	    sb.append(value).append(LINE_END);
	    // CRLF closes the file data before the next boundary line.
	    dos.write(LINE_END.getBytes());
	}

	sb = new StringBuffer();
	key = "platform";
	value = "1";
	sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
	sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END).append(LINE_END);
	sb.append(value).append(LINE_END);
	dos.write(sb.toString().getBytes());

	sb = new StringBuffer();
	key = "version";
	value = yqtuiApplication.strVersion;
	sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
	sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END).append(LINE_END);
	sb.append(value).append(LINE_END);
	dos.write(sb.toString().getBytes());
	dos.write(LINE_END.getBytes());
	// 请求结束标志
	byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
	dos.write(end_data);
	dos.close();
	dos.flush();

	// Reading the response sends the request and blocks until the reply arrives.
	InputStream is = httpURLConnection.getInputStream();
	BufferedReader in = new BufferedReader(new InputStreamReader(is));
	String line = null;
	String strResult = "";
	// Lines are joined without separators.
	while ((line = in.readLine()) != null) {
	    strResult += line;
	}
	is.close();

	LogUtil.i("上传用户图像API " + strResult);

	if (strResult != null && !strResult.equals("")) {
	    return parseRemoteImage(strResult);
	} else {
	    iRetCode = 99;
	    return "网络异常";
	}
    }

    /**
     * 解析上传后的返回信息
     * 
     * @param strRetData
     * @throws JSONException
     */
    private String parseRemoteImage(String strRetData) throws JSONException {
	String strUserPhoto = "";
	new HashMap<String, Object>();
	JSONObject jsonRet = new JSONObject(strRetData);
	int iRet = jsonRet.getInt("retcode");
	if (iRet != 1) {
	    iRetCode = iRet;
	    strUserPhoto = jsonRet.getString("info");
	} else {
	    iRetCode = 1;
	    JSONObject jsonDataObj = jsonRet.getJSONObject("data");
	    strUserPhoto = jsonDataObj.getString("head_address");
	}
	return strUserPhoto;
    }

    @Override
    protected String doInBackground(String... params) {
	try {
	    return uploadUserHead();
	} catch (MalformedURLException e) {
	    this.iRetCode = 12;
	} catch (IOException e) {
	    this.iRetCode = 13;
	} catch (JSONException e) {
	    this.iRetCode = 14;
	}
	return "上传头像失败，请重试！";
    }

    @Override
    protected void onPostExecute(String result) {
	// Skips delivery if the task was cancelled or the listener is gone.
	if (isCancelled() || context == null || context.get() == null) {
	    return;
	}
	context.get().notifyChange(iRetCode, result);
    }
}
