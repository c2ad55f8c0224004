/*
 * Models one payment method as GenericModel content values, with keys for its id, a URL, and the
 * completion and cancellation trigger values.
 */
package com.pelbevio.core.communication;

import android.content.ContentValues;

import com.quaberex.libraries.models.GenericModel;

public class PaymentMethod extends GenericModel
{
	// PAYMENT METHODS
	public static String ID 						  = "Id";
	public static String URL							= "Url";
	public static String COMPLETE_TRIGGER				= "CompleteTrigger";
	public static String CANCEL_TRIGGER					= "CancelTrigger";
	
	public PaymentMethod(ContentValues contentValues)
	{
		super(contentValues);
	}
}
