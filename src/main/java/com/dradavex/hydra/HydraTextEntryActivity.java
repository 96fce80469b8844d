package com.dradavex.hydra;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
		if (extras == null) extras = new Bundle();
		mMinLimit = extras.getInt("minLimit", 0);
		mMaxLimit = extras.getInt("maxLimit", Integer.MAX_VALUE);
		mInvalidText = extras.getString("invalidText");
		mAllowCancel = extras.getBoolean("allowCancel", true);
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
					onBackPressed();
				}
			});
			layout.addView(mCancel);
		}
		setContentView(layout);
	}

	protected void submit() {
		String text = mText.getText().toString();
		if (text.length() < mMinLimit || text.length() > mMaxLimit) {
			mText.setError(mInvalidText != null ? mInvalidText : "Enter " + mMinLimit + " to " + mMaxLimit + " characters");
			return;
		}
		report(text, true);
	}

	@Override
	public void onBackPressed() {
		if (mAllowCancel) {
			report("", false);
		}
	}

	protected void report(final String text, final boolean isOK) {
		final HydraGame game = HydraGame.GetInstance();
		game.queueEvent(new Runnable() {
			@Override
			public void run() {
				game.sendMsgKeyboardEntryResult(text, isOK);
			}
		});
		finish();
	}
}
