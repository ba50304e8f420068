package com.lanvadex.means;

/**
 * SDK constants: the server address and the H5 pages built on it.
 */
public class OutilString {

    /** SDK server address; every start and test sets the system property sdk.base_domain. */
    public static final String BASE_DOMAIN = System.getProperty("sdk.base_domain", "http://127.0.0.1:8710/");

    /** Settings file in assets, read with OutilTool.readPropertites. */
    public static final String CONFIG_FILE = "ZSmultil";

    /** Message api address handed to the H5 pages as messageApi. */
    public static final String MESSAGE_API = BASE_DOMAIN + "api/message";

    /**
     * Like every page here, this is built once at class load from BASE_DOMAIN, so sdk.base_domain
     * must be set before this class is first touched.
     */
    public static final String MANUAL_SERVICE_H5 = BASE_DOMAIN + "h5/manual_service.html";

    public static final String PRIVACY_POLICY = BASE_DOMAIN + "h5/privacy_policy.html";

    public static final String USER_AGREEMENT = BASE_DOMAIN + "h5/user_agreement.html";

    /**
     * A later change to the property has no effect on these constants.
     */
    public static final String REAL_NAME_CERTIFICATION_H5 = BASE_DOMAIN + "h5/real_name.html";

    /** H5 user centre page. */
    public static final String WebViewUrl = BASE_DOMAIN + "h5/user_center.html";
}
