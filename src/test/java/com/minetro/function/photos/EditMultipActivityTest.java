/*
 * Robolectric tests of the story editor against a StubServer logged in as u1. Adding and editing
 * stories uploads pictures into t_gallery, and empty text, emoji and a denied storage permission
 * are refused. The tests also cover deleting by long press, insert times kept inside a window,
 * local saves when offline or when the server is stopped, the bounded date picker, and editing
 * after the grid has scrolled. Child screens are driven by replaying the started intent and
 * feeding their result back, and work on other threads is awaited by sleeping and idling the main
 * looper.
 */
package com.minetro.function.photos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.minetro.Host;
import com.minetro.R;
import com.minetro.function.syspermission.PermissionActivity;
import com.minetro.function.syspermission.PermissionUtil;
import com.minetro.helper.DBHelper;
import com.minetro.main.MainActivity;
import com.minetro.main.model.Gallery;
import com.minetro.service.CalawaService;
import com.minetro.stub.StubServer;
import com.minetro.util.DateUtil;
import com.minetro.util.Utils;
import com.minetro.view.InfoItemView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditMultipActivityTest {
	/**
	 * The base URL under which uploaded files are served; each row's filePath is appended to it.
	 */
	private static final String IMAGES = "http://app.photostory.example/images";
	/**
	 * add() types this into the date field; each stored picture time is its timestamp plus 1 ms.
	 */
	private static final String DATE = "2020-01-02 03:04:05";
	private StubServer server;
	private Application app;
	private EditMultipActivity act;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		CalawaService.USER_NAME = "u1";
		DBHelper.setDBName("u1");
		// Started for each test and stopped in tearDown, unless a test has already stopped it and
		// set the field to null.
		server = StubServer.start("u1", "pw1");
		app = RuntimeEnvironment.getApplication();
		// Granted so the add tile opens the pick screen; refusals() denies it again to reach the
		// permission screen.
		shadowOf(app).grantPermissions(PermissionUtil.WRITE_SD_CARD_PERMISSIONS);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// 40 wide and 20 high, so a 90 degree turn shows up in size() as 20x40.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "a.jpg"));
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "b.png"));
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	private void open(Intent i) {
		act = Robolectric.buildActivity(EditMultipActivity.class, i).setup().get();
	}

	private void openAdd() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Function 2 opens the editor for a new story.
		MainActivity.openFunction(main, 2);
		open(shadowOf(main).getNextStartedActivity());
	}

	private Intent story(String action, ArrayList<Gallery> list) {
		// The action is edit_story or insert_story here, and the list may be null for an insert.
		return new Intent(app, EditMultipActivity.class).putExtra("story_action", action).putExtra("type", "photo")
				.putExtra("photo_type", "0").putParcelableArrayListExtra("dataList", list);
	}

	private GridView grid() {
		return act.findViewById(R.id.gridview);
	}

	private InfoItemView date() {
		return act.findViewById(R.id.insert_date);
	}

	private View tile(int pos) {
		Host.idle(act);
		// Idles first so the grid has laid out its children. Positions are those of visible
		// children, so after a scroll callers subtract the first visible position.
		return grid().getChildAt(pos).findViewById(R.id.imageView1);
	}

	/** the screen that the last click started, set up; its extras are copies, as on a device */
	private <T extends Activity> T child(Class<T> c) {
		// Writing the intent to a parcel and reading it back gives the child new Gallery objects,
		// so its edits reach the editor only through its result.
		Parcel p = Parcel.obtain();
		shadowOf(act).getNextStartedActivity().writeToParcel(p, 0);
		p.setDataPosition(0);
		return Robolectric.buildActivity(c, Intent.CREATOR.createFromParcel(p)).setup().get();
	}

	private void back(Activity s) {
		// Delivers the child's result code and intent to the editor as if the child had finished.
		shadowOf(act).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	private void pick(int n) {
		// The last tile is the add tile, which opens the pick screen.
		tile(grid().getCount() - 1).performClick();
		SelectMultipActivity s = child(SelectMultipActivity.class);
		// Picks the first n entries on the pick screen.
		for (int k = 0; k < n; k++) {
			((GridView) s.findViewById(R.id.gv_photos)).performItemClick(null, k, 0);
		}
		s.findViewById(R.id.btn_done).performClick();
		back(s);
	}

	private void save(String text) {
		((EditText) act.findViewById(R.id.et_content)).setText(text);
		act.findViewById(R.id.tv_send).performClick();
	}

	private void waitClosed() throws InterruptedException {
		// Polls up to 300 times at 100 ms, about 30 seconds, idling the main looper so results
		// posted from upload threads get handled.
		for (int i = 0; i < 300 && !act.isFinishing(); i++) {
			Thread.sleep(100);
			Host.idle(act);
		}
		assertTrue(act.isFinishing());
	}

	private void add() throws Exception {
		openAdd();
		pick(2);
		// Two picked pictures plus the add tile.
		assertEquals(3, grid().getCount());
		date().setValue(DATE);
		save("Trip");
		waitClosed();
	}

	private void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(act);
	}

	/** the tile's picture, once the image loader has shown it */
	private String size(int pos) throws InterruptedException {
		// Waits up to 200 times 50 ms for the loader to set a BitmapDrawable, since decoding
		// happens off the main thread.
		for (int i = 0; i < 200 && !(((ImageView) tile(pos)).getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
		}
		Bitmap b = ((BitmapDrawable) ((ImageView) tile(pos)).getDrawable()).getBitmap();
		return b.getWidth() + "x" + b.getHeight();
	}

	private void toast(String key) {
		// Compares with the app's string for the key, so the assertion does not depend on the
		// wording.
		assertEquals(Utils.getAppString(key), ShadowToast.getTextOfLatestToast());
	}

	private ArrayList<Gallery> rows() {
		// Reads t_gallery directly in insert order, including diskPath and state, which show
		// whether a row was saved only locally.
		Cursor c = DBHelper.getInstance().getWritableDatabase()
				.rawQuery("select photo_id,title,content,filePath,time,diskPath,state,angle from t_gallery order by id", null);
		ArrayList<Gallery> l = new ArrayList<Gallery>();
		while (c.moveToNext()) {
			Gallery g = new Gallery();
			g.photo_id = c.getString(0);
			g.title = c.getString(1);
			g.content = c.getString(2);
			g.filePath = c.getString(3);
			g.time = c.getString(4);
			g.diskPath = c.getString(5);
			g.state = c.getInt(6);
			g.angle = c.getInt(7);
			l.add(g);
		}
		c.close();
		return l;
	}

	private ConnectivityManager cm() {
		return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	@Test
	public void addStoryUploadsAndFetchesGallery() throws Exception {
		add();
		ArrayList<Gallery> r = rows();
		assertEquals(2, r.size());
		// DATE's timestamp plus 1 ms; both pictures share the story's content, time and title.
		String time = String.valueOf(Long.parseLong(DateUtil.date2TimeStamp(DATE, "yyyy-MM-dd HH:mm:ss")) + 1);
		for (Gallery g : r) {
			assertEquals("Trip " + time + " " + r.get(0).title, g.content + " " + g.time + " " + g.title);
			// Each uploaded file can be fetched back at its filePath and still has its 40 pixel
			// width.
			assertEquals(40, ImageLoader.getInstance().loadImageSync(IMAGES + g.filePath).getWidth());
		}
	}

	@Test
	public void refusals() throws Exception {
		openAdd();
		// Empty text is refused before missing pictures are, which fixes the order of the two
		// toasts.
		save("");
		toast("content_is_null");
		save("Trip");
		toast("not_select_picture");
		EditText et = act.findViewById(R.id.et_content);
		// The emoji's surrogate pair is stripped as it is typed, and a toast is shown.
		et.setText("Trip\uD83D\uDE00");
		toast("chick_emoji");
		assertEquals("Trip", et.getText().toString());
		shadowOf(app).denyPermissions(PermissionUtil.WRITE_SD_CARD_PERMISSIONS);
		tile(0).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(PermissionActivity.class.getName(), i.getComponent().getClassName());
		// With the permission denied, a tap on the add tile goes to the permission screen, which
		// is asked for two permissions.
		assertEquals(2, i.getStringArrayExtra("permission").length);
		// the server refuses an edit of a story it doesn't have
		ArrayList<Gallery> l = pictures(1);
		// The stub doesn't know this photo id, so the save fails, and the screen closes with code
		// 2001 and the failure toast.
		l.get(0).photo_id = "gone";
		open(story("edit_story", l));
		save("Trip");
		waitClosed();
		toast("toast_save_failed");
		assertEquals(2001, shadowOf(act).getResultCode());
	}

	@Test
	public void editPictureUploadsOnlyTheChange() throws Exception {
		add();
		open(story("edit_story", rows()));
		rotate(0);
		// The 40x20 picture turned by 90 degrees now shows as 20x40.
		assertEquals("20x40", size(0));
		// a picture picked here and edited is uploaded once
		pick(1);
		rotate(2);
		// Emptied here, so any bitmap cached for row 1's address afterwards could only come from
		// the save.
		ImageLoader.getInstance().clearMemoryCache();
		save("Trip 2");
		waitClosed();
		ArrayList<Gallery> r = rows();
		assertTrue(MemoryCacheUtils.findCachedBitmapsForImageUri(IMAGES + r.get(1).filePath, ImageLoader.getInstance().getMemoryCache()).isEmpty());
		// Rows 0 and 2 carry the 90 degree turns and row 1 is unchanged; all rows take the new
		// text, and there are three rows in all, not four.
		assertEquals("90 0 90 Trip 2", r.get(0).angle + " " + r.get(1).angle + " " + r.get(2).angle + " " + r.get(1).content);
		assertEquals(3, r.size());
	}

	private void rotate(int pos) {
		tile(pos).performClick();
		EditPhotoActivity e = child(EditPhotoActivity.class);
		e.findViewById(R.id.btn_rotate).performClick();
		e.findViewById(R.id.btn_done).performClick();
		back(e);
	}

	/** a press held past the long-press time, then let go */
	private void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		// Down at (1,1). Idling a second of looper time lets the long-press timeout fire before
		// the up event.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		Host.idle(act);
	}

	/** n local pictures of a stored story */
	private ArrayList<Gallery> pictures(int n) {
		ArrayList<Gallery> l = new ArrayList<Gallery>();
		for (int k = 0; k < n; k++) {
			Gallery g = new Gallery();
			// Every entry points at the jpg written in setUp, with no photo_id and a time of 1000
			// ms.
			g.diskPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg").getPath();
			g.time = "1000";
			l.add(g);
		}
		return l;
	}

	@Test
	public void deletePicture() throws Exception {
		add();
		String kept = rows().get(0).filePath;
		open(story("edit_story", rows()));
		longPress(tile(1));
		// A long press asks whether to delete instead of opening the picture editor.
		assertNull(shadowOf(act).getNextStartedActivity());
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, grid().getCount());
		// Position 1 is now the add tile, whose image is 48x48.
		assertEquals("48x48", size(1));
		save("Trip");
		waitClosed();
		assertEquals(1, rows().size());
		assertEquals(kept, rows().get(0).filePath);
		// a full grid gets the add tile back; the first tile, reused for a picture that can't be
		// loaded, shows none rather than the one it held
		ArrayList<Gallery> l = pictures(9);
		l.get(1).diskPath += ".gone";
		open(story("edit_story", l));
		// Nine pictures fill the grid and leave no add tile, so the count stays at 9.
		assertEquals(9, grid().getCount());
		tile(0).performLongClick();
		ok(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(((ImageView) tile(0)).getDrawable());
		// After one delete, position 8 is the add tile again and opens the pick screen.
		tile(8).performClick();
		assertEquals(SelectMultipActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void editAndInsertTakeTheirTimes() throws Exception {
		ArrayList<Gallery> l = new ArrayList<Gallery>();
		l.add(new Gallery());
		l.add(new Gallery());
		l.get(1).content = "Old";
		// The leading zeros still parse to 1600000000000 ms, which is shown in the app's date
		// format.
		l.get(1).time = "001600000000000";
		open(story("edit_story", l));
		assertEquals("Old " + Utils.longTimeToDateStr(1600000000000L),
				((EditText) act.findViewById(R.id.et_content)).getText() + " " + date().getValue());
		// With no active network, inserts are saved locally without uploading.
		shadowOf(cm()).setActiveNetworkInfo(null);
		Intent i = story("insert_story", null).putExtra("begin_time", 1000000000000L).putExtra("end_time", 1500000000000L);
		open(i);
		pick(1);
		// 1990 is before the window and 2021 after it, and the stored times come out as begin plus
		// 1001 ms and end minus 999 ms.
		date().setValue("1990-01-01 00:00:00");
		save("In");
		open(i);
		pick(1);
		date().setValue("2021-01-01 00:00:00");
		save("In");
		ArrayList<Gallery> r = rows();
		assertEquals("1000000001001 1499999999001", r.get(0).time + " " + r.get(1).time);
	}

	@Test
	public void offlineOrFailedUploadSavesLocally() throws Exception {
		NetworkInfo net = cm().getActiveNetworkInfo();
		// Offline, the first save leaves two rows; with the network back but the server stopped,
		// the second adds two more, for four.
		shadowOf(cm()).setActiveNetworkInfo(null);
		saveFails(2);
		shadowOf(cm()).setActiveNetworkInfo(net);
		server.stop();
		// Set to null so tearDown doesn't stop it again.
		server = null;
		saveFails(4);
	}

	private void saveFails(int n) throws Exception {
		openAdd();
		pick(2);
		save("Trip");
		waitClosed();
		toast("toast_save_failed");
		assertEquals(2001, shadowOf(act).getResultCode());
		ArrayList<Gallery> r = rows();
		assertEquals(n, r.size());
		// The newest row keeps state 1 and a non-empty local path.
		assertEquals(1, r.get(n - 1).state);
		assertFalse(r.get(n - 1).diskPath.isEmpty());
	}

	private AlertDialog picker() {
		date().performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void choose(int year, int month, int day, int hour) {
		AlertDialog d = picker();
		((DatePicker) d.findViewById(R.id.cd_date)).updateDate(year, month, day);
		((TimePicker) d.findViewById(R.id.cd_time)).setHour(hour);
		((TimePicker) d.findViewById(R.id.cd_time)).setMinute(8);
		ok(d);
	}

	@Test
	public void dateFieldOpensBoundedPicker() {
		long before = System.currentTimeMillis();
		openAdd();
		DatePicker p = picker().findViewById(R.id.cd_date);
		// Add mode's lower bound is 10000 ms, shown as that day's local midnight and so at most a
		// day below it; the upper bound is the time the screen opened.
		assertTrue(p.getMinDate() <= 10000L && p.getMinDate() > 10000L - 86400000L);
		assertTrue(p.getMaxDate() >= before && p.getMaxDate() <= System.currentTimeMillis());
		choose(2020, 4, 6, 7);
		assertTrue(date().getValue(), date().getValue().startsWith("2020-05-06 07:08:"));
		// begin's day, after begin: the picker opens again
		choose(1970, 0, 1, 0);
		assertTrue(date().getValue().startsWith("1970-01-01"));
		picker();
		// an insert window within one day
		long begin = Long.parseLong(DateUtil.date2TimeStamp("2020-05-06 10:00:00", "yyyy-MM-dd HH:mm:ss"));
		open(story("insert_story", null).putExtra("begin_time", begin).putExtra("end_time", begin + 8 * 3600000L));
		// 09:08 is before begin at 10:00, so confirm clamps to begin and the field shows exactly
		// 10:00:00.
		choose(2020, 4, 6, 9);
		assertEquals("2020-05-06 10:00:00", date().getValue());
		// Reopens with the stored value equal to begin, while the picker's minimum is midnight of
		// that day.
		picker();
	}

	@Test
	@Config(qualifiers = "land")
	public void editPictureAfterTheGridHasScrolled() throws Exception {
		open(story("edit_story", pictures(8)));
		// Scrolls so picture 7 is visible; tiles are counted among visible children, hence 7 -
		// first.
		grid().setSelection(7);
		Host.idle(act);
		int first = grid().getFirstVisiblePosition();
		assertTrue(first > 0);
		rotate(7 - first);
		assertEquals("20x40", size(7 - first));
	}
}
