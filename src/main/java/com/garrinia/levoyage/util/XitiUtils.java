/*
 * Sends page-view and click tags through the ATTag library whenever the tracking status is not
 * disabled. Both senders first call initXiti, which creates one shared static ATTag on first use
 * and re-applies the site id on every call. They then build a fresh ATParams with the label and
 * the level's digit as level 2, attach the member id when a member is logged in, and send it. Page
 * sends also copy optional custom criteria and afterwards pass the page name to
 * TrackingUtils.VPWebAnalytics.trackPage. The string constants below are the labels callers pass
 * in, grouped by level in their names.
 */
package com.garrinia.levoyage.util;

import android.content.Context;

import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;
import com.garrinia.levoyage.R;
import com.garrinia.levoyage.datasource.MemberDataSource;

import java.util.HashMap;
import java.util.Map;

public class XitiUtils {

    public static final String TAG = XitiUtils.class.getSimpleName();

    /**
     * Each constant holds its digit as a string; that one value serves as the subSite on first
     * init, the level 2 of every tag and the level argument of a click.
     */
    public enum XitiLevel {
        LV0("0"), LV1("1"), LV2("2"), LV3("3"), LV4("4"), LV5("5"), LV6("6"), LV7("7"), LV8("8"), LV9("9");

        public String level;

        XitiLevel(String level) {
            this.level = level;
        }
    }

    /*
	 * PAGE LEVEL
	 */

    public static final String PAGE_LV0_MENU = "Menu";
    public static final String PAGE_LV1_LOADING_SCREEN = "Loading_screen";
    public static final String PAGE_LV1_WELCOME_PROCESS_1 = "Welcome Process 1";
    public static final String PAGE_LV1_WELCOME_PROCESS_2 = "Welcome Process 2";
    public static final String PAGE_LV1_WELCOME_PROCESS_3 = "Welcome Process 3";
    public static final String PAGE_LV1_WELCOME_PROCESS_X = "Welcome Process X";
    public static final String PAGE_LV1_PAGE_CONNEXION = "Page_connexion";
    public static final String PAGE_LV1_PAGE_AUTHENTIFICATION = "Page_authentification";
    public static final String PAGE_LV1_MOT_DE_PASSE_OUBLIE = "Mot_de_passe_oublie";
    public static final String PAGE_LV1_FORMULAIRE = "Formulaire";
    public static final String PAGE_LV1_CONFIRMATION_INSCRIPTION = "Confirmation_inscription";
    public static final String PAGE_LV1_COMPTE_INACTIF = "Compte_inactif";
    public static final String PAGE_LV1_COMPTE_DESACTIVE = "Compte_desactive";
    public static final String PAGE_LV2_PAGE_ACCUEIL_ACTUELLEMENT = "Page_accueil_actuellement";
    public static final String PAGE_LV2_PAGE_ACCUEIL_PROCHAINEMENT = "Page_accueil_prochainement";
    public static final String PAGE_LV7_SELECTION_DESTINATION = "Selection_destination";
    public static final String PAGE_LV7_FILTRE = "Filtre";
    public static final String PAGE_LV7_MON_COMPTE = "Mon_compte";
    public static final String PAGE_LV7_MES_INFORMATIONS = "Mes_informations";
    public static final String PAGE_LV7_MES_ADRESSES = "Mes_adresses";
    public static final String PAGE_LV7_MES_COMMANDES = "Mes_commandes";
    public static final String PAGE_LV7_MES_COUPS_DE_COEUR = "Mes_coups_de_coeur";
    public static final String PAGE_LV7_MON_PARRAINAGE = "Mon_parrainage";
    public static final String PAGE_LV9_AIDE_CONTACT = "Aide_&_contact";
    public static final String PAGE_LV7_CGV = "CGV";
    public static final String PAGE_LV7_CGU = "CGU";
    public static final String PAGE_LV7_POLITIQUE_DE_CONFIDENTIALITE = "Politique_de_confidentialite";


