/*
 * Signs a player in to a remote game-services server over HTTP(S), then reads and writes that
 * player's stats using the ticket the server returns. Each reply is XML, walked with an Android
 * pull parser. The parser methods copy the elements they recognise into this object's shared
 * fields, such as Ticket, expireTime, the stat metadata and the write limits. CheckSignedIn gates
 * every stats call and replays the saved login body once the ticket has expired, so LoginAccount
 * has to succeed before any stats request is sent. EncryptForROS, DecryptROSData and GetHeader
 * build and read a framed payload format that uses an RC4 cipher and SHA-1 hashes, and
 * convertToBytes packs stat writes into a binary record.
 */
package com.alsara.utils;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SocialClub {
	
		/**
		 * When true, every println guarded by !FinalRelease is skipped, including the ones that
		 * print tickets, login bodies and raw payload bytes.
		 */
		boolean FinalRelease = true;
		private WarMedia myWarMedia = null;
		/**
		 * Decoded from Base64 and XORed byte by byte into the 16-byte key seed in both
		 * EncryptForROS and DecryptROSData, so it must decode to at least 16 bytes.
		 */
		private String mptitID = "o4ZdBXmFqMbG828y7T+/Gw==";
		/**
		 * Decoded salt that is hashed after the ciphertext. DecryptROSData copies KeyLen (16)
		 * bytes of it, so it must decode to at least 16 bytes.
		 */
		private String mpsaltID = "9FtFSOCf0BrT38/TNuYOqQ==";
		String platform = "android";
		/**
		 * Both EncryptForROS and DecryptROSData run the cipher only when this is true.
		 */
		boolean UseNativeRC4 = true;
		/**
		 * Shared cipher instance, created only in EncryptForROS and reused by DecryptROSData, so
		 * an encrypt call must come before any decrypt call.
		 */
		Cipher RC4me = null;
		/**
		 * Rebuilt by GetMetadata each time it meets a Metadata element.
		 */
		stats myStats = null;


        public boolean UseHttps = true;
		public String SecsUntilExpiration = "0";
		/**
		 * An empty string means not signed in. GetLoginData sets it from the Ticket element, and
		 * LoginAccount clears it when given empty data.
		 */
		public String Ticket = "";
		/**
		 * The last login body passed to LoginAccount. CheckSignedIn replays it after the ticket
		 * expires, and GetLoginData resets it to "" when a reply lacks Status 1.
		 */
		public String autoSigninData = "";
		/**
		 * Taken from the Metadata version attribute and sent as metadataVersion by
		 * ReadStatsByGamer.
		 */
		public int MetadataVersion = 1;
		
		public int secondsTillExpire = 0;


		/**
		 * Holds the stat definitions from a metadata reply. mStat is sized from the count
		 * attribute, and statCount keeps that same number.
		 */
		class stats
		{
			/**
			 * GetMetadata fills only id and t, from the attributes of each s element.
			 */
			class aStat	{ int id;int t;float fval;int val; }
			aStat [] mStat;
			int statCount;
			
			
		}
		
		/**
		 * Absolute expiry time in milliseconds since the epoch. CheckSignedIn compares it with the
		 * current clock.
		 */
		public long expireTime = 0;
		/**
		 * This field and the next two are integers copied from the matching elements of the login
		 * reply.
		 */
		int PosixTime = 0;
		int PlayerAccountId = 0;
		int RockstarId = 0;
		
		boolean MetaLog =  false;
		boolean DoStatLog = false;
		/**
		 * The size of a SHA-1 digest in bytes. It sets the hash trailer in EncryptForROS and the
		 * per-block hash length in DecryptROSData.
		 */
		private int CC_SHA1_DIGEST_LENGTH = 20;


		
		/**
		 * This field and the next two are filled from the reply to a stats write by
		 * GetStatsWriteResult.
		 */
		int NumWritten = 0;
		int SecsUntilNextWrite = 0;
		int MaxStatsPerWrite = 0;
		
		
		public SocialClub(WarMedia warMedia)
		{
			myWarMedia = warMedia;
		}
	
	
		String GetFullRosServer()
		{
			String fullServer = (UseHttps ? "https://" : "http://") + myWarMedia.GetRosServer() + "/mp1/11/gameservices/";
			return fullServer;
		}
		
		
		String GetProfileList()
		{
			return "";
		}
		public boolean CreateTicket()
		{
			return true;
		}
		
		
		/**
		 * Posts data unchanged to auth.asmx and joins every reply line, each followed by "\n". Any
		 * exception is caught and "Error:" plus the exception text is appended, so the caller
		 * receives a string in every case, possibly holding a partial body followed by the error.
		 */
		public String SendDataHttp(String data) 
		{
			String resp = "";
			try 
			{
			    URL url = new URL(GetFullRosServer()+"auth.asmx");
			    URLConnection conn = url.openConnection();
			    // Enabling output turns the request into a POST with data as its body.
			    conn.setDoOutput(true);
			    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

			    wr.write(data);
			    wr.flush();

			    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			    String line;
			    int count = 0;
			    while ((line = rd.readLine()) != null) 
			    {
		    		if (!FinalRelease) System.out.println("line "+count+":"+line);
		    		resp += line + "\n";
		    		
		    		count++;
			    }
			    wr.close();
			    rd.close();
		    }
			catch (Exception e) 
			{
		    	resp += "Error:" + e.toString();
			}

			return resp;
		}
		
		private static class FakeHostnameVerifier implements HostnameVerifier
		{
			@Override
			public boolean verify(String hostname, SSLSession session) {return true;}
		}

		private HttpClient createHttpClient()
		{
			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpProtocolParams.setUseExpectContinue(params, false);

			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);

			return new DefaultHttpClient(conMgr, params);
		}

		/**
		 * Posts the form-encoded data to the CreateAndLinkAccountWithDobSc method of
		 * socialclub.asmx and returns the raw reply. On any exception it returns "".
		 */
		public String CreateAccount(String data) 
		{
			String resp = "";
			try 
			{
				HttpRequest request=new HttpRequest(this);
				String socialServerStr = GetFullRosServer()+"socialclub.asmx";
				String contenttype = "application/x-www-form-urlencoded; charset=UTF-8";
				resp = request.sendPost(socialServerStr+"/CreateAndLinkAccountWithDobSc",data,contenttype);
        	}
			catch (Exception e) 
			{
		    	System.out.println("CreateAccount Something bad just happened.");
		    	System.out.println(e);
		    	e.printStackTrace();
			}

			return resp;
		}
		
		/**
		 * Returns the text between the first "<key>" and the first "</key>" in input. For example,
		 * input "<a>5</a>" with key "a" gives start 0 and end 4; start moves to 3, and
		 * substring(3,4) is "5". It returns "" if either tag is missing or the end tag comes
		 * first, and a tag that carries attributes does not match.
		 */
		String getKey(String input, String key)
		{
			String myStartKey = "<"+key+">";
			String myEndKey = "</"+key+">";
			int IndexOfStart = input.indexOf(myStartKey);
			int IndexOfEnd = input.indexOf(myEndKey);
			if (!FinalRelease) System.out.println("IndexOfStart "+IndexOfStart+" IndexOfEnd "+IndexOfEnd);
			String s = "";
			if (IndexOfStart >= 0 && IndexOfEnd > IndexOfStart)
			{
				IndexOfStart += myStartKey.length();
				s = input.substring(IndexOfStart,IndexOfEnd);
			}
			return s;
		}
		
		boolean GetLoginStats(String input)
		{
			boolean Status = false;
			
			
			return Status;
		}	
		
		/**
		 * Reads a metadata reply: the version and count attributes of Metadata, then one aStat per
		 * s element, stored in document order. It returns true only if some Status element holds
		 * the text "1". Only parser and IO exceptions are caught, so a non-numeric attribute, or
		 * more s elements than count, throws out to the caller.
		 */
		boolean GetMetadata(String input)
		{
			boolean Status = false;
			String name="";
			
			int statIndex = 0;
            int statCount = 0;
			try 
			{
				XmlPullParser pull;

				pull = android.util.Xml.newPullParser();
				pull.setInput(new StringReader(input));
				int eventType = pull.getEventType(); 

				while (eventType != XmlPullParser.END_DOCUMENT) 
				{ 
					switch (eventType) 
					{         
					case XmlPullParser.START_DOCUMENT:
						break; 
						
					case XmlPullParser.START_TAG: 
					{
						name = pull.getName();
						if (name.equalsIgnoreCase("Metadata"))
						{
							if (MetaLog) System.out.println("Start Tag: "+pull.getName()); 
							for (int i=0 ; i < pull.getAttributeCount() ; i++)
							{
								if (MetaLog) System.out.println("TAG: "+pull.getAttributeName(i)+":"+pull.getAttributeValue(i)); 
								if (pull.getAttributeName(i).equalsIgnoreCase("version"))
								{
									MetadataVersion = Integer.parseInt(pull.getAttributeValue(i));
								}
								else
									if (pull.getAttributeName(i).equalsIgnoreCase("count"))
									{
                                        statCount = Integer.parseInt(pull.getAttributeValue(i));
									}
							}
							// Each Metadata start tag replaces myStats, so an s element must come
							// after a Metadata element or myStats.mStat is not yet allocated.
							myStats = new stats();
							myStats.mStat = new stats.aStat[statCount];
							myStats.statCount = statCount;
							
                            
						}
						else
						if (name.equalsIgnoreCase("s"))
						{
							myStats.mStat[statIndex] = myStats.new aStat();
							for (int i=0 ; i < pull.getAttributeCount() ; i++)
							{
								if (MetaLog) System.out.println("TAG: "+pull.getAttributeName(i)+":"+pull.getAttributeValue(i)); 
								if (pull.getAttributeName(i).equalsIgnoreCase("id"))
								{
									myStats.mStat[statIndex].id = Integer.parseInt(pull.getAttributeValue(i));
								}
								else
								if (pull.getAttributeName(i).equalsIgnoreCase("t"))
								{
									myStats.mStat[statIndex].t = Integer.parseInt(pull.getAttributeValue(i));
								}
							}
							statIndex++;
						}
						break;
					}
					case XmlPullParser.END_TAG: 
					{
						if (MetaLog) System.out.println("End Tag: "+pull.getName()); 
						// Clearing the name on every end tag stops whitespace text between
						// elements from being parsed as the value of the element that just closed.
						name = "";
						break; 
					}
					case XmlPullParser.TEXT: 
					{
						if (MetaLog) System.out.println("TEXT: "+pull.getText());
						if (name.equalsIgnoreCase("Status"))
							Status = Integer.parseInt(pull.getText())==1;
                            
						break; 
					}
					}
					eventType = pull.next(); 
				} 
				
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			return Status;
		}
		
		
		/**
		 * Parses a login reply into Ticket, the expiry and the account ids, and returns true only
		 * if Status is "1". A null input returns false and leaves every field unchanged.
		 */
		boolean GetLoginData(String input)
		{
			boolean Status = false;
			if (input != null)
			{
				String name="";
				try 
				{
					XmlPullParser pull;

					pull = android.util.Xml.newPullParser();
					pull.setInput(new StringReader(input));
					int eventType = pull.getEventType(); 

					while (eventType != XmlPullParser.END_DOCUMENT) 
					{ 
						switch (eventType) 
						{         
						case XmlPullParser.START_DOCUMENT:
							break; 
							
						case XmlPullParser.START_TAG: 
						{
							name = pull.getName();
							if (MetaLog) System.out.println("TEXT: "+name);
							for (int i=0 ; i < pull.getAttributeCount() ; i++)
							{
								if (MetaLog) System.out.println("TAG: "+pull.getAttributeName(i)+":"+pull.getAttributeValue(i)); 
							}
							if (name.equalsIgnoreCase("Metadata"))
							{
								
							}
							break;
						}
						case XmlPullParser.END_TAG: 
						{
							if (MetaLog) System.out.println("End Tag: "+pull.getName()); 
							name = "";
							break; 
						}
						case XmlPullParser.TEXT: 
						{
							if (MetaLog) System.out.println("TEXT: "+pull.getText());
							if (name.equalsIgnoreCase("Status"))
							{
								Status = Integer.parseInt(pull.getText())==1;
							}
							else
								if (name.equalsIgnoreCase("Ticket"))
									Ticket = pull.getText();
								else
								if (name.equalsIgnoreCase("SecsUntilExpiration"))
								{
									secondsTillExpire = Integer.parseInt(pull.getText());
								}
								else
									if (name.equalsIgnoreCase("PosixTime"))
									{
										PosixTime = Integer.parseInt(pull.getText());
									}
									else
										if (name.equalsIgnoreCase("PlayerAccountId"))
										{
											PlayerAccountId = Integer.parseInt(pull.getText());
										}
										else
											if (name.equalsIgnoreCase("RockstarId"))
											{
												RockstarId = Integer.parseInt(pull.getText());
											}

							// Runs on every text event, including whitespace, so expireTime ends
							// up as now plus the last parsed SecsUntilExpiration. For example,
							// 3600 gives now + 3600000 ms. The multiplication is done in int, so a
							// value above 2147483 seconds wraps before it is widened to long.
							expireTime = System.currentTimeMillis() + (secondsTillExpire*1000);
							break; 
						}
						}
						eventType = pull.next(); 
					} 
					
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// A failed login drops the saved body, so CheckSignedIn will not replay it when
				// the ticket next expires.
				if (!Status)
					autoSigninData = "";
			}
			
			return Status;
		}
		
		
		String ProcessStatValues(String Values, boolean GetClearData)
		{
			String s = "";
			return s;
			
		}
		
		/**
		 * Returns "" when not signed in and null when the reply's Status is not 1. Otherwise it
		 * returns whatever ProcessStatValues makes of the Values text. Callers must therefore
		 * handle null as well as "".
		 */
		String GetStatsdata(String input, boolean GetClearData)
		{
			String name="";
			String Values = "";
			int Status = 0;
			String s = "";
			
			// This call may itself perform a blocking login request if the ticket has expired.
			if (!CheckSignedIn())
			{
				s = "";
			}
			else
			{
				
				try 
				{
					XmlPullParser pull;

					pull = android.util.Xml.newPullParser();
					pull.setInput(new StringReader(input));
					int eventType = pull.getEventType(); 

					while (eventType != XmlPullParser.END_DOCUMENT) 
					{ 
						switch (eventType) 
						{         
						case XmlPullParser.START_DOCUMENT:
							break; 
							
						case XmlPullParser.START_TAG: 
						{
							name = pull.getName();
							break;
						}
						case XmlPullParser.END_TAG: 
						{
							if (!FinalRelease) System.out.println("End Tag: "+pull.getName()); 
							name = "";
							break; 
						}
						case XmlPullParser.TEXT: 
						{
							if (!FinalRelease) System.out.println("TEXT: "+pull.getText());
							// These are separate ifs rather than else-if, which makes no
							// difference because name can match at most one of them.
							if (name.equalsIgnoreCase("Status"))
							{
								Status = Integer.parseInt(pull.getText());
							}
							if (name.equalsIgnoreCase("Values"))
							{
								Values = pull.getText();
							}
						   	break; 
						}
						}
						eventType = pull.next(); 
					} 
					
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (!FinalRelease) {
					System.out.println("Status="+Status);
				    }
				if (Status == 1)
				{
					if (!FinalRelease) System.out.println("Values="+Values);
					s =  ProcessStatValues( Values, GetClearData);
				}
				else
					s = null;
			}
			
			return s;
		}
		
		
		
		/**
		 * Fetches httploc with a plain GET and returns the text inside current_version, or "" if
		 * it is absent, empty or the fetch fails.
		 */
		public String GetSCBladeVersion(String httploc)
		{
			String resp = "";
			String newVersion = "";
			try {
				
				HttpRequest request=new HttpRequest();
				if (!FinalRelease) System.out.println("sendGet "+httploc);
				resp = request.sendGet(httploc);

				if (!FinalRelease) System.out.println("resp "+resp);
				int index = resp.indexOf("<current_version>");
				if (!FinalRelease) System.out.println("index "+index);
				if (index >= 0)
				{
					// 17 is the length of "<current_version>". For example, the reply
					// "<current_version>1.2</current_version>" gives index 17 and indexEnd 3, so
					// the result is substring(17,20), which is "1.2".
					index += 17;
					int indexEnd = resp.substring(index).indexOf("</current_version>");
					if (!FinalRelease) System.out.println("indexEnd "+indexEnd);
					// Requiring indexEnd > 0 means an empty element yields "".
					if (indexEnd > 0)
					{
						newVersion = resp.substring(index,index+indexEnd); 
					}
				}
				
			} catch (Exception e) {
		    	System.out.println("GetSCBladeVersion Something bad just happened.");
		    	System.out.println(e);
		    	e.printStackTrace();
		    	newVersion = "";
			}
			return newVersion;
		}
		
		
		
		/**
		 * Returns true while the ticket is non-empty and has not expired. Once the ticket has
		 * expired, it returns the result of replaying autoSigninData through LoginAccount, which
		 * is a blocking network call. An empty ticket returns false without any retry.
		 */
		boolean CheckSignedIn()
		{
			if (!FinalRelease) System.out.println("Ticket "+Ticket);
			if (Ticket.length() > 0)
			{
				long current = System.currentTimeMillis();
				
				if (expireTime >= current)
				{
					return true;
				}
				else
				{
					// attempt to log back in!
					
					if (!FinalRelease) System.out.println("Ticket Expired trying to login for "+autoSigninData);

					if (!"".equals(autoSigninData))
					{
						return LoginAccount(autoSigninData);
					}
					
				}
					
			}
			if (!FinalRelease) System.out.println("CheckSignedIn failed Ticket "+Ticket);
			return false;
		}
		
		
		
		/**
		 * Stores data as autoSigninData before sending it, so a later expiry can replay it. It
		 * posts the data to auth.asmx/CreateTicketSc and lets GetLoginData set the ticket fields
		 * and decide the result. Empty data clears Ticket and returns false, and any exception
		 * also returns false.
		 */
		boolean LoginAccount(String data)
		{
			try 
			{
				autoSigninData = data;
				if (!"".equals(autoSigninData))
				{
					
					HttpRequest request=new HttpRequest(this);
					
					String contenttype = "application/x-www-form-urlencoded; charset=UTF-8";
					
		        	
	        		if (!FinalRelease) System.out.println("LoginAccount data="+data);
	        		String resp = request.sendPost(GetFullRosServer()+"auth.asmx"+"/CreateTicketSc",data,contenttype);
	        		if (!FinalRelease) System.out.println("LoginAccount resp="+resp);
	        		return GetLoginData(resp);
	        		
				} else Ticket = "";
        	}
			catch (Exception e) 
			{
		    	System.out.println("LoginAccount Something bad just happened."+e.getMessage());
		    	System.out.println(e);
		    	e.printStackTrace();
			}
			
			return false;
		}

		
		
		
		
	    /**
	     * Builds an "ros " authorisation value when myWarMedia.UseEncryption is set, and returns
	     * null otherwise. The value is Base64 of 4 random key bytes followed by the header text
	     * XORed with those bytes repeating. For example, header byte 0 (array index 4) is XORed
	     * with key byte 0, and array index 8 is XORed with key byte 0 again.
	     */
	    protected String GetHeader()
		{
			if (myWarMedia.UseEncryption)
			{
			    Random rand = new SecureRandom();
			    String headStr = String.format("e=1,t=%s,p=%s,v=%d", "mp1", platform, 11);
				
			    int KeyLen = 4;
			    byte [] agentStr = new byte[64];
			    
			    for (int i = 0 ; i < KeyLen ; i++)
			    {
			    	// nextInt(255) yields values from 0 to 254.
			    	agentStr[i] = (byte) rand.nextInt(255);
			    }
				
			    int headLen = headStr.length();
	       	    byte [] myHeaderBytes = new byte[KeyLen+headLen];
	       	    System.arraycopy(agentStr, 0, myHeaderBytes, 0, KeyLen);
	       	    // The header text is ASCII, so its byte count equals headLen and the copy fills
	       	    // the array exactly.
	       	    System.arraycopy(headStr.getBytes(), 0, myHeaderBytes, KeyLen, headLen);
	      	    for (int i = KeyLen; i < KeyLen+headLen ; i++)
	      	    {
	      	    	// The index i%KeyLen always falls within the first 4 bytes, which hold the key
	      	    	// and are never themselves XORed.
	      	    	myHeaderBytes[i] ^= myHeaderBytes[i%KeyLen];
	      	    }

	      	    String baseStr = Base64.encodeToString(myHeaderBytes, Base64.NO_WRAP);
	      	    
				return "ros "+baseStr;
			}
			return null;
		}
	    
	    /**
	     * Formats each byte as two upper-case hex digits, masked to be unsigned. For example,
	     * {0x0A, (byte)0xFF} gives "0AFF".
	     */
	    private static String toHexString( byte[] in )
	    { 
	        final StringBuilder out = new StringBuilder(in.length * 2);

	        for (byte b : in)
	            out.append(String.format("%02X", b&0xFF));

	        return out.toString(); 
	    }
	    
	    /**
	     * Returns [16 random bytes][PostData encrypted with RC4, keyed by those bytes XOR
	     * titleID][SHA-1 of the first two parts plus the salt]. A 100-byte post therefore gives
	     * 16+100+20 = 136 bytes. The random bytes travel in the clear, so the receiver can derive
	     * the same key. It returns null if anything throws.
	     */
	    byte [] EncryptForROS(byte []PostData)
	    {
	    	try 
	    	{
		    	if (!FinalRelease) System.out.println("PostData len "+PostData.length);
		    	Random rand = new SecureRandom();
		    	int KeyLen = 16;
	            byte[] randomBytes = new byte[KeyLen];
		    	byte[] agentStr = new byte[KeyLen];
		    	
		    	for (int i = 0 ; i < KeyLen ; i++)
			    {
		    		randomBytes[i] = (byte) rand.nextInt(255);
		    		agentStr[i] = randomBytes[i];
			    }
	       	 	
	       	 	byte [] titleID = Base64.decode(mptitID, Base64.NO_WRAP);
	       	 	byte [] salt = Base64.decode(mpsaltID, Base64.NO_WRAP);
	       	 	for (int i = 0 ; i < KeyLen ; i++)
	       	 	{
	       	 		agentStr[i] ^= titleID[i];
	       	 	}
	       	 	
	       	 	int dataLen = PostData.length;
	       	 	// The buffer reserves 20 trailing bytes for the digest. The salt is parked there
	       	 	// first, because it is only 16 bytes long.
	       	 	byte[] outBytes = new byte[KeyLen+dataLen+CC_SHA1_DIGEST_LENGTH]; 
	       	 	if (!FinalRelease) System.out.println("outBytes len "+outBytes.length);
	       	 	System.arraycopy(randomBytes, 0, outBytes, 0, KeyLen);
	       	 	
	       	 	// Debug-only listing of every Cipher algorithm the installed providers offer.
	       	 	if (!FinalRelease)
	       	 	{
	       	 		
	       	 		Provider[] providers = Security.getProviders();
	       	 		for (Provider provider : providers) 
	       	 		{
	       	 			for (Object object : provider.keySet()) 
	       	 			{
	       	 				String s = String.valueOf(object);
	       	 				if (s.startsWith("Cipher")) Log.d("Cipher", "Supports: " + s.substring(7));
	       	 			}
	       	 		}
	       	 	}

	       	 	if (UseNativeRC4)
	       	 	{
	       	 		// A fresh cipher is stored in the shared field on each call, and
	       	 		// DecryptROSData reuses that instance.
	       	 		RC4me = Cipher.getInstance("RC4");
	       	 	}
	       	 	if (UseNativeRC4)
	       	 	{
	       	 		SecretKeySpec key = new SecretKeySpec(agentStr, "PBEWITHSHAAND128BITRC4");
	       	 		RC4me.init(Cipher.ENCRYPT_MODE, key);
	       	 		// The ciphertext is written straight into outBytes, directly after the 16
	       	 		// plaintext key bytes.
	       	 		RC4me.update(PostData,0,dataLen,outBytes,KeyLen);
	       	 	}
	       	 	
	       		// Placing the salt right after the ciphertext makes the hashed range exactly key
	       		// seed, ciphertext and salt.
	       		System.arraycopy(salt, 0, outBytes, KeyLen+dataLen, salt.length);
	       		
	       		if (!FinalRelease) System.out.println("calc sha1");
	       		MessageDigest cript;
				try 
				{
					cript = MessageDigest.getInstance("SHA-1");
		       		cript.reset();
		       		cript.update(outBytes,0,KeyLen+dataLen+salt.length);
		       		cript.digest();
		       		
		       		// Copies exactly the range to be hashed, so the digest covers the salt and not
		       		// the unused last 4 trailer bytes.
		       		byte [] inBytes = new byte[KeyLen+dataLen+salt.length];
		       		System.arraycopy(outBytes, 0, inBytes, 0, KeyLen+dataLen+salt.length);
		       		if (!FinalRelease) System.out.println("inBytes "+toHexString(inBytes));
		       		MessageDigest md = MessageDigest.getInstance("SHA-1");
		       		byte[] sha1 = md.digest(inBytes);
		       		if (!FinalRelease) System.out.println("sha1 "+toHexString(sha1));
		       		
		       		
		       		if (!FinalRelease) System.out.println("calc sha1 len "+sha1.length);
		       		// Overwrites the parked salt with the 20-byte digest, so the salt itself is
		       		// never sent.
		       		System.arraycopy(sha1, 0, outBytes, KeyLen+dataLen, CC_SHA1_DIGEST_LENGTH);
		       		if (!FinalRelease) System.out.println("outBytes "+toHexString(outBytes));
		       		if (!FinalRelease) System.out.println("outBytes len "+outBytes.length);
		       		
		       		return outBytes;
				} 
				catch (NoSuchAlgorithmException  e1) 
				{
		    		System.out.println("Hash Encrypt Error "+e1.getMessage());
		    		e1.printStackTrace();
				} 
			} 
	    	catch (Exception e) 
	    	{
	    		System.out.println("Encrypt Error "+e.getMessage());
	    		e.printStackTrace();
			}
			return null;
	    	
	    }
	    
	    
	    
	    /**
	     * Expects [16-byte key seed][4 encrypted bytes holding a big-endian block size], followed
	     * by blocks of ciphertext, each followed by the SHA-1 of that ciphertext plus the salt.
	     * The size and all the blocks are decrypted with one continuing RC4 stream, so they must
	     * be processed in the order received. It returns "" when BlockSize exceeds 8192 or any
	     * block hash differs, discarding blocks already decoded.
	     */
	    String DecryptROSData(byte[] data)
	    {
	    	int KeyLen = 16;
       	 	byte[] key = new byte[KeyLen];
       	 	String udata = "";
       	 	int dataLen = data.length;
       	 	
       	 	
       		System.arraycopy(data, 0, key, 0, KeyLen);
       		
       		byte [] titleID = Base64.decode(mptitID, Base64.DEFAULT);
	       	byte [] salt = Base64.decode(mpsaltID, Base64.DEFAULT);
	       	for (int i = 0 ; i < KeyLen ; i++)
	       	{
	       		key[i] ^= titleID[i];
	       	}
	       	
	       	int offset = KeyLen;
	       	byte [] intByte = new byte[4];
	       	if (UseNativeRC4)
	       	{
	       		SecretKeySpec rc4key = new SecretKeySpec(key, "PBEWITHSHAAND128BITRC4");

	       		try 
	       		{
					// Re-initialising the shared cipher restarts its keystream at the start of
					// this message.
					RC4me.init(Cipher.DECRYPT_MODE, rc4key);
					RC4me.update(data,offset,4,intByte,0);
				} 
	       		catch (InvalidKeyException e1) 
				{
					e1.printStackTrace();
				} 
	       		catch (ShortBufferException e1) 
				{
					e1.printStackTrace();
				}
	       	}
       		if (!FinalRelease) System.out.println("size="+Integer.toHexString(intByte[0])+
       				Integer.toHexString(intByte[1])+Integer.toHexString(intByte[2])+Integer.toHexString(intByte[3]));
       		offset += 4;
       		int BlockSize = GetIntFromByte(intByte);
       		if (!FinalRelease) System.out.println("BlockSize="+BlockSize+" hex="+Integer.toHexString(BlockSize));
       		
       		
       		if (BlockSize <= 8192)
       		{
       			byte [] outData = new byte[BlockSize];
       			byte[] bl_data = new byte[CC_SHA1_DIGEST_LENGTH+BlockSize];
       			int t_len = BlockSize;
       			ByteArrayOutputStream myData = new ByteArrayOutputStream();
	  		  
           		while (offset < dataLen)
           		{
           			// Only the last block can be short. For example, with dataLen 100, offset 20
           			// and BlockSize 8192, t_len becomes 100-20-20 = 60, and its hash occupies
           			// bytes 80 to 99.
           			if (BlockSize > dataLen-offset-CC_SHA1_DIGEST_LENGTH) t_len = dataLen-offset-CC_SHA1_DIGEST_LENGTH;
           			
           			System.arraycopy(data, offset, bl_data, 0, t_len);
           			
           			// Copies only KeyLen (16) salt bytes, so the hash covers ciphertext plus a
           			// 16-byte salt, matching what EncryptForROS hashes.
           			System.arraycopy(salt, 0, bl_data, t_len, KeyLen);

           			MessageDigest cript;
           			try 
           			{
           				cript = MessageDigest.getInstance("SHA-1");
           				cript.reset();
           				cript.update(bl_data,0,t_len+KeyLen);
           				byte[] sha1 = cript.digest();
           				for (int i = 0 ; i < CC_SHA1_DIGEST_LENGTH ; i++)
           				{
           					// The expected digest is the 20 bytes that immediately follow this
           					// block's ciphertext.
           					if (sha1[i] != data[offset+t_len+i])
           					{
           						Log.e("MaxPayne","HttpUtils : Hash does not match");
           						return udata;
           					}
           				}
           			}
           			catch (NoSuchAlgorithmException e1) 
           			{
           				e1.printStackTrace();
           			}
           			if (UseNativeRC4)
           			{
           				try 
           				{
           					// Decrypting only after the hash check keeps the cipher stream from
           					// advancing over a rejected block.
           					RC4me.update(data, offset , t_len, outData,0);
           				} 
           				catch (ShortBufferException e) 
           				{
           					e.printStackTrace();
           				}
           			}
           			myData.write(outData, 0, t_len);
           			// The offset always advances by the full BlockSize, so a short block ends the
           			// loop.
           			offset = offset + CC_SHA1_DIGEST_LENGTH + BlockSize;
           		}
	  		  
	  		  
	  		    // The decrypted bytes are turned into text with the platform default charset.
	  		    udata = myData.toString();
       			
       		}
	       	
			return udata;
	    }
	    
	    
	    
	    /**
	     * Reads 4 bytes as a big-endian int. For example, {0,0,1,2} gives 258. b[0] is left
	     * unmasked because the shift by 24 discards its sign-extended high bits.
	     */
	    int GetIntFromByte(byte [] b)
	    {
	    	int ret = (b[3] & 0xFF) + ((b[2] & 0xFF) << 8) + ((b[1] & 0xFF) << 16) + (b[0] << 24);
	    	return ret;
	    }
	    
	    
	    
	    /**
	     * Reverses the byte order, so 0x01020304 becomes 0x04030201.
	     */
	    int EndianSwap(int val)
	    {
	    	int ret = ((val>>24) & 0xFF) + ((val>>8) & 0xFF00) + ((val<<8) & 0xFF0000) + ((val<<24) & 0xFF000000);
	    	return ret;
	    }
		
	    /**
	     * Writes val little-endian at b[bi] to b[bi+3]. Combined with EndianSwap, this yields
	     * big-endian: 258 swaps to 0x02010000, which is written as 00 00 01 02.
	     */
	    void CopyToByte(int val, byte [] b, int bi)
	    {
	    	b[bi+0] = (byte)(val & 0xFF);
	    	b[bi+1] = (byte)((val >> 8) & 0xFF);
	    	b[bi+2] = (byte)((val >> 16) & 0xFF);
	    	b[bi+3] = (byte)((val >> 24) & 0xFF);
	    	
	    }
	    

	    
	    /**
	     * Packs "id=val&id=val" into 9 bytes per pair: a 4-byte big-endian id, a type byte of 4,
	     * and a 4-byte big-endian value. For example, "5=7" gives 00 00 00 05 04 00 00 00 07. A
	     * pair without "=", a non-integer part or an empty input is caught and returns null.
	     */
	    byte [] convertToBytes(String input)
	    {
	    	try
	    	{
	    		byte [] b = null;
	    		if (!FinalRelease) System.out.println("Writing Stats convertToBytes "+input);
				String [] toks = input.split("&");
	    		int actual_idx = 0;
	    		b = new byte[toks.length*9];
	    		for (int i = 0 ; i < toks.length ; i++)
	    		{
		    		String[] vals = toks[i].split("=");
		    		if (!FinalRelease) System.out.println("val("+i+") "+toks[i]);
		    		int id = Integer.parseInt(vals[0]);
		    		CopyToByte(EndianSwap(id),b,actual_idx);
		    		actual_idx += 4; //id (4bytes)
		    		b[actual_idx] = 4;
		    		actual_idx += 1; //type(1byte)
		    		int val = Integer.parseInt(vals[1]);
		    		CopyToByte(EndianSwap(val),b,actual_idx);
		    		actual_idx += 4; //Val(4bytes)
	    		}
		    	if (actual_idx < (toks.length*9))
		    	{
		    		byte [] bs = new byte[actual_idx];
		    		System.arraycopy(b, 0, bs, 0, actual_idx);
		    		b = null;
		    		b = bs;
		    	}
		    	return b;
			} 
	    	catch (Exception e1) 
			{
		    	System.out.println("convertToBytes error");
		    	System.out.println(e1);
		    	e1.printStackTrace();
				
			}
			
			return null;
	    }
	    
	    
	    
	    /**
	     * URL-encodes both parts in UTF-8 and joins them with "=". For example, ("a b","c&d")
	     * gives "a+b=c%26d". It returns "" if encoding throws.
	     */
	    private String createKey(String key, String value)
	    {
	    	String param = "";
	    	try
	    	{
		    	param = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
	    	}
	    	catch (Exception e)
	    	{
	    		
	    	}
	    	
	    	return param;
	    }
	    
	    /**
	     * Posts platform, email and password as a form to socialclub.asmx. It reads every reply
	     * line and discards it, returns nothing, and swallows any exception.
	     */
	    public void CreateAccountPost(String email,String password) 
		{
			try 
			{
				String params = createKey("platform", "android");
		    	
		    	params += "&" + createKey("email", email);
		    	
		    	params += "&"+ createKey("password", password);
			    URL url = new URL(GetFullRosServer()+"socialclub.asmx");
			    URLConnection conn = url.openConnection();
			    conn.setDoOutput(true);
			    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

			    wr.write(params);
			    wr.flush();
			    
			    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			    String line;
			    int count = 0;
			    while ((line = rd.readLine()) != null) 
			    {
		    		if (!FinalRelease) System.out.println("line "+count+":"+line);
		    		
		    		count++;
			    }
			    wr.close();
			    rd.close();
		    }
			catch (Exception e) 
			{
		    	
			}

		}
	    
	    /**
	     * Returns true only if Status is "1", and copies NumWritten, SecsUntilNextWrite and
	     * MaxStatsPerWrite whenever they are present. A null input returns false.
	     */
	    boolean GetStatsWriteResult(String input)
		{
			boolean Status = false;
			String name="";
			if (input != null)
			{
				
				try 
				{
					XmlPullParser pull;
	
					pull = android.util.Xml.newPullParser();
					pull.setInput(new StringReader(input));
					int eventType = pull.getEventType(); 
	
					while (eventType != XmlPullParser.END_DOCUMENT) 
					{ 
						switch (eventType) 
						{         
						case XmlPullParser.START_DOCUMENT:
							break; 
							
						case XmlPullParser.START_TAG: 
						{
							name = pull.getName();
							if (name.equalsIgnoreCase("Metadata"))
							{
								
							}
							else
							if (name.equalsIgnoreCase("s"))
							{
								
							}
							break;
						}
						case XmlPullParser.END_TAG: 
						{
							if (MetaLog) System.out.println("End Tag: "+pull.getName()); 
							name = "";
							break; 
						}
						case XmlPullParser.TEXT: 
						{
							if (MetaLog) System.out.println("TEXT: "+pull.getText());
							if (name.equalsIgnoreCase("Status"))
								Status = Integer.parseInt(pull.getText())==1;
							else
								if (name.equalsIgnoreCase("NumWritten"))
									NumWritten = Integer.parseInt(pull.getText());
							if (name.equalsIgnoreCase("SecsUntilNextWrite"))
								 SecsUntilNextWrite = Integer.parseInt(pull.getText());
							if (name.equalsIgnoreCase("MaxStatsPerWrite"))
								MaxStatsPerWrite = Integer.parseInt(pull.getText());
							break; 
						}
						}
						eventType = pull.next(); 
					} 
					
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return Status;
		}	
	    
	    
	    /**
	     * Posts statStr to profilestats.asmx/WriteStats as a binary record that is Base64-encoded
	     * and then URL-encoded. It returns false without sending when not signed in or when
	     * convertToBytes rejects the input, and otherwise returns the reply's Status.
	     */
	    boolean WriteStats(String statStr)
        {
            boolean Status = false;
            if (CheckSignedIn())
            {
            
                try
                {
                    String socialServerWriteStr = GetFullRosServer()+"profilestats.asmx"+"/WriteStats";

                    
                    HttpRequest request=new HttpRequest(this);
                    
                    String contenttype = "application/x-www-form-urlencoded; charset=UTF-8";
                    
                    String data = "ticket="+URLEncoder.encode(Ticket, "UTF-8");
                    data += "&submission=";
                    
                    
                    if (!FinalRelease) System.out.println("socialServerWriteStr="+socialServerWriteStr);
                    
                    byte [] myData = convertToBytes(statStr);
                    if (myData != null)
                    {
                        String submission64 = Base64.encodeToString(myData, Base64.NO_WRAP);
                        // The Base64 text is URL-encoded because characters such as '+' and '/'
                        // would otherwise be altered in a form body.
                        String subData = URLEncoder.encode(submission64, "UTF-8"); 
                        
                        if (!FinalRelease) System.out.println ("stats data '"+data+"'");
                        if (!FinalRelease) System.out.println ("stats subdata '"+subData+"'");
                        
                        String resp = request.sendPost(socialServerWriteStr,data+subData,contenttype);
                        if (!FinalRelease) System.out.println("WriteStats resp="+resp);
                        Status = GetStatsWriteResult(resp);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            
            }
            return Status;
        }
	    
	    /**
	     * Posts the ticket, MetadataVersion, a fixed statIds value and the gamer handle to
	     * profilestats.asmx/ReadStatsByGamer, and returns the raw reply. It returns "" when not
	     * signed in or on any exception.
	     */
	    String ReadStatsByGamer(String gamer)
	    {
	  	  String resp = "";
	  	  if (!CheckSignedIn())
			{
	  		  resp = "";
			}
	  	  else
	  	  {
	  		  try 
			  {
	  			  HttpRequest request=new HttpRequest(this);
				  
				  String contenttype = "application/x-www-form-urlencoded; charset=UTF-8";
	        	
	        	  String data = "ticket="+URLEncoder.encode(Ticket, "UTF-8");
	        	  data += "&metadataVersion="+MetadataVersion;
	        	  String StatIDS = "AAAAAAAAAAoAAAACAAAAAwAAAGU=";
	        	  data += "&statIds="+URLEncoder.encode(StatIDS, "UTF-8");
	        	  data += "&gamerHandles="+URLEncoder.encode(gamer, "UTF-8");
	        	  
	        	  if (!FinalRelease) System.out.println ("stats data '"+data+"'");
	        	  resp = request.sendPost(GetFullRosServer()+"profilestats.asmx"+"/ReadStatsByGamer",data,contenttype);
	        	  return resp;
	        	  
			  }
			  catch (Exception e) 
			  {
			    System.out.println("ReadStatsByGamer Something bad just happened.");
			    System.out.println(e);
			    e.printStackTrace();
			  }
	  	  }
	  	  
	  	  
	  	  return resp;
	    }
	    
	    
	    /**
	     * Reads all stats in clear mode and, if the result is longer than 2 characters, writes it
	     * back. It returns true whether or not either step succeeded.
	     */
	    boolean ClearStats()
        {
            
            String resp = GetStats(true);
            if (resp != null && resp.length() > 2)
            {
                WriteStats(resp);
            }

            return true;
        }
	    
	    /**
	     * Posts the ticket to profilestats.asmx/ReadAllStats. A reply that is null or shorter than
	     * 20 characters becomes "", and any other reply goes through GetStatsdata, which may
	     * return null.
	     */
	    String GetStats(boolean GetClearData)
        {
            String resp = "";
            
            if (!CheckSignedIn())
            {
                resp = "";
            }
            else
            {
                
                try
                {
                    HttpRequest request=new HttpRequest(this);
                    
                    String contenttype = "application/x-www-form-urlencoded; charset=UTF-8";
                    
                    String data = "ticket="+URLEncoder.encode(Ticket, "UTF-8");
                    if (!FinalRelease) System.out.println ("stats data '"+data+"'");
                    resp = request.sendPost(GetFullRosServer()+"profilestats.asmx/ReadAllStats",data,contenttype);
                    
                    if (resp == null || resp.length() < 20)
                    {
                        resp = "";
                    }
                    else
                    {
                        if (!FinalRelease) System.out.println ("stats resp '"+resp+"'");
                        resp = GetStatsdata(resp, GetClearData);
                    }
                    
                }
                catch (Exception e) 
                {
                    System.out.println("GetStats Something bad just happened."+e.getMessage());
                    System.out.println(e);
                    e.printStackTrace();
                }
            }
            
            
            return resp;
        }
		
		/**
		 * Dispatches on dataType: 2 logs in with data, and 3 writes data as stats. Type 1 and any
		 * other value return false without doing anything.
		 */
		public boolean SendData(int dataType,String data) 
		{
			boolean ret = false;
			try 
			{
				switch (dataType)
				{
				case 1: {
					break;
				}
				case 2: {
					ret = LoginAccount(data);
					break;
				}
				case 3: {
					ret = WriteStats(data);
					break;
				}
				}

		        
			}
			catch (Exception e) 
			{
		    	System.out.println("SendData Something bad just happened.");
		    	System.out.println(e);
		    	e.printStackTrace();
			}

            
			
			return ret;
		}

}
