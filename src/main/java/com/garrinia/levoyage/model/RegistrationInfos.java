/*
 * Stores per-site sign-up rules received as JSON: email and password regexes, name length limits,
 * the minimum birth date and which optional fields to show.
 */
package com.garrinia.levoyage.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.Expose;

@Table(name = "RegistrationInfos")
public class RegistrationInfos extends Model {
    @Column
    @Expose
    public String emailRegex;
    @Column
    @Expose
    public boolean showFacebook;
    @Column
    @Expose
    public String birthDayMinValue;
    @Column
    @Expose
    public boolean showBirthDate;
    @Column
    @Expose
    public int firstNameMaxLength;
    @Column
    @Expose
    public int lastNameMaxLength;
    @Column
    @Expose
    public String passwordRegex;
    @Column
    @Expose
    public boolean showAcceptNewsletterVp;
    /**
     * siteId is unique with REPLACE on conflict, so saving rules for a site that already has a row
     * replaces that row, leaving one row per site.
     */
    @Column(name = "siteId", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE) @Expose
    public int siteId;
}
