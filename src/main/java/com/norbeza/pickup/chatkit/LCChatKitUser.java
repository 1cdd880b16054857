/*
 * Represents a chat user with id, name, avatar, identity and staff-status fields, and lets it pass
 * through a Parcel between Android components. writeToParcel and CREATOR must handle fields in the
 * same order: six strings, then two ints. equals and hashCode both use all eight fields, so two
 * users with the same id but different status text are unequal and hash differently.
 */
package com.norbeza.pickup.chatkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class LCChatKitUser implements Parcelable {
    public String avatarUrl;
    public String userId;
    public String name;
    public int identity;
    public String identity_formated;
    public String staff_status_color;
    public String staff_status_formated;
    public int norbeza_flag;

    public int getNorbeza_flag() {
        return norbeza_flag;
    }

    public void setNorbeza_flag(int norbeza_flag) {
        this.norbeza_flag = norbeza_flag;
    }

    /**
     * Note the parameter order: userId, then name, then avatar URL; the other fields stay null or
     * 0.
     */
    public LCChatKitUser(String userId, String userName, String avatarUrl) {
        this.userId = userId;
        this.avatarUrl = avatarUrl;
        this.name = userName;
    }


    /**
     * Leaves all fields null or 0 until setters fill them.
     */
    public LCChatKitUser() {
    }

    public static final Creator<LCChatKitUser> CREATOR = new Creator<LCChatKitUser>() {
        @Override
        public LCChatKitUser createFromParcel(Parcel in) {
            // Reads follow the write order (id, avatar, name), which differs from the
            // constructor's (id, name, avatar), so the arguments are reordered on the call.
            String userId = in.readString();
            String avatarUrl = in.readString();
            String name = in.readString();
            // read the remaining fields in the order writeToParcel writes them
            LCChatKitUser user = new LCChatKitUser(userId, name, avatarUrl);
            user.identity_formated = in.readString();
            user.staff_status_color = in.readString();
            user.staff_status_formated = in.readString();
            // The ints are read last because they are written last.
            user.identity = in.readInt();
            user.norbeza_flag = in.readInt();
            return user;
        }

        @Override
        public LCChatKitUser[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new LCChatKitUser[size];
        }
    };

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Returns an empty string for a null name so callers can display it without a null check; the
     * field itself stays null, and equals still compares it as null.
     */
    public String getName() {
        return name != null ? name : "";
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LCChatKitUser user = (LCChatKitUser) o;

        // Compares every field, including norbeza_flag, so objects are equal only when all fields
        // match.
        if (identity != user.identity) return false;
        if (norbeza_flag != user.norbeza_flag) return false;
        // Strings compare null-safely: two nulls match, null against a value does not.
        if (userId != null ? !userId.equals(user.userId) : user.userId != null) return false;
        if (avatarUrl != null ? !avatarUrl.equals(user.avatarUrl) : user.avatarUrl != null)
            return false;
        if (name != null ? !name.equals(user.name) : user.name != null) return false;
        if (identity_formated != null ? !identity_formated.equals(user.identity_formated) : user.identity_formated != null)
            return false;
        if (staff_status_color != null ? !staff_status_color.equals(user.staff_status_color) : user.staff_status_color != null)
            return false;
        return staff_status_formated != null ? staff_status_formated.equals(user.staff_status_formated) : user.staff_status_formated == null;

    }

    @Override
    public int hashCode() {
        // Mixes the same eight fields as equals in a fixed order with multiplier 31, counting null
        // strings as 0, so equal users always hash alike.
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (avatarUrl != null ? avatarUrl.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + identity;
        result = 31 * result + norbeza_flag;
        result = 31 * result + (identity_formated != null ? identity_formated.hashCode() : 0);
        result = 31 * result + (staff_status_color != null ? staff_status_color.hashCode() : 0);
        result = 31 * result + (staff_status_formated != null ? staff_status_formated.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order or adding a field needs the same change in createFromParcel, or
        // values land in the wrong fields.
        dest.writeString(userId);
        dest.writeString(avatarUrl);
        dest.writeString(name);
        dest.writeString(identity_formated);
        dest.writeString(staff_status_color);
        dest.writeString(staff_status_formated);
        dest.writeInt(identity);
        dest.writeInt(norbeza_flag);
    }

    public int getIdentity() {
        return identity;
    }

    /**
     * Despite the name, this sets the identity field that getIdentity returns and that is
     * parcelled as the first int.
     */
    public void setIdentity_flag(int identity_flag) {
        this.identity = identity_flag;
    }

    public String getIdentity_formated() {
        return identity_formated;
    }

    public void setIdentity_formated(String identity_formated) {
        this.identity_formated = identity_formated;
    }

    public String getStaff_status_color() {
        return staff_status_color;
    }

    public void setStaff_status_color(String staff_status_color) {
        this.staff_status_color = staff_status_color;
    }

    public String getStaff_status_formated() {
        return staff_status_formated;
    }

    public void setStaff_status_formated(String staff_status_formated) {
        this.staff_status_formated = staff_status_formated;
    }
}
