/*
 * Tests the favourites screen. open(n) inserts n Favor rows, where article i is titled 收藏i, after
 * Main has created the helper, and then builds ShowFavor. The tests cover paging at ten a page,
 * delete mode and the empty list.
 */
package net.fenvofen.exam.gaokaopaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowFavorTest {

	@Before
	public void startMain() {
		Robolectric.buildActivity(Main.class).setup();
	}

	static ShowFavor open(int favourites) {
		SQLiteDatabase db = DBHelper.helper.getWritableDatabase();
		for (int i = 1; i <= favourites; i++) {
			db.execSQL("insert into Favor (ContentID,title) values (?,?)", new Object[] { i, "收藏" + i });
		}
		return Robolectric.buildActivity(ShowFavor.class).setup().get();
	}

	@Test
	public void listsFavouritesTenAPageAndOpensOne() {
		ShowFavor favor = open(12);
		ListView lv = favor.findViewById(R.id.lvList);
		assertEquals(10, lv.getAdapter().getCount());
		// The label reads page/pages|total: 12 rows give 2 pages of 10.
		assertEquals("1/2|12", ((TextView) favor.findViewById(R.id.lblPager)).getText().toString());
		favor.findViewById(R.id.btnNext).performClick();
		// Numbering continues across pages, so page 2 starts at 11.
		assertEquals("11. 收藏11", lv.getAdapter().getItem(0));
		lv.performItemClick(null, 1, 1);
		// Position 1 on page 2 is the twelfth row, article 12.
		assertEquals(12, ShowContent.ContentID);
		assertEquals(ShowContent.class.getName(), shadowOf(favor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void deleteModeRemovesOneFavouriteAndEnds() {
		ShowFavor favor = open(3);
		ListView lv = favor.findViewById(R.id.lvList);
		TextView label = favor.findViewById(R.id.lblDelete);
		favor.findViewById(R.id.btnDelete).performClick();
		assertEquals("结束删除", label.getText().toString());
		// In delete mode a tap removes that row (article 2) and ends the mode; the list is rebuilt
		// and renumbered, so 收藏3 becomes item 2.
		lv.performItemClick(null, 1, 1);
		assertEquals("删除收藏", label.getText().toString());
		assertEquals(0, DBHelper.helper.getCount("select count(*) from Favor where ContentID=2"));
		assertEquals("1. 收藏1", lv.getAdapter().getItem(0));
		assertEquals("2. 收藏3", lv.getAdapter().getItem(1));
		// the mode has ended: the next tap opens the article
		lv.performItemClick(null, 0, 0);
		assertEquals(2, DBHelper.helper.getCountFavor());
		assertEquals(1, ShowContent.ContentID);
	}

	@Test
	public void deletingTheLastFavouriteEmptiesTheList() {
		ShowFavor favor = open(1);
		ListView lv = favor.findViewById(R.id.lvList);
		favor.findViewById(R.id.btnDelete).performClick();
		lv.performItemClick(null, 0, 0);
		assertEquals(0, DBHelper.helper.getCountFavor());
		// Deleting the only row leaves the list with no adapter and a 尚无数据 toast.
		assertEquals("尚无数据", ShadowToast.getTextOfLatestToast());
		assertNull(lv.getAdapter());
	}
}
