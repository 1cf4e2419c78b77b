/*
 * Bridges a web page shown in a WebView and the native activity held in myWarMedia. Calls from the
 * page arrive as JSON strings. They are turned into profile commands for WarMedia.PassProfileData:
 * a one-letter prefix followed by semicolon-separated key:value pairs. Replies go back to the page
 * as javascript: URLs run on the UI thread through LoadURL. SetActivity, SetSocialClub and the
 * public myWebView field must all be set before the page starts calling in. Sign-in also fills the
 * shared SocialClub object with the ticket, its expiry time and the auto sign-in data.
 */
package com.alsara.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.json.JSONObject;

public final class JavaScriptInterface { 
	Context mContext; 
	/**
	 * Set to true only after SendTicket stores a non-null ticket, and read through IsTicketReady;
	 * like the metadata and stats flags, nothing in this class sets it back to false.
	 */
	public boolean waitForTicket = false;	
	public boolean waitForMetaData = false;	
	public boolean waitForStats = false;
	/**
	 * Set by SetSocialClub. SendTicket, LoginToBlade and RGSC_GET_ROS_CREDENTIALS dereference it,
	 * so it must be set before the page signs in.
	 */
	public SocialClub mySoClub;
	/**
	 * Assigned from outside; LoadURL and handleBack use it, so it must be set before either runs.
	 */
	public WebView myWebView; 
	public String jsiTicket;
	public String jsiMetaData;
	public String jsiStats;	
	public String fileDirectory;	
	public WarMedia myWarMedia = null;
	/**
	 * Copied once in SetActivity. While false, the methods print their arguments and results to
	 * the console; later changes to WarMedia's own flag are not picked up.
	 */
	boolean FinalRelease = false;
	/**
	 * Records that a back-key down event was a long press, so that the matching key-up closes the
	 * page.
	 */
	boolean isLongBackPressed = false; 
	JSONObject jsonIn;

    public JavaScriptInterface(Context c) { 
        mContext = c; 
    } 
 
    /**
     * Must be called before any method that touches myWarMedia, since the constructor leaves it
     * null.
     */
    public void SetActivity(WarMedia WM) { 
    	myWarMedia = WM; 
    	FinalRelease = myWarMedia.FinalRelease;
    } 
   
    // This is the main routine for passing data to be processed by the embedded webkit
    public void LoadURL (final String URL){
        // WebView calls must happen on the UI thread, so the load is wrapped in a Runnable.
        // runOnUiThread runs it at once when already on that thread and posts it otherwise; any
        // exception from loadUrl is dropped.
        Runnable r = new Runnable() {
            public void run() { 
		    	try{
					myWebView.loadUrl(URL);
				} catch(Exception ex){
				}
            } 
        }; 

	    myWarMedia.runOnUiThread(r); 
    }
    
    /**
     * Sends a mode 0 call with no data before ending the session with the current view; both calls
     * run on every close path (back key, hidden UI state).
     */
    public void CloseBlade(){
    	if(!FinalRelease)System.out.println("CloseBlade");
    	myWarMedia.PassProfileData(null, 0);
    	myWarMedia.EndSocialClub(myWebView);
    }
	public boolean	handleBack(KeyEvent event){	// Called back for key up/down events
		
		if(!FinalRelease)System.out.println("keyup "+event.getAction()+" cangoback "+myWebView.canGoBack());
		// Closes on the key-up that follows a long press, or on any event while ShowEULA is set. A
		// short press does nothing but is still consumed, so back never reaches the page's own
		// history.
		if((KeyEvent.ACTION_UP == event.getAction() && isLongBackPressed) || myWarMedia.ShowEULA) {
			isLongBackPressed = false;
		    myWarMedia.BladeChanged = true;
	    	CloseBlade();
		} else if(KeyEvent.ACTION_UP != event.getAction() && event.isLongPress()) {
			isLongBackPressed = true; 
		}
		return(true);	// Event always consumed
	}
	
    public boolean IsTicketReady(){
    	return waitForTicket;
    }
	
