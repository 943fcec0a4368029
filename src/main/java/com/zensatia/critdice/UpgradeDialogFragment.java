/*
 * Shows an upgrade dialog with an optional message, a toolbar and two buttons, using the dialog
 * theme set in onCreate. The message must be set before the view is built, since onCreateView
 * reads it only once and hides the label when it is null or empty. The toolbar navigation and both
 * buttons get small listener objects holding this fragment, which dismiss it or pass the request
 * on.
 */
package com.zensatia.critdice;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/*
 * Upgrade dialog containing option to upgrade to elite version.
 */

public class UpgradeDialogFragment extends DialogFragment
{
    private Button negativeButton;
    private Button positiveButton;

    private String message = "";

    public void setMessage(String message) {
        // Has effect only if called before onCreateView; a later call does not update the label.
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style has to be set here, before the dialog and its view are created.
        super.onCreate(savedInstanceState);
        // normal style with dialog theme
        setStyle(
                STYLE_NORMAL,
                R.style.DialogTheme
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upgrade, container);

        // set dialog title and message
        getDialog().setTitle(R.string.upgrade_to_elite);

        TextView label = (TextView) view.findViewById(R.id.textViewUpgradeMessage);

        if (label != null) {
            // A null or empty message hides the label instead of showing blank space.
            if (this.message != null && this.message.length() > 0) {
                label.setText(this.message);
            } else {
                label.setVisibility(View.GONE);
            }
        }

        // handle toolbar
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbarUpgrade);

        // if toolbar exists
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new UpgradeNavigationListener(this));
            toolbar.setTitle(getString(R.string.upgrade));
        }

        // setup buttons
        this.negativeButton = (Button) view.findViewById(R.id.buttonNegative);
        // Both buttons are used without a null check, so the layout must contain both ids.
        this.negativeButton.setOnClickListener(new UpgradeNegativeListener(this));

        this.positiveButton = (Button) view.findViewById(R.id.buttonPositive);
        this.positiveButton.setOnClickListener(new UpgradePositiveListener(this));

        return view;
    }
}
