package com.alsara.ros;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the game's online service, which this project does not hold: a plain HTTP server
 * on this machine, in memory, answering SocialClub's posts (accounts, tickets, stats) and the
 * blade version document. Run: java stubs/ros/com/alsara/ros/RosServer.java PORT [BLADE_VERSION]
 */
public class RosServer
{
	static final String ROOT = "/mp1/11/gameservices/";
	static final byte[] TITLE_ID = Base64.getDecoder().decode("o4ZdBXmFqMbG828y7T+/Gw==");
	static final byte[] SALT = Base64.getDecoder().decode("9FtFSOCf0BrT38/TNuYOqQ==");
	static final int BLOCK_SIZE = 1024;
	static final int TICKET_SECONDS = 3600;

	static class Account
	{
		String password;
		int id;
		final Map<Integer, byte[]> stats = new TreeMap<>();
	}

	final Map<String, Account> accounts = new HashMap<>();
	record Ticket(Account account, long expiry) {}

	final Map<String, Ticket> tickets = new HashMap<>();
	/** Each request served, as "path form"; printed too. */
	public final List<String> log = new ArrayList<>();
	final SecureRandom random = new SecureRandom();
	final String bladeVersion;
	final HttpServer server;

	public RosServer(int port, String bladeVersion) throws IOException
	{
		this.bladeVersion = bladeVersion;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		RosServer ros = new RosServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "1");
		System.out.println("RosServer on 127.0.0.1:" + ros.port() + ROOT);
	}

	synchronized void serve(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("GET"))
			{
				reply(ex, 200, ("<?xml version=\"1.0\"?>\n<blade><current_version>" + bladeVersion
						+ "</current_version></blade>\n").getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			boolean encrypted = isEncrypted(ex.getRequestHeaders().getFirst("User-Agent"));
			if (encrypted && (body = decrypt(body)) == null)
			{
				reply(ex, 400, "Hash does not match".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
			log.add(path + " " + form);
			System.out.println(path + " " + form);
			String answer = answer(path.startsWith(ROOT) ? path.substring(ROOT.length()) : path, form);
			if (answer == null)
			{
				reply(ex, 404, new byte[0]);
				return;
			}
			byte[] xml = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Response>" + answer + "</Response>\n")
					.getBytes(StandardCharsets.UTF_8);
			reply(ex, 200, encrypted ? encrypt(xml) : xml);
		}
		catch (GeneralSecurityException | RuntimeException e)
		{
			reply(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	String answer(String call, Map<String, String> form)
	{
		switch (call)
		{
		case "auth.asmx":
		case "auth.asmx/CreateTicketSc":
			Account account = accounts.get(form.get("email"));
			if (account == null || !account.password.equals(form.get("password")))
				return "<Status>0</Status>";
			String ticket = String.format("%016x%016x", random.nextLong(), random.nextLong());
			tickets.put(ticket, new Ticket(account, System.currentTimeMillis() + TICKET_SECONDS * 1000L));
			return "<Status>1</Status><Ticket>" + ticket + "</Ticket><SecsUntilExpiration>" + TICKET_SECONDS
					+ "</SecsUntilExpiration><PosixTime>" + System.currentTimeMillis() / 1000
					+ "</PosixTime><PlayerAccountId>" + account.id + "</PlayerAccountId><RockstarId>"
					+ account.id + "</RockstarId>";
		case "socialclub.asmx":
		case "socialclub.asmx/CreateAndLinkAccountWithDobSc":
			String email = form.get("email"), password = form.get("password");
			if (email == null || password == null || accounts.containsKey(email))
				return "<Status>0</Status>";
			account = new Account();
			account.password = password;
			account.id = 1000 + accounts.size();
			accounts.put(email, account);
			return "<Status>1</Status><RockstarId>" + account.id + "</RockstarId>";
		case "profilestats.asmx/WriteStats":
			account = signedIn(form.get("ticket"));
			byte[] records = Base64.getDecoder().decode(form.getOrDefault("submission", ""));
			if (account == null || records.length % 9 != 0)
				return "<Status>0</Status>";
			for (int i = 0; i < records.length; i += 9)
				account.stats.put(ByteBuffer.wrap(records, i, 4).getInt(), Arrays.copyOfRange(records, i, i + 9));
			return "<Status>1</Status><NumWritten>" + records.length / 9
					+ "</NumWritten><SecsUntilNextWrite>0</SecsUntilNextWrite><MaxStatsPerWrite>100</MaxStatsPerWrite>";
		case "profilestats.asmx/ReadAllStats":
			account = signedIn(form.get("ticket"));
			if (account == null)
				return "<Status>0</Status>";
			ByteArrayOutputStream values = new ByteArrayOutputStream();
			account.stats.values().forEach(values::writeBytes);
			return "<Status>1</Status><Values>" + Base64.getEncoder().encodeToString(values.toByteArray()) + "</Values>";
		}
		return null;
	}

	// The account of a ticket that has not expired, else null
	Account signedIn(String ticket)
	{
		Ticket t = tickets.get(ticket);
		return t != null && t.expiry() >= System.currentTimeMillis() ? t.account() : null;
	}

	// User-Agent "ros " + base64: "e=0,..." in plain, or 4 mask bytes then "e=1,..." XORed with them
	static boolean isEncrypted(String agent)
	{
		if (agent == null || !agent.startsWith("ros "))
			return false;
		byte[] b = Base64.getDecoder().decode(agent.substring(4));
		for (int i = 4; i < b.length; i++)
			b[i] ^= b[i % 4];
		return new String(b, StandardCharsets.ISO_8859_1).startsWith("e=1,", 4);
	}

	static Map<String, String> form(String body)
	{
		Map<String, String> form = new TreeMap<>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	// RC4 keyed with the 16-byte seed XOR the title id
	static Cipher rc4(byte[] seed) throws GeneralSecurityException
	{
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++)
			key[i] = (byte) (seed[i] ^ TITLE_ID[i]);
		Cipher cipher = Cipher.getInstance("RC4");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "RC4"));
		return cipher;
	}

	static byte[] sha1(byte[] data, int length) throws GeneralSecurityException
	{
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		md.update(data, 0, length);
		md.update(SALT);
		return md.digest();
	}

	// A post: seed, RC4 of the data, SHA-1 of seed + cipher text + salt; null when the hash fails
	static byte[] decrypt(byte[] in) throws GeneralSecurityException
	{
		int end = in.length - 20;
		if (end < 16 || !Arrays.equals(sha1(in, end), Arrays.copyOfRange(in, end, in.length)))
			return null;
		return rc4(in).doFinal(in, 16, end - 16);
	}

	// An answer: seed, RC4 of the block size, then each block's RC4 and SHA-1 of it + salt
	byte[] encrypt(byte[] data) throws GeneralSecurityException
	{
		byte[] seed = new byte[16];
		random.nextBytes(seed);
		Cipher cipher = rc4(seed);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(seed);
		out.writeBytes(cipher.update(ByteBuffer.allocate(4).putInt(BLOCK_SIZE).array()));
		for (int i = 0; i < data.length; i += BLOCK_SIZE)
		{
			byte[] block = cipher.update(data, i, Math.min(BLOCK_SIZE, data.length - i));
			out.writeBytes(block);
			out.writeBytes(sha1(block, block.length));
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange ex, int status, byte[] body) throws IOException
	{
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody())
		{
			out.write(body);
		}
	}
}
