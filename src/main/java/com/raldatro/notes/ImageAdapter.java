/*
 * A grid adapter for the color picker. Each cell is a square of maxsize pixels that shows one
 * C.colors entry over the C.backgroundColors entry at the same position. New cells are inflated
 * once, and their views are cached in a ViewHolder kept in the cell's tag, so recycled cells skip
 * inflation and lookup.
 */
package com.raldatro.notes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	
	  private LayoutInflater mInflater;
	  private Context mContext;
	  private Integer[] colors;
	  /**
	   * Side length in pixels, used for both the width and the height of every cell.
	   */
	  private Integer maxsize;
	  SharedPreferences pref;
	  
	  /**
	   * The passed array only sets the item count. The colors themselves come from C.colors and
	   * C.backgroundColors.
	   */
	  public ImageAdapter(Context c, Integer mwidth, Integer[] colors) {
		
		mInflater = LayoutInflater.from(c);
		mContext = c;
		maxsize = mwidth;
		this.colors = colors;
		pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	  }
	 

	  public int getCount() {
		// This count must not exceed the length of C.colors or C.backgroundColors, or getView
		// reads past their end.
		return colors .length;
	  }

	  public Object getItem(int position) {
	    return null;
	  }

	  public long getItemId(int position) {
	   return 0;
	  }
	 

	  public View getView(final int position, View convertView, ViewGroup parent) {
	    
	    ViewHolder holder;
	    
	    // Only new cells are inflated and looked up. Recycled cells get their holder back from the
	    // tag.
	    if (convertView == null) {

	      convertView = mInflater.inflate(R.layout.color_dialog_item, null);
	      // Sizes the cell to maxsize by maxsize, which makes every cell square.
	      convertView.setLayoutParams(new AbsListView.LayoutParams(maxsize, maxsize));
	      
	      holder = new ViewHolder();
	      holder.icon = (ImageView) convertView.findViewById(R.id.categoryimage);
	      holder.icon_bg = (ImageView) convertView.findViewById(R.id.categoryimagebg);
	      holder.icon_limit = (ImageView) convertView.findViewById(R.id.categoryimagelimit);
	    
	      convertView.setTag(holder);
	      
	    } else {
	      holder = (ViewHolder) convertView.getTag();
	    }
	    
	    	// position indexes the shared palettes, not the array passed in. Position 0 shows
	    	// -16764058 on a background of -1314829.
	    	holder.icon.setBackgroundColor(C.colors[position]);
	    	holder.icon_bg.setBackgroundColor(C.backgroundColors[position]);

	    return convertView;
	  }
	  
	  
	  /**
	   * "" + color gives the decimal form, which has no "0x" in it, so -1 comes back as "-1".
	   */
	  private String parseColor(Integer color){
		
		  String hex = ("" + color).replace("0x", "#");
		  
		  C.log("color:" + hex);
		  
		  return hex;
		}

	  
	  class ViewHolder {
	    ImageView icon;
	    ImageView icon_bg;
	    ImageView icon_limit;
	  }
}
