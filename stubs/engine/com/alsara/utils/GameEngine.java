package com.alsara.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's native engine, which this project does not hold: it answers
 * WarMedia.PassProfileData from what it was passed, keeping the profiles in memory.
 * Profile strings are an action letter, then Key:Value pairs joined by ';'.
 */
public class GameEngine
{
	/** The game's stats and achievements as JSON text; the game's side fills them. */
	public String Stats = "";
	public String Achievements = "";

	final List<Map<String, String>> profiles = new ArrayList<>();
	Map<String, String> current = null;

	public String PassProfileData(String data, int type)
	{
		try
		{
			Map<String, String> found;
			switch (type)
			{
			case 0:	// null: the blade closes; C creates, U updates or adds
				if (data == null)
					return "";
				found = data.startsWith("U") ? find(parse(data)) : null;
				if (found == null)
					profiles.add(found = new LinkedHashMap<>());
				found.putAll(parse(data));
				current = found;
				break;
			case 1:
				JSONArray all = new JSONArray();
				for (Map<String, String> profile : profiles)
					all.put(toJson(profile, false));
				return new JSONObject().put("Profiles", all).toString();
			case 2:
				if (profiles.isEmpty())
					return "0";
				return current == null ? "1" : toJson(current, true).toString();
			case 3:
				return Stats;
			case 4:
				return Achievements;
			case 6:
				found = find(parse(data));
				profiles.remove(found);
				if (found == current)
					current = null;
				break;
			case 7:
				current = null;
				break;
			case 8:	// L: local sign-in of a known profile
				found = find(parse(data));
				if (found != null)
					current = found;
				return String.valueOf(found != null);
			case 9:
				if (current != null)
					current.putAll(parse(data));
				break;
			}
		}
		catch (JSONException e)
		{
			System.out.println("GameEngine "+e);
		}
		return "";
	}

	// The pairs after the action letter, each split at its first ':'
	static Map<String, String> parse(String data)
	{
		Map<String, String> pairs = new LinkedHashMap<>();
		for (String pair : data.substring(1).split(";"))
		{
			int colon = pair.indexOf(':');
			if (colon > 0)
				pairs.put(pair.substring(0, colon), pair.substring(colon + 1));
		}
		return pairs;
	}

	// The profile with that RockstarId, else with that Nickname
	Map<String, String> find(Map<String, String> pairs)
	{
		for (String key : new String[] { "RockstarId", "Nickname" })
			for (Map<String, String> profile : profiles)
				if (pairs.containsKey(key) && pairs.get(key).equals(profile.get(key)))
					return profile;
		return null;
	}

	static JSONObject toJson(Map<String, String> profile, boolean withPasswords) throws JSONException
	{
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> pair : profile.entrySet())
			if (withPasswords || !pair.getKey().matches("(SHA1)?Password"))
				json.put(pair.getKey(), pair.getValue());
		return json.put("AutoSignIn", Boolean.parseBoolean(profile.get("AutoSignIn")));
	}
}
