/*
 * Wraps an equipment info bean so it can travel in a Parcel. writeToParcel writes eight string
 * fields in a fixed order, and CREATOR calls the private Parcel constructor to read them back in
 * that order into a new bean. Both orders must stay matched: a field added to one place must be
 * added to the other at the same position.
 */
package com.xc.hdscreen.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.xc.hdscreen.bean.EqupInfo;

public class EqupParcelableUtil implements Parcelable{
    private EqupInfo info;
	
    public EqupInfo getInfo() {
		return info;
	}

	public EqupParcelableUtil(EqupInfo info){
		this.info=info;
	}

	  public static final Parcelable.Creator<EqupParcelableUtil> CREATOR = new Creator<EqupParcelableUtil>() {  
	      
	        @Override  
	        public EqupParcelableUtil createFromParcel(Parcel source) {  
	            return new EqupParcelableUtil(source);  
	        }  
	  
	        @Override  
	        public EqupParcelableUtil[] newArray(int size) {  
	            return new EqupParcelableUtil[size];  
	        }  
	    };  
	  
	    /**
	     * Each readString takes the next value in sequence, so a reordering here silently shifts
	     * values into the wrong setters.
	     */
	    private EqupParcelableUtil(Parcel in) {  
	        info = new EqupInfo();  
	         info.setCheckStr(in.readString());
	         info.setDeviceName(in.readString());
	         info.setDeviceType(in.readString());
	         info.setEquoModle(in.readString());
	         info.setEqupId(in.readString());
	         info.setIfBind(in.readString());
	         info.setIfOnLine(in.readString());
	         info.setVersion(in.readString());
	        }  
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// info must be non-null here because its getters are called directly, even though the
		// public constructor accepts null.
		dest.writeString(info.getCheckStr());
		dest.writeString(info.getDeviceName());
		dest.writeString(info.getDeviceType());
		dest.writeString(info.getEquoModle());
		dest.writeString(info.getEqupId());
		dest.writeString(info.getIfBind());
		dest.writeString(info.getIfOnLine());
		dest.writeString(info.getVersion());
	}
}
