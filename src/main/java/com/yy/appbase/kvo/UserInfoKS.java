/*
 * Immutable pair of a user's id and avatar, built from profile replies.
 */
package com.yy.appbase.kvo;

/** A user's profile. */
public class UserInfoKS {
    public final long uid;
    public final String avatar;

    public UserInfoKS(long uid, String avatar) {
        this.uid = uid;
        this.avatar = avatar;
    }
}
