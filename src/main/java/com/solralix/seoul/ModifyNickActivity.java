/*
 * Shows an edit box prefilled from the signed-in user's nick or signature, chosen by the
 * "modity_type" extra, and on "完成" returns the trimmed text as the result. Any type other than 2
 * is handled as a nick.
 */
package com.solralix.seoul;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;

/**
 * Edits the user's nick ("modity_type" 1) or signature ("modity_type" 2), starting from the
 * current value. The text goes back with result code 1001 under "modify_nick" or "modify_sign";
 * MineSettingFragment sends it to the server.
 */
public class ModifyNickActivity extends StatisticsBaseActivity {

	public static final String MODIFY_TYPE = "modity_type";
	public static final int TYPE_NICK = 1;
	public static final int TYPE_SIGN = 2;
	/**
	 * commit() sets this code, so callers must test for it rather than RESULT_OK.
	 */
	public static final int RESULT_MODIFY = 1001;

	private AQuery mAQuery;
	private EditText mInput;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_nick);
		mAQuery = new AQuery(this);
		// When the extra is missing, the page edits the nick.
		mType = getIntent().getIntExtra(MODIFY_TYPE, TYPE_NICK);

		mAQuery.id(R.id.title_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAQuery.id(R.id.title_other).text("完成").clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});

		mInput = mAQuery.id(R.id.modify_input).getEditText();
		String current;
		if (mType == TYPE_SIGN) {
			mAQuery.id(R.id.title_title).text("修改签名");
			mInput.setHint("写点什么吧");
			current = SolralixSeoulApplication.userInfo.getSign();
		} else {
			mAQuery.id(R.id.title_title).text("修改昵称");
			mInput.setHint("请输入昵称");
			// Only the nick is held to one line; the signature may span several.
			mInput.setSingleLine(true);
			current = SolralixSeoulApplication.userInfo.getName();
		}
		if (!TextUtils.isEmpty(current)) {
			mInput.setText(current);
			// Puts the cursor after the prefilled text, so typing continues at the end.
			mInput.setSelection(current.length());
		}
	}

	private void commit() {
		String text = mInput.getText().toString().trim();
		// Only the nick must be non-empty after trimming; an empty signature is still returned, as
		// an empty string.
		if (mType == TYPE_NICK && TextUtils.isEmpty(text)) {
			Toast.makeText(SolralixSeoulApplication.app, "昵称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		// The key follows the type: 2 gives "modify_sign", and anything else gives "modify_nick".
		data.putExtra(mType == TYPE_SIGN ? "modify_sign" : "modify_nick", text);
		setResult(RESULT_MODIFY, data);
		finish();
	}
}
