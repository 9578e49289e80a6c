// Stand-in for android-query's AQuery (com.androidquery), in the form this app uses: view lookup
// and chained view calls on the current view (id(...) picks it; calls on a missing view do
// nothing), and network calls whose result is parsed by a request object passed as the last
// argument (see AjaxCallback). The expire argument of the ajax form that takes one is accepted;
// no cache is kept, every call goes to the network.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;

import java.io.File;
import java.util.Map;

public class AQuery {

    private final Context context;
    private final View root;
    private View view;

    public AQuery(Context context) {
        this.context = context;
        this.root = null;
    }

    public AQuery(View root) {
        this.context = root.getContext();
        this.root = root;
        this.view = root;
    }

    public View findView(int id) {
        if (root != null) {
            return root.findViewById(id);
        }
        if (context instanceof Activity) {
            return ((Activity) context).findViewById(id);
        }
        return null;
    }

    public AQuery id(int id) {
        view = findView(id);
        return this;
    }

    public AQuery id(View view) {
        this.view = view;
        return this;
    }

    public AQuery text(CharSequence text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
        return this;
    }

    public AQuery text(int resId) {
        if (view instanceof TextView) {
            ((TextView) view).setText(resId);
        }
        return this;
    }

    public AQuery textColor(int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        }
        return this;
    }

    public AQuery visibility(int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public AQuery clicked(View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return this;
    }

    public AQuery clickable(boolean clickable) {
        if (view != null) {
            view.setClickable(clickable);
        }
        return this;
    }

    public AQuery image(int resId) {
        if (view instanceof android.widget.ImageView) {
            ((android.widget.ImageView) view).setImageResource(resId);
        }
        return this;
    }

    public View getView() {
        return view;
    }

    public TextView getTextView() {
        return (TextView) view;
    }

    public android.widget.EditText getEditText() {
        return (android.widget.EditText) view;
    }

    public android.widget.ImageView getImageView() {
        return (android.widget.ImageView) view;
    }

    public android.widget.ListView getListView() {
        return (android.widget.ListView) view;
    }

    public android.widget.ExpandableListView getExpandableListView() {
        return (android.widget.ExpandableListView) view;
    }

    public android.widget.GridView getGridView() {
        return (android.widget.GridView) view;
    }

    public android.widget.CheckBox getCheckBox() {
        return (android.widget.CheckBox) view;
    }

    public android.widget.ProgressBar getProgressBar() {
        return (android.widget.ProgressBar) view;
    }

    public android.webkit.WebView getWebView() {
        return (android.webkit.WebView) view;
    }

    // ---- network ----

    /** The result is the answer's JSONObject (type JSONObject.class), null when the call failed. */
    public <T> AQuery ajax(String url, Class<T> type, AjaxCallback<T> callback) {
        // The type argument is ignored and the answer is always read as JSON, while android-query
        // converts it to the class given, such as String or byte[].
        callback.url(url).async();
        return this;
    }

    public <T> AQuery ajax(String url, Class<T> type, AjaxCallback<T> callback, T parser) {
        callback.url(url).jsonResult(parser).async();
        return this;
    }

    public <T> AQuery ajax(String url, Class<T> type, long expire, AjaxCallback<T> callback, T parser) {
        callback.url(url).jsonResult(parser).async();
        return this;
    }

    /** POSTs params as a UTF-8 form. */
    public <T> AQuery ajax(String url, Map<String, ?> params, Class<T> type, AjaxCallback<T> callback, T parser) {
        callback.url(url).jsonResult(parser).params(params).async();
        return this;
    }

    /** Runs a call set up on the callback (url, type, jsonResult) on the calling thread. */
    public <T> AQuery sync(AjaxCallback<T> callback) {
        callback.block();
        return this;
    }

    public AQuery download(String url, File target, AjaxCallback<File> callback) {
        callback.url(url).targetFile(target).async();
        return this;
    }
}
