/*
 * Stand-in for the Facebook SDK and Facebook's photo service, written for running the app on this
 * host (Robolectric); not Facebook's code. A "photos.upload" request stores the picture as
 * <pid>.jpg and its caption as <pid>.txt in the folder named by the system property
 * facebook.stub.dir (default <java.io.tmpdir>/facebook-stub/photos). Every request is answered
 * on a new background thread. As with the real service, whose answer comes back over the network,
 * the answer is given only once the thread that sent the request (when it runs a Looper, such as
 * the UI thread) has finished the task it was doing.
 */
package com.facebook.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class AsyncFacebookRunner {
	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onFacebookError(FacebookError e);
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener);
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod,
			final RequestListener listener) {
		final boolean upload = params != null && "photos.upload".equals(params.getString("method"));
		final boolean valid = fb.isSessionValid();
		final Looper sender = Looper.myLooper();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					if (sender != null) {
						final CountDownLatch sent = new CountDownLatch(1);
						new Handler(sender).post(new Runnable() {
							public void run() {
								sent.countDown();
							}
						});
						sent.await();
					}
					String response;
					if (!valid) {
						response = error("OAuthException", "An active access token is required.");
					} else if (upload) {
						response = upload(params);
					} else {
						JSONObject json = new JSONObject();
						json.put("id", graphPath != null ? graphPath : "stub-user");
						json.put("name", "stub user");
						response = json.toString();
					}
					listener.onComplete(response);
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()));
				} catch (InterruptedException e) {
					listener.onIOException(new IOException("interrupted"));
				}
			}
		}, "facebook-stub-request");
		thread.setDaemon(true);
		thread.start();
	}

	/** The folder where uploaded photos are kept. */
	public static File photoDir() {
		String dir = System.getProperty("facebook.stub.dir");
		if (dir == null || dir.isEmpty()) {
			dir = new File(new File(System.getProperty("java.io.tmpdir"), "facebook-stub"), "photos")
					.getPath();
		}
		return new File(dir);
	}

	private static String upload(Bundle params) throws IOException, JSONException {
		byte[] picture = params.getByteArray("picture");
		if (picture == null || picture.length == 0) {
			return error("InvalidParameter", "No picture was sent.");
		}
		String caption = params.getString("caption");
		if (caption == null) {
			caption = "";
		}
		File dir = photoDir();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir);
		}
		String pid = UUID.randomUUID().toString();
		File jpg = new File(dir, pid + ".jpg");
		Files.write(jpg.toPath(), picture);
		Files.write(new File(dir, pid + ".txt").toPath(), caption.getBytes(StandardCharsets.UTF_8));
		JSONObject json = new JSONObject();
		json.put("pid", pid);
		json.put("src", jpg.toURI().toString());
		json.put("caption", caption);
		return json.toString();
	}

	private static String error(String type, String message) throws JSONException {
		JSONObject err = new JSONObject();
		err.put("type", type);
		err.put("message", message);
		return new JSONObject().put("error", err).toString();
	}
}
