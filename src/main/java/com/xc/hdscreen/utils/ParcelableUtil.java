/*
 * Wraps a user info bean so it can be passed through a Parcel. writeToParcel writes seven string
 * fields in a fixed order, and CREATOR reads them back in the same order through the private
 * constructor. Any field added must go into both at the same position.
 */
package com.xc.hdscreen.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.xc.hdscreen.bean.UserInfo;

public class ParcelableUtil implements Parcelable{
    private UserInfo info;
	
    public UserInfo getUser() {
		return info;
	}

	public ParcelableUtil(UserInfo info){
		this.info=info;
	}

	  public static final Parcelable.Creator<ParcelableUtil> CREATOR = new Creator<ParcelableUtil>() {  
	      
	        @Override  
	        public ParcelableUtil createFromParcel(Parcel source) {  
	            return new ParcelableUtil(source);  
	        }  
	  
	        @Override  
	        public ParcelableUtil[] newArray(int size) {  
	            return new ParcelableUtil[size];  
	        }  
	    };  
	  
	    /**
	     * The read order must mirror writeToParcel exactly. Otherwise values land in the wrong
	     * fields without any error.
	     */
	    private ParcelableUtil(Parcel in) {  
	        info = new UserInfo();  
	         info.setEmail(in.readString());
	         info.setIfBind(in.readString());
	         info.setLastLoginInfo(in.readString());
	         info.setPhoneNumber(in.readString());
	         info.setRealName(in.readString());
	         info.setSubName(in.readString());
	         info.setUserIconPath(in.readString());
	        }  
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// info must be non-null because each getter is called on it directly.
		dest.writeString(info.getEmail());
		dest.writeString(info.getIfBind());
		dest.writeString(info.getLastLoginInfo());
		dest.writeString(info.getPhoneNumber());
		dest.writeString(info.getRealName());
		dest.writeString(info.getSubName());
		dest.writeString(info.getUserIconPath());
	}
	
	
}
