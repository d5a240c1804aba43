/*
 * Parameters response that Gson fills with a theme, registration infos, hosts, filter definitions
 * and two string maps. Each filter has a name, an id and items, and each item has a label and an
 * id.
 */
package com.garrinia.levoyage.network.result;

import com.google.gson.annotations.Expose;
import com.garrinia.levoyage.model.Hosts;
import com.garrinia.levoyage.model.RegistrationInfos;

import java.util.HashMap;

public class ParametersResult extends WsResult {

    @Expose
    public Parameter datas;

    public static class Parameter {
        // hosts & theme
        @Expose
        public String theme;

        @Expose
        public RegistrationInfos[] registrationInfos;

        @Expose
        public Hosts hosts;

        @Expose
        public Filters[] filters;

        /**
         * Two-level map from an outer key to an inner key-to-string map. The spelling ressources
         * has to match the JSON key, since Gson matches on field names here.
         */
        @Expose
        public HashMap<String, HashMap<String, String>> ressources;

        @Expose
        public HashMap<String, String> webView;

        public static class Filters {
            @Expose
            public String filterName;

            @Expose
            public int id;

            @Expose
            public Item[] items;

            public static class Item {
                @Expose
                public String label;

                @Expose
                public int itemId;
            }
        }
    }

}
