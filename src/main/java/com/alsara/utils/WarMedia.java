/*
 * Builds the whole blade in onCreate. It reads the "config" preferences and works out the screen
 * class and language. It then creates SocialClub and JavaScriptInterface and links them both ways
 * with a JavaScript-enabled WebView, which goes into a FrameLayout. Finally it asks the interface
 * for a visible UI that carries the current network state. From then on the WebView's place in the
 * layout is the state other code tests: while it has a parent, Back goes to the interface, and
 * EndSocialClub takes it away. Profile calls pass straight to GameEngine, and the config helpers
 * read and write the same preferences file the tests preset.
 */
package com.alsara.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Locale;

/**
 * The game's activity: it opens the Social Club blade, a WebView whose page calls myJSI, and
 * hands profile data on to the engine.
 */
public class WarMedia extends Activity
{
	/** The name under which the blade's page finds the interface. */
	public static final String JSI_NAME = "Android";

	public boolean FinalRelease = true;
	public boolean UseEncryption = true;
	public final GameEngine myEngine = new GameEngine();

	/**
	 * Path of the app's private files directory; baseRootDirectory below is the same path with a
	 * trailing slash.
	 */
	public String baseDirectory;
	public String baseRootDirectory;
	/**
	 * Only the exact stored value "yes" counts; a missing setting reads as "" and gives false.
	 */
	public boolean HasSC = false;
	public boolean isPhone = true;
	/**
	 * Index into the list below; a language outside it, such as "pt", gives -1, and Math.max turns
	 * that into 0, English.
	 */
	public int currentLanguage = 0;

	public String[] SCRootTypeStr = { "scui.example/" };
	public int SCRootTypeIndex = 0;

	public JavaScriptInterface myJSI;
	public SocialClub mySocialClub;
	public WebView myWebView;
	public WebView OtherWebView = null;
	public int defaultWebScale = 0;
	FrameLayout myLayout;

	public boolean SCInited = false;
	public boolean isLoadingBlade = false;
	public boolean isWaitingForBlade = false;
	public boolean ShowSCExitButton = false;
	public boolean CloseSCAfterLoad = false;
	public boolean ShowEULA = false;
	public boolean BladeChanged = false;
	public boolean lastNetworkAvailable = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		baseDirectory = getFilesDir().getAbsolutePath();
		baseRootDirectory = baseDirectory + "/";
		HasSC = GetConfigSetting("HasSC", "").equals("yes");
		// Small and normal screens count as phones, large and xlarge as tablets, so a device
		// reporting SCREENLAYOUT_SIZE_LARGE gets false.
		isPhone = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				< Configuration.SCREENLAYOUT_SIZE_LARGE;
		// Same order as JavaScriptInterface.getLanguage()
		currentLanguage = Math.max(0, Arrays.asList("en", "fr", "es", "it", "ru", "ja", "de")
				.indexOf(Locale.getDefault().getLanguage()));

		mySocialClub = new SocialClub(this);
		// HTTPS stays on unless the setting is exactly "no"; a missing setting defaults to "yes".
		mySocialClub.UseHttps = !GetConfigSetting("UseHttps", "yes").equals("no");
		myJSI = new JavaScriptInterface(this);
		myJSI.SetActivity(this);
		myJSI.SetSocialClub(mySocialClub);
		myWebView = new WebView(this);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new MyWebViewClient(this));
		myWebView.setWebChromeClient(new MyWebChromeClient(this));
		// The page reaches myJSI under JSI_NAME. Android exposes an interface only to pages loaded
		// after this call, so it has to come before the first load below.
		myWebView.addJavascriptInterface(myJSI, JSI_NAME);
		myJSI.myWebView = myWebView;
		SCInited = true;

		myLayout = new FrameLayout(this);
		setContentView(myLayout);
		myLayout.addView(myWebView);
		// Starts the first load with the network state of this moment; BladeTest expects the
		// remote page when online and the local Default.html when offline.
		myJSI.RGSC_REQUEST_UI_STATE("{\"Visible\":true,\"Online\":" + isNetworkAvailable() + "}");
	}

	/** Takes the blade off the screen. */
	public void EndSocialClub(WebView view)
	{
		// Once removed, the WebView's parent is null, so dispatchKeyEvent no longer routes Back to
		// the interface.
		myLayout.removeView(view);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The interface decides whether Back is consumed only while the blade is on screen;
		// otherwise the key follows the default path.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && myWebView.getParent() != null)
			return myJSI.handleBack(event);
		return super.dispatchKeyEvent(event);
	}

	public String PassProfileData(String data, int type)
	{
		return myEngine.PassProfileData(data, type);
	}

	public void SetConfigSetting(String key, String value)
	{
		// commit writes synchronously, so a GetConfigSetting straight after sees the new value;
		// its boolean result is ignored.
		getSharedPreferences("config", MODE_PRIVATE).edit().putString(key, value).commit();
	}

	String GetConfigSetting(String key, String defaultValue)
	{
		return getSharedPreferences("config", MODE_PRIVATE).getString(key, defaultValue);
	}

	/** The online service's host[:port]; the "RosServer" setting points it elsewhere. */
	public String GetRosServer()
	{
		return GetConfigSetting("RosServer", "ros.example");
	}

	public String GetRosEnvironment()
	{
		return "prod";
	}

	public boolean isNetworkAvailable()
	{
		// getActiveNetworkInfo gives null when there is no default network, which counts as
		// offline.
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Saves the file at the URL from to the path to; a failure is only logged. */
	public void downloadHttpFile(String from, String to)
	{
		try
		{
			InputStream in = new HttpRequest().getHttpStream(from);
			File file = new File(to);
			// Creates missing folders such as Avatars; a target without a parent folder makes
			// getParentFile null, and that exception is logged below.
			file.getParentFile().mkdirs();
			// Overwrites any file already at the target.
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
		}
		catch (Exception e)
		{
			Log.e("WarMedia", "downloadHttpFile " + from + " failed: " + e);
		}
	}

	public void mSleep(long ms)
	{
		try
		{
			// An interrupt ends the wait early and returns without an error.
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}
}
