// Stand-in for the promotion module's switches (see LoadProgress): both of its menu links are on.
final class Features {

    static boolean isBonusAvailable() {
        return true;
    }
    static boolean isExtraAvailable() {
        return true;
    }
    static boolean isPrimaryEnabled() {
        return true;
    }
    static boolean isSecondaryEnabled() {
        return true;
    }

}
