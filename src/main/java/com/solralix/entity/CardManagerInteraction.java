/*
 * Registers a delete callback on CardManageActivity that reloads the given WebView once a card
 * deletion reports success.
 */
package com.solralix.entity;

import android.webkit.WebView;

import com.solralix.seoul.CardManageActivity;

public class CardManagerInteraction {
	
	
	/**删除微文*/
	public static void deleteCard(WebView webView){
		CardManageActivity.setmDelectCallback(new CardManageActivity.DelectCallback() {
			
			@Override
			public void deleSuccess(int ret) {
				if(webView!=null){
					webView.reload();
				}
			}
		});
	}


}
