package com.syririx.chingprof;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/* *
 * Affiche chaque element de la liste dans une ligne list_view_row_item.
 *
 * @param <T> type des donnees contenues
 */
class MyArrayAdapter<T> extends ArrayAdapter<T> {
	MainActivity parent;

	public MyArrayAdapter(MainActivity parent, int resource, int textViewResourceId, List<T> objects) {
		super(parent, resource, textViewResourceId, objects);

		this.parent = parent;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		T cl = getItem(position);


		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_row_item, parent, false);
		}

		// Lookup view for data population
		TextView tvClasse = (TextView) convertView.findViewById(R.id.classe_row);

		tvClasse.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.parent.sizeFont);
		tvClasse.setText("" + cl);
		// Return the completed view to render on screen
		return convertView;
	}
}
