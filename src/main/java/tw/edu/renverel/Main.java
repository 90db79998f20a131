/*
 * Gates the app behind an optional password before it opens MainView. If the "lockWithPassword"
 * preference is unset or false, onCreate starts MainView at once. Otherwise a non-cancelable
 * dialog compares the typed text with the stored "passwordEditTextPref" value. On a match it opens
 * MainView, and on a mismatch it rebuilds the dialog. Its email button runs
 * RecoveryEmailRequester, which posts the stored email and password to a server off the UI thread,
 * toasts the outcome and shows the dialog again. onPause finishes the activity, so it never stays
 * behind MainView.
 */
package tw.edu.renverel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity {
    public static final int SEND_EMAIL_PROGRESS_DIALOG = 0;
    // Flurry event name
    public static final String FLURRY_EVENT_REQUEST_RECOVERY_EMAIL = "Recovery email requested";
    
    public static final String TAG = "tw.edu.renverel.Main: ";
    /**
     * Each error_msg is the text toasted to the user. The messages of RESPONSE_OK and
     * RESPONSE_FAIL are also the exact strings that parseResponse matches against the server's
     * "result" field, so changing them changes what the server must send.
     */
    private enum RESPONSE_TYPE {
        RESPONSE_OK ("send email ok"),
        RESPONSE_FAIL ("send email failed"),
        RESPONSE_HTTP_ERROR ("http request failed"),
        RESPONSE_UNKNOWN_FAILURE("unknown failure, try again later"),
        RESPONSE_NO_NETWORK ("no network connection");
        protected String error_msg;
        RESPONSE_TYPE (String _error_msg) {
            this.error_msg = _error_msg;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)  
    {
        super.onCreate(savedInstanceState);
        
        //record number of times app has been launched
        Util.increaseLaunchCount(this);
        // Defaults to false, so with no stored setting the password dialog is skipped.
        boolean isLocked = 
            PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("lockWithPassword", false);
        if (isLocked) {
            showInputPasswordDialog();
        }
        else {
            Intent intent=new Intent();
            intent.setClass(Main.this, MainView.class);
            startActivity(intent);
        }
    }
    
    @Override
    protected void onStart() {
        {
        // Each onStart opens an analytics session, and the matching onEndSession in onStop closes
        // it.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        Flurry.doFlurry(Flurry.DoFlurryType.FLURRY_TYPE_ON_START_ACTIVITY, this, null);
        }
        super.onStart();        
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
    
    /**
     * Builds a new dialog on each call. Each button click dismisses the dialog, so every retry
     * path calls this method again instead of reusing the old dialog.
     */
    private void showInputPasswordDialog() {
        // "final"'s needed in order to use inner class
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // With setCancelable(false) the back key cannot close the dialog, so the user must choose
        // confirm, exit or email.
        final AlertDialog input_dialog = 
            (new AlertDialog.Builder(this))
            .setTitle(R.string.main_enter_password)
            .setView(input)
            .setCancelable(false)
            .setPositiveButton(R.string.main_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
                    Flurry.doFlurry_onClickEvent(Main.this, "Password Dialog:OK btn");
                    // check password
                    String entered_password = input.getText().toString();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Main.this.getBaseContext());
                    // The default is null, and getText().toString() never yields null, so with no
                    // stored password every attempt fails, even an empty one.
                    String stored_password = pref.getString("passwordEditTextPref", null);
                    
                    if (entered_password.equals(stored_password))
                    {
                        Intent intent=new Intent();
                        intent.setClass(Main.this, MainView.class);
                        // Starting MainView pauses this activity, and onPause then finishes it, so
                        // Back from MainView does not return here.
                        startActivity(intent);
                    }
                    else {
                        // A wrong entry shows a toast and then a fresh dialog, with no limit on
                        // attempts.
                        Toast.makeText(Main.this, R.string.main_wrong_password, Toast.LENGTH_SHORT).show();
                        //try again
                        showInputPasswordDialog();
                    }
                    
                }
            })
            .setNegativeButton(R.string.main_exit_program, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Flurry.doFlurry_onClickEvent(Main.this, "Password Dialog:exit program btn");
                    Main.this.finish();
                }
            })
            .setNeutralButton("送出 email", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Flurry.doFlurry_onClickEvent(Main.this, "Password Dialog:send email btn");
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Main.this.getBaseContext());
                    // "==NULL==" marks a missing key. A stored address equal to that text is
                    // treated as missing too.
                    String stored_email = pref.getString("passwordRecoveryEmail", "==NULL==");
                    if (stored_email.equals("==NULL==")) {
                        Toast.makeText(Main.this, "no stored email", Toast.LENGTH_SHORT).show();
                        // The click already dismissed the dialog, so it must be shown again or the
                        // screen would be left without one.
                        showInputPasswordDialog();
                    }
                    else { 
                        // No re-show here, because onPostExecute of the task shows the dialog
                        // again once the request ends.
                        new RecoveryEmailRequester().execute(new Void[]{});
                    }
                } 
            })
            .show();
        // Attached after show(). When the field gains focus it forces the soft keyboard visible
        // for the dialog's window.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    input_dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause means any move away, including to MainView, ends this activity.
        this.finish();
    }

    /**
     * Runs in three steps. onPreExecute shows a progress dialog on the UI thread, doInBackground
     * sends the request on a worker thread, and onPostExecute reports the result on the UI thread.
     * As a non-static inner class it reaches Main.this for context and dialogs.
     */
    private class RecoveryEmailRequester extends AsyncTask<Void,Void,RESPONSE_TYPE> {
        /**
         * Hides Main.TAG inside this class, so log lines here use the shorter tag.
         */
        public static final String TAG = "RecoveryEmailRequester";
        private static final String serverURL = "https://recovery-mail.example/email_service";
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it is only valid between
         * those two calls.
         */
        ProgressDialog progress_dialog;
        
        @Override
        protected void onPostExecute(RESPONSE_TYPE result_code) {
            // Dismisses the spinner before showing the password dialog, so the two never overlap.
            // The toast then shows the enum's message, for example "no network connection".
            progress_dialog.dismiss();
            Main.this.showInputPasswordDialog();
            Toast.makeText(Main.this, result_code.error_msg, Toast.LENGTH_SHORT).show();
        }
        
        @Override
        protected void onPreExecute() {
            progress_dialog = new ProgressDialog(Main.this);
            progress_dialog.setMessage("發送中請稍後...");
            progress_dialog.setIndeterminate(true);
            progress_dialog.setCancelable(false);
            progress_dialog.show();
        }
        
        private void doFlurry() {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.this.getBaseContext());
            // Falls back to a fixed placeholder address when no recovery email is stored.
            String email = settings.getString("passwordRecoveryEmail", "someone@mail.example");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("email", email);
            FlurryAgent.onEvent(Main.FLURRY_EVENT_REQUEST_RECOVERY_EMAIL, params);
            
        }

        @Override
        protected RESPONSE_TYPE doInBackground(Void... params) {
            // The event is logged before the network check, so requests made while offline are
            // still counted.
            doFlurry();
            // When the check fails, the task returns without creating an HTTP client, so the
            // finally block below does not run.
            if (!Util.isInternetAvailable(Main.this))
                return RESPONSE_TYPE.RESPONSE_NO_NETWORK;
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(serverURL);
            try {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Main.this.getBaseContext());
                // Sends two form fields, email and password, URL-encoded as UTF-8. A missing
                // stored password is sent as an empty value.
                List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", settings.getString("passwordRecoveryEmail", "someone@mail.example")));
                nameValuePairs.add(new BasicNameValuePair("password", settings.getString("passwordEditTextPref", "")));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse response = httpclient.execute(httppost);
                // The body is parsed inside the try, so it is read before the finally block shuts
                // the connection manager down.
                return parseResponse(response);
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                return RESPONSE_TYPE.RESPONSE_HTTP_ERROR;
            } catch (IOException e) {
                e.printStackTrace();
                return RESPONSE_TYPE.RESPONSE_UNKNOWN_FAILURE;
            } finally {
                // Runs on every exit from the try, whether it returns or throws, and releases the
                // client's connections.
                httpclient.getConnectionManager().shutdown();
            }
        }
        /**
         * Reads the whole body one byte at a time into a buffer that starts at 20 bytes and grows
         * as needed. It decodes the bytes with the platform charset and expects a JSON object with
         * a string "result". For example, {"result":"send email ok"} maps to RESPONSE_OK, while
         * any other string, a missing key or a malformed body maps to RESPONSE_UNKNOWN_FAILURE.
         */
        private RESPONSE_TYPE parseResponse(HttpResponse response) {
            Log.v(TAG, "start parse result");
            try {
                BufferedInputStream bis = new BufferedInputStream(response.getEntity().getContent());
                ByteArrayBuffer baf = new ByteArrayBuffer(20);
                int current;
                while ((current = bis.read()) != -1)
                    baf.append((byte) current);
                Log.v(TAG, "got response=>"+new String(baf.toByteArray()));
                String result = (String)new JSONObject(new String(baf.toByteArray())).get("result");
                if (result.equals(RESPONSE_TYPE.RESPONSE_OK.error_msg))
                    return RESPONSE_TYPE.RESPONSE_OK;
                else if(result.equals(RESPONSE_TYPE.RESPONSE_FAIL.error_msg))
                    return RESPONSE_TYPE.RESPONSE_FAIL;
                else
                    return RESPONSE_TYPE.RESPONSE_UNKNOWN_FAILURE;
            } catch (IllegalStateException e) {
                // getContent() throws IllegalStateException when the entity's content cannot be
                // provided.
                e.printStackTrace();
                return RESPONSE_TYPE.RESPONSE_UNKNOWN_FAILURE;
            } catch (IOException e) {
                e.printStackTrace();
                return RESPONSE_TYPE.RESPONSE_UNKNOWN_FAILURE;
            } catch (JSONException e) {
                e.printStackTrace();
                return RESPONSE_TYPE.RESPONSE_UNKNOWN_FAILURE;
            }
        }
    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Flurry.doFlurry(Flurry.DoFlurryType.FLURRY_TYPE_ON_CREATE_OPTION_MENU, this, null);
        return super.onCreateOptionsMenu(menu);
    }
 
}
