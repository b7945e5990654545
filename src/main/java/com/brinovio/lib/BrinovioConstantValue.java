package com.brinovio.lib;

class BrinovioConstantValue {

    /**
     * The endpoint paths below are appended to BASE_URL.
     */
    static final String BASE_URL = "https://license.sdkvendor.example:7080";

    static final String AUTH_PERMISSION_FROM_KEY = "/AccessCenter/sdk/licenseVerify";

    static final String AUTH_REQUEST_TYPE = "AuthiPermission";

    public static final String PULL_TEMPLATE_FROM_EID = "/AccessCenter/sdk/queryTemplate/";

    static final String PULL_ADAPTION_TYPE = "/AccessCenter/sdk/adaptor/";

    static final String ADAPTION_REQUEST_TYPE = "AuthAdaption";

    public static final String TEMPLATE_REQUEST_TYPE = "AuthTemplate";

    /**
     * UPLOAD_USER_ACTIONS and AUTH_REQUEST_ACTIONS hold the same path.
     */
    static final String UPLOAD_USER_ACTIONS = "/AccessCenter/sdk/action";

    static final String AUTH_REQUEST_ACTIONS = "/AccessCenter/sdk/action";

}
