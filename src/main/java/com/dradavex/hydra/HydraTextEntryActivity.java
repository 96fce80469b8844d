/*
 * Builds a simple vertical dialog from intent extras: a title, a one-line text field, OK, and an
 * optional Cancel. submit checks the length bounds and marks the field with an error when they
 * fail; report queues the result to the engine through HydraGame.queueEvent and finishes the
 * activity. The nested AsyncExecutable is a separate Runnable for Drive app-folder storage: it
 * gets an OAuth token and looks the file up by name, then either reads it or creates and uploads
 * it, with request making each HTTP call.
 */
package com.dradavex.hydra;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Text and password entry for the game (HydraGame.showKeyboardEntry/showPasswordEntry). The text
 * goes back to the engine through sendMsgKeyboardEntryResult once its length is within the
 * limits.
 */
public class HydraTextEntryActivity extends Activity {
	public EditText mText;
	public TextView mTitle;
	public Button mOk;
	public Button mCancel;
	protected int mMinLimit;
	protected int mMaxLimit;
	protected String mInvalidText;
	protected boolean mAllowCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Missing extras become an empty bundle, so every lookup below falls back to its default.
		if (extras == null) extras = new Bundle();
		mMinLimit = extras.getInt("minLimit", 0);
		// Without maxLimit there is in effect no upper bound; the LengthFilter is added only when
		// limitChars is set.
		mMaxLimit = extras.getInt("maxLimit", Integer.MAX_VALUE);
		mInvalidText = extras.getString("invalidText");
		mAllowCancel = extras.getBoolean("allowCancel", true);
		// A touch outside doesn't close the dialog, so the only ways out go through submit or
		// onBackPressed.
		setFinishOnTouchOutside(false);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(this);
		mTitle.setText(extras.getString("titleText", ""));
		layout.addView(mTitle);

