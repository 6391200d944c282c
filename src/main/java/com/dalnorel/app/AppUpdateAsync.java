/*
 * Downloads a file from the URL passed to execute into DalnoRel.apk on external storage while a
 * progress dialog shows the percentage, then opens the file with the package installer.
 * doInBackground returns the saved path, or an empty string on any failure, and onPostExecute uses
 * that empty string to choose the failure toast instead of the install intent. Progress travels as
 * cumulative byte counts from the background loop to onProgressUpdate, which scales them against
 * the content length.
 */
package com.dalnorel.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.dalnorel.util.UIHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateAsync extends AsyncTask<String,Integer,String>{
	
	private ProgressDialog dialog;
	private Context context;
	
	int duration=0;
	int current=0;
	long maxLength=0;
	
	public AppUpdateAsync(ProgressDialog dialog, Context context) {
		super();
		this.dialog = dialog;
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}

	@Override
	protected void onPostExecute(String filePath) {
		dialog.dismiss();
		
        if(filePath.equals("")){
            UIHelper.showToast(context,"下载失败,请重试.(或者您的SD卡不存在，无法保存)");
        }else{
            UIHelper.showToast(context,"更新文件下载成功，正在准备安装....");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
           // The Android package MIME type makes the system offer the installer for the downloaded
           // file.
           intent.setDataAndType(Uri.fromFile(new File(filePath)),"application/vnd.android.package-archive" );
            context.startActivity(intent);

        }
		
	}

	@Override
	protected String doInBackground(String... params) {
	    String downloadPath=params[0];
	    
	    HttpURLConnection httpUrl=null;
	    InputStream is=null;
	    FileOutputStream fos=null;
	    BufferedInputStream bis=null;
	    try {
            URL url=new URL(downloadPath);
            httpUrl=(HttpURLConnection)url.openConnection();
            httpUrl.setConnectTimeout(50000);
            // Content length is -1 when the server sends none; the value is kept as the
            // denominator for percentages.
            maxLength=httpUrl.getContentLength();
            dialog.setMax(100);
            byte[] buffer=new byte[1024];
            int len=0;
            is=httpUrl.getInputStream();
            String path=Environment.getExternalStorageDirectory().getPath()+"/DalnoRel.apk";
            System.out.println("---------------------------------------------------------");
            System.out.println("目标文件的位置是:"+path);
            File file=new File(path);
            fos=new FileOutputStream(file);
            bis=new BufferedInputStream(is);
            int total=0;
            while((len=bis.read(buffer))!=-1){
                fos.write(buffer,0,len);
                total+=len;
                // Publishes the cumulative byte count, not the chunk size, so the UI side can
                // divide it by maxLength directly.
                publishProgress(total);
            }
            return path;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            try {
                if(fos!=null)
                    fos.close();
                if(bis!=null)
                    bis.close();
                if(is!=null)
                    is.close();
                if(httpUrl!=null)
                    httpUrl.disconnect();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }   
		return "";
	}

	 @Override  
     protected void onProgressUpdate(Integer... values) {  
         super.onProgressUpdate(values);  
         int now=values[0];
         // When the length is unknown the bar is left unchanged. Otherwise, for example, 512,000
         // of 2,048,000 bytes gives 25, which fits the 0 to 100 range set by setMax.
         if(maxLength>0){
             int nowPropgress=(int)(((float)now/(float)maxLength)*100);
             dialog.setProgress(nowPropgress);
         }
     } 
	
}