    /**
     * Called from RGSC_SIGN_IN once the page supplies a ticket. A NumberFormatException from the
     * expiration string propagates to the caller, and then neither GetStats nor the ready flag
     * runs.
     */
    public void SendTicket(String Ticket,String expiration,String autoSignin){
        jsiTicket = Ticket;
    	if(!FinalRelease)System.out.println("JavaScriptInterface-SendTicket="+jsiTicket+" sc="+mySoClub.toString());
    	mySoClub.Ticket = Ticket;
    	if(mySoClub.Ticket != null){
	    	mySoClub.secondsTillExpire = Integer.parseInt(expiration);
	    	// expiration is in seconds; for example "3600" gives expireTime = now + 3,600,000 ms.
	    	mySoClub.expireTime = System.currentTimeMillis() + mySoClub.secondsTillExpire*1000;  // time is in milliseconds
	    	mySoClub.autoSigninData = "platformname=android&platform=android&"+autoSignin;
	    	if(!FinalRelease)System.out.println("mySoClub.GetStats");
	    	mySoClub.GetStats(false);
    		// Set only after GetStats returns, so a poller of IsTicketReady sees the stats request
    		// already issued.
    		waitForTicket = true;
    	}
    }
    
    public void SendMetaData(String MetaData){
        jsiMetaData = MetaData;
    	if(!FinalRelease)System.out.println("JavaScriptInterface-MetaData="+MetaData);
    	waitForMetaData = true;
    }

    public void SendStats(String stats){
        jsiStats = stats;
    	if(!FinalRelease)System.out.println("JavaScriptInterface-stats="+stats);
    	waitForStats = true;
    }
   
    public void SetSocialClub(SocialClub sClub){
    	mySoClub = sClub;
    }
    
    public void LoginToBlade(){	
    	// The reply to mode 2 is either a single status character or a JSON profile object
    	// starting with '{'; only the first character is checked to tell them apart.
    	String profStr = myWarMedia.PassProfileData(null, 2);
    	if(!FinalRelease)System.out.println("LoginToBlade "+profStr);
    	try{
        	String ps = profStr.substring(0,1);	// See if we have a profile
        	
        	if(!FinalRelease)System.out.println("ps="+ps);
        	// A leading "0" opens the sign-up screen and any other non-JSON character opens
        	// sign-in. An empty reply makes substring throw, and the catch below leaves the page
        	// unchanged.
        	if(!ps.contains("{")){
        		if(ps.equals("0"))ShowSignup(true);
        		else ShowSignup(false);
        	} else {
		   		JSONObject ljson = new JSONObject(profStr);
		   		// getBoolean throws when AutoSignIn is missing, and a null Ticket throws on
		   		// length(); both end in the empty catch, so nothing is shown.
		   		boolean autoSignin = ljson.getBoolean("AutoSignIn");
		   		boolean SignedIn = mySoClub.Ticket.length() > 0;
		   		
		   		if(!FinalRelease)System.out.println("LoginToBlade for signin "+profStr);
		   		// Sign-in is replayed from the stored profile when a ticket is already held or
		   		// auto sign-in is on; otherwise the user is asked to sign in by hand.
		   		if(!SignedIn && !autoSignin)ShowSignup(false);
		   		else {
			   		if(!FinalRelease)System.out.println("RGSC_JS_SIGN_IN LoginToBlade "+profStr);
		   			LoadURL("javascript:RGSC_JS_SIGN_IN('"+ljson+"')");
		   		}
        	}
       }catch(Exception e){
    	   
       }
    }
    
    void DownloadAvatarFile(String filename){
    	
    	String from = "http://media.zenvolor.com/socialclub/assets/images/avatars/"+filename;
    	String to = myWarMedia.baseDirectory+"/Avatars/"+filename;
    	// Refuses names that resolve outside the Avatars folder, such as "../x.png", before any
    	// download starts.
    	if(!isInAvatarDirectory(new File(to))){
    		if(!FinalRelease)System.out.println("DownloadAvatarFile invalid name "+filename);
    		return;
    	}
    	myWarMedia.downloadHttpFile(from,to);
    }

