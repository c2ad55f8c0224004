/*
 * Holds the shopping cart as a process-wide singleton. It keeps line items keyed by item id,
 * cart-level values such as the total price, and a list of discounts. The item and discount
 * methods synchronize on one lock object and hand out copies of the item map and discount list
 * rather than the live collections. clearCart empties the values and items and fires a cart-update
 * event through the events Proxy.
 */
package com.pelbevio.core.communication;

import android.content.ContentValues;
import android.util.Log;

import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.models.ProductModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Cart
{
	private static Cart instance 							= null;
	
	public static String ID 								= "Id";
	public static String ITEM_ID 							= "ItemId";
	public static String QUANTITY 							= "Quantity";
	public static String TOTAL_PRICE 						= "TotalPrice";
	public static String TOTAL_QUANTITY 					= "TotalQuantity";
	
	private String TAG = Cart.class.getSimpleName();

	/**
	 * Stores cart-level values such as TOTAL_PRICE. TOTAL_QUANTITY is not read from here; it is
	 * computed from the items.
	 */
	protected ContentValues					  contentValues = new ContentValues();
	protected HashMap<String, GenericModel>   items 		= new HashMap<String, GenericModel>();
	protected ArrayList<GenericModel> 		  discounts		= new ArrayList<GenericModel>();

	protected Object						  lock 			= new Object();

	protected Cart()
	{
	}
	
	public static synchronized Cart getInstance()
	{
		if(instance == null)
		{
			instance = new Cart();
		}
		
		return instance;
	}
	
	public boolean isEmpty()
	{
		return items.size() == 0;
	}
	
	public String getContentValue(String key)
	{
		String result = "";

		synchronized(lock)
		{

			// Sums each item's QUANTITY and skips values that do not parse, so items with
			// quantities "2", "3" and "x" give "5". getItems takes the same lock again, which Java
			// monitors allow because they are reentrant.
			if(key.equals(TOTAL_QUANTITY))
			{
				int quantity = 0;
				for(GenericModel item : getItems())
				{

					try
					{
						quantity += Integer.parseInt(item.getContentValue(QUANTITY));
					}
					catch(NumberFormatException e)
					{
						Log.d(TAG,"getContentValue TOTAL_QUANTITY exception = "+e.getLocalizedMessage());
					}
				}

				result = Integer.toString(quantity);
			}
			else if(contentValues.containsKey(key))
			{
				if(key.equals(TOTAL_PRICE))
				{
					// The default currency symbol resource is appended to the stored total price.
					// Other keys are returned as stored, and a key that was never stored gives an
					// empty string.
					result = contentValues.getAsString(TOTAL_PRICE) + App.getInstance().getResources().getString(R.string.default_currency_symbol);
				}
				else
				{
					result = contentValues.getAsString(key);
				}
			}

		}
		
		return result;
	}
	
	public void addContentValue(String key, String value)
	{
		synchronized(lock)
		{
			contentValues.put(key, value);
		}
	}
	
	public Set<String> getItemsKeySet()
	{
		synchronized(lock)
		{
			// Returns the key set of a shallow copy of the map, so later adds or removals in the
			// cart do not change it.
			HashMap<String, GenericModel> itemTemp = (HashMap<String, GenericModel>)items.clone();
			return itemTemp.keySet();
		}
	}
	
	public GenericModel getItem(String key)
	{
		synchronized(lock)
		{
			return items.get(key);
		}
	}
	
	public ArrayList<? extends GenericModel> getItems()
	{
		synchronized(lock)
		{
			HashMap<String, GenericModel> itemsTemp = (HashMap<String, GenericModel>)items.clone();
			Collection<GenericModel> itemsCollection = itemsTemp.values();
			ArrayList<GenericModel> modelItems = new ArrayList<GenericModel>(itemsCollection.size());
			Iterator<GenericModel> iterator = itemsCollection.iterator();
			
			while(iterator.hasNext())
			{
				modelItems.add(iterator.next());
			}
			
			return modelItems;
		}
	}
	
	public void updateOrAddItem(ProductModel product)
	{
		synchronized(lock)
		{
			// A product without its own ITEM_ID uses its product ID as the cart key.
			if("".equals(product.getContentValue(ITEM_ID)))
				product.addContentValue(ITEM_ID ,product.getContentValue(ProductModel.ID));
			
			if(items.get(product.getContentValue(ITEM_ID)) == null)
			{
				items.put(product.getContentValue(ITEM_ID), product);
			}
			else
			{
				// An existing line is updated in place: every key of the incoming product
				// overwrites the stored value, and the map keeps its original object.
				ProductModel productContained = (ProductModel)items.get(product.getContentValue(ITEM_ID));
				
				for(String key : product.getKeySet())
				{
					productContained.addContentValue(key, product.getContentValue(key));
				}
			}
		}
	}
	
	public void removeItem(String itemId)
	{
		synchronized(lock)
		{
			items.remove(itemId);
		}
	}
	
	public ArrayList<? extends GenericModel> getDiscounts()
	{
		synchronized(lock)
		{
			return (ArrayList<? extends GenericModel>)discounts.clone();
		}
	}
	
	public void clearDiscounts()
	{
		synchronized(lock)
		{
			discounts.clear();
		}
	}
	
	public void addDiscount(GenericModel discount)
	{
		synchronized(lock)
		{
			discounts.add(discount);
		}
	}
	
	public void clearCart()
	{
		synchronized(lock)
		{
			// Discounts are not cleared here; clearDiscounts empties them separately. The update
			// event fires while the lock is still held.
			contentValues.clear();
			items.clear();
			com.pelbevio.core.events.Proxy.getInstance().FireOnCartUpdateEvent();
		}
	}
}
