package com.syririx.chingprof;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

//==========================================================
//== ADAPTER ==
//==========================================================

//ArrayAdapter
public class ProfSelectList<T> extends ArrayAdapter<Prof> {

 MainActivity parent;

 // constructor
 public ProfSelectList(MainActivity _activity, int resource, int textViewResourceId, List<Prof> objects) {
     super(_activity, resource, textViewResourceId, objects);

     this.parent = _activity;
 }

 @Override
 public View getView(int position, View view, ViewGroup parent) {
     // Check if an existing view is being reused, otherwise inflate the view
     if (view == null) {
         view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_row_item, parent, false);
     }
     
     // Populate the data into the template view using the data object
     Prof prof = getItem(position);
     String item = prof.identifiant;

     TextView classe_row = (TextView) view.findViewById(R.id.classe_row);
     classe_row.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.parent.sizeFont);
     classe_row.setText(""+item);

     // Return the completed view to render on screen
     return view;
 }

//Data bound to DROPPED DOWN view
 @Override
 public View getDropDownView(int position, View view, ViewGroup parent) {
     // Check if an existing view is being reused, otherwise inflate the view
     if (view == null) {
         view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_row_item, parent, false);
     }

     Prof prof = getItem(position);

     String item = prof.identifiant;

     TextView classe_row = (TextView) view.findViewById(R.id.classe_row);
     classe_row.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.parent.sizeFont);
     classe_row.setText(""+item);
     
     // Return the completed view to render on screen
     return view;
 }
}
