package com.alsara.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.util.Base64;

import com.alsara.ros.RosServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SocialClub as the engine and the blade call it, against the service's stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SocialClubTest
{
	RosServer ros;
	WarMedia wm;
	SocialClub sc;

	@Before
	public void start() throws Exception
	{
		ros = new RosServer(0, "7");
		// Must precede buildActivity: onCreate reads UseHttps only once, while the server address
		// is read on each call.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("RosServer", "127.0.0.1:" + ros.port()).putString("UseHttps", "no").commit();
		wm = Robolectric.buildActivity(WarMedia.class).setup().get();
		sc = wm.mySocialClub;
		sc.CreateAccountPost("a@b.example", "pw1");
	}

	@After
	public void stop()
	{
		ros.stop();
	}

	String readAllStats()
	{
		// A raw post with whatever ticket SocialClub holds now.
		return new HttpRequest(sc).sendPost(sc.GetFullRosServer() + "profilestats.asmx/ReadAllStats", "ticket=" + sc.Ticket);
	}

	@Test
	public void logInWriteStatsAndLogInAgainWhenExpired()
	{
		assertTrue(sc.SendData(2, "email=a@b.example&password=pw1"));
		String first = sc.Ticket;
		// The server's ticket is two longs in 16-digit hex, 32 characters.
		assertEquals(32, first.length());

		assertTrue(sc.SendData(3, "1=5&2=7"));
		// The server keeps the posted records as bytes, so the test compares against SocialClub's
		// own encoding of the same text.
		String values = Base64.encodeToString(sc.convertToBytes("1=5&2=7"), Base64.NO_WRAP);
		assertTrue(readAllStats().contains("<Values>" + values + "</Values>"));

		// A zero expiry makes SendData log in again before writing, which yields a new ticket.
		sc.expireTime = 0;
		assertTrue(sc.SendData(3, "2=8"));
		assertNotEquals(first, sc.Ticket);

		sc.ReadStatsByGamer("SC bob+1");
		// The server decodes the form with URLDecoder, so a "+" sent unencoded would come back as
		// a space; the match shows the handle was encoded.
		assertTrue(ros.log.get(ros.log.size() - 1).contains("gamerHandles=SC bob+1"));
		// Big-endian; byte 200 is -56 as a signed byte, so the result of 200 shows the bytes are
		// read unsigned.
		assertEquals(200, sc.GetIntFromByte(new byte[] { 0, 0, 0, (byte) 200 }));
	}

	@Test
	public void createAccountsThatThenLogIn()
	{
		// The second account gets RockstarId 1001.
		assertTrue(sc.CreateAccount("email=c@d.example&password=pw2&nickname=carol").contains("<Status>1</Status>"));
		assertTrue(sc.SendData(2, "email=c@d.example&password=pw2"));
		assertTrue(sc.SendDataHttp("email=a@b.example&password=pw1").contains("<Status>1</Status>"));
		assertEquals("7", sc.GetSCBladeVersion("http://127.0.0.1:" + ros.port() + "/blade/version.xml"));
	}

	@Test
	public void plainPostSendsItsContentTypeAndFailedGetGivesNull() throws Exception
	{
		HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		echo.createContext("/", ex -> {
			byte[] type = ex.getRequestHeaders().getFirst("Content-Type").getBytes();
			ex.sendResponseHeaders(200, type.length);
			ex.getResponseBody().write(type);
			ex.close();
		});
		echo.start();
		String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
		assertEquals("application/json", new HttpRequest().sendJSONPost(url, new JSONObject()));
		echo.stop(0);
		// With the server stopped the connection fails and sendGet gives null.
		assertNull(new HttpRequest().sendGet(url));
	}

	@Test
	public void wrongPasswordAndUnknownTicketFail() throws Exception
	{
		assertFalse(sc.SendData(2, "email=a@b.example&password=nope"));
		// A failed login leaves the auto sign-in data empty.
		assertEquals("", sc.autoSigninData);

		sc.Ticket = "unknown";
		// A future expiry stops SocialClub from logging in again first, so the server sees the
		// unknown ticket.
		sc.expireTime = System.currentTimeMillis() + 60000;
		assertNull(sc.GetStats(false));
		assertFalse(sc.SendData(3, "1=5"));
		assertTrue(sc.ClearStats());

		// error replies release their connections, so a third post does not wait for a free one
		HttpRequest request = new HttpRequest(sc);
		// "%" is not valid URL encoding; URLDecoder throws and the server replies 500 each time.
		Thread posts = new Thread(() -> {
			for (int i = 0; i < 3; i++)
				assertNull(request.sendPost(sc.GetFullRosServer() + "profilestats.asmx/WriteStats", "submission=%"));
		});
		posts.start();
		posts.join(20000);
		assertFalse(posts.isAlive());
	}

	@Test
	public void bladeSignsInOnlineWithServiceTicket() throws Exception
	{
		sc.SendData(2, "email=a@b.example&password=pw1");
		String ticket = sc.Ticket;
		sc.Ticket = "";
		wm.myJSI.RGSC_SIGN_IN("{\"Email\":\"a@b.example\",\"Password\":\"pw1\",\"ticket\":\"" + ticket
				+ "\",\"expiration\":\"3600\",\"RockstarId\":\"1000\",\"Nickname\":\"ann\",\"AutoSignIn\":true}");

		// The stats read uses the ticket from the blade's JSON, since the stored ticket was
		// cleared.
		assertTrue(ros.log.get(ros.log.size() - 1).matches(".*ReadAllStats \\{ticket=" + ticket + "}"));
		JSONObject profile = new JSONObject(wm.PassProfileData(null, 2));
		assertEquals("a@b.example", profile.getString("Email"));
		// The profile keeps the Base64 of the password's SHA-1 digest.
		assertEquals(Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest("pw1".getBytes()), Base64.NO_WRAP),
				profile.getString("SHA1Password"));
		assertTrue(wm.HasSC);
		assertEquals("yes", wm.GetConfigSetting("HasSC", ""));
		String finish = shadowOf(wm.myWebView).getLastLoadedUrl();
		assertTrue(BladeTest.sent(finish, "RGSC_JS_FINISH_SIGN_IN").getBoolean("SignedOnline"));
	}
}