    // Returns true when the file resolves to a location inside the avatar folder
    private boolean isInAvatarDirectory(File target){
    	try{
    		String base = new File(myWarMedia.baseDirectory+"/Avatars").getCanonicalPath();
    		// The trailing separator stops a sibling folder from passing the prefix test. With
    		// base "/d/Avatars/", "/d/AvatarsOld/a.png" fails, and an empty filename resolving to
    		// the folder itself also fails.
    		if(!base.endsWith(File.separator))base += File.separator;
    		return target.getCanonicalPath().startsWith(base);
    	}catch(IOException e){
    		return false;
    	}
    }
    
	/**
	 * Three outcomes: a true local profile is stored with mode 0 and reported as local. A page
	 * ticket signs in online and stores the full profile. Anything else, including a fake local
	 * profile, goes through mode 8. A missing Email or Password on the online path throws, and the
	 * page then gets no finish call.
	 */
	public void RGSC_SIGN_IN(String jStr){
		if(!FinalRelease)System.out.println("RGSC_SIGN_IN start "+ jStr);
		   try{		
			   // Null and one-character strings are ignored, with no reply to the page.
			   if(jStr != null && jStr.length() > 1){
			   		JSONObject ljson = new JSONObject(jStr);
			   		boolean Local = ljson.has("Local") ? ljson.getBoolean("Local"):false;		// True for a local profile, false for online
			   		boolean fakelocal = false;
			   		if(Local){	// Check whether the cached player is really local
				   		if(ljson.has("RockstarId") && ljson.has("Nickname")){
				   			
				   			String RSId = ljson.getString("RockstarId");
				   			String Nick = ljson.getString("Nickname");
				   			if(!FinalRelease)System.out.println("RGSC_SIGN_IN again"+ jStr);
				   			// A "local" profile carrying a distinct id and nickname of four or
				   			// more characters each (for example "12345678" and "Player1") is
				   			// treated as an existing account. It skips the local branch and the
				   			// server sign-in, and lands in the "L" branch.
				   			if(RSId.length() > 3 && Nick.length() > 3 && !RSId.equals(Nick)){
				   				Local = false;
				   				fakelocal = true;
				   			}
				   		}
			   		}
			   		if(Local){
						String OSStr = "U";	// Update player profile data
						// The flag is false only while OSStr is still just "U", so the first field
						// present gets no leading ';'. For example, Nickname "Kai" then RockstarId
						// "42" gives "UNickname:Kai;RockstarId:42"; a missing key adds nothing,
						// and the next present one becomes first.
						OSStr += AddString(ljson, "Nickname",OSStr.length() > 1);
						OSStr += AddString(ljson, "RockstarId",OSStr.length() > 1);
						OSStr += AddString(ljson, "Local",OSStr.length() > 1);
						OSStr += AddString(ljson, "AutoSignIn",OSStr.length() > 1);
						myWarMedia.PassProfileData(OSStr, 0);
						JSONObject json = new JSONObject();	// Serialize
					    try{
					    	json.put("SignedIn", true);
					    	json.put("SignedOnline", false);					
					    	json.put("Local", true);
					    	json.put("ProfileSaved", true);
					    	json.put("AchievementsSynced", false);
							LoadURL("javascript:RGSC_JS_FINISH_SIGN_IN('"+json+"')");
					    }catch(Exception ex){
					    	if(!FinalRelease)System.out.println("Error  RGSC_SET_TITLE_ID  "+ex.getMessage());
					    }
			   		} else {
			   		
				   		String ticket = null;
				   		boolean IsSignedIn = false;
				   		boolean SignedOnline = false;
				   		// Do a server side sign-in
				   		if(!Local && !fakelocal){
				   			// The ticket is optional, but once it is present, expiration must be
				   			// present too, or getString throws into the outer catch.
				   			ticket = ljson.has("ticket") ? ljson.getString("ticket"):null;
				    		String auto = "email="+ljson.getString("Email")+
								"&password="+ljson.getString("Password");

				   			if(ticket != null){
				   				String expiration = ljson.getString("expiration");
				   				SendTicket(ticket,expiration,auto);
				   				IsSignedIn = true;
				   				SignedOnline = true;
				   			}
				   		}
				   		if(SignedOnline){
							String OSStr = "U";	// Update player profile data
							OSStr += AddString(ljson, "Email",OSStr.length() > 1);
							OSStr += AddString(ljson, "Password",OSStr.length() > 1);
							OSStr += AddString(ljson, "SaveEmail",OSStr.length() > 1);
							OSStr += AddString(ljson, "SavePassword",OSStr.length() > 1);
							OSStr += AddString(ljson, "AutoSignIn",OSStr.length() > 1);
							OSStr += AddString(ljson, "RockstarId",OSStr.length() > 1);
							OSStr += AddString(ljson, "Local",OSStr.length() > 1);
							OSStr += AddString(ljson, "Nickname",OSStr.length() > 1);
							OSStr += AddString(ljson, "AvatarUrl",OSStr.length() > 1);
							// Load and store the new avatar image
							if(ljson.has("AvatarUrl")){
								DownloadAvatarFile(ljson.getString("AvatarUrl"));
							}
							OSStr += AddString(ljson, "DOB",OSStr.length() > 1);
							// The password hash is added with a leading ';' whether or not earlier
							// fields were added.
							String myPassword= ljson.getString("Password");							
		        			String SHA1Password= GetSHA1(myPassword);
							OSStr += ";SHA1Password:"+SHA1Password;
							if(!FinalRelease)System.out.println("RGSC_SIGN_IN update Profile "+OSStr);
							myWarMedia.PassProfileData(OSStr, 0);
							// The config setting is written once; the in-memory flag keeps later
							// sign-ins from writing it again.
							if(!myWarMedia.HasSC){
								myWarMedia.SetConfigSetting("HasSC", "yes");
								myWarMedia.HasSC = true;
							}
				   		} else {
				   			
							// Reached when no ticket came from the page or the profile was a fake
							// local. Local:false is always appended. Only the exact reply "true"
							// from mode 8 counts as signed in, and a null reply throws into the
							// outer catch.
							String OSStr = "L";	// Update player profile data
							OSStr += AddString(ljson, "RockstarId",OSStr.length() > 1);
							OSStr += AddString(ljson, "Nickname",OSStr.length() > 1);
							OSStr += ";Local:false";
			    			String ret = myWarMedia.PassProfileData(OSStr, 8);
			    			if(ret.compareTo("true") == 0){
			    				IsSignedIn = true;
			    			}
				   		}
				   		
						JSONObject json = new JSONObject();	// Serialize
					    try{
					    	// ProfileSaved mirrors SignedIn, and SignedOnline is true only when a
					    	// ticket was received.
					    	json.put("SignedIn", IsSignedIn);
					    	json.put("SignedOnline", SignedOnline);					
					    	json.put("Local", false);
					    	json.put("ProfileSaved", IsSignedIn);
					    	json.put("AchievementsSynced", false);
							LoadURL("javascript:RGSC_JS_FINISH_SIGN_IN('"+json+"')");
					    }catch(Exception e){
					    	System.out.println("Signin sc Error");
					    }
			   		} 
				}
		   	}catch(Exception e){
		   		System.out.println("Profile Signin Error");
		   	}
	}		
	
