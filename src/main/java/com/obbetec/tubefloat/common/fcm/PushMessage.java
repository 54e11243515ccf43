/*
 * Holds one push notification's content, filled either from a JSON string or restored from a
 * Parcel so it can be passed between components.
 */
package com.obbetec.tubefloat.common.fcm;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Parcelable{

    /**
     * Not read from JSON, so after createFromJsonString it stays 0 unless assigned elsewhere.
     */
    public int 		pushId;
    public String  	title;
    public String  	message;
    public String  	link;
    public String 	image;
    public String	icon;

    /**
     * Jsonstring을 push객체로 변경
     * @param strJSON JSON 문자열
     * @return 변환된 push객체, 파싱 실패시 null
     */
    public static PushMessage createFromJsonString(String strJSON) {
        // optString returns an empty string for absent keys, so a parsed object never has null
        // text fields; input that is not a JSON object makes the constructor throw and the method
        // return null.
        PushMessage 	messageObj = null;
        JSONObject 		objJSON = null;

        try {
            objJSON 					= new JSONObject(strJSON);
            messageObj 					= new PushMessage();
            messageObj.title 			= objJSON.optString("title");
            messageObj.message 			= objJSON.optString("message");
            messageObj.link 			= objJSON.optString("link");
            messageObj.image 			= objJSON.optString("image");
            messageObj.icon 			= objJSON.optString("icon");
        } catch (JSONException e) {
            e.printStackTrace();
            messageObj = null;
        }

        return messageObj;
    }


    public static final Creator<PushMessage> CREATOR = new Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel source) {
            return new PushMessage(source);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, since values are read back
        // by position, not by name.
        dest.writeInt(pushId);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(link);
        dest.writeString(image);
        dest.writeString(icon);
    }

    public PushMessage() {
    }

    protected PushMessage(Parcel in) {
        pushId = in.readInt();
        title = in.readString();
        message = in.readString();
        link = in.readString();
        image = in.readString();
        icon = in.readString();
    }
}
