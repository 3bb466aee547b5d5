/*
 * Tests the title list, reached by tapping a subject in Main and building ShowTitle from the
 * intent Main started. It covers ten titles a page, the boundary toasts, opening an article, the
 * page kept per subject, and a subject with no articles.
 */
package net.fenvofen.exam.gaokaopaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowTitleTest {
	Main main;

	@Before
	public void startMain() {
		main = Robolectric.buildActivity(Main.class).setup().get();
	}

	/**
	 * Tapping the row sets DBHelper.SubjectID before the screen is built.
	 */
	ShowTitle open(int position) {
		((ListView) main.findViewById(R.id.lvSubject)).performItemClick(null, position, position);
		return Robolectric.buildActivity(ShowTitle.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void pagesTitlesTenAPageAndOpensAnArticle() {
		ShowTitle title = open(0);
		ListView lv = title.findViewById(R.id.lvList);
		TextView pager = title.findViewById(R.id.lblPager);
		assertEquals("语文", ((TextView) title.findViewById(R.id.lblTitle)).getText().toString());
		assertEquals(10, lv.getAdapter().getCount());
		assertEquals("1. 2013年高考语文试题（全国卷）", lv.getAdapter().getItem(0));
		// Subject 语文 has 12 titles, so 2 pages; the label shows page/pages and the total.
		assertEquals("第1/2页\n共 12 条", pager.getText().toString());

		title.findViewById(R.id.btnPrevious).performClick();
		assertEquals("已是第一页！", ShadowToast.getTextOfLatestToast());
		title.findViewById(R.id.btnNext).performClick();
		assertEquals(2, lv.getAdapter().getCount());
		// Page 2 holds the last two titles, numbered on from 10.
		assertEquals("11. 2003年高考语文试题（全国卷）", lv.getAdapter().getItem(0));
		assertEquals("第2/2页\n共 12 条", pager.getText().toString());
		title.findViewById(R.id.btnNext).performClick();
		assertEquals("已是最后一页！", ShadowToast.getTextOfLatestToast());
		title.findViewById(R.id.btnPrevious).performClick();
		assertEquals("1. 2013年高考语文试题（全国卷）", lv.getAdapter().getItem(0));
		// Back on page 2, position 1 is the twelfth title, article 12.
		title.findViewById(R.id.btnNext).performClick();

		lv.performItemClick(null, 1, 1);
		assertEquals(12, ShowContent.ContentID);
		Intent next = shadowOf(title).getNextStartedActivity();
		assertEquals(ShowContent.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void reopensOnTheSavedPage() {
		// Moving to page 2 is remembered: reopening the same subject starts there, while another
		// subject starts on its own page 1.
		open(0).findViewById(R.id.btnNext).performClick();
		ShowTitle again = open(0);
		assertEquals("第2/2页\n共 12 条", ((TextView) again.findViewById(R.id.lblPager)).getText().toString());
		// the page is kept per subject
		ShowTitle other = open(1);
		assertEquals("第1/1页\n共 2 条", ((TextView) other.findViewById(R.id.lblPager)).getText().toString());
	}

	@Test
	public void subjectWithoutArticlesSaysSo() {
		// Row position 3 is subject id 4, so removing its articles leaves that list empty.
		DBHelper.helper.getWritableDatabase().execSQL("delete from Content where SubjectID=?", new Object[] { 4 });
		ShowTitle title = open(3);
		assertEquals("尚无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ((ListView) title.findViewById(R.id.lvList)).getAdapter());
	}
}
