/*
 * Collects the app's fixed strings: a geofence tag, a Russian phone mask and country code,
 * patterns for SMS PINs and promo codes, and the server endpoints as absolute URLs. Endpoints
 * containing %s are templates whose placeholders must be filled in order, for instance with
 * String.format; the others are used as they stand. Some endpoints already carry query parameters
 * as part of the constant. The class holds only constants and has no methods.
 */
package com.jalrafen.coffee_automatization;

import com.jalrafen.Finals;

/**
 * Every URL here is fixed when this class initializes, from com.jalrafen.Finals.BASE_URL. That
 * field is not final, so a change made afterwards never reaches these constants.
 */
public class Constants {

    public static final String GEOFENCE_TAG = "naruto-geofence";
    public static final String MASK_PHONE_NUMBER_RU = "0(000)000-00-00";
    public static final String CODE_PHONE_NUMBER_RU = "7";
    /**
     * Matches exactly four ASCII digits: 1234 passes, while 123, 12345 and 12a4 fail; the ^ and $
     * anchors make even a find() call reject longer strings.
     */
    public static final String REG_EXP_SMS_PIN = "^[0-9]{4}$";
    /**
     * Two groups of four digits joined by #, e.g. 1234#5678; any other separator or group length
     * fails.
     */
    public static final String REG_EXP_PROMOCODE = "^[0-9]{4}#[0-9]{4}$";

    //api specification
    public static final String REGISTER_DEVICE_URL = Finals.BASE_URL + "/api/register_device";
    public static final String PAYMENT_TYPES_URL = Finals.BASE_URL + "/api/payment/payment_types";
    public static final String ORDER_URL = Finals.BASE_URL + "/api/order";
    public static final String ABOUT_URL = Finals.BASE_URL + "/docs/about.html";
    /**
     * The two placeholders become a comma pair in the ll parameter: formatting with 55.75 and
     * 37.61 gives /api/venues?ll=55.75,37.61 after the base address.
     */
    public static final String VENUES_WITH_COORDINATES_URL = Finals.BASE_URL + "/api/venues?ll=%s,%s";
    public static final String VENUES_URL = Finals.BASE_URL + "/api/venues";
    /**
     * The query string is already present, so any extra parameter must be added with & rather than
     * ?.
     */
    public static final String MENU_URL = Finals.BASE_URL + "/api/menu?request_subscription=true";
    public static final String CATEGORY_URL = Finals.BASE_URL + "/api/category?category_id=%s";
    public static final String PROMO_URL = Finals.BASE_URL + "/api/news";
    /**
     * %s takes the client id, as it does in the wallet balance, loyalty history and promo code
     * history templates.
     */
    public static final String ORDERS_HISTORY_URL = Finals.BASE_URL + "/api/history?client_id=%s";
    public static final String CLIENT_URL = Finals.BASE_URL + "/api/client";
    public static final String WALLET_BALANCE_URL = Finals.BASE_URL + "/api/wallet/balance?client_id=%s";
    public static final String PAYMENT_RULES_URL = Finals.BASE_URL + "/docs/payment_rules.html";
    public static final String LICENCE_AGREEMENT_URL = Finals.BASE_URL + "/docs/licence_agreement.html";
    public static final String ORDER_CHECK_URL = Finals.BASE_URL + "/api/check_order";
    public static final String CONFIRM_ORDER_URL = Finals.BASE_URL + "/api/set_order_success";
    public static final String REGISTER_URL = Finals.BASE_URL + "/api/register";
    public static final String RETURN_URL = Finals.BASE_URL + "/api/return";
    public static final String GIFTS_URL = Finals.BASE_URL + "/api/promo/gift/items";
    public static final String APP_CONFIG_URL = Finals.BASE_URL + "/api/app/config";
    public static final String CITIES_URL = Finals.BASE_URL + "/api/proxy/unified_app/cities";
    public static final String ALL_VENUES_URL = Finals.BASE_URL + "/api/proxy/unified_app/venues";
    public static final String UNIFIED_MENU_URL = Finals.BASE_URL + "/api/proxy/unified_app/menu";
    /**
     * The single placeholder is the product_id value.
     */
    public static final String UNIFIED_VENUES_PRODUCTS_URL = Finals.BASE_URL + "/api/proxy/unified_app/product?product_id=%s";
    public static final String ABOUT_COMPANY_URL = Finals.BASE_URL + "/api/company/info";
    public static final String COMPANY_MODULES_URL = Finals.BASE_URL + "/api/company/modules";
    /**
     * Takes city, then street. String.format does not URL-encode, so both values must be encoded
     * first, or an & in a street name would start a new parameter.
     */
    public static final String AUTO_COMPLETE_URL = Finals.BASE_URL + "/api/address/by_street?city=%s&street=%s";
    public static final String REQUEST_REGISTER = Finals.BASE_URL + "/api/payment/register";
    public static final String REQUEST_STATUS = Finals.BASE_URL + "/api/payment/status";
    public static final String REQUEST_REVERSE = Finals.BASE_URL + "/api/payment/reverse";
    public static final String REQUEST_UNBIND = Finals.BASE_URL + "/api/payment/unbind";
    public static final String PROMOS_URL = Finals.BASE_URL + "/api/promo/list";
    /**
     * %s is the item id whose remainders are requested.
     */
    public static final String REMAINDERS_URL = Finals.BASE_URL + "/api/remainders?item_id=%s";
    public static final String SHARE_INFO = Finals.BASE_URL + "/api/shared/invitation/info";
    public static final String SHARE_GET_URL = Finals.BASE_URL + "/api/shared/invitation/get_url";
    public static final String REVIEW_URL = Finals.BASE_URL + "/api/review";
    public static final String LOYALTY_HISTORY_URL = Finals.BASE_URL + "/api/promo/loyalty/user_history?client_id=%s";
    /**
     * %s is the venue id for the lighter stop-list request.
     */
    public static final String STOP_LIST_LITE_URL = Finals.BASE_URL + "/api/stop_list_light?venue_id=%s";
    public static final String PLATIUS_STATUS_URL = Finals.BASE_URL + "/api/platius/status";
    public static final String PLATIUS_CHECK_SMS_URL = Finals.BASE_URL + "/api/platius/check_sms";
    public static final String PLATIUS_SEND_SMS_URL = Finals.BASE_URL + "/api/platius/send_sms";
    public static final String PLATIUS_ACTIVATE_PROMO_URL = Finals.BASE_URL + "/api/platius/activate_promo";
    public static final String PLATIUS_LOGOUT_URL = Finals.BASE_URL + "/api/platius/logout";
    public static final String GEO_PUSH_ADD_URL = Finals.BASE_URL + "/api/geo_push/add";
    public static final String LOGIN_URL = Finals.BASE_URL + "/api/demo/login";
    public static final String PROMO_CODE_ACTIVATION = Finals.BASE_URL + "/api/promo_code/enter";
    public static final String BIND_PAYPAL_URL = Finals.BASE_URL + "/api/payment/paypal/bind";

