// Stand-in for the maker's promotion module (an ad service, not rebuilt here): see README.
final class Features {

    static boolean isBonusAvailable() {
        return false;
    }
    static boolean isExtraAvailable() {
        return false;
    }
    static boolean isPrimaryEnabled() {
        return false;
    }
    static boolean isSecondaryEnabled() {
        return false;
    }

}
