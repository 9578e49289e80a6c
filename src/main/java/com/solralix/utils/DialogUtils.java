/*
 * Static helpers that build the app's dialogs. The first five use AlertDialog.Builder with its
 * built-in title, message, list and button slots. The rest create an empty styled AlertDialog,
 * show it, then swap in an inflated layout and wire its views to the caller's listeners. Builder
 * dialogs come back unshown, except buildOKButtonDialog, which shows its own dialog and returns
 * nothing; layout dialogs are already showing when returned. Single-choice lists share the static
 * selectedChoiceItemIndex with the OK listener the caller passes. showProfileDialog fills a
 * contact card view and starts ImageTask to download the card's picture off the main thread for
 * the background image.
 */
package com.solralix.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.X1038.R;
import com.solralix.entity.MailCard;
import com.solralix.fragment.MineFragment;
import com.solralix.seoul.SolralixSeoulApplication;
import com.solralix.seoul.StubActivity;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 独立的工具类
 * 
 * */

@SuppressLint("InflateParams")
public class DialogUtils
{
	/**
	 * Process-wide; buildSingleChoiceDialog sets it to checkedItem when it builds a list, and the
	 * single-choice listener then updates it to the row tapped, so it reflects the latest list
	 * dialog's selection when OK is pressed.
	 */
	public static int selectedChoiceItemIndex = 0;

	/**
	 * 创建一个自定义的确认界面的Dialog
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param title
	 *            提示框的标题
	 * @param message
	 *            提示消息
	 * @param clickListener
	 *            点击tips之后的操作，比如启动某个activity等等其他操作
	 * 
	 * */
	public static Dialog buildEnsureDialog(Context ctx, String title,
			String message, DialogInterface.OnClickListener clickListener)
	{
		// Returned without being shown, so the caller decides when to call show(); the OK button
		// runs clickListener, and AlertDialog's own button handling then closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);

		// The leading and trailing newlines put a blank line above and below the message; a null
		// message becomes the text "null" through string concatenation.
		builder.setMessage("\n" + message + "\n");

		// Cancelable, so a back press or an outside tap closes it the same way the Cancel button
		// does, without running clickListener.
		builder.setCancelable(true);

		// 确定按钮监听
		builder.setPositiveButton(R.string.ok, clickListener);

		// 取消回退按钮
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel only closes the dialog; no caller callback runs.
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();

		return dialog;
	}
	
	/**
	 * 创建一个自定义的确认界面的Dialog
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param title
	 *            提示框的标题
	 * @param message
	 *            提示消息
	 * @param clickListener
	 *            点击tips之后的操作，比如启动某个activity等等其他操作
	 * 
	 * */
	public static Dialog buildEnsureDialog(Context ctx, String title,
			String message, DialogInterface.OnClickListener clickListener,boolean cancelable)
	{
		// Same dialog as the four-argument form but with no Cancel button, so when cancelable is
		// false the OK button is the only way out.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title);

		builder.setMessage("\n" + message + "\n");

		builder.setCancelable(cancelable);

		// 确定按钮监听
		builder.setPositiveButton(R.string.ok, clickListener);

		AlertDialog dialog = builder.create();

		return dialog;
	}
	
	/**
	 * 创建一个单选列表dialog
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param title
	 *            提示框的标题
	 * @param clickListener
	 *            点击tips之后的操作，比如启动某个activity等等其他操作
	 * */
	
