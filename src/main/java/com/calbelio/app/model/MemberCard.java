/*
 * Bank card record whose account() masks the middle half of the account number for display.
 */
package com.calbelio.app.model;

import android.text.TextUtils;

public class MemberCard extends BaseModel {
	public String type;
	public String bank;
	public String account;
	public String name;
	public String mobile;

	/**
	 * Keeps the first and last length/4 characters and stars the rest; 16 digits keep 4 at each
	 * end with 8 stars, while fewer than 4 characters all become stars, and an empty or null
	 * account is returned as is.
	 */
	public String account() {
		String result;
		if (TextUtils.isEmpty(account)) {
			result = this.account;
		} else {
			int strlength = account.length();
			int position = strlength / 4;
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < strlength; i++) {
				if (i >= position && i <= strlength - position - 1) {
					buf.append("*");
				} else {
					buf.append(account.charAt(i));
				}
			}
			result = buf.toString();
		}
		return result;
	}

}
