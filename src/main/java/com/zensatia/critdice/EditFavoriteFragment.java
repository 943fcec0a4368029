/*
 * Shows a dialog that creates a new favorite dice roll or edits an existing one. The mode depends
 * on whether setArguments received a "favorite" entry before the view was built. onCreateView
 * fills the fields and pre-fills the most recently used category. It also wires the buttons and
 * toolbar to small listener classes that call back into saveFavorite or discardChanges.
 * saveFavorite validates the entries and may stop for an upgrade prompt or an overwrite
 * confirmation; otherwise it creates or modifies the favorite through the roll manager. The dice
 * expression is kept in diceInput and mirrored on the dice button's text, and a new expression
 * arrives through onInput.
 */
package com.zensatia.critdice;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

public class EditFavoriteFragment extends android.support.v4.app.DialogFragment implements OnInputListener {
    private EditText nameEditText;
    private AutoCompleteTextView categoryEditText;
    private Button diceButton;
    private Button saveButton;
    private Button cancelButton;
    private TextView titleView;
    /**
     * Null means the dialog creates a new favorite. Otherwise this object is edited in place and
     * handed to modifyFavorite.
     */
    private Favorite favorite;
    /**
     * Package-visible so SelectDiceClickListener can pass it to the picker. Null or empty means no
     * dice are chosen yet, and saveFavorite rejects that.
     */
    String diceInput;

    private View.OnClickListener selectDiceListener=new SelectDiceClickListener(this);

    /**
     * Needs the view to exist, because diceButton is only assigned in onCreateView.
     */
    public void setDiceInput(String input) {
        this.diceInput=input;
        diceButton.setText(input);
    }

    // Fragment creation: show with the dialog theme
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    // Builds the dialog's view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_favorite, container, false);
        titleView=(TextView)view.findViewById(R.id.textViewTitle);
        nameEditText=(EditText)view.findViewById(R.id.editTextViewName);
        categoryEditText=(AutoCompleteTextView)view.findViewById(R.id.autoCompleteTextViewCategory);

