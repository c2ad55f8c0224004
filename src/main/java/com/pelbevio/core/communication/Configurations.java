/*
 * Keeps shop settings as a process-wide key/value store. The public constants are the keys under
 * which values are stored, covering shop contact details, description and link entries, delay and
 * featured-lab settings, and social network links. Values come in through addContentValue and are
 * read back as strings. Any key that was never stored reads as an empty string.
 */
package com.pelbevio.core.communication;

import android.content.ContentValues;

public class Configurations
{
	private static Configurations instance 				 = null;

	// STORE PREFERENCES
	public static String DEFAULT_LANG 			 		= "PS_LANG_DEFAULT";
	public static String SHOP_NAME  					= "PS_SHOP_NAME";
	public static String SHOP_PHONE  			 		= "BLOCKCONTACTINFOS_PHONE";
	public static String SHOP_OPENING_HOURS  			= "BLOCKCONTACTINFOS_OUVERTURE";
	public static String SHOP_EMAIL 			 		= "BLOCKCONTACTINFOS_EMAIL";
	public static String SHOP_ADDRESS 			 		= "BLOCKCONTACTINFOS_ADDRESS";
	public static String DESCRIPTION_PHARMACIE   		= "DESCRIPTION_PHARMACIE";
	public static String LIEN_PHOTO_PHARMACIE    		= "LIEN_PHOTO_PHARMACIE";
	public static String LIEN_VIDEO_PHARMACIE    		= "LIEN_VIDEO_PHARMACIE";
	public static String LIEN_MENTIONS_LEGALES   		= "LIEN_MENTIONS_LEGALES";
	public static String LIEN_RDV_CONSEILS       		= "LIEN_RDV_CONSEILS";
	public static String BLOCKCONTACTINFOS_COMPANY  	= "BLOCKCONTACTINFOS_COMPANY";
	
	
	// CONFIGURATIONS
	public static String CLICK_N_COLLECT_DELAY			= "DELAI_RETRAIT_MINUTES";
	public static String LAB_OF_THE_MONTH_ID			= "HOME_FEATURED_LAB_MANU";
	
	// SOCIAL NETWORK
	public static String SHOP_SOCIAL_FACEBOOK 			= "BLOCKSOCIAL_FACEBOOK";
	public static String SHOP_SOCIAL_TWITTER 			= "BLOCKSOCIAL_TWITTER";
	public static String SHOP_SOCIAL_YOUTUBE  			= "BLOCKSOCIAL_YOUTUBE";
	public static String SHOP_SOCIAL_GOOGLE_PLUS 		= "BLOCKSOCIAL_GOOGLE_PLUS";
	public static String SHOP_SOCIAL_PINTEREST 			= "BLOCKSOCIAL_PINTEREST";
	public static String SHOP_SOCIAL_VIMEO 				= "BLOCKSOCIAL_VIMEO";
	public static String SHOP_SOCIAL_INSTAGRAM 			= "BLOCKSOCIAL_INSTAGRAM";
	public static String SHOP_SOCIAL_BLOGGER 			= "BLOCKSOCIAL_BLOGGER";

	/**
	 * Every read and write goes through this lock, so a reader never sees a value while another
	 * thread is in the middle of storing it.
	 */
	private ContentValues contentValues = new ContentValues();

	private Object lock = new Object();

	private Configurations()
	{

	}

	public static synchronized Configurations getInstance()
	{
		if (instance == null)
		{
			instance = new Configurations();
		}

		return instance;
	}

	public String getContentValue(String key)
	{
		String result = "";

		synchronized (lock)
		{

			// A missing key gives an empty string rather than null, so callers can test the result
			// with equals("") without a null check.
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
