/*
 * Base of the SDK's JSON-backed entities. Subclass getters read the public json object directly,
 * set writes into it, and parceling writes json.toString(), which the Parcel constructor parses
 * back.
 */
package com.brivivia.sdk.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entity as the server or the game describes it, in JSON; it parcels as that JSON's text.
 */
public class JsonEntity implements Parcelable {
    public JSONObject json;

    public JsonEntity(JSONObject json) {
        this.json = json;
    }

    /**
     * Text that does not parse as JSON becomes an IllegalStateException.
     */
    public JsonEntity(Parcel in) {
        try {
            json = new JSONObject(in.readString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A JSONException, e.g. from a NaN number, becomes an IllegalArgumentException.
     */
    public final void set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json.toString());
    }
}
