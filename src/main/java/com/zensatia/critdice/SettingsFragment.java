/*
 * Shows a settings dialog holding one checkbox that reads and writes the keep-screen-on preference
 * through MainActivity's preferences object. An optional toolbar's navigation button closes the
 * dialog.
 */
package com.zensatia.critdice;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * A fragment responsible for displaying the settings and taking care of the actions of the controls.
 */
public class SettingsFragment extends DialogFragment
{
    public SettingsFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is created, for the theme to apply to
        // it.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_settings, container);

        getDialog().setTitle(R.string.settings);

        final CheckBox checkBoxKeepScreenOn = (CheckBox)view.findViewById(R.id.checkBoxKeepScreenOn);
        // The listener is attached before the initial setChecked, so if the stored value differs
        // from the layout's default state, that change fires it and writes the same value back to
        // the preferences.
        checkBoxKeepScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                MainActivity.getAppPreferences().setKeepScreenOn(checkBoxKeepScreenOn.isChecked());
            }
        });

        checkBoxKeepScreenOn.setChecked(MainActivity.getAppPreferences().isKeepScreenOn());

        // Toolbar
        Toolbar toolbarSettings = (Toolbar)view.findViewById(R.id.toolbarSettings);

        // The toolbar is looked up without assuming the layout has one; when it is absent, the
        // dialog title set above is the only title.
        if(toolbarSettings != null)
        {
            toolbarSettings.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });

            toolbarSettings.setTitle(getString(R.string.settings));
        }

        return(view);
    }
}
