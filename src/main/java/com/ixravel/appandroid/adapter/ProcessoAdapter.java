/*
 * Turns each Processo into a row_processo view showing its number, its status label and its last
 * update date. getView inflates a row only when no recycled view is given and keeps the child
 * views in a ViewHolder stored as the view's tag. It then fills that holder from the item at the
 * position, with the themed rectangle shown on alternate rows.
 */
package com.ixravel.appandroid.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixravel.appandroid.R;
import com.ixravel.appandroid.data.DataManagerOffice;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.Processo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * List adapter for Processo rows: number, status and last update.
 */
public class ProcessoAdapter extends ArrayAdapter<Processo> {

    private final Activity context;

    public ProcessoAdapter(Activity context, ArrayList<Processo> list) {
        super(context, R.layout.row_processo, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating only without a recycled view, and caching the children in the holder,
            // avoids repeated inflation and findViewById while scrolling.
            convertView = context.getLayoutInflater().inflate(R.layout.row_processo, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.numero = convertView.findViewById(R.id.numero);
            viewHolder.status = convertView.findViewById(R.id.status);
            viewHolder.atualizacao = convertView.findViewById(R.id.atualizacao);
            viewHolder.rectangle = convertView.findViewById(R.id.myRectangleView);
            // The theme colour is set once, at inflation; recycled rows keep it.
            viewHolder.rectangle.setBackgroundColor(UtilAndroid.parseColor(DataManagerOffice.getOI().colorTema1));

            convertView.setTag(viewHolder);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();
        Processo item = getItem(position);

        vh.numero.setText(String.valueOf(item.getNumeroProcesso()));
        // Status ids index the labels directly; an id outside them shows no label.
        String[] labels = context.getResources().getStringArray(R.array.status_processo);
        int status = item.getCodStatusProcesso();
        // Example: status 2 with five labels shows labels[2], while status -1 or 5 shows empty
        // text.
        vh.status.setText(status >= 0 && status < labels.length ? labels[status] : "");
        String atualizacao = "";
        try {
            // A null date or a ParseException leaves the update line blank, and the parse error is
            // also reported through handleError.
            Date date = item.getAtualizacaoAsDate();
            if (date != null) {
                atualizacao = context.getString(R.string.data_atualizacao_processo,
                        UtilAndroid.getDateFormatNoTimeNoTZ().format(date));
            }
        } catch (ParseException e) {
            UtilAndroid.handleError(e, "date ParseException ProcessoAdapter.getView");
        }
        vh.atualizacao.setText(atualizacao);

        // The rectangle shows only on odd positions (1, 3, 5, ...).
        vh.rectangle.setVisibility(position % 2 == 0 ? View.INVISIBLE : View.VISIBLE);

        return convertView;
    }

    public static class ViewHolder {
        public TextView numero;
        public TextView status;
        public TextView atualizacao;
        public View rectangle;

        private ViewHolder() {}
    }
}