	//***************** RGSC_CREATE_PROFILE
	public void RGSC_CREATE_PROFILE(String jStr) {
		if(!FinalRelease)System.out.println("calling RGSC_CREATE_PROFILE json " + jStr);
		// Null input is ignored. The "C" command goes out with mode 0, and the page receives no
		// reply.
		if(jStr != null){
	    	try{
		   		JSONObject json = new JSONObject(jStr);
				String profStr = "C";	// Start with a Create
				profStr += AddString(json, "Nickname",profStr.length() > 1);
				profStr += AddString(json, "Email",profStr.length() > 1);
				profStr += AddString(json, "RockstarId",profStr.length() > 1);
				profStr += AddString(json, "AvatarUrl",profStr.length() > 1);
				profStr += AddString(json, "DOB",profStr.length() > 1);
				profStr += AddString(json, "isApproxDob",profStr.length() > 1);
				profStr += AddString(json, "CountryCode",profStr.length() > 1);
				profStr += AddString(json, "ZipCode",profStr.length() > 1);
				if(!FinalRelease)System.out.println("RGSC_CREATE_PROFILE Profile "+profStr);
				myWarMedia.PassProfileData(profStr, 0);
	    	}catch(Exception ex){
	    		if(!FinalRelease)System.out.println("Error creating profile "+ex.getMessage());
	    	}
		}
	}
	//***************** RGSC_GET_ROS_CREDENTIALS
	public void RGSC_GET_ROS_CREDENTIALS() {
    	try{
		   	JSONObject json = new JSONObject();
		   	// JSONObject.put with a null value removes the key, so a missing ticket sends "{}". A
		   	// null mySoClub throws into the catch and nothing is sent.
		   	json.put("Ticket", mySoClub.Ticket);
			LoadURL("javascript:RGSC_JS_SET_ROS_CREDENTIALS('"+json+"')");
    	}catch(Exception ex){
    		if(!FinalRelease)System.out.println("Error creating profile "+ex.getMessage());
    	}
		if(!FinalRelease)System.out.println("RGSC_GET_ROS_CREDENTIALS to do");
	}
	//***************** RGSC_SIGN_OUT
	// Game requests the social club sign out
	public void RGSC_SIGN_OUT(JSONObject json) {
		// Both overloads make the same mode 7 call; the JSON argument is only logged.
		myWarMedia.PassProfileData(null, 7);
		if(!FinalRelease)System.out.println("RGSC_SIGN_OUT "+json);
	}
	//***************** RGSC_SIGN_OUT
	// Game requests the social club sign out
	public void RGSC_SIGN_OUT() {
		myWarMedia.PassProfileData(null, 7);
		if(!FinalRelease)System.out.println("RGSC_SIGN_OUT ");
	}
	//***************** RGSC_GET_PROFILE_LIST
	// Game requests list of available profiles
	public void RGSC_GET_PROFILE_LIST(String RockstarId) {
		// Null, empty and the literal "undefined" all count as having no id. Both branches make
		// the same mode 1 call; the id only decides which page function gets the list.
		boolean HasRockstarId = (RockstarId != null && !RockstarId.isEmpty() && !RockstarId.equals("undefined"));
		if(!FinalRelease)System.out.println("RockstarId "+RockstarId+" HasRockstarId "+HasRockstarId);
		String profStr;
		
		if(HasRockstarId) profStr = myWarMedia.PassProfileData(null, 1);
		else profStr = myWarMedia.PassProfileData(null, 1);
		
		if(!FinalRelease)System.out.println("RGSC_GET_PROFILE_LIST "+profStr+" RockstarId "+RockstarId);
        try{
	   		// The reply must parse as a JSON object; otherwise nothing is sent to the page.
	   		JSONObject jsonStr = new JSONObject(profStr);	// Serialize
		   	if(HasRockstarId && RockstarId != null){
		   		LoadURL("javascript:SelectProfile('"+RockstarId+"',false,'"+jsonStr+"')");
		   	}
		   	else {
		    	LoadURL("javascript:LoadGameProfiles('"+jsonStr+"')");
		   	}
        }catch(Exception ex){
        	if(!FinalRelease)System.out.println("Error ex "+ex.getMessage());
        }
	}

