/*
 * Sends requests to a remote shop web service through the shared Volley queue and turns the JSON
 * replies into model objects, which it publishes as events instead of returning them. Each public
 * method builds a URL from host and path constants, usually adds the cart id from getCartParams
 * and the session id from getSessionParams, and then enqueues a request with two anonymous
 * listeners. The success listener checks Result.Success and parses the reply. The error listener
 * always ends in parseResponseErrorListener. Cart-changing calls send the whole Cart and pass the
 * reply to parseOrderUpdateResponse, which rewrites the Cart singleton. The session id saved by
 * authenticateBuyer or registerBuyer is what later calls send back.
 */
package com.pelbevio.core.communication;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quaberex.libraries.communication.ErrorMessage;
import com.quaberex.libraries.communication.ExtendedJsonObject;
import com.quaberex.libraries.communication.ExtendedJsonUTF8Request;
import com.quaberex.libraries.communication.JsonUTF8Request;
import com.quaberex.libraries.communication.VolleySingleton;
import com.quaberex.libraries.logger.Log;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.events.Error;
import com.pelbevio.core.libs.MultipartRequest;
import com.pelbevio.core.models.CategoryModel;
import com.pelbevio.core.models.ProductModel;
import com.pelbevio.core.models.ProductVariation;
import com.pelbevio.core.models.UserModel;
import com.squareup.otto.Produce;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton facade over the web service: every method is fire-and-forget, and callers learn the
 * outcome only through the events fired from the listeners. Each method builds its URL when it is
 * called, so Cart and Session must already hold the wanted state at that moment.
 */
public class Proxy
{
	// PROPERTIES //////////////////////////////////////////////////////////////////////////////////

	private String TAG = Proxy.class.getSimpleName();

	/**
	 * Keys of the envelope object that most replies carry: listeners read Result.Success first
	 * and, on failure, read Result.Detail for error entries.
	 */
	private static String RESULT = "Result";
	private static String SUCCESS = "Success";

	/**
	 * Key of the category array in list replies; getCategoryList requires it and fails with a
	 * generic error when it is absent.
	 */
	private static String CATEGORY = "Category";

	/**
	 * JSON keys read from product, cart and account replies; several of them also match
	 * ContentValues keys that other classes use, so a renamed key must match the server's JSON.
	 */
	private static String ITEM = "Item";
	private static String UPDATE = "Update";
	private static String DELETE = "Delete";
	private static String TYPE = "Type";
	private static String VALUE = "Value";
	private static String ID = "Id";
	private static String ORDER_ITEM = "OrderItem";
	private static String DISCOUNT = "Discount";
	private static String ITEM_ID = "ItemId";
	private static String MESSAGE = "Message";
	private static String SESSION_ID = "SessionId";
	private static String USER = "User";
	private static String ADDRESSES = "Addresses";
	private static String DETAIL = "Detail";
	private static String ERROR = "Error";
	private static String PAYMENT_METHOD = "PaymentMethod";
	private static String MODULE_PARAMETERS = "ModuleParameters";
	private static String VARIATION = "Variation";
	private static String COMBINATION = "Combination";
	private static String CUSTOMIZATION = "Customization";
	private static String ATTACHMENTS = "Attachments";
	private static String EXTRA_FIELDS = "ExtraFields";
	private static String EXTRA_FIELD_NAME = "Name";
	private static String EXTRA_FIELD_CONTENT = "Content";
	private static String FEATURE = "Feature";
	/**
	 * Same text as EXTRA_FIELD_NAME; features read their label under NAME, and extra fields read
	 * theirs under EXTRA_FIELD_NAME.
	 */
	private static String NAME = "Name";
	private static String OVERRIDE = "Override";
	private static String PRICE = "Price";
	private static String VALUE_ID = "ValueId";
	/**
	 * Cache file name and extension for the image upload, plus the form fields added to the
	 * multipart request; ORDO_UPLOAD_FILE_NAME also serves as the multipart part name.
	 */
	private static String ORDO_UPLOAD_FILE_NAME = "ordonnance_file";
	private static String ORDO_UPLOAD_FILE_EXTENSION = ".jpeg";
	private static String ORDO_UPLOAD_ACTION = "action";
	private static String ORDO_UPLOAD_ACTION_VALUE = "upload_mobile";
	private static String ORDO_UPLOAD_CUSTOMER_ID = "customers_id";
	private static String ORDO_UPLOAD_EMAIL = "email";
	private static String ORDO_UPLOAD_FIRSTNAME = "firstname";
	private static String ORDO_UPLOAD_LASTNAME = "lastname";

	/**
	 * Filter column names put into the generic table request format, with the customer id as the
	 * filter value.
	 */
	private static String TABLE_ORDERS_FILTER_CUSTOMER_ID = "id_customer";
	private static String TABLE_ORDOS_FILTER_CUSTOMER_ID = "customers_id";

	/**
	 * Column names read from each row of the configurations table and stored as name to value
	 * pairs.
	 */
	private static String TABLE_CONFIGURATIONS_NAME = "name";
	private static String TABLE_CONFIGURATIONS_VALUE = "value";

	/**
	 * Column names read from each order state row; the id becomes the key and the name becomes the
	 * value in OrderStates.
	 */
	private static String TABLE_ORDER_STATES_ID = "id";
	private static String TABLE_ORDER_STATES_NAME = "name";

	/**
	 * Set lazily by getInstance; every caller then shares this one object.
	 */
	private static Proxy instance;
	
	// SINGLETON METHODS ///////////////////////////////////////////////////////////////////////////
	
	private Proxy()
	{
		// Empty constructor
	}

	/**
	 * Only static method of the class is used in order to return the only instance of the class.
	 *
	 * @return : the only instance of the class
	 */
	public static Proxy getInstance()
	{
		// Built on the first call only; later calls return the same object.
		if (instance == null)
		{
			instance = new Proxy();
		}
		return (instance);
	}
	
	// PRODUCE METHODS /////////////////////////////////////////////////////////////////////////////

	/**
	 * Builds the static menu entries (title and icon) and fires the menu available event.
	 */
	@Produce public void getMenu()
	{
		// Rebuilt on every call, so each menu event carries new GenericModel objects.
		ArrayList<GenericModel> list = new ArrayList<>();

		// The loop index picks the entry, so list position equals menu position: 0 home, 1
		// account, 2 cart, 3 ordo, 4 scan, 5 contact. A new entry needs both a higher bound and a
		// new case, or the loop adds an empty model.
		for (int i = 0; i < 6; i++)
		{
			GenericModel menu = new GenericModel(new ContentValues());

			switch (i)
			{
				case 0:
					menu.addContentValue("title", App.getAppContext().getResources().getString(R.string.menu_home));
					// The drawable resource id is stored as decimal text because the content
					// values hold strings; readers must parse it back to an int before using it as
					// a resource.
					menu.addContentValue("icon", Integer.toString(R.drawable.menu_home));
					break;
				case 1:
					menu.addContentValue("title", App.getAppContext().getResources().getString(R.string.menu_account));
					menu.addContentValue("icon", Integer.toString(R.drawable.menu_account));
					break;
				case 2:
					menu.addContentValue("title", App.getAppContext().getResources().getString(R.string.menu_cart));
					menu.addContentValue("icon", Integer.toString(R.drawable.menu_cart));
					break;
				case 3:
					menu.addContentValue("title", App.getAppContext().getResources().getString(R.string.menu_ordo));
					menu.addContentValue("icon", Integer.toString(R.drawable.menu_ordo));
					break;
				case 4:
					menu.addContentValue("title", App.getAppContext().getResources().getString(R.string.menu_scan));
					menu.addContentValue("icon", Integer.toString(R.drawable.menu_camera));
					break;
				case 5:
					menu.addContentValue("title", App.getAppContext().getResources().getString(R.string.menu_contact));
					menu.addContentValue("icon", Integer.toString(R.drawable.menu_contact));
					break;
			}
			list.add(menu);
		}
		// Delivered through the event singleton rather than returned, so subscribers receive the
		// menu whenever this runs.
		com.pelbevio.core.events.Proxy.getInstance().FireOnMenuAvailableEvent(list);
	}

	/**
	 * Timeout in milliseconds used by every DefaultRetryPolicy below, together with zero retries
	 * and a backoff of 1.0. Each request therefore gets exactly one attempt with a 45 second
	 * timeout.
	 */
	private int TIMEOUT = 45000;

