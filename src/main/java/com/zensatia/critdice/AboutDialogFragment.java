package com.zensatia.critdice;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

public class AboutDialogFragment extends android.support.v4.app.DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set here, before the dialog is built.
		setStyle(STYLE_NORMAL, R.style.DialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about, container);
		
		getDialog().setTitle(R.string.about);

		TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
		// Only the elite edition overrides the title text; otherwise the layout's own text stays.
		if(MainActivity.isElite())
			textViewTitle.setText("CritDice Elite");
		
		TextView textViewVersion = (TextView) view.findViewById(R.id.textViewVersion);
		// The localized label is followed by a space and a fixed version number.
		String version = getResources().getString(R.string.version) + " 2.0.0";
		textViewVersion.setText(version);
		
		// Replace the year in the copyright text with the current year
		TextView textViewCopyright = (TextView) view.findViewById(R.id.textViewCopyright);
		Integer year = Calendar.getInstance().get(Calendar.YEAR);
		// Only the exact year text written in the layout is replaced; if the string lacks it, the
		// text stays unchanged.
		String copyright = textViewCopyright.getText().toString().replace("2016",  year.toString());
		textViewCopyright.setText(copyright);
		
		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbarAbout);
		// The toolbar is optional; without it, no navigation handler or toolbar title is set.
		if (mToolbar != null) {
			mToolbar.setNavigationOnClickListener(new SimpleClickListener(this));
			
			if (MainActivity.isElite())
				mToolbar.setTitle(getString(R.string.about_critdice_elite));
			else
				mToolbar.setTitle(getString(R.string.about_critdice));
		}
		
		return view;
	}
}
