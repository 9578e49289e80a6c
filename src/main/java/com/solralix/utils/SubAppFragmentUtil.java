/*
 * Builds the home fragment for the configured sub-app. It picks a fragment class from
 * InitRequest.SUB_APP_PLANET_TYPE and gives it a Bundle holding the homeland id, the planet type
 * and a from-sub-app flag.
 */
package com.solralix.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.solralix.fragment.ArticleListFragment;
import com.solralix.fragment.BickerCardListFragment;
import com.solralix.fragment.GifCardListFragment;
import com.solralix.fragment.GuessCardFragment;
import com.solralix.fragment.PictureCardFragment;
import com.solralix.fragment.VideoCardListFragment;
import com.solralix.fragment.VoiceCardListFragment;
import com.solralix.fragment.VoteCardListFragment;
import com.solralix.request.InitRequest;

public class SubAppFragmentUtil {

	public static Fragment getSubAppFragment(){
		// Whichever fragment is chosen receives this same Bundle.
		Bundle args = new Bundle();
		args.putInt("key_homeland_id", InitRequest.SUB_APP_HOMELAND_ID);
		args.putInt("key_planet_type", InitRequest.SUB_APP_PLANET_TYPE);
		args.putBoolean("planet_from_sub_app", true);
		Fragment fragment = null;
		// Types 1 and 2 both map to PictureCardFragment; any value outside 1 to 9 leaves the
		// result null, so callers must handle a null fragment.
		switch (InitRequest.SUB_APP_PLANET_TYPE) {
		case 1:
			fragment = new PictureCardFragment(args);
			break;
		
		case 2:
			fragment = new PictureCardFragment(args);
			break;
			
		case 3:
			fragment = new ArticleListFragment(args);
			break;
		case 4:
			fragment = new VoiceCardListFragment(args);
			break;
		case 5:
			fragment = new VideoCardListFragment(args);
			break;
		case 6:
			fragment = new VoteCardListFragment(args);
			break;
		case 7:
			fragment = new GifCardListFragment(args);
			break;
		case 8:
			fragment = new BickerCardListFragment(args);
			break;
		case 9:
			fragment = new GuessCardFragment(args);
			break;
			
		default:
			break;
		}
		return fragment;
		
	
	}

	
}
