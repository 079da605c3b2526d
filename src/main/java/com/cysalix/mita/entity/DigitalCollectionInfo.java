/*
 * Describes a digital collectible product as listed for sale or for a drawing, and passes it
 * between Android components as a Parcel. Gson maps the JSON key "descript" to description, and
 * maps "lableName" to Label.labelName. writeToParcel and the Parcel constructor share a strict
 * field order, with the nested Label objects going through writeList and readList. Implementing
 * ScheduledListBase lets these items sit in one list with ScheduledListTitle headers.
 */
package com.cysalix.mita.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DigitalCollectionInfo implements ScheduledListBase, Parcelable {

    public String buyIntroduce;
    public String code;
    public int count;
    public int batchCount;
    public String coverUrl;
    @SerializedName("descript")
    public String description;
    public int displayStatus;
    public String endTime;
    public String makeProvideId;
    public String makeProvideName;
    public String price;
    public String productId;
    public String productName;
    public String publishProvideId;
    public String publishProvideName;
    public int remainingTime;
    public String resourceUrl;
    public int sourceType;
    public String sourceTypeName;
    public String startTime;
    public int status;
    public String thumbnailUrl;
    public String busLabelUrl;
    public String closeTime;
    public long expireTime;
    public int allowBuyCount;    //可购买数量
    public int exchangeCount;
    public List<Label> productLabelList;


    public String drawlotEndTime;           //抽签结束时间（直售商品时为认购结束时间）
    public String drawlotPubTime;           //公布结果时间
    public String drawlotStartTime;         //抽签开始时间
    public boolean drawlotStatus;             //是否在抽中的列表中
    public int drawlotWinStatus;           // 处理状态(1-等待公布抽签, 2-等待抽中, 3-已中签,
    // 4-未中签, 5-无效抽签, 6-等待支付, 7-支付完成)
    public int isUse;     //是否在使用中(1-是，0-否)
    public String batchId;
    public String amount; //购买价格

    @Override
    public int describeContents() {
        // Zero means the parcelled contents include no file descriptors.
        return 0;
    }

    /**
     * Each write here pairs by position with a read in the Parcel constructor; a field inserted in
     * one place but not the other misaligns every value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.buyIntroduce);
        dest.writeString(this.code);
        dest.writeInt(this.count);
        dest.writeInt(this.batchCount);
        dest.writeString(this.coverUrl);
        dest.writeString(this.description);
        dest.writeInt(this.displayStatus);
        dest.writeString(this.endTime);
        dest.writeString(this.makeProvideId);
        dest.writeString(this.makeProvideName);
        dest.writeString(this.price);
        dest.writeString(this.productId);
        dest.writeString(this.productName);
        dest.writeString(this.publishProvideId);
        dest.writeString(this.publishProvideName);
        dest.writeInt(this.remainingTime);
        dest.writeString(this.resourceUrl);
        dest.writeInt(this.sourceType);
        dest.writeString(this.sourceTypeName);
        dest.writeString(this.startTime);
        dest.writeInt(this.status);
        dest.writeString(this.thumbnailUrl);
        dest.writeString(this.busLabelUrl);
        dest.writeString(this.closeTime);
        dest.writeLong(this.expireTime);
        // writeList writes each Label through Label's own writeToParcel, since Label is
        // Parcelable.
        dest.writeList(this.productLabelList);
        dest.writeInt(this.allowBuyCount);
        dest.writeString(this.drawlotEndTime);
        dest.writeString(this.drawlotPubTime);
        dest.writeString(this.drawlotStartTime);
        // The boolean travels as an int, 1 for true and 0 for false; the constructor treats only 1
        // as true.
        dest.writeInt(this.drawlotStatus?1:0);
        dest.writeInt(this.exchangeCount);
        dest.writeString(this.amount);
    }

    /**
     * Lets an instance be built empty and filled field by field.
     */
    public DigitalCollectionInfo() {
    }

    /**
     * Reads in exactly the write order; for example, the 25th value, expireTime, is read with
     * readLong because it was written with writeLong, and reading it with readInt would misalign
     * everything after it.
     */
    protected DigitalCollectionInfo(Parcel in) {
        this.buyIntroduce = in.readString();
        this.code = in.readString();
        this.count = in.readInt();
        this.batchCount = in.readInt();
        this.coverUrl = in.readString();
        this.description = in.readString();
        this.displayStatus = in.readInt();
        this.endTime = in.readString();
        this.makeProvideId = in.readString();
        this.makeProvideName = in.readString();
        this.price = in.readString();
        this.productId = in.readString();
        this.productName = in.readString();
        this.publishProvideId = in.readString();
        this.publishProvideName = in.readString();
        this.remainingTime = in.readInt();
        this.resourceUrl = in.readString();
        this.sourceType = in.readInt();
        this.sourceTypeName = in.readString();
        this.startTime = in.readString();
        this.status = in.readInt();
        this.thumbnailUrl = in.readString();
        this.busLabelUrl = in.readString();
        this.closeTime = in.readString();
        this.expireTime = in.readLong();
        // readList adds into an existing list, so a fresh ArrayList is created first; Label's
        // class loader lets the framework find Label.CREATOR.
        this.productLabelList = new ArrayList<Label>();
        in.readList(this.productLabelList, Label.class.getClassLoader());
        this.allowBuyCount = in.readInt();
        this.drawlotEndTime = in.readString();
        this.drawlotPubTime = in.readString();
        this.drawlotStartTime = in.readString();
        this.drawlotStatus = in.readInt() == 1;
        this.exchangeCount = in.readInt();
        this.amount = in.readString();
    }

    /**
     * The framework uses this to rebuild products from a Parcel; newArray only allocates an empty
     * array.
     */
    public static final Creator<DigitalCollectionInfo> CREATOR = new Creator<DigitalCollectionInfo>() {
        @Override
        public DigitalCollectionInfo createFromParcel(Parcel source) {
            return new DigitalCollectionInfo(source);
        }

        @Override
        public DigitalCollectionInfo[] newArray(int size) {
            return new DigitalCollectionInfo[size];
        }
    };

    /**
     * A product label made of an id, a name and an image URL. It is parcelled as three strings in
     * that order and read back in the same order.
     */
    public static class Label implements Parcelable {
        /**
         * id : 12
         * labelName : 艺术藏品
         */

        public String id;
        @SerializedName("lableName")
        public String labelName;
        public String imgUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.labelName);
            dest.writeString(this.imgUrl);
        }

        public Label() {
        }

        protected Label(Parcel in) {
            this.id = in.readString();
            this.labelName = in.readString();
            this.imgUrl = in.readString();
        }

        /**
         * readList in the outer class reaches this creator through Label's class loader.
         */
        public static final Creator<Label> CREATOR = new Creator<Label>() {
            @Override
            public Label createFromParcel(Parcel source) {
                return new Label(source);
            }

            @Override
            public Label[] newArray(int size) {
                return new Label[size];
            }
        };
    }
}
