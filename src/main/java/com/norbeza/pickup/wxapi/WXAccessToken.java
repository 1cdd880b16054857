/*
 * Holds token data as public fields and lets it pass between Android components as a Parcelable.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads back what writeToParcel
 * wrote.
 */
package com.norbeza.pickup.wxapi;

import android.os.Parcel;
import android.os.Parcelable;

public class WXAccessToken implements Parcelable {
	public String scope;
	public String unionid;
	public int expires_in;
	public String openid;
	public String refresh_token;
	public String access_token;

	/**
	 * A Parcel carries no field names, so these reads must match writeToParcel in order and type;
	 * reordering either side shifts every later field.
	 */
	protected WXAccessToken(Parcel in) {
		scope = in.readString();
		unionid = in.readString();
		expires_in = in.readInt();
		openid = in.readString();
		refresh_token = in.readString();
		access_token = in.readString();
	}

	public WXAccessToken() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(scope);
		dest.writeString(unionid);
		dest.writeInt(expires_in);
		dest.writeString(openid);
		dest.writeString(refresh_token);
		dest.writeString(access_token);
	}

	public static final Creator<WXAccessToken> CREATOR = new Creator<WXAccessToken>() {
		@Override
		public WXAccessToken createFromParcel(Parcel in) {
			return new WXAccessToken(in);
		}

		@Override
		public WXAccessToken[] newArray(int size) {
			return new WXAccessToken[size];
		}
	};
}
