/*
 * Stores dice sounds in the DiceSounds SQLite table and tells registered listeners after each
 * insert, update or delete. Each public operation opens the writable database, does its work, then
 * closes the helper in a finally block, so no connection stays open between calls. saveSound keeps
 * a single row per type and value by updating an existing match instead of inserting. Lookups over
 * several roll values try the highest value first and stop at the first match.
 */
package com.zensatia.critdice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DiceSoundDatabase {

	// Database fields
	private SQLiteDatabase database;
	private CritDiceDbHelper dbHelper;
	private List<DiceSoundListener> listeners = new ArrayList<>();
	/**
	 * Order matters: cursorToSound reads these columns by index 0 to 3.
	 */
	private String[] columns = {"_ID", "DiceType", "DiceValue", "SoundFile"};

	public DiceSoundDatabase(CritDiceDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	public void addListener(DiceSoundListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DiceSoundListener listener) {
		listeners.remove(listener);
	}
	
	private void notifyAdded(DiceSound added) {
		for (DiceSoundListener listener : listeners)
			listener.onSoundAdded(added);
	}
	
	private void notifyDeleted(DiceSound deleted) {
		for (DiceSoundListener listener : listeners)
			listener.onSoundDeleted(deleted);
	}

	private void notifyUpdated(DiceSound updated) {
		for (DiceSoundListener listener : listeners)
			listener.onSoundUpdated(updated);
	}
	
	/**
	 * Opening is lazy; a second call while the field is set reuses the same handle.
	 */
	private void openDatabase() {
		if (database == null)
			database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Nulling the field lets the next openDatabase fetch a fresh writable database, which nested
	 * calls such as saveSound after getSound rely on.
	 */
	private void closeDatabase() {
		if (database != null) {
			dbHelper.close();
			database = null;
		}
	}

	public void updateSound(DiceSound sound) {
		try {
			openDatabase();
			int type = sound.getDiceType().Value;
			int value = sound.getDiceValue();
			String encodedSoundFile = sound.getRawSoundFile();

			long id = sound.getId();

			ContentValues values = new ContentValues();
			values.put("DiceType", type);
			values.put("DiceValue", value);
			values.put("SoundFile", encodedSoundFile);

			String where = "_ID=?";
			// Locale.US keeps the id in ASCII digits whatever the device locale, so the bound
			// argument matches the stored _ID.
			String[] whereArgs = {String.format(Locale.US, "%d", id)};

			database.update("DiceSounds", values, where, whereArgs);
			// Listeners hear of the update only after the update call returns; any exception is
			// printed and swallowed, so callers get no failure signal.
			notifyUpdated(sound);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
	}
	
	/**
	 * Returns the inserted sound with its generated id, or null both when an existing row was
	 * updated instead and when the insert path throws.
	 */
	public DiceSound saveSound(CommandType type, int value, String encodedSoundFile) {
		DiceSound sound = null;

		try {
			DiceSound existingSound = getSound(type, value);
			if (existingSound != null) {
				// The existing row keeps its id and only its sound file changes, so listeners get
				// onSoundUpdated rather than onSoundAdded.
				existingSound.setRawSoundFile(encodedSoundFile);
				updateSound(existingSound);
				return null;
			}

			openDatabase();
			
			ContentValues values = new ContentValues();
			values.put("DiceType", type.Value);
			values.put("DiceValue", value);
			values.put("SoundFile", encodedSoundFile);

			// Insert the new row, returning the primary key value of the new row
			long newRowId = database.insert("DiceSounds", null, values);
			// The inserted row is re-read so the returned sound carries its generated _ID. If the
			// insert fails, cursorToSound on the empty cursor throws, the cursor is closed, the
			// exception is caught, and null is returned.
			Cursor cursor = database.query("DiceSounds",
					columns, "_ID = " + newRowId, null, null, null, null);

			try {
				cursor.moveToFirst();
				sound = cursorToSound(cursor);
			} finally {
				cursor.close();
			}
			notifyAdded(sound);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeDatabase();
		}
		return sound;
	}

	/**
	 * Unlike update and save, an exception here reaches the caller after the database is closed,
	 * and listeners are then not notified.
	 */
	public void deleteSound(DiceSound sound) {
		try {
			openDatabase();
			long id = sound.getId();
			database.delete("DiceSounds", "_ID = " + id, null);
			notifyDeleted(sound);
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Exact match on type and value; if several rows match, the first under the ORDER BY wins, and
	 * no match gives null.
	 */
	public DiceSound getSound(CommandType type, int value) {
		DiceSound sound = null;
		
		try {
			openDatabase();
			Cursor cursor = database.query("DiceSounds",
					columns,
					"DiceType=" + Integer.toString(type.Value) + " AND DiceValue=" + Integer.toString(value),
							null, null, null, "DiceType ASC, DiceValue DESC");

			cursor.moveToFirst();
			
			if (!cursor.isAfterLast())
				sound = cursorToSound(cursor);
			
			cursor.close();
		} finally {
			closeDatabase();
		}
		
		return sound;
	}
	
	/**
	 * Same lookup as getSound, but the type column is matched against the roll's sides command
	 * value instead of a CommandType.
	 */
	public DiceSound getSoundForDieType(DiceRoll roll, int value) {
		DiceSound sound = null;
		
		try {
			openDatabase();
			Cursor cursor = database.query("DiceSounds",
					columns,
					"DiceType=" + Integer.toString(roll.getSidesCommandValue()) + " AND DiceValue=" + Integer.toString(value),
							null, null, null, "DiceType ASC, DiceValue DESC");

			cursor.moveToFirst();
			
			if (!cursor.isAfterLast())
				sound = cursorToSound(cursor);
			
			cursor.close();
		} finally {
			closeDatabase();
		}
		
		return sound;
	}

	/**
	 * Example: rolls [3, 20, 7] are tried as 20, 7, 3, and if only 7 has a sound, the 7 sound is
	 * returned. An empty list gives null, and each try opens and closes the database again.
	 */
	public DiceSound getSoundForRolls(CommandType type, List<Integer> rollValues) {
		DiceSound sound = null;
		ArrayList<Integer> sortedValues = new ArrayList<Integer>();
		sortedValues.addAll(rollValues);
		Collections.sort(sortedValues);
		Collections.reverse(sortedValues);

		for (Integer value : sortedValues) {
			sound = getSound(type, value);
			if (sound != null)
				break;
		}

		return sound;
	}

	public DiceSound getSoundForDieRolls(DiceRoll roll, List<Integer> rollValues) {
		DiceSound sound = null;
		ArrayList<Integer> sortedValues = new ArrayList<Integer>();
		sortedValues.addAll(rollValues);
		Collections.sort(sortedValues);
		Collections.reverse(sortedValues);

		for (Integer value : sortedValues) {
			sound = getSoundForDieType(roll, value);
			if (sound != null)
				break;
		}

		return sound;
	}
	
	/**
	 * Rows come back grouped by type ascending and, within a type, by value descending; an empty
	 * table gives an empty list.
	 */
	public List<DiceSound> getAllSounds() {
		List<DiceSound> sounds = new ArrayList<DiceSound>();

		try {
			openDatabase();
			Cursor cursor = database.query("DiceSounds",	columns,
					null, null, null, null, "DiceType ASC, DiceValue DESC");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DiceSound sound = cursorToSound(cursor);
				sounds.add(sound);
				cursor.moveToNext();
			}

			cursor.close();
		} finally {
			closeDatabase();
		}
		
		return sounds;
	}

	/**
	 * Distinct types in first-seen order, which follows the ascending type order of getAllSounds.
	 */
	public List<CommandType> getSoundTypes() {
		List<CommandType> types = new ArrayList<>();

		for (DiceSound sound : getAllSounds()) {
			CommandType type = sound.getDiceType();
			if (!types.contains(type))
				types.add(type);
		}

		return types;
	}
	
	private DiceSound cursorToSound(Cursor cursor) {
		DiceSound sound= new DiceSound();
		sound.setId(cursor.getLong(0));
		// The stored type is used as an index into CommandType.values(), so the Value written on
		// save must equal the constant's ordinal for a row to read back as the same type.
		sound.setDiceType(CommandType.values()[cursor.getInt(1)]);
		sound.setDiceValue(cursor.getInt(2));
		sound.setRawSoundFile(cursor.getString(3));
		return sound;
	}
}
