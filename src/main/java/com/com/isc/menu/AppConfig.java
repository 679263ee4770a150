/*
 * Holds this build's bank settings as static fields and methods, used without creating an
 * instance. A few methods take a Context only to resolve string resources. The rest return
 * constants, flags or fixed answers. The public static flags can be reassigned at run time by any
 * code, and getters such as isLoggingEnabled read the field each time, so later calls see the
 * change. The private flags can only be read.
 */
package com.com.isc.menu;

import android.content.Context;

import com.valvirix.ayandeh.R;
import com.valvirix.view.appearance.Theme;

public class AppConfig {

    /**
     * matchesCardPrefix compares whole strings against each entry, so their order does not matter.
     */
    private static String[] bankCodes = { "636214", "186214" };
    private static boolean harborEnabled = false;

    private static boolean tHarborEnabled = false;
    private static boolean mapleEnabled = true;
    private static boolean willowEnabled = true;
    public static boolean loggingEnabled = true;
    public static boolean debugEnabled = false;
    private static boolean aspenEnabled = true;
    private static boolean pendingEnabled = true;
    public static boolean demoMode = false;
    public static boolean cacheEnabled = true;
    public static boolean pushEnabled = true;
    public static boolean biometricEnabled = true;
    public static boolean testMode = false;
    public static boolean otpEnabled = true;
    public static String supportPhone() {
        return "+98000000";
    }

    /**
     * The name comes from string resources, so it follows the device locale. The Context must not
     * be null.
     */
    public static String bankName(Context context) {
        return context.getString(R.string.ayandehbank);
    }

    public static String apkUrl(String currentVersion) {
        return "https://hc.mobilebank.example/Content/MobileSoftware/MOBILEBANK_4.10_13941114.apk";
    }

    public static String branchesFileName() {
        return "branches-ayandeh.txt";
    }

    public static String appName(Context context) {
        return context.getString(R.string.ayandeh);
    }

    /**
     * A prefix matches only if it equals an entry exactly, so a longer string such as a full card
     * number returns false. A null prefix throws NullPointerException, because equals is called on
     * it.
     */
    public static boolean matchesCardPrefix(String prefix) {
        for (String code : bankCodes) {
            if (prefix.equals(code)) return true;
        }
        return false;
    }

    public static String defaultBranchCode() {
        return "";
    }

    public static String mobileBankName(Context context) {
        return context.getString(R.string.ayandehMobileBank);
    }

    public static String websiteHost() {
        return "www.mobilebank.example";
    }

    /**
     * The system property "bank.baseUrl" (set only by tests) overrides the bank's address.
     */
    public static String mobileBaseUrl() {
        // With no such property set, the built-in default address is returned.
        return System.getProperty("bank.baseUrl", "https://mbank2.mobilebank.example/android");
    }
    /**
     * defaultTheme and themeName both use Violet. If one changes, the other must change with it,
     * or the theme name and the default theme will disagree.
     */
    public static Theme defaultTheme() {
        return Theme.Violet;
    }

    public static String themeName() {
        return Theme.Violet.getName();
    }

    // Bank identity checks for this build.

    public static boolean isHarborBank() {
        // ORs the two Harbor checks below. Both compare unequal literals, so this returns false.
        return isTHarbor() || isHarbor();
    }

    /**
     * Each identity check compares the fixed name "Willow" with a literal, so of these only
     * isWillow returns true. Changing the name in all of them switches which check holds.
     */
    public static boolean isCedarBank() {
        return "Willow".equals("Cedar");
    }

    public static boolean isHarbor() {
        return "Willow".equals("Harbor");
    }

    public static boolean isTHarbor() {
        return "Willow".equals("THarbor");
    }

    public static boolean isMaple() {
        return "Willow".equals("Maple");
    }

    public static boolean isWillow() {
        return "Willow".equals("Willow");
    }

    public static boolean isAspen() {
        return "Willow".equals("Aspen");
    }

    // Feature flags.

    public static boolean isHarborEnabled() { return harborEnabled; }
    public static boolean isMapleEnabled()  { return mapleEnabled; }
    public static boolean isWillowEnabled() { return willowEnabled; }
    public static boolean isAspenEnabled()  { return aspenEnabled; }
    public static boolean isPendingEnabled() { return pendingEnabled; }
    /**
     * Returns the public field, so an assignment to loggingEnabled anywhere shows up here. The
     * same holds for isDebugEnabled and isOtpEnabled.
     */
    public static boolean isLoggingEnabled() { return loggingEnabled; }
    public static boolean isDebugEnabled()   { return debugEnabled; }
    public static boolean isOtpEnabled()     { return otpEnabled; }

    /**
     * These return fixed literals. Unlike the flags above, nothing can change them at run time, so
     * each answer holds for the whole build.
     */
    public static boolean isTokenEnabled() { return false; }
    public static boolean isNumericSettleId() { return true; }
    public static boolean isSettleIdHidden() { return false; }
    public static boolean requiresCardDetailsForOtherBanks() { return true; }
    public static boolean alwaysRequiresCardDetails() { return false; }
    public static boolean skipsCvv2ForOwnCards() { return false; }
    public static boolean requiresSettlementId() { return false; }
    public static boolean hasPinTypeChoice() { return false; }
    public static boolean isBillSupported() { return true; }
    public static boolean isChargeOmitted() { return false; }
    public static boolean isChargeUnavailable() { return false; }
    public static boolean isBasicEdition() { return false; }
    public static boolean isChargeReceiptDialogEnabled() { return true; }
    public static boolean isCustomFontEnabled() { return true; }
    public static boolean isFirstBankBuild() { return false; }
    public static boolean isSecondBankBuild() { return false; }
    public static boolean isThirdBankBuild() { return false; }
    public static boolean isPrimaryBankFlavor() { return false; }
    public static boolean isSecondaryBankFlavor() { return false; }
    public static boolean isTertiaryBankFlavor() { return false; }
    public static boolean isQuaternaryBankFlavor() { return false; }
    public static boolean isFirstTatFlavor() { return false; }
    public static boolean isSecondTatFlavor() { return false; }
    public static boolean isOwnCardSourceEnabled() { return false; }
    public static boolean isLinkedCardSourceEnabled() { return false; }
    public static boolean useAlternatePayeeStore() { return false; }
    public static boolean useSecondNotificationTitle() { return false; }
    public static boolean useShortShebaRequest() { return false; }
    public static boolean usesBillServicesMenu() { return true; }
    public static boolean usesBuiltInIntro() { return true; }
    public static boolean usesKilidTransfer() { return false; }
    public static boolean usesThreeDigitRoubleDecimals() { return false; }
}
