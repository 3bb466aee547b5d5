/*
 * Checks Main's first start: 22 papers imported, six subjects listed from 语文 to 理综, a subject tap
 * setting DBHelper.SubjectID and starting ShowTitle, and no second import on restart.
 */
package net.fenvofen.exam.gaokaopaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void loadsPapersListsSubjectsAndOpensTitles() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(22, DBHelper.helper.getCount());
		ListView lv = main.findViewById(R.id.lvSubject);
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("语文", lv.getAdapter().getItem(0));
		assertEquals("理综", lv.getAdapter().getItem(5));

		// Position 3 maps through Main.ids to subject id 4.
		lv.performItemClick(null, 3, 3);
		assertEquals(4, DBHelper.SubjectID);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowTitle.class.getName(), next.getComponent().getClassName());

		// a second start finds the papers in place and does not load them again
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(22, DBHelper.helper.getCount());
	}
}
