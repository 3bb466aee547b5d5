/*
 * Tests the article screen, which takes its article from the static ShowContent.ContentID set
 * before the activity is built. @Before starts Main so that DBHelper.helper exists with the papers
 * loaded. It also resets the static colours to day mode, because they outlive each test. Actions
 * that change a setting or move to another article start a new ShowContent and finish the current
 * one, which assertRestarted checks. The page is read back from the WebView's last
 * loadDataWithBaseURL call.
 */
package net.fenvofen.exam.gaokaopaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowContentTest {
	/**
	 * Folder the export button writes to; each exported article is checked inside it.
	 */
	static final File EXPORT = new File("/sdcard/sampleapp/导出的高考试题库");

	@Before
	public void startMain() {
		Robolectric.buildActivity(Main.class).setup();
		DBHelper.backColor = "#ffffff";
		DBHelper.foreColor = "#000000";
	}

	static ShowContent open(int contentID) {
		ShowContent.ContentID = contentID;
		return Robolectric.buildActivity(ShowContent.class).setup().get();
	}

	static String html(ShowContent content) {
		return shadowOf((WebView) content.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data;
	}

	static void assertRestarted(ShowContent content) {
		assertEquals(ShowContent.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
		assertTrue(content.isFinishing());
	}

	@Test
	public void showsTheArticleWithItsImagesFontAndColours() {
		String html = html(open(13));
		assertTrue(html.contains("2013年高考数学试题（理科）</div>"));
		// The image placeholder becomes a full-width img on the asset data2/1.db, and the text div
		// is closed before it.
		assertTrue(html.contains("求阴影部分的面积。<br/></div><div><img width='100%' src=\"file:///android_asset/data2/1.db\" />"));
		// the segment that the last character closes keeps that character
		assertTrue(html.contains("<div class='text'><br/>答案：4。<br/></div>"));
		// Default style: font size 16 with the day colours set in @Before.
		assertTrue(html.contains("font-size:16px;font-family:宋体;margin:0px;background-color:#ffffff;color:#000000"));
		// an article without placeholders is shown whole
		assertTrue(html(open(14)).contains("答案：{x|x≤1}。<br/></div>"));
		// the article last opened is kept for its subject
		assertEquals(14, DBHelper.helper.getContentOnSort(2));
	}

	@Test
	public void fontDialogStoresTheSizeAndRestarts() {
		// Buttons and the font sizes they store, paired by index: positive 20, neutral 16,
		// negative 12.
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
		int[] sizes = { 20, 16, 12 };
		for (int i = 0; i < 3; i++) {
			ShowContent content = open(13);
			content.findViewById(R.id.btnFont).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			// Idling the main looper runs the dialog's click handling before the size is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(sizes[i], DBHelper.helper.getFontSize());
			assertRestarted(content);
		}
		DBHelper.helper.setFontSize(20);
		// A stored size of 20 appears in the page style on the next open.
		assertTrue(html(open(13)).contains("font-size:20px"));
	}

	@Test
	public void favouriteIsStoredOnceUnderTheTypedTitle() {
		ShowContent content = open(13);
		content.findViewById(R.id.btnFavor).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = dialog.findViewById(R.id.txtFavorTitle);
		// The name field starts with the article's title, and the favourite is saved under
		// whatever is typed.
		assertEquals("2013年高考数学试题（理科）", name.getText().toString());
		name.setText("数学压轴题");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBHelper.helper.getCount("select count(*) from Favor where ContentID=13 and title='数学压轴题'"));

		content.findViewById(R.id.btnFavor).performClick();
		// A second favourite for the same article is refused, and the Favor table keeps one row.
		assertEquals("该文章已收藏过了！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBHelper.helper.getCountFavor());
	}

	@Test
	public void previousAndNextFollowTheSubjectOrder() {
		ShowContent first = open(13);
		assertEquals(R.drawable.icon_previous, shadowOf(((ImageView) first.findViewById(R.id.imgPre)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_next1, shadowOf(((ImageView) first.findViewById(R.id.imgNext)).getDrawable()).getCreatedFromResId());
		first.findViewById(R.id.btnPre).performClick();
		// Article 13 is the first of subject 2, so previous only shows a toast, while next moves
		// to 14 and restarts.
		assertEquals("已是第一篇了！", ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.btnNext).performClick();
		assertEquals(14, ShowContent.ContentID);
		assertRestarted(first);

		ShowContent last = open(14);
		last.findViewById(R.id.btnNext).performClick();
		assertEquals("最后一篇了！", ShadowToast.getTextOfLatestToast());
		last.findViewById(R.id.btnPre).performClick();
		assertEquals(13, ShowContent.ContentID);
	}

	@Test
	public void modeSwitchesBetweenDayAndNight() {
		ShowContent day = open(1);
		TextView label = day.findViewById(R.id.lblMode);
		assertEquals("夜间", label.getText().toString());
		day.findViewById(R.id.btnMode).performClick();
		assertEquals("白天", label.getText().toString());
		assertEquals(R.drawable.sun, shadowOf(((ImageView) day.findViewById(R.id.imgMode)).getDrawable()).getCreatedFromResId());
		assertRestarted(day);
		ShowContent night = open(1);
		// Night mode renders with background #000000 and text #5a5959.
		assertTrue(html(night).contains("background-color:#000000;color:#5a5959"));
		night.findViewById(R.id.btnMode).performClick();
		// Switching back restores the static day background.
		assertEquals("#ffffff", DBHelper.backColor);
		assertEquals("夜间", ((TextView) night.findViewById(R.id.lblMode)).getText().toString());
	}

	@Test
	public void exportWritesThePageAndItsImagesOnce() throws Exception {
		open(14).findViewById(R.id.btnHome).performClick();
		// Storage is not yet mounted here, so export only asks for an SD card.
		assertEquals("请插入SD卡！", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File("/sdcard").mkdirs();
		// Clears earlier exports so the first export succeeds.
		DBHelper.helper.deleteFile(EXPORT);
		ShowContent plain = open(14);
		plain.findViewById(R.id.btnHome).performClick();
		assertEquals("导出成功！", ShadowToast.getTextOfLatestToast());
		// An article without images is written as one HTML file named after its title, directly in
		// EXPORT; a second export is refused.
		File page = new File(EXPORT, "2012年高考数学试题（理科）.html");
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("答案：{x|x≤1}。"));
		plain.findViewById(R.id.btnHome).performClick();
		assertEquals("该文章已导出过了！", ShadowToast.getTextOfLatestToast());

		ShowContent pictured = open(13);
		pictured.findViewById(R.id.btnHome).performClick();
		assertEquals("导出成功！", ShadowToast.getTextOfLatestToast());
		// An article with images gets its own folder holding the page, whose img points at 1.png,
		// and 1.png itself, with the same length as asset data2/1.db.
		File folder = new File(EXPORT, "2013年高考数学试题（理科）");
		String html = new String(Files.readAllBytes(new File(folder, "2013年高考数学试题（理科）.html").toPath()), "UTF-8");
		assertTrue(html.contains("<img src='1.png'>"));
		assertTrue(html.contains("答案：4。"));
		assertEquals(new File(folder, "1.png").length(), pictured.getAssets().open("data2/1.db").available());
		pictured.findViewById(R.id.btnHome).performClick();
		assertEquals("该文章已导出过了！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollIsSavedAndRestoredWhileATapTogglesTheBar() throws Exception {
		ShowContent content = open(2);
		WebView web = content.findViewById(R.id.web);
		View down = content.findViewById(R.id.down);
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// After a tap at scroll 0 the bottom bar is gone.
		assertEquals(View.GONE, down.getVisibility());
		web.scrollTo(0, 1);
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.GONE, down.getVisibility());
		// A scroll of 1 pixel leaves the saved ScrollTop at 0.
		assertEquals(0, DBHelper.helper.getCount("select ScrollTop from Content where ContentID=2"));

		web.scrollTo(0, 300);
		web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// read on a connection of its own: the helper's reads close the database that MarkThread writes through
		String path = content.getDatabasePath("net.fenvofen.exam.gaokaopaper.db").getPath();
		long saved = 0;
		// The save happens on another thread, so the value is polled up to 50 times at 100 ms,
		// about five seconds, until it reads 300.
		for (int i = 0; i < 50 && saved != 300; i++) {
			Thread.sleep(100);
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)) {
				saved = DatabaseUtils.longForQuery(db, "select ScrollTop from Content where ContentID=2", null);
			}
		}
		assertEquals(300, saved);

		ShowContent again = open(2);
		// The saved position is restored after a delay; waiting 1.5 s and idling the main looper
		// lets that restore and its toast run.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300, ((WebView) again.findViewById(R.id.web)).getScrollY());
		assertEquals("已跳至您上次阅读的地方！", ShadowToast.getTextOfLatestToast());
	}
}
