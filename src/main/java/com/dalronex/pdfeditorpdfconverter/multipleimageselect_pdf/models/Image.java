// An image file picked in AlbumSelectAcity_pdf, handed back in the "images" extra.
package com.dalronex.pdfeditorpdfconverter.multipleimageselect_pdf.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Image implements Parcelable {
    public String name;
    public String path;

    public Image(String name, String path) {
        this.name = name;
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The creator reads name and then path, so these two writes must stay in the same order as
        // its reads, or the two fields swap.
        dest.writeString(name);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readString becomes name and the
            // second becomes path.
            return new Image(source.readString(), source.readString());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