    /*
	 * CLIC LEVEL
	 */
    public static final String CLIC_LV1_BOUTON_S_INSCRIRE = "Bouton_s_inscrire";
    public static final String CLIC_LV1_BOUTON_S_INSCRIRE_WP = "Bouton_s_inscrire_WP";
    public static final String CLIC_LV1_BOUTON_CONNEXION = "Bouton_connexion";
    public static final String CLIC_LV1_BOUTON_FACEBOOK_CONNECT = "Bouton_facebook_connect";
    public static final String CLIC_LV2_ENCART_VENTE_CODE_OPERATION = "Encart_vente_";
    public static final String CLIC_LV2_ONGLET = "onglet_";
    public static final String CLIC_LV7_FILTER_BOUTON_DESTINATION = "Bouton_destination";
    public static final String CLIC_LV7_BOUTON_PARRAINAGE_MAIL = "Bouton_parrainage_mail";
    public static final String CLIC_LV7_BOUTON_PARRAINAGE_FACEBOOK = "Bouton_parrainage_facebook";
    public static final String CLIC_LV7_BOUTON_PARRAINAGE_TWITTER = "Bouton_parrainage_twitter";
    public static final String CLIC_LV7_BOUTON_DECONNEXION = "Bouton_deconnexion";
    public static final String CLIC_LV7_VALIDATION_DECONNEXION = "Validation_deconnexion";
    public static final String CLIC_LV7_FILTER_ONGLET_DESTINATION = "Onglet_destination";
    public static final String CLIC_LV7_FILTER_ONGLET_DISTANCE = "Onglet_distance";
    public static final String CLIC_LV7_FILTER_BOUTON_DISTANCE_1 = "Bouton_distance_1";
    public static final String CLIC_LV7_FILTER_BOUTON_DISTANCE_2 = "Bouton_distance_2";
    public static final String CLIC_LV7_FILTER_BOUTON_DISTANCE_3 = "Bouton_distance_3";
    public static final String CLIC_LV7_FILTER_BOUTON_DUREE_1 = "Bouton_duree_1";
    public static final String CLIC_LV7_FILTER_BOUTON_DUREE_2 = "Bouton_duree_2";
    public static final String CLIC_LV7_FILTER_BOUTON_DUREE_3 = "Bouton_duree_3";
    public static final String CLIC_LV7_FILTER_BOUTON_FILTRER = "Bouton_filtrer";
    public static final String CLIC_LV7_FILTER_BOUTON_REINITIALISER = "Bouton_réinitialiser";
    public static final String CLIC_LV7_FILTER_BOUTON_ZONE_DATE = "Bouton zone date";

    public static final String CLIC_LV7_LIEN_APPLI_VP = "Lien_appli_VP";


    /**
     * Shared by all sends and created lazily by initXiti; nothing shown here sets it back to null.
     */
    private static ATTag mAttag = null;

    /**
     * Returns site id for tablet and phone
     *
     * @param ctx : context
     * @return site id
     */
    private static String getXitiSideId(Context ctx) {
        // Reads the tablet or phone site id resource on every call, so the chosen id follows
        // DeviceUtils.isTablet each time rather than being cached.
        return DeviceUtils.isTablet(ctx) ? ctx.getString(R.string.tablet_site_id) : ctx.getString(R.string.phone_site_id);
    }

    // Permet d'initialiser Xiti de manière dynamique

    private static void initXiti(Context ctx, String subSite) {
        String site_id = XitiUtils.getXitiSideId(ctx);
        // ATTag.init runs only on the first call, so its subSite is fixed by whichever level is
        // sent first; a later call with another level keeps it, while setSiteId below still runs
        // every time.
        if (mAttag == null) {
            mAttag = ATTag.init(ctx.getApplicationContext(), ctx.getString(R.string.xiti_subdomain_http), site_id, subSite, ATTag.IdentifierType.ADVERTISING_ID);
        }
        mAttag.setSiteId(site_id);
    }

    public static void sendXitiClic(Context ctx, String clicLabel, XitiLevel nLevel1, ATParams.clicType clicType) {
        // The status check sits outside the try here, so an exception from getTrackingStatus is
        // not caught by this method, unlike in sendXitiPage.
        if (TrackingUtils.getTrackingStatus() != TrackingUtils.TRACKING_DISABLED) {
            try {
                initXiti(ctx, nLevel1.level);
                ATParams atp = new ATParams();
                // The level digit is passed as the click's level, and clicType comes straight from
                // the caller.
                atp.xt_click(nLevel1.level, clicLabel, clicType);
                atp.setLevel2(nLevel1.level);
                if (MemberDataSource.isLogged()) {
                    // The member id is turned into text with String.valueOf and sent with an empty
                    // third argument.
                    atp.setVisitorIdentified(true, String.valueOf(MemberDataSource.getMember().memberId), "");
                }
                atp.xt_sendTag();
            } catch (Exception e) {
                // Any failure during init, building or sending is logged as a warning and the
                // click is dropped.
                LogUtils.logWarn(TAG, e.toString());
            }
        }
    }

    public static void sendXitiPage(Context ctx, String pageName, XitiLevel nLevel1) {
        // Null criteria make the loop below skip, so this sends a plain page tag.
        sendXitiPage(ctx, pageName, nLevel1, null);
    }

    public static void sendXitiPage(Context ctx, String pageName, XitiLevel nLevel1, HashMap<String, String> customCriteria) {

        try {
            // Here the status check is inside the try, so every exception from this point on,
            // including from the check itself, is muted.
            if (TrackingUtils.getTrackingStatus() != TrackingUtils.TRACKING_DISABLED) {
                initXiti(ctx, nLevel1.level);
                ATParams atp = new ATParams();
                atp.setPage(pageName);
                atp.setLevel2(nLevel1.level);
                if (MemberDataSource.isLogged()) {
                    atp.setVisitorIdentified(true, String.valueOf(MemberDataSource.getMember().memberId), "");
                }
                if (customCriteria != null) {
                    for (Map.Entry<String, String> entry : customCriteria.entrySet()) {
                        // Each map entry becomes one custom criterion; with an empty map nothing
                        // is added.
                        atp.setCustomCritera(entry.getKey(), entry.getValue());
                    }
                }
                atp.xt_sendTag();
                // Runs only after xt_sendTag returns normally; if the ATTag send throws, this
                // second tracking call is skipped.
                TrackingUtils.VPWebAnalytics.trackPage(pageName, ctx);
            }
        } catch (Exception e) {
            // Mute
        }
    }


}
