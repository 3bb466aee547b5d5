package net.fenvofen.exam.gaokaopaper;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not part of the plain test run): launches the launcher activity under
 * Robolectric and prints what its screen lists. mvn -B test -Dtest=LaunchMain
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMain {

	@Test
	public void launch() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView lv = main.findViewById(R.id.lvSubject);
		System.out.println("== " + main.getTitle() + " ==");
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			System.out.println(lv.getAdapter().getItem(i));
		}
		System.out.println("[" + ((android.widget.Button) main.findViewById(R.id.btnFavor)).getText() + "] ["
				+ ((android.widget.Button) main.findViewById(R.id.btnComputer)).getText() + "]");
	}
}
