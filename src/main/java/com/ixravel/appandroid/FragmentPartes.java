/*
 * Shows the hosting ActivityProcesso's parteAdapter in a ListView, reusing the fragment_andamentos
 * layout. onCreate keeps a reference to the activity, and onCreateView, which Android calls after
 * onCreate, reads the adapter through it.
 */
package com.ixravel.appandroid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

/**
 * The parties tab of ActivityProcesso, showing the activity's parteAdapter.
 */
public class FragmentPartes extends Fragment {

	private ActivityProcesso activity;

	public static FragmentPartes newInstance() {
		return new FragmentPartes();
	}

	public FragmentPartes() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if this fragment is attached to any activity other
		// than ActivityProcesso.
		activity = (ActivityProcesso) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_andamentos, container, false);
		ListView listView = v.findViewById(R.id.listView);
		// The list is given the activity's own adapter object, so it shows whatever that adapter
		// holds.
		listView.setAdapter(activity.parteAdapter);
		return v;
	}
}
