/*
 * Builds one list row per integer key in its list, pulling each row's header, body, color index,
 * reminder count and font from static maps on MainActivity keyed by that integer. When
 * MainActivity.searchTerm is non-empty, the row also shows a short excerpt of the body around the
 * first match, with the match highlighted. Tapping the reminder icon passes the row's key to
 * whatever listener was set through setOnRowClickedListener.
 */
package com.raldatro.notes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter<Integer>
{
    private final Context context;
    private final ArrayList<Integer> recordsArr;
    private final int rowResourceId;
    private OnRowClickedListener rowListener;
    /**
     * Number of body characters kept on each side of the search match when building the excerpt.
     */
    private final int highlightOffset = 15;


    public interface OnRowClickedListener
    {
        void onRowClicked(Integer n);
    }

    public void setOnRowClickedListener(OnRowClickedListener onRowClicked)
    {
        this.rowListener = onRowClicked;
    }

    public ItemAdapter(Context context, int rowResourceId, ArrayList<Integer> recordsArr)
    {
        super(context, rowResourceId, recordsArr);
        this.context = context;
        this.recordsArr = recordsArr;
        this.rowResourceId = rowResourceId;
    }

    /**
     * A fresh row is inflated on every call and convertView is never reused, so no state carries
     * over from a previous row.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        View rowView = inflater.inflate(rowResourceId, parent, false);

        // 3. Get row layout, header, subtext & icon views from the rowView
        final RelativeLayout noteLine = (RelativeLayout) rowView.findViewById(R.id.noteLine);
        TextView noteHeader = (TextView) rowView.findViewById(R.id.noteHeader);
        TextView noteSubText = (TextView) rowView.findViewById(R.id.noteSubText);
        ImageView notifyIcon = (ImageView) rowView.findViewById(R.id.notifyIcon);

        // 4. Set the text for textView
        noteHeader.setText(MainActivity.recordsHt.get(recordsArr.get(position)));


        // With an empty search term the subtext is hidden and only the header shows.
        if(MainActivity.searchTerm.length() > 0) {

            noteSubText.setVisibility(View.VISIBLE);

            String bodyTxt = MainActivity.recordsBt.get(recordsArr.get(position));

            // Lowercasing both strings makes the search case-insensitive, and only the first
            // occurrence is used.
            int matchStart = bodyTxt.toLowerCase().indexOf(MainActivity.searchTerm.toLowerCase(), 0);

            if (matchStart > -1) {

                // show an excerpt around the search match
                int start = matchStart - highlightOffset;
                // Example: a match at index 40 with a 4-letter term gives start 25 and end 59, and
                // ".." is added on each side where text was cut. A match at index 5 clamps start
                // to 0, so no left dots are added.
                int end = matchStart + MainActivity.searchTerm.length() + highlightOffset;

                String dotRight = "";
                String dotLeft = "";

                if (start < 0) start = 0;
                else dotLeft = "..";

                if (end > bodyTxt.length()) end = bodyTxt.length();
                else dotRight ="..";

                bodyTxt = dotLeft + bodyTxt.substring(start, end) + dotRight;


                // The match is searched again because the excerpt and its leading dots shift its
                // position. The excerpt still begins at or before the first match, so this finds
                // the same occurrence.
                matchStart = bodyTxt.toLowerCase().indexOf(MainActivity.searchTerm.toLowerCase(), 0);


                int matchEnd = matchStart + MainActivity.searchTerm.length();

                Spannable span = Spannable.Factory.getInstance().newSpannable(bodyTxt);


                // Highlighting and text color are applied only when this range is non-empty;
                // otherwise the subtext stays visible with the layout's own text.
                if (matchStart < matchEnd) {
                    // SPAN_EXCLUSIVE_EXCLUSIVE stops the highlight from growing over text inserted
                    // at its edges.
                    span.setSpan(new BackgroundColorSpan(0xFFFFFFCC), matchStart, matchEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    noteSubText.setText(span);
                    noteSubText.setTextColor(C.textColors[MainActivity.recordsColor.get(recordsArr.get(position))]);
                }

            } else {

                noteSubText.setVisibility(View.GONE);

            }

        } else {

            noteSubText.setVisibility(View.GONE);

        }

        // One color index from recordsColor selects matching slots in three palettes from C, for
        // header text, row background and the noteLine strip.
        noteHeader.setTextColor(C.textColors[MainActivity.recordsColor.get(MainActivity.recordsArr.get(position))]);
        rowView.setBackgroundColor(C.backgroundColors[MainActivity.recordsColor.get(recordsArr.get(position))]);
        noteLine.setBackgroundColor(C.colors[MainActivity.recordsColor.get(recordsArr.get(position))]);

        // A positive data3 value shows the icon and widens the right padding to 55, so the text
        // stays clear of it; otherwise the padding is 5.
        if(MainActivity.data3.get(recordsArr.get(position)) > 0) {

            notifyIcon.setVisibility(View.VISIBLE);

            noteSubText.setPadding(15, 0, 55, 0);
            noteHeader.setPadding(15, 0, 55, 0);

            // The key stored in the tag is read back in the click handler, so each icon reports
            // its own row.
            notifyIcon.setTag(MainActivity.recordsArr.get(position));

            notifyIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    C.log("Row click");

                    // The tag is turned back into an Integer through its string form, and the
                    // click is dropped when no listener is set.
                    if (rowListener != null) rowListener.onRowClicked(Integer.valueOf(view.getTag().toString()));

                }
            });

        } else {

            notifyIcon.setVisibility(View.GONE);
            noteSubText.setPadding(15, 0, 5, 0);
            noteHeader.setPadding(15, 0, 5, 0);

        }

        boolean fontApplied = false;

        // A font name of two or more characters is loaded from the app assets.
        if(MainActivity.recordsFont.get(recordsArr.get(position)) != null && MainActivity.recordsFont.get(recordsArr.get(position)).length() > 1) {


            try {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), MainActivity.recordsFont.get(recordsArr.get(position)));
                noteHeader.setTypeface(tf);
            } catch (Exception e) {
                // If loading fails, only the stack trace is printed. Because fontApplied is still
                // set, the header keeps the layout's typeface instead of falling back to
                // sans-serif.
                e.printStackTrace();
            }

            fontApplied = true;
        }


        if(!fontApplied) {
            noteHeader.setTypeface(Typeface.SANS_SERIF);
        }

        // A fontsize of 0 leaves the layout's text size in place.
        if(MainActivity.fontsize != 0) noteHeader.setTextSize(MainActivity.fontsize);


        return rowView;
    }
}
