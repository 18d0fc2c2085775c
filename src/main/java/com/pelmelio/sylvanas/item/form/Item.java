/*
 * Holds one item record as a mutable bean: title, three prices, owner ids, like count, purchase
 * limits, images and two user-info objects. It can pass between Android components as a Parcelable
 * or through Java serialization. writeToParcel flattens every field into a Parcel in a fixed
 * sequence. The Parcel constructor, reached through CREATOR, reads the fields back in that same
 * sequence. Getters and setters store and return references directly, with no validation or
 * copying.
 */
package com.pelmelio.sylvanas.item.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Both interfaces are implemented. The Serializable path writes every non-transient field, so each
 * non-null object it reaches must itself be serializable, or writing throws
 * NotSerializableException.
 */
public class Item implements Parcelable,Serializable {
    private Img img;
    private UserInfo raw_user_info;
    private UserInfo user_info;
    /**
     * imgs is separate from the single img. After unparceling it is always a new ArrayList, never
     * the instance that was written.
     */
    private List<Img> imgs;

    private String title;

    private double price;

    private int raw_user_id;

    private int id;

    private int father_id;

    private int like_num;

    private boolean has_relation;

    private String recommend;

    private int user_id;
    private int album_id;
    private String content;

    private double discount_price;

    private String guide;

    /**
     * Each boolean flag in this class travels through a Parcel as one byte: 1 for true, 0 for
     * false.
     */
    private boolean is_discount;

    private boolean is_quantity_limit;

    private boolean is_self;

    private boolean is_sold_out;

    private boolean is_user_quantity_limit;

    private int quantity;

    private int quantity_per_user;

    private String url;

    private double unit_price;

    private String firstImgUrl;
    private int purchase_quantity;

