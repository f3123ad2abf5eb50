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

    Context context;
    String url;

    public WebviewFragment() {

    }

    @SuppressLint("ValidFragment")
    public WebviewFragment(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        return webView;
    }
}
