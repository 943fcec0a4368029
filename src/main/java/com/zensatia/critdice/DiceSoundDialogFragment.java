/*
 * Dialog for creating or editing one dice sound mapping: the user picks a die type, a roll value
 * and a sound file, then saves through MainActivity's sound manager. setArguments sets
 * editingSound from the "diceSound" argument, which onCreateView uses to preselect type, value and
 * matching file; without it the dialog starts as a new sound on d20 with value 1. The sound list
 * merges bundled assets, the sound manager's stored sounds and files from the configured folder.
 * Static fields carry the selection from onDestroyView into the next onCreateView, and saving,
 * discarding or closing without changes clears pendingRestore so a later dialog starts fresh.
 */
package com.zensatia.critdice;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiceSoundDialogFragment extends android.support.v4.app.DialogFragment {
    private ListView soundListView;
    private Spinner diceTypeSpinner;
    private Spinner diceValueSpinner;
    private ArrayAdapter<CommandType> diceTypeAdapter;
    private ArrayAdapter<Integer> diceValueAdapter;
    /**
     * Package-visible so SoundSelectionListener can look up the sound at a checked position.
     */
    SingleChoiceAdapter<DiceSound> soundAdapter;
    private Button saveButton;
    private Button cancelButton;
    private Button chooseFolderButton;
    private DiceSound editingSound;
    /**
     * Row last checked in the sound list, kept by SoundSelectionListener so it can stop the
     * previous sound before playing a new one; -1 means none yet.
     */
    int selectedPosition = -1;

    // State kept across view recreation, restored on the next onCreateView
    static boolean pendingRestore = false;
    /**
     * Written by onDestroyView and read by onCreateView only while pendingRestore is set.
     */
    private static CommandType savedDiceType;
    private static int savedDiceValue;
    private static int savedCheckedPosition;
    /**
     * The sound being edited at teardown, so a recreated view stays in edit mode instead of
     * turning into a new sound.
     */
    private static DiceSound savedSound;

    /**
     * One shared listener for the toolbar's save menu; a click returns saveSound's result, which
     * is false when no file is checked.
     */
    private Toolbar.OnMenuItemClickListener menuItemListener = new MenuItemClickListener(this);

    /**
     * After this the next onCreateView uses editingSound or the defaults; the other saved fields
     * keep their values but are ignored while pendingRestore is false.
     */
    public void clearSavedState() {
        pendingRestore = false;
        savedSound = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because DialogFragment reads the style when it later creates its dialog.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dice_sound, container, false);
        diceTypeSpinner = (Spinner) view.findViewById(R.id.spinnerDiceType);
        diceValueSpinner = (Spinner) view.findViewById(R.id.spinnerRollValue);
        soundListView = (ListView) view.findViewById(R.id.listViewSoundFile);
        // Die types listed largest first; this order defines the spinner positions, and
        // getPosition maps a CommandType back to its row.
        List<CommandType> typeList = new ArrayList<>();
        typeList.add(CommandType.d100);
        typeList.add(CommandType.d20);
        typeList.add(CommandType.d12);
        typeList.add(CommandType.d10);
        typeList.add(CommandType.d8);
        typeList.add(CommandType.d6);
        typeList.add(CommandType.d4);
        typeList.add(CommandType.d3);
        typeList.add(CommandType.d2);
        diceTypeAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_spinner_item, typeList);
        diceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        diceTypeSpinner.setAdapter(diceTypeAdapter);
        // Starts with 1..100 so any saved or edited value can be selected before the type listener
        // trims the list; position p always holds value p + 1.
        List<Integer> diceValueList = new ArrayList<>();
        for (int i = 1; i <= 100; ++i) {
            diceValueList.add(i);
        }
        diceValueAdapter = new ArrayAdapter<Integer>(view.getContext(), android.R.layout.simple_spinner_item, diceValueList);
        diceValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        diceValueSpinner.setAdapter(diceValueAdapter);
        // Selecting a type rebuilds the value list through updateValueSpinner; the root view is
        // passed only for its context.
        diceTypeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, view));
        AssetManager manager = this.getActivity().getAssets();
        List<DiceSound> sounds = new ArrayList<>();
        List<String> fileNames = new ArrayList<String>();
        // Sources are merged in order: bundled assets, sounds already stored by the sound manager,
        // then files in the chosen folder. A file is skipped when its formatted name is already in
        // fileNames, so the earlier source wins; for example, an asset and a folder file with the
        // same formatted name keep only the asset.
        try {
            String[] files = manager.list("dice_sounds");
            for (String fileName : files) {
                DiceSound sound = new DiceSound();
                // Asset entries get the "dice_sounds/" prefix so the stored path is relative to
                // the asset root.
                sound.setRawSoundFile("dice_sounds/" + fileName);
                String formattedSoundFileName = sound.getFormattedSoundFile();
                if (!fileNames.contains(formattedSoundFileName)) {
                    sounds.add(sound);
                    fileNames.add(formattedSoundFileName);
                }
            }
            List<DiceSound> customSounds = MainActivity.getSoundManager().getAllSounds();
            for (DiceSound sound : customSounds) {
                // Only the file path is copied into a new DiceSound; the stored sound's dice type
                // and value are not carried into this list.
                DiceSound newSound = new DiceSound();
                newSound.setRawSoundFile(sound.getRawSoundFile());
                String formattedSoundFileName = newSound.getFormattedSoundFile();
                if (!fileNames.contains(formattedSoundFileName)) {
                    sounds.add(newSound);
                    fileNames.add(formattedSoundFileName);
                }
            }
            AppSettings preferences = MainActivity.getAppPreferences();
            String soundsDirectory = preferences.getSoundFolder();
            // An empty folder setting means no folder was chosen, so only assets and stored sounds
            // are listed.
            if (soundsDirectory.length() > 0) {
                File folder = new File(soundsDirectory);
                SoundFileFilter fileFilter = new SoundFileFilter();
                File[] soundFiles = folder.listFiles(fileFilter);
                for (File sound : soundFiles) {
                    DiceSound newSound = new DiceSound();
                    // Stores the canonical path; editingSound's file is later matched against
                    // these paths by exact string equality.
                    newSound.setRawSoundFile(sound.getCanonicalPath());
                    String formattedSoundFileName = newSound.getFormattedSoundFile();
                    if (!fileNames.contains(formattedSoundFileName)) {
                        sounds.add(newSound);
                        fileNames.add(formattedSoundFileName);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while listing assets, reading the folder or resolving a path is
            // printed, and the dialog goes on with the sounds gathered so far.
            e.printStackTrace();
        }
        // Sorted by DiceSound's natural order before any position is computed, so every position
        // below indexes the sorted list.
        Collections.sort(sounds);
        soundAdapter = new SingleChoiceAdapter<>(getActivity(), sounds);
        soundListView.setAdapter(soundAdapter);
        soundAdapter.addListener(new SoundSelectionListener(this));
        // Defaults for a new sound: d20, value 1, no row checked.
        CommandType selectedType = CommandType.d20;
        int selectedValue = 1;
        int selectedPosition = -1;
        // A pending restore takes priority over editingSound and is consumed here, so only one
        // recreation uses it.
        if (pendingRestore) {
            pendingRestore = false;
            selectedType = savedDiceType;
            selectedValue = savedDiceValue;
            selectedPosition = savedCheckedPosition;
            editingSound = savedSound;
        }
        else if (editingSound != null) {
            selectedType = editingSound.getDiceType();
            selectedValue = editingSound.getDiceValue();
            // Finds the row whose raw file equals the edited sound's; if none matches, no row is
            // checked.
            for (int i = 0; i < sounds.size(); ++i) {
                DiceSound sound = sounds.get(i);
                if (sound.getRawSoundFile().equals(editingSound.getRawSoundFile())) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        if (selectedPosition >= 0) {
            soundListView.setItemChecked(selectedPosition, true);
            // Scrolls the list so the checked row is visible.
            soundListView.setSelection(selectedPosition);
        }
        diceTypeSpinner.setSelection(diceTypeAdapter.getPosition(selectedType));
        // The value position comes from the adapter; since the list starts at 1, value v is found
        // at position v - 1.
        diceValueSpinner.setSelection(diceValueAdapter.getPosition(selectedValue));
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbarDiceSound);
        // The toolbar, save button and cancel button may be absent from the inflated layout, so
        // each is checked before use; the folder button is used without a check.
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new DiceSoundNavigationClickListener(this));
            toolbar.setOnMenuItemClickListener(menuItemListener);
            // The title reflects edit mode, which includes a sound restored from savedSound.
            if (editingSound != null) {
                toolbar.setTitle(R.string.modify_dice_sound);
            }
            else {
                toolbar.setTitle(R.string.new_dice_sound);
            }
            toolbar.inflateMenu(R.menu.menu_save);
        }

        saveButton = (Button)view.findViewById(R.id.buttonSave);
        cancelButton = (Button)view.findViewById(R.id.buttonCancel);
        chooseFolderButton = (Button)view.findViewById(R.id.buttonChooseSoundFolder);
        chooseFolderButton.setOnClickListener(new ChooseFolderClickListener(this));

        if (saveButton != null) {
            saveButton.setOnClickListener(new DiceSoundSaveClickListener(this));
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new CancelButtonClickListener(this));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Remember the current selection so the recreated view can restore it
        pendingRestore = true;
        // Captured before super.onDestroyView, while the list and spinners still hold the user's
        // choices.
        savedCheckedPosition = soundListView.getCheckedItemPosition();
        savedDiceType = (CommandType)diceTypeSpinner.getSelectedItem();
        // Stores position + 1, which is the value itself because every value list starts at 1;
        // e.g. position 5 saves 6.
        savedDiceValue = diceValueSpinner.getSelectedItemPosition() + 1;
        savedSound = editingSound;
        super.onDestroyView();
    }

    @Override
    public void setArguments(Bundle arguments) {
        // New arguments mean a new dialog, so any saved state from an earlier view is ignored.
        pendingRestore = false;
        if (arguments != null) {
            // Without a "diceSound" entry editingSound keeps its current value, null on a new
            // fragment, so the dialog creates a new sound.
            if (arguments.containsKey("diceSound")) {
                editingSound = (DiceSound)arguments.getSerializable("diceSound");
            }
        }
        super.setArguments(arguments);
    }

    /**
     * Returns false and leaves the dialog open when no file row is checked. Otherwise an edit
     * updates editingSound in place and passes it to updateSound, while a new sound is saved from
     * its parts; the value is position + 1, e.g. position 19 on a d20 gives 20.
     */
    final boolean saveSound() {
        int pos = soundListView.getCheckedItemPosition();
        if (pos >= 0) {
            CommandType diceType = (CommandType)diceTypeSpinner.getSelectedItem();
            int diceValue = diceValueSpinner.getSelectedItemPosition() + 1;
            DiceSound sound = (DiceSound) soundListView.getItemAtPosition(pos);
            String soundFile = sound.getRawSoundFile();
            if (editingSound != null) {
                editingSound.setDiceType(diceType);
                editingSound.setDiceValue(diceValue);
                editingSound.setRawSoundFile(soundFile);
                MainActivity.getSoundManager().updateSound(editingSound);
            }
            else {
                MainActivity.getSoundManager().saveSound(diceType, diceValue, soundFile);
            }
            dismiss();
            pendingRestore = false;
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the value list as 1..max for the selected die and keeps the old position only if it
     * still fits: value 15 (position 14) becomes 1 after switching to d12, while value 5 stays 5.
     * Types outside the switch get 100 values.
     */
    void updateValueSpinner(View view) {
        CommandType dieType = (CommandType)diceTypeSpinner.getItemAtPosition(diceTypeSpinner.getSelectedItemPosition());
        int currentPosition = diceValueSpinner.getSelectedItemPosition();
        List<Integer> diceValueList = new ArrayList<>();
        int maxValue;
        switch (dieType) {
            case d100:
                maxValue = 100;
                break;
            case d20:
                maxValue = 20;
                break;
            case d12:
                maxValue = 12;
                break;
            case d10:
                maxValue = 10;
                break;
            case d8:
                maxValue = 8;
                break;
            case d6:
                maxValue = 6;
                break;
            case d4:
                maxValue = 4;
                break;
            case d3:
                maxValue = 3;
                break;
            case d2:
                maxValue = 2;
                break;
            default:
                maxValue = 100;
                break;
        }
        for (int i = 1; i <= maxValue; ++i) {
            diceValueList.add(i);
        }
        // The view argument only supplies the context for the new adapter.
        diceValueAdapter = new ArrayAdapter<Integer>(view.getContext(), android.R.layout.simple_spinner_item, diceValueList);
        diceValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        diceValueSpinner.setAdapter(diceValueAdapter);
        if (currentPosition < maxValue) {
            diceValueSpinner.setSelection(currentPosition);
        }
        else {
            diceValueSpinner.setSelection(0);
        }
    }

    /**
     * Closes at once when type, value and the checked row's file match editingSound (or no row is
     * checked); otherwise asks first. A new sound always asks, even if nothing was picked.
     */
    final void confirmClose() {
        String confirmationMessage = "";
        boolean needConfirmation = true;
        if (editingSound != null) {
            // Compares by adapter positions, so the value is matched at position v - 1 of the
            // current, possibly trimmed, value list; an unchecked file row counts as unchanged.
            if (diceTypeSpinner.getSelectedItemPosition() == diceTypeAdapter.getPosition(editingSound.getDiceType()) &&
                    diceValueSpinner.getSelectedItemPosition() == diceValueAdapter.getPosition(editingSound.getDiceValue()) &&
                    (soundListView.getCheckedItemPosition() < 0 ||
                            soundAdapter.getItem(soundListView.getCheckedItemPosition()).getRawSoundFile().equals(editingSound.getRawSoundFile()))) {
                confirmationMessage = "";
                needConfirmation = false;
            }
            else {
                confirmationMessage = getResources().getString(R.string.discard_changes_to_dice_sound);
            }
        }
        else {
            confirmationMessage = getResources().getString(R.string.discard_new_dice_sound);
        }
        if (needConfirmation) {
            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            SimpleAlertDialog fragment = new SimpleAlertDialog();
            // No closes only the alert and keeps editing; Yes closes the alert and this dialog
            // through DiscardClickListener.
            fragment.setNegativeListener(new KeepEditingClickListener(this, fragment));
            fragment.setPositiveListener(new DiscardClickListener(this,fragment));
            fragment.setMessage(confirmationMessage);
            fragment.setNegativeText(getResources().getString(R.string.no));
            fragment.setPositiveText(getResources().getString(R.string.yes));
            // The message text also serves as the fragment tag.
            fragment.show(fm, confirmationMessage);
        }
        else {
            // Nothing changed, so the dialog closes without asking.
            this.dismiss();
            pendingRestore = false;
        }
    }

}
