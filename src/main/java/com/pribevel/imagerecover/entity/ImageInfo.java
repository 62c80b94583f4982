/*
 * Carries one grid entry between components as a Parcelable and orders entries by size. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them; enums travel as
 * their name strings, and null as a null string.
 */
package com.pribevel.imagerecover.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pribevel.imagerecover.util.ImageSuffix;
import com.pribevel.imagerecover.util.ImageType;

/**
 * One entry of the image grid: a file, or a JPEG segment (headIndex..tailIndex+1) inside a cache
 * file. Sorts larger images first.
 */
public class ImageInfo implements Parcelable, Comparable<ImageInfo> {

    private String imgPath;
    /**
     * For an IMAGECACHE entry, imgPath is the container file and these are byte offsets in it; the
     * segment is tail-head+2 bytes long, e.g. head 100 and tail 199 give 101 bytes.
     */
    private long headIndex;
    private long tailIndex;
    private ImageType imageType;
    private long imgSize;
    private String imgSizeStr;
    private ImageSuffix imageSuffix;
    private int imgWidth;
    private int imgHeight;
    private boolean select;
    private boolean price;
    private int position;

    public ImageInfo() {
    }

    protected ImageInfo(Parcel in) {
        imgPath = in.readString();
        headIndex = in.readLong();
        tailIndex = in.readLong();
        String type = in.readString();
        // valueOf throws IllegalArgumentException for a name that is no constant of ImageType; a
        // null string gives back a null type.
        imageType = type == null ? null : ImageType.valueOf(type);
        imgSize = in.readLong();
        imgSizeStr = in.readString();
        String suffix = in.readString();
        imageSuffix = suffix == null ? null : ImageSuffix.valueOf(suffix);
        imgWidth = in.readInt();
        imgHeight = in.readInt();
        // Booleans travel as one byte each; any nonzero byte reads as true.
        select = in.readByte() != 0;
        price = in.readByte() != 0;
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgPath);
        dest.writeLong(headIndex);
        dest.writeLong(tailIndex);
        dest.writeString(imageType == null ? null : imageType.name());
        dest.writeLong(imgSize);
        dest.writeString(imgSizeStr);
        dest.writeString(imageSuffix == null ? null : imageSuffix.name());
        dest.writeInt(imgWidth);
        dest.writeInt(imgHeight);
        dest.writeByte((byte) (select ? 1 : 0));
        dest.writeByte((byte) (price ? 1 : 0));
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        // 0, as no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this by its public static name CREATOR when it rebuilds an ImageInfo from a
     * Parcel.
     */
    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            return new ImageInfo(in);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    /**
     * Larger imgSize first.
     */
    @Override
    public int compareTo(ImageInfo o) {
        // Compares instead of subtracting, since a long difference cast to int can overflow; sizes
        // 5000 and 200 give -1, so 5000 comes first, and equal sizes give 0, keeping their order
        // in a stable sort.
        return imgSize > o.imgSize ? -1 : (imgSize < o.imgSize ? 1 : 0);
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public long getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(long headIndex) {
        this.headIndex = headIndex;
    }

    public long getTailIndex() {
        return tailIndex;
    }

    public void setTailIndex(long tailIndex) {
        this.tailIndex = tailIndex;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public long getImgSize() {
        return imgSize;
    }

    public void setImgSize(long imgSize) {
        this.imgSize = imgSize;
    }

    public String getImgSizeStr() {
        return imgSizeStr;
    }

    public void setImgSizeStr(String imgSizeStr) {
        this.imgSizeStr = imgSizeStr;
    }

    public ImageSuffix getImageSuffix() {
        return imageSuffix;
    }

    public void setImageSuffix(ImageSuffix imageSuffix) {
        this.imageSuffix = imageSuffix;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isPrice() {
        return price;
    }

    public void setPrice(boolean price) {
        this.price = price;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
