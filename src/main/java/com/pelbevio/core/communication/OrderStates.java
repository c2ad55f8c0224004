/*
 * Maps order state codes to display text in a lock-guarded singleton store. HistoryOrdosAdapter
 * looks up each order's current state here, and an unknown code gives an empty string.
 */
package com.pelbevio.core.communication;

import android.content.ContentValues;

public class OrderStates
{
	private static OrderStates instance 	 = null;
	
	public static String NAME			= "name";
	
	private ContentValues contentValues = new ContentValues();
	
	private Object lock = new Object();
	
	private OrderStates()
	{
		
	}
	
	public static synchronized OrderStates getInstance()
	{
		if(instance == null)
		{
			instance = new OrderStates();
		}
		
		return instance;
	}
	
	public String getContentValue(String key)
	{
		String result = "";

		synchronized (lock)
		{

			if (contentValues.containsKey(key))
			{
				result = contentValues.getAsString(key);
			}

		}

		return result;
	}

	public void addContentValue(String key, String value)
	{
		synchronized (lock)
		{
			contentValues.put(key, value);
		}
	}
}
