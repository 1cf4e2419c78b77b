/*
 * Wraps an Apache HttpClient with a thread-safe connection manager to send POSTs and GETs and
 * return the response bodies as strings, and opens a GET stream through HttpURLConnection. A
 * SocialClub given to the second constructor whose GetHeader is non-null switches sendPost into
 * encryption mode: the body goes through EncryptForROS, that header becomes the User-Agent, and a
 * 200 body is passed through DecryptROSData. sendPost and sendGet store the request they build and
 * its response in fields, which is what abort reaches, so abort acts on the most recent ones.
 * Failures in sendPost and sendGet are logged and come back as null; only getHttpStream throws.
 */
package com.alsara.utils;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class HttpRequest
{
	/**
	 * Result of the latest sendPost or sendGet; each resets it to null first, so a failure returns
	 * null rather than an earlier body.
	 */
	private String ret;
	HttpClient httpClient;
	HttpContext localContext;
	/**
	 * While true, every print guarded by !FinalRelease is skipped; nothing in this class changes
	 * it.
	 */
	boolean FinalRelease = true;

	/**
	 * These three are set together only by the SocialClub constructor when GetHeader is non-null,
	 * so UseEncryption being true means mySC and Header are non-null, which the encryption branch
	 * of sendPost relies on.
	 */
	SocialClub mySC = null;
	String Header = null;
	boolean UseEncryption = false;
	
	/**
	 * The latest request objects, kept so abort can reach them.
	 */
	HttpResponse response = null;
	HttpPost httpPost = null;
	HttpGet httpGet = null;
	/**
	 * When true, sendPost logs the URL with the data and the returned value; nothing here sets it.
	 */
	boolean MetaLog = false;

	/**
	 * Plain client with 10 s connect and read timeouts; mySC stays null, so sendPost puts the
	 * android platform into its User-Agent.
	 */
	public HttpRequest()
	{
		UseEncryption = false;
		HttpParams myParams = new BasicHttpParams();
		//the timeout in milliseconds until a connection is established.
		//the default value is zero, that means the timeout is not used.
		int timeoutConnection = 10*1000;
		HttpConnectionParams.setConnectionTimeout(myParams, timeoutConnection);
		//the timeout in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 10*1000;
		HttpConnectionParams.setSoTimeout(myParams, timeoutSocket);

		// Only http on port 80 and https on 443, with the default SSL socket factory, are
		// registered.
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", new PlainSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager pools connections so one client can serve several requests at a
		// time.
		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(myParams, registry), myParams);

		localContext = new BasicHttpContext();
	}

	/**
	 * Encrypting client when SC yields a header, plain otherwise; either way the timeouts are 100
	 * s, ten times those of the no-argument constructor.
	 */
	public HttpRequest(SocialClub SC)
	{
		Header = null;
		if (SC!=null)
		{
			Header = SC.GetHeader();

			if (Header!=null)
			{
				if (!FinalRelease)
					System.out.println("UseEncryption HttpRequest");

				UseEncryption = true;
				mySC = SC;
			}
		}

		HttpParams myParams = new BasicHttpParams();
		//the timeout in milliseconds until a connection is established.
		//the default value is zero, that means the timeout is not used.
		int timeoutConnection = 100*1000;
		HttpConnectionParams.setConnectionTimeout(myParams, timeoutConnection);
		//the timeout in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 100*1000;
		HttpConnectionParams.setSoTimeout(myParams, timeoutSocket);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", new PlainSocketFactory(), 80));
		registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(myParams, registry), myParams);

		if (UseEncryption)
		{
			if (!FinalRelease)
				System.out.println("Header="+Header);
		}

		localContext = new BasicHttpContext();
	}

	public void clearCookies()
	{
	}

	/**
	 * Aborts the post and the get most recently built by sendPost and sendGet; any exception is
	 * only printed.
	 */
	public void abort()
	{
		try
		{
			if (httpClient!=null)
			{
				System.out.println("Abort.");
				if (httpPost!=null)
					httpPost.abort();
				if (httpGet!=null)
					httpGet.abort();
			}
		}
		catch (Exception E)
		{
			System.out.println("MaxPayne "+E);
		}
	}

	public String sendPost(String url, String data)
	{
		return sendPost(url,data,null);
	}

	public String sendJSONPost(String url, JSONObject obj)
	{
		return sendPost(url,obj.toString(),"application/json");
	}

	/**
	 * Builds a new post, replacing httpPost, and returns the body text, or null on any failure or,
	 * in encryption mode, on a non-200 status; a null contentType falls back to form-urlencoded
	 * UTF-8.
	 */
	public String sendPost(String url, String data, String contentType)
	{
		ret = null;

		httpPost = new HttpPost(url);
		response = null;

		httpPost.setHeader("Content-Type", contentType!=null ? contentType : "application/x-www-form-urlencoded; charset=utf-8");

		try
		{
			if (UseEncryption)
			{
				if (!FinalRelease)
					System.out.println("Post url="+url);
				if (!FinalRelease)
					System.out.println("Post UseEncryption data="+data);

				EncodingUtils.getAsciiBytes(data);

				// getBytes uses the platform default charset, while the plain branch encodes data
				// as UTF-8 through StringEntity.
				byte[] enc = mySC.EncryptForROS( data.getBytes() );
				if (!FinalRelease)
					System.out.println("Post UseEncryption enc len="+enc.length);

				ByteArrayEntity tmp = new ByteArrayEntity(enc);
				tmp.setContentType("application/x-www-form-urlencoded; charset=UTF-8");

				if (!FinalRelease)
					System.out.println("ByteArrayEntity");

				// In this mode the User-Agent is the header taken from the SocialClub, not the
				// built "ros" string of the plain branch.
				httpPost.setHeader( "User-Agent", Header);
				httpPost.setEntity(tmp);

				Header[] heads = httpPost.getAllHeaders();
				if (!FinalRelease)
					for (int i=0;i<heads.length;i++)
						System.out.println( "head["+i+"]="+heads[i].getName()+ " val=" + heads[i].getValue() );
			}
			else
			{
				// Plain mode builds the User-Agent as "ros " plus base64 of this string, on one line.
				byte[] headerBytes = String.format("e=0,t=%s,p=%s,v=%d", "mp1", mySC!=null ? mySC.platform : "android", 11).getBytes();
				String enc64 = Base64.encodeToString(headerBytes, Base64.NO_WRAP);
				String header = "ros "+enc64;

				httpPost.setHeader( "User-Agent", header);

				// Unless contentType was given, the Content-Type header set above reads
				// form-urlencoded.
				StringEntity tmp = new StringEntity(data,"UTF-8");
				httpPost.setEntity(tmp);
				
				Header[] heads = httpPost.getAllHeaders();
				// These header lines are printed whatever FinalRelease holds.
				for (int i=0;i<heads.length;i++)
					System.out.println( "head["+i+"]="+heads[i].getName()+ " val=" + heads[i].getValue() );
			}
		}
		catch (UnsupportedEncodingException e)
		{
		    // Only the StringEntity constructor throws this; execution goes on and the post is
		    // sent without a body.
		    Log.e("MaxPayne", "HttpUtils : UnsupportedEncodingException : "+e);
		}

		if (MetaLog)
	        Log.d("MaxPayne", url+"?"+data);
		try
		{
			// An exception from execute or from reading the body is logged by the catches below
			// and leaves ret null.
			response = httpClient.execute(httpPost);

			if (!FinalRelease)
				System.out.println( "response "+response + " st code "+response.getStatusLine().getStatusCode() );
			if (response!=null)
			{
				// Encryption mode treats any status but 200 as failure, while plain mode returns
				// the body text for every status, error pages included.
				if (UseEncryption)
				{
					if (!FinalRelease)
						System.out.println( "response not null str "+ response.toString() + " entity "+response.getEntity() );

					Header[] head = response.getAllHeaders();

					if (!FinalRelease)
						System.out.println( "heads "+head.length +" heads "+head.toString() );

					if (!FinalRelease)
						for (int i=0;i<head.length;i++)
							System.out.println( "head["+i+"] "+head[i] +" name="+head[i].getName() + " value="+head[i].getValue() );


					// Only a 200 is decrypted; e.g. a 403 has its first bytes logged and returns
					// null.
					if (response.getStatusLine().getStatusCode() == 200)
					{
						HttpEntity entity = response.getEntity();

						if (!FinalRelease)
							System.out.println( "entity "+entity.toString()+ " len "+entity.getContentLength() );

						byte[] entBytes = EntityUtils.toByteArray(entity);

						if (!FinalRelease)
							System.out.println( "entBytes len "+entBytes.length+ " bytes "+entBytes );

						ret = mySC.DecryptROSData(entBytes);
					}
					else
					{
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						// The buffer is sized from Content-Length (1024 bytes when it is unknown) and
						// at most 1024 bytes are read; the text is only logged, and the rest of the
						// body is consumed, which releases the connection. ret stays null.
						byte[] buff = new byte[entity.getContentLength() < 0 ? 1024 : (int)entity.getContentLength()];
						is.read(buff, 0, Math.min(buff.length, 1024));
						String errStr = new String(buff,"UTF-8");
						if (!FinalRelease)
							System.out.println("error="+errStr);
						entity.consumeContent();
					}
				}
				else
					ret=EntityUtils.toString(response.getEntity());
			}
		}
		catch (ClientProtocolException ep)
		{ 
			// Protocol errors are told apart only in the log text; both catches leave ret null.
			Log.e("MaxPayne", "HttpUtils cpe: "+ep+ " message "+ep.getMessage());
		}
		catch (Exception e)
		{
			Log.e("MaxPayne", "HttpUtils: "+e+ " message "+e.getMessage());
		}

		if (MetaLog)
			Log.d("MaxPayne","Returning value:"+ret);
		return(ret);
	}

	/**
	 * An execute failure is only logged and returns null; the body is returned as text.
	 */
	public String sendGet(String url)
	{
		// Replaces httpGet so abort targets this request.
		httpGet = new HttpGet(url);
		ret = null;
		response = null;
		try
		{
		      response = httpClient.execute(httpGet);
		}
		catch (Exception e)
		{
			Log.e("MaxPayne", e.getMessage());
		}
		if (response == null)
			return null;
		// Every status is accepted: the status line is only logged and the body is returned as
		// text.
		Log.d("MaxPayne", response.getStatusLine().toString());
		try
		{
			ret=EntityUtils.toString(response.getEntity());
			Log.d("MaxPayne", "Get Returning value:"+ret);
		}
		catch (IOException e)
		{
			Log.e("MaxPayne", e.getMessage());
		}
		return(ret);
	}

	/**
	 * Follows redirects and returns the stream only on HTTP 200, otherwise null, disconnecting.
	 * Any connection error becomes a new IOException without its cause. The caller closes the
	 * stream.
	 */
	public InputStream getHttpStream( String urlString ) throws IOException
	{
		InputStream in = null;
		int response = -1;

		// A malformed URL or a failing openConnection throws here, before the try, so those
		// exceptions keep their own type and message.
		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();

		// Guards the cast below; e.g. a file: URL opens a connection that is not HTTP.
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");

		try
		{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			// getResponseCode then reports the status after any redirects the connection follows.
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();            
			// Only 200 yields a stream; e.g. 204 or 404 disconnects and returns null.
			if (response == HttpURLConnection.HTTP_OK)
				in = httpConn.getInputStream();
			else
				httpConn.disconnect();
		}
		catch (Exception ex)
		{
			throw new IOException("Error connecting");
		}

		return in;
	}
}
