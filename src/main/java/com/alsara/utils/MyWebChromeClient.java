/*
 * WebChromeClient that logs page dialogs, console messages and window requests to standard output.
 * JavaScript alerts also go to the log and then to the default handling, while the other callbacks
 * return false.
 */
package com.alsara.utils;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class MyWebChromeClient extends WebChromeClient
{
	protected Activity myActivity = null;

	public void onShowCustomView(View view, CustomViewCallback callback)
	{
		System.out.println("onShowCustomView callback "+callback);
	}

	MyWebChromeClient(Activity anActivity)
	{
		myActivity = anActivity;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
	{
		System.out.println("onJsPrompt resultMsg "+resultMsg);
		return false;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		// The alert text is logged under the warmedia tag before the default dialog handling runs.
		Log.d("warmedia", message);
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
	{
		System.out.println("onJsConfirm message "+message);
		// Returning false here, as in the prompt, timeout and console callbacks, leaves the event
		// to WebView's default handling.
		return false;
	}

	@Override
	public boolean onJsTimeout()
	{
		System.out.println("onJsTimeout ");
		return false;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
	{
		System.out.println("onJsPrompt message "+message);
		return false;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	{
		System.out.println("onConsoleMessage consoleMessage "+consoleMessage);
		return false;
	}
}
