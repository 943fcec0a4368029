/*
 * Creates and migrates the app's SQLite database, which holds saved favorites and a table mapping
 * die results to sound files. The framework calls onCreate on a fresh install and onUpgrade when
 * the stored version is below the one given to the constructor. onCreate is also the reset path
 * when a migration throws.
 */
package com.zensatia.critdice;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CritDiceDbHelper extends SQLiteOpenHelper {
    public CritDiceDbHelper(Context context){
        // Raising this version number is what makes the framework run onUpgrade on existing
        // installs.
        super(context, "CritDice.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Favorites(" +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Name TEXT NOT NULL, " +
                "Category TEXT NOT NULL, " +
                "Commands BLOB NOT NULL, " +
                "Input  TEXT, " +
                "Tags  TEXT, " +
                "Sequence INTEGER);");

        db.execSQL("CREATE TABLE DiceSounds(" +
                "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "DiceType INTEGER, " +
                "DiceValue INTEGER, " +
                "SoundFile TEXT NOT NULL);");

        // One ContentValues object is reused; the second set of puts overwrites the same three
        // keys, so each insert writes its own row. The result is two rows for the d20 type: a 20
        // maps to the squishy sound and a 1 to the sigh sound.
        ContentValues defaults = new ContentValues();
        defaults.put("DiceType", CommandType.d20.Value);
        defaults.put("DiceValue", 20);
        defaults.put("SoundFile", "dice_sounds/squishy_1.mp3");
        db.insert("DiceSounds",null,defaults);

        defaults.put("DiceType", CommandType.d20.Value);
        defaults.put("DiceValue", 1);
        defaults.put("SoundFile", "dice_sounds/sigh_1.mp3");
        db.insert("DiceSounds",null,defaults);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Installs already at version 6 skip this block, and the successful path leaves DiceSounds
        // as it is.
        if(oldVersion < 6) {
            // rebuild the Favorites table with the new columns, keeping the existing rows
            try {
            db.execSQL("CREATE TABLE FavoritesBackup(" +
                    "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Name TEXT NOT NULL, " +
                    "Category TEXT NOT NULL, " +
                    "Commands BLOB NOT NULL);");

                db.execSQL("INSERT INTO FavoritesBackup SELECT _ID, Name, Category, Commands FROM Favorites");
                db.execSQL("DROP TABLE Favorites");

                db.execSQL("CREATE TABLE Favorites(" +
                        "_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "Name TEXT NOT NULL, " +
                        "Category TEXT NOT NULL, " +
                        "Commands BLOB NOT NULL, " +
                        "Input  TEXT, " +
                        "Tags  TEXT, " +
                        "Sequence INTEGER);");

                // Copied rows keep their _ID; Input and Tags become NULL and Sequence starts at 0
                // for each favorite.
                db.execSQL("INSERT INTO Favorites SELECT _ID, Name, Category, Commands, NULL, NULL, 0 FROM FavoritesBackup");
                db.execSQL("DROP TABLE FavoritesBackup");
            } catch(Exception e) {
                //something exploded, so we're going to nuke the database and let them use an empty one
                db.execSQL("DROP TABLE IF EXISTS Favorites");
                db.execSQL("DROP TABLE IF EXISTS DiceSounds");
                // Recreating both tables also reinserts the two default sound rows.
                onCreate(db);
            }
        }
    }
}
