/*
 * Holds the preference keys and values, the display time for the on-the-hour notice, and the log
 * tag that the app's classes share.
 */
package net.ralnonex.kokoclock;

public class Constants {
	/* Clocktype */
	static final String PREF_KEY_CLOCKTYPE = "clocktype";
	static final int PREF_VAL_CLOCKTYPE_AMPM = 1;
	static final int PREF_VAL_CLOCKTYPE_24 = 2;
	
	/* o'clock flag */
	static final String PREF_KEY_OCLOCK = "oclock";

	/* 時刻合わせの通知表示時間(ミリ秒) */
	static final int OCLOCK_ALARM_DISPLAY = 1700;

	/* logging tag */
	static final String LOG_TAG = "KokoClock";
}