    /**
     * Android finds this public static field by the name CREATOR to rebuild Items from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
     * of nulls.
     */
    public static final Creator<Item> CREATOR
            = new Creator<Item>() {
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    /**
     * Leaves every field at its Java default (null, 0, 0.0 or false), so img, imgs and both user
     * infos stay null until set.
     */
    public Item(){}

    /**
     * Parcel data carries no field names, so reads must follow writeToParcel's order exactly. If a
     * field is added, removed or moved on one side only, every later read is shifted: for example,
     * the int after a skipped double would be read from the double's bytes.
     */
    public Item(Parcel source) {
        // Each nested object is read with its own class's loader so its creator can be found. A
        // null that was written comes back as null.
        img = source.readParcelable(Img.class.getClassLoader());

        raw_user_info = source.readParcelable(UserInfo.class.getClassLoader());
        user_info = source.readParcelable(UserInfo.class.getClassLoader());
        // The list is created here and then filled by readTypedList with Img.CREATOR, so imgs is
        // never null after unparceling, even if it was null when written.
        imgs = new ArrayList<Img>();
        source.readTypedList(imgs,Img.CREATOR);

        title = source.readString();

        price = source.readDouble();

        raw_user_id = source.readInt();

        id = source.readInt();

        father_id = source.readInt();

        like_num = source.readInt();

        // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
        has_relation = source.readByte() != 0;

        recommend = source.readString();

        user_id = source.readInt();

        album_id = source.readInt();

        content = source.readString();

        discount_price = source.readDouble();

        guide = source.readString();

        is_discount = source.readByte() != 0;

        is_quantity_limit = source.readByte() != 0;

        is_self = source.readByte() != 0;

        is_sold_out = source.readByte() != 0;

        is_user_quantity_limit = source.readByte() != 0;

        quantity = source.readInt();

        quantity_per_user = source.readInt();

        url = source.readString();

        unit_price = source.readDouble();

        firstImgUrl = source.readString();

        purchase_quantity = source.readInt();
    }

    @Override
    public int describeContents() {
        // Zero declares that the flattened form contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The incoming flags are passed on unchanged, so nested Img and UserInfo objects are
        // written under the same flags as this Item.
        dest.writeParcelable(img, flags);

        dest.writeParcelable(raw_user_info, flags);
        dest.writeParcelable(user_info,flags);
        // Writes a count followed by each Img, which the constructor's readTypedList with
        // Img.CREATOR consumes in the same order.
        dest.writeTypedList(imgs);

        dest.writeString(title);

        dest.writeDouble(price);

        dest.writeInt(raw_user_id);

        dest.writeInt(id);
        dest.writeInt(father_id);
        dest.writeInt(like_num);
        dest.writeByte((byte) (has_relation ? 1 : 0));
        dest.writeString(recommend);

        dest.writeInt(user_id);

        dest.writeInt(album_id);
        dest.writeString(content);
        dest.writeDouble(discount_price);

        dest.writeString(guide);
        dest.writeByte((byte) (is_discount ? 1 : 0));
        dest.writeByte((byte) (is_quantity_limit ? 1 : 0));
        dest.writeByte((byte) (is_self ? 1 : 0));
        dest.writeByte((byte) (is_sold_out ? 1 : 0));
        dest.writeByte((byte) (is_user_quantity_limit ? 1 : 0));

        dest.writeInt(quantity);
        dest.writeInt(quantity_per_user);

        dest.writeString(url);

        dest.writeDouble(unit_price);
        // These are the last two entries on both sides. Any new field must be written here and
        // read in the constructor at the same position.
        dest.writeString(firstImgUrl);
        dest.writeInt(purchase_quantity);

    }

    public Img getImg() {
        return img;
    }

    public void setImg(Img img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRaw_user_id() {
        return raw_user_id;
    }

    public void setRaw_user_id(int raw_user_id) {
        this.raw_user_id = raw_user_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFather_id() {
        return father_id;
    }

    public void setFather_id(int father_id) {
        this.father_id = father_id;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public UserInfo getRaw_user_info() {
        return raw_user_info;
    }

    public void setRaw_user_info(UserInfo raw_user_info) {
        this.raw_user_info = raw_user_info;
    }

    public boolean isHas_relation() {
        return has_relation;
    }

    public void setHas_relation(boolean has_relation) {
        this.has_relation = has_relation;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public double getUnit_price() {
        return unit_price;
    }

    public void setUnit_price(double unit_price) {
        this.unit_price = unit_price;
    }

    public String getFirstImgUrl() {
        return firstImgUrl;
    }
    public void setFirstImgUrl(String firstImgUrl) {
        this.firstImgUrl = firstImgUrl;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(int album_id) {
        this.album_id = album_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(double discount_price) {
        this.discount_price = discount_price;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public boolean isIs_discount() {
        return is_discount;
    }

    public void setIs_discount(boolean is_discount) {
        this.is_discount = is_discount;
    }

    public boolean isIs_quantity_limit() {
        return is_quantity_limit;
    }

    public void setIs_quantity_limit(boolean is_quantity_limit) {
        this.is_quantity_limit = is_quantity_limit;
    }

    public boolean isIs_self() {
        return is_self;
    }

    public void setIs_self(boolean is_self) {
        this.is_self = is_self;
    }

    public boolean isIs_sold_out() {
        return is_sold_out;
    }

    public void setIs_sold_out(boolean is_sold_out) {
        this.is_sold_out = is_sold_out;
    }

    public boolean isIs_user_quantity_limit() {
        return is_user_quantity_limit;
    }

    public void setIs_user_quantity_limit(boolean is_user_quantity_limit) {
        this.is_user_quantity_limit = is_user_quantity_limit;
    }

    public int getQuantity_per_user() {
        return quantity_per_user;
    }

    public void setQuantity_per_user(int quantity_per_user) {
        this.quantity_per_user = quantity_per_user;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this Item. setImgs
     * likewise keeps the caller's list instead of copying it.
     */
    public List<Img> getImgs() {
        return imgs;
    }

    public void setImgs(List<Img> imgs) {
        this.imgs = imgs;
    }

    public int getPurchase_quantity() {
        return purchase_quantity;
    }

    public void setPurchase_quantity(int purchase_quantity) {
        this.purchase_quantity = purchase_quantity;
    }

    @Override
    public String toString() {
        // Concatenates every field and calls toString on img, imgs and both user infos. Null
        // fields appear as the text null, and the output grows with the size of the image list.
        return "Item{" +
                "img=" + img +
                ", title='" + title + '\'' +
                ", price=" + price +
                ", raw_user_id=" + raw_user_id +
                ", id=" + id +
                ", father_id=" + father_id +
                ", like_num=" + like_num +
                ", has_relation=" + has_relation +
                ", recommend='" + recommend + '\'' +
                ", raw_user_info=" + raw_user_info +
                ", user_id=" + user_id +
                ", album_id=" + album_id +
                ", content='" + content + '\'' +
                ", discount_price=" + discount_price +
                ", guide='" + guide + '\'' +
                ", is_discount=" + is_discount +
                ", is_quantity_limit=" + is_quantity_limit +
                ", is_self=" + is_self +
                ", is_sold_out=" + is_sold_out +
                ", is_user_quantity_limit=" + is_user_quantity_limit +
                ", quantity=" + quantity +
                ", quantity_per_user=" + quantity_per_user +
                ", url='" + url + '\'' +
                ", user_info=" + user_info +
                ", imgs=" + imgs +
                ", unit_price=" + unit_price +
                ", firstImgUrl='" + firstImgUrl + '\'' +
                ", purchase_quantity=" + purchase_quantity +
                '}';
    }
}
