package app.lanvilio.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrebex.topscreen.R;

import app.lanvilio.log.Logger;

/**
 * Shows one feature page (a local HTML file) in a WebView.
 */
@SuppressLint("ValidFragment")
public class PageFragment extends Fragment {

	public PageFragment(){
	}

	// The path goes in the arguments, which the system hands back to the fragment it rebuilds.
	public PageFragment(String htmlPath){
		Bundle args = new Bundle();
		args.putString("htmlPath", htmlPath);
		setArguments(args);
	}

	private String htmlPath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ezoe_feature, null);
		htmlPath = getArguments().getString("htmlPath");
		
		Logger.e("htmlfilePath : " +htmlPath);
		
		WebView webView = (WebView) view.findViewById(R.id.feature_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Overview mode with a wide viewport fits the page to the WebView width, and zoom stays
		// off.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.loadUrl("file:///" + htmlPath);
		
		return view;
	}
}
