/*
 * Shows a filterable list of Andamento entries. Each row has a formatted date, an HTML
 * description, an alternating theme-coloured bar and a highlight for new entries. The constructor
 * keeps the caller's list as filtered, the same list the base adapter holds, and a clone as the
 * unfiltered source. NameFilter searches the clone, and publishResults swaps in the matches and
 * refills the base adapter, so getView, which reads filtered, shows the current result.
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
import com.ixravel.model.Andamento;

import java.text.ParseException;
import java.util.ArrayList;

public class AndamentoAdapter extends ArrayAdapter<Andamento> {
    private static final String TAG = "AndamentoAdapter";

    /**
     * This is the unfiltered source for filtering and getByPosition. It is cloned at construction,
     * so later adds or removes on the caller's list do not reach it.
     */
    private final ArrayList<Andamento> list;
    /**
     * Holds the rows that getView reads. It starts as the caller's list and is replaced by each
     * filter result.
     */
    public ArrayList<Andamento> filtered;
    private NameFilter filter;

    public AndamentoAdapter(Activity context, ArrayList<Andamento> list){
        super(context, R.layout.row_andamento, list);

        this.filtered = list;
        this.list = (ArrayList<Andamento>)list.clone();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder lookups and the theme colour are done once per inflated row, and recycled
        // rows reuse them.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_andamento,null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.date = (TextView) convertView.findViewById(R.id.date);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);

            viewHolder.rectangle = convertView.findViewById(R.id.myRectangleView);
            String colorTema = DataManagerOffice.getOI().colorTema1;
            viewHolder.rectangle.setBackgroundColor(UtilAndroid.parseColor(colorTema));

            convertView.setTag(viewHolder);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        Andamento item = filtered.get(position);

        String title = null;
        if (item != null) {
            try {
                title = UtilAndroid.getDateFormatNoTimeNoTZ().format(item.getDateAsDate());
                vh.date.setText(Html.fromHtml(parent.getContext().getString(R.string.data_title_andamento,title)));
            } catch (ParseException e) {
                UtilAndroid.handleError(e,"date ParseException AndamentoAdapter.getView");
            }
            // Carriage returns become <br> because Html.fromHtml treats raw line breaks as spaces.
            String str = item.getDescricao()
                    .replace("\r","<br>");
            vh.text.setText(Html.fromHtml(str));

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
                convertView.setBackgroundColor((parent.getContext().getResources().getColor(R.color.blueHighLight)));
            else{
                convertView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        return convertView;
    }

    @Override
    public Andamento getItem(int position) {
        return super.getItem(position);
    }
    /**
     * Indexes the unfiltered clone, so after filtering a displayed position can point at a
     * different entry than getItem returns.
     */
    public Andamento getByPosition(int pos){
        return list.get(pos);
    }

    public class NameFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) constraint = constraint.toString().toLowerCase();
            final FilterResults result = new FilterResults();

            if (constraint != null && constraint.toString().length() > 0) {
                final ArrayList<Andamento> recList = new ArrayList<Andamento>();
                final ArrayList<Andamento> listCopy = new ArrayList<Andamento>();

                synchronized (this){
                    listCopy.addAll(list);
                }

                for (int i = 0, l = listCopy.size(); i < l; i++) {
                    final Andamento p = listCopy.get(i);
                    if (p.getDescricao().toLowerCase().contains(constraint)) {// if found add to temp list from the original list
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
            filtered = (ArrayList<Andamento>) results.values;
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
