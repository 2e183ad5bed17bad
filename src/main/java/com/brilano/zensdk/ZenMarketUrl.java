package com.brilano.zensdk;

public class ZenMarketUrl {
    public interface MarketUrlGen{
        public String getUrl(String pkgName);
    }

    static public class MarketUrlGenGooglePlay implements MarketUrlGen{
        public String getUrl(String pkgName){
            return "market://details?id=" + pkgName;
        }
    }

    static public class MarketUrlGenAmazon implements MarketUrlGen{
        public String getUrl(String pkgName){
            return "http://www.amazon.com/gp/mas/dl/android?p=" + pkgName;
        }
    }

    /**
     * The URL format is chosen entirely by the generator passed in; the package name is appended
     * unencoded.
     */
    public static String CreateMarketUrl(MarketUrlGen generator, String pkgName){
        return generator.getUrl(pkgName);
    }
}
