/*
 * Shows one page in a WebView that fills the fragment: the two-argument constructor puts the url
 * into the arguments Bundle, and onCreateView loads it from there.
 */
package com.jaltetix.numbers.Ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class WebviewFragment extends Fragment {

    public WebviewFragment() {

    }

    @SuppressLint("ValidFragment")
    public WebviewFragment(Context context, String url) {
        Bundle arguments = new Bundle();
        // The url is kept in arguments because the system restores those when it re-creates the
        // fragment through the empty constructor.
        arguments.putString("url", url);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
