/*
 * Robolectric tests that drive the dice-sounds screen and the dice bag through the TestApp
 * helpers, reading results back through the static MainActivity getters for the sound manager,
 * preferences and history. Each test keeps its MainActivity in the activity field, because the
 * dialog lookups and delete() search for fragments on it. List contents are compared as strings
 * built by rows(), where a group header is just the die type and a sound row is "value file".
 * Playback is observed by collecting every ShadowMediaPlayer in a create listener that is
 * installed before the action under test.
 */
package com.zensatia.critdice;

import static com.zensatia.critdice.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.developerpaul123.filepickerlibrary.FilePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiceSoundsTest {
    /**
     * Set by openSounds() or start() at the top of each test; delete() and the fragment lookups
     * read it, so they only work after it is set.
     */
    private MainActivity activity;

    /**
     * Starts the app, chooses the Sounds row of the drawer and returns the fragment that appears,
     * keeping the activity for later lookups.
     */
    private DiceSoundsFragment openSounds() {
        activity = start();
        drawer(activity, R.string.sounds);
        return fragment(activity, DiceSoundsFragment.class);
    }

    /**
     * Reads only the children the expandable list has laid out, so rows in collapsed or
     * scrolled-off groups never appear. A child with the die-type view counts as a group header
     * and yields that text. Any other child yields its value and file joined by a space, for
     * example "20 squishy_1".
     */
    private static List<String> rows(DiceSoundsFragment sounds) {
        List<String> rows = new ArrayList<>();
        ExpandableListView list = (ExpandableListView) view(sounds, R.id.expandableListViewDiceSounds);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView type = (TextView) row.findViewById(R.id.textViewDiceType);
            TextView value = (TextView) row.findViewById(R.id.textViewDiceValue);
            TextView file = (TextView) row.findViewById(R.id.textViewDiceSoundFile);
            // A child without the type view is taken to be a sound row, which carries both the
            // value and the file views.
            rows.add(type != null ? type.getText().toString() : value.getText() + " " + file.getText());
        }
        return rows;
    }

    /**
     * Linear scan that compares each adapter item's toString() with the name and returns the first
     * match. It returns -1 when nothing matches, which the tests use to assert that a file is
     * absent.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the delete button of a list row and answers the prompt with the given button. */
    private void delete(ExpandableListView list, int row, int answer) {
        list.getChildAt(row).findViewById(R.id.imageButtonDiceSoundMenu).performClick();
        // Runs pending main-thread work so the confirmation dialog is showing before it is looked
        // up and answered.
        idle();
        tap(fragment(activity, SimpleAlertDialog.class), answer);
    }

    /**
     * Sets type, value and file as a user would. The type spinner is matched by identity against
     * the enum constant. The value spinner is indexed at value - 1, so it expects items that start
     * at 1 and rise by one; for example, value 20 selects position 19. The file is found by its
     * display name and clicked with performItemClick so the list's item-click listener runs.
     */
    private static void pick(DiceSoundDialogFragment editor, CommandType type, int value, String file) {
        Spinner types = (Spinner) view(editor, R.id.spinnerDiceType);
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i) == type) {
                types.setSelection(i);
            }
        }
        // Lets pending work from the type selection finish before the value spinner is set.
        idle();
        ((Spinner) view(editor, R.id.spinnerRollValue)).setSelection(value - 1);
        ListView files = (ListView) view(editor, R.id.listViewSoundFile);
        int position = position(files, file);
        files.performItemClick(files.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void newInstallListsTheSeededSoundsAndMuteHidesTheRest() {
        DiceSoundsFragment sounds = openSounds();
        // The header comes first, then its sounds, with value 20 listed before value 1.
        assertEquals(java.util.Arrays.asList("d20", "20 squishy_1", "1 sigh_1"), rows(sounds));
        tap(sounds, R.id.checkBoxSpeakResults);
        assertTrue(MainActivity.getAppPreferences().isSpeaking());
        tap(sounds, R.id.checkBoxMute);
        assertTrue(MainActivity.getAppPreferences().isMuted());
        assertEquals(View.GONE, view(sounds, R.id.checkBoxSpeakResults).getVisibility());
        assertEquals(View.GONE, view(sounds, R.id.expandableListViewDiceSounds).getVisibility());
        assertEquals(View.GONE, view(sounds, R.id.floatingActionButtonAddDiceSound).getVisibility());
        tap(sounds, R.id.checkBoxMute);
        assertEquals(View.VISIBLE, view(sounds, R.id.floatingActionButtonAddDiceSound).getVisibility());
    }

    @Test
    public void addsASoundThatPlaysWhenChecked() {
        DiceSoundsFragment sounds = openSounds();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records every player created from this point on, so the last one is the preview started
        // by choosing a file.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        tap(sounds, R.id.floatingActionButtonAddDiceSound);
        DiceSoundDialogFragment editor = fragment(activity, DiceSoundDialogFragment.class);
        ListView files = (ListView) view(editor, R.id.listViewSoundFile);
        assertTrue(position(files, "roll_dice_1") >= 0);
        pick(editor, CommandType.d6, 6, "sigh_1");
        // Choosing a file in the editor starts playback of that file straight away.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        tap(editor, R.id.buttonSave);

        DiceSound added = MainActivity.getSoundManager().getSound(CommandType.d6, 6);
        // The stored path is "dice_sounds/" + name + ".mp3", while the list shows only the bare
        // name.
        assertEquals("dice_sounds/sigh_1.mp3", added.getRawSoundFile());
        assertTrue(rows(sounds).contains("6 sigh_1"));
        assertTrue(rows(sounds).contains("d6"));
    }

    @Test
    public void aFourthSoundNeedsTheUpgrade() {
        DiceSoundsFragment sounds = openSounds();
        MainActivity.getSoundManager().saveSound(CommandType.d4, 4, "dice_sounds/sigh_1.mp3");
        tap(sounds, R.id.floatingActionButtonAddDiceSound);
        assertNull(fragment(activity, DiceSoundDialogFragment.class));
        UpgradeDialogFragment upgrade = fragment(activity, UpgradeDialogFragment.class);
        assertEquals(activity.getString(R.string.limited_sounds), text(upgrade, R.id.textViewUpgradeMessage));
    }

    @Test
    public void editsASoundAndAsksBeforeDiscarding() {
        DiceSoundsFragment sounds = openSounds();
        ExpandableListView list = (ExpandableListView) view(sounds, R.id.expandableListViewDiceSounds);
        // Child 0 is the d20 header, so child 1 is the first sound under it, the one on 20.
        list.getChildAt(1).findViewById(R.id.cardViewSound).performClick();
        idle();
        DiceSoundDialogFragment editor = fragment(activity, DiceSoundDialogFragment.class);
        assertEquals(CommandType.d20, ((Spinner) view(editor, R.id.spinnerDiceType)).getSelectedItem());
        assertEquals(20, ((Spinner) view(editor, R.id.spinnerRollValue)).getSelectedItem());
        // Cancelling an editor with no changes closes it with no prompt.
        tap(editor, R.id.buttonCancel);
        assertNull(fragment(activity, SimpleAlertDialog.class));
        assertNull(fragment(activity, DiceSoundDialogFragment.class));

        list.getChildAt(1).findViewById(R.id.cardViewSound).performClick();
        idle();
        editor = fragment(activity, DiceSoundDialogFragment.class);
        // Another file alone is a change too.
        pick(editor, CommandType.d20, 20, "roll_dice_1");
        tap(editor, R.id.buttonCancel);
        // Answering the discard prompt negatively keeps the editor open with its choices.
        tap(fragment(activity, SimpleAlertDialog.class), R.id.buttonNegative);
        pick(editor, CommandType.d20, 19, "roll_dice_1");
        tap(editor, R.id.buttonCancel);
        tap(fragment(activity, SimpleAlertDialog.class), R.id.buttonNegative);
        assertNotNull(fragment(activity, DiceSoundDialogFragment.class));
        // Saving an edit that changed the value moves the sound: 19 now has it and 20 has none.
        tap(editor, R.id.buttonSave);
        assertEquals("dice_sounds/roll_dice_1.mp3", MainActivity.getSoundManager().getSound(CommandType.d20, 19).getRawSoundFile());
        assertNull(MainActivity.getSoundManager().getSound(CommandType.d20, 20));
        assertTrue(rows(sounds).contains("19 roll_dice_1"));
    }

    @Test
    public void deletesASoundAfterAsking() {
        DiceSoundsFragment sounds = openSounds();
        ExpandableListView list = (ExpandableListView) view(sounds, R.id.expandableListViewDiceSounds);
        // Row 2 is "1 sigh_1"; the negative answer leaves both seeded sounds in place.
        delete(list, 2, R.id.buttonNegative);
        assertEquals(2, MainActivity.getSoundManager().getAllSounds().size());
        delete(list, 2, R.id.buttonPositive);
        assertNull(MainActivity.getSoundManager().getSound(CommandType.d20, 1));
        assertEquals(java.util.Arrays.asList("d20", "20 squishy_1"), rows(sounds));
    }

    @Test
    public void aSoundAddedToAnEmptiedTypeShowsAtOnce() {
        DiceSoundsFragment sounds = openSounds();
        ExpandableListView list = (ExpandableListView) view(sounds, R.id.expandableListViewDiceSounds);
        // After each delete the next sound moves up into row 1, so two passes remove both seeded
        // sounds and the d20 header with them.
        for (int i = 0; i < 2; i++) {
            delete(list, 1, R.id.buttonPositive);
        }
        assertTrue(rows(sounds).isEmpty());
        tap(sounds, R.id.floatingActionButtonAddDiceSound);
        DiceSoundDialogFragment editor = fragment(activity, DiceSoundDialogFragment.class);
        pick(editor, CommandType.d20, 20, "sigh_1");
        tap(editor, R.id.buttonSave);
        // A sound saved into a type that has no sounds shows its header and row without reopening
        // the screen.
        assertEquals(java.util.Arrays.asList("d20", "20 sigh_1"), rows(sounds));
    }

    @Test
    public void aTypeEmptiedByAnEditShowsItsNextSound() {
        DiceSoundsFragment sounds = openSounds();
        ExpandableListView list = (ExpandableListView) view(sounds, R.id.expandableListViewDiceSounds);
        // Removing d20/1 leaves d20/20 as the group's only sound; the edit below moves it to d12,
        // which empties the d20 group.
        delete(list, 2, R.id.buttonPositive);
        list.getChildAt(1).findViewById(R.id.cardViewSound).performClick();
        idle();
        DiceSoundDialogFragment editor = fragment(activity, DiceSoundDialogFragment.class);
        pick(editor, CommandType.d12, 12, "squishy_1");
        tap(editor, R.id.buttonSave);
        MainActivity.getSoundManager().saveSound(CommandType.d20, 20, "dice_sounds/sigh_1.mp3");
        // The list is checked only after pending main-thread work has run, following a save made
        // directly through the sound manager rather than the editor.
        idle();
        assertEquals(java.util.Arrays.asList("d12", "12 squishy_1", "d20", "20 sigh_1"), rows(sounds));
    }

    @Test
    public void chosenFolderIsSavedAndItsSoundsListed() throws Exception {
        DiceSoundsFragment sounds = openSounds();
        tap(sounds, R.id.floatingActionButtonAddDiceSound);
        tap(fragment(activity, DiceSoundDialogFragment.class), R.id.buttonChooseSoundFolder);
        // The choose-folder button starts FilePickerActivity for a result; that intent is reused
        // below to send the reply.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());

        // The folder holds one file with an upper-case .MP3 extension and one text file, so the
        // listing must match the extension whatever its case and skip other files.
        File folder = new File(activity.getCacheDir(), "my_sounds");
        folder.mkdirs();
        new File(folder, "Gong.MP3").createNewFile();
        new File(folder, "notes.txt").createNewFile();
        // The reply is delivered while the activity is paused, then the activity is resumed, the
        // same order as returning from another app.
        TestApp.controller.pause();
        // The picker's reply carries the chosen folder in the "fileExtraPath" extra.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("fileExtraPath", folder.getPath()));
        TestApp.controller.resume();
        idle();
        assertEquals(folder.getPath(), MainActivity.getAppPreferences().getSoundFolder());
        assertNotNull(fragment(activity, DiceSoundsFragment.class));

        // The sounds dialog opened again, and with it the sound editor that was open.
        ListView files = (ListView) view(fragment(activity, DiceSoundDialogFragment.class), R.id.listViewSoundFile);
        assertTrue(position(files, "Gong") >= 0);
        assertEquals(-1, position(files, "notes"));
    }

    @Test
    public void aRollPlaysItsSoundsAndSpeaksTheTotal() {
        activity = start();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DiceBagFragment bag = fragment(activity, DiceBagFragment.class);
        // A hundred d20s show a 20 or a 1, both of which have a seeded sound.
        tap(bag, R.id.buttonClear, R.id.button1, R.id.button0, R.id.button0, R.id.buttonD20, R.id.buttonRoll);
        // Two players for a hundred dice means one player per seeded face that appears, not one
        // per die.
        assertEquals(2, players.size());

        MainActivity.getAppPreferences().setSpeaking(true);
        players.clear();
        tap(bag, R.id.buttonClear, R.id.buttonD6, R.id.buttonRoll);
        assertEquals(1, players.size());
        // Speech is checked only after a second of main-looper time has passed; the spoken text
        // must equal the result summary shown in the popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(popupText(R.id.textViewResultSummary), shadowOf(activity.getTts()).getLastSpokenText());

        MainActivity.getAppPreferences().setMuted(true);
        players.clear();
        // With mute on, a repeat roll creates no player at all.
        tap(bag, R.id.buttonRoll);
        assertEquals(0, players.size());
    }

    @Test
    public void keepAndPenetratingRollsPlayTheSoundsOfTheirDice() {
        // Started with "elite" so the advanced dice bag on page 1 can be used.
        activity = start("elite");
        // Giving both faces of a d2 a sound means any d2 result has a sound to play.
        MainActivity.getSoundManager().saveSound(CommandType.d2, 1, "dice_sounds/sigh_1.mp3");
        MainActivity.getSoundManager().saveSound(CommandType.d2, 2, "dice_sounds/squishy_1.mp3");
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        page(activity, 1);
        AdvancedDiceBagFragment bag = fragment(activity, AdvancedDiceBagFragment.class);
        // Two d2s, keep the highest one; the input must read "2d2h1".
        tap(bag, R.id.buttonClear, R.id.button2, R.id.buttonD2, R.id.buttonKeepHighest, R.id.button1, R.id.buttonRoll);
        assertEquals("2d2h1", text(bag, R.id.textViewInput));
        // Both faces of a d2 have a sound, so the kept die always has one.
        RollResult result = MainActivity.getHistoryDataSource().getHistory().get(0).getResult();
        // With one die kept, the total is that die's face, so a total of 2 maps to squishy_1 and a
        // total of 1 maps to sigh_1.
        assertEquals(result.getTotal() == 2 ? "dice_sounds/squishy_1.mp3" : "dice_sounds/sigh_1.mp3", result.getSoundPath());
        assertEquals(2, players.size());

        tap(bag, R.id.buttonClear, R.id.buttonD2, R.id.buttonPenetrate);
        // A penetrating roll's first die shows 1 or 2, which have sounds too.
        for (int i = 0; i < 20; i++) {
            tap(bag, R.id.buttonRoll);
            assertNotEquals("", MainActivity.getHistoryDataSource().getHistory().get(0).getResult().getSoundPath());
        }
    }
}
