/*
 * Caps an EditText at a maximum length and, after each text change, shows the remaining character
 * count in a TextView through a caller-supplied format message. The constructor installs the cap,
 * but the caller must still register the instance with addTextChangedListener.
 */
package com.grid.client.listener;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * EditText文本内容改变事件
 */
public class TextWatcherListener implements TextWatcher {
	
	private EditText mEditContent;
	private TextView mLengthPrompt;
	private int mMaxLength;
	private String promptMessage;
	@SuppressWarnings("unused")
	private Context mContext;
	
	public TextWatcherListener(Context context, EditText edit, TextView lenPrompt, int maxLength, String msg) {
		mContext = context;
		mMaxLength = maxLength;
		mEditContent = edit;
		mLengthPrompt = lenPrompt;
		promptMessage = msg;
		// setFilters replaces any filters already on the field with this single length cap.
		mEditContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mMaxLength) });
	}

	@Override
	public void afterTextChanged(Editable s) {
		int totalLength = s.length();
		int leftLength = mMaxLength - totalLength;
		// promptMessage needs one integer placeholder such as %d; with a maximum of 140 and 25
		// characters typed, it is formatted with 115.
		String prompt = String.format(promptMessage, leftLength);
		mLengthPrompt.setText(prompt);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