	//***************** RGSC_GET_ACHIEVEMENT_LIST
	// Game requests the current Achivements
	public void RGSC_GET_ACHIEVEMENT_LIST() {
		if(!FinalRelease)System.out.println("RGSC_GET_ACHIEVEMENT_LIST");
		String jsonString = myWarMedia.PassProfileData(null, 4);
		try{
        	if(!FinalRelease)System.out.println("RGSC_GET_ACHIEVEMENT_LIST data "+jsonString);
        	// The mode 4 reply is embedded as-is between quotes, without being parsed.
        	LoadURL("javascript:LoadAndroidAchievements('"+jsonString+"')");
		}catch(Exception e){			
		}
	}
	
	//***************** RGSC_GET_STATS_LIST
	// Game requests the current stats
	public void RGSC_GET_STATS_LIST() {
		if(!FinalRelease)System.out.println("RGSC_GET_STATS_LIST");
		String data = myWarMedia.PassProfileData(null, 3);
		if(!FinalRelease)System.out.println("RGSC_GET_STATS_LIST data "+data);
		// The mode 3 reply goes to the page unparsed, and there is no try block here.
		LoadURL("javascript:LoadAndroidStats('"+data+"')");
	}
	
	// Returns "key:value", prefixed with ';' if requested, or "" when the key is missing or empty
	String AddString(JSONObject json, String key,boolean semiColon){
		String ret = "";
		
		try{
			String val = json.getString(key);
			if(!FinalRelease)System.out.println("AddString key "+key+" val "+val);

			if(val != null && val.length() > 0){
				ret = (semiColon ? ";":"")+key+":"+val;
			}
		}catch(Exception e){}
		return ret;
	}

