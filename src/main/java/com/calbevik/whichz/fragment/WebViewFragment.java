package com.calbevik.whichz.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calbevik.whichz.R;

/**
 * Shows one page of the app's server; the argument "path" names it ("about" or "legal").
 */
public class WebViewFragment extends Fragment {

    public static final String PATH = "path";

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = (WebView) view.findViewById(R.id.webview_wv_page);
        // Links open in this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());

        String path = getArguments() != null ? getArguments().getString(PATH) : null;
        if (path != null)
            webView.loadUrl(getString(R.string.server_url) + "/" + path);
        return view;
    }
}
