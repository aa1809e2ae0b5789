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
		JSONObject json0 = new JSONObject(userinfo);
		String status = json0.getString("status");

		JSONObject useinfoJson = json0.getJSONObject("info");
		String username = useinfoJson.getString("username");
		String password = useinfoJson.getString("password");
		String email = useinfoJson.getString("email");
		String telephone = useinfoJson.getString("telephone");
		String headIco = useinfoJson.getString("head_ico");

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
