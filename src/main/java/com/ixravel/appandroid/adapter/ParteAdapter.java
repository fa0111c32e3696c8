/*
 * Shows a filterable list of Parte entries. Each row has the party type, the party name and, when
 * present, its lawyers, one per line. The constructor keeps the caller's list as filtered, shared
 * with the base adapter, and a clone as the unfiltered source. NameFilter searches the clone by
 * name, and publishResults swaps in the matches and refills the base adapter, so getView, which
 * reads filtered, shows the current result.
 */
package com.ixravel.appandroid.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.ixravel.appandroid.R;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.Parte;

import java.util.ArrayList;

public class ParteAdapter extends ArrayAdapter<Parte> {
    private static final String TAG = "ParteAdapter";

    /**
     * The Activity is kept for its layout inflater and for the format strings used in getView.
     */
    private final Activity context;
    /**
     * This is the unfiltered source for filtering and getByPosition. It is cloned at construction,
     * so later adds or removes on the caller's list do not reach it.
     */
    private final ArrayList<Parte> list;
    /**
     * Holds the rows that getView reads. It starts as the caller's list and is replaced by each
     * filter result.
     */
    public ArrayList<Parte> filtered;
    private NameFilter filter;

    public ParteAdapter(Activity context, ArrayList<Parte> list){
        super(context, R.layout.row_parte, list);

        this.context = context;
        this.filtered = list;
        this.list = (ArrayList<Parte>)list.clone();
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
        // The four view lookups are done once per inflated row and kept in the tag for recycled
        // rows.
        if (convertView == null) {
            LayoutInflater inflater = context.getLayoutInflater();

            convertView = inflater.inflate(R.layout.row_parte, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.parte = (TextView) convertView.findViewById(R.id.parte);
            viewHolder.advogado = (TextView) convertView.findViewById(R.id.advogado);
            viewHolder.advogadoTitle = (TextView) convertView.findViewById(R.id.advogadoTitle);

            convertView.setTag(viewHolder);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        Parte item = filtered.get(position);

        if (item != null) {

            vh.title.setText(Html.fromHtml(context.getString(R.string.tipo_parte_format, item.getTipoParte())));

            vh.parte.setText(Html.fromHtml(context.getString(R.string.parte_format, item.getNome())));

            // Each lawyer is followed by a newline, so ["A", "B"] gives "A\nB\n". With no lawyers
            // the string stays empty.
            String advogados = "";
            for(String str : item.getListAdvogado()) {
                advogados = advogados + str + "\n";
            }

            // Both branches set visibility because recycled rows keep their last state.
            // UtilAndroid.empty decides whether the lawyer label and text are hidden.
            if (UtilAndroid.empty(advogados)){
                vh.advogado.setVisibility(View.GONE);
                vh.advogadoTitle.setVisibility(View.GONE);
            }else{
                vh.advogado.setVisibility(View.VISIBLE);
                vh.advogadoTitle.setVisibility(View.VISIBLE);
                vh.advogado.setText(advogados);
            }

        }

        return convertView;
    }

    @Override
    public Parte getItem(int position) {
        return super.getItem(position);
    }
    /**
     * Indexes the unfiltered clone, so after filtering a displayed position can point at a
     * different party than getItem returns.
     */
    public Parte getByPosition(int pos){
        return list.get(pos);
    }

    public class NameFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) constraint = constraint.toString().toLowerCase();
            final FilterResults result = new FilterResults();

            if (constraint != null && constraint.toString().length() > 0) {
                final ArrayList<Parte> recList = new ArrayList<Parte>();
                final ArrayList<Parte> listCopy = new ArrayList<Parte>();

                synchronized (this){
                    listCopy.addAll(list);
                }

                for (int i = 0, l = listCopy.size(); i < l; i++) {
                    final Parte p = listCopy.get(i);
                    if (p.getNome().toLowerCase().contains(constraint)) {// if found add to temp list from the original list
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
            filtered = (ArrayList<Parte>) results.values;
            notifyDataSetChanged();
            clear();
            for (int i = 0, l = filtered.size(); i < l; i++)
                add(filtered.get(i));
            notifyDataSetInvalidated();
        }
    }

    public static class ViewHolder {
        public TextView title;
        public TextView parte;
        public TextView advogado;
        public TextView advogadoTitle;
    }
}
