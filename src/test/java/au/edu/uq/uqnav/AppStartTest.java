package au.edu.uq.uqnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the real UqNavApplication and the launcher screen, printed as a person sees it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsTheLauncherScreen() {
		CampusActivity launcher = Robolectric.buildActivity(CampusActivity.class).setup().get();
		String screen = Screens.describe(launcher);
		System.out.println(screen);

		assertTrue(screen, screen.contains("not compatible with Android 10"));
		assertEquals(3, launcher.campusCount);
		assertTrue(screen, screen.contains("options menu: [Search] [Favourites] [Browse] [Links] [Settings]"));
	}
}
