/*
 * Starts the launcher activity on the real application, prints its screen as text, and checks the
 * compatibility notice, the campus count, the options menu and that the gallery has no item click
 * listener.
 */
package au.edu.uq.uqnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: the real UqNavApplication and the launcher screen, printed as a person sees it.
 */
public class AppStartTest extends AppTest {

	@Test
	public void startShowsTheLauncherScreen() {
		CampusActivity launcher = Robolectric.buildActivity(CampusActivity.class).setup().get();
		String screen = describe(launcher);
		// Printed so the rendered screen appears in the test output.
		System.out.println(screen);

		assertTrue(screen, screen.contains("not compatible with Android 10"));
		assertEquals(3, launcher.campusCount);
		assertTrue(screen, screen.contains("options menu: [Search] [Favourites] [Browse] [Links] [Settings]"));
		assertNull("the gallery takes no taps under the notice", launcher.campusGallery.getOnItemClickListener());
	}
}
