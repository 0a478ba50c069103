/*
 * Checks what happens from launch until the search screen is usable: the splash, the first-run
 * tour, logging a saved user in, the notices service and the upgrade offer with its download. The
 * application and its NotificationManager are kept in fields set before Jobs.fresh, and
 * notifications and started intents are checked through Robolectric shadows. The upgrade notice is
 * looked up by the id R.layout.ui_search. tapUpdateNotification sends that notice's pending intent
 * and opens the DownLoadActivity it starts, so the download tests follow the same path as a tap in
 * the status bar.
 */
package pr.android.taojia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import taojia.server.StubServer;
import pr.android.taojia.Jobs;
import pr.android.taojia.R;
import pr.android.taojia.app.AppSession;
import pr.android.taojia.constant.DbConstant;
import pr.android.taojia.service.MsgService;
import pr.android.taojia.ui.AboutActivity;
import pr.android.taojia.ui.BaseActivity;
import pr.android.taojia.ui.DownLoadActivity;
import pr.android.taojia.ui.FirstLoadHelpInfoActivity;
import pr.android.taojia.ui.LoadingActivity;
import pr.android.taojia.ui.SearchActivity;
import pr.android.taojia.util.TjSharePreferences;
import pr.android.taojia.view.MyGallery;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/** Start-up, the tour's first screen, notices, the update check and the upgrade download. */
@RunWith(RobolectricTestRunner.class)
public class StartUpJobsTest {
	/**
	 * The upgrade description as the server sends it, with <br/> separators; the download screen
	 * shows it with line breaks instead.
	 */
	private static final String UPGRADE = "发现新版本 1.1<br/>新增送礼推荐<br/>修复若干问题";

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = app.getSystemService(NotificationManager.class);
		Jobs.fresh();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void launchShowsTheSplashPreparesTheAppAndOpensTheTour() {
		Activity loading = Jobs.launch();
		ImageView pic = (ImageView) loading.findViewById(R.id.iv_loading_pic);
		// Until the server's picture is saved, the splash shows the bundled loading drawable as
		// its background.
		assertEquals(R.drawable.loading, Jobs.background(pic));
		assertNotNull(loading.findViewById(R.id.iv).getBackground());
		// After launch the database holds exactly these tables; tables() leaves out the system
		// ones.
		assertEquals("[attentions, brands, histories, versions]", tables());

		// the install is counted once; the splash picture of the server is saved under its version
		assertTrue(Jobs.until(() -> !TjSharePreferences.isFirstInstalled(app)
				&& "2".equals(TjSharePreferences.getLoadingPicVersion(app))));
		// The saved end day is the one the server sent with the picture.
		assertEquals("2030-12-31", TjSharePreferences.getLoadingPicEndDay(app));
		// The file name carries the picture version, so version 2 is saved as loading2.jpg.
		File saved = new File(app.getFilesDir(), "loading2.jpg");
		assertTrue(saved.isFile());

		// a first launch goes to the help tour after 3 s
		Activity tour = Jobs.next(loading);
		assertTrue(tour instanceof FirstLoadHelpInfoActivity);
		// The tour gallery has three pages.
		assertEquals(3, ((MyGallery) tour.findViewById(R.id.gallery_first_load_help_info)).getCount());
		assertTrue(loading.isFinishing());

		// the next launch shows the saved picture, until its end day has passed
		pic = (ImageView) Jobs.launch().findViewById(R.id.iv_loading_pic);
		// The saved file is now set as the image, and the background is cleared.
		assertNotNull(pic.getDrawable());
		assertNull(pic.getBackground());
		// An end day long past makes the splash fall back to the bundled background.
		TjSharePreferences.saveLoadingPicEndDay(app, "2001-1-1");
		pic = (ImageView) Jobs.launch().findViewById(R.id.iv_loading_pic);
		assertNull(pic.getDrawable());
		assertEquals(R.drawable.loading, Jobs.background(pic));
	}

	@Test
	public void launchLogsASavedUserInOnlyWithAutoLoginAndMovesOnWithoutTheServer() {
		// With auto login saved as yes, launch logs user 1 in and sets the Sina binding flag.
		Jobs.saveDemo("yes");
		Jobs.searchScreen();
		assertEquals(1, AppSession.userId);
		assertTrue(BaseActivity.isBindSinaWeibo);

		// With no, the session stays at 0 and the stored user id is cleared as well.
		Jobs.saveDemo("no");
		Jobs.searchScreen();
		assertEquals(0, AppSession.userId);
		assertEquals(0, TjSharePreferences.getSysUserId(app));

		// Offline, even with auto login, launch moves on to the search screen, toasts the timeout
		// and leaves nobody logged in.
		Jobs.offline(() -> {
			Jobs.saveDemo("yes");
			// The package's launch intent is opened on LoadingActivity, as the launcher would open
			// it.
			Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			assertTrue(Jobs.next(Jobs.open(LoadingActivity.class, home)) instanceof SearchActivity);
			assertEquals("无法连接到服务器或请求超时", Jobs.toast());
			assertEquals(0, AppSession.userId);
		});
	}

