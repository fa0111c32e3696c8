/*
 * Shows a filterable list of office messages. Each row has a date with time, the message title, an
 * alternating theme-coloured bar, and a highlight plus a fixed prompt in place of the title for
 * new messages. The constructor keeps the caller's list as filtered, shared with the base adapter,
 * and a clone as the unfiltered source. NameFilter searches the clone by title, and publishResults
 * swaps in the matches and refills the base adapter from them, so getView, which reads filtered,
 * shows the current result.
 */
package com.ixravel.appandroid.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixravel.appandroid.R;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.MessageOffice;

import java.text.ParseException;
import java.util.ArrayList;

public class MessageOfficeAdapter extends ArrayAdapter<MessageOffice> {
    private static final String TAG = "MessageOfficeAdapter";

    /**
     * The Activity is kept for its layout inflater and for resource lookups in getView.
     */
    private final Activity context;
    /**
     * This is the unfiltered source for filtering and getByPosition. It is cloned at construction,
     * so later adds or removes on the caller's list do not reach it.
     */
    private final ArrayList<MessageOffice> list;
    /**
     * Holds the rows that getView reads. It starts as the caller's list and is replaced by each
     * filter result.
     */
    public ArrayList<MessageOffice> filtered;
    private NameFilter filter;

    public MessageOfficeAdapter(Activity context, ArrayList<MessageOffice> list){
        super(context, R.layout.row_messageoffice, list);

        this.context = context;
        this.filtered = list;
        this.list = (ArrayList<MessageOffice>)list.clone();
        // Creates the filter eagerly, so every getFilter call returns this same instance.
        getFilter();
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null)
            this.filter = new NameFilter();

        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder lookups and the theme colour are done once per inflated row, and recycled
        // rows reuse them.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_messageoffice, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);

            viewHolder.rectangle = convertView.findViewById(R.id.myRectangleView);
            String colorTema = DataManagerOffice.getOI().colorTema1;
            viewHolder.rectangle.setBackgroundColor(UtilAndroid.parseColor(colorTema));

            convertView.setTag(viewHolder);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        MessageOffice item = filtered.get(position);

        String title = null;
        if (item != null) {
            try {
                // The date is formatted with hours and minutes but without seconds or a time zone.
                // A parse failure is passed to handleError, and the rest of the row is still
                // filled in.
                title = UtilAndroid.getDateFormatWithTimeNoTZNoSec().format(item.getDateAsDate());
                vh.date.setText(Html.fromHtml(context.getString(R.string.data_title_messageoffice,title)));
            } catch (ParseException e) {
                UtilAndroid.handleError(e,"date ParseException MessageOfficeAdapter.getView");
            }

            // A new message shows the prompt resource instead of its title, and the title appears
            // once isNovo is false.
            if (item.isNovo()) {
                vh.text.setText(Html.fromHtml(context.getString(R.string.messageoffice_clique_ler)));
            }else
                vh.text.setText(item.title);


            // Both branches set visibility because recycled rows keep their last state. Even
            // positions (0, 2, ...) hide the bar but keep its space, and odd positions show it.
            if (position % 2 == 0) {
                vh.rectangle.setVisibility(View.INVISIBLE);
            } else {
                vh.rectangle.setVisibility(View.VISIBLE);
            }

            // Non-new rows are reset to transparent so that a recycled, highlighted row does not
            // carry the highlight over.
            if (item.isNovo())
                convertView.setBackgroundColor((context.getResources().getColor(R.color.blueHighLight)));
            else{
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        return convertView;
    }

    @Override
    public MessageOffice getItem(int position) {
        return super.getItem(position);
    }
    /**
     * Indexes the unfiltered clone, so after filtering a displayed position can point at a
     * different message than getItem returns.
     */
    public MessageOffice getByPosition(int pos){
        return list.get(pos);
    }

    public class NameFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) constraint = constraint.toString().toLowerCase();
            final FilterResults result = new FilterResults();

            if (constraint != null && constraint.toString().length() > 0) {
                final ArrayList<MessageOffice> recList = new ArrayList<MessageOffice>();
                final ArrayList<MessageOffice> listCopy = new ArrayList<MessageOffice>();

                synchronized (this){
                    listCopy.addAll(list);
                }

                for (int i = 0, l = listCopy.size(); i < l; i++) {
                    final MessageOffice p = listCopy.get(i);
                    if (p.title.toLowerCase().contains(constraint)) {// if found add to temp list from the original list
                        recList.add(p);
                    }
                }
                result.count = recList.size();
                result.values = recList;
            } else {
                synchronized (this){
                    result.values = list;
                    result.count = list.size();
                }
            }

            return result;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. clear and add act on the list given to the constructor, so
            // that list is emptied and refilled with the matches, and getItem agrees with
            // filtered.
            filtered = (ArrayList<MessageOffice>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++)
                add(filtered.get(i));
            notifyDataSetInvalidated();
        }
    }

    public static class ViewHolder {
        public TextView date;
        public TextView text;
        public View rectangle;

        private ViewHolder() {}
    }
}