	public static Dialog buildSingleChoiceDialog(Context ctx, String title,
			String[] items, int checkedItem, boolean cancelable,
			DialogInterface.OnClickListener clickListener)
	{
		// There is no message and no Cancel button here; cancelable decides whether a back press
		// or an outside tap can close the list.
		Builder builder = new Builder(ctx);
		builder.setTitle(title);

		builder.setCancelable(cancelable);

		if (items != null)
		{
			// Seeds the shared index with the preselected row, so pressing OK without tapping
			// still reports checkedItem; when items is null the list is skipped and the index
			// keeps whatever an earlier dialog left.
			selectedChoiceItemIndex = checkedItem;
			builder.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Example: built with checkedItem 2, the user taps row 0, so the OK listener
					// then reads selectedChoiceItemIndex as 0. Tapping a row only records it; the
					// dialog stays open until OK.
					selectedChoiceItemIndex = which;
				}
			});
		}

		// 确定按钮监听
		builder.setPositiveButton(R.string.ok, clickListener);

		AlertDialog dialog = builder.create();

		return dialog;
	}

	/**
	 * 创建一个有两个按钮选择的Dialog,比如，取消和确定
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param title
	 *            提示框的标题（未使用）
	 * @param message
	 *            提示消息
	 * @param sure
	 *            确定操作监听
	 * @param cance
	 *            取消操作监听
	 * @param cancelBtn
	 *            取消按钮标题
	 * @param sureBtn
	 *            确定按钮标题
	 * */
	public static Dialog buildChoiceDialog(Context ctx, String title,
			String message, DialogInterface.OnClickListener sure, DialogInterface.OnClickListener cance,
			String cancelBtn, String sureBtn)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setMessage("\n" + message + "\n");

		// Not cancelable, so a back press or an outside tap is ignored and one of the two buttons
		// must be pressed.
		builder.setCancelable(false);

		// The cancel label and its listener go into the positive slot, and the sure label and its
		// listener into the negative slot; each tap runs its listener and then closes the dialog.
		builder.setPositiveButton(cancelBtn, cance);
		builder.setNegativeButton(sureBtn, sure);

		AlertDialog dialog = builder.create();

		return dialog;
	}

	/**
	 * 创建一个只有ok点击的dialog提示框
	 * 
	 * @param ctx
	 *            上下文对象
	 * @param title
	 *            提示框的标题（未使用）
	 * @param message
	 *            提示的消息
	 * @param btnDescr
	 *            按钮上面的显示内容
	 * @param handle
	 *            执行动作
	 * 
	 * */
	public static void buildOKButtonDialog(Context ctx, String title,
			String message, String btnDescr, DialogInterface.OnClickListener handle)
	{
		try
		{

			// Builds and shows in one step; any exception from building or showing is printed and
			// swallowed, so the caller never sees it.
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage("\n" + message + "\n");
			builder.setCancelable(false);
			builder.setPositiveButton(btnDescr, handle).create();
			Dialog dialog = builder.create();
			dialog.show();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Callback with no arguments, used by buildOkListenerDialog for its sign-up action.
	 */
	public interface ClickBtnListener{
		void onClick();
	}
	
	@SuppressLint("InflateParams") 
	public static AlertDialog buildOkListenerDialog(final Context ctx,final ClickBtnListener cardListener){
		   // show() comes before setContentView because AlertDialog installs its own content when
		   // first shown, which would replace a layout set earlier.
		   final AlertDialog alertDialog=new Builder(ctx,R.style.dialog).create();
	        alertDialog.show();
	        Window window=alertDialog.getWindow();
	        View contentView=View.inflate(ctx, R.layout.dialog_ok_listener, null);
	        window.setContentView(contentView);
	        // Width is three quarters of the screen width cached on the application, multiplied
	        // first and then divided as integers, e.g. 1080 * 3 / 4 = 810 pixels; height follows
	        // the content.
	        window.setLayout(SolralixSeoulApplication.screenWidth*3/4, LayoutParams.WRAP_CONTENT);
	        TextView vOk = (TextView) contentView.findViewById(R.id.ok);
	        TextView vSign = (TextView) contentView.findViewById(R.id.sign_up);
	        (contentView.findViewById(R.id.iv_close)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
				}
			});
	        // The close icon and OK both only dismiss; only the sign-up view reaches the caller.
	        vOk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					alertDialog.dismiss();
				}
			});
	        vSign.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// The caller's action runs before dismiss, while the dialog is still showing.
					cardListener.onClick();
					alertDialog.dismiss();
				}
			});
	        return alertDialog;
	}
	/**
	 * 带开始按钮、时长以及确定和取消按钮的对话框
	 */
	@SuppressLint("InflateParams") 
	public static AlertDialog buildAppointDialog(Context ctx,final String enSureText,final String duration,
			OnClickListener startListener, final OnClickListener sureListener, final OnClickListener cancelListener){
		    final AlertDialog alertDialog=new Builder(ctx,R.style.dialog).create();
		    // A back press or an outside tap does nothing, so only the ensure and cancel views
		    // close this dialog.
		    alertDialog.setCancelable(false);
	        alertDialog.show();
	        Window window=alertDialog.getWindow();
	        View contentView=View.inflate(ctx, R.layout.dialog_appoint, null);
	        // There is no setLayout here, so the window keeps the size given by R.style.dialog and
	        // the layout.
	        window.setContentView(contentView);
	        ImageView start = (ImageView) contentView.findViewById(R.id.iv_start);
	        TextView time = (TextView) contentView.findViewById(R.id.tv_time);
	        TextView cancel=(TextView)contentView.findViewById(R.id.tv_cancel);
	        TextView ensure=(TextView)contentView.findViewById(R.id.tv_ensure);
	        ensure.setText(enSureText);
	        // A closing double quote is appended to the duration, e.g. "30" becomes 30".
	        time.setText(duration + "\"");
	        // The start view gets the caller's listener directly, so tapping it leaves the dialog
	        // open.
	        start.setOnClickListener(startListener);
	        ensure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Ensure dismisses first and then runs sureListener, while cancel below runs
					// cancelListener first and dismisses after; a listener that inspects the
					// dialog sees it in a different state in each case.
					alertDialog.dismiss();
					sureListener.onClick(view);
				}
			});
	        cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					cancelListener.onClick(view);
					alertDialog.dismiss();
				}
			});
	        return alertDialog;
	}
	/**
	 * 选择添加联系人方式
	 * @param ctx
	 * @param isFillProfile 判断新加人是嘉宾还是活动联系人
	 * @param addListener
	 * @param cardListener
	 * @return
	 */
	public static AlertDialog buildFillProfileDialog(Context ctx,boolean isFillProfile,
			OnClickListener addListener, OnClickListener cardListener){
		// Same show-then-replace-content sequence as buildOkListenerDialog, at three quarters of
		// the screen width.
		final AlertDialog alertDialog=new Builder(ctx,R.style.dialog).create();
		alertDialog.show();
        Window window=alertDialog.getWindow();
        View contentView=View.inflate(ctx, R.layout.dialog_fill_profile, null);
        window.setContentView(contentView);
        window.setLayout(SolralixSeoulApplication.screenWidth*3/4, LayoutParams.WRAP_CONTENT);
        (contentView.findViewById(R.id.iv_close)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
        TextView descTV = (TextView) contentView.findViewById(R.id.tv_prompt_desc);
        // true labels the prompt for adding an event contact, false for adding an event guest.
        if (isFillProfile) {
			descTV.setText("添加活动联系人");
		}else {
			descTV.setText("添加活动嘉宾");
		}
        // Both option views get the caller's listeners as they are, so tapping them does not
        // dismiss anything by itself; only the close icon above does.
        contentView.findViewById(R.id.layout_add_mail).setOnClickListener(addListener);
        contentView.findViewById(R.id.tv_scan_card).setOnClickListener(cardListener);
        return alertDialog;
	}
	
	/**
	 * 展示名片的dialog
	 * @param card
	 * @return
	 */
	public static AlertDialog showProfileDialog(final Context ctx,final MailCard card){
		final AlertDialog alertDialog=new Builder(ctx,R.style.dialog).create();
		alertDialog.show();
        Window window=alertDialog.getWindow();
        View contentView=View.inflate(ctx, R.layout.dialog_show_profile, null);
        window.setContentView(contentView);
        // Fixed size rather than wrap-content: three quarters of the width and seven tenths of the
        // height, e.g. a 1080 x 1920 screen gives 810 x 1344 pixels.
        window.setLayout(SolralixSeoulApplication.screenWidth*3/4, SolralixSeoulApplication.screenHight*7/10);
        
        ImageView vBg = (ImageView) contentView.findViewById(R.id.iv_bg);
        ImageView vIcon = (ImageView) contentView.findViewById(R.id.iv_icon);
        TextView vName = (TextView) contentView.findViewById(R.id.tv_name);
        TextView vCompany = (TextView) contentView.findViewById(R.id.tv_company);
        TextView vJob = (TextView) contentView.findViewById(R.id.tv_job);
        TextView vMobile = (TextView) contentView.findViewById(R.id.tv_tel);
        TextView vEmail = (TextView) contentView.findViewById(R.id.tv_email);
        TextView vAddress = (TextView) contentView.findViewById(R.id.tv_company_address);
        TextView vChat = (TextView) contentView.findViewById(R.id.tv_wechat_id);
        TextView vWebSite = (TextView) contentView.findViewById(R.id.tv_web_site);
        TextView vIntroduction = (TextView) contentView.findViewById(R.id.tv_introduction);
        TextView vSign = (TextView) contentView.findViewById(R.id.tv_sign);
        TextView vMainPage = (TextView) contentView.findViewById(R.id.tv_his_main_page);
        // One picture URL, asked for at a third of the screen width in png, feeds both the
        // background (downloaded by ImageTask) and the round icon (loaded by Picasso with the
        // circle transformation and the default head placeholder).
        String midUrl = BitmapUtil.getPicUrl(String.valueOf(card.getHead()), SolralixSeoulApplication.screenWidth / 3, "png");
        new ImageTask(vBg).execute(midUrl);
        Picasso.with(ctx).load(midUrl).transform(SolralixSeoulApplication.mCircleTransformation).placeholder(R.drawable.default_head).into(vIcon);
        // Each field is filled only when the card value is not empty per Utils.textIsEmpty;
        // otherwise the view keeps its text from the layout. Most fields below also switch to the
        // black font color when filled.
        if (!Utils.textIsEmpty(card.getName())) {
			vName.setText(card.getName());
		}
        if (!Utils.textIsEmpty(card.getCompany())) {
        	vCompany.setText(card.getCompany());
		}
        if (!Utils.textIsEmpty(card.getJob())) {
        	vJob.setText(card.getJob());
		}
        if (!Utils.textIsEmpty(card.getMobile())) {
        	vMobile.setText(card.getMobile());
        	vMobile.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		}
        if (!Utils.textIsEmpty(card.getEmail())) {
        	vEmail.setText(card.getEmail());
        	vEmail.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		}
        if (!Utils.textIsEmpty(card.getAddress())) {
        	vAddress.setText(card.getAddress());
        	vAddress.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		}
        if (!Utils.textIsEmpty(card.getWeChat())) {
        	vChat.setText(card.getWeChat());
        	vChat.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		}
        if (!Utils.textIsEmpty(card.getWebSite())) {
        	vWebSite.setText(card.getWebSite());
        	vWebSite.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		}
        if (!Utils.textIsEmpty(card.getIntroduction())) {
        	vIntroduction.setText(card.getIntroduction());
        	vIntroduction.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		}
        if (!Utils.textIsEmpty(card.getSignature())) {
        	vSign.setText(card.getSignature());
        	vSign.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_black_font));
		}
        // A positive user id gives an active link to a profile page; zero or a negative id leaves
        // a gray label.
        if(card.getUserId()>0){
        	vMainPage.setText("Ta的主页");
        	vMainPage.setBackgroundResource(R.drawable.purpel_oval_bg);
        	vMainPage.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_theme_write_bg));
        	vMainPage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// Compares the logged-in uid string with the card's id as text. A match opens
					// MineFragment in StubActivity with request type 100, and any other user opens
					// it with 101; both pass the id under USER_ID.
					if (SolralixSeoulApplication.userInfo.getUid().equals(String.valueOf(card.getUserId()))) {
						Intent intent = new Intent(ctx, StubActivity.class);
						Bundle bundle_SS = new Bundle();
						bundle_SS.putInt(MineFragment.REQUEST_TYPE, 100);
						bundle_SS.putString(MineFragment.USER_ID, String.valueOf(card.getUserId()));
						intent.putExtra("bundle", bundle_SS);
						intent.putExtra("fragment", MineFragment.class);
						ctx.startActivity(intent);
					}else {
						Intent intent = new Intent(ctx, StubActivity.class);
						Bundle bundle_SS = new Bundle();
						bundle_SS.putInt(MineFragment.REQUEST_TYPE, 101);
						bundle_SS.putString(MineFragment.USER_ID, String.valueOf(card.getUserId()));
						intent.putExtra("bundle", bundle_SS);
						intent.putExtra("fragment", MineFragment.class);
						ctx.startActivity(intent);
					}
				}
        	});
        }else{
        	vMainPage.setText("Ta尚未创建个人主页");
        	vMainPage.setBackgroundResource(R.drawable.gray_oval_bg);
        	vMainPage.setTextColor(SolralixSeoulApplication.resources.getColor(R.color.app_gray1));
        	// Only marks the label not clickable; no listener is attached in this branch.
        	vMainPage.setClickable(false);
        }
        (contentView.findViewById(R.id.iv_close_card)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
        return alertDialog;
	}
	

	/**
	 * 无法参与签到时的提示对话框
	 * @param ctx
	 * @param settingListener 去设置监听器
	 * @return
	 */
	public static AlertDialog buildSignValidateDialog(Context ctx,OnClickListener settingListener, 
			String validateTitle, String validateDescr){
		final AlertDialog alertDialog = new Builder(ctx, R.style.dialog)
				.create();
		// Same show-then-replace-content sequence and three-quarter width as the other layout
		// dialogs.
		alertDialog.show();
		Window window = alertDialog.getWindow();
		View contentView = View.inflate(ctx, R.layout.dialog_sign_fail,
				null);
		window.setContentView(contentView);
		window.setLayout(SolralixSeoulApplication.screenWidth * 3 / 4,
				LayoutParams.WRAP_CONTENT);

		(contentView.findViewById(R.id.iv_close))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						alertDialog.dismiss();
					}
				});
		TextView titleView = (TextView) contentView
				.findViewById(R.id.sign_validate_msg);
		// The title and description are shown exactly as the caller passes them.
		titleView.setText(validateTitle);
		TextView descrView = (TextView) contentView
				.findViewById(R.id.validate_description);
		descrView.setText(validateDescr);
		
		TextView settingView = (TextView) contentView.findViewById(R.id.go_setting);
		// With a listener, the button reads as a go-to-settings action and runs that listener
		// without dismissing; with null, it reads as an acknowledgement and simply dismisses.
		if (settingListener != null) {
			settingView.setOnClickListener(settingListener);
			settingView.setText("去设置");
		}else {
			settingView.setText("知道了");
			contentView.findViewById(R.id.go_setting).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		}

		return alertDialog;
	}
	
	/**
	 * Downloads the bytes at the first URL on a background thread, then decodes them on the main
	 * thread and hands the bitmap and the target view to BitmapUtil.blur.
	 */
	public static class ImageTask extends AsyncTask<String, Void, byte[]> {

		ImageView imageView;

		public ImageTask(ImageView gifImageView) {
			this.imageView = gifImageView;
		}

		@Override
		protected byte[] doInBackground(String... urls) {
			// Stays null when any exception is thrown, so a failed download reaches onPostExecute
			// as null.
			byte[] gifbyte = null;
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urls[0]);
				conn = (HttpURLConnection) url.openConnection();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				InputStream in = conn.getInputStream();
				// Any status other than 200 is logged and returns null; the finally block still
				// closes the connection.
				if (conn.getResponseCode() != 200) {
					Log.i("TAG", "连接不成功");
					return null;
				}
				byte[] buffer = new byte[1024];
				int len;
				// Copies the body in 1 KB chunks; the loop stops at the first read that returns
				// zero or less, which is -1 at the end of the stream.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				gifbyte = out.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes the connection on every path, including the early return and any
				// exception.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return gifbyte;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// Skips null or empty results, so a failed download leaves the view as it was.
			if (result == null || result.length == 0) {
				return;
			}
			// Decoding happens here on the main thread, after the background download has
			// finished.
			Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
			BitmapUtil.blur(bitmap, imageView);
		}
	}
}
