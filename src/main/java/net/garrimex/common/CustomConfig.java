/*
 * Static fields, grouped by screen, hold the SDK's UI settings. Colors are "#RRGGBB" strings and
 * alphas are doubles; the remaining settings are feature switches and hint texts for the answer,
 * help-center and chat pages. Any code can overwrite them, and a change holds for the rest of the
 * process.
 */
package net.garrimex.common;

/**
 * The SDK's look and feature switches, with plain defaults.
 */
public class CustomConfig {

    public static class CommonSetting {
        public static String textColor = "#333333";
        public static String highlightedColor = "#1E88E5";
        public static String upperBackgroundColor = "#FFFFFF";
        /**
         * 1.0 is fully opaque.
         */
        public static double upperBackgroundAlpha = 1.0;
        public static String navigationBarBackground = "#F5F5F5";
        public static double navigationBarAlpha = 1.0;
        /**
         * 1.0 leaves sizes unscaled.
         */
        public static float scaleFactor = 1.0F;
    }

    public static class InitSetting {
        public static boolean isEvaluationForAnswerPageEnable = true;
        public static boolean isFaqUnhelpfulFeedbackEnable = true;
        public static String commonPositiveFeedbackHint = "Thanks for your feedback!";
        public static String commonNegativeFeedbackHint = "Sorry this did not help.";
    }

    public static class HelpCenter {
        public static String faqCSEntranceText = "Contact us";
        public static String faqSearchHint = "Search";
        public static boolean isFaqHotTopicItemIconVisible = true;
    }

    public static class CustomerService {
        public static boolean isPortraitVisible = true;
    }
}
