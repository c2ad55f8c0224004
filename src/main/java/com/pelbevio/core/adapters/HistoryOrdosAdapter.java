/*
 * Renders each order-history entry as a list row showing a date, a time and a state label. The row
 * layout is chosen on each call from the app's template type. The date and time are reformatted
 * from the stored DATE_RECUP timestamp. The state code is turned into text through the OrderStates
 * singleton, so the label stays empty unless that store already holds the code.
 */
package com.pelbevio.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaberex.libraries.application.CustomAdapter;
import com.quaberex.libraries.logger.Log;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.communication.OrderStates;
import com.pelbevio.core.constants.HistoryOrdo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryOrdosAdapter extends CustomAdapter
{
	private ArrayList<? extends GenericModel> originalValues;

	public HistoryOrdosAdapter(ArrayList<? extends GenericModel> ordos)
	{
		super(App.getAppContext(), ordos);

		this.originalValues = ordos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView;
		// A new row is inflated on every call. TEMPLATE2 selects the second layout, and every
		// other template type falls back to the first.
		if(((App)App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2)
		{
			rowView = inflater.inflate(R.layout.list_element_history_ordo_template2, parent, false);
		}
		else
		{
			rowView = inflater.inflate(R.layout.list_element_history_ordo_template1, parent, false);
		}

		GenericModel ordo = values.get(position);

		if (ordo != null)
		{
			rowView.setTag(ordo);
			
			// Both labels start as " ? ", so a timestamp that does not match yyyy-MM-dd HH:mm:ss
			// still leaves visible placeholders in the row. The ParseException is only logged.
			String dateFormate = " ? ";
			String dateFormateHour = " ? ";
			try
			{
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ordo.getContentValue(HistoryOrdo.DATE_RECUP));
				dateFormate = new SimpleDateFormat("dd/MM/yyyy").format(date);
				dateFormateHour = new SimpleDateFormat("HH:mm").format(date);
			}
			catch (ParseException e)
			{
				Log.debug(this,e.getLocalizedMessage());
			}
			TextView date_add = (TextView) rowView.findViewById(R.id.date);
			date_add.setText(dateFormate);
			TextView hour_value = (TextView) rowView.findViewById(R.id.hour_value);
			hour_value.setText(dateFormateHour);

			TextView state = (TextView) rowView.findViewById(R.id.state);
			// OrderStates returns an empty string for a state code it does not hold, so the label
			// is blank in that case.
			state.setText(OrderStates.getInstance().getContentValue(ordo.getContentValue(HistoryOrdo.CURRENT_STATE)));

			// Records the finished row in the inherited indexView map under its position.
			indexView.put(position, rowView);
		}

		return rowView;
	}
}
