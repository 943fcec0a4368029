/*
 * Callbacks that DiceSoundDatabase fires after each add, delete or update.
 */
package com.zensatia.critdice;

public interface DiceSoundListener {
	void onSoundAdded(DiceSound newSound);
	void onSoundDeleted(DiceSound deletedSound);
	void onSoundUpdated(DiceSound updatedSound);
}
