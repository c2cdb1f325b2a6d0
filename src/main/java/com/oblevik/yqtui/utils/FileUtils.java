/*
 * Locates, installs, launches and deletes APKs saved as "<package>.apk" under a DStore/download
 * folder on external storage, and checks which packages are installed. checkFileExist, installApp
 * and deleteApp each rebuild the same path on their own, so the folder and naming scheme must stay
 * identical in all three. No state is shared between calls. installApp only hands the file to the
 * system installer and reports success once that screen is started.
 */
package com.oblevik.yqtui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public class FileUtils {

    public static Boolean checkFileExist(String strPackageName)
    {
        File rootDir = new File(Environment.getExternalStorageDirectory() + File.separator + "DStore/download");
        // A missing download folder returns false without looking for the file.
        if (!rootDir.exists())
        {
            return false;
        }

        File outputFile = new File(rootDir.getPath(), strPackageName+".apk");
        return  outputFile.exists();
    }

    public static Boolean checkAppExist(Context context, String strPackageName){
        // Null or empty names return false before the package manager is queried.
        if(strPackageName == null || strPackageName.length() == 0) {
            return false;
        }
        PackageManager pckManager = context.getPackageManager();
        List<PackageInfo> pinfo = pckManager.getInstalledPackages(0);
        for (int i=0;i<pinfo.size();i++)
        {
            // Names are compared ignoring case, so "Com.A" matches "com.a".
            if(pinfo.get(i).packageName.equalsIgnoreCase(strPackageName))
                return true;
        }
        return false;
    }

    public static Boolean installApp(Context context, String strPackageName)
    {
        File rootDir = new File(Environment.getExternalStorageDirectory() + File.separator + "DStore/download");
        if (!rootDir.exists())
        {
            return false;
        }

        File outputFile = new File(rootDir.getPath(), strPackageName+".apk");
        // The result is false only when the folder or file is absent; once the intent is started
        // it is true.
        if(!outputFile.exists())
        {
            return false;
        }
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.setDataAndType(
                Uri.fromFile(outputFile),
                "application/vnd.android.package-archive");
        context.startActivity(installIntent);
        return true;
    }

    public static void startApp(Context context, String strPackageName)
    {
        // Any exception from getting or starting the launch intent is caught and shown as a long
        // toast instead of propagating.
        try {
            Intent startIntent = context.getPackageManager().getLaunchIntentForPackage(strPackageName);
            context.startActivity(startIntent);
        }
        catch (Exception ex)
        {
            Toast.makeText(context,"没有安装",Toast.LENGTH_LONG).show();
        }
    }

    public static void deleteApp(String strPackageName)
    {
        File rootDir = new File(Environment.getExternalStorageDirectory() + File.separator + "DStore/download");
        if (!rootDir.exists())
        {
            return;
        }
        File outputFile = new File(rootDir.getPath(), strPackageName+".apk");
        // The delete result is ignored, so a missing or undeletable file fails silently.
        outputFile.delete();
    }
}
