package com.aldano.everywhererun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.aldano.everywhererun.dialog.ProgressDialogFragment;
import com.aldano.everywhererun.db.TracksDbAdapter;
import com.aldano.everywhererun.db.synchronization.SynchronizationService;
import com.aldano.everywhererun.network.ConnectivityUtils;
import com.aldano.everywhererun.storage.ExternalStorage;

import org.koin.java.KoinJavaComponent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Hidden diagnostics screen: it shows build information and lets the user email a database copy or
 * the device log, run a full sync and reset wizard preferences.
 */
public class SecretActivity extends AppCompatActivity {
    private static final String TAG = SecretActivity.class.getSimpleName();

    private ExternalStorage fileStorage;

    /**
     * Launch an activity to send a file as an attachment
     * @param data
     * @param emailSubject
     * @param emailBody
     */
    private void sendEmail(File data, String emailSubject, String emailBody){
        try{
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
            // The file is exposed through a content URI so the email app can read it. A null file
            // throws here and ends up in the error toast.
            emailIntent.putExtra(Intent.EXTRA_STREAM, InternalFileProvider.getUriForFile(this, data));

            startActivity(emailIntent);

        }catch(Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Error sending the email!!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes care of backing up the database to a file on external storage
     * so it can be sent to the support email
     * @return The backup file, or null if it could not be created
     */
    private File backupDatabase(){
        File backupFile = null;
        FileChannel src = null;
        FileChannel dst = null;

        try{
            //Name the backup file after the current date
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
            dateFormat.setTimeZone(TimeZone.getDefault());
            String fileFunctionalKeySpecific = "u4fit_history_"+dateFormat.format(new Date());
            backupFile = fileStorage.getExternalCacheFile(fileFunctionalKeySpecific, "db");
            if (backupFile == null) {
                return null;
            }

            //Get the file of the user database
            String dbFilePath = getDatabasePath(TracksDbAdapter.DATABASE_NAME).getPath();

            File dbFile = new File(dbFilePath);
            if(!dbFile.exists()){
                Log.d(TAG, "Database does not exist! Invalid file path: "+dbFilePath);
                // Returns the file path even though nothing was copied, so the email is sent with
                // an empty or stale attachment.
                return backupFile;
            }

            //Now copy everything!!!
            FileInputStream fileInputStream = new FileInputStream(dbFile);
            src = fileInputStream.getChannel();
            FileOutputStream fileOutputStream = new FileOutputStream(backupFile);
            dst = fileOutputStream.getChannel();

            // Copies the whole file in one call, starting at position 0 of the destination.
            dst.transferFrom(src, 0, src.size());

            Toast.makeText(this, "Database backup saved to: " + backupFile.getPath(), Toast.LENGTH_LONG).show();
            Log.d(TAG, "---> Backup of the database saved to: " + backupFile.getPath());

        }catch(Exception e){
            e.printStackTrace();
            Log.d(TAG, "Error message "+e.getLocalizedMessage());
        }finally {
            try {
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // When the copy fails this is still the target file and not null, so callers cannot tell a
        // failed copy from a good one.
        return backupFile;
    }

    private void dismissProgressDialog(){
        try{
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.DialogFragment dialogFragment =
                    (androidx.fragment.app.DialogFragment) fragmentManager.findFragmentByTag("PROGRESS_DIALOG_TAG");

            if(dialogFragment != null){
                dialogFragment.dismiss();
                Log.i(TAG, "---> Dismissing");
            }else{
                Log.i(TAG, "---> dialogFragment IS NULL");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Take a dump of the device log and saves to a file in external storage
     * that can be sent by email to support
     * @return The log file, or null if it could not be created
     */
    private File dumpLogToFile(){
        File logFile = null;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
        dateFormat.setTimeZone(TimeZone.getDefault());
        String fileFunctionalKeySpecific = "u4fit_log_"+dateFormat.format(new Date());
        logFile = fileStorage.getExternalCacheFile(fileFunctionalKeySpecific, "txt");

        if(logFile != null){
                InputStreamReader logReader = null;
                FileWriter fileWriter = null;
                try
                {
                    // -d dumps the current log and exits, so the read loop below ends instead of
                    // streaming forever; -v time adds timestamps.
                    Process process = Runtime.getRuntime().exec("logcat -d -v time");
                    logReader = new InputStreamReader(process.getInputStream());
                    fileWriter = new FileWriter(logFile);

                    // Reads in 10000-char chunks until end of stream (-1).
                    char[] buffer = new char[10000];
                    int numRead;
                    while ( (numRead = logReader.read(buffer, 0, buffer.length)) != -1 )
                        fileWriter.write(buffer, 0, numRead);

                    Toast.makeText(this, "Log saved to: " + logFile.getPath(), Toast.LENGTH_LONG).show();

                } catch (Exception e)
                {
                    e.printStackTrace();
                }finally {
                    try{
                        if(fileWriter != null){
                            fileWriter.close();
                        }
                        if(logReader != null){
                            logReader.close();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
        }

        // Null when no cache file could be created; if the dump fails, the file may be empty or
        // partial.
        return logFile;
    }


    private void showProgressDialog(){
        try{
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.Fragment fragment = fragmentManager.findFragmentByTag("PROGRESS_DIALOG_TAG");
            if(fragment != null){
                Log.i(TAG, "---> fragment already shown!");
                return;
            }
            String title = "Please wait...";
            ProgressDialogFragment dialogFragment =
                    ProgressDialogFragment.newInstance(-1, title, true);

            dialogFragment.show(fragmentManager, "PROGRESS_DIALOG_TAG");
            // Runs the pending show immediately so that a later findFragmentByTag can see the
            // dialog.
            Log.i(TAG, "---> fragmentManager.executePendingTransactions() "+fragmentManager.executePendingTransactions());

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void deleteWizardPrefs(View view){
        try{
            boolean clearOk = getSharedPreferences("WIZARD_DATA_PREF", Context.MODE_PRIVATE).edit().clear().commit();
            Log.i(TAG, "---> Clear pref result: "+clearOk);

            String wizardPrefsPath;
            // Builds the path of the XML file backing the preferences so it can be deleted after
            // clearing.
            wizardPrefsPath = this.getFilesDir().getParent()+
                    File.separator+"shared_prefs"+File.separator+
                    "WIZARD_DATA_PREF"+".xml";
            Log.i(TAG, "wizardPrefsPath "+wizardPrefsPath);

            File idData = new File(wizardPrefsPath);
            boolean deleteOk = idData.delete();
            Log.i(TAG, "---> Delete pref result: "+deleteOk);

            // Both steps must succeed; a missing file makes delete() return false and shows RESET
            // ERROR.
            if(clearOk && deleteOk){
                Toast.makeText(this, "RESET OK", Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, "RESET ERROR", Toast.LENGTH_LONG).show();
            }
        }catch(Exception e){
            e.printStackTrace();
            //Show error message
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        }
    }

    public void dumpDatabase(View view){
        // The backup runs on the UI thread between show and dismiss, so the dialog may never
        // actually be drawn.
        showProgressDialog();
        File dbBackup = backupDatabase();
        dismissProgressDialog();
        //Allow sending the email about the database backup
        sendEmail(dbBackup, "U4fit database backup", "Sending a backup of my database...");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.secret_activity);

        TextView buildWs = findViewById(R.id.tvWebServiceEndpoint);
        buildWs.setText(AppUtils.getWebServiceEndpoint());

        TextView buildGit = findViewById(R.id.tvBuildGitSha1);
        buildGit.setText("bb83e21b");

        fileStorage = KoinJavaComponent.get(ExternalStorage.class);
    }

    public void performFullSync(View view){
        // A null session, whether from no login or from a database error, is treated as not logged
        // in.
        if(MainApplication.getInstance().getSessionId() == null){
            // User has still not logged in
            Toast.makeText(this, R.string.results_manual_sync_not_logged_user_msg, Toast.LENGTH_LONG).show();
            return;
        }

        if(!ConnectivityUtils.isNetworkConnected(this)){
            //Show a toast and abort the synchronization
            Toast.makeText(this, R.string.rt_connection_exception_no_connection, Toast.LENGTH_LONG).show();
            return;
        }

        SynchronizationService.startActionFullSync(this);
    }

    public void sendDeviceLog(View view){
        File logFile = dumpLogToFile();
        //Allow sending the email about the device log
        sendEmail(logFile, "U4fit logs", "Sending u4fit logs...");
    }
}