	// Lets the game manager pass change data back to the player
	public void RGSC_MODIFY_PROFILE(String jStr) {
		if(jStr != null) try{
	   		JSONObject json = new JSONObject(jStr);
			String OSStr = "U";	// Update player profile data
			OSStr += AddString(json, "Nickname",OSStr.length() > 1);
			OSStr += AddString(json, "Email",OSStr.length() > 1);
			OSStr += AddString(json, "Password",OSStr.length() > 1);
			OSStr += AddString(json, "AvatarUrl",OSStr.length() > 1);
			// Not handling the DOB yet

			if(!FinalRelease)System.out.println("RGSC_MODIFY_PROFILE Profile "+OSStr);
			// Mode 9 is called only if at least one field was present. ProfileSaved true is then
			// reported whatever PassProfileData returns.
			if(OSStr.length() > 1){
			   	// Then pass finish the profile after a create or modify
				myWarMedia.PassProfileData(OSStr, 9);
				JSONObject json2 = new JSONObject();
			    try{
				    json2.put("ProfileSaved", true);
					LoadURL("javascript:RGSC_JS_FINISH_MODIFY_PROFILE('"+json2+"')");
			    }catch(Exception ex){
			    	if(!FinalRelease)System.out.println("Error  RGSC_JS_FINISH_MODIFY_PROFILE "+ex.getMessage());
			    }
			}
    	}catch(Exception ex){
    		if(!FinalRelease)System.out.println("Error creating profile "+ex.getMessage());
    	}
	}
	
	public void RGSC_DELETE_PROFILE(String jStr) {
		if(jStr != null) try{
	   		JSONObject json = new JSONObject(jStr);
			String OSStr = "U";	// Update player profile data
			OSStr += AddString(json, "Nickname",OSStr.length() > 1);
			OSStr += AddString(json, "RockstarId",OSStr.length() > 1);
			if(!FinalRelease)System.out.println("RGSC_DELETE_PROFILE Profile "+OSStr);
			// A "U" command carrying the Nickname and/or RockstarId goes out with mode 6, but only
			// when at least one of them is present.
			if(OSStr.length() > 1){
			   	// Pass the profile for deletion
				myWarMedia.PassProfileData(OSStr, 6);
			}
    	}catch(Exception ex){
    		if(!FinalRelease)System.out.println("Error creating profile "+ex.getMessage());
    	}
	}

	/**
	 * Returns the file as a Base64 string, or "" when the path leaves the Avatars folder or
	 * reading fails. A missing file makes FileInputStream throw, so it also yields "".
	 */
	String GetAvatarImage(String ImagePath){
		String ret = "";
		String filename = myWarMedia.baseDirectory+"/Avatars/"+ImagePath;
		File image = new File(filename);
		if(!isInAvatarDirectory(image)){
			return ret;
		}
		    try {
		        int size = (int) image.length();
		        byte[] dest = new byte[size];
		        FileInputStream fis = new FileInputStream(image);
		        fis.read(dest, 0, size);
		        fis.close();
		        // NO_WRAP keeps the result on one line, with no line breaks inside it.
		        ret = Base64.encodeToString(dest, Base64.NO_WRAP);
		        if(!FinalRelease)System.out.println("GetAvatarImage size "+ret.length());

		    } catch (Exception e) {
		    	e.printStackTrace();		    	
		    }
		    return ret;
		}
	
	public void RGSC_GET_AVATAR(String jStr) {
	}

	public void RGSC_JS_SET_AVATAR(String jsonStr){
		
	}
	
	public void RGSC_JS_REQUEST_UI_STATE(){
		
	}

