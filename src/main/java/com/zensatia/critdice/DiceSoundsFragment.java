/*
 * Full-screen dialog listing saved dice sounds in an expandable list grouped by type, with mute
 * and speak-results boxes and a floating add button. While its view exists it is registered with
 * the sound database, so adds, updates and deletes go straight into the adapter and expand the
 * affected group. Clicks on views tagged with a sound ask to confirm deletion. Add and edit open a
 * DiceSoundDialogFragment, and whether that dialog is showing is remembered across pause and
 * resume in a static flag.
 */
package com.zensatia.critdice;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;

import java.util.List;

public class DiceSoundsFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener, DiceSoundListener {
	private DiceSoundExpandableAdapter adapter;
	/**
	 * Static, so it outlives this fragment instance: onPause sets it while the sound dialog shows,
	 * and the next onResume consumes it by showing a fresh dialog.
	 */
	private static boolean reopenDialog = false;

	private TextView diceSoundsTextView;
	CheckBox muteCheckBox;
	CheckBox speakResultsCheckBox;
	ExpandableListView soundsListView;
	FloatingActionButton addButton;
	private View.OnClickListener addClickListener = new AddSoundClickListener(this);
	/**
	 * The last sound dialog opened from here; onPause checks it to decide whether to reopen on
	 * resume.
	 */
	private DiceSoundDialogFragment dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(STYLE_NORMAL, R.style.DialogTheme);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dice_sounds, container,	false);

		Toolbar mToolbar = (Toolbar) view.findViewById(R.id.toolbarSounds);
		if (mToolbar != null) {
			mToolbar.setNavigationOnClickListener(new BackClickListener(this));
			mToolbar.setTitle(getString(R.string.sounds));
		}
		
		// Grab UI elements
		diceSoundsTextView = (TextView) view.findViewById(R.id.textViewDiceSounds);
		muteCheckBox = (CheckBox) view.findViewById(R.id.checkBoxMute);
		speakResultsCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSpeakResults);
		soundsListView = (ExpandableListView) view.findViewById(R.id.expandableListViewDiceSounds);
		addButton = (FloatingActionButton) view.findViewById(R.id.floatingActionButtonAddDiceSound);

		muteCheckBox.setOnCheckedChangeListener(new MuteCheckedListener(this));
		// The listener is attached before setChecked, so if the saved value differs from the box's
		// initial state, MuteCheckedListener runs and hides the sound controls to match.
		muteCheckBox.setChecked(MainActivity.getAppPreferences().isMuted());
		speakResultsCheckBox.setOnCheckedChangeListener(new SpeakResultsCheckedListener(this));
		speakResultsCheckBox.setChecked(MainActivity.getAppPreferences().isSpeaking());
		
		// Sign up for notifications from the sound manager
		DiceSoundDatabase soundManager = MainActivity.getSoundManager();
		// Paired with removeListener in onDestroyView, so each view lifetime registers once.
		soundManager.addListener(this);
		
		// Populate the sound list
		List<DiceSound> diceSounds = soundManager.getAllSounds();
		adapter = new DiceSoundExpandableAdapter(this, getActivity(), diceSounds);
		soundsListView.setAdapter(adapter);

		addButton.attachToListView(soundsListView);

		addButton.setOnClickListener(addClickListener);

		// Expand the group of every type that has sounds
		for (CommandType type : MainActivity.getSoundManager().getSoundTypes()) {
			int groupPosition = adapter.indexOfType(type);
			soundsListView.expandGroup(groupPosition);
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		// Signed up again by the next onCreateView
		MainActivity.getSoundManager().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (reopenDialog) {
			android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();         
			// The reopened dialog gets no arguments and, unlike the add and edit paths, no
			// clearSavedState call.
			dialog = new DiceSoundDialogFragment();
			dialog.show(fm, "dice_sound");
			reopenDialog = false;
		}
	}

	@Override
	public void onPause() {
		// Remember dialog state when paused
		if ((dialog != null) && (dialog.isVisible())) {
			reopenDialog = true;
			dialog.dismiss();
		} else
			reopenDialog = false;
		super.onPause();
	}
	
	@Override
	public void onSoundAdded(DiceSound newSound) {
		adapter.addSound(newSound);
		int groupPosition = adapter.indexOfType(newSound.getDiceType());
		// A negative index is skipped, so no group is expanded for a type that has none.
		if (groupPosition >= 0)
			soundsListView.expandGroup(groupPosition, true);
	}

	@Override
	public void onSoundDeleted(DiceSound deletedSound) {
		adapter.removeSound(deletedSound);	
	}

	@Override
	public void onSoundUpdated(DiceSound updatedSound) {
		adapter.updateSound(updatedSound);	
		int groupPosition = adapter.indexOfType(updatedSound.getDiceType());
		if (groupPosition >= 0)
			soundsListView.expandGroup(groupPosition, true);
	}

	@Override
	public void onClick(View view) {
		// Views routed here must carry their DiceSound as the tag, or the cast throws.
		DiceSound sound = (DiceSound) view.getTag();
		showDeleteConfirmation(sound);
	}

	private void showDeleteConfirmation(DiceSound sound) {
		android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();         
		SimpleAlertDialog dialog = new SimpleAlertDialog();
		// Both buttons close the confirmation; only the positive one also deletes, and the list
		// then updates through onSoundDeleted.
		dialog.setNegativeListener(new DismissClickListener(this, dialog));
		dialog.setPositiveListener(new DeleteSoundClickListener(this, dialog, sound));

		String message = getResources().getString(R.string.delete_dice_sound);
		dialog.setMessage(message);
		dialog.setNegativeText(getResources().getString(R.string.cancel));
		dialog.setPositiveText(getResources().getString(R.string.delete));

		// The message text doubles as the fragment tag.
		dialog.show(fm, message);
	}

	final void showNewSoundDialog() {
		android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();         
		// Each add or edit stores a new instance in the dialog field, so onPause tracks the latest
		// one.
		dialog = new DiceSoundDialogFragment();
		dialog.clearSavedState();
		dialog.show(fm, "new_dice_sound");
	}

	private void showEditSoundDialog(DiceSound sound) {
		android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();         
		dialog = new DiceSoundDialogFragment();
		dialog.clearSavedState();
		Bundle bundle = new Bundle();
		// The dialog receives the sound to edit in its arguments under the "diceSound" key.
		bundle.putSerializable("diceSound", sound);
		dialog.setArguments(bundle);
		dialog.show(fm, "modify_dice_sound");
	}

	public void onEditSound(View view, DiceSound sound) {
		showEditSoundDialog(sound);
	}
}
