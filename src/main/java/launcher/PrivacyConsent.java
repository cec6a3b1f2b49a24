package launcher;

public class PrivacyConsent {

    public static boolean isRequired() {
        return !AppPrefs.getInstance().isPrivacyAgreed();
    }
}