		mText = new EditText(this);
		mText.setSingleLine(true);
		if (extras.getBoolean("isPassword", false)) {
			mText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// The filter stops input past maxLimit characters while typing; submit still checks both
		// bounds.
		if (extras.getBoolean("limitChars", false) && mMaxLimit > 0) {
			mText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLimit) });
		}
		mText.setText(extras.getString("defaultText", ""));
		layout.addView(mText);

		mOk = new Button(this);
		mOk.setText(android.R.string.ok);
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		layout.addView(mOk);

		if (mAllowCancel) {
			mCancel = new Button(this);
			mCancel.setText(android.R.string.cancel);
			mCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel goes through onBackPressed, so the button and the Back key share one
					// path.
					onBackPressed();
				}
			});
			layout.addView(mCancel);
		}
		setContentView(layout);
	}

	protected void submit() {
		String text = mText.getText().toString();
		// Both bounds are inclusive: with minLimit 3 and maxLimit 10, "abc" passes and "ab" gets
		// the error, which by default reads "Enter 3 to 10 characters".
		if (text.length() < mMinLimit || text.length() > mMaxLimit) {
			mText.setError(mInvalidText != null ? mInvalidText : "Enter " + mMinLimit + " to " + mMaxLimit + " characters");
			return;
		}
		report(text, true);
	}

	@Override
	public void onBackPressed() {
		// super is never called, so when cancel isn't allowed Back does nothing and the dialog
		// stays open; otherwise an empty, not-OK result is sent.
		if (mAllowCancel) {
			report("", false);
		}
	}

	protected void report(final String text, final boolean isOK) {
		final HydraGame game = HydraGame.GetInstance();
		// The result reaches the engine through the game's event queue, while finish runs at once
		// on the UI thread.
		game.queueEvent(new Runnable() {
			@Override
			public void run() {
				game.sendMsgKeyboardEntryResult(text, isOK);
			}
		});
		finish();
	}

	/**
	 * Reads or writes a file of the signed-in player's app folder on Google Drive through Drive's
	 * REST API (the setting "drive_url" of HydraGame.getApplicationProperty replaces its address). A
	 * read reports through HydraSocialGooglePlayServices.onGoogleDriveData; a write reports nothing.
	 */
	public static class AsyncExecutable implements Runnable {
		/**
		 * run treats any operation other than READ as a write.
		 */
		public static final int READ = 1;
		public static final int WRITE = 2;
		protected static final String DRIVE_URL = "https://www.googleapis.com";
		/**
		 * Both are read when the object is built, so HydraSocialGooglePlayServices must already
		 * hold the activity and an account; a null _account throws NullPointerException here.
		 */
		protected final Context mContext = HydraSocialGooglePlayServices._activity;
		protected final Account mAccount = HydraSocialGooglePlayServices._account.getAccount();
		protected final String mFilename;
		protected final String mData;
		protected final int mOperation;

		public AsyncExecutable(String filename, int operation) {
			mFilename = filename;
			mData = null;
			mOperation = operation;
		}

		public AsyncExecutable(String filename, String data) {
			mFilename = filename;
			mData = data;
			mOperation = WRITE;
		}

		@Override
		public void run() {
			String token, id;
			try {
				// getToken blocks on the network, so run must execute off the UI thread.
				token = GoogleAuthUtil.getToken(mContext, mAccount, "oauth2:https://www.googleapis.com/auth/drive.appdata");
				// Builds a Drive query literal: backslashes are doubled first, then quotes
				// escaped, so it's becomes name = 'it\'s'; in the other order the quote's added
				// backslash would itself be doubled.
				String query = "name = '" + mFilename.replace("\\", "\\\\").replace("'", "\\'") + "'";
				// Searches only the app data folder and asks only for ids; the whole query is
				// URL-encoded for the q parameter.
				JSONArray files = new JSONObject(request("GET", "/drive/v3/files?spaces=appDataFolder&fields=files(id)&q="
						+ URLEncoder.encode(query, "UTF-8"), token, null)).getJSONArray("files");
				// With several files of one name the first listed is used; none gives id null.
				id = files.length() == 0 ? null : files.getJSONObject(0).getString("id");
			} catch (IOException | JSONException e) {
				Log.e(HydraSocialGooglePlayServices.APP_TAG, "Unable to look up drive file " + mFilename, e);
				// A failed lookup ends the run; only reads report it, with
				// DRIVE_ERROR_FILE_RETRIEVAL.
				if (mOperation == READ) {
					HydraSocialGooglePlayServices.onGoogleDriveData("", HydraSocialGooglePlayServices.DRIVE_ERROR_FILE_RETRIEVAL);
				}
				return;
			}

			if (mOperation == READ) {
				// A missing file has its own error, apart from a failed lookup.
				if (id == null) {
					HydraSocialGooglePlayServices.onGoogleDriveData("", HydraSocialGooglePlayServices.DRIVE_ERROR_FILE_NOT_FOUND);
					return;
				}
				String data;
				try {
					// alt=media returns the file's content instead of its metadata.
					data = request("GET", "/drive/v3/files/" + id + "?alt=media", token, null);
				} catch (IOException e) {
					Log.e(HydraSocialGooglePlayServices.APP_TAG, "Unable to read drive file " + mFilename, e);
					HydraSocialGooglePlayServices.onGoogleDriveData("", HydraSocialGooglePlayServices.DRIVE_ERROR_FILE_READ);
					return;
				}
				HydraSocialGooglePlayServices.onGoogleDriveData(data, HydraSocialGooglePlayServices.DRIVE_NO_ERROR);
				return;
			}

			try {
				// A name not found is first created as metadata in appDataFolder, and the content
				// is then uploaded to the new id.
				if (id == null) {
					JSONObject file = new JSONObject().put("name", mFilename).put("parents", new JSONArray().put("appDataFolder"));
					id = new JSONObject(request("POST", "/drive/v3/files", token, file.toString())).getString("id");
				}
				// uploadType=media sends the raw bytes as the whole file content, replacing what
				// was there.
				request("PATCH", "/upload/drive/v3/files/" + id + "?uploadType=media", token, mData);
				Log.d(HydraSocialGooglePlayServices.APP_TAG, "Wrote drive file " + mFilename);
			} catch (IOException | JSONException e) {
				Log.e(HydraSocialGooglePlayServices.APP_TAG, "Unable to write drive file " + mFilename, e);
			}
		}

		// One REST call; the answer's text, or an IOException for any status but 2xx
		protected static String request(String method, String path, String token, String body) throws IOException {
			// An empty setting keeps DRIVE_URL; otherwise path, which starts with '/', is appended
			// as is.
			String base = HydraGame.GetInstance().getApplicationProperty("drive_url");
			HttpURLConnection connection = (HttpURLConnection) new URL((base.isEmpty() ? DRIVE_URL : base) + path).openConnection();
			try {
				connection.setRequestProperty("Authorization", "Bearer " + token);
				// Without a body the connection keeps HttpURLConnection's default GET whatever
				// method says; with one it is sent as POST.
				if (body != null) {
					// HttpURLConnection has no PATCH; Google's services take it as an override of POST
					connection.setRequestMethod("POST");
					if (method.equals("PATCH")) {
						connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
					}
					// PATCH uploads raw file content as octet-stream; the POST that creates a file
					// sends JSON metadata.
					connection.setRequestProperty("Content-Type", method.equals("PATCH") ? "application/octet-stream" : "application/json");
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body.getBytes(StandardCharsets.UTF_8));
					}
				}
				// Integer division groups statuses by hundreds: 204 passes, while 304 or 404
				// throws.
				if (connection.getResponseCode() / 100 != 2) {
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
				}
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) text.write(buffer, 0, n);
				}
				// Decoded as UTF-8, the same encoding the request bodies are written in.
				return new String(text.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				// Runs on success and failure alike, releasing the connection.
				connection.disconnect();
			}
		}
	}
}
