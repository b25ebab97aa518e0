/*
 * Holds the per-network ad settings that sit under AdTypeUnit.platforms, one field per network,
 * each typed by a nested class of that network's values. Each nested class has an integer
 * platformRatio and platformPriority that start at 0, plus the keys or unit IDs that network
 * needs. MKloudAdHelper and NeovAdClient read their own sections from the AdConfig returned by
 * FineADKeyboardManager. Both treat a null section or an empty key as no ad. Two nested classes
 * add small helpers that reshape stored values for callers.
 */
package com.obdevan.keyboard.finead.data;

import com.obdevan.keyboard.keyboard.data.GsonBean;

public class AdConfig extends GsonBean {

    /**
     * Any of these sections is null when nothing assigned it, so each reader must check before
     * dereferencing, as MKloudAdHelper does for mkloud.
     */
    public Adlib adlib;
    public Inmobi inmobi;
    public CaulyCpc caulyCpc;
    public CaulyCpi caulyCpi;
    public CaultCPCStable caulyCpcStable;
    public FacebookAD facebook;
    public Realclick realClickSSP;
    public FineAD fineAd;
    public Mobion mobion;
    public Neov neov;
    public Plan11 plan11;
    public Pubnative pubnative;
    public Valuepotion valuePotion;
    public Solbedor solbedor;
    public MKloud mkloud;
    public Altelin altelin;
    public AdPie adpie;


    public static class CaulyCpc {
        /**
         * The explicit 0 matches the Java default for int, so an unset ratio or priority reads as
         * 0 in every section.
         */
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String code_cpc_normal;
        public String code_cpc_stable;
        public String code_cpi;

        /**
         * Builds a new two-element array on each call, with the normal code at index 0 and the
         * stable code at index 1; an unset code stays in its slot as null.
         */
        public String[] getCpcADCode() {
            return new String[] {code_cpc_normal, code_cpc_stable};
        }
    }
    public static class CaulyCpi {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String code_cpi;
    }
    public static class CaultCPCStable {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String code_cpc_stable;
    }
    public static class Adlib {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String apiKey;
        public int testmode;
    }
    public static class Inmobi {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String accountId;
        public long bannderPlaceId;
        public String fullAdPlaceId;
        public String nativeAdPlaceId;
    }
    public static class FacebookAD {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String fullAdUnitId;
        public String bannerUnitId;
        public String bannerWideAdUnitId;
        public String wideUnitId;
    }
    public static class Realclick {
        public int platformRatio = 0;
        public int platformPriority = 0;
        private String bannerScript;

        /**
         * Wraps the stored markup in a body element with zero margin; a null bannerScript is
         * concatenated as the text null.
         */
        public String getBannerScript() {
            return "<body style=\"margin:0\">" + bannerScript + "</body>";
        }
    }
    public static class FineAD {
        public int platformRatio = 0;
        public int platformPriority = 0;
    }
    public static class Mobion {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String scode_base;
        public String scode_keyword;
    }
    public static class Neov {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String cddtc;
    }
    public static class Plan11 {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String pid;
    }

    public static class Pubnative {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String app_token;
        public String report_token;
        public String app_id;
    }
    public static class Valuepotion {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String client_id;
    }
    public static class Solbedor {
        public int platformRatio = 0;
        public int platformPriority = 0;
    }

    public static class MKloud
    {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String s_no;
    }

    public static class Altelin
    {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String appkey;
        public String unitid;
    }
    public static class AdPie
    {
        public int platformRatio = 0;
        public int platformPriority = 0;
        public String appID;
        public String slotID;
    }
}
