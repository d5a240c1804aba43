/*
 * Node of a universe tree. Each node holds ids, a code, label_es, label_fr, a background, two
 * flags and child nodes of the same type. Gson fills it from JSON, and it also travels as a
 * Parcelable, recursing through children on both write and read. On reading, each child's parentId
 * is set to the id of the node that holds it.
 */
package com.garrinia.levoyage.network.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class UniverseResult implements Parcelable {

    @Expose
    public long id;

    @Expose
    public long parentId;

    @Expose
    public List<UniverseResult> children;

    @Expose
    public String background;

    @Expose
    public String code;

    @Expose
    public String label_es;

    @Expose
    public String label_fr;

    @Expose
    public boolean selected = false;

    @Expose
    public boolean universeAllProduct = false;

    public UniverseResult() {
        // no param needed
    }

    public static final Creator<UniverseResult> CREATOR
        = new Creator<UniverseResult>() {
        public UniverseResult createFromParcel(Parcel source) {
            return new UniverseResult(source);
        }

        public UniverseResult[] newArray(int size) {
            return new UniverseResult[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Ids, code, labels, background, the two flags and children are written. Null and empty
     * children both write a count of 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        int cnt;
        dest.writeLong(this.id);
        dest.writeLong(this.parentId);
        dest.writeString(this.code);
        dest.writeString(this.label_es);
        dest.writeString(this.label_fr);
        dest.writeString(this.background);
        // Booleans go into the parcel as 1 or 0 and are read back with != 0, so any non-zero int
        // reads as true.
        dest.writeInt(this.selected ? 1 : 0);
        dest.writeInt(this.universeAllProduct ? 1 : 0);
        if (this.children == null) {
            dest.writeInt(0);
            return;
        }

        cnt = this.children.size();
        dest.writeInt(cnt);
        // Each child is written through its own writeToParcel, so the whole subtree is written
        // depth-first.
        if (cnt > 0) {
            for (UniverseResult result : this.children) {
                dest.writeParcelable(result, 0);
            }
        }
    }

    public UniverseResult(Parcel source) {
        this.id = source.readLong();
        this.parentId = source.readLong();
        this.code = source.readString();
        this.label_es = source.readString();
        this.label_fr = source.readString();
        this.background = source.readString();
        this.selected = source.readInt() != 0;
        this.universeAllProduct = source.readInt() != 0;
        int size = source.readInt();
        // A count of 0 yields an empty list rather than null, so a node written with null children
        // comes back with an empty list. hasChild treats both cases the same.
        this.children = new ArrayList<>(size);
        for (int i = 0; i < size; ++i) {
            UniverseResult result = source.readParcelable(UniverseResult.class.getClassLoader());
            // This replaces whatever parentId the child carried in the parcel with this node's id.
            // For example, a child of node 12 ends up with parentId 12.
            result.parentId = this.id;
            this.children.add(result);
        }
    }

    public boolean hasChild() {
        return this.children != null && this.children.size() > 0;
    }

    /**
     * True only for two or more children; one child, an empty list or null all give false.
     */
    public boolean hasMultipleUniverse() {
        return this.children != null && this.children.size() > 1;
    }

    public void disableSelection() {
        this.selected = false;
    }

    public int getChildrenCount() {
        return hasChild() ? this.children.size() : 0;
    }
}
