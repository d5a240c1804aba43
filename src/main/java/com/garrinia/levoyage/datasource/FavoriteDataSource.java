/*
 * Reads and writes ActiveAndroid Favorite rows for the member returned by
 * MemberDataSource.getMember(). Each member-scoped method logs a warning when there is no member,
 * then returns null, returns false or does nothing. Expiry deletion is not scoped by member.
 * expireDate is compared as epoch milliseconds.
 */
package com.garrinia.levoyage.datasource;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.garrinia.levoyage.model.Favorite;
import com.garrinia.levoyage.model.Member;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.util.LogUtils;

import java.util.Calendar;
import java.util.List;

public class FavoriteDataSource {

    final static String TAG = FavoriteDataSource.class.getSimpleName();

    public static List<Favorite> getFavoriteList() {
        List<Favorite> result;

        Member member = MemberDataSource.getMember();
        if (member == null) {
            LogUtils.logWarn(TAG, "getFavoriteList member is null");
            // Returns null rather than an empty list, so callers must check for it.
            result = null;
        } else {
            result = new Select().from(Favorite.class)
                    .where("memberId = ?", member.memberId)
                    .orderBy("expireDate ASC")
                    .execute();
        }

        return result;
    }

    public static void deleteFavoriteWhoExpired() {
        Calendar now = Calendar.getInstance();
        if (now == null) {
            LogUtils.logWarn(TAG, "deleteFavoriteWhoExpired calendar is null");
        } else {
            // Deletes the favorites of every member whose expireDate is earlier than the current
            // time in milliseconds.
            new Delete().from(Favorite.class)
                    .where("expireDate < ?", now.getTimeInMillis())
                    .execute();
        }
    }

    public static List<Favorite> getFavoriteExpireSoonList() {
        List<Favorite> result;

        Member member = MemberDataSource.getMember();
        if (member == null) {
            LogUtils.logWarn(TAG, "getFavoriteExpireSoonList member is null");
            result = null;
        } else {

            Calendar calendar = Calendar.getInstance();
            // The limit is two days from now with no lower bound, so favorites that have already
            // expired are included too.
            calendar.add(Calendar.DAY_OF_YEAR, 2);
            result = new Select().from(Favorite.class)
                    .where("memberId = ?", member.memberId)
                    .and("expireDate < ?", calendar.getTimeInMillis())
                    .execute();
        }

        return result;
    }

    public static boolean isInFavorite(Operation operation) {
        boolean result = false;

        Member member = MemberDataSource.getMember();
        if (member == null) {
            LogUtils.logWarn(TAG, "isInFavorite member is null");
        } else {
            // A favorite counts when a row matches both this operation and this member.
            Favorite favorite = new Select().from(Favorite.class)
                    .where("operationId = ?", operation.id)
                    .and("memberId = ?", member.memberId)
                    .executeSingle();

            result = favorite != null;
        }

        return result;
    }

    public static void addToFavorite(Operation operation) {

        Member member = MemberDataSource.getMember();
        if (member == null) {
            LogUtils.logWarn(TAG, "addToFavorite member is null");
        } else {
            Favorite favorite = new Favorite();
            favorite.operationId = operation.id;
            favorite.title = operation.fullName;
            // Copies the operation's name, end time and banner image into the row when it is
            // added.
            favorite.expireDate = operation.getEndTime();
            favorite.iconUrl = operation.getBannerImage();
            favorite.memberId = member.memberId;


            favorite.save();
        }
    }

    public static void deleteToFavorite(Operation operation) {

        Member member = MemberDataSource.getMember();
        if (member == null) {
            LogUtils.logWarn(TAG, "deleteToFavorite member is null");
            return;
        }

        // Removes every row matching this member and operation.
        new Delete().from(Favorite.class)
                .where("memberId = ?", member.memberId)
                .and("operationId = ?", operation.id)
                .execute();
    }
}