	@Test
	public void noticesAtLaunchToastAndTheUpgradeIsDownloadedAndRefused() throws Exception {
		Jobs.searchScreen();
		// Opening the search screen starts MsgService; the test takes that intent and builds the
		// service from it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MsgService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MsgService.class, service).create().startCommand(0, 1);

		assertTrue(Jobs.until(() -> notifications.getActiveNotifications().length > 0));
		assertTrue(ShadowToast.showedToast("欢迎使用，比价从这里开始。"));
		assertTrue(ShadowToast.showedToast("数码商城 iPhone 4S 降至3999元。"));
		assertTrue(ShadowToast.showedToast("新增液晶电视分类。"));
		// After the three notice toasts, the stored notify id is 5.
		assertEquals(5, TjSharePreferences.getNotifyId(app));
		// the next launch asks after the stored id: no notice toasts twice
		ShadowToast.reset();
		MsgService again = Robolectric.buildService(MsgService.class, service).create().startCommand(0, 2).get();
		// The second run stops itself once it is done, and the looper is idled so that any toast
		// it posted would be counted.
		assertTrue(Jobs.until(() -> shadowOf(again).isStoppedBySelf()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		DownLoadActivity download = tapUpdateNotification();
		// Each <br/> becomes a newline.
		assertEquals("发现新版本 1.1\n新增送礼推荐\n修复若干问题", Jobs.text(download, R.id.tv_data));
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.download_progressbar);
		download.findViewById(R.id.download_btn).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The download fills the bar to the size of /upgrade.bin, fails the package check, leaves
		// no file behind and clears the update notification before finishing.
		assertTrue(Jobs.until(() -> download.isFinishing()));
		assertEquals("安装包校验失败", Jobs.toast());
		assertEquals(upgradeSize(), progress.getMax());
		assertEquals(upgradeSize(), progress.getProgress());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Taojia.apk").exists());
		assertNull(shadowOf(notifications).getNotification(R.layout.ui_search));
		// the upgrade on offer doesn't bring the tour back
		assertTrue(Jobs.next(Jobs.launch()) instanceof SearchActivity);
	}

	@Test
	public void updateCheckFromTheBarAndAboutPostsTheNotificationOrSaysLatest() {
		SearchActivity search = Jobs.searchScreen();
		// The bar's update entry posts the notice, with the upgrade text as its title and the
		// installed version as its content.
		Jobs.more(search, R.id.update_btn);
		assertTrue(Jobs.until(() -> notifications.getActiveNotifications().length > 0));
		Notification shown = shadowOf(notifications).getNotification(R.layout.ui_search);
		assertEquals(UPGRADE, shadowOf(shown).getContentTitle());
		assertEquals("您目前的版本为: 1.0", shadowOf(shown).getContentText());
		DownLoadActivity download = tapUpdateNotification();
		// Both remain and not-download finish the screen and cancel the notification.
		download.findViewById(R.id.remain_btn).performClick();
		assertTrue(download.isFinishing());
		assertEquals(0, notifications.getActiveNotifications().length);

		AboutActivity about = (AboutActivity) Jobs.next(Jobs.more(search, R.id.about_btn));
		about.findViewById(R.id.check_update_btn).performClick();
		assertTrue(Jobs.until(() -> notifications.getActiveNotifications().length > 0));
		download = tapUpdateNotification();
		download.findViewById(R.id.not_download_btn).performClick();
		assertTrue(download.isFinishing());
		assertEquals(0, notifications.getActiveNotifications().length);

		// an app of the upgrade's version gets no upgrade notice
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(2);
		about.findViewById(R.id.check_update_btn).performClick();
		assertTrue(Jobs.until(() -> "当前已经是最新版本".equals(Jobs.toast())));
		assertEquals(0, notifications.getActiveNotifications().length);

		// no reply from the server: each check says so and closes its progress dialog
		Jobs.offline(() -> {
			// Each entry point is checked with the toast count reset, and Jobs.settle runs after
			// each one before the next check.
			for (Runnable check : new Runnable[] { () -> Jobs.more(search, R.id.update_btn),
					() -> about.findViewById(R.id.check_update_btn).performClick() }) {
				ShadowToast.reset();
				check.run();
				assertTrue(Jobs.until(() -> "无法连接到服务器或请求超时".equals(Jobs.toast())));
				Jobs.settle();
			}
		});
	}

	/** Taps the update notification, as the status bar would, and opens the screen it starts. */
	private DownLoadActivity tapUpdateNotification() {
		Notification shown = shadowOf(notifications).getNotification(R.layout.ui_search);
		try {
			// PendingIntent.send throws a checked CanceledException, so the exception is wrapped
			// and the helper needs no throws clause.
			shown.contentIntent.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The pending intent starts the activity from the application, so the intent is read from
		// the app's shadow.
		Intent tapped = shadowOf(app).getNextStartedActivity();
		assertEquals(DownLoadActivity.class.getName(), tapped.getComponent().getClassName());
		return Jobs.open(DownLoadActivity.class, tapped);
	}

	private String tables() {
		SQLiteDatabase db = app.openOrCreateDatabase(DbConstant.DB_NAME, 0, null);
		// sqlite_master lists the tables; android_metadata and sqlite_sequence are left out, and
		// sorting by name keeps the string stable.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence') ORDER BY name", null);
		StringBuilder names = new StringBuilder();
		while (c.moveToNext()) {
			// Joins the names with commas, with none before the first, so two tables give [a, b].
			names.append(names.length() == 0 ? "" : ", ").append(c.getString(0));
		}
		c.close();
		return "[" + names + "]";
	}

	private int upgradeSize() throws Exception {
		// The upgrade file is read from the classpath next to StubServer, and its byte count is
		// what the progress bar should reach.
		try (InputStream in = StubServer.class.getResourceAsStream("/upgrade.bin")) {
			return in.readAllBytes().length;
		}
	}
}
