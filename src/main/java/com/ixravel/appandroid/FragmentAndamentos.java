/*
 * Fragment that lists the andamentos of one grau using one of the two adapters that
 * ActivityProcesso holds. Tapping a row shows its date and full description in a dialog, clears
 * its new flag and refreshes the list. It must be created through newInstance so the grau argument
 * exists, and it must be hosted by ActivityProcesso.
 */
package com.ixravel.appandroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ixravel.appandroid.adapter.AndamentoAdapter;
import com.ixravel.appandroid.util.UtilAndroid;
import com.ixravel.model.Andamento;

import java.text.ParseException;

public class FragmentAndamentos extends Fragment {
	private static final String TAG = "FragmentAndamentos";

	private static final String KEY_GRAU = "KEYGRAU";
	
	public AndamentoAdapter andamentoAdapter;
	
	private ActivityProcesso activity;

	private ListView listView;

	/**
	 * grau 2 selects the second-degree adapter, and any other value selects the first-degree one.
	 */
	public static FragmentAndamentos newInstance(int grau) {
		FragmentAndamentos fragment = new FragmentAndamentos();
		Bundle args = new Bundle();
		args.putInt(KEY_GRAU, grau);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentAndamentos() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if any other activity hosts this fragment.
		activity = (ActivityProcesso)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() is null when the no-argument constructor is used without newInstance.
		int grau = getArguments().getInt(KEY_GRAU);

		if (grau == 2) {
			andamentoAdapter = activity.andamentoSegundoGrauAdapter;
		} else {
			andamentoAdapter = activity.andamentoPrimeiroGrauAdapter;
		}
		
		View v = inflater.inflate(R.layout.fragment_andamentos, container, false);
		
        registerForContextMenu(listView = v.findViewById(R.id.listView));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// If the date fails to parse, no dialog is shown and the row keeps its new flag.
				Andamento andamento = (Andamento)listView.getItemAtPosition(position);
				try {
					String dataAndamento = UtilAndroid.getDateFormatNoTimeNoTZ()
							.format(andamento.getDateAsDate());
					UtilAndroid.msgInfoUsuario(activity,
							FragmentAndamentos.this.getString(R.string.descricao_completa_andamento,
									dataAndamento,
									andamento.getDescricao()));
					// marca como nao novo
					andamento.setNovo(false);
					// The notify call redraws the row without its new marker.
					andamentoAdapter.notifyDataSetChanged();
				} catch (ParseException e) {
					UtilAndroid.handleError(e, "date ParseException FragmentAndamentos listView.onItemClick");
				}
			}
		});

		listView.setAdapter(andamentoAdapter);
    
		return v;
	}
	
}
