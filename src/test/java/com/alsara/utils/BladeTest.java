/*
 * Robolectric tests that play the blade page's part. Each test builds a fresh WarMedia and calls
 * its JavaScriptInterface's RGSC_* methods or its WebView client directly. Every URL the WebView
 * loads is recorded, and sent() pulls out the JSON handed to page functions in "javascript:"
 * calls. Profile state is read back through PassProfileData type 2 from the in-memory GameEngine.
 * The static URL list is cleared before each launch, so index 0 is always the blade page that
 * onCreate loaded.
 */
package com.alsara.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alsara.ros.RosServer;
import com.selnonor.maxpayne.MyApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BladeTest.RecordingWebView.class)
public class BladeTest
{
	/** Keeps every URL that the blade's WebView was asked to load. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView
	{
		/**
		 * Static because Robolectric makes one shadow per WebView: every WebView in a test,
		 * including those of extra activities, appends here.
		 */
		static final List<String> urls = new ArrayList<>();

		@Implementation
		protected void loadUrl(String url)
		{
			urls.add(url);
			// Calling super keeps ShadowWebView's own last-loaded URL, which SocialClubTest reads
			// with getLastLoadedUrl.
			super.loadUrl(url);
		}
	}

	WarMedia wm;
	JavaScriptInterface jsi;

	@Before
	public void launch()
	{
		RecordingWebView.urls.clear();
		// setup runs onCreate, so the activity has already loaded its first URL here.
		wm = Robolectric.buildActivity(WarMedia.class).setup().get();
		jsi = wm.myJSI;
	}

	static String last()
	{
		// Throws if nothing has been loaded.
		return RecordingWebView.urls.get(RecordingWebView.urls.size() - 1);
	}

	// The JSON that a "javascript:NAME('{...}')" call hands to the page
	static JSONObject sent(String url, String function) throws Exception
	{
		assertTrue(url, url.startsWith("javascript:" + function + "('"));
		// Takes everything from the first '{' to the last '}', so nested objects survive. For
		// example, "javascript:F('{\"a\":{\"b\":1}}')" gives {"a":{"b":1}}.
		return new JSONObject(url.substring(url.indexOf("{"), url.lastIndexOf("}") + 1));
	}

	String profile()
	{
		// GameEngine answers "0" with no profiles, "1" with profiles but none current, and
		// otherwise the current profile's JSON with its passwords.
		return wm.PassProfileData(null, 2);
	}

	@Test
	public void launchChecksAndOpensBlade()
	{
		MyApp app = (MyApp) RuntimeEnvironment.getApplication();
		// The check flow is expected to show no toast on its first run and a toast on its second.
		app.onCreate();
		assertNull(ShadowToast.getLatestToast());
		app.onCreate();
		assertNotNull(ShadowToast.getLatestToast());

		System.out.println("blade loaded: " + last());
		// Robolectric's default screen is normal and its network is connected, hence the phone
		// page over HTTPS.
		assertEquals("https://scui.example/mobile/", last());
		assertSame(wm.myWebView, jsi.myWebView);
		assertSame(jsi, shadowOf(wm.myWebView).getJavascriptInterface(WarMedia.JSI_NAME));
		assertNotNull(wm.myWebView.getParent());

		// "+large" makes the next activity a tablet.
		RuntimeEnvironment.setQualifiers("+large");
		Robolectric.buildActivity(WarMedia.class).setup();
		assertEquals("https://scui.example/tablet/", last());

		// With no active network the next launch falls back to the local page under the files
		// directory.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		wm = Robolectric.buildActivity(WarMedia.class).setup().get();
		assertEquals("file://" + wm.baseDirectory + "/Rockstar Games/Social Club/Default.html", last());
	}

	@Test
	@Config(qualifiers = "fr")
	public void pageFinishedSendsTitleIdThenSignUpOrSignIn() throws Exception
	{
		// Robolectric runs no page, so finishing the load is simulated. Index 1 and 2 are the
		// first two calls after the page load; the "fr" locale becomes "fr-FR", and with no
		// profiles the state is SignUp.
		shadowOf(wm.myWebView).getWebViewClient().onPageFinished(wm.myWebView, last());
		List<String> urls = RecordingWebView.urls;
		assertEquals("fr-FR", sent(urls.get(1), "RGSC_JS_SET_TITLE_ID").getString("Language"));
		assertEquals("SignUp", sent(urls.get(2), "RGSC_JS_REQUEST_UI_STATE").getString("State"));
		assertFalse(wm.isLoadingBlade);

		// C creates bob and type 7 drops the current profile, so a profile exists but nobody is
		// current, which gives SignIn.
		wm.PassProfileData("CNickname:bob", 0);
		wm.PassProfileData(null, 7);
		jsi.RGSC_REQUEST_UI_STATE("{\"Visible\":true,\"Online\":true}");
		shadowOf(wm.myWebView).getWebViewClient().onPageFinished(wm.myWebView, last());
		assertEquals("SignIn", sent(last(), "RGSC_JS_REQUEST_UI_STATE").getString("State"));

		// U updates bob in place with AutoSignIn set and makes him current, so the page is told to
		// sign him in.
		wm.PassProfileData("UNickname:bob;AutoSignIn:true", 0);
		jsi.RGSC_REQUEST_UI_STATE("{\"Visible\":true,\"Online\":true}");
		shadowOf(wm.myWebView).getWebViewClient().onPageFinished(wm.myWebView, last());
		assertEquals("bob", sent(last(), "RGSC_JS_SIGN_IN").getString("Nickname"));
	}

	@Test
	public void localSignInAndFallBack() throws Exception
	{
		// A local sign-in without a RockstarId finishes as Local and stores AutoSignIn on the
		// profile.
		jsi.RGSC_SIGN_IN("{\"Local\":true,\"Nickname\":\"bob\",\"AutoSignIn\":true}");
		JSONObject finish = sent(last(), "RGSC_JS_FINISH_SIGN_IN");
		assertTrue(finish.getBoolean("SignedIn") && finish.getBoolean("Local"));
		assertTrue(new JSONObject(profile()).getBoolean("AutoSignIn"));

		// A cached player with its own RockstarId signs in through the L fall-back
		wm.PassProfileData("CNickname:carol;RockstarId:1001", 0);
		wm.PassProfileData(null, 7);
		jsi.RGSC_SIGN_IN("{\"Local\":true,\"Nickname\":\"carol\",\"RockstarId\":\"1001\"}");
		finish = sent(last(), "RGSC_JS_FINISH_SIGN_IN");
		assertTrue(finish.getBoolean("SignedIn"));
		assertFalse(finish.getBoolean("Local"));
		assertEquals("carol", new JSONObject(profile()).getString("Nickname"));

		// RockstarId 2002 matches no cached profile, so the sign-in fails.
		jsi.RGSC_SIGN_IN("{\"Local\":true,\"Nickname\":\"dave\",\"RockstarId\":\"2002\"}");
		assertFalse(sent(last(), "RGSC_JS_FINISH_SIGN_IN").getBoolean("SignedIn"));
	}

	@Test
	public void profilesCreateModifyListDeleteSignOut() throws Exception
	{
		jsi.RGSC_CREATE_PROFILE("{\"Nickname\":\"bob\",\"Email\":\"bob@b.example\",\"RockstarId\":\"1001\"}");
		// Applies to the current profile that the create just set; the password is stored but
		// later listings hide it.
		jsi.RGSC_MODIFY_PROFILE("{\"Nickname\":\"bobby\",\"Password\":\"pw\"}");
		assertTrue(sent(last(), "RGSC_JS_FINISH_MODIFY_PROFILE").getBoolean("ProfileSaved"));
		assertEquals("bobby", new JSONObject(profile()).getString("Nickname"));

		// "undefined" lists every profile through LoadGameProfiles. GameEngine strips Password and
		// SHA1Password from these entries.
		jsi.RGSC_GET_PROFILE_LIST("undefined");
		JSONObject listed = sent(last(), "LoadGameProfiles").getJSONArray("Profiles").getJSONObject(0);
		assertEquals("bobby", listed.getString("Nickname"));
		assertFalse(listed.has("Password"));
		// With an id the list goes to SelectProfile instead, led by the id.
		jsi.RGSC_GET_PROFILE_LIST("1001");
		assertTrue(last().startsWith("javascript:SelectProfile('1001',false,'{\"Profiles\":[{"));

		// Signing out keeps the profile but clears the current one, giving "1"; deleting the only
		// profile gives "0".
		jsi.RGSC_SIGN_OUT();
		assertEquals("1", profile());
		jsi.RGSC_DELETE_PROFILE("{\"RockstarId\":\"1001\"}");
		assertEquals("0", profile());
	}

	@Test
	public void statsAchievementsAndCredentialsReachThePage() throws Exception
	{
		// Both strings reach the page unchanged, so they must already be JSON.
		wm.myEngine.Stats = "{\"Kills\":3}";
		wm.myEngine.Achievements = "{\"FirstBlood\":true}";
		jsi.RGSC_GET_STATS_LIST();
		assertEquals(3, sent(last(), "LoadAndroidStats").getInt("Kills"));
		jsi.RGSC_GET_ACHIEVEMENT_LIST();
		assertTrue(sent(last(), "LoadAndroidAchievements").getBoolean("FirstBlood"));

		wm.mySocialClub.Ticket = "T1";
		jsi.RGSC_GET_ROS_CREDENTIALS();
		assertEquals("T1", sent(last(), "RGSC_JS_SET_ROS_CREDENTIALS").getString("Ticket"));
	}

	@Test
	public void uiStateWirelessCloseAndBrowser() throws Exception
	{
		jsi.RGSC_REQUEST_UI_STATE("{\"Visible\":true,\"Online\":false}");
		assertTrue(last().startsWith("file://"));
		jsi.RGSC_REQUEST_UI_STATE("{\"Visible\":true,\"Online\":true}");
		assertEquals("https://scui.example/mobile/", last());

		shadowOf((ConnectivityManager) wm.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		jsi.RGSC_SET_BLADE_ON(0);
		// The notice is second to last: the page is told it is offline before the final load, and
		// it carries no State.
		JSONObject notice = sent(RecordingWebView.urls.get(RecordingWebView.urls.size() - 2), "RGSC_JS_REQUEST_UI_STATE");
		assertFalse(notice.getBoolean("Online") || notice.has("State"));

		jsi.RGSC_UI_STATE_RESPONSE("{\"Visible\":false}");
		assertNull(wm.myWebView.getParent());
		// Put back by hand to check that a request with Visible false also removes the blade.
		wm.myLayout.addView(wm.myWebView);
		jsi.RGSC_REQUEST_UI_STATE("{\"Visible\":false}");
		assertNull(wm.myWebView.getParent());

		jsi.RGSC_LAUNCH_EXTERNAL_WEB_BROWSER("{\"Url\":\"www.example.org\"}");
		Intent browser = shadowOf(wm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.org", browser.getDataString());
	}

	@Test
	public void longBackPressClosesBlade()
	{
		long now = SystemClock.uptimeMillis();
		KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
		// Back is consumed on down and up, but a short press leaves the blade open.
		assertTrue(wm.dispatchKeyEvent(down));
		assertTrue(wm.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP)));
		assertNotNull("a short press leaves the blade open", wm.myWebView.getParent());

		// A repeat of the same key 600 ms later with FLAG_LONG_PRESS, then its up, closes the
		// blade.
		assertTrue(wm.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, now + 600, 1, KeyEvent.FLAG_LONG_PRESS)));
		assertTrue(wm.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP)));
		assertNull(wm.myWebView.getParent());
	}

	@Test
	public void downloadSavesAvatarAndRefusesNamesOutsideAvatars() throws Exception
	{
		// Port 0 picks a free port; the server answers any GET with a version document holding
		// "7".
		RosServer ros = new RosServer(0, "7");
		try
		{
			wm.downloadHttpFile("http://127.0.0.1:" + ros.port() + "/version.xml", wm.baseDirectory + "/Avatars/a.xml");
		}
		finally
		{
			ros.stop();
		}
		byte[] saved = Files.readAllBytes(new File(wm.baseDirectory, "Avatars/a.xml").toPath());
		assertTrue(new String(saved).contains("<current_version>7</current_version>"));
		// GetAvatarImage returns the Base64 of a file under Avatars.
		assertEquals(Base64.encodeToString(saved, Base64.NO_WRAP), jsi.GetAvatarImage("a.xml"));

		Files.write(new File(wm.baseDirectory, "secret").toPath(), "x".getBytes());
		// The name climbs out of Avatars to a file that exists, and the answer is the empty
		// string.
		assertEquals("", jsi.GetAvatarImage("../secret"));
	}
}