	/**
	 * Asks for the sub-categories of the given category, using the CategoryModel.ID value in its
	 * content values as the path suffix, and fires the category list event with one CategoryModel
	 * per row.
	 */
	public void getCategoryList(GenericModel category)
	{
		// Final so the anonymous listener can fill them; a new pair is made per call, so
		// concurrent calls do not mix results.
		final ArrayList<CategoryModel> list = new ArrayList<>();
		final ArrayList<ErrorMessage> errors = new ArrayList<>();

		// The category id is appended unencoded right after the path constant, and the session
		// parameters follow it.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_LIST_CATEGORIES + category.getContentValue(CategoryModel.ID) + getSessionParams();
		Log.debug(this, "getCategoryList = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "onResponse = " + response.toString());
				try
				{
					// Result field
					JSONObject result = response.getJSONObject(RESULT);

					// Check result
					if (result.getBoolean(SUCCESS))
					{
						// Get array of categories
						JSONArray array = response.getJSONArray(CATEGORY);

						// For each item
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject row = array.getJSONObject(i);
							ContentValues contentValues = new ContentValues();

							// Get item keys
							Iterator<?> iterator = row.keys();
							while (iterator.hasNext())
							{
								String key = (String) iterator.next();
								// getString coerces numbers and booleans to text, so every field
								// arrives as a string; a nested object or array is stored as its
								// JSON text.
								String value = row.getString(key);
								contentValues.put(key, value);
							}
							list.add(new CategoryModel(contentValues));
						}
						// Fired only after every row parsed; a JSONException on any row drops the
						// whole list and fires the error instead.
						com.pelbevio.core.events.Proxy.getInstance().FireOnCategoryListAvailableEvent(list);
					}
					else
					{
						Log.debug(this, "getCategoryList : SUCCESS = false");
						errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
						                            App.getAppContext().getResources().getString(R.string.error_network_message)));
						// The same generic title and message are used for a false Success and for
						// a malformed reply, so subscribers cannot tell them apart.
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				}
				catch (JSONException e)
				{
					Log.debug(this, "getCategoryList : JSONException = " + e.toString());
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					                            App.getAppContext().getResources().getString(R.string.error_network_message)));
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "getCategoryList onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		// No response cache, so every call reaches the server and sees the current data.
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Searches products with a filter field, relation and value that are placed into the
	 * WS_LIST_PRODUCTS format, and fires the product list event. A successful reply with no Item
	 * array yields an empty list rather than an error.
	 */
	public void getProductList(String searchFilter, String searchRelation, String searchValue)
	{
		final ArrayList<ProductModel> list = new ArrayList<>();
		final ArrayList<ErrorMessage> errors = new ArrayList<>();

		// Starts empty so it is assigned after the try; UTF-8 is always available in Java, so the
		// catch is not expected to run.
		String url = "";
		try
		{
			// Only searchValue is URL-encoded; searchFilter and searchRelation go into the format
			// as given, so they must already be safe in a URL.
			url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + String.format(com.pelbevio.core.constants.Proxy.WS_LIST_PRODUCTS, searchFilter, searchRelation, URLEncoder.encode(searchValue, "UTF-8")) + getSessionParams();
		}
		catch (UnsupportedEncodingException e)
		{
			Log.debug(this, "getItemList UnsupportedEncodingException = " + e.getLocalizedMessage());
		}
		Log.debug(this, "getItemList = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "onResponse = " + response.toString());
				try
				{
					// Result field
					JSONObject result = response.getJSONObject(RESULT);

					// Check result
					if (result.getBoolean(SUCCESS))
					{
						// Get array of items
						JSONArray array = response.optJSONArray(ITEM);

						// For each item
						if (array != null)
						{

							for (int i = 0; i < array.length(); i++)
							{
								JSONObject row = array.getJSONObject(i);
								ContentValues contentValues = new ContentValues();

								// Get item keys
								Iterator<?> iterator = row.keys();
								while (iterator.hasNext())
								{
									String key = (String) iterator.next();
									String value = row.getString(key);
									contentValues.put(key, value);
								}
								list.add(new ProductModel(contentValues));
							}
						}
						com.pelbevio.core.events.Proxy.getInstance().FireOnProductListAvailableEvent(list);
					}
					else
					{
						Log.debug(this, "getItemList : SUCCESS = false");
						errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
						                            App.getAppContext().getResources().getString(R.string.error_network_message)));
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				}
				catch (JSONException e)
				{
					Log.debug(this, "getItemList : JSONException = " + e.toString());
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					                            App.getAppContext().getResources().getString(R.string.error_network_message)));
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "getItemList onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Looks up a product by reference, as a scan does, and fires the product search event with the
	 * first match only. An empty result is reported through the error event with the scan-specific
	 * strings.
	 */
	public void searchProduct(String reference)
	{
		// Created once per call and filled in place by the listener; since the loop stops after
		// the first row, it never holds fields from two products.
		final ProductModel productModel = new ProductModel(new ContentValues());
		final ArrayList<ErrorMessage> errors = new ArrayList<>();

		// Uri.encode escapes the reference so characters such as spaces or slashes cannot change
		// the path.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_SEARCH_PRODUCT_BY_REF + Uri.encode(reference) + getSessionParams();
		Log.debug(this, "searchProducts = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "onResponse = " + response.toString());
				try
				{
					// Result field
					JSONObject result = response.getJSONObject(RESULT);

					// Check result
					if (result.getBoolean(SUCCESS))
					{
						// Get array of items
						JSONArray array = response.optJSONArray(ITEM);

						// For each item; an empty list is no result
						if (array != null && array.length() > 0)
						{

							for (int i = 0; i < array.length(); i++)
							{
								JSONObject row = array.getJSONObject(i);

								// Get item keys
								Iterator<?> iterator = row.keys();
								while (iterator.hasNext())
								{
									String key = (String) iterator.next();
									String value = row.getString(key);
									// Fields are added straight onto the shared model rather than
									// into a fresh ContentValues, as the other list parsers do.
									productModel.addContentValue(key, value);
								}
								com.pelbevio.core.events.Proxy.getInstance().FireOnProductSearchEvent(productModel);
								break; // Here we only want the first one, to avoid loop create and populate a new object so we break at first iteration
							}
						}
						else
						{
							// "Not found" uses the same ON_NETWORK_ERROR type as real failures;
							// only the title and message strings set it apart.
							errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.scan_no_result_title),
							                            App.getAppContext().getResources().getString(R.string.scan_no_result_message)));
							Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
						}
					}
					else
					{
						Log.debug(this, "searchProducts : SUCCESS = false");
						errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
						                            App.getAppContext().getResources().getString(R.string.error_network_message)));
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				}
				catch (JSONException e)
				{
					Log.debug(this, "searchProducts : JSONException = " + e.toString());
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					                            App.getAppContext().getResources().getString(R.string.error_network_message)));
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "searchProducts onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Sets the quantity of one product, stores it in the local Cart at once, then sends the whole
	 * cart to the server. The reply goes through parseOrderUpdateResponse, which may overwrite or
	 * remove what was just added.
	 */
	public void addItemToCart(GenericModel item, Integer quantity)
	{
		// The cast throws ClassCastException unless the caller passes a ProductModel, because the
		// cart code below reads its combination and variations.
		ProductModel productModel = (ProductModel) item;
		// Writes onto the caller's object before it enters the cart, so the caller's model carries
		// the new quantity too, stored as decimal text.
		item.addContentValue(Cart.QUANTITY, String.valueOf(quantity));

		// The local cart is changed before the request is sent; if the request fails, the local
		// change stays and only an error event fires.
		Cart.getInstance().updateOrAddItem(productModel);

		// Cart id and session go first; the order items are appended below as further query
		// parameters.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_UPDATE_CART + getCartParams() + getSessionParams();

		// Serialises every cart entry in key-set order. Example: entries keyed 12 with quantity 2,
		// and 34 with quantity 1 and combination 5-8, give &Order[OrderItem][0][Id]=1,
		// [Quantity]=2, [ItemId]=12, then &Order[OrderItem][1][Id]=2, [Quantity]=1, [ItemId]=34,
		// [Combination][Variation][0][ValueId]=5, [Combination][Variation][1][ValueId]=8. The Id
		// is the 1-based position, not the product id.
		int i = 0;
		for (String itemKey : Cart.getInstance().getItemsKeySet())
		{
			ProductModel cartItem = (ProductModel)Cart.getInstance().getItem(itemKey);

			String paramOrderItem = "&Order[OrderItem][" + i + "]";
			url = url + paramOrderItem + "[Id]=" + (i + 1);
			url = url + paramOrderItem + "[Quantity]=" + cartItem.getContentValue(Cart.QUANTITY);
			url = url + paramOrderItem + "[ItemId]=" + itemKey;
			// A combination is only sent when one is selected and the product has variations; its
			// hyphen-joined value ids match the format getSingleItem builds, so splitting on the
			// hyphen recovers one ValueId per variation.
			if (!"".equals(cartItem.getSelectedCombination()) && cartItem.variations.size() > 0)
			{
				int j = 0;
				for (String valueId : cartItem.getSelectedCombination().split("-"))
				{
					url = url + paramOrderItem + "[Combination][Variation][" + j + "]";
					url = url + "[ValueId]=" + valueId;
					j++;
				}
			}
			i++;
		}

		Log.debug(this, "addItemToCart = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "addItemToCart onResponse = " + response.toString());
				parseOrderUpdateResponse(response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "addItemToCart onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Removes one item from the local Cart by its ITEM_ID and then sends the remaining cart. The
	 * server sees the removal only as the item's absence from the list.
	 */
	public void deleteItemFromCart(GenericModel item)
	{
		// Done before the URL is built, so the loop below no longer includes the removed item;
		// removing the last item sends no OrderItem parameters at all.
		Cart.getInstance().removeItem(item.getContentValue(Cart.ITEM_ID));

		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_UPDATE_CART + getCartParams() + getSessionParams();

		int i = 0;
		// Same order-item serialisation as in addItemToCart; any change to that format must be
		// made in all four copies.
		for (String itemKey : Cart.getInstance().getItemsKeySet())
		{
			ProductModel cartItem = (ProductModel)Cart.getInstance().getItem(itemKey);

			String paramOrderItem = "&Order[OrderItem][" + i + "]";
			url = url + paramOrderItem + "[Id]=" + (i + 1);
			url = url + paramOrderItem + "[Quantity]=" + Cart.getInstance().getItem(itemKey).getContentValue(Cart.QUANTITY);
			url = url + paramOrderItem + "[ItemId]=" + itemKey;
			if (!"".equals(cartItem.getSelectedCombination()) && cartItem.variations.size() > 0)
			{
				int j = 0;
				for (String valueId : cartItem.getSelectedCombination().split("-"))
				{
					url = url + paramOrderItem + "[Combination][Variation][" + j + "]";
					url = url + "[ValueId]=" + valueId;
					j++;
				}
			}
			i++;
		}

		Log.debug(this, "deleteItemFromCart = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "deleteItemFromCart onResponse = " + response.toString());
				parseOrderUpdateResponse(response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "deleteItemFromCart onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Sends the current cart unchanged, adding the pickup date as an extra cart parameter named
	 * date_pickup_shop, and passes the reply to parseOrderUpdateResponse.
	 */
	public void setOrderDelivery(String dateTime)
	{
		ArrayList<ErrorMessage> errors = new ArrayList<>();

		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_UPDATE_CART + getCartParams() + getSessionParams();

		int i = 0;
		// Same order-item serialisation as in addItemToCart, so the server receives the full cart
		// together with the date.
		for (String itemKey : Cart.getInstance().getItemsKeySet())
		{
			ProductModel cartItem = (ProductModel)Cart.getInstance().getItem(itemKey);

			String paramOrderItem = "&Order[OrderItem][" + i + "]";
			url = url + paramOrderItem + "[Id]=" + (i + 1);
			url = url + paramOrderItem + "[Quantity]=" + Cart.getInstance().getItem(itemKey).getContentValue(Cart.QUANTITY);
			url = url + paramOrderItem + "[ItemId]=" + itemKey;
			if (!"".equals(cartItem.getSelectedCombination()) && cartItem.variations.size() > 0)
			{
				int j = 0;
				for (String valueId : cartItem.getSelectedCombination().split("-"))
				{
					url = url + paramOrderItem + "[Combination][Variation][" + j + "]";
					url = url + "[ValueId]=" + valueId;
					j++;
				}
			}
			i++;
		}

		try
		{
			// Unlike getPaymentMethods, the date is sent even when it is empty; only the value is
			// encoded, and the parameter name is fixed.
			url = url + "&ExtraCartParams[Param][0][Name]=date_pickup_shop&ExtraCartParams[Param][0][Value]=" + URLEncoder.encode(dateTime, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Log.debug(this, "authenticateBuyer : JSONException = " + e.toString());
			errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					App.getAppContext().getResources().getString(R.string.error_network_message)));
			Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
			// Returns before any request is queued, so the caller gets only the error event.
			return;
		}

		Log.debug(this, "setOrderDelivery = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "setOrderDelivery onResponse = " + response.toString());
				parseOrderUpdateResponse(response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "setOrderDelivery onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Shared handler for every reply that updates the cart. It walks the Update array and changes
	 * the Cart singleton entry by entry. Then it fires either the cart update event or, if any
	 * messages were collected, the error event. Cart changes made before a failure or a message
	 * are kept.
	 */
	private void parseOrderUpdateResponse(JSONObject response)
	{
		final ArrayList<ErrorMessage> errors = new ArrayList<>();
		try
		{
			// Result field
			JSONObject result = response.getJSONObject(RESULT);

			// Check result
			if (result.getBoolean(SUCCESS))
			{
				Log.debug(this, "addItemToCart : SUCCESS = true");
				// Get array of items
				JSONArray array = response.getJSONArray(UPDATE);

				// For each item
				for (int i = 0; i < array.length(); i++)
				{
					JSONObject row = array.getJSONObject(i);

					// Each entry's Value object is classified by its keys in a fixed order: Id,
					// then OrderItem with Type Update, then OrderItem with Type Delete, then
					// Discount, then anything else. A Value holding both Id and OrderItem is
					// handled only as the cart id.
					JSONObject rowValue = row.getJSONObject(VALUE);

					// ID
					if (rowValue.has(ID))
					{
						// The cart id stored here is what getCartParams sends on every later
						// request, so the first successful update ties the app to one server-side
						// cart.
						Cart.getInstance().addContentValue(Cart.ID, String.valueOf(rowValue.get(ID)));
					}

					// ORDER_ITEM - UPDATE
					else if (rowValue.has(ORDER_ITEM) && UPDATE.equals(row.getString(TYPE)))
					{
						// Server messages on an item update, such as stock warnings, become
						// ErrorMessages titled with the cart error string.
						if (row.has(MESSAGE))
						{
							Log.debug(this, "getOrderUpdateResponseListener : GOT MESSAGES");
							JSONArray arrayMessages = row.getJSONArray(MESSAGE);
							for (int l = 0; l < arrayMessages.length(); l++)
							{
								String message = arrayMessages.getString(l);
								errors.add(new ErrorMessage(App.getAppContext().getString(R.string.cart_error), message));
							}
						}
						// Here we update the cart ORDER_ITEM elements, BUT we also need to remove item that didn't got an update
						// and send an error to warn the user the product is not available anymore
						Set<String> keysIdsToDelete = Cart.getInstance().getItemsKeySet();
						// Each returned item replaces or adds the local entry by its ITEM_ID and
						// is struck off the deletion candidates.
						JSONArray arrayItems = rowValue.getJSONArray(ORDER_ITEM);
						for (int j = 0; j < arrayItems.length(); j++)
						{
							JSONObject rowItem = arrayItems.getJSONObject(j);

							ContentValues contentValues = new ContentValues();
							Iterator<?> iterator = rowItem.keys();
							while (iterator.hasNext())
							{
								String key = (String) iterator.next();
								// String.valueOf keeps numbers and nested values as text, so a
								// returned ProductModel holds strings only, like the request-built
								// models.
								String value = String.valueOf(rowItem.get(key));
								contentValues.put(key, value);
							}
							ProductModel productModel = new ProductModel(contentValues);
							Cart.getInstance().updateOrAddItem(productModel);
							keysIdsToDelete.remove(productModel.getContentValue(Cart.ITEM_ID));
						}

						// Local items missing from the reply are removed only when the server also
						// sent messages; with no messages, such items stay in the cart.
						if (errors.size() > 0)
						{
							for (String itemIdToDelete : keysIdsToDelete)
							{
								Cart.getInstance().removeItem(itemIdToDelete);
							}
						}
					}
					// ORDER_ITEM - DELETE
					else if (rowValue.has(ORDER_ITEM) && DELETE.equals(row.getString(TYPE)))
					{
						// Removes each listed item by its ItemId; an id not in the cart is passed
						// to removeItem as is.
						JSONArray arrayItems = rowValue.getJSONArray(ORDER_ITEM);
						for (int k = 0; k < arrayItems.length(); k++)
						{
							JSONObject rowItem = arrayItems.getJSONObject(k);
							Cart.getInstance().removeItem(rowItem.getString(ITEM_ID));
						}
					}
					// DISCOUNT
					else if (rowValue.has(DISCOUNT))
					{
						// Discounts are replaced wholesale, so an empty Discount array clears
						// every discount the cart held.
						Cart.getInstance().clearDiscounts();
						JSONArray arrayDiscounts = rowValue.getJSONArray(DISCOUNT);
						for (int l = 0; l < arrayDiscounts.length(); l++)
						{
							JSONObject rowDiscount = arrayDiscounts.getJSONObject(l);

							ContentValues contentValues = new ContentValues();
							Iterator<?> iterator = rowDiscount.keys();
							while (iterator.hasNext())
							{
								String key = (String) iterator.next();
								String value = String.valueOf(rowDiscount.get(key));
								contentValues.put(key, value);
							}
							GenericModel discountModel = new GenericModel(contentValues);
							Cart.getInstance().addDiscount(discountModel);
						}
					}
					// OTHER : only the first key of the value is kept
					else
					{
						// Any other Value is treated as a single cart field; only its first key is
						// read, and further keys in the same Value are dropped.
						Iterator<?> iterator = rowValue.keys();
						if (iterator.hasNext())
						{
							String key = (String) iterator.next();
							String value = String.valueOf(rowValue.get(key));
							Cart.getInstance().addContentValue(key, value);
						}
					}
				}

				// Messages turn the whole reply into an error event, and the cart update event is
				// then not fired, although the Cart was already changed above.
				if (errors.size() > 0)
				{
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
				else
				{
					com.pelbevio.core.events.Proxy.getInstance().FireOnCartUpdateEvent();
				}
			}
			else
			{
				Log.debug(this, "getOrderUpdateResponseListener : SUCCESS = false");

				// On failure the Detail array holds {Error, Message} pairs; a missing field falls
				// back to the generic network strings, and a missing Detail array throws into the
				// catch.
				JSONArray arrayMessages = result.getJSONArray(DETAIL);
				for (int l = 0; l < arrayMessages.length(); l++)
				{
					JSONObject error = arrayMessages.getJSONObject(l);
					errors.add(new ErrorMessage(error.optString(ERROR, App.getAppContext().getResources().getString(R.string.error_network_title)),
							error.optString(MESSAGE, App.getAppContext().getResources().getString(R.string.error_network_message))));
				}
				Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
			}
		}
		catch (JSONException e)
		{
			// Reached for any missing key or wrong type in the reply; updates applied before the
			// bad entry remain in the Cart.
			Log.debug(this, "getOrderUpdateResponseListener : JSONException = " + e.toString());
			errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					App.getAppContext().getResources().getString(R.string.error_network_message)));
			Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
		}
	}

	/**
	 * Loads one product's full detail by its ProductModel.ID and fires the product event.
	 * Structured keys are parsed into the model's own members, and every other key is stored as a
	 * plain text field.
	 */
	public void getSingleItem(GenericModel item)
	{
		final ArrayList<ErrorMessage> errors = new ArrayList<>();

		// The product id is appended unencoded after the detail path.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_DETAIL_PRODUCT + item.getContentValue(ProductModel.ID) + getSessionParams();
		Log.debug(this, "getSingleItem = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "onResponse = " + response.toString());
				try
				{
					// Result field
					JSONObject result = response.getJSONObject(RESULT);

					// Check result
					if (result.getBoolean(SUCCESS))
					{
						// Get item
						JSONObject item = response.getJSONObject(ITEM);

						// The same ContentValues is passed to the constructor first and filled
						// afterwards by the final else branch, so plain fields reach the model
						// only through this shared object.
						ContentValues contentValues = new ContentValues();
						ProductModel productModel = new ProductModel(contentValues);

						// Get item keys
						Iterator<?> iterator = item.keys();
						while (iterator.hasNext())
						{
							String key = (String) iterator.next();

							// If variations
							if (key.equals(VARIATION))
							{
								JSONArray variations = item.getJSONArray(VARIATION);
								// Sized to the number of variations; the keys are variation ids,
								// so two variations with the same id leave only the later one.
								HashMap<String, ProductVariation> productVariationArrayList = new HashMap<>(variations.length());

								// For each variation
								for (int i = 0; i < variations.length(); i++)
								{
									JSONObject variation = variations.getJSONObject(i);
									// Filled after the ProductVariation is built from it, in the
									// same way as the product's own ContentValues.
									ContentValues variationContentValues = new ContentValues();
									ProductVariation productVariation = new ProductVariation(variationContentValues);

									// Going through the variation obj
									Iterator<?> variationKeys = variation.keys();
									while (variationKeys.hasNext())
									{
										String variationKey = (String) variationKeys.next();

										// If value of variation
										if (variationKey.equals(VALUE))
										{
											JSONArray variationValues = variation.getJSONArray(VALUE);

											// For each value of variation
											for (int j = 0; j < variationValues.length(); j++)
											{
												JSONObject variationValue = variationValues.getJSONObject(j);
												// Each allowed value is kept as a pair of its Id and
												// its Name, in the server's order.
												productVariation.values.add(new Pair<>(variationValue.getString(ID), variationValue.getString(NAME)));
											}
										}
										else
										{
											String variationValue = variation.getString(variationKey);
											variationContentValues.put(variationKey, variationValue);
										}
									}
									// Keyed by the variation's ID content value, which the else
									// branch above must already have filled from the same object.
									productVariationArrayList.put(productVariation.getContentValue(ProductVariation.ID), productVariation);
								}
								// Replaces any variations map the model already had.
								productModel.variations = productVariationArrayList;
							}
							// If combinations
							else if (key.equals(COMBINATION))
							{
								// Only combinations that carry an Override.Price are recorded; the
								// others add nothing and keep the base price.
								JSONArray combinations = item.getJSONArray(COMBINATION);
								// For each combination
								for (int k = 0; k < combinations.length(); k++)
								{
									JSONObject combination = combinations.getJSONObject(k);
									// If there is an override price
									if (combination.has(OVERRIDE))
									{
										JSONObject override = combination.getJSONObject(OVERRIDE);
										if (override.has(PRICE))
										{
											String price = String.valueOf(override.get(PRICE));

											// Builds the combination key by joining the ValueIds
											// with hyphens. For example, ValueIds 5 and 8 give
											// "5-8". The cart code splits the same key to send
											// each ValueId.
											String combinationId = "";
											JSONArray variationList = combination.getJSONArray(VARIATION);
											for (int l = 0; l < variationList.length(); l++)
											{
												JSONObject variation = variationList.getJSONObject(l);
												if (l > 0)
												{
													combinationId = combinationId + "-";
												}
												combinationId = combinationId + variation.getString(VALUE_ID);
											}
											// The price is stored as text, whatever JSON type the
											// override used.
											productModel.addCombination(combinationId, price);
										}
									}
								}
							}
							else if (key.equals(CUSTOMIZATION))
							{
								JSONArray customizations = item.getJSONArray(CUSTOMIZATION);
								for (int z = 0; z < customizations.length(); z++)
								{
									JSONObject customization = customizations.getJSONObject(z);
									ContentValues customizationContentValues = new ContentValues();
									Iterator<?> customizationKeys = customization.keys();
									while (customizationKeys.hasNext())
									{
										String customizationKey = (String) customizationKeys.next();
										String customizationValue = customization.getString(customizationKey);
										customizationContentValues.put(customizationKey, customizationValue);
									}
									// Customizations are keyed by their Id field; one without an
									// Id is added under a null key.
									productModel.addCustomization(customizationContentValues.getAsString(ID), customizationContentValues);
								}
							}
							// Get extra fields
							else if (key.equals(EXTRA_FIELDS))
							{
								JSONArray extraFields = item.getJSONArray(EXTRA_FIELDS);
								for (int w = 0; w < extraFields.length(); w++)
								{
									JSONObject extraField = extraFields.getJSONObject(w);
									// Extra fields are flattened into the product's own content
									// values under their Name. One without a name is stored under
									// the empty key, and a name that matches a plain field can
									// overwrite it or be overwritten, depending on key order.
									productModel.addContentValue(extraField.optString(EXTRA_FIELD_NAME, ""), extraField.optString(EXTRA_FIELD_CONTENT, ""));
								}
							}
							// Get features
							else if (key.equals(FEATURE))
							{
								JSONArray features = item.getJSONArray(FEATURE);
								for (int y = 0; y < features.length(); y++)
								{
									JSONObject feature = features.getJSONObject(y);
									ContentValues featureContentValues = new ContentValues();
									Iterator<?> featureKeys = feature.keys();
									while (featureKeys.hasNext())
									{
										String featureKey = (String) featureKeys.next();
										String featureValue = feature.getString(featureKey);
										featureContentValues.put(featureKey, featureValue);
									}
									// Features are kept as name to value pairs, both read from the
									// feature's own keys.
									productModel.addFeature(featureContentValues.getAsString(NAME), featureContentValues.getAsString(VALUE));
								}
							}
							else if (key.equals(ATTACHMENTS))
							{
								// A fresh list per reply replaces the model's attachments, so an
								// empty array clears them.
								ArrayList<GenericModel> attachmentsList = new ArrayList<>(0);
								JSONArray attachments = item.getJSONArray(ATTACHMENTS);
								for (int a = 0; a < attachments.length(); a++)
								{
									JSONObject attachment = attachments.getJSONObject(a);
									ContentValues attachmentContentValues = new ContentValues();
									Iterator<?> attachmentKeys = attachment.keys();
									while (attachmentKeys.hasNext())
									{
										String attachmentKey = (String) attachmentKeys.next();
										String attachmentValue = attachment.getString(attachmentKey);
										attachmentContentValues.put(attachmentKey, attachmentValue);
									}
									attachmentsList.add(new GenericModel(attachmentContentValues));
								}
								productModel.attachments = attachmentsList;
							}
							// Get the other fields
							else
							{
								// getString fails on a null value, and that JSONException drops
								// the whole product into the error branch.
								String value = item.getString(key);
								contentValues.put(key, value);
							}
						}
						// Fired only after every key parsed; one bad section fails the whole
						// product.
						com.pelbevio.core.events.Proxy.getInstance().FireOnProductAvailableEvent(productModel);
					}
					else
					{
						Log.debug(this, "getSingleItem : SUCCESS = false");
						errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
						                            App.getAppContext().getResources().getString(R.string.error_network_message)));
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				}
				catch (JSONException e)
				{
					Log.debug(this, "getSingleItem : JSONException = " + e.toString());
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					                            App.getAppContext().getResources().getString(R.string.error_network_message)));
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "getSingleItem onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Logs a buyer in with a username and password, stores the returned session id and user in
	 * Session, and fires the authenticated event. Session parameters are not sent, and the current
	 * cart id goes with the request.
	 */
	public void authenticateBuyer(String login, String password)
	{
		ArrayList<ErrorMessage> errors = new ArrayList<>();

		// getCartParams may add nothing when the cart has no id yet, yet the credentials below
		// still start with an ampersand, so the path constant must already end with a query
		// string.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_AUTHENTICATE_BUYER + getCartParams();
		try
		{
			// Both credentials are URL-encoded so that characters such as ampersands or plus signs
			// cannot split the parameters.
			url = url + "&Username=" + URLEncoder.encode(login, "utf-8") + "&Password=" + URLEncoder.encode(password, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Log.debug(this, "authenticateBuyer : JSONException = " + e.toString());
			errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
			                            App.getAppContext().getResources().getString(R.string.error_network_message)));
			Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
			return;
		}

		// The password is masked in the log
		Log.debug(this, "authenticateBuyer = " + url.replaceAll("&Password=[^&]*", "&Password=***"));

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "authenticateBuyer onResponse = " + response.toString());
				try
				{
					// Result field
					JSONObject result = response.getJSONObject(RESULT);

					// Check result
					if (result.getBoolean(SUCCESS))
					{
						Log.debug(this, "authenticateBuyer : SUCCESS = true");

						// A reply without SessionId stores the empty string, which later requests
						// then read through getSessionParams.
						String sessionId = response.optString(SESSION_ID, "");
						Session.getInstance().addContentValue(Session.SESSION_ID, sessionId);

						JSONObject user = response.optJSONObject(USER);
						if (user != null)
						{
							ContentValues contentValues = new ContentValues();
							Iterator<?> iterator = user.keys();
							while (iterator.hasNext())
							{
								String key = (String) iterator.next();
								// optString turns every field into text; the Addresses array is
								// also stored this way as its JSON text, besides being parsed into
								// address models below.
								String value = user.optString(key, "");
								contentValues.put(key, value);
							}
							UserModel userModel = new UserModel(contentValues);

							// Addresses that are not JSON objects are skipped rather than failing
							// the login.
							JSONArray addresses = user.optJSONArray(ADDRESSES);
							if (addresses != null)
							{
								for (int i = 0; i < addresses.length(); i++)
								{
									JSONObject address = addresses.optJSONObject(i);
									if (address != null)
									{
										ContentValues contentValuesAddress = new ContentValues();
										Iterator<?> iteratorAddress = address.keys();
										while (iteratorAddress.hasNext())
										{
											String key = (String) iteratorAddress.next();
											String value = address.optString(key, "");
											contentValuesAddress.put(key, value);
										}
										userModel.addAddress(new GenericModel(contentValuesAddress));
									}
								}
							}
							// Replaces the session user only when the reply contained a User
							// object; otherwise the previous user stays.
							Session.getInstance().setUser(userModel);
						}

						// Fired even when the reply carried no User, so subscribers should not
						// assume a user is present.
						com.pelbevio.core.events.Proxy.getInstance().fireBuyerAuthenticatedEvent();
					}
					else
					{
						Log.debug(this, "authenticateBuyer : SUCCESS = false");
						// Failure details come from Result.Detail, as in parseOrderUpdateResponse;
						// a missing array falls into the generic error.
						JSONArray arrayMessages = result.getJSONArray(DETAIL);
						for (int l = 0; l < arrayMessages.length(); l++)
						{
							JSONObject error = arrayMessages.getJSONObject(l);
							errors.add(new ErrorMessage(error.optString(ERROR, App.getAppContext().getResources().getString(R.string.error_network_title)),
							                            error.optString(MESSAGE, App.getAppContext().getResources().getString(R.string.error_network_message))));
						}
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				}
				catch (JSONException e)
				{
					Log.debug(this, "authenticateBuyer : JSONException = " + e.toString());
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					                            App.getAppContext().getResources().getString(R.string.error_network_message)));
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "authenticateBuyer onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Creates a buyer account from a form model and then, like authenticateBuyer, stores the
	 * session and user and fires the registered event.
	 */
	public void registerBuyer(GenericModel params)
	{
		ArrayList<ErrorMessage> errors = new ArrayList<>();

		// Only the cart parameters are sent; the new buyer has no session yet.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_REGISTER_BUYER + getCartParams();
		// Prefix for nested parameters, producing for example &Buyer[FirstName]=... and
		// &Buyer[ShippingAddress][City]=....
		String paramBuyerRegister = "&Buyer";
		try
		{
			// params must hold the keys firstname, lastname, login, password, street1, street2,
			// zipcode and city; each value is URL-encoded in UTF-8.
			url = url + paramBuyerRegister + "[FirstName]=" + URLEncoder.encode(params.getContentValue("firstname"), "utf-8");
			url = url + paramBuyerRegister + "[LastName]=" + URLEncoder.encode(params.getContentValue("lastname"), "utf-8");
			url = url + paramBuyerRegister + "[Username]=" + URLEncoder.encode(params.getContentValue("login"), "utf-8");
			url = url + paramBuyerRegister + "[Password]=" + URLEncoder.encode(params.getContentValue("password"), "utf-8");

			// The four address fields form a single shipping address nested under Buyer.
			String paramBuyerRegisterShippingAddress = "[ShippingAddress]";
			url = url + paramBuyerRegister + paramBuyerRegisterShippingAddress + "[Street1]=" + URLEncoder.encode(params.getContentValue("street1"), "utf-8");
			url = url + paramBuyerRegister + paramBuyerRegisterShippingAddress + "[Street2]=" + URLEncoder.encode(params.getContentValue("street2"), "utf-8");
			url = url + paramBuyerRegister + paramBuyerRegisterShippingAddress + "[Zipcode]=" + URLEncoder.encode(params.getContentValue("zipcode"), "utf-8");
			url = url + paramBuyerRegister + paramBuyerRegisterShippingAddress + "[City]=" + URLEncoder.encode(params.getContentValue("city"), "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			Log.debug(this, "registerBuyer : UnsupportedEncodingException = " + e.toString());
			errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					App.getAppContext().getResources().getString(R.string.error_network_message)));
			Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
			return;
		}

		// The password is masked in the log
		Log.debug(this, "registerBuyer = " + url.replaceAll("\\[Password\\]=[^&]*", "[Password]=***"));

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				android.util.Log.d(getClass().getSimpleName(), "registerBuyer onResponse = " + response.toString());
				try
				{
					// Result field
					JSONObject result = response.getJSONObject(RESULT);

					// Check result
					if (result.getBoolean(SUCCESS))
					{
						android.util.Log.d(getClass().getSimpleName(), "registerBuyer : SUCCESS = true");

						// Same session and user handling as authenticateBuyer, so a registration
						// also logs the buyer in on the client.
						String sessionId = response.optString(SESSION_ID, "");
						Session.getInstance().addContentValue(Session.SESSION_ID, sessionId);

						JSONObject user = response.optJSONObject(USER);
						if (user != null)
						{
							ContentValues contentValues = new ContentValues();
							Iterator<?> iterator = user.keys();
							while (iterator.hasNext())
							{
								String key = (String) iterator.next();
								String value = user.optString(key, "");
								contentValues.put(key, value);
							}
							UserModel userModel = new UserModel(contentValues);

							JSONArray addresses = user.optJSONArray(ADDRESSES);
							if (addresses != null)
							{
								for (int i = 0; i < addresses.length(); i++)
								{
									JSONObject address = addresses.optJSONObject(i);
									if (address != null)
									{
										ContentValues contentValuesAddress = new ContentValues();
										Iterator<?> iteratorAddress = address.keys();
										while (iteratorAddress.hasNext())
										{
											String key = (String) iteratorAddress.next();
											String value = address.optString(key, "");
											contentValuesAddress.put(key, value);
										}
										userModel.addAddress(new GenericModel(contentValuesAddress));
									}
								}
							}

							Session.getInstance().setUser(userModel);
						}
						// The registered event fires instead of the authenticated one; subscribers
						// that react to login must listen for both.
						com.pelbevio.core.events.Proxy.getInstance().fireBuyerRegisteredEvent();
					}
					else
					{
						Log.debug(this, "registerBuyer : SUCCESS = false");
						JSONArray arrayMessages = result.getJSONArray(DETAIL);
						for (int l = 0; l < arrayMessages.length(); l++)
						{
							JSONObject error = arrayMessages.getJSONObject(l);
							errors.add(new ErrorMessage(error.optString(ERROR, App.getAppContext().getResources().getString(R.string.error_network_title)),
									error.optString(MESSAGE, App.getAppContext().getResources().getString(R.string.error_network_message))));
						}
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				}
				catch (JSONException e)
				{
					Log.debug(this, "registerBuyer : JSONException = " + e.toString());
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
							App.getAppContext().getResources().getString(R.string.error_network_message)));
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "registerBuyer onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Asks which payment methods apply to the current cart and optional pickup date, and fires the
	 * list event. An empty result is reported as an error with its own message.
	 */
	public void getPaymentMethods(String deliveryDateTime)
	{
		ArrayList<ErrorMessage> errors = new ArrayList<>();
		ArrayList<PaymentMethod> list = new ArrayList<>();

		// Uses the same order-item serialisation as addItemToCart, so the offered methods depend
		// on the cart contents sent here.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_GET_PAYMENTS_METHODS + getCartParams();

		int i = 0;
		for (String itemKey : Cart.getInstance().getItemsKeySet())
		{
			ProductModel cartItem = (ProductModel)Cart.getInstance().getItem(itemKey);

			String paramOrderItem = "&Order[OrderItem][" + i + "]";
			url = url + paramOrderItem + "[Id]=" + (i + 1);
			url = url + paramOrderItem + "[Quantity]=" + Cart.getInstance().getItem(itemKey).getContentValue(Cart.QUANTITY);
			url = url + paramOrderItem + "[ItemId]=" + itemKey;
			if (!"".equals(cartItem.getSelectedCombination()) && cartItem.variations.size() > 0)
			{
				int j = 0;
				for (String valueId : cartItem.getSelectedCombination().split("-"))
				{
					url = url + paramOrderItem + "[Combination][Variation][" + j + "]";
					url = url + "[ValueId]=" + valueId;
					j++;
				}
			}
			i++;
		}

		// The pickup date is added only when non-empty, unlike setOrderDelivery, which always
		// sends it.
		if (!"".equals(deliveryDateTime))
		{
			try
			{
				url = url + "&ExtraCartParams[Param][0][Name]=date_pickup_shop&ExtraCartParams[Param][0][Value]=" + URLEncoder.encode(deliveryDateTime, "utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				Log.debug(this, "authenticateBuyer : JSONException = " + e.toString());
				errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
						App.getAppContext().getResources().getString(R.string.error_network_message)));
				Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				return;
			}
		}
		// Session parameters are appended last here, after the extras; the other cart calls add
		// them before the order items.
		url = url + getSessionParams();

		Log.debug(this, "getPaymentMethods = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "getPaymentMethods onResponse = " + response.toString());
				try
				{
					// Result field
					JSONObject result = response.getJSONObject(RESULT);

					// Check result
					if (result.getBoolean(SUCCESS))
					{
						Log.debug(this, "getPaymentMethods : SUCCESS = true");

						if (response.has(PAYMENT_METHOD))
						{
							JSONArray arrayPaymentMethods = response.getJSONArray(PAYMENT_METHOD);
							for (int l = 0; l < arrayPaymentMethods.length(); l++)
							{
								JSONObject paymentMethod = arrayPaymentMethods.getJSONObject(l);

								ContentValues contentValues = new ContentValues();
								Iterator<?> iterator = paymentMethod.keys();
								while (iterator.hasNext())
								{
									String key = (String) iterator.next();
									// ModuleParameters is flattened into the same ContentValues as
									// the top-level fields, so a parameter and a field with the
									// same name overwrite each other, depending on key order.
									if (!key.equals(MODULE_PARAMETERS))
									{
										String value = String.valueOf(paymentMethod.get(key));
										contentValues.put(key, value);
									}
									else
									{
										// Nested values are stored with String.valueOf, so
										// non-string parameters arrive as text.
										JSONObject moduleParameters = paymentMethod.getJSONObject(MODULE_PARAMETERS);
										Iterator<?> parameters = moduleParameters.keys();
										while (parameters.hasNext())
										{
											String keyParameter = (String) parameters.next();
											String valueParameter = String.valueOf(moduleParameters.get(keyParameter));
											contentValues.put(keyParameter, valueParameter);
										}
									}
								}
								list.add(new PaymentMethod(contentValues));
							}
						}

						// A successful reply with no methods, or with no PaymentMethod key, is
						// reported as an error rather than as an empty list.
						if (list.size() > 0)
						{
							com.pelbevio.core.events.Proxy.getInstance().FireOnPaymentMethodListAvailableEvent(list);
						}
						else
						{
							errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error),
									App.getAppContext().getResources().getString(R.string.error_no_payment_methods_found)));
							Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
						}
					}
					else
					{
						Log.debug(this, "getPaymentMethods : SUCCESS = false");
						JSONArray arrayMessages = result.getJSONArray(DETAIL);
						for (int l = 0; l < arrayMessages.length(); l++)
						{
							JSONObject error = arrayMessages.getJSONObject(l);
							errors.add(new ErrorMessage(error.optString(ERROR, App.getAppContext().getResources().getString(R.string.error_network_title)),
									error.optString(MESSAGE, App.getAppContext().getResources().getString(R.string.error_network_message))));
						}
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				}
				catch (JSONException e)
				{
					Log.debug(this, "getPaymentMethods : JSONException = " + e.toString());
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
							App.getAppContext().getResources().getString(R.string.error_network_message)));
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "getPaymentMethods : onErrorResponse = " + error.toString());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Reads the order rows of one customer through the generic table request and fires the history
	 * event. There is no Result envelope, and every failure to parse still fires the event with
	 * whatever was collected.
	 */
	public void getHistoryOrders(String customerId)
	{
		final ArrayList<GenericModel> list = new ArrayList<>();

		// Goes to the host plus the generic request format, not through WS_ROOT_URL, and sends no
		// cart or session parameters; the customer id is inserted unencoded.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + String.format(com.pelbevio.core.constants.Proxy.PRESTA_GENERIC_REQUEST, com.pelbevio.core.constants.Proxy.TABLE_ORDERS, TABLE_ORDERS_FILTER_CUSTOMER_ID, customerId);
		Log.debug(this, "getHistoryOrders = " + url);

		ExtendedJsonUTF8Request request = new ExtendedJsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>()
		{
			@Override
			public void onResponse(ExtendedJsonObject response)
			{
				Log.debug(this, "getHistoryOrders onResponse = " + response.toString());

				// Stays null when the reply cannot be converted, which makes the event below carry
				// an empty list.
				JSONArray items = null;
				try {
					items = response.getAsJSONObject().optJSONArray(com.pelbevio.core.constants.Proxy.TABLE_ORDERS);
				} catch (JSONException e) {
					Log.debug(this, "getHistoryOrders JSONException = " + e.getLocalizedMessage());
				}
				// Rows that are not JSON objects are skipped, and all field values become text
				// through optString.
				if (items != null)
				{
					for (int i = 0; i < items.length(); i++)
					{
						JSONObject item = items.optJSONObject(i);
						if (item != null)
						{
							ContentValues contentValues = new ContentValues();
							Iterator<?> iterator = item.keys();
							while (iterator.hasNext())
							{
								String key = (String) iterator.next();
								String value = item.optString(key, "");
								contentValues.put(key, value);
							}
							list.add(new GenericModel(contentValues));
						}
					}
				}
				// Always fired on a response, so an empty list can mean no orders or an unreadable
				// reply.
				com.pelbevio.core.events.Proxy.getInstance().FireOnHistoryOrdersListAvailableEvent(list);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "getHistoryOrders onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Same flow as getHistoryOrders, but reads the ordo table filtered by its own customer column
	 * and fires the ordo history event.
	 */
	public void getHistoryOrdos(String customerId)
	{
		final ArrayList<GenericModel> list = new ArrayList<>();

		// Uses TABLE_ORDOS_FILTER_CUSTOMER_ID, whose column name differs from the one the orders
		// table uses.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + String.format(com.pelbevio.core.constants.Proxy.PRESTA_GENERIC_REQUEST, com.pelbevio.core.constants.Proxy.TABLE_ORDOS, TABLE_ORDOS_FILTER_CUSTOMER_ID, customerId);
		Log.debug(this, "getHistoryOrdos = " + url);

		ExtendedJsonUTF8Request request = new ExtendedJsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>()
		{
			@Override
			public void onResponse(ExtendedJsonObject response)
			{
				Log.debug(this, "getHistoryOrdos onResponse = " + response.toString());

				JSONArray items = null;
				try {
					items = response.getAsJSONObject().optJSONArray(com.pelbevio.core.constants.Proxy.TABLE_ORDOS);
				} catch (JSONException e) {
					Log.debug(this, "getHistoryOrdos JSONException = " + e.getLocalizedMessage());
				}
				if (items != null)
				{
					for (int i = 0; i < items.length(); i++)
					{
						JSONObject item = items.optJSONObject(i);
						if (item != null)
						{
							ContentValues contentValues = new ContentValues();
							Iterator<?> iterator = item.keys();
							while (iterator.hasNext())
							{
								String key = (String) iterator.next();
								String value = item.optString(key, "");
								contentValues.put(key, value);
							}
							list.add(new GenericModel(contentValues));
						}
					}
				}
				com.pelbevio.core.events.Proxy.getInstance().FireOnHistoryOrdosListAvailableEvent(list);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "getHistoryOrdos onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Writes the bitmap to a JPEG file in the app cache and then posts it with the form fields and
	 * the logged-in user's identity as a multipart request. It fires the uploaded event or an
	 * error event.
	 */
	public void uploadOrdo(GenericModel params, Bitmap image)
	{
		ArrayList<ErrorMessage> errors = new ArrayList<>();

		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_UPLOAD_ORDO;
		android.util.Log.d(getClass().getSimpleName(), "uploadOrdo = " + url);

		File ordoFile = null;
		try
		{
			// The file name is fixed, so each upload overwrites the previous one, and two uploads
			// running at once would share the same file.
			ordoFile = new File(App.getAppContext().getCacheDir(), ORDO_UPLOAD_FILE_NAME + ORDO_UPLOAD_FILE_EXTENSION);
			// The old file is deleted and a new empty one created, so no bytes from an earlier,
			// larger image remain.
			if (ordoFile.exists())
			{
				ordoFile.delete();
			}
			ordoFile.createNewFile();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Quality 100 keeps the most detail but gives the largest file; the whole image is
			// held in memory before it is written.
			image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			byte[] bitmapdata = bos.toByteArray();

			// try-with-resources closes the stream even when write fails, and the IOException
			// reaches the catch below.
			try (FileOutputStream fos = new FileOutputStream(ordoFile))
			{
				fos.write(bitmapdata);
			}
		}
		catch (FileNotFoundException e)
		{
			Log.debug(this, "uploadOrdo : FileNotFoundException = " + e.toString());
			errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					App.getAppContext().getResources().getString(R.string.error_network_message)));
		}
		catch (IOException e)
		{
			Log.debug(this, "uploadOrdo : IOException = " + e.toString());
			errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
					App.getAppContext().getResources().getString(R.string.error_network_message)));
		}
		finally
		{
			// Any file error fires one event and returns before the request is built, so no upload
			// is attempted with a partial file.
			if (errors.size() > 0)
			{
				Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				return;
			}
		}

		// These fields are added to the caller's params object itself, and they need a logged-in
		// user in Session.
		params.addContentValue(ORDO_UPLOAD_ACTION, ORDO_UPLOAD_ACTION_VALUE);
		params.addContentValue(ORDO_UPLOAD_CUSTOMER_ID, Session.getInstance().getUser().getContentValue(UserModel.ID));
		params.addContentValue(ORDO_UPLOAD_EMAIL, Session.getInstance().getUser().getContentValue(UserModel.EMAIL));
		params.addContentValue(ORDO_UPLOAD_FIRSTNAME, Session.getInstance().getUser().getContentValue(UserModel.FIRSTNAME));
		params.addContentValue(ORDO_UPLOAD_LASTNAME, Session.getInstance().getUser().getContentValue(UserModel.LASTNAME));

		// The file is sent under the part name ORDO_UPLOAD_FILE_NAME, and params supplies the text
		// fields.
		MultipartRequest request = new MultipartRequest(url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				android.util.Log.d(getClass().getSimpleName(), "uploadOrdo onResponse = " + response.toString());
				try
				{
					// Result field
					JSONObject result = response.getJSONObject(RESULT);

					// Check result
					if (result.getBoolean(SUCCESS))
					{
						android.util.Log.d(getClass().getSimpleName(), "uploadOrdo : SUCCESS = true");
						com.pelbevio.core.events.Proxy.getInstance().FireOrdoUploadedEvent();
					}
					else
					{
						Log.debug(this, "uploadOrdo : SUCCESS = false");
						JSONArray arrayMessages = result.getJSONArray(DETAIL);
						for (int l = 0; l < arrayMessages.length(); l++)
						{
							JSONObject error = arrayMessages.getJSONObject(l);
							errors.add(new ErrorMessage(error.optString(ERROR, App.getAppContext().getResources().getString(R.string.error_network_title)),
									error.optString(MESSAGE, App.getAppContext().getResources().getString(R.string.error_network_message))));
						}
						Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
					}
				}
				catch (JSONException e)
				{
					Log.debug(this, "uploadOrdo : JSONException = " + e.toString());
					errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
							App.getAppContext().getResources().getString(R.string.error_network_message)));
					Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "uploadOrdo onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}, ordoFile, ORDO_UPLOAD_FILE_NAME, params);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Loads every configuration row into the Configurations singleton as name to value pairs and
	 * fires the updated event. Nothing fires when the reply lacks the table array.
	 */
	public void getConfigurations()
	{
		// Empty filter and value are put into the generic format, so no row filter is applied.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + String.format(com.pelbevio.core.constants.Proxy.PRESTA_GENERIC_REQUEST, com.pelbevio.core.constants.Proxy.TABLE_CONFIGURATIONS, "", "");
		Log.debug(this, "getConfigurations = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "getConfigurations onResponse = " + response.toString());

				JSONArray items = response.optJSONArray(com.pelbevio.core.constants.Proxy.TABLE_CONFIGURATIONS);
				if (items != null)
				{
					for (int i = 0; i < items.length(); i++)
					{
						JSONObject item = items.optJSONObject(i);
						if (item != null)
						{
							// Later rows with the same name overwrite earlier ones; rows without a
							// name are stored under the empty key.
							Configurations.getInstance().addContentValue(item.optString(TABLE_CONFIGURATIONS_NAME, ""), item.optString(TABLE_CONFIGURATIONS_VALUE, ""));
						}
					}
					// Fired only when the array was present, even if it was empty.
					com.pelbevio.core.events.Configurations.getInstance().FireOnConfigurationsListUpdatedEvent();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "getConfigurations onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		// The only request here with caching enabled, so Volley may answer from its cache,
		// following the response headers, instead of reaching the server.
		request.setShouldCache(true);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Loads the order state names for a language into the OrderStates singleton, keyed by state
	 * id, and fires the updated event.
	 */
	public void getOrderStates(String langId)
	{
		// An empty langId falls back to DEFAULT_LANG_ID; a null langId is not replaced.
		String lang = "".equals(langId) ? com.pelbevio.core.constants.Proxy.DEFAULT_LANG_ID : langId;
		// The language part is a second format appended after the generic table request.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + String.format(com.pelbevio.core.constants.Proxy.PRESTA_GENERIC_REQUEST, com.pelbevio.core.constants.Proxy.TABLE_ORDER_STATES, "", "") + String.format(com.pelbevio.core.constants.Proxy.PRESTA_GENERIC_REQUEST_LANG, lang);
		Log.debug(this, "getOrderStates = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "getOrderStates onResponse = " + response.toString());

				JSONArray items = response.optJSONArray(com.pelbevio.core.constants.Proxy.TABLE_ORDER_STATES);
				if (items != null)
				{
					for (int i = 0; i < items.length(); i++)
					{
						JSONObject item = items.optJSONObject(i);
						if (item != null)
						{
							OrderStates.getInstance().addContentValue(item.optString(TABLE_ORDER_STATES_ID, ""), item.optString(TABLE_ORDER_STATES_NAME, ""));
						}
					}
					com.pelbevio.core.events.OrderStates.getInstance().FireOnOrderStatesListUpdatedEvent();
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "getOrderStates onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Applies a voucher code to the current cart; the reply goes through parseOrderUpdateResponse,
	 * so its Discount entries replace the cart's discounts there.
	 */
	public void addVoucher(String code)
	{
		// Only the code, cart id and session are sent; the order items are not included here.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + com.pelbevio.core.constants.Proxy.WS_ROOT_URL + com.pelbevio.core.constants.Proxy.WS_ADD_VOUCHER + Uri.encode(code) + getCartParams() + getSessionParams();
		Log.debug(this, "addVoucher = " + url);

		JsonUTF8Request request = new JsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				Log.debug(this, "addVoucher onResponse = " + response.toString());
				parseOrderUpdateResponse(response);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Log.debug(this, "addVoucher onErrorResponse = " + error.getLocalizedMessage());
				parseResponseErrorListener(error);
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Fetches rows of any named table through the generic request and fires one event tagged with
	 * the table name, so subscribers can tell replies to different tables apart.
	 */
	public void sendGenericRequest(final String tableName, String searchFilter, String searchValue)
	{
		final ArrayList<GenericModel> list = new ArrayList<>();

		// The table name, filter and value are inserted unencoded; empty filter and value, as
		// getConfigurations uses, request the table without a filter.
		String url = com.pelbevio.core.constants.Proxy.HOST_NAME + String.format(com.pelbevio.core.constants.Proxy.PRESTA_GENERIC_REQUEST, tableName, searchFilter, searchValue);
		Log.debug(this, "sendGenericRequest = " + url);

		ExtendedJsonUTF8Request request = new ExtendedJsonUTF8Request(Request.Method.GET, url, com.pelbevio.core.constants.Proxy.BASIC_AUTH_USER, com.pelbevio.core.constants.Proxy.BASIC_AUTH_PASSWORD, null, new Response.Listener<ExtendedJsonObject>()
		{
			@Override
			public void onResponse(ExtendedJsonObject response)
			{
				Log.debug(this, "sendGenericRequest onResponse = " + response.toString());
				try {
					JSONObject normalResponse = response.getAsJSONObject();
					// The reply holds its rows under the table name; a missing array gives an
					// empty list.
					JSONArray items = normalResponse.optJSONArray(tableName);
					if (items != null)
					{
						for (int i = 0; i < items.length(); i++)
						{
							JSONObject item = items.optJSONObject(i);
							if (item != null)
							{
								ContentValues contentValues = new ContentValues();
								Iterator<?> iterator = item.keys();
								while (iterator.hasNext())
								{
									String key = (String) iterator.next();
									String value = item.optString(key, "");
									contentValues.put(key, value);
								}
								list.add(new GenericModel(contentValues));
							}
						}
					}
				} catch (JSONException e) {
					Log.debug(this, "sendGenericRequest JSONException = " + e.getLocalizedMessage());
				}
				// Fired after any parse failure too, with the rows collected so far, so an empty
				// list does not prove the table is empty.
				com.pelbevio.core.events.Proxy.getInstance().FireOnGenericResponseAvailableEvent(tableName, list);
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// No error is sent when the status code is 400
				if (error.networkResponse != null && error.networkResponse.statusCode != 400)
				{
					// A reply with any status other than 400 reports the generic error; a 400
					// fires nothing at all, neither this error nor the response event.
					Log.debug(this, "sendGenericRequest onErrorResponse = " + error.getLocalizedMessage());
					parseResponseErrorListener(error);
				}
				else if (error.networkResponse == null)
				{
					// No network response means the request never got an answer, for example a
					// timeout or no connection, and this always reports the generic error.
					Log.debug(this, "sendGenericRequest onErrorResponse = " + error.getLocalizedMessage());
					parseResponseErrorListener(error);
				}
			}
		}
		);
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1.0f));
		VolleySingleton.getInstance().getRequestQueue().add(request);
	}

	// PRIVATE METHODS /////////////////////////////////////////////////////////////////////////////

	private void parseResponseErrorListener(VolleyError error)
	{
		// Ignores the content of the VolleyError and always reports the same generic network title
		// and message.
		ArrayList<ErrorMessage> errors = new ArrayList<>();
		errors.add(new ErrorMessage(App.getAppContext().getResources().getString(R.string.error_network_title),
		                            App.getAppContext().getResources().getString(R.string.error_network_message)));
		Error.getInstance().FireEvent(Error.Type.ON_NETWORK_ERROR, errors);
	}

	private String getCartParams()
	{
		// Adds the cart parameter only after the server has given the cart an id. For example,
		// cart id 42 gives WS_CART_PARAM followed by 42, and an empty id gives nothing.
		return "".equals(Cart.getInstance().getContentValue(Cart.ID)) ? "" : com.pelbevio.core.constants.Proxy.WS_CART_PARAM + Cart.getInstance().getContentValue(Cart.ID);
	}

	private String getSessionParams()
	{
		// Adds the session id only while Session reports a login, so calls made before login carry
		// no session parameter.
		return Session.getInstance().isLoggedIn() ? com.pelbevio.core.constants.Proxy.WS_SESSION_PARAM + Session.getInstance().getContentValue(Session.SESSION_ID) : "";
	}
}
