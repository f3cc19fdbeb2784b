/*
 * Sends GET requests to a server on port 6868 and reads a JSON reply. Request always sends device,
 * license, user and table identifiers, appends caller parameters, and copies status, message and
 * data into a No1HttpResponse. Ping only checks that a given server answers /ping with parseable
 * JSON, returning null otherwise.
 */
package com.selrefen.classes;

import com.selrefen.pos.SystemSettings;
import com.quavinex.no1system.Config;
import com.quavinex.no1system.No1System;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class No1Http {	
	public static No1HttpResponse Request(String Api, String...Params) {
		String url = SystemSettings.GetServerName() + ":6868/" + Api;
		
		// Only TENBAN is URL-encoded; the other identifiers go in as they are.
		String param = "DEVICEID=" + No1System.GetDeviceId() +
				"&SERIAL=" + SystemSettings.GetLicKey() +
				"&USERID=" + Config.UserID +
				"&DBANID=" + Config.DBANID +
				"&TENBAN=" + URLEncoder.encode(Config.TENBAN)
				;
		
		// Each entry is appended as given, so callers pass ready "KEY=value" pairs, e.g.
		// "DBANID=12" adds "&DBANID=12".
		for(String s: Params) {
			param += "&" + s;
		}
		
		if(param.length() > 0)
			url += "?" + param;
		
		No1HttpResponse res = new No1HttpResponse();
		try {
			String result = No1System.DownLoadString(url);
			JSONObject json = new JSONObject(result);
			res.setStatus(json.getString("status"));
			res.setMessage(json.getString("message"));
			res.setData(json.getString("data"));
		} catch (IOException e) {
			res.LostConnection = true;
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
		
	}
	public static No1HttpResponse Ping(String Server) {
		String url = Server + ":6868/ping";
		try {
			String result = No1System.DownLoadString(url);
			// only checks that the server answers with valid JSON
			new JSONObject(result);
			return new No1HttpResponse();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
		
	}
}
