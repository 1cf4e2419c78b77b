/*
 * Connects a WebView page to the host activity so the page can sign users in and out, and create,
 * change and delete local profiles. Requests come in through the public methods and are parsed
 * from JSON. Profile data goes to WarUtils.PassProfileData as a prefix letter followed by
 * semicolon-separated key:value pairs, along with an integer mode. Replies go back by loading
 * "javascript:" URLs into the WebView through LoadURL. The ticket and its expiry are kept on the
 * shared SocialClub object. SetActivity and SetSocialClub must be called, and myWebView set,
 * before any request arrives, because almost every method dereferences them without a null check.
 */
package com.alsara.maxutils;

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

/**
 * This class acts as the interface between the javascript and the code.
 *
 */

// Javascript Interface Class
public final class JavaScriptInterface {

    /**
     * Shared SocialClub object; SendTicket writes the ticket, expiry and auto sign-in string into
     * it, and LoginToBlade and RGSC_GET_ROS_CREDENTIALS read its Ticket back.
     */
    public SocialClub mySoClub;
    /**
     * WebView that LoadURL drives; it must be set before any method that answers the page is
     * called, or LoadURL's runnable fails inside its own catch.
     */
    public WebView myWebView;
    /**
     * Last ticket passed to SendTicket, kept here even when it is null and SendTicket then skips
     * the rest of its work.
     */
    public String jsiTicket;
    public String jsiMetaData;
    public String jsiStats;
    public String fileDirectory;
    /**
     * Set to true by SendTicket only after a non-null ticket has been stored and stats requested;
     * IsTicketReady reports it to the caller.
     */
    public boolean waitForTicket = false;
    public boolean waitForMetaData = false;
    public boolean waitForStats = false;
    /**
     * Host activity; it supplies the UI thread, profile storage, config settings, directories and
     * network state, so it is null until SetActivity runs and most methods throw before then.
     */
    public WarUtils myWarMedia = null;
    JSONObject jsonIn;
    /**
     * Gates every debug println; it stays false (logging on) until SetActivity switches it to
     * true.
     */
    boolean FinalRelease = false;
    /**
     * Remembers that a long press of Back was seen, so that the next key-up closes the blade
     * instead of being ignored.
     */
    boolean isLongBackPressed = false;

    Context mContext;

    // Instantiate the interface and set the context
    public JavaScriptInterface(Context c) {
        // Stores the context given at construction; none of the methods in this class read it.
        mContext = c;
    }

    /**
     * Binds the host activity and switches off debug logging at the same time, so output printed
     * before this call still appears.
     */
    public void SetActivity( WarUtils warMedia ) {
        myWarMedia = warMedia;
        FinalRelease = true;
    }


