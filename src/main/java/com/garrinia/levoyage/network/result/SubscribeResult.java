/*
 * Registration response with error codes for email and birth date problems, and a datas object
 * holding a map of message keys. Email codes fall in 400–402 and birth date codes in 430–433.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

public class SubscribeResult extends WsMsgResult {

    public static final int EMAIL_EXISTING = 400;
    public static final int EMAIL_INVALID_FORMAT = 401;
    public static final int EMAIL_INVALID_LENGTH = 402;
    public static final int BIRTHDATE_INVALID_FORMAT = 430;
    public static final int BIRTHDATE_TOO_YOUNG = 431;
    public static final int BIRTHDATE_IS_REQUIRED = 432;
    public static final int BIRTHDATE_INVALID_DATE = 433;

    public static class RegistrationResult {
        /**
         * These are static constants holding field names of the registration form. Being static,
         * they are class values and are not filled from each response.
         */
        @Expose
        public static final String MSG_BIRTHDAY = "birthdayDate";

        @Expose
        public static final String MSG_LASTNAME = "lastName";

        @Expose
        public static final String MSG_CIVILITY = "civility";

        @Expose
        public static final String MSG_FIRSTNAME = "firstName";

        @Expose
        public static final String MSG_EMAIL = "email";

        @Expose
        public static final String MSG_PASSW = "password";

        @Expose
        public HashMap<String, String> msgKeys;
    }

    @Expose
    public RegistrationResult datas;

    @Override
    public String toString() {
        // RegistrationResult has no toString of its own, so a non-null datas prints the default
        // class name and hash.
        return datas != null ? datas.toString() : "datas is null";
    }
}