	public void RGSC_REQUEST_UI_STATE(String jsonStr){
		// {"Visible":true, "State":"SignIn", "Online":true}
		// {"Visible":true, "State":"SignUp", "Online":true}
		// {"Visible":true, "State":"AcceptEULA", "EULA":EULAStringData}
		// {"Visible":true, "State":"Error", "Error":"Error string"}
		if(!FinalRelease)System.out.println("RGSC_REQUEST_UI_STATE "+jsonStr);
		try{
			// A missing Visible counts as false, so an empty object closes the page; text that is
			// not valid JSON does nothing.
			JSONObject json = new JSONObject(jsonStr);
			boolean Visible = false;
			boolean Online = false;

			if(json.has("Visible")){	Visible = json.getBoolean("Visible");

			}
			if(json.has("Online")){	Online =json.getBoolean("Online");    
			}
			if(Visible){
				myWarMedia.isLoadingBlade = true;
				if(Online){
					// Online picks the remote root selected by SCRootTypeIndex and adds a phone or
					// tablet path; offline loads the bundled Default.html under baseRootDirectory.
					String root = "https://"+myWarMedia.SCRootTypeStr[myWarMedia.SCRootTypeIndex];
    				if(myWarMedia.isPhone){
    					LoadURL(root+"mobile/");
    				} else {
    					LoadURL(root+"tablet/");
    				}
				} else {
					LoadURL("file://"+myWarMedia.baseRootDirectory+"Rockstar Games/Social Club/Default.html");
				}
			} else {
				CloseBlade();
			}
		}catch(Exception ex){
		}
	}	
	public void RGSC_UI_STATE_RESPONSE(String UIStr){
		// {"Visible":true, "State":"SignIn", "Online":true}
		// {"Visible":true, "State":"SignUp", "Online":true}
		// {"Visible":true, "State":"AcceptEULA", "EULA":EULAStringData}
		// {"Visible":true, "State":"Error", "Error":"Error string"}
		if(!FinalRelease)System.out.println("RGSC_UI_STATE_RESPONSE "+UIStr);
		try{
			JSONObject json = new JSONObject(UIStr);
			boolean openBlade;
			
			// Unlike RGSC_REQUEST_UI_STATE, a missing Visible key leaves the page open; only an
			// explicit false closes it.
			if(json.has("Visible")){
				openBlade = json.getBoolean("Visible");
				if(!openBlade){
					CloseBlade();
				}
			}
		}catch(Exception ex){
		}
	}
	
	/**
	 * Asks the page to show its UI with the given connectivity and no State; RGSC_SET_BLADE_ON
	 * uses it to report being offline.
	 */
	public void NotifyWireless(boolean onLine){
		JSONObject ljson = new JSONObject();
	    try{
	    	ljson.put("Visible", true);
	    	ljson.put("Online", onLine);					
			if(!FinalRelease)System.out.println("RGSC_JS_REQUEST_UI_STATE onLine "+onLine);
			LoadURL("javascript:RGSC_JS_REQUEST_UI_STATE('"+ljson+"')");
	    }catch(Exception ex){
	    	if(!FinalRelease)System.out.println("Error  RGSC_JS_NOTIFICATION  "+ex.getMessage());
	    }		
	}
	public void RGSC_ACCEPT_EULA(String jsonStr){
		
	}
	
	void ShowSignup(boolean passSignup){
		JSONObject ljson = new JSONObject();
	    try{
	    	ljson.put("Visible", true);
	    	// Uses the cached network state, which RGSC_SET_BLADE_ON refreshes before calling
	    	// LoginToBlade.
	    	ljson.put("Online", myWarMedia.lastNetworkAvailable);					
	    	ljson.put("State", passSignup ? "SignUp":"SignIn");
			if(!FinalRelease)System.out.println("RGSC_JS_REQUEST_UI_STATE SignUp "+passSignup);
			LoadURL("javascript:RGSC_JS_REQUEST_UI_STATE('"+ljson+"')");
	    }catch(Exception ex){
	    	if(!FinalRelease)System.out.println("Error  RGSC_JS_REQUEST_UI_STATE  "+ex.getMessage());
	    }
	}
	
	void ShowEULA(){
		
	}
	