    // This function defines a method that may be called from the HTML
    public void LoadURL(String URL) {
        // Copied into a final local so the anonymous Runnable below can capture it.
        final String fURL = URL;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    myWebView.loadUrl(fURL);
                } catch ( Exception ex ) {

                }
            }
        };
        // WebView calls must run on the UI thread, so the load is posted to the activity. This
        // also means the load happens after the caller returns, not during the call.
        myWarMedia.runOnUiThread( r );
    }

    // This function defines a method that may be called from the HTML
    public void CloseBlade()
    {
        if( !FinalRelease)
            System.out.println( "CloseBlade" );
        // Passes mode 0 with no data to the profile store before ending the session on the
        // WebView; both steps run on every close, whether it came from the Back key, the page or a
        // UI-state request.
        myWarMedia.PassProfileData(null, 0);
        myWarMedia.EndSocialClub(myWebView);
    }


    // This function defines a method that may be called from the HTML
    public boolean handleBack(final KeyEvent keyEvent) {
        if( !FinalRelease)
            System.out.println( "keyup " + keyEvent.getAction() + " cangoback " + myWebView.canGoBack() );

        // Closes only on the key-up that follows a long press. For example, a down event with
        // isLongPress() true sets the flag, and the next ACTION_UP clears it, marks BladeChanged
        // and closes. A short press never sets the flag, so its key-up does nothing.
        if( KeyEvent.ACTION_UP == keyEvent.getAction() && isLongBackPressed ) {
            isLongBackPressed = false;
            myWarMedia.BladeChanged = true;
            CloseBlade();
        } else if( KeyEvent.ACTION_UP != keyEvent.getAction() && keyEvent.isLongPress() ) {
            isLongBackPressed = true;
        }
        // Always reports the key as handled, so Back never reaches default handling while the
        // blade is shown.
        return true;
    }

    // This function defines a method that may be called from the HTML
    public boolean IsTicketReady() {
        return waitForTicket;
    }

    /**
     * Stores a ticket and its lifetime on the SocialClub object. A NumberFormatException from a
     * non-numeric expiration is not caught here and goes back to the caller.
     */
    public void SendTicket(String Ticket,String expiration,String autoSignin) {

        jsiTicket = Ticket;
        if( !FinalRelease)
            System.out.println( "JavaScriptInterface-SendTicket=" + jsiTicket + " sc=" + mySoClub.toString() );

        mySoClub.Ticket = Ticket;
        // A null ticket leaves the expiry, auto sign-in data and waitForTicket untouched; only
        // jsiTicket and mySoClub.Ticket are updated.
        if( mySoClub.Ticket != null ) {
            mySoClub.secondsTillExpire = Integer.parseInt(expiration);
            // expiration is in seconds; for example "3600" gives secondsTillExpire 3600, so
            // expireTime is the current time plus 3,600,000 ms.
            mySoClub.expireTime = System.currentTimeMillis()+mySoClub.secondsTillExpire*1000;
            // Fixed platform fields are placed ahead of the page-supplied credentials so that the
            // stored string already forms a complete query string.
            mySoClub.autoSigninData = "platformname=android&platform=android&" + autoSignin;

            if( !FinalRelease )
                System.out.println( "mySoClub.GetStats" );
            // Stats are requested before waitForTicket is raised, so anyone polling IsTicketReady
            // only sees true once GetStats has been started.
            mySoClub.GetStats(false);
            waitForTicket = true;
        }

    }

    // This function defines a method that may be called from the HTML
    public void SendMetaData(String MetaData) {

        jsiMetaData = MetaData;
        if( !FinalRelease)
            System.out.println( "JavaScriptInterface-MetaData=" + jsiMetaData );
        waitForMetaData = true;
    }

    // This function defines a method that may be called from the HTML
    public void SendStats(String stats) {

        jsiStats = stats;
        if( !FinalRelease)
            System.out.println( "JavaScriptInterface-stats=" + stats );
        waitForStats= true;
    }

    public void SetSocialClub( SocialClub sClub ) {
        mySoClub = sClub;
    }

    public void LoginToBlade() {
        // Mode 2 returns either a single-character status or a JSON profile. The first character
        // tells the two apart: "{" starts JSON, while "0" means show sign-up and any other
        // character means show sign-in.
        String profStr = myWarMedia.PassProfileData( null, 2 );
        if( !FinalRelease)
            System.out.println( "LoginToBlade " + profStr );

        try {
            // An empty or null profStr throws here, and the catch below swallows it, so the page
            // then gets no reply at all.
            String ps = profStr.substring(0,1);
            if( !FinalRelease)
                System.out.println( "ps=" + ps );
            if( !ps.contains( "{" )) {

                if( "0".equals( ps ) )
                    ShowSignup( true );
                else
                    ShowSignup( false );

            } else {

                JSONObject ljson = new JSONObject( profStr );
                // Check if the profile is set to auto-signin
                boolean autoSignin = ljson.getBoolean( "AutoSignIn" );
                // Signed in means the shared ticket is non-empty; a null ticket throws here, and
                // the catch ends the method without a reply.
                boolean SignedIn = (mySoClub.Ticket.length()>0);
                if( !FinalRelease )
                    System.out.println( "LoginToBlade for signin " + profStr );
                if( !SignedIn && !autoSignin ) {
                    ShowSignup( false );
                } else {
                    // We are signed in, so send the sign in event
                    if( !FinalRelease )
                        System.out.println( "RGSC_JS_SIGN_IN LoginToBlade " + profStr );
                    // The page receives the stored profile JSON when the user either has a ticket
                    // or chose auto sign-in; otherwise it gets the sign-in screen.
                    LoadURL( "javascript:RGSC_JS_SIGN_IN('" + ljson + "')" );
                }
            }

        } catch ( Exception ex ) {
        }
    }

    /**
     * Downloads an avatar named by the page into the Avatars folder under baseDirectory, for
     * offline use. Names that resolve outside that folder are dropped without a download.
     */
    void DownloadAvatarFile( String filename ) {

        String from = "http://media.game.example/socialclub/assets/images/avatars/" + filename;
        String to = myWarMedia.baseDirectory + "/Avatars/" + filename;
        if( !isInAvatarFolder( to ) )
            return;
        myWarMedia.downloadHttpFile( from, to );
    }

    private boolean isInAvatarFolder( String path ) {
        try {
            // The trailing separator makes the prefix test match only real children. For example,
            // ".../Avatars2/x" or "Avatars/../x" canonicalise to paths that do not start with
            // ".../Avatars/", so the result is false. An IOException also gives false.
            String folder = new File( myWarMedia.baseDirectory + "/Avatars" ).getCanonicalPath() + File.separator;
            return new File( path ).getCanonicalPath().startsWith( folder );
        } catch ( IOException ex ) {
            return false;
        }
    }

    /**
     * Handles a sign-in result from the page. Input of length 0 or 1, including null, is ignored.
     * Any JSON error, or a missing Email, Password or expiration, is caught by the outer catch,
     * and the page then gets no finish message.
     */
    public void RGSC_SIGN_IN( String jStr ) {
        if( !FinalRelease)
            System.out.println( "RGSC_SIGN_IN start " + jStr );
        JSONObject ljson;
        try {

            // Check if this is a local signin
            if( jStr != null && jStr.length() > 1 ) {
                ljson = new JSONObject(jStr);

                boolean Local = false;
                if( ljson.has( "Local" ) )
                    Local = ljson.getBoolean( "Local" );

                // Tracks a local sign-in that is switched over to the offline-profile path. That
                // path then skips the ticket branch below and takes the "L" auto sign-in branch
                // instead.
                boolean fakelocal = false; // Used to flag when we fake a local login
                // Check to see if the rockstar account has a nickname
                if( Local && ljson.has( "RockstarId" ) && ljson.has( "Nickname" ) ) {
                    String RSId = ljson.getString("RockstarId");
                    String Nick = ljson.getString("Nickname");
                    if( !FinalRelease)
                        System.out.println( "RGSC_SIGN_IN again" + jStr );
                    // The switch happens only when both the id and the nickname are over 3
                    // characters and differ. For example, id "12345" with nickname "Runner"
                    // switches; id "abcd" with nickname "abcd" stays local.
                    if ( RSId.length() > 3 && Nick.length() > 3 && !RSId.equals(Nick) ) {
                        Local = false;
                        fakelocal = true;
                    }
                }
                if( Local ) {


                    // A "U" record is built from the JSON. Each AddString call sees whether
                    // anything has been appended yet, so the first field follows "U" directly and
                    // later ones are separated by ";".
                    String profStr = "U";
                    profStr += AddString(ljson, "Nickname", profStr.length() > 1);
                    profStr += AddString(ljson, "RockstarId", profStr.length() > 1);
                    profStr += AddString(ljson, "Local", profStr.length() > 1);
                    profStr += AddString(ljson, "AutoSignIn", profStr.length() > 1);

                    // A local sign-in is stored with mode 0, and the page is told it is signed in
                    // offline with the profile saved.
                    myWarMedia.PassProfileData(profStr, 0);

                    JSONObject json = new JSONObject();
                    try {
                        json.put("SignedIn", true);
                        json.put("SignedOnline", false);
                        json.put("Local", true);
                        json.put("ProfileSaved", true);
                        json.put("AchievementsSynced", false);
                        LoadURL("javascript:RGSC_JS_FINISH_SIGN_IN('" + json + "')");
                    } catch (Exception ex) {
                        if (!FinalRelease)
                            System.out.println("Error  RGSC_SET_TITLE_ID  " + ex.getMessage());
                    }

                } else {

                    boolean IsSignedIn = false;
                    boolean SignedOnline = false;

                    String ticket = null;
                    // A switched-over local login never reaches this branch, so it never calls
                    // SendTicket even if the JSON carries a ticket.
                    if( !Local && !fakelocal ) {
                        if( ljson.has( "ticket" ) )
                            ticket = ljson.getString("ticket");

                        // Auto signin data
                        String auto = "email=" + ljson.getString("Email") + "&password=" + ljson.getString("Password");
                        // Check that we are actually signed in
                        if( ticket != null ) {
                            // Send the ticket to the social club
                            String expiration = ljson.getString("expiration");
                            // Passing the email/password pair here makes SendTicket store it as
                            // the SocialClub auto sign-in string.
                            SendTicket(ticket, expiration, auto);
                            IsSignedIn = true;
                            SignedOnline = true;
                        }
                    }
                    // Update the profile
                    if( SignedOnline ) {

                        // After an online sign-in, the full credential record is stored with mode
                        // 0. Empty or missing keys are left out by AddString.
                        String profStr = "U";
                        profStr += AddString(ljson, "Email", profStr.length() > 1);
                        profStr += AddString(ljson, "Password", profStr.length() > 1);
                        profStr += AddString(ljson, "SaveEmail", profStr.length() > 1);
                        profStr += AddString(ljson, "SavePassword", profStr.length() > 1);
                        profStr += AddString(ljson, "AutoSignIn", profStr.length() > 1);
                        profStr += AddString(ljson, "RockstarId", profStr.length() > 1);  // needed for local sign in
                        profStr += AddString(ljson, "Local", profStr.length() > 1);
                        profStr += AddString(ljson, "Nickname", profStr.length() > 1);

                            // Check if we have an avatarUrl link
                            if( ljson.has( "AvatarUrl" ) ) {
                                profStr += AddString(ljson, "AvatarUrl", profStr.length() > 1);
                                // Download the avatar file for offline use
                                DownloadAvatarFile( ljson.getString("AvatarUrl") );
                            }

                        // Add the DOB
                        profStr += AddString(ljson, "DOB", profStr.length() > 1);

                        String myPassword = ljson.getString( "Password" );
                        // The password is also stored as a Base64 SHA-1 digest, appended after all
                        // the AddString fields with its own leading ";".
                        String SHA1Password = GetSHA1( myPassword );
                        // Add the hashed password
                        profStr += ";SHA1Password:" + SHA1Password;

                        if( !FinalRelease )
                            System.out.println( "RGSC_SIGN_IN update Profile " + profStr );
                        // Mode 0 receives the combined record. The HasSC flag is written to config
                        // only the first time, so later sign-ins skip the settings write.
                        myWarMedia.PassProfileData(profStr, 0);
                        // Save out that we may have a SC account
                        if( !myWarMedia.HasSC ) {
                            myWarMedia.SetConfigSetting("HasSC","yes");
                            myWarMedia.HasSC = true;
                        }
                    } else {

                        // No ticket, or a switched-over local login: an "L" record with Local
                        // forced to false asks the store, through mode 8, to sign in locally. Only
                        // the exact reply "true" counts as signed in.
                        String profStr = "L";
                        profStr += AddString(ljson, "RockstarId", profStr.length() > 1);
                        profStr += AddString(ljson, "Nickname", profStr.length() > 1);
                        profStr += ";Local:false";
                        // try and autosign in locally
                        String ret = myWarMedia.PassProfileData(profStr, 8);
                        // A null reply from mode 8 throws here and lands in the outer catch, so no
                        // finish message is sent.
                        if( ret.compareTo("true")==0 )
                            IsSignedIn = true;
                        else
                            IsSignedIn = false;

                    }

                    // Format the json object
                    JSONObject json = new JSONObject();
                    // ProfileSaved mirrors IsSignedIn, so a failed local auto sign-in reports both
                    // as false while SignedOnline stays false.
                    try {
                        json.put("SignedIn", IsSignedIn);
                        json.put("SignedOnline", SignedOnline);
                        json.put("Local", false);
                        json.put("ProfileSaved", IsSignedIn );
                        json.put("AchievementsSynced", false);
                        LoadURL( "javascript:RGSC_JS_FINISH_SIGN_IN('" + json + "')" );
                    } catch ( Exception ex ) {
                        System.out.println("Signin sc Error" );
                    }
                }
            }
        } catch ( Exception ex ) {
            System.out.println("Profile Signin Error" );
        }
    }

    /**
     * Creates a profile record with prefix "C" from the page's JSON and stores it with mode 0. A
     * null input is ignored, and a parse error is only logged.
     */
    public void RGSC_CREATE_PROFILE( String jStr ) {
        if( !FinalRelease)
            System.out.println( "calling RGSC_CREATE_PROFILE json " + jStr );
        if( jStr != null ) {
            try {
                JSONObject json = new JSONObject(jStr);

                String profStr = "C";
                profStr += AddString(json, "Nickname", profStr.length() > 1);
                profStr += AddString(json, "Email", profStr.length() > 1);
                profStr += AddString(json, "RockstarId", profStr.length() > 1);  // needed for sign in
                profStr += AddString(json, "AvatarUrl", profStr.length() > 1);

                // Needed to be able to set the profile
                profStr += AddString(json, "DOB", profStr.length() > 1);
                profStr += AddString(json, "isApproxDob", profStr.length() > 1);
                profStr += AddString(json, "CountryCode", profStr.length() > 1);
                profStr += AddString(json, "ZipCode", profStr.length() > 1);

                if( !FinalRelease )
                    System.out.println( "RGSC_CREATE_PROFILE Profile " + profStr );
                myWarMedia.PassProfileData(profStr, 0);

            } catch (Exception ex) {
                if (!FinalRelease)
                    System.out.println("Error creating profile " + ex.getMessage());
            }
        }
    }

    /**
     * Sends the current ticket to the page. With a null ticket, org.json's put drops the key, so
     * the page gets "{}".
     */
    public void RGSC_GET_ROS_CREDENTIALS() {
        try {
            JSONObject json = new JSONObject();
            json.put("Ticket", mySoClub.Ticket);
            LoadURL( "javascript:RGSC_JS_SET_ROS_CREDENTIALS('" + json + "')" );

        } catch ( Exception ex ) {
            if (!FinalRelease)
                System.out.println("Error creating profile " + ex.getMessage());
        }
        if( !FinalRelease)
            System.out.println( "RGSC_GET_ROS_CREDENTIALS to do" );
    }

    /**
     * Both sign-out overloads do the same store call with mode 7; this one only logs the JSON it
     * receives.
     */
    public  void RGSC_SIGN_OUT( JSONObject json ) {
        // Do sign out here
        myWarMedia.PassProfileData(null, 7);

        if( !FinalRelease)
            System.out.println( "RGSC_SIGN_OUT " + json );
    }

    public  void RGSC_SIGN_OUT() {
        // Do sign out here
        myWarMedia.PassProfileData(null, 7);

        if( !FinalRelease)
            System.out.println( "RGSC_SIGN_OUT " );

    }

    public void RGSC_GET_PROFILE_LIST(String RockstarId) {

        // The literal "undefined" is treated as no id because the page may pass an unset script
        // value as that text.
        boolean HasRockstarId = (RockstarId != null && !RockstarId.isEmpty() && !RockstarId.equals("undefined"));
        if( !FinalRelease)
            System.out.println( "RockstarId " + RockstarId + " HasRockstarId " + HasRockstarId );
        String profStr;
        if( HasRockstarId ) {
            // Get the rockstar ID
            profStr = myWarMedia.PassProfileData( null, 1 );
        } else {
            // get the profile group list
            profStr = myWarMedia.PassProfileData(null, 1);
        }
        if( !FinalRelease)
            System.out.println( "RGSC_GET_PROFILE_LIST " + profStr + " RockstarId " + RockstarId );

        try {
            // The store's reply must be JSON; otherwise the parse throws, and nothing is sent to
            // the page.
            JSONObject jsonStr = new JSONObject(profStr);
            // With an id, the page is asked to select that profile and is given the list; without
            // one, it just loads the list.
            if( HasRockstarId && RockstarId != null )
                LoadURL("javascript:SelectProfile('" + RockstarId + "',false,'" + jsonStr + "')");
            else
                LoadURL("javascript:LoadGameProfiles('" + jsonStr + "')");
        } catch (Exception ex) {
            if (!FinalRelease)
                System.out.println("Error ex " + ex.getMessage());
        }

    }

    public void RGSC_GET_ACHIEVEMENT_LIST() {
        if (!FinalRelease)
            System.out.println("RGSC_GET_ACHIEVEMENT_LIST");
        // Mode 4 supplies the achievement data, which is passed to the page as a string without
        // being parsed.
        String json_str = myWarMedia.PassProfileData( null, 4 );

        try {
            if( !FinalRelease )
                System.out.println( "RGSC_GET_ACHIEVEMENT_LIST data " + json_str );
            LoadURL("javascript:LoadAndroidAchievements('" + json_str + "')");
        } catch ( Exception ex ) {

        }
    }

    public void RGSC_GET_STATS_LIST() {
        if( !FinalRelease)
            System.out.println( "RGSC_GET_STATS_LIST" );
        // Mode 3 supplies the stats data, which goes to the page unchanged. Unlike the other
        // methods, this one has no try block around LoadURL.
        String data = myWarMedia.PassProfileData( null, 3 );
        if( !FinalRelease )
            System.out.println( "RGSC_GET_STATS_LIST data " + data );
        LoadURL("javascript:LoadAndroidStats('" + data + "')");
    }

    /**
     * Formats one "key:value" entry for a profile record and returns "" when the key is missing,
     * unreadable or empty. semiColon adds a leading ";", and callers pass true once the record is
     * longer than its prefix letter. For example, "U" plus Nickname "Bob" gives "UNickname:Bob",
     * and adding Email "a@b" then gives "UNickname:Bob;Email:a@b".
     */
    String AddString( JSONObject json, String key, boolean semiColon ) {
        String ret = "";
        try {
            String val = json.getString( key );
            if( !FinalRelease)
                System.out.println( "AddString key " + key + " val " + val );
            if( val != null && val.length() > 0 ) {
                if( semiColon ) ret = ";";
                ret += key + ":" + val;
            }
        } catch ( Exception ex ) {

        }
        return ret;
    }


    public void RGSC_MODIFY_PROFILE( String jStr ) {
        if ( jStr != null ) {
            try {
                JSONObject json = new JSONObject(jStr);

                String profStr = "U";
                profStr += AddString(json, "Nickname", profStr.length() > 1);
                profStr += AddString( json, "Email", profStr.length() > 1 );
                profStr += AddString( json, "Password", profStr.length() > 1 );
                profStr += AddString( json, "AvatarUrl",profStr.length() > 1 );

                if( !FinalRelease )
                    System.out.println( "RGSC_MODIFY_PROFILE Profile " + profStr );
                // Length 1 means only the "U" prefix is present, so with no usable fields nothing
                // is stored and the page gets no reply.
                if ( profStr.length() > 1 ) {
                    // Mode 9 stores the changes, and the page is then told the profile was saved
                    // without any result from the store being checked.
                    myWarMedia.PassProfileData(profStr, 9);
                    JSONObject json1 = new JSONObject();
                    try {
                        json1.put("ProfileSaved", true);
                        LoadURL("javascript:RGSC_JS_FINISH_MODIFY_PROFILE('" + json1 + "')");
                    } catch (Exception ex) {
                        if (!FinalRelease)
                            System.out.println("Error  RGSC_JS_FINISH_MODIFY_PROFILE " + ex.getMessage());
                    }
                }
            } catch ( Exception ex ) {
                if( !FinalRelease)
                    System.out.println( "Error creating profile " + ex.getMessage() );
            }
        }
    }


    public void RGSC_DELETE_PROFILE( String jStr ) {
        if ( jStr != null ) {
            try {
                JSONObject json = new JSONObject(jStr);

                String profStr = "U";
                profStr += AddString(json, "Nickname", profStr.length() > 1);
                profStr += AddString( json, "RockstarId", profStr.length() > 1 );
                if( !FinalRelease )
                    System.out.println( "RGSC_DELETE_PROFILE Profile " + profStr );
                // Mode 6 is called only when at least one of the nickname or id fields was present
                // and non-empty.
                if( profStr.length() > 1 )
                    myWarMedia.PassProfileData(profStr, 6);

            } catch ( Exception ex ) {
                if( !FinalRelease)
                    System.out.println( "Error creating profile " + ex.getMessage() );
            }
        }
    }

    /**
     * Returns the named avatar file as one Base64 line without wrapping. It returns "" when the
     * name resolves outside the Avatars folder or when opening or reading the file fails, for
     * example when the file does not exist.
     */
    String GetAvatarImage( String ImagePath ) {
        String filename = myWarMedia.baseDirectory + "/Avatars/" + ImagePath;
        File image = new File(filename);
        String s;
        if( !isInAvatarFolder( filename ) )
            return "";
        try {
            // The buffer is sized from the file length, which is cast to int, and then filled by a
            // single read call.
            int size = (int)image.length();
            byte[] dest = new byte[size];
            FileInputStream fis = new FileInputStream(image);
            fis.read(dest, 0 , size );
            fis.close();
            s = Base64.encodeToString(dest, Base64.NO_WRAP);
            if( !FinalRelease )
                System.out.println( "GetAvatarImage size " + s.length() );
        } catch ( Exception e ) {
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    public void RGSC_GET_AVATAR( String jStr ) {

    }

    public void RGSC_JS_SET_AVATAR(String jsonStr) {

    }

    public void RGSC_JS_REQUEST_UI_STATE() {

    }

    /**
     * Handles a request from the page to show or hide the blade. Missing Visible or Online keys
     * count as false, so "{}" closes the blade. A parse error is swallowed.
     */
    public void RGSC_REQUEST_UI_STATE(String jsonStr) {

        if( !FinalRelease)
            System.out.println( "RGSC_REQUEST_UI_STATE " + jsonStr );
        try {
            JSONObject json = new JSONObject( jsonStr );
            boolean Visible = false;
            boolean Online = false;
            if( json.has( "Visible" ) ) {
                Visible = json.getBoolean("Visible");
            }
            if( json.has( "Online" ) ) {
                Online = json.getBoolean("Online");
            }
            if( Visible ) {
                // isLoadingBlade is set before the URL is posted, so the activity sees a load in
                // progress by the time the page starts loading.
                myWarMedia.isLoadingBlade = true;
                if( Online ) {
                    // The online root is chosen by indexing SCRootTypeStr with SCRootTypeIndex; an
                    // out-of-range index throws and is swallowed by the catch, and then nothing
                    // loads.
                    String root = "https://" + myWarMedia.SCRootTypeStr[myWarMedia.SCRootTypeIndex];
                    if( myWarMedia.isPhone ) {
                        LoadURL(root + "mobile/");
                    } else {
                        LoadURL(root + "tablet/");
                    }
                } else {
                    // Offline, a local HTML page under baseRootDirectory is shown instead of the
                    // remote site.
                    LoadURL( "file://" + myWarMedia.baseRootDirectory + "Rockstar Games/Social Club/Default.html" );
                }
            } else {
                CloseBlade();
            }
        } catch( Exception ex ) {

        }
    }

    /**
     * Closes the blade only when the response explicitly has Visible false; a missing key, or
     * Visible true, leaves it open.
     */
    public void RGSC_UI_STATE_RESPONSE( String UIStr ) {
        if( !FinalRelease)
            System.out.println( "RGSC_UI_STATE_RESPONSE " + UIStr );
        try {
            JSONObject json = new JSONObject(UIStr);
            if( json.has( "Visible" ) ) {
                boolean openBlade = json.getBoolean( "Visible" );
                if( !openBlade ) {
                    CloseBlade();
                }
            }
        } catch ( Exception ex ) {

        }
    }

    /**
     * Asks the page to show itself with the given connectivity flag. RGSC_SET_BLADE_ON calls it
     * only when the network is down.
     */
    public void NotifyWireless(boolean onLine ) {
        JSONObject ljson = new JSONObject();
        try {
            ljson.put("Visible",true);
            ljson.put("Online", onLine );
            if( !FinalRelease)
                System.out.println( "RGSC_JS_REQUEST_UI_STATE onLine " + onLine );
            LoadURL("javascript:RGSC_JS_REQUEST_UI_STATE('" + ljson + "')" );
        } catch ( Exception ex ) {
            if( !FinalRelease)
                System.out.println( "Error  RGSC_JS_NOTIFICATION  " + ex.getMessage() );
        }
    }


    public void RGSC_ACCEPT_EULA(String jsonStr) {

    }

    /**
     * Asks the page to show the sign-up screen when passSignup is true, and the sign-in screen
     * otherwise. It uses the network state cached in lastNetworkAvailable rather than checking
     * again.
     */
    void ShowSignup( boolean passSignup ) {
        JSONObject ljson = new JSONObject();
        try {
            ljson.put("Visible", true );
            ljson.put("Online", myWarMedia.lastNetworkAvailable );
            ljson.put("State", (passSignup ? "SignUp" : "SignIn") );
            if( !FinalRelease)
                System.out.println( "RGSC_JS_REQUEST_UI_STATE SignUp " + passSignup );
            LoadURL("javascript:RGSC_JS_REQUEST_UI_STATE('" + ljson + "')" );
        } catch ( Exception ex ) {
            if( !FinalRelease)
                System.out.println( "Error  RGSC_JS_REQUEST_UI_STATE  " + ex.getMessage() );
        }
    }

    void ShowEULA() {

    }
    public void RGSC_SET_BLADE_ON( int signOn ) {
        // The activity's waiting flag is cleared before anything else, so it is already off even
        // if the sign-in steps below throw.
        myWarMedia.isWaitingForBlade = false; // blade is now on
        if( !FinalRelease)
            System.out.println( "RGSC_SET_BLADE_ON signOn " + signOn + " myWarMedia.SCInited " + myWarMedia.SCInited );

        // The cached network flag must be refreshed before LoginToBlade, because ShowSignup reads
        // it to pick the online or offline state. The signOn argument is only logged.
        myWarMedia.lastNetworkAvailable = myWarMedia.isNetworkAvailable();
        if( !myWarMedia.lastNetworkAvailable )
            NotifyWireless( false );

        // Send the sign in data to the social club system
        LoginToBlade();
    }

    /**
     * Hashes the password with SHA-1 over its default-charset bytes and Base64-encodes the 20-byte
     * digest as a 28-character line. A null password or a missing algorithm gives "".
     */
    String GetSHA1( String password ) {
        String base_string = password;
        String key = "testKey";
        // SHA-1 cipher variable
        MessageDigest cript;
        String s;
        try {
            cript = MessageDigest.getInstance("SHA-1");
            cript.reset();
            cript.update(base_string.getBytes());
            byte[] digest = cript.digest();
            s = Base64.encodeToString(digest, Base64.NO_WRAP);

            if( !FinalRelease)
                System.out.println( "String: " + base_string );
            if( !FinalRelease)
                System.out.println( "key: " + key );
            if( !FinalRelease)
                System.out.println( "result: " + s );
        } catch ( Exception ex ) {
            if( !FinalRelease)
                System.out.println( ex.getMessage() );
            s = "";
        }
        return s;
    }

    /**
     * Maps currentLanguage 0 to 6 to a locale tag; any other value, such as -1 or 7, falls back to
     * "en-US".
     */
    String getLanguage() {
        String s;
        switch ( myWarMedia.currentLanguage ) {
            case 0:
                s = "en-US";
                break;
            case 1:
                s = "fr-FR";
                break;
            case 2:
                s = "es-ES";
                break;
            case 3:
                s = "it-IT";
                break;
            case 4:
                s = "ru-RU";
                break;
            case 5:
                s = "ja-JP";
                break;
            case 6:
                s = "de-DE";
                break;
            default:
                s = "en-US";
                break;
        }
        return s;
    }

    /**
     * Sends the title and platform details to the page in one JSON object; only the environment,
     * language and OS release are read at run time.
     */
    public void RGSC_GET_TITLE_ID() {
        if( !FinalRelease)
            System.out.println( "RGSC_SET_TITLE_ID PlatformVersion " + Build.VERSION.RELEASE );
        JSONObject ljson = new JSONObject();
        try {
            ljson.put( "RosEnvironment", myWarMedia.GetRosEnvironment() );
            ljson.put( "RosPlatform", "android" );
            ljson.put( "RosTitleName", "mp1" );
            ljson.put( "RosTitleVersion", "11" );
            ljson.put( "RosPlatformId", "9" );
            ljson.put( "Language", getLanguage() );
            ljson.put( "TitleDisplayName", "Max Payne" );
            ljson.put( "TitleVersion","1.0" );// current version of this app
            ljson.put( "Platform", "Android");
            ljson.put( "Version", "1.0" );
            ljson.put( "PlatformVersion", Build.VERSION.RELEASE );

            if( !FinalRelease )
                System.out.println("RGSC_SET_TITLE_ID " + ljson.toString() );
            LoadURL( "javascript:RGSC_JS_SET_TITLE_ID('" + ljson + "')" );

        } catch ( Exception ex ) {
            if( !FinalRelease )
                System.out.println( "Error  RGSC_SET_TITLE_ID  " + ex.getMessage() );
        }
    }

    public void RGSC_LAUNCH_EXTERNAL_WEB_BROWSER( String jsonStr ) {
        if( jsonStr != null  ) {
            try {
                JSONObject json = new JSONObject(jsonStr);

                if( json.has( "Url" ) ) {
                    Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse("http://" + json.getString("Url")));
                    myWarMedia.startActivity(browserIntent);
                }

            } catch ( Exception ex ) {
                if( !FinalRelease)
                    System.out.println( "Error creating profile " + ex.getMessage() );
            }
        }
    }

}