    public static final String UNBIND_PAYPAL_URL = Finals.BASE_URL + "/api/payment/paypal/unbind";
    public static final String PAYPAL_PRIVACY_POLICY = Finals.BASE_URL + "/docs/paypal_privacy_policy.html";
    public static final String PAYPAL_USER_AGREEMENT = Finals.BASE_URL + "/docs/paypal_user_agreement.html";
    public static final String BIND_STRIPE_URL = Finals.BASE_URL + "/api/payment/stripe/bind";

    public static final String UNBIND_STRIPE_URL = Finals.BASE_URL + "/api/payment/stripe/unbind";
    public static final String PROXY_URL = Finals.BASE_URL + "/api/proxy/unified_app/companies";
    public static final String PROMO_CODES_URL = Finals.BASE_URL + "/api/promo_code/history?client_id=%s";
    public static final String SHARED_ITEMS_URL = Finals.BASE_URL + "/api/shared/gift/items";
    public static final String SEND_GIFT_URL = Finals.BASE_URL + "/api/shared/gift/get_url";
    public static final String ABONEMENT_BUY_URL = Finals.BASE_URL + "/api/subscription/buy";
    public static final String ABONEMENT_INFO_URL = Finals.BASE_URL + "/api/subscription/info";
    public static final String ABONEMENT_TARIFFS_URL = Finals.BASE_URL + "/api/subscription/tariffs";
    /**
     * Longitude comes first and latitude second, the reverse of the ll pair above, so the call is
     * format(url, 37.61, 55.75) for the same point.
     */
    public static final String ADDRESS_BY_LOCATION_URL = Finals.BASE_URL + "/api/address/by_coordinates?lon=%s&lat=%s";
    /**
     * %s takes a locality name, which needs the same encoding as the address templates.
     */
    public static final String CITY_CENTER_LOCATION_URL = Finals.BASE_URL + "/api/address/initial_coordinates?locality=%s";
    /**
     * The whole address goes into one parameter, so commas, spaces or & in it must be encoded
     * before formatting.
     */
    public static final String ADDRESS_VALIDATE_URL = Finals.BASE_URL + "/api/address/validate?address=%s";
    public static final String ERROR_REPORT_URL = Finals.BASE_URL + "/api/error_report";
    /**
     * Verification and confirmation both sit under the /api/client path of CLIENT_URL, and neither
     * takes a placeholder.
     */
    public static final String PHONE_VERIFICATION_URL = Finals.BASE_URL + "/api/client/phone_verification";
    public static final String PHONE_CONFIRMATION_URL = Finals.BASE_URL + "/api/client/phone_confirmation";
}
