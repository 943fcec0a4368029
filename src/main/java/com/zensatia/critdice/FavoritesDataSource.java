package com.zensatia.critdice;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and writes the Favorites table. Each public call opens the database itself and closes it
 * again in its finally block, so no call leaves it open.
 */
public class FavoritesDataSource {

	private SQLiteDatabase database;
	private CritDiceDbHelper dbHelper;
	private String[] columns = {
			"_ID",
			"Name",
			"Category",
			"Commands",
			"Input",
			"Sequence"
	};

	/**
	 * Listeners are called synchronously, in the order they were added.
	 */
	private List<FavoriteOrderListener> listeners;

	public FavoritesDataSource(CritDiceDbHelper helper) {
		listeners = new ArrayList<>();
		dbHelper = helper;
	}

	public void addListener(FavoriteOrderListener listener) {
		listeners.add(listener);
	}

	private void notifyCreated(Favorite favorite) {
		for (FavoriteOrderListener listener : listeners) {
			listener.onFavoriteCreated(favorite);
		}
	}

	private void notifyDeleted(Favorite favorite) {
		for (FavoriteOrderListener listener : listeners) {
			listener.onFavoriteDeleted(favorite);
		}
	}

	private void notifyModified(Favorite favorite) {
		for (FavoriteOrderListener listener : listeners) {
			listener.onFavoriteModified(favorite);
		}
	}

