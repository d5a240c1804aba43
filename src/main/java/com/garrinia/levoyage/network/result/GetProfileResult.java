/*
 * Profile response whose datas holds the member's names, email, birth date and membership start,
 * all as plain strings with the dates left unparsed.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;

public class GetProfileResult extends WsMsgResult {

    public class MemberProfile{

        @Expose
        public String firstName;

        @Expose
        public String lastName;

        @Expose
        public String email;

        @Expose
        public String birthDate;

        @Expose
        public String memberSince;
    }

    @Expose
    public MemberProfile datas;

}
