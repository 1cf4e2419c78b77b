/*
 * WebViewClient bound to a WarMedia instance: it keeps navigation inside the view, applies
 * WarMedia's default scale to its OtherWebView after each load, and when another view finishes
 * loading while isLoadingBlade is set, calls the RGSC title and blade functions and clears the
 * load flags. Diagnostic prints run only while FinalRelease is false, which the constructor makes
 * true.
 */
package com.alsara.utils;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class MyWebViewClient extends WebViewClient
{
	final WarMedia myWarMedia;
	boolean FinalRelease = false;

	MyWebViewClient(WarMedia aWarMedia)
	{
		myWarMedia = aWarMedia;
		FinalRelease = true;
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		if (!FinalRelease)
			System.out.println("onReceivedError error code:"+errorCode+" description "+description+" failingUrl "+failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
	}

	public void onPageFinished(WebView view, String url)
	{
		if (!FinalRelease)
			System.out.println("onPageFinished "+url);
		super.onPageFinished(view, url);

		// Only OtherWebView gets its scale reset; every other view takes the blade path.
		if (view==myWarMedia.OtherWebView)
		{
			view.setInitialScale(myWarMedia.defaultWebScale);
			if (!FinalRelease)
				System.out.println("myWarMedia.defaultWebScale "+myWarMedia.defaultWebScale);
		}
		else
		{
			if (myWarMedia.isLoadingBlade)
			{
				if (!FinalRelease)
					System.out.println("onPageFinished isLoadingBlade "+url);

				new Runnable() // wait for blade to load
				{
					public void run()
					{
						if (myWarMedia.isWaitingForBlade)
						{
							if (!FinalRelease)
								System.out.println("Wait for RGSC_SET_BLADE_ON");
							myWarMedia.mSleep(1000L);
							myWarMedia.myJSI.RGSC_GET_TITLE_ID();
							if (!FinalRelease)
								System.out.println("myWarMedia.myJSI.RGSC_GET_TITLE_ID");
							myWarMedia.mSleep(1000L);
						}
						System.out.println("myWarMedia.myJSI.RGSC_SET_BLADE_ON");
					}
				};
				// isWaitingForBlade is raised and isLoadingBlade cleared around the two calls, so
				// the blade calls run once for each time isLoadingBlade is set.
				myWarMedia.isWaitingForBlade = true;
				myWarMedia.myJSI.RGSC_GET_TITLE_ID();
				myWarMedia.myJSI.RGSC_SET_BLADE_ON(0);
				myWarMedia.isLoadingBlade = false;
				myWarMedia.ShowSCExitButton = false;
			}

			if (myWarMedia.CloseSCAfterLoad)
			{
				myWarMedia.CloseSCAfterLoad = false;
			}
			if (!FinalRelease)
				System.out.println("Done onPageFinished");
		}
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (!FinalRelease)
			System.out.println("shouldOverrideUrlLoading "+url);
		if (url.contains("http://rgsc") || url.contains("http://RGSC"))
		{
			if (!FinalRelease)
				System.out.println("Not shouldOverrideUrlLoading "+url);
			return true;
		}
		else
		{
			// Any other URL is loaded into this same view, and returning true stops the system
			// from also handling it.
			view.loadUrl(url);
			if (!FinalRelease)
				System.out.println("Done shouldOverrideUrlLoading "+url);
		}
		return true;
	}

	public void onScaleChanged(WebView view, float oldScale, float newScale)
	{
		if (!FinalRelease)
			System.out.println("onScaleChanged oldScale "+oldScale+" newScale "+newScale);
		super.onScaleChanged(view,oldScale,newScale);

		if (!FinalRelease)
			System.out.println("Done onScaleChanged oldScale "+oldScale+" newScale "+newScale);
	}

	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		if (!FinalRelease)
			System.out.println("shouldInterceptRequest url "+url);
		// Null lets WebView fetch each resource itself.
		return null;
	}

	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
	{
		// False leaves every key event to the WebView.
		return false;
	}
}
