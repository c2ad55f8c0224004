/*
 * Builds navigation drawer rows from menu models that hold a title and an icon resource id. Each
 * built row is cached by position, so later calls return the same view object.
 */
package com.pelbevio.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomAdapter;
import com.quaberex.libraries.logger.Log;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;

import java.util.ArrayList;

public class NavigationDrawerAdapter extends CustomAdapter
{
	public NavigationDrawerAdapter(ArrayList<? extends GenericModel> menu)
	{
		super(App.getAppContext(), menu);
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the row view for the position rather than the menu model. If the row is not
		// cached yet, it is built with a null parent.
		return getView(position, null, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = indexView.get(position);

		// Rows are cached only when their model is non-null, so a null entry is rebuilt on every
		// call.
		if (rowView == null)
		{
			LayoutInflater inflater = (LayoutInflater) App.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			rowView = inflater.inflate(R.layout.list_element_navigation_drawer, parent, false);
			
			// The entry at position 2 gets the cart layout instead of the standard one.
			if(position==2)
			{
				rowView = inflater.inflate(R.layout.list_element_navigation_drawer_cart, parent, false);
			}

			GenericModel element = values.get(position);

			if (element != null)
			{
				rowView.setTag(element);

				TextView menu_text = (TextView) rowView.findViewById(R.id.menu_text);
				menu_text.setText(element.getContentValue("title"));
				ImageView imageView = (ImageView) rowView.findViewById(R.id.menu_icon);
				try
				{
					// The icon value is parsed as a drawable resource id. A non-numeric value is
					// logged, and the image set by the layout stays in place.
					imageView.setImageResource(Integer.parseInt(element.getContentValue("icon")));
				}
				catch (NumberFormatException e)
				{
					Log.debug(this,e.getLocalizedMessage());
				}

				indexView.put(position, rowView);
			}
		}

		return rowView;
	}
}
