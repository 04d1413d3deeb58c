/*
 * Collects the server endpoints as static ApiUri values, each built by createAuthorized or
 * createUnauthorized from a path string when the class is first loaded.
 */
package in.co.lanvelio.exceptional;

import in.co.lanvelio.network_connector.ApiUri;

/**
 * List of the server API
 *
 */
public class MyUrls {
	/**
	 * The device resolution is appended once at class load, so this path stays fixed for the
	 * process; MyCache fetches this and STORE_LOCATIONS when it initializes.
	 */
	public static final ApiUri ITEM_CATEGORIES = ApiUri
			.createUnauthorized("item_categories/" + MyUtil.getDeviceResolution());
	public static final ApiUri STORE_LOCATIONS = ApiUri
			.createUnauthorized("store_locations");
	public static final ApiUri ITEM_SEARCH = ApiUri
			.createUnauthorized("item_search");
	public static final ApiUri GET_STORE_LOCATION = ApiUri
			.createUnauthorized("get_store_location");
	public static final ApiUri GET_NOTIFY_STORE_LOCATION = ApiUri
			.createUnauthorized("get_notify_store_location");
	public static final ApiUri CREATE_ACCOUNT_WITH_PHONE_NUMBER = ApiUri
			.createUnauthorized("create_account");
	public static final ApiUri VERIFY_PHONE_NUMBER = ApiUri
			.createUnauthorized("verify_phone_number");
	public static final ApiUri CREATE_ACCOUNT_WITHOUT_PHONE_NUMBER = ApiUri
			.createUnauthorized("create_account_without_phone_number");
	/**
	 * The first endpoint built through createAuthorized; every one above uses createUnauthorized.
	 */
	public static final ApiUri ADD_WEB_ACCOUNT = ApiUri
			.createAuthorized("add_web_account");
	public static final ApiUri LOGIN_PAGE = ApiUri.createUnauthorized("login_to_session");
	/**
	 * Uses createUnauthorized, unlike SHOPPING_ITEM_SYNC below, which names a different path and
	 * is built through createAuthorized.
	 */
	public static final ApiUri SAVE_SHOP_ITEMS = ApiUri.createUnauthorized("saveShoppingItems");
	public static final ApiUri STORES = ApiUri.createUnauthorized("stores");
	public static final ApiUri SHOPPING_ITEM_SYNC = ApiUri.createAuthorized("save_shopping_items");
	public static final ApiUri GET_UNIX_TIME = ApiUri.createUnauthorized("get_unix_time");
	/**
	 * Not final, unlike the values above, so other code can assign a different ApiUri to it; the
	 * same holds for several later fields.
	 */
	public static ApiUri LOGIN_APP= ApiUri.createUnauthorized("login_app");
	public static ApiUri SEND_PASSWORD_TO_PHONE= ApiUri.createUnauthorized("send_password_to_phone");
	public static ApiUri ADD_USERS_TO_CONTRIBUTORS = ApiUri.createAuthorized("create_group_member");
	public static ApiUri GET_ALL_USERS_FROM_CONTRIBUTORS = ApiUri.createAuthorized("get_group_members");
	public static ApiUri SEND_RATING= ApiUri.createAuthorized("save_user_rating");
	public static ApiUri ADD_NEW_STORES= ApiUri.createAuthorized("suggest_new_store");
	public static ApiUri GET_USER_PHONE_NUMBER= ApiUri.createAuthorized("get_user_phone_number");
	public static final ApiUri VISTED_STORE_LOCATION_SYNC = ApiUri.createAuthorized("save_visited_store_location");
	public static ApiUri ENROLL_STORE = ApiUri.createAuthorized("enroll_store");
	public static final ApiUri GET_DELIVERY_ADDRESS = ApiUri.createAuthorized("get_delivery_address");
	public static final ApiUri SET_DELIVERY_ADDRESS = ApiUri.createAuthorized("set_delivery_address");
	public static final ApiUri CAN_SEND_SMS = ApiUri.createAuthorized("can_send_sms");
	public static final ApiUri SEND_ORDER_TO_STORE_LOCATION = ApiUri.createAuthorized("send_order_to_store_location");
	/**
	 * Both OTP login endpoints use createUnauthorized, as does LOGIN_APP.
	 */
	public static ApiUri LOGIN_VERIFY_PHONE_NUMBER_WITH_OTP = ApiUri.createUnauthorized("login_verify_phone_number_with_otp");
	public static ApiUri LOGIN_SEND_OTP= ApiUri.createUnauthorized("login_send_otp");
	/**
	 * The last endpoint, and one of the non-final fields built with createAuthorized.
	 */
	public static ApiUri SAVE_GCM_REG_ID = ApiUri.createAuthorized("save_gcm_registration_id");
}
