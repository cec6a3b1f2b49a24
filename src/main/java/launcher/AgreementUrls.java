/*
 * Holds the links to the user agreement and the privacy policy, each in a domestic and an overseas
 * form.
 */
package launcher;

public class AgreementUrls {
    public static final String USER_AGREEMENT_DOMESTIC = "https://agreement.example/cn/user_agreement.html";
    public static final String USER_AGREEMENT_OVERSEAS = "https://agreement.example/global/user_agreement.html";
    public static final String PRIVACY_POLICY_DOMESTIC = "https://agreement.example/cn/privacy_policy.html";
    public static final String PRIVACY_POLICY_OVERSEAS = "https://agreement.example/global/privacy_policy.html";
}