	public void RGSC_SET_BLADE_ON(int signOn){
		// Order matters: the waiting flag is cleared, then the network state is refreshed so that
		// NotifyWireless and ShowSignup see the current value. The offline notice is skipped while
		// the EULA is showing.
		myWarMedia.isWaitingForBlade = false;
		if(!FinalRelease)System.out.println("RGSC_SET_BLADE_ON signOn "+signOn+" myWarMedia.SCInited "+myWarMedia.SCInited+" ShowEULA "+myWarMedia.ShowEULA);
		myWarMedia.lastNetworkAvailable = myWarMedia.isNetworkAvailable();
		if(!myWarMedia.ShowEULA && !myWarMedia.lastNetworkAvailable){
			NotifyWireless(false);
		}
		LoginToBlade();		// signOn is not used
	}

	/**
	 * Returns the Base64 of the SHA-1 digest of the password bytes in the platform default
	 * charset; the 20-byte digest gives 28 characters. On a null password or any failure it
	 * returns "".
	 */
	String GetSHA1(String password){
		String ret = "";
		String base_string = password;
		String key = "testKey"; 
	    try {
            MessageDigest cript = MessageDigest.getInstance("SHA-1");
            cript.reset();
            cript.update(base_string.getBytes());
            byte[] digest = cript.digest();
            String base64ofSHA1 = Base64.encodeToString(digest,Base64.NO_WRAP);

          	if(!FinalRelease)System.out.println("String: "+base_string);
          	if(!FinalRelease)System.out.println("key: "+key);
          	if(!FinalRelease)System.out.println("result: "+base64ofSHA1);

            ret = base64ofSHA1;
       } catch (Exception e) {
    	   if(!FinalRelease)System.out.println(e.getMessage());
       }
	    return ret;
	}
	
	String getLanguage() { 	// Return which language should currently be used by SC from the game's specified language
		String Lang;

		switch(myWarMedia.currentLanguage){
			case 0:
				Lang = "en-US";
				break;
			case 1:
				Lang = "fr-FR";
				break;
			case 2:
				Lang = "es-ES";
				break;
			case 3:
				Lang = "it-IT";
				break;
			case 4:
				Lang = "ru-RU";
				break;
			case 5:
				Lang = "ja-JP";
				break;
			case 6:
				Lang = "de-DE";
				break;
			// Any language index outside 0 to 6 falls back to en-US.
			default:
				Lang = "en-US";
		}
		return Lang;
	}	
	public void RGSC_GET_TITLE_ID() { // Get the current game's title ID information
		if(!FinalRelease)System.out.println("RGSC_SET_TITLE_ID PlatformVersion "+Build.VERSION.RELEASE);
		// Fixed title values are sent along with the server environment from WarMedia, the current
		// language and the device's OS release.
		JSONObject ljson = new JSONObject();
	    try{
	    	ljson.put("RosEnvironment", myWarMedia.GetRosEnvironment());
	    	ljson.put("RosPlatform", "android");
	    	ljson.put("RosTitleName", "mp1");
	    	ljson.put("RosTitleVersion", "11");
	    	ljson.put("RosPlatformId", "9");
	    	ljson.put("Language", getLanguage()); 	// 	"en-US" or "de-DE", etc...
	    	ljson.put("TitleDisplayName", "Max Payne");
	    	ljson.put("TitleVersion", "1.0");
	    	ljson.put("Platform", "Android");
	    	ljson.put("Version", "1.0");
	    	ljson.put("PlatformVersion", Build.VERSION.RELEASE);

			if(!FinalRelease)System.out.println("RGSC_SET_TITLE_ID "+ljson.toString());
			LoadURL("javascript:RGSC_JS_SET_TITLE_ID('"+ljson+"')");
	    }catch(Exception ex){
	    	if(!FinalRelease)System.out.println("Error  RGSC_SET_TITLE_ID  "+ex.getMessage());
	    }
		
	}
	public void RGSC_LAUNCH_EXTERNAL_WEB_BROWSER(String jsonStr) {
		if(jsonStr != null) try{
	   		JSONObject json = new JSONObject(jsonStr);
			if(json.has("Url")){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+json.getString("Url")));
				myWarMedia.startActivity(browserIntent);
			}
    	}catch(Exception ex){
    		if(!FinalRelease)System.out.println("Error creating profile "+ex.getMessage());
    	}
	}
}
