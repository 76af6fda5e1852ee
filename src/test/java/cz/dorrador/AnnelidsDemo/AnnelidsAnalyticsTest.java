/*
 * Checks that each AnnelidsAnalytics method logs the matching Firebase event with its parameters,
 * and how logEvent maps event numbers to event names.
 */
package cz.dorrador.AnnelidsDemo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The engine's analytics calls reach Firebase Analytics. */
@RunWith(RobolectricTestRunner.class)
public class AnnelidsAnalyticsTest
{
	@Test
	public void everyMethodLogsItsEvent()
	{
		AnnelidsAnalytics analytics = Engine.launch().analytics;
		analytics.logEarnedCoins(5);
		analytics.logLevelEnd("cave", true);
		analytics.logScreenView("menu");
		analytics.logSelectContent("weapon", "laser");
		analytics.logSpendCoins(3, "booster");
		// Event 1 is the level start, with the text as the level name.
		analytics.logEvent(1, "cave");
		// Screen views carry the activity's class name as the screen class.
		assertEquals(Arrays.asList("logEvent earn_virtual_currency value=5", "logEvent level_end level_name=cave success=true",
			"logEvent screen_view screen_class=AnnelidsActivity screen_name=menu", "logEvent select_content content_type=weapon item_id=laser",
			"logEvent spend_virtual_currency item_name=booster value=3", "logEvent level_start level_name=cave"),
			Engine.lines("FirebaseAnalytics"));
	}

	@Test
	public void eventNumbersNameEventsAndOnlyOneTwoAndNineCarryText()
	{
		AnnelidsAnalytics analytics = Engine.launch().analytics;
		// Numbers 0 to 12 are each tried; 0 and 12 log nothing, so 13 calls give 11 lines.
		for (int event = 0; event <= 12; event++)
			analytics.logEvent(event, "x");
		// With null text, event 2 still logs, only without its name parameter.
		analytics.logEvent(2, null);
		assertEquals(Arrays.asList("logEvent level_start level_name=x", "logEvent mission_done mission_name=x", "logEvent add_removal_offered",
			"logEvent add_removal_accepted", "logEvent asked_to_rate", "logEvent rating_chose_yes", "logEvent rating_chose_later",
			"logEvent rating_chose_never", "logEvent opened_link item_id=x", "logEvent tutorial_begin", "logEvent tutorial_complete",
			"logEvent mission_done"), Engine.lines("FirebaseAnalytics"));
	}
}