	/**
	 * Reuses the open handle, so a second open within the same call does not fetch another one.
	 */
	private void openDatabase() {
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Closes through the helper and clears the field, so the next openDatabase fetches a fresh
	 * handle.
	 */
	private void closeDatabase() {
		if (database != null) {
			dbHelper.close();
			database = null;
		}
	}

	/**
	 * Update a favorite and persist the change to the database.
	 *
	 * @param favorite The favorite to be modified.
	 */
	public void modifyFavorite(Favorite favorite) {
		// Errors are reported through setAppFlag, not thrown. Listeners are told only when the
		// update did not throw, even if no row matched the id.
		try {
			openDatabase();
			String name = favorite.getName();
			String category = favorite.getCategory();
			long id = favorite.getId();
			// Commands is always written as an empty blob, so after a modify the row is read back
			// from Input alone.
			byte[] commands = new byte[0];
			String input = favorite.getInput();
			int sequence = favorite.getSequence();
			ContentValues values = new ContentValues();
			values.put("Name", name);
			values.put("Category", category);
			values.put("Commands", commands);
			values.put("Input", input);
			values.put("Sequence", sequence);
			// Locale.US keeps the id in ASCII digits whatever the device locale is.
			String[] whereArgs = new String[]{String.format(Locale.US, "%d", id)};
			database.update("Favorites", values, "_ID=?", whereArgs);
			notifyModified(favorite);
		} catch (Exception e) {
			MainActivity.getInstance().setAppFlag("FavoritesDataSource.modifyFavorite : " + e.getMessage(), false);
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Swap sequence number of two favorites.
	 *
	 * @param f1 The first favorite to swap.
	 * @param f2 The second favorite to swap.
	 */
	public void swapSequence(Favorite f1, Favorite f2) {
		// Equal sequences would swap to the same values, so seq2 is bumped. For example, both at 3
		// gives f2 = 3 and f1 = 4.
		int seq1 = f1.getSequence();
		int seq2 = f2.getSequence();
		if (seq2 == seq1) {
			seq2++;
		}
		// f2 is written before f1, so listeners see f2's change first.
		f2.setSequence(seq1);
		modifyFavorite(f2);
		f1.setSequence(seq2);
		modifyFavorite(f1);
	}

	/**
	 * Create a new Favorite and persist it to the database.
	 *
	 * @param name     Name of the favorite.
	 * @param category Category of the favorite.
	 * @param input    Dice notation input.
	 * @param sequence Sort order in its category.
	 * @return The created favorite.
	 */
	public Favorite createFavorite(String name, String category, String input, int sequence) {
		// Stays null when any step throws. Listeners hear about the favorite only after its row
		// has been read back.
		Favorite result = null;
		try {
			openDatabase();
			ContentValues values = new ContentValues();
			values.put("Name", name);
			values.put("Category", category);
			values.put("Commands", new byte[0]);
			values.put("Input", input);
			values.put("Sequence", sequence);
			long insertId = database.insert("Favorites", null, values);
			Cursor cursor = database.query("Favorites",
					columns, "_ID = " + insertId, null, null, null, null);
			try {
				cursor.moveToFirst();
				result = cursorToFavorite(cursor);
			} finally {
				cursor.close();
			}
			notifyCreated(result);
		} catch (Exception e) {
			MainActivity.getInstance().setAppFlag("FavoritesDataSource.createFavorite : " + e.getMessage(), false);
		} finally {
			closeDatabase();
		}
		return result;
	}

	/**
	 * Permanently delete a Favorite from the managed data source.
	 *
	 * @param favorite The favorite to be deleted.
	 */
	public void deleteFavorite(Favorite favorite) {
		try {
			openDatabase();
			long id = favorite.getId();
			// Listeners are notified even when no row had this id.
			database.delete("Favorites", "_ID = " + id, null);
			notifyDeleted(favorite);
		} catch (SQLException e) {
			MainActivity.getInstance().setAppFlag("FavoritesDataSource.deleteFavorite : " + e.getMessage(), false);
		} finally {
			closeDatabase();
		}
	}

	/**
	 * Retrieve a Favorite from the managed data source using its name and category.
	 *
	 * @param name     Name of the favorite.
	 * @param category Category of the favorite.
	 * @return A favorite that matches the name and category, or null if no match is found.
	 */
	public Favorite getFavorite(String name, String category) {
		Favorite result = null;
		try {
			openDatabase();
			// Single quotes are doubled so that names such as "Rogue's Dagger" still match. Only
			// SQLException is caught, so a null name or category propagates after the finally
			// closes the database.
			Cursor cursor = database.query("Favorites", columns,
					"Name = '" + name.replace("'", "''")
							+ "' AND " + "Category" + " = '"
							+ category.replace("'", "''") + "'", null, null, null, null);
			// No matching row leaves the cursor after the last row, and the method returns null.
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				result = cursorToFavorite(cursor);
			}
			cursor.close();
		} catch (SQLException e) {
			MainActivity.getInstance().setAppFlag("FavoritesDataSource.getFavorite : " + e.getMessage(), false);
		} finally {
			closeDatabase();
		}
		return result;
	}

	/**
	 * Fetches all favorites with an input from the managed data source, giving a
	 * sequence number to those that have none.
	 *
	 * @return A list of the favorites.
	 */
	public List<Favorite> getAllFavorites() {
		List<Favorite> favorites = new ArrayList<>();
		List<Favorite> needsFix = new ArrayList<>();
		try {
			openDatabase();
			// The sort puts sequence 0 (unset) first within each category.
			Cursor cursor = database.query("Favorites", columns,
					null, null, null, null,
					"Category ASC, Sequence ASC, Name ASC");
			cursor.moveToFirst();
			// An unset row takes one past the last set sequence seen, and that value carries
			// across categories. For example, A: 0, 0, 2 and then B: 0 gives both A rows 1 and the
			// B row 3.
			int lastSequence = 1;
			while (!cursor.isAfterLast()) {
				Favorite favorite = cursorToFavorite(cursor);
				String input = favorite.getInput();
				if (favorite.getSequence() == 0) {
					favorite.setSequence(lastSequence);
					needsFix.add(favorite);
				} else {
					lastSequence = favorite.getSequence() + 1;
				}

				// Rows without input still get their sequence fixed, but they are not returned.
				if (input != null && input.length() > 0) {
					favorites.add(favorite);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLException e) {
			MainActivity.getInstance().setAppFlag("FavoritesDataSource.getAllFavorites : " + e.getMessage(), false);
		} finally {
			closeDatabase();
		}
		// Fixes run after the finally has closed the database, because modifyFavorite opens and
		// closes it itself and would close it under the open cursor.
		for (Favorite fave : needsFix) {
			modifyFavorite(fave);
		}

		return favorites;
	}

	/**
	 * Retrieves a list of all favorites in a given category.
	 *
	 * @param category The category from which to retrieve favorites.
	 * @return A List of all favorites in the given category.
	 */
	public List<Favorite> getFavoritesByCategory(String category) {
		List<Favorite> favorites = new ArrayList<>();
		try {
			openDatabase();
			// The category is filtered in Java rather than in SQL. A row with a null category
			// throws here, and that exception is not caught.
			Cursor cursor = database.query("Favorites", columns, null,
					null, null, null, "Category ASC, Sequence ASC, Name ASC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Favorite favorite = cursorToFavorite(cursor);
				if (favorite.getCategory().equals(category)) {
					String input = favorite.getInput();
					if (input != null && input.length() > 0) {
						favorites.add(favorite);
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLException e) {
			MainActivity.getInstance().setAppFlag("FavoritesDataSource.getAllFavorites : " + e.getMessage(), false);
		} finally {
			closeDatabase();
		}
		return favorites;
	}

	/**
	 * Categories appear in the Category ASC order of the favorites that have input. "Default" is
	 * returned when there are none. This may also persist sequence fixes through getAllFavorites.
	 */
	public List<String> getCategories() {
		List<String> result = new ArrayList<>();
		List<Favorite> favorites = getAllFavorites();

		for (Favorite f : favorites) {
			String c = f.getCategory();
			if (!result.contains(c)) {
				result.add(c);
			}
		}

		if (result.size() == 0) {
			result.add("Default");
		}

		return result;
	}

	/**
	 * Reads Favorite data from a cursor row and returns a new Favorite instance.
	 *
	 * @param cursor The cursor containing the Favorite data (at the Favorite row).
	 * @return A new Favorite instance based on the data in the cursor.
	 */
	private Favorite cursorToFavorite(Cursor cursor) {
		int idIndex = cursor.getColumnIndex("_ID");
		int nameIndex = cursor.getColumnIndex("Name");
		int categoryIndex = cursor.getColumnIndex("Category");
		int commandIndex = cursor.getColumnIndex("Commands");
		int inputIndex = cursor.getColumnIndex("Input");
		int sequenceIndex = cursor.getColumnIndex("Sequence");
		String input = cursor.getString(inputIndex);

		Favorite f = new Favorite();
		f.setId(cursor.getLong(idIndex));
		f.setName(cursor.getString(nameIndex));
		f.setCategory(cursor.getString(categoryIndex));
		f.setSequence(cursor.getInt(sequenceIndex));

		// without an input, fall back to the serialized command list
		if (input != null && input.length() > 0) {
			f.setInput(input);
		} else {
			// If the blob is null or fails to deserialize, input stays unset and the favorite is
			// still returned.
			byte[] commands = cursor.getBlob(commandIndex);

			if (commands != null) {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(commands);
					ObjectInputStream ois = new ObjectInputStream(bais);
					CommandList list = (CommandList) ois.readObject();
					f.setInput(list.toString());
				} catch (Exception e) {
					MainActivity.getInstance().setAppFlag("FavoritesDataSource.cursorToFavorite : " + e.getMessage(), false);
				}
			}
		}

		return f;
	}
}
