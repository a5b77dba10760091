/*
 * Looks up resource ids by type and name at run time, and picks the mood and stress icons by
 * turning a 0..100 index into a level suffix. Every lookup ends in getIdByName.
 */
package com.meldarix.ecgbox.helper;

import android.content.Context;

/**
 * Resource ids by name (getIdentifier in the host app's package), so the module's screens run
 * against whatever R the host app builds.
 */
public class RHelper {

	public static int getIdByName(Context context, String type, String name) {
		// getIdentifier returns 0 when the host app has no resource of that type and name, and
		// that 0 is what callers get.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getIdByName(context, "id", name);
	}

	public static int getStringId(Context context, String name) {
		return getIdByName(context, "string", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getIdByName(context, "drawable", name);
	}

	public static int getColorId(Context context, String name) {
		return getIdByName(context, "color", name);
	}

	public static int getAnimId(Context context, String name) {
		return getIdByName(context, "anim", name);
	}

	/** Mood icon for an index 0..100 in five levels of 20 (upper bound inclusive); -1 gives none. */
	public static int getMoodId(Context context, int mood) {
		return getDrawableId(context, "ecg_mood_" + level(mood));
	}

	/** Stress icon for an index 0..100 in five levels of 20 (upper bound inclusive); -1 gives none. */
	public static int getStressId(Context context, int stress) {
		return getDrawableId(context, "ecg_stress_" + level(stress));
	}

	private static String level(int value) {
		if (value < 0) {
			return "none";
		}
		// Examples: 0 and 20 give 1, 21 gives 20/20+1 = 2, 41 gives 3 and 100 gives 99/20+1 = 5.
		// Values above 100 are held at 5 by Math.min.
		return String.valueOf(value <= 20 ? 1 : Math.min(5, (value - 1) / 20 + 1));
	}
}
