/*
 * Reads every endpoint name, filter name, table name and connection setting from the app's string
 * resources and keeps each in a static field. None of these is a compile-time constant, because
 * each is a runtime resource lookup. The whole set is therefore read when the class is first
 * initialized, in declaration order. The values then stay fixed for the life of the process, and a
 * later locale or configuration change does not refresh them.
 */
package com.pelbevio.core.constants;

import com.pelbevio.core.App;
import com.pelbevio.core.R;

/**
 * Touching any field runs every lookup below, so this class must not be used before
 * App.getAppContext() can return a context. If any lookup throws, the first access fails with
 * ExceptionInInitializerError and every later access fails with NoClassDefFoundError.
 */
public class Proxy {
    public static final String HOST_NAME = App.getAppContext().getResources().getString(R.string.host_name);
    public static final String COOKIES_DOMAIN = App.getAppContext().getResources().getString(R.string.cookies_domain);
    /**
     * The basic-auth user name and password are read from resources the same way as every other
     * field here.
     */
    public static final String BASIC_AUTH_USER = App.getAppContext().getResources().getString(R.string.basic_auth_user);
    public static final String BASIC_AUTH_PASSWORD = App.getAppContext().getResources().getString(R.string.basic_auth_password);
    public static final String WS_ROOT_URL = App.getAppContext().getResources().getString(R.string.ws_root_url);
    public static final String WS_SESSION_PARAM = App.getAppContext().getResources().getString(R.string.ws_session_param);
    public static final String WS_CART_PARAM = App.getAppContext().getResources().getString(R.string.ws_cart_param);
    /**
     * Each endpoint name is its own resource string, so one can change without the others.
     */
    public static final String WS_LIST_CATEGORIES = App.getAppContext().getResources().getString(R.string.ws_list_categories);
    public static final String WS_LIST_PRODUCTS = App.getAppContext().getResources().getString(R.string.ws_list_products);
    /**
     * These are the filter field names for category, manufacturer and title, and the two relation
     * keywords follow them.
     */
    public static final String FILTER_CATEGORY_ID = App.getAppContext().getResources().getString(R.string.filter_category_id);
    public static final String FILTER_MANUFACTURER_ID = App.getAppContext().getResources().getString(R.string.filter_manufacturer_id);
    public static final String FILTER_TITLE = App.getAppContext().getResources().getString(R.string.filter_title);
    public static final String FILTER_RELATION_EQUAL = App.getAppContext().getResources().getString(R.string.filter_relation_equal);
    public static final String FILTER_RELATION_CONTAIN = App.getAppContext().getResources().getString(R.string.filter_relation_contain);
    /**
     * This category id is held as a String, like every value in this class, even where it names a
     * number.
     */
    public static final String CATEGORY_ID_SPECIALS = App.getAppContext().getResources().getString(R.string.category_id_specials);
    public static final String WS_SEARCH_PRODUCT_BY_REF = App.getAppContext().getResources().getString(R.string.ws_search_product_by_ref);
    public static final String WS_DETAIL_PRODUCT = App.getAppContext().getResources().getString(R.string.ws_detail_product);
    public static final String WS_UPDATE_CART = App.getAppContext().getResources().getString(R.string.ws_update_cart);
    public static final String WS_AUTHENTICATE_BUYER = App.getAppContext().getResources().getString(R.string.ws_authenticate_buyer);
    public static final String WS_REGISTER_BUYER = App.getAppContext().getResources().getString(R.string.ws_register_buyer);
    public static final String WS_GET_PAYMENTS_METHODS = App.getAppContext().getResources().getString(R.string.ws_get_payments_methods);
    public static final String WS_ADD_VOUCHER = App.getAppContext().getResources().getString(R.string.ws_add_voucher);
    public static final String WS_UPLOAD_ORDO = App.getAppContext().getResources().getString(R.string.ws_upload_ordo);
    /**
     * These are the generic request strings, with and without language, and DEFAULT_LANG_ID is the
     * language id paired with them.
     */
    public static final String PRESTA_GENERIC_REQUEST = App.getAppContext().getResources().getString(R.string.presta_generic_request);
    public static final String PRESTA_GENERIC_REQUEST_LANG = App.getAppContext().getResources().getString(R.string.presta_generic_request_lang);
    public static final String DEFAULT_LANG_ID = App.getAppContext().getResources().getString(R.string.default_lang_id);
    /**
     * Each table name is a separate resource, so a table can be renamed in resources alone.
     */
    public static final String TABLE_ORDERS = App.getAppContext().getResources().getString(R.string.table_orders);
    public static final String TABLE_ORDOS = App.getAppContext().getResources().getString(R.string.table_ordos);
    public static final String TABLE_CONFIGURATIONS = App.getAppContext().getResources().getString(R.string.table_configurations);
    public static final String TABLE_ORDER_STATES = App.getAppContext().getResources().getString(R.string.table_order_states);
    public static final String TABLE_DELIVRANCE = App.getAppContext().getResources().getString(R.string.table_delivrance);
    public static final String TABLE_NON_WORKING_DAYS = App.getAppContext().getResources().getString(R.string.table_non_working_days);
    public static final String TABLE_PRODUCT_COMMENTS = App.getAppContext().getResources().getString(R.string.table_product_comments);
    /**
     * Each filter sits just below its table: product comments, then comment averages, each
     * filtered by product id.
     */
    public static final String FILTER_PRODUCT_COMMENTS_ID_PRODUCT = App.getAppContext().getResources().getString(R.string.filter_product_comments_id_product);
    public static final String TABLE_PRODUCTS_COMMENTS_AVERAGES = App.getAppContext().getResources().getString(R.string.table_products_comments_averages);
    public static final String FILTER_PRODUCTS_COMMENTS_AVERAGES_ID_PRODUCT = App.getAppContext().getResources().getString(R.string.filter_products_comments_averages_id_product);
    /**
     * Invoice URL, read once like the rest.
     */
    public static final String INVOICE_URL = App.getAppContext().getResources().getString(R.string.invoice_url);
}