        List<String> categories=MainActivity.getRollManager().getCategories();
        ArrayAdapter<String> catsAdapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, categories);
        categoryEditText.setAdapter(catsAdapter);
        // Pre-filling the category is why discardChanges, in new mode, counts an unchanged
        // most-recent category as no change.
        categoryEditText.setText(MainActivity.getAppPreferences().getMruCategory());

        diceButton=(Button)view.findViewById(R.id.buttonSelectDice);
        diceButton.setOnClickListener(selectDiceListener);

        Toolbar toolbar=(Toolbar)view.findViewById(R.id.toolbarNewFavorite);
        saveButton=(Button)view.findViewById(R.id.buttonSave);
        cancelButton=(Button)view.findViewById(R.id.buttonCancel);

        // Each control is looked up in the inflated layout and may be absent, so listeners are
        // attached only to the ones found. When a toolbar exists, it takes the title instead of
        // titleView.
        if(saveButton!=null) {
            saveButton.setOnClickListener(new SaveClickListener(this));
        }
        if(cancelButton!=null) {
            cancelButton.setOnClickListener(new CancelClickListener(this));
        }
        if(toolbar!=null) {
            toolbar.setOnMenuItemClickListener(new SaveMenuItemListener(this));
            toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
            toolbar.inflateMenu(R.menu.menu_save);
        }

        if(favorite==null) {
            if(toolbar!=null) {
                toolbar.setTitle(getResources().getText(R.string.new_favorite));
            }
            else if(titleView!=null) {
                titleView.setText(getResources().getText(R.string.new_favorite));
            }
        }
        else {
            if(toolbar!=null) {
                toolbar.setTitle(R.string.modify_favorite);
            }
            else if(titleView!=null) {
                titleView.setText(getResources().getText(R.string.modify_favorite));
            }

            nameEditText.setText(favorite.getName());
            String category=favorite.getCategory().trim();
            categoryEditText.setText(category);
            // In edit mode the stored expression replaces any "input" argument read in
            // setArguments.
            diceInput=favorite.getInput();
        }

        // Runs in both modes, so the button shows either the expression from the arguments or the
        // stored favorite's expression.
        diceButton.setText(diceInput);
        // Back presses and outside touches do not close the dialog, so it closes through its own
        // save and cancel paths.
        setCancelable(false);
        return view;
    }

    final void saveFavorite() {
        String name = nameEditText.getText().toString();
        String category = categoryEditText.getText().toString();
        // All three checks run before any decision, so every empty field gets its own error marker
        // at once.
        boolean error=false;
        if (name.trim().length() == 0) {
            nameEditText.setError(getString(R.string.title_required));
            error=true;
        }
        if (category.trim().length() == 0) {
            categoryEditText.setError(getString(R.string.category_required));
            error=true;
        }
        if ((diceInput == null) || (diceInput.length() == 0)) {
            diceButton.setError(getString(R.string.dice_required));
            error=true;
        }

        if(!error) {
            // For non-elite users, an expression with a modifier is not saved. The upgrade prompt
            // appears and the edit dialog stays open.
            if(!MainActivity.isElite()) {
                DiceExpression expression=new DiceExpression(diceInput);
                if(expression.hasModifier()) {
                    MainActivity.getInstance().showUpgradeDialogWithMessage(R.string.no_advanced_favorites);
                    return;
                }
            }


            boolean save=true;
            // The clash lookup runs only for a new favorite or a changed name or category. For
            // example, editing only the dice of an existing favorite skips a lookup that could
            // return the favorite being edited.
            if(favorite==null || !name.equals(favorite.getName()) || !category.equals(favorite.getCategory())) {
                final Favorite existing = MainActivity.getRollManager().getFavorite(name, category);
                if (existing != null) {
                    // With save false the edit dialog stays open. The prompt's replace button
                    // leads to replaceFavorite, and its cancel button just closes the prompt.
                    save=false;
                    android.support.v4.app.FragmentManager fm=getActivity().getSupportFragmentManager();
                    final SimpleAlertDialog dialog=new SimpleAlertDialog();

                    dialog.setNegativeListener(new DismissDialogListener(this, dialog));

                    dialog.setPositiveListener(new ReplaceFavoriteListener(this, dialog, existing));

                    String message=getResources().getString(R.string.overwrite_existing_favorite);
                    dialog.setMessage(message);

                    String negText=getResources().getString(R.string.cancel);
                    dialog.setNegativeText(negText);

                    String posText=getResources().getString(R.string.replace);
                    dialog.setPositiveText(posText);

                    dialog.show(fm,message);

                }
            }

            if(save) {
                if(favorite!=null) {
                    favorite.setName(name);
                    favorite.setCategory(category);
                    favorite.setInput(diceInput);
                    MainActivity.getRollManager().modifyFavorite(favorite);
                }
                else {
                    // A new favorite goes after the last one in its category, as nextSequence
                    // computes.
                    int sequence=nextSequence(category);
                    MainActivity.getRollManager().createFavorite(name,category,diceInput,sequence);
                }

                // Recording the category makes the next new favorite start with it, as
                // onCreateView pre-fills it.
                MainActivity.getAppPreferences().setMruCategory(category);
                MainActivity.hideKeyboard(getActivity(), getView());
                // close the dialog
                dismiss();
            }

        }
    }

    void replaceFavorite(Favorite existing) {
        // Reached from the overwrite prompt that saveFavorite opened after validating. It deletes
        // the clashing favorite first, then repeats saveFavorite's save steps with the current
        // field values.
        MainActivity.getRollManager().deleteFavorite(existing);
        String name = nameEditText.getText().toString();
        String category = categoryEditText.getText().toString();

        if(favorite!=null) {
            favorite.setName(name);
            favorite.setCategory(category);
            favorite.setInput(diceInput);
            MainActivity.getRollManager().modifyFavorite(favorite);
        }
        else {
            int sequence=nextSequence(category);
            MainActivity.getRollManager().createFavorite(name,category,diceInput,sequence);
        }

        MainActivity.getAppPreferences().setMruCategory(category);
        MainActivity.hideKeyboard(getActivity(), getView());
        dismiss();
    }

    /**
     * Takes the last listed favorite's sequence plus one, or 1 for an empty category. For example,
     * if the last entry has sequence 4, the result is 5.
     */
    private int nextSequence(String category) {
        int sequence=1;
        List<Favorite> list=MainActivity.getRollManager().getFavoritesByCategory(category);
        if(list.size()>0) {
            sequence=list.get(list.size()-1).getSequence()+1;
        }
        return sequence;
    }

    /**
     * Asks for confirmation only when something would be lost: edit mode compares with the stored
     * values, new mode checks for any entered text other than the pre-filled category.
     */
    final void discardChanges() {
        boolean changes=false;
        String message="";
        if(favorite!=null) {
            // The dice are compared through the button text, which setDiceInput and onCreateView
            // keep equal to diceInput.
            changes=!nameEditText.getText().toString().equals(favorite.getName()) || !categoryEditText.getText().toString().equals(favorite.getCategory()) || !diceButton.getText().toString().equals(favorite.getInput());
            if(changes) {
                message=getResources().getString(R.string.discard_changes_to_favorite);
            }
        }
        else {
            changes=nameEditText.getText().length()>0 || !categoryEditText.getText().toString().equals(MainActivity.getAppPreferences().getMruCategory()) || diceButton.getText().length()>0;
            if(changes) {
                message=getResources().getString(R.string.discard_new_favorite);
            }
        }
        // Answering yes runs DiscardChangesListener and closes the editor. Answering no runs
        // KeepEditingListener, which closes only the prompt.
        if(changes) {
            android.support.v4.app.FragmentManager fm=getActivity().getSupportFragmentManager();
            SimpleAlertDialog dialog=new SimpleAlertDialog();

            dialog.setNegativeListener(new KeepEditingListener(this, dialog));

            dialog.setPositiveListener(new DiscardChangesListener(this, dialog));

            dialog.setMessage(message);

            dialog.setNegativeText(getResources().getString(R.string.no));

            dialog.setPositiveText(getResources().getString(R.string.yes));

            dialog.show(fm,message);
        }
        else {
            // Nothing would be lost, so the dialog closes without asking.
            MainActivity.hideKeyboard(getActivity(), getView());
            dismiss();
        }
    }

    @Override
    public void setArguments(Bundle bundle) {
        // The values are read here because onCreateView later uses them to pick the mode and fill
        // the fields. A missing key leaves the current value unchanged.
        if(bundle.containsKey("input")) {
            diceInput=bundle.getString("input");
        }
        if(bundle.containsKey("favorite")) {
            favorite=(Favorite)bundle.getSerializable("favorite");
        }
        super.setArguments(bundle);
    }

    @Override
    public void onInput(String expression) {
        // An empty expression is ignored and the previous choice kept. A non-empty one also clears
        // the error that saveFavorite may have set on the dice button.
        if(expression.length()>0) {
            this.setDiceInput(expression);
            diceButton.setError(null);
        }
    }
}
