/*
 * Keeps every notification sound in one shared instance and persists all their settings as a
 * single property, "sound_config". Each NotificationSound receives the configs list when it is
 * constructed, and getConfigs, load and save all work from that list in its order. Saving joins
 * the settings string of each sound with "@". Loading splits on "@", parses each record with
 * PropertyMap2 and hands it to the sound whose id matches.
 */
package app.sound2;

import java.util.Hashtable;

import app.core.PropertyManager;
import app.sound.NotificationSound;
import app.sound.SoundOptions;
import java.util.StringTokenizer;
import app.util.Logger2;
import app.util.ObjectList;
import app.util.PropertyMap2;
import app.util.OptionSpec;

import shared.onyx.lang.StringTable;

public class SoundManager {
	public static SoundManager instance = new SoundManager();

	// Data ---------------------------------------------------------------------------
	private ObjectList configs = new ObjectList();
	/**
	 * Field initialisers run before the constructor body, so these three sounds come first in
	 * configs, followed by the alarm sound and the turn sounds in the order they are created.
	 */
	public NotificationSound standardSound = new NotificationSound(configs,
			StringTable.gpsSignalAvailable, StringTable.gpsSignalAvailableTemp,
			false, new SoundOptions("Standard"), true);
	
	public NotificationSound importantSound = new NotificationSound(configs,
			StringTable.gpsSignalLost, StringTable.gpsLostSoundHint,
			false, new SoundOptions("Wichtig"), true);
	
	public NotificationSound urgentSound = new NotificationSound(configs,
			StringTable.trackLost, StringTable.deviationWarning, true,
			new SoundOptions("Wichtig"), true);
	
	public NotificationSound turnLeftSound;
	public NotificationSound turnRightSound;
	public NotificationSound turnLeftSound1;
	public NotificationSound turnLeftSound2;
	public NotificationSound turnRightSound1;
	public NotificationSound turnRightSound2;

	public SoundManager() {
		// This alarm sound is kept in no field, so it is reached only through getConfigs, for
		// example by the settings view.
		new NotificationSound(configs,
				StringTable.nmsReceivedAlert, StringTable.newNmsSoundHint,
				true, new SoundOptions("Alarm"), true);

		// Each turn sound gets a default file under SoundOptions.NO_KEY plus a separate file under
		// the key "de".
		turnLeftSound = new NotificationSound(configs,
				StringTable.turnLeft, StringTable.turnLeftHint, true,
				new SoundOptions(
						new SoundOptions.Entry[] {
								new SoundOptions.Entry(SoundOptions.NO_KEY,
										"turn_left_en.mp3"),
								new SoundOptions.Entry("de",
										"turn_left_de.mp3"), }), true);

		turnRightSound = new NotificationSound(configs,
				StringTable.turnRight, StringTable.turnRightHint, true,
				new SoundOptions(
						new SoundOptions.Entry[] {
								new SoundOptions.Entry(SoundOptions.NO_KEY,
										"turn_right_en.mp3"),
								new SoundOptions.Entry("de",
										"turn_right_de.mp3"), }), true);

		turnLeftSound1 = new NotificationSound(configs,
				StringTable.leftTurnFirst, StringTable.leftTurnFirstHint, true,
				new SoundOptions(
						new SoundOptions.Entry[] {
								new SoundOptions.Entry(SoundOptions.NO_KEY,
										"turn_left_en.mp3"),
								new SoundOptions.Entry("de",
										"turn_left_1_de.mp3"), }), true);

		turnLeftSound2 = new NotificationSound(configs,
				StringTable.leftTurnSecond, StringTable.leftTurnSecondHint,
				true, new SoundOptions(
						new SoundOptions.Entry[] {
								new SoundOptions.Entry(SoundOptions.NO_KEY,
										"turn_left_en.mp3"),
								new SoundOptions.Entry("de",
										"turn_left_2_de.mp3"), }), true);

		turnRightSound1 = new NotificationSound(configs,
				StringTable.rightTurnFirst, StringTable.rightTurnFirstHint,
				true, new SoundOptions(
						new SoundOptions.Entry[] {
								new SoundOptions.Entry(SoundOptions.NO_KEY,
										"turn_right_en.mp3"),
								new SoundOptions.Entry("de",
										"turn_right_1_de.mp3"), }), true);

		turnRightSound2 = new NotificationSound(configs,
				StringTable.rightTurnSecondHint, StringTable.rightTurnSecondAlt,
				true, new SoundOptions(
						new SoundOptions.Entry[] {
								new SoundOptions.Entry(SoundOptions.NO_KEY,
										"turn_right_en.mp3"),
								new SoundOptions.Entry("de",
										"turn_right_2_de.mp3"), }), true);

		// The property is registered with an empty default before load reads it. On failure the
		// error is logged and the sounds keep their constructor defaults.
		try {
			PropertyManager.getInstance().putWithCallback("sound_config",
					"", OptionSpec.DEFAULT_OPTION);
			load();
		} catch (Exception e) {
			Logger2.errorLine("SoundManager() - " + e);
		}
	}

	/**
	 * Copies the list into a new array in creation order. Callers iterate this array, and changes
	 * to it do not touch configs.
	 */
	public NotificationSound[] getConfigs() {
		int size = configs.size();
		NotificationSound[] result = new NotificationSound[size];
		for (int index = 0; index < size; index = index + 1) {
			result[index] = (NotificationSound) configs.elementAt(index);
		}
		return result;
	}

	/**
	 * Sounds with a negative id are left out of the lookup, so their settings are never loaded.
	 * Records with an unknown id are skipped, and an empty property yields no records, which
	 * leaves every sound unchanged. If two records share an id, both are applied in order, so the
	 * later one wins.
	 */
	public void load() {
		String s = PropertyManager
				.getInstance()
				.getString("sound_config");
		StringTokenizer tokenizer = new StringTokenizer(s, "@");

		Hashtable byId = new Hashtable();
		NotificationSound[] config = getConfigs();
		for (int index = 0; index < config.length; index = index + 1) {
			NotificationSound sound = config[index];
			if (sound.id >= 0) {
				byId.put(new Integer(sound.id), sound);
			}
		}
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			PropertyMap2 keyValue = new PropertyMap2(token);
			int keyNumber = keyValue.getInt("id");
			NotificationSound match = (NotificationSound) byId
					.get(new Integer(keyNumber));
			if (match != null) {
				match.loadSettings(keyValue);
			}
		}
	}

	/**
	 * "@" is added only between records, so one sound gives no separator. Because load splits on
	 * "@", toSettingsString output must not contain that character. On an exception, the error is
	 * logged and the stored property keeps its previous value.
	 */
	public void save() {
		try {
			StringBuffer buffer = new StringBuffer();
			NotificationSound[] sounds = getConfigs();
			for (int i = 0; i < sounds.length; i = i + 1) {
				NotificationSound sound = sounds[i];
				if (buffer.length() > 0) {
					buffer.append("@");
				}
				buffer.append(sound.toSettingsString());
			}
			PropertyManager
					.getInstance()
					.putString("sound_config", buffer.toString());
		} catch (Exception e) {
			Logger2.errorLine("SoundManager.save() - " + e);
		}
	}

}
