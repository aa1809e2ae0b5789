/*
 * Reads a user-info JSON response into a PageInfo, reusing that entity's text fields to carry the
 * user's fields.
 */
package com.ixlalor.android.pageshare.reader.util;

import com.ixlalor.android.pageshare.reader.entity.PageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoParser {

	/**
	 * Parses {"status":...,"info":{"username":...,"password":...,"email":...,"telephone":...,"head_ico":...}}
	 * 
	 * @throws JSONException
	 */
	public PageInfo parseUserInfo(String userinfo) throws JSONException {
		JSONObject json = new JSONObject(userinfo);
		// getString and getJSONObject throw JSONException when a key is missing, so every listed
		// field is required.
		String status = json.getString("status");

		JSONObject infoJson = json.getJSONObject("info");
		String username = infoJson.getString("username");
		String password = infoJson.getString("password");
		String email = infoJson.getString("email");
		String telephone = infoJson.getString("telephone");
		String headIco = infoJson.getString("head_ico");

		// Mapping: head_ico goes to title, email to footer, username to content, telephone to
		// summary, status to id and password to thumbnail path.
		PageInfo item = new PageInfo();
		item.setTitle(headIco);
		item.setFooter(email);
		item.setContent(username);
		item.setSummary(telephone);
		item.setId(status);
		item.setThumbnailPath(password);

		return item;
	}
}
