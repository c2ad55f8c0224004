/*
 * Tracks the current session as a singleton. It holds key/value data guarded by a lock, plus the
 * current user model.
 */
package com.pelbevio.core.communication;

import android.content.ContentValues;

import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.models.UserModel;

public class Session
{
	private static Session instance 				 		= null;

	public static String SESSION_ID 			 			= "SessionId";

	private ContentValues contentValues = new ContentValues();
	private UserModel user = new UserModel(new ContentValues());

	private Object lock = new Object();

	private Session()
	{

	}

	public static synchronized Session getInstance()
	{
		if (instance == null)
		{
			instance = new Session();
		}

		return instance;
	}

	public boolean isLoggedIn()
	{
		// The session counts as logged in once a non-empty SESSION_ID has been stored;
		// clearSession removes it again.
		return !"".equals(getContentValue(SESSION_ID));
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

	public void clearSession()
	{
		synchronized (lock)
		{
			contentValues.clear();
			user.clearValues();
		}

		// The session-closed event fires after the lock is released, when the values and the user
		// have already been cleared.
		com.pelbevio.core.events.Session.getInstance().FireOnSessionClosedEvent();
	}

	public GenericModel getUser()
	{
		return user;
	}

	public void setUser(UserModel user)
	{
		this.user = user;
	}
}
