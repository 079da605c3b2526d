/*
 * Holds one owned collection item and lets Android pass it between components as a Parcel.
 * writeToParcel writes the strings first and then the two ints in a fixed order. The Parcel
 * constructor reads them back in that same order. CREATOR is what the framework calls to rebuild
 * single instances and arrays.
 */
package com.cysalix.mita.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CollectionInfo implements Parcelable {

    /**
     * id : 170
     * hashValue : 证书哈希值
     * number : 1
     * time : 2018-12-18 11:02:30
     */

    public String id;
    public String certUrl;
    public String hashValue;
    public String makeProvideName;
    public String number;
    public String productCoverUrl;
    public String productName;
    public String showUrl;
    public String time;
    public String usedUrl;
    public String userNickName;
    public int status;

    public String resourceUrl;
    public String busLabelUrl;
    public String model3dUrl;
    public int dataType;
    public int dialogStatus;

    public CollectionInfo() {
    }

    /**
     * Parcel values carry no keys, so a field added here must be read at the same position in the
     * Parcel constructor, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.certUrl);
        dest.writeString(this.hashValue);
        dest.writeString(this.makeProvideName);
        dest.writeString(this.number);
        dest.writeString(this.productCoverUrl);
        dest.writeString(this.productName);
        dest.writeString(this.showUrl);
        dest.writeString(this.time);
        dest.writeString(this.usedUrl);
        dest.writeString(this.userNickName);

        dest.writeString(this.resourceUrl);
        dest.writeString(this.busLabelUrl);
        dest.writeString(this.model3dUrl);

        // The two ints follow all fourteen strings, and the constructor reads them last for the
        // same reason.
        dest.writeInt(this.status);
        dest.writeInt(this.dialogStatus);
    }

    /**
     * Reads by position in write order; for example, the twelfth string read is resourceUrl
     * because it was the twelfth string written.
     */
    protected CollectionInfo(Parcel in) {
        this.id = in.readString();
        this.certUrl = in.readString();
        this.hashValue = in.readString();
        this.makeProvideName = in.readString();
        this.number = in.readString();
        this.productCoverUrl = in.readString();
        this.productName = in.readString();
        this.showUrl = in.readString();
        this.time = in.readString();
        this.usedUrl = in.readString();
        this.userNickName = in.readString();

        this.resourceUrl = in.readString();
        this.busLabelUrl = in.readString();
        this.model3dUrl = in.readString();

        this.status = in.readInt();
        this.dialogStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents include no file descriptors.
        return 0;
    }

    /**
     * newArray only allocates an empty array of the requested size; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<CollectionInfo> CREATOR = new Parcelable.Creator<CollectionInfo>() {
        @Override
        public CollectionInfo createFromParcel(Parcel source) {
            return new CollectionInfo(source);
        }

        @Override
        public CollectionInfo[] newArray(int size) {
            return new CollectionInfo[size];
        }
    };
}
