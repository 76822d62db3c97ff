/*
 * Reminder point with an id, title, description, address, coordinates and the ids of the friends
 * it applies to. It can be used as an adapter row or passed between screens as a Parcelable. The
 * parcel constructor reads values in exactly the order writeToParcel writes them: geo_id, title,
 * desc, address, lng, lat, friends, then Type. A new field therefore has to be added at the same
 * position on both sides.
 */
package com.torteren.location.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ResRemindCoordinate implements MultiItemEntity, Parcelable {

    public int Type;
    public static final int ItemCell = 1;
    private int geo_id;
    private String title;
    private String desc;
    private String address;
    private double lng;
    private double lat;
    /**
     * Starts as an empty list, but setFriends and the parcel constructor replace it with whatever
     * they are given, which may be null.
     */
    private List<String> friends=new ArrayList<>();

    public ResRemindCoordinate() {
        Type = ItemCell;
    }

    public ResRemindCoordinate(int Type) {
        this.Type = Type;
    }

    public ResRemindCoordinate(Parcel in) {
       setGeo_id(in.readInt());
        setTitle(in.readString());
        setDesc(in.readString());
        setAddress(in.readString());
        // lng comes before lat here and in writeToParcel; changing the order on one side alone
        // would swap the coordinates.
        setLng(in.readDouble());
        setLat(in.readDouble());
        setFriends(in.createStringArrayList());
        Type = in.readInt();
    }
    public String getAddress() {
        return address;
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getFriends() {
        return friends;
    }

    public int getGeo_id() {
        return geo_id;
    }

    @Override
    public int getItemType() {
        return Type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getTitle() {
        return title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFriends(List<String> friend_ids) {
        this.friends = friend_ids;
    }

    public void setGeo_id(int geo_id) {
        this.geo_id = geo_id;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Android calls this to rebuild single instances and arrays when they are read back from a
     * Parcel, such as Intent extras.
     */
    public static final Creator<ResRemindCoordinate> CREATOR = new Creator<ResRemindCoordinate>() {
        @Override
        public ResRemindCoordinate createFromParcel(Parcel in) {
            return new ResRemindCoordinate(in);
        }

        @Override
        public ResRemindCoordinate[] newArray(int size) {
            return new ResRemindCoordinate[size];
        }
    };

    @Override
    public int describeContents() {
        // Holds no file descriptors, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getGeo_id());
        dest.writeString(getTitle());
        dest.writeString(getDesc());
        dest.writeString(getAddress());
        dest.writeDouble(getLng());
        dest.writeDouble(getLat());
        // A null list is written as a null marker and comes back as null through
        // createStringArrayList.
        dest.writeStringList(getFriends());
        dest.writeInt(Type);
    }
}
