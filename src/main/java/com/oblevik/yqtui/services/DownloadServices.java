/*
 * Downloads app packages in a bound service: callers bind, get the service through the binder, and
 * call addQueue, which records the item in a shared map and starts one background thread per
 * download. Each thread streams the file into a temporary ".apk.tmp" file under the external
 * "DStore/download" folder and broadcasts progress after every chunk. On success it renames the
 * file to ".apk" and broadcasts done; on an IOException it broadcasts an error. Cancelling only
 * sets a flag on the map entry, which the worker checks after every chunk, so the map is the only
 * state shared between callers and workers.
 */
package com.oblevik.yqtui.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.oblevik.yqtui.global.bean.DownloadQueue;
import com.oblevik.yqtui.yqtuiApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadServices extends Service {

    /**
     * Keyed by the queue id and touched both by binder callers and by download threads at once,
     * hence the concurrent map; each entry's isCancel and progress fields are its status as seen
     * by getQueue, checkApp and checkAppValid.
     */
    private Map<Integer,DownloadQueue> downLoadQueue = new ConcurrentHashMap<Integer, DownloadQueue>();

    private Binder serviceBinder = new DownLoadServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("DownloadService","onBind");
        // Callers cast the returned binder to DownLoadServiceBinder and call getService to use the
        // public queue methods directly.
        return serviceBinder;
    }

    private void startDownLoad(final DownloadQueue queue){
        // Each download gets its own thread, so several queued items download in parallel.
        new Thread(){
            @Override
            public void run() {
                int iAppId = queue.id;
                String strAppPackage = queue.appDetail.getAppPackageName();
                String strApkUrl = queue.appDetail.getAppDownloadUrl();
                startDownloadFile(iAppId, strAppPackage, strApkUrl);
            }
        }.start();
    }

    private void startDownloadFile(int iAppId, String strAppPackage, String strApkUrl){
        // The folder is created on first use so that the file can be written into it.
        String fileSavePath = Environment.getExternalStorageDirectory() + File.separator + "DStore/download";
        File folderfile = new File(fileSavePath);
        if (!folderfile.exists()) {
            folderfile.mkdirs();
        }

        String urlToDownload = strApkUrl;

        // The whole URL is form-encoded and then the reserved characters are put back, so only the
        // remaining characters stay escaped; for example "a b.apk" becomes "a+b.apk", and
        // restoring "%25" keeps escapes that were already in the URL unchanged.
        urlToDownload = URLEncoder.encode(urlToDownload);
        urlToDownload = urlToDownload.replace("%3A", ":");
        urlToDownload = urlToDownload.replace("%2F", "/");
        urlToDownload = urlToDownload.replace("%3F", "?");
        urlToDownload = urlToDownload.replace("%3D", "=");
        urlToDownload = urlToDownload.replace("%26", "&");
        urlToDownload = urlToDownload.replace("%25", "%");
        try {
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            // Asking for identity encoding keeps the reported content length equal to the bytes
            // actually read, which the percentage below divides by.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            long fileLength = connection.getContentLength();

            // download the file
            File outputFile = new File(folderfile.getPath(),strAppPackage+".apk.tmp");
            // Bytes go to the ".tmp" file first and are renamed to the ".apk" name only after a
            // full download.
            File apkFile = new File(folderfile.getPath(),strAppPackage+".apk");
            // A package name such as "../x" resolves outside the folder, so the IOException lands
            // in the catch below and is broadcast as an error.
            if(!isInsideFolder(folderfile, outputFile) || !isInsideFolder(folderfile, apkFile)){
                throw new IOException("Invalid package name: " + strAppPackage);
            }
            InputStream input = new BufferedInputStream(url.openStream());
            if(!outputFile.exists()){
                outputFile.createNewFile();
            }

            OutputStream output = new FileOutputStream(outputFile);

            byte data[] = new byte[40960];
            long total = 0;
            int count;
            long lStartTime = System.currentTimeMillis();
            long lInterTime = 0;
            float fSpeed = 0;
            while ((count = input.read(data)) != -1) {
                total += count;

                long lEclipseTime = System.currentTimeMillis() - lStartTime;
                lStartTime = System.currentTimeMillis();
                lInterTime += lEclipseTime;
                // Progress is broadcast after every chunk, but the speed is recomputed only once
                // at least 2000 ms have accumulated; in between, the last computed speed is sent
                // again. Percentage example: 20480 of 81920 bytes gives 25.
                if(lInterTime >= 2000){
                    // 2 秒下载进度
                    fSpeed = count / (float)lEclipseTime;
                    sendDownloadProgress(iAppId,strAppPackage,total,(int) (total * 100 / fileLength), fSpeed);
                    lInterTime = 0;
                }else{
                    sendDownloadProgress(iAppId, strAppPackage, total, (int) (total * 100 / fileLength), fSpeed);
                }

                output.write(data, 0, count);

                // Cancellation is seen only after a chunk is written; the early return leaves the
                // ".tmp" file and skips the rename, the done broadcast and the map removal below,
                // so the entry stays with isCancel set, which getQueue and checkApp already
                // exclude.
                if(!checkAppValid(iAppId)){
                    output.flush();
                    output.close();
                    input.close();
                    return;
                }
            }

            output.flush();
            output.close();
            input.close();
            // Renaming happens only after the streams are closed, so the ".apk" name appears only
            // for a complete download.
            outputFile.renameTo(apkFile);
            sendDownloadDone(iAppId, strAppPackage);
        } catch (IOException e) {
            e.printStackTrace();
            sendDownloadError(iAppId, strAppPackage);
        }
        // Removal comes after the done or error broadcast because both of those set progress on
        // the entry, which must still be in the map.
        downLoadQueue.remove(iAppId);
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator stops a sibling such as "download2" from passing the prefix test;
        // canonical paths resolve ".." and links before the comparison.
        String basePath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private Boolean checkAppValid(int iAppId){
        // An id that is no longer in the map also counts as invalid, so dropping an entry stops
        // its download after the next chunk.
        if(downLoadQueue.containsKey(iAppId)){
            return !downLoadQueue.get(iAppId).isCancel;
        }else{
            return false;
        }
    }

    private void sendDownloadProgress(int iAppId, String strPackageName, long lTotal, int iProgress, float fSpeed){
        Intent intent = new Intent("com.dstore.app.download.progress"); //Action 标识
        intent.putExtra("app_id", iAppId);
        intent.putExtra("app_package", strPackageName);
        intent.putExtra("app_download", lTotal);
        intent.putExtra("app_progress", iProgress);
        intent.putExtra("app_speed", fSpeed);
        sendBroadcast(intent); // 发送广播
    }

    private void sendDownloadDone(int iAppId, String strPackageName){
        Intent intent = new Intent("com.dstore.app.download.done"); //Action 标识
        intent.putExtra("app_id", iAppId);
        intent.putExtra("app_package", strPackageName);
        sendBroadcast(intent); // 发送广播

        if (yqtuiApplication.class != null) {
            yqtuiApplication.bNewDownload = true;
        }
        // Setting progress to 100 keeps the item out of getQueue during the moment before the
        // worker removes it.
        downLoadQueue.get(iAppId).progress = 100;
    }

    private void sendDownloadError(int iAppId, String strPackageName){
        Intent intent = new Intent("com.dstore.app.download.error"); //Action 标识
        intent.putExtra("app_id", iAppId);
        intent.putExtra("app_package", strPackageName);
        sendBroadcast(intent); // 发送广播
        // Progress -1 marks a failed item, which getQueue also filters out.
        downLoadQueue.get(iAppId).progress = -1;
    }

    public void addQueue(DownloadQueue queue){
        // The entry is stored before the thread starts so that checkAppValid finds it on the first
        // chunk; an existing entry with the same id is replaced.
        downLoadQueue.put(queue.id,queue);
        startDownLoad(queue);
    }

    public void removeQueue(DownloadQueue queue){
        // Only sets the flag; the worker stops after its current chunk, and unknown ids are
        // ignored.
        if(downLoadQueue.containsKey(queue.id)){
            downLoadQueue.get(queue.id).isCancel = true;
        }
    }

    public void removeQueue(int iAppId){
        if(downLoadQueue.containsKey(iAppId)){
            downLoadQueue.get(iAppId).isCancel = true;
        }
    }

    public List<DownloadQueue> getQueue(){
        List<DownloadQueue> lAppData = new ArrayList<DownloadQueue>();
        for(int i: downLoadQueue.keySet()){
            DownloadQueue downQueue = downLoadQueue.get(i);
            // Returns a new list of only the active items: not cancelled, not finished (100) and
            // not failed (-1).
            if(downQueue != null && !downQueue.isCancel && downQueue.progress < 100 && downQueue.progress != -1){
                lAppData.add(downQueue);
            }
        }
        return lAppData;
    }

    public Boolean checkApp(int iAppId){
        if(downLoadQueue.containsKey(iAppId)){
            DownloadQueue item = downLoadQueue.get(iAppId);
            if(!item.isCancel){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    public Map getQueueList(){
        // Hands out the live map, including cancelled, finished and failed entries, so changes
        // made by the caller affect the workers.
        return downLoadQueue;
    }

    public class DownLoadServiceBinder extends Binder{
        public DownloadServices getService(){
            return DownloadServices.this;
        }
    }
}
