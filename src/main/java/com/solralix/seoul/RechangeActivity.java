/*
 * Lets the user choose one of two payment types, enter an amount and submit a recharge order. A
 * text watcher limits what can be typed into the amount field. On submit, the amount is converted
 * to an integer count of hundredths and placed in a PayOrder with the chosen type. The order goes
 * to the inherited payOrder while a progress dialog is shown. The base class's preparePay,
 * paySuccess, payError and payFailed callbacks then close the dialog or finish the screen.
 */
package com.solralix.seoul;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.solralix.annotation.annotations.ActivityAnnotation;
import com.solralix.annotation.inject.InjectUtils;
import com.solralix.pay.base.BasePayActivity;
import com.solralix.pay.entity.PayOrder;
import com.solralix.pay.entity.PayResult;
import com.solralix.utils.Utils;

import java.math.BigDecimal;

@ActivityAnnotation.ContentView(R.layout.rechange_activity)
public class RechangeActivity extends BasePayActivity {

	private RelativeLayout aliRel;
	private RelativeLayout wxRel;
	
	private CheckBox aliCheck;
	private CheckBox wxCheck;
	
	private EditText accountText;
	private TextView rechangeText;
	
	private AQuery aQuery;
	
	/**
	 * Holds the last type passed to setCheck (1 or 2) and starts at 1 before any choice. Only
	 * preparePay reads it; rechange reads the checkboxes instead.
	 */
	private int payType = 1;
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		aQuery = new AQuery(this);
		InjectUtils.injectSetContentView(this);
		initView();
	}
	
	private void initView() {
		aQuery.id(R.id.title_title).text("充值");
		ImageView back = (ImageView)aQuery.id(R.id.title_back).getView();
		back.setImageResource(R.mipmap.arrow_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		aliRel = (RelativeLayout)aQuery.id(R.id.zfb_pay).getView();
		wxRel = (RelativeLayout)aQuery.id(R.id.weixin_pay).getView();
		
		aliCheck = aQuery.id(R.id.zhifu_pay_check).getCheckBox();
		wxCheck = aQuery.id(R.id.weixin_pay_check).getCheckBox();
		
		accountText = aQuery.id(R.id.current_counnt).getEditText();
		accountText.addTextChangedListener(textChangeListener);
		rechangeText = aQuery.id(R.id.rechage).getTextView();
		progress = new ProgressDialog(this);
		
		aliRel.setOnClickListener(clickListener);
		wxRel.setOnClickListener(clickListener);
		aliCheck.setOnClickListener(clickListener);
		wxCheck.setOnClickListener(clickListener);
		accountText.setOnClickListener(clickListener);
		rechangeText.setOnClickListener(clickListener);
		
	}
	
	/**
	 * Makes the two checkboxes act as a single choice: 1 checks only the first and 2 checks only
	 * the second. Any other value is stored in payType but leaves both boxes unchanged.
	 */
	private void setCheck(int payType) {
		this.payType = payType;
		switch (payType) {
		case 1:
			aliCheck.setChecked(true);
			wxCheck.setChecked(false);
			break;
		case 2:
			aliCheck.setChecked(false);
			wxCheck.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every setText call inside this watcher fires it again with the corrected text, so each rule
	 * must leave text that the other rules accept.
	 */
	private TextWatcher textChangeListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
	
			// Keep at most two decimal places
			if (s.toString().contains(".")) {
				// For "12.345" the length is 6 and the dot is at index 2, so 6-1-2=3 digits follow
				// it. The text is cut at index 5 to "12.34" and the cursor moves to the end.
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					accountText.setText(s);
					accountText.setSelection(s.length());
				}
			}
			
			// A lone decimal point gets a leading digit
			if (s.toString().trim().substring(0).equals(".")) {
				// A lone "." becomes "1.", and the cursor goes after the dot at position 2.
				s = "1" + s;
				accountText.setText(s);
				accountText.setSelection(2);
			}
			// A leading zero may only be followed by a decimal point
			if (s.toString().startsWith("0")
			        && s.toString().trim().length() > 1) {
			    // "05" is reset to "0" and the method returns, while "0.5" is kept because the
			    // second character is the dot.
			    if (!s.toString().substring(1, 2).equals(".")) {
			        accountText.setText(s.subSequence(0, 1));
			        accountText.setSelection(1);
			        return;
			    }
			}
	
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	/**
	 * Rounds half-up to two places, then scales to hundredths. For example, "12.345" becomes
	 * 12.35, then 1235. Text that BigDecimal cannot parse throws NumberFormatException.
	 */
	public int getRechangeAccont(String accountStr) {
		BigDecimal account = new BigDecimal(accountStr).setScale(2, BigDecimal.ROUND_HALF_UP);
		BigDecimal accountBig = account.multiply(new BigDecimal(100));
		return accountBig.intValue();
	}
	
	public void dismissProgress() {
		if(progress!=null&&progress.isShowing()) {
			progress.dismiss();
		}
	}
	
	/**
	 * The payment type is checked before the amount, so only the first missing input is reported.
	 */
	public void rechange() {
		if (!aliCheck.isChecked() && !wxCheck.isChecked()) {
			Toast.makeText(SolralixSeoulApplication.app, "请选择支付方式", Toast.LENGTH_SHORT).show();
		} else if (Utils.IsEmptyOrNullString(accountText.getText().toString().trim())) {
			Toast.makeText(SolralixSeoulApplication.app, "输入充值的金额", Toast.LENGTH_SHORT).show();
		} else {
			int account = getRechangeAccont(accountText.getText().toString().trim());
			
			PayOrder payorder = new PayOrder();
			// If both boxes were checked, the second type would win.
			if (wxCheck.isChecked()) {
				payorder.setPayType(2);
			} else if (aliCheck.isChecked()) {
				payorder.setPayType(1);
			}
			payorder.setPrice(account);
	        payOrder(payorder);
	        // The dialog is shown after payOrder returns, so callbacks that run during that call
	        // find it not yet showing.
	        progress.setMessage("正在提交订单...");
	        progress.show();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Each option's row and its checkbox select the same type. Clicks on the amount field fall to
	 * the default branch and do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zfb_pay:
			case R.id.zhifu_pay_check:
				setCheck(1);
				break;
			case R.id.weixin_pay:
			case R.id.weixin_pay_check:
				setCheck(2);
				break;
			case R.id.rechage:
				rechange();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void preparePay() {
		// Only type 1 closes the dialog at preparation time. For other types it stays up until
		// payError or payFailed dismisses it.
		if (payType == 1) {
			dismissProgress();
		}
	}
	
	@Override
	public void paySuccess(PayResult payResult) {
		Toast.makeText(SolralixSeoulApplication.app, "充值成功", Toast.LENGTH_SHORT).show();
		finish();
	}
	
	@Override
	public void payError(PayResult payResult) {
		Toast.makeText(SolralixSeoulApplication.app, payResult.getMessage(), Toast.LENGTH_SHORT).show();
		dismissProgress();
	}
	
	@Override
	public void payFailed(PayResult payResult) {
		dismissProgress();
		Toast.makeText(SolralixSeoulApplication.app, payResult.getMessage(), Toast.LENGTH_SHORT).show();
	}

}
