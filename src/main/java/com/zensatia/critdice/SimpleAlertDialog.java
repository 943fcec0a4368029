package com.zensatia.critdice;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * A dialog fragment that displays a simple dialog.
 */
public class SimpleAlertDialog extends DialogFragment
{
    private TextView messageView;
    private Button negativeButton;
    private Button positiveButton;

    /**
     * Text and listeners are read only in onCreateView, so the setters must be called before the
     * dialog is shown, and later calls do not update the views. They live only in fields, so a
     * fragment re-created by the system starts with empty text and no listeners.
     */
    private String message = "";
    private String positiveText = "";
    private String negativeText = "";

    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    /**
     * Sets the negative button listener.
     */
    public void setNegativeListener(View.OnClickListener listener)
    {
        negativeListener = listener;
    }

    /**
     * Sets the positive button listener.
     */
    public void setPositiveListener(View.OnClickListener listener)
    {
        positiveListener = listener;
    }

    /**
     * Sets the message that is displayed in the dialog.
     * @param value The message.
     */
    public void setMessage(String value)
    {
        message = value;
    }

    /**
     * Sets the text of the positive button.
     */
    public void setPositiveText(String value)
    {
        positiveText = value;
    }

    /**
     * Sets the text of the negative button.
     */
    public void setNegativeText(String value)
    {
        negativeText = value;
    }

    /**
     * Sets the style of the dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // setStyle has to run here in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.AlertDialogTheme);
    }

    /**
     * Creates the dialog's view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_simple_alert_dialog, container, false);

        messageView = (TextView)view.findViewById(R.id.textViewMessage);
        negativeButton = (Button)view.findViewById(R.id.buttonNegative);
        positiveButton = (Button)view.findViewById(R.id.buttonPositive);

        messageView.setText(message);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);

        // Without a listener the button does nothing when pressed. Nothing here dismisses the
        // dialog on a button press, so a listener that should close it has to call dismiss itself.
        if(negativeListener != null)
            negativeButton.setOnClickListener(negativeListener);

        if(positiveListener != null)
            positiveButton.setOnClickListener(positiveListener);

        return view;
    }

    /**
     * Dismisses the dialog before the base handling. The activity may have saved its state by
     * now, as when it is destroyed to be re-created, so the dismissal allows state loss.
     */
    @Override
    public void onDestroyView()
    {
        dismissAllowingStateLoss();
        super.onDestroyView();
    }
}
