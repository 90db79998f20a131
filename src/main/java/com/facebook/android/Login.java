/*
 * Sends photos and feed posts to Facebook, logging the user in first when needed. init must run
 * before anything else: it stores the activity, Facebook object, permissions and context, and
 * registers a session listener with SessionEvents. Each run method checks the session; without a
 * valid one it shows a toast and starts authorization, whose result goes through SessionEvents to
 * that listener, which saves or clears the stored session. Uploads show a progress dialog that the
 * upload listener closes. Posts open the feed dialog, then fetch the new post by its id.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity { // 登入FACEBOOK
	ProgressDialog pd;
	private String src;

	private Activity mActivity; // /宣告所有須用到變數
	private Facebook mFb;
	private Context mContext;
	private String[] mPermissions; // 權限設定
	private Handler mHandler;

	private SessionListener mSessionListener = new SessionListener();
	AsyncFacebookRunner mAsyncRunnerLogin;

	/**
	 * Delegates with an empty permission array, so authorization asks for no extra permissions.
	 */
	public void init(Activity activity, Facebook fb, Context context) {
		init(activity, fb, new String[] {}, context); // 相對應的 初始化參數
	}

	/**
	 * Every run method uses the fields set here, so none of them can be called before this.
	 */
	public void init(Activity activity, Facebook fb, String[] permissions,
			Context context) {
		mActivity = activity; // 初始化變數
		mFb = fb;
		mPermissions = permissions;
		mHandler = new Handler();
		mContext = context;

		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);

	}

	/**
	 * Acts only without a valid session, by prompting the user and starting authorization; with a
	 * valid session it does nothing.
	 */
	public void runUpLoad() {
		if (mFb.isSessionValid() == false) {

			Toast.makeText(mActivity, "請先登入FACEBOOK再重新上傳", Toast.LENGTH_LONG)
					.show();
			mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
		}
	}

	public void runUpLoadPhoto(Bundle params, AsyncFacebookRunner asyncRunner) {

		if (mFb.isSessionValid()) {
			// A null graph path is passed to request; the progress dialog is shown after the
			// request starts and is dismissed by SampleUploadListener, on success or failure.
			asyncRunner.request(null, params, "POST",
					new SampleUploadListener());
			pd = ProgressDialog.show(mActivity, "", "正在上傳FACEBOOK...", true,
					false);
			// The dialog is created non-cancelable and then made cancelable, so the back key can
			// close it.
			pd.setCancelable(true);

		} else {
			Toast.makeText(mActivity, "請先登入FACEBOOK再重新上傳", Toast.LENGTH_SHORT)
					.show();
			mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
		}
	}

	/**
	 * The session is checked on mFb, but the feed dialog opens on the facebook argument; the
	 * runner is kept so SampleDialogListener can fetch the new post.
	 */
	public void runPost(Facebook facebook, Bundle params,
			AsyncFacebookRunner asyncRunner) { // 分享到FACEBOOK
		if (mFb.isSessionValid()) {
			mAsyncRunnerLogin = asyncRunner;
			facebook.dialog(mActivity, "feed", params,
					new SampleDialogListener());

		} else {
			Toast.makeText(mActivity, "請先登入FACEBOOK再重新上傳", Toast.LENGTH_SHORT)
					.show();
			mFb.authorize(mActivity, mPermissions, new LoginDialogListener());
		}

	}

	/**
	 * Callback for when login process completes...
	 */
	private final class LoginDialogListener implements Facebook.DialogListener { // 登入對話盒
		/**
		 * Reporting success to SessionEvents reaches SessionListener.onAuthSucceed, which saves
		 * the session.
		 */
		public void onComplete(Bundle values) {
			Toast.makeText(mActivity, "登入FACEBOOK成功", Toast.LENGTH_LONG).show();
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
			Toast.makeText(mActivity, "登入FACEBOOK失敗\n目前無法登入",
					Toast.LENGTH_LONG).show();
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
			Toast.makeText(mActivity, "登入FACEBOOK失敗\n目前無法登入",
					Toast.LENGTH_LONG).show();
		}

		/**
		 * Error and cancel are all reported as login errors and show the same failure toast.
		 */
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
			Toast.makeText(mActivity, "登入FACEBOOK失敗\n目前無法登入",
					Toast.LENGTH_LONG).show();
		}
	}

	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener { // 登入FACEBOOK成功後的處裡資訊

		public void onAuthSucceed() {
			// Persists the session through mContext, so init must have set it.
			SessionStore.save(mFb, mContext);
		}

		public void onAuthFail(String error) {

		}

		public void onLogoutBegin() {

		}

		public void onLogoutFinish() {
			SessionStore.clear(mContext);

		}
	}

	private class LogoutRequestListener extends BaseRequestListener { // 登出
		/**
		 * mHandler was created in init, so logout listeners run on that thread.
		 */
		public void onComplete(String response) {
			// post the callback to the handler's thread
			mHandler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}

	public class SampleDialogListener extends BaseDialogListener { // 分享到FACEBOOK

		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			// No post_id means the dialog closed without publishing, so there is nothing to fetch.
			if (postId != null) {

				Log.d("Facebook-Example", "Dialog Success! post_id=" + postId);
				// Uses the runner saved by runPost to read back the post just made.
				mAsyncRunnerLogin.request(postId, new WallPostRequestListener());

			} else {

				Log.d("Facebook-Example", "No wall post made");
			}
		}
	}

	public class WallPostRequestListener extends BaseRequestListener { // 回傳成功

		public void onComplete(final String response) {
			Log.d("Facebook-Example", "Got response: " + response);
			try {
				JSONObject json = Util.parseJson(response);
				// getString throws JSONException when "message" is missing; that case only logs a
				// warning.
				json.getString("message");
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			}
			Login.this.runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}
	}

	public class SampleUploadListener extends BaseRequestListener { // 上傳相片監聽器
		/**
		 * The toasts go through runOnUiThread so they show on the UI thread whichever thread
		 * delivers this callback.
		 */
		public void onComplete(final String response) {
			try {
				JSONObject json = Util.parseJson(response);
				// A response without "src" throws JSONException and takes the failure path.
				src = json.getString("src");
				pd.dismiss();

				mActivity.runOnUiThread(new Runnable() {
					public void run() {

						Toast.makeText(mActivity, "上傳成功！", Toast.LENGTH_SHORT)
								.show();

					}
				});
			} catch (JSONException e) {
				Log.w("Facebook-Example", "JSON Error in response");
				onFailure();
			} catch (FacebookError e) {
				Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
				onFailure();
			}
		}

		public void onIOException(IOException e) {
			// The superclass handles the exception first; onFailure then closes the dialog and
			// shows the failure toast.
			super.onIOException(e);
			onFailure();
		}

		public void onFacebookError(FacebookError e) {
			super.onFacebookError(e);
			onFailure();
		}

		// A failed upload closes the progress dialog and tells the user.
		private void onFailure() {
			pd.dismiss();
			mActivity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mActivity, "上傳失敗！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
