/*
 * A list adapter for the font chooser. Each row previews the app title in one font from Fonts,
 * shows that font's display name, and checks the radio button of the row whose file equals the
 * font name passed in. Each getView call inflates a new row. A row-click callback can be stored
 * through setOnRowClickedListener.
 */
package com.raldatro.notes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Font picker rows. The row position indexes Fonts.files and Fonts.names, so fontList only
 * decides how many rows exist. It must have at most 39 items, matching keys 0 to 38 in Fonts.
 */
public class FontAdapter extends ArrayAdapter<Integer> {
	
	public interface OnRowClickedListener {
	    void onRowClicked(Integer rowData);
	}

	
	private final Context context;
	private final ArrayList<Integer> fontList;
	private final int rowResourceId;
	
	/**
	 * Null until setOnRowClickedListener is called.
	 */
	private OnRowClickedListener rowListener;
	
	private final int highlightOffset = 15;
	/**
	 * Asset file name of the current font, compared with Fonts.files to pick the checked row.
	 */
	private String fontName = "";
    SharedPreferences        pref;
	
	public FontAdapter(Context context, int rowResourceId, ArrayList<Integer> fontList, String fontName) {
		super(context, rowResourceId, fontList);
		this.context = context;
		this.fontList = fontList;
		this.rowResourceId = rowResourceId;
		this.fontName = fontName;
	    pref = PreferenceManager.getDefaultSharedPreferences(context);
	}
	    
	public void setOnRowClickedListener(OnRowClickedListener rowClickedListener) {
	    rowListener = rowClickedListener;
	}

	@SuppressLint("ViewHolder")	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		
	    View layoutView;
	    
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	    // A fresh row is inflated on every call instead of reusing rowView, and the annotation
	    // above silences lint's warning about this.
	    layoutView = inflater.inflate(rowResourceId, parent, false);
	    
	    final TextView noteHeader = (TextView) layoutView.findViewById(R.id.noteHeader);
	    final TextView noteSubText = (TextView) layoutView.findViewById(R.id.noteSubText);
	    final ImageView icon_limit = (ImageView) layoutView.findViewById(R.id.categoryimagelimit);
	    final RadioButton rb = (RadioButton) layoutView.findViewById(R.id.radiobutton);
	    
	    // Only the matching row is checked. Every row is new, so the others start unchecked.
	    if(fontName.equals(Fonts.files.get(position)))
	    	rb.setChecked(true);
	    
	    noteHeader.setText("Color Checklist");
	    noteSubText.setText(Fonts.names.get(position));
	    
	    // Key 0 has no file name, so it fails this test and its row keeps the default typeface.
	    // Every other row loads its font file from the app's assets.
	    if(Fonts.files.get(position).length() > 1)
	    	noteHeader.setTypeface(Typeface.createFromAsset(context.getAssets(), Fonts.files.get(position)));
	    // A font size of 0 leaves the layout's text size unchanged.
	    if(MainActivity.fontsize != 0)
	    	noteHeader.setTextSize(MainActivity.fontsize);
	    
	    return layoutView;
	}
	  
}
