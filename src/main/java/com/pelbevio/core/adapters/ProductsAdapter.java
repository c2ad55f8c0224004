/*
 * Shows products as list rows and narrows the list by title text. getView fills a row from the
 * ProductModel at the given position and adds a struck-through reference price and a promo label
 * when they are present. It also loads the thumbnail through the shared Volley image loader and
 * wires an add-to-cart button that posts the row to FragmentInteraction. Filtering always starts
 * from the list given to the constructor, so successive queries do not narrow an already filtered
 * list; each result replaces the values the adapter shows.
 */
package com.pelbevio.core.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quaberex.libraries.application.CustomAdapter;
import com.quaberex.libraries.communication.VolleySingleton;
import com.quaberex.libraries.models.GenericModel;
import com.pelbevio.core.App;
import com.pelbevio.core.R;
import com.pelbevio.core.events.FragmentInteraction;
import com.pelbevio.core.models.ProductModel;

import java.util.ArrayList;

public class ProductsAdapter extends CustomAdapter implements Filterable
{
	/**
	 * Holds the product list given at construction. Every filter pass reads from this list, not
	 * from the values currently shown.
	 */
	private ArrayList<? extends GenericModel> originalValues;

	public ProductsAdapter(ArrayList<? extends GenericModel> products)
	{
		super(App.getAppContext(), products);

		this.originalValues = products;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView;
		if(((App)App.getInstance()).getTemplateType() == App.TemplateType.TEMPLATE2)
		{
			rowView = inflater.inflate(R.layout.list_element_product_template2, parent, false);
		}
		else
		{
			rowView = inflater.inflate(R.layout.list_element_product_template1, parent, false);
		}

		// Every entry must be a ProductModel, or this cast throws.
		ProductModel product = (ProductModel)values.get(position);

		if (product != null)
		{
			rowView.setTag(product);

			TextView title = (TextView) rowView.findViewById(R.id.title);
			title.setText(product.getContentValue(ProductModel.TITLE));

			TextView unitPrice = (TextView) rowView.findViewById(R.id.unit_price);
			unitPrice.setText(product.getContentValue(ProductModel.PRICE));
			
			TextView unit_price_no_reduc = (TextView) rowView.findViewById(R.id.unit_price_no_reduc);
			
			// A non-empty reference price is shown struck through next to the current price, and
			// the reduced-price label is set.
			if (!TextUtils.isEmpty(product.getContentValue(ProductModel.REFERENCE_PRICE)))
			{
				unit_price_no_reduc.setText(product.getContentValue(ProductModel.REFERENCE_PRICE));
				unit_price_no_reduc.setVisibility(View.VISIBLE);
				unit_price_no_reduc.setPaintFlags(unit_price_no_reduc.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

				TextView promo_text = (TextView) rowView.findViewById(R.id.promo_text);
				promo_text.setText(App.getAppContext().getString(R.string.reduced_price));
				promo_text.setVisibility(View.VISIBLE);
			}
			
			// a discount name replaces the generic reduced price label
			if (!TextUtils.isEmpty(product.getContentValue(ProductModel.DISCOUNT_NAME)))
			{
				TextView promo_text = (TextView) rowView.findViewById(R.id.promo_text);
				promo_text.setText(product.getContentValue(ProductModel.DISCOUNT_NAME));
				promo_text.setVisibility(View.VISIBLE);
			}

			NetworkImageView imageView = (NetworkImageView) rowView.findViewById(R.id.imageView);
			imageView.setImageUrl(product.getContentValue(ProductModel.THUMBNAIL_URL), VolleySingleton.getInstance().getImageLoader());
			
			ImageView actionAddToCart = (ImageView) rowView.findViewById(R.id.action_add_to_cart);
			// The button carries its row as tag, and the row carries the product as its tag. The
			// ON_ADD_TO_CART receiver can therefore reach both from the clicked view.
			actionAddToCart.setTag(rowView);
			actionAddToCart.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View paramView)
				{
					FragmentInteraction.getInstance().FireEvent(FragmentInteraction.Type.ON_ADD_TO_CART, paramView.getTag());
				}
			});
		}

		return rowView;
	}

	@Override
	public Filter getFilter()
	{
		return new Filter()
		{
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				// Runs on the UI thread after performFiltering. The adapter then shows the
				// filtered list until the next filter pass.
				values = (ArrayList<GenericModel>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				// Runs on a worker thread. It only reads originalValues and builds a new list.
				ArrayList<GenericModel> filteredArrayList = getFilteredResults(constraint);
				FilterResults results = new FilterResults();
				results.values = filteredArrayList;

				return results;
			}
		};
	}

	private ArrayList<GenericModel> getFilteredResults(CharSequence constraint)
	{
		ArrayList<GenericModel> filteredArrayList;
		// A query that equals the empty String restores every product as a shallow copy of the
		// original list.
		if ("".equals(constraint))
		{
			filteredArrayList = (ArrayList<GenericModel>) originalValues.clone();
		}
		else
		{
			filteredArrayList = new ArrayList<GenericModel>(1);
			for (GenericModel product : originalValues)
			{

				// Matches the query as a case-insensitive substring of the title. For example, the
				// query "vit" keeps a product titled "Vitamin C", because "vitamin c" contains
				// "vit".
				if (product.getContentValue(ProductModel.TITLE).toLowerCase().contains(constraint.toString().toLowerCase()))
				{
					filteredArrayList.add(product);
				}

			}
		}
		return filteredArrayList;
	}
}
