/*
 * An Activity that unzips an archive named in its launching intent into a target directory and
 * hands the outcome back through setResult. onCreate records whether external storage is mounted
 * and writable. While no task has been started, onResume either reads the path, destination and
 * optional message extras and starts UnzipFileAsync, or shows an alert that cancels the activity.
 * The task shows a spinner dialog built by onCreateDialog and extracts entries on a background
 * thread. It then dismisses the dialog, returns RESULT_OK or RESULT_CANCELED with the extraction
 * root as an extra, and finishes.
 */
package com.evmetia.lib.visioglobe.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;

import com.evmetia.lib.visioglobe.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipHelper extends Activity {
    
    /**
     * Set only in onCreate from the storage state; onResume starts extraction only when both are
     * true.
     */
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    
    /**
     * Callers pass the archive and destination paths as String extras under these keys;
     * EXTRA_UNZIP_LOCATION_ROOT is written only on the result intent.
     */
    public static final String EXTRA_UNZIP_PATH = "com.evmetia.lib.visioglobe.Utils.UnzipHelper.extra.unzipPath";
    public static final String EXTRA_UNZIP_LOCATION = "com.evmetia.lib.visioglobe.Utils.UnzipHelper.extra.unzipLocation";
    public static final String EXTRA_UNZIP_LOCATION_ROOT = "com.evmetia.lib.visioglobe.Utils.UnzipHelper.extra.unzipLocationRoot";
    public static final String EXTRA_UNZIP_MESSAGE = "com.evmetia.lib.visioglobe.Utils.UnzipHelper.extra.unzipMessage";
    
    public File mUnzipPath = null;
    public File mUnzipLocation = null;
    public File mUnzipLocationRoot = null;
    /**
     * Shown in the progress dialog, so it stays empty unless the intent carries
     * EXTRA_UNZIP_MESSAGE.
     */
    private String mUnzipMessage = "";
    
    /**
     * Non-null once extraction has started, which makes later onResume calls do nothing.
     */
    private UnzipFileAsync mUnzipFileAsync = null;
    private ProgressDialog mProgressDialog = null;
    
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A read-only mount sets only the available flag, which still leads onResume to the error
        // alert.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;            
        }
        else
        {
            mExternalStorageWriteable = mExternalStorageAvailable = false;
        }
    }
    
    /**
     * Storing the task before execute marks the run as started; the archive travels as the task's
     * single parameter.
     */
    private void startUnzip(File zipFile, File unzipTo)
    {
        mUnzipFileAsync = new UnzipFileAsync(unzipTo);
        mUnzipFileAsync.execute(zipFile);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        
        if(mUnzipFileAsync == null)
        {
            if (mExternalStorageAvailable && mExternalStorageWriteable) 
            {
                // What file to unzip
                mUnzipPath = new File(this.getIntent().getExtras().getString(EXTRA_UNZIP_PATH));
                
                // Where to unzip to
                mUnzipLocation = new File(this.getIntent().getExtras().getString(EXTRA_UNZIP_LOCATION));
                
                // Message to display while unziping
                if(this.getIntent().hasExtra(EXTRA_UNZIP_MESSAGE))
                {
                    mUnzipMessage = this.getIntent().getExtras().getString(EXTRA_UNZIP_MESSAGE);
                }                    
                
                startUnzip(mUnzipPath, mUnzipLocation);
            } 
            else 
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnzipHelper.this);
                builder.setTitle(R.string.app_name);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(R.string.externalStorageError);
                builder.setNeutralButton(getString(android.R.string.ok), 
                                        new android.content.DialogInterface.OnClickListener() 
                        {
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        // The caller sees a cancelled result with no data.
                        setResult(Activity.RESULT_CANCELED);
                        UnzipHelper.this.finish();
                    }
                });
                builder.create().show();
            }            
        }
    }
    
    /**
     * Extracts on a background thread and reports back on the UI thread, where it drives the
     * dialog and the activity result.
     */
    class UnzipFileAsync extends AsyncTask<File, String, Integer>
    {
        File mUnzipTo = null;   // where to unzip to
        /**
         * Created once in doInBackground before the entry loop and read by onPostExecute; it stays
         * null when the archive check fails, so no root extra is returned then.
         */
        File mUnzipToRoot = null;   // root location after unzip
        
        UnzipFileAsync(File unzipTo)
        {
            this.mUnzipTo = unzipTo;
        }
        
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            
            // Runs on the UI thread before doInBackground; showDialog leads to onCreateDialog.
            showDialog(DIALOG_DOWNLOAD_PROGRESS);
        }

        @Override
        protected Integer doInBackground(File... params) 
        {            
            File zipFile = params[0];
            // The returned code is passed to onPostExecute, which hands it to setResult; failures
            // return Activity.RESULT_CANCELED.
            ZipInputStream zin = null;
            
            try 
            {
                // Only an existing file whose name ends in the letters "zip" is opened, for
                // example "maps.zip"; anything else cancels before any directory is created.
                if(zipFile.exists() && zipFile.toString().endsWith("zip"))
                {
                    zin = new ZipInputStream(new FileInputStream(zipFile));
                }
                else
                {
                    return Activity.RESULT_CANCELED;
                }
                
                ZipEntry ze = zin.getNextEntry();
                if(mUnzipToRoot == null)
                {
                    mUnzipToRoot = new File(mUnzipTo.getPath());
                    mUnzipToRoot.mkdirs();
                }
                // The trailing separator keeps a sibling such as /sd/out2/x from matching the root
                // /sd/out.
                String rootPath = mUnzipToRoot.getCanonicalPath() + File.separator;
                
                while (ze != null) 
                {                    
                    // An entry name like "../x" resolves, once made canonical, to the parent of
                    // the destination and so fails the prefix test below.
                    String path = mUnzipTo.getPath() + "/"+ze.getName();
                    File unzipFile = new File(path);
                    
                    // Entries that would resolve outside the target directory are skipped
                    if (unzipFile.getCanonicalPath().startsWith(rootPath))
                    {
                        if (ze.isDirectory()) 
                        {
                            unzipFile.mkdirs();
                        } 
                        else 
                        {             
                            // Parent directories must already exist, from earlier directory
                            // entries; otherwise this constructor throws and the catch below
                            // cancels the whole extraction. An existing file is overwritten.
                            OutputStream out = new FileOutputStream(unzipFile);
                            try
                            {
                                byte[] buffer = new byte[1024];
                                int len;
                                // read returns -1 at the end of the current entry, not of the
                                // whole archive.
                                while ((len = zin.read(buffer)) != -1) {
                                  out.write(buffer, 0, len);
                                }
                                out.flush();
                            }
                            finally
                            {
                                out.close();
                            }
                        }
                    }
                    // Skipped entries are passed over here as well, so the next getNextEntry
                    // starts at the following entry.
                    zin.closeEntry();
                    ze = zin.getNextEntry();
                }                
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
                // Files already written before the failure are left in place.
                return Activity.RESULT_CANCELED;
            }
            finally
            {
                // Closing here covers the normal path, the early cancel and the exception path
                // alike.
                if (zin != null)
                {
                    try
                    {
                        zin.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            
            return Activity.RESULT_OK;
        }
        
        /**
         * Nothing calls publishProgress, so the spinner is the only progress shown.
         */
        @Override
        protected void onProgressUpdate(String... progress) 
        {
        }
        
        @Override
        protected void onPostExecute(Integer result) 
        {
            try
            {
                dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
                Intent returned = new Intent();
                // Null only when the archive was rejected before any directory was made.
                if (mUnzipToRoot != null)
                {
                    returned.putExtra(EXTRA_UNZIP_LOCATION_ROOT, mUnzipToRoot.toString());
                }
                // The code from doInBackground becomes the activity result.
                setResult(result, returned);
                UnzipHelper.this.finish();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }        
    }
    
    /**
     * Called when showDialog first asks for DIALOG_DOWNLOAD_PROGRESS, so mUnzipMessage must be set
     * before the task starts, as onResume does. The dialog is not cancelable, so it stays up until
     * onPostExecute dismisses it.
     */
    protected Dialog onCreateDialog(int id) 
    {
        switch (id) 
        {
            case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
                
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage(mUnzipMessage);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();                
                
                return mProgressDialog;
            default:
                return null;
        }
    }
    
    @Override
    protected void onDestroy() 
    {
        // Cancels a dialog that is still showing when the activity is destroyed before the task
        // finishes.
        if (mProgressDialog != null)
        {
            mProgressDialog.cancel();
        }
        mProgressDialog = null;
        
        super.onDestroy();
    }
}
