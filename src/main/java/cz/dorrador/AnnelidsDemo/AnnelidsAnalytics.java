package cz.dorrador.AnnelidsDemo;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase Analytics events logged by the game.
 */
public class AnnelidsAnalytics
{
	public final FirebaseAnalytics analytics;

	public AnnelidsAnalytics(FirebaseAnalytics analytics)
	{
		this.analytics = analytics;
	}

	/** How many coins did the player receive. */
	public void logEarnedCoins(int withHowMany)
	{
		Bundle parameters = new Bundle();
		parameters.putInt(FirebaseAnalytics.Param.VALUE, withHowMany);
		analytics.logEvent(FirebaseAnalytics.Event.EARN_VIRTUAL_CURRENCY, parameters);
	}

	/**
	 * Log an event identified by a number from the C++ part.
	 *
	 * @param analyticsEvent Event number; unknown numbers are ignored.
	 * @param extraInformation Optional value sent as the event's parameter, where the event has one.
	 */
	public void logEvent(int analyticsEvent, String extraInformation)
	{
		String eventName;
		String param1key = null;
		String param1value = null;
		// The numbers are event ids sent by the C++ part, and renumbering them changes what each
		// report means. Unknown ids return without logging anything.
		switch(analyticsEvent)
		{
			// Only events 1, 2 and 9 carry a parameter, and it is taken from extraInformation.
			case 1:
				eventName = FirebaseAnalytics.Event.LEVEL_START;
				param1key = FirebaseAnalytics.Param.LEVEL_NAME;
				param1value = extraInformation;
				break;
			case 2:
				eventName = "mission_done";
				param1key = "mission_name";
				param1value = extraInformation;
				break;
			case 3:
				eventName = "add_removal_offered";
				break;
			case 4:
				eventName = "add_removal_accepted";
				break;
			case 5:
				eventName = "asked_to_rate";
				break;
			case 6:
				eventName = "rating_chose_yes";
				break;
			case 7:
				eventName = "rating_chose_later";
				break;
			case 8:
				eventName = "rating_chose_never";
				break;
			case 9:
				eventName = "opened_link";
				param1key = FirebaseAnalytics.Param.ITEM_ID;
				param1value = extraInformation;
				break;
			case 10:
				eventName = FirebaseAnalytics.Event.TUTORIAL_BEGIN;
				break;
			case 11:
				eventName = FirebaseAnalytics.Event.TUTORIAL_COMPLETE;
				break;
			default:
				return;
		}

		Bundle params = null;
		// params stays null when there is no extra text or the event takes no parameter. For
		// example, event 3 with text "x" is logged without parameters, and event 1 with null text
		// logs level_start bare.
		if (extraInformation != null && param1key != null) {
			params = new Bundle();
			params.putString(param1key, param1value);
		}
		analytics.logEvent(eventName, params);
	}

	/** One level has finished (level_end). */
	public void logLevelEnd(String levelName, boolean success)
	{
		Bundle parameters = new Bundle();
		parameters.putString(FirebaseAnalytics.Param.LEVEL_NAME, levelName);
		parameters.putBoolean(FirebaseAnalytics.Param.SUCCESS, success);
		analytics.logEvent(FirebaseAnalytics.Event.LEVEL_END, parameters);
	}

	/** Logs a screen_view of the given screen. */
	public void logScreenView(String screen)
	{
		Bundle parameters = new Bundle();
		parameters.putString(FirebaseAnalytics.Param.SCREEN_NAME, screen);
		// The screen class is always AnnelidsActivity, and only the screen name varies.
		parameters.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AnnelidsActivity");
		analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, parameters);
	}

	/** Logs a select_content event. */
	public void logSelectContent(String contentType, String itemId)
	{
		Bundle parameters = new Bundle();
		parameters.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
		parameters.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, parameters);
	}

	/** Virtual currency spending, with what it was spent for. */
	public void logSpendCoins(int howManyGems, String whatFor)
	{
		Bundle parameters = new Bundle();
		parameters.putString(FirebaseAnalytics.Param.ITEM_NAME, whatFor);
		parameters.putInt(FirebaseAnalytics.Param.VALUE, howManyGems);
		analytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, parameters);
	}
}
