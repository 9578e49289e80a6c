package com.solralix.test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows: the texts under a view, the row of a list that shows a text. */
public class Views {

	/** The texts of the shown TextViews under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE hides its children too, so the whole subtree is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out, so a blank label never adds "" to the list.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** The laid-out row of the list that shows the text, or null. */
	public static View row(ViewGroup list, String text) {
		// A ListView's children are only its laid-out rows, so a row that is not on screen is
		// never found.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
