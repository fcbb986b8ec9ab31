/*
 * Exercises the app shell under Robolectric against the stub server. It covers launch and splash,
 * automatic and manual sign-in, account creation, password reset, language switching, and the main
 * tab screen with its hub socket. It also covers permission results, the More and system lists,
 * sign-out, account deletion, firmware upgrade and the welcome screen. Tests move between screens
 * by taking the intent the app last started and building that activity with it. They then read
 * back the requests the stub recorded and the preferences and app-level beans the app changed.
 * main() yields a main screen holding exactly one live socket to hub H1.
 */
package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.AppTest;
import com.ralvaren.activity.R;
import com.ralvaren.activity.hub.ChooseSetUpHUBActivity;
import com.ralvaren.activity.more.camera.CreateNewCamera;
import com.ralvaren.activity.more.AboutActivity;
import com.ralvaren.activity.more.MyAccountActivity;
import com.ralvaren.activity.more.SelectHubActivity;
import com.ralvaren.activity.others.ForgotPasswordActivity;
import com.ralvaren.activity.others.InterfaceActivity;
import com.ralvaren.activity.others.LoginActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.activity.others.WelcomeToActivity;
import com.ralvaren.base.BaseFragment;
import com.ralvaren.base.Constant;
import com.ralvaren.bean.HubBean;
import com.ralvaren.data.json.values.AlarmValues2;
import com.ralvaren.data.json.values.DeviceValues;
import com.ralvaren.data.json.values.UserValues;
import com.ralvaren.db.dao.HubDao;
import com.ralvaren.stubs.CloudStub;
import com.ralvaren.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class ShellJobsTest extends AppTest {
	/**
	 * One account shared by the tests; NAME is checked against what the app shows and keeps after
	 * sign-in.
	 */
	private static final String EMAIL = "ann@example.org", PW = "secret123", NAME = "Ann Lee";

	@Before
	public void grantNotifications() {
		// Granted before every test so that no permission request joins the started activities
		// that next() reads.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	private static Activity open(Intent intent) throws Exception {
		// The class comes from the intent's component by reflection, so the intent must be
		// explicit. Building with that intent passes its extras on to the new screen.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static Activity open(Class<? extends Activity> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/** The next screen the app opens (waits for it). */
	private Intent next() throws Exception {
		// Polls because most screen changes follow network replies. getNextStartedActivity then
		// removes the start, so two calls return two different screens.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	private static String name(Intent i) {
		// Implicit intents, such as a permission request or a view intent, have no component, so
		// their action is used as the name.
		return i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName();
	}

	private static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns empty text when there is no dialog or no message, so waitFor conditions can
		// compare strings without a null check.
		CharSequence m = d == null ? null : shadowOf(d).getMessage();
		return m == null ? "" : m.toString();
	}

	/** The views of the screen that show text. */
	private static List<View> find(Activity a, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches by case-insensitive containment, so a count also includes
		// views whose longer text holds the given text.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private SharedPreferences login() {
		// Mode 0 is Context.MODE_PRIVATE; the tests seed and read the login flags through this
		// file.
		return app.getSharedPreferences(Constant.LOGIN_MOMENT_MESSAGE, 0);
	}

	private Activity main() throws Exception {
		signIn(EMAIL, PW, NAME);
		selectHub(EMAIL, "H1", "key1", "Hall");
		// dropSockets runs before the screen opens, so the wait for exactly one socket to H1
		// reflects the one this main screen opens.
		stub.dropSockets();
		Activity main = open(MainActivity.class);
		waitFor(() -> stub.sockets("H1") == 1);
		return main;
	}

	@Test
	public void launcherFromManifestShowsSplashThenSignIn() throws Exception {
		// Resolves the launcher entry from the manifest instead of naming a class, so the test
		// follows whichever activity is declared there.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		Activity splash = open(main.setClassName(app, launcher.activityInfo.name));
		// The app name must appear in exactly one view of the splash.
		assertEquals(1, find(splash, splash.getString(R.string.app_name)).size());
		assertEquals(".others.LoginActivity", name(next()));
		// The splash finishes itself after starting the sign-in screen.
		assertTrue(splash.isFinishing());
	}

	/** An account whose hub the server lists (as "Hall") and the phone knows and selected (as "Old name"). */
	private void accountWithKnownHub() {
		stub.account(EMAIL, PW, NAME);
		// The server names the hub Hall while the phone's record says Old name. The sign-in tests
		// then expect Hall, so the server's name replaces the local alias.
		stub.hub(EMAIL, "H1", "key1", "Hall");
		HubBean hub = new HubBean();
		hub.setHub_id("H1");
		hub.setPassword("key1");
		hub.setHub_alias("Old name");
		new HubDao(app).add(EMAIL, hub);
		new HubDao(app).addHubId(EMAIL, "H1");
	}

	@Test
	public void autoSignInGoesToMainWithTheUsersName() throws Exception {
		accountWithKnownHub();
		// Stored credentials with auto login on let the entry screen sign in without the form.
		login().edit().putBoolean("is_auto_login", true).putString("last_loggedinuser", EMAIL).putString("last_loggedinuser_pwd", PW).commit();
		open(new Intent(app, com.ralvaren.activity.others.InterfaceActivity.class));
		assertEquals(".others.MainActivity", name(next()));
		assertEquals(NAME, app.getUserBean().getUser_name());
		assertEquals(PW, app.getUserBean().getUser_password());
		assertEquals("Hall", app.getHubBean().getHub_alias());
	}

	@Test
	public void signInAnswersEmptyAndWrongThenOpensMain() throws Exception {
		accountWithKnownHub();
		Activity a = open(LoginActivity.class);
		// Empty fields are rejected at once with sign_in_prompt; the assertion runs without
		// waiting.
		a.findViewById(R.id.lo_sign_in).performClick();
		assertEquals(a.getString(R.string.sign_in_prompt), alert());
		type(a, R.id.lo_username, EMAIL);
		type(a, R.id.lo_password, "wrong");
		a.findViewById(R.id.lo_sign_in).performClick();
		// The wrong password reaches the server, and the dialog shows the text Utils.getMessage
		// returns for code 1.
		waitFor(() -> alert().equals(Utils.getMessage(a, 1)));
		type(a, R.id.lo_password, PW);
		((CheckBox) a.findViewById(R.id.auto_login)).setChecked(true);
		// With auto login checked, the stored preferences must also show remember-password on and
		// the password saved.
		a.findViewById(R.id.lo_sign_in).performClick();
		assertEquals(".others.MainActivity", name(next()));
		assertEquals("Hall", app.getHubBean().getHub_alias());
		assertEquals(PW, stub.last("guest/login").params.get("password"));
		// Sign-in is followed by a set_language request, whose language param the test expects to
		// be 0.
		assertEquals("0", stub.last("api/user/set_language").params.get("language"));
		assertTrue(login().getBoolean("is_remember_pwd", false) && login().getBoolean("is_auto_login", false));
		assertEquals(PW, login().getString("last_loggedinuser_pwd", ""));
		assertEquals(NAME, app.getUserBean().getUser_name());
	}

	@Test
	public void signInWithTheSelectedHubMissingOnThePhoneShowsAPrompt() throws Exception {
		accountWithKnownHub();
		// H1 stays selected but its phone record is removed, so sign-in must fail with
		// message_operation_failed and leave the login screen open.
		new HubDao(app).delete(EMAIL, "H1");
		Activity a = open(LoginActivity.class);
		type(a, R.id.lo_username, EMAIL);
		type(a, R.id.lo_password, PW);
		a.findViewById(R.id.lo_sign_in).performClick();
		waitFor(() -> alert().equals(a.getString(R.string.message_operation_failed)));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aPageInPlaceOfTheServersReplySendsAutoSignInToSignInWithAPrompt() throws Exception {
		login().edit().putBoolean("is_auto_login", true).putBoolean("is_remember_pwd", true)
				.putString("last_loggedinuser", EMAIL).putString("last_loggedinuser_pwd", PW).commit();
		// The page takes over the stub's REST port so the app's requests reach it unchanged. The
		// stub must stop first to free that port.
		int port = new URL(stub.restBase()).getPort();
		stub.stop();
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// Every path answers 200 with an HTML body instead of the JSON the app expects.
		page.createContext("/", ex -> {
			byte[] b = "<html>Sign in to this Wi-Fi</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		page.start();
		try {
			open(new Intent(app, InterfaceActivity.class));
			Intent signIn = next();
			assertEquals(".others.LoginActivity", name(signIn));
			Activity a = open(signIn);
			// Auto sign-in falls back to the login screen, which then shows
			// message_operation_failed.
			waitFor(() -> alert().equals(a.getString(R.string.message_operation_failed)));
		} finally {
			// The finally block restores the stub even when an assertion fails, so later tests
			// have their server back.
			page.stop(0);
			CloudStub.start();
		}
	}

	@Test
	public void createAccountThroughTermsAndRegistration() throws Exception {
		Activity login = open(LoginActivity.class);
		login.findViewById(R.id.create_account).performClick();
		Activity terms = open(next());
		Button accept = (Button) terms.findViewById(R.id.buttonAccept);
		// Accept stays disabled until the terms box is ticked.
		assertFalse(accept.isEnabled());
		((CheckBox) terms.findViewById(R.id.checkBox100)).setChecked(true);
		accept.performClick();
		Activity reg = open(next());
		type(reg, R.id.re_name, "Bob");
		type(reg, R.id.re_email, "bob@example.org");
		type(reg, R.id.re_enter_password, "password1");
		type(reg, R.id.re_retype_password, "password1");
		// The first attempt, with the name Bob, is turned away with prompt 2. With the name Bobby
		// and the passwords different, it is prompt 4; matching passwords then register.
		reg.findViewById(R.id.re_sing_up).performClick();
		assertEquals(reg.getString(R.string.user_registration_prompt_2), alert());
		type(reg, R.id.re_name, "Bobby");
		type(reg, R.id.re_retype_password, "password2");
		reg.findViewById(R.id.re_sing_up).performClick();
		assertEquals(reg.getString(R.string.user_registration_prompt_4), alert());
		type(reg, R.id.re_retype_password, "password1");
		reg.findViewById(R.id.re_sing_up).performClick();
		Activity done = open(next());
		// The registered full name must be the corrected one.
		assertEquals("Bobby", stub.last("guest/register").params.get("full_name"));
		find(done, done.getString(R.string.sign_in)).get(0).performClick();
		Activity signIn = open(next());
		type(signIn, R.id.lo_username, "bob@example.org");
		type(signIn, R.id.lo_password, "password1");
		signIn.findViewById(R.id.lo_sign_in).performClick();
		// The new account has no hub in the stub, and its first sign-in opens the welcome screen.
		assertEquals(".others.WelcomeToActivity", name(next()));
	}

	@Test
	public void forgotPasswordSendsTheEmail() throws Exception {
		stub.account(EMAIL, PW, NAME);
		Activity a = open(ForgotPasswordActivity.class);
		type(a, R.id.femail, EMAIL);
		a.findViewById(R.id.submitbtn).performClick();
		waitFor(() -> alert().equals(a.getString(R.string.forgot_password_prompt_2)));
		// The reset request must carry the typed email.
		assertEquals(EMAIL, stub.last("guest/reset_pw").params.get("email"));
	}

	@Test
	public void switchLanguageSavesItAndRestartsSignInInThatLanguage() throws Exception {
		Activity a = open(LoginActivity.class);
		// Each click moves to the next language, so the steps must run in this order: Romanian
		// first, then back to US English. Each step is checked by the saved language type and by
		// the sign-in label.
		String[][] steps = { { "ro_RO", "Autentificare" }, { "us_US", "Sign In" } };
		for (String[] step : steps) {
			a.findViewById(R.id.switch_language_button).performClick();
			assertEquals(step[0], Utils.getLanguageType(app).toString());
			// Switching finishes the screen and restarts it, and the loop continues on the
			// restarted screen.
			assertTrue(a.isFinishing());
			Intent restart = next();
			assertEquals(".others.LoginActivity", name(restart));
			a = open(restart);
			assertEquals(step[1], ((TextView) a.findViewById(R.id.lo_sign_in)).getText().toString());
		}
	}

	@Test
	public void mainScreenTabsHubLightSocketAndDoubleBack() throws Exception {
		Activity main = main();
		stub.device("H1", "D1", "Door", 5);
		List<String> tabs = new ArrayList<String>();
		// Every tab indicator must carry an icon; the labels are collected in tab order and
		// compared at the end.
		for (int i = 0; i < 4; i++) {
			MainActivity.mTabHost.setCurrentTab(i);
			View tab = shadowOf(shadowOf(MainActivity.mTabHost).getCurrentTabSpec()).getIndicatorAsView();
			assertTrue(((ImageView) tab.findViewById(R.id.tab_button_img)).getDrawable() != null);
			tabs.add(((TextView) tab.findViewById(R.id.tab_button_text)).getText().toString());
		}
		assertEquals(Arrays.asList("Home", "Camera", "Alarm", "More"), tabs);
		waitFor(() -> main.findViewById(R.id.hubbtn) != null && main.findViewById(R.id.hubbtn).getVisibility() == View.VISIBLE);
		assertEquals("Hall", ((TextView) main.findViewById(R.id.hubtext)).getText().toString());
		// The hub button's image must have been created from green_1.
		assertEquals(R.drawable.green_1, shadowOf(((ImageButton) main.findViewById(R.id.hubbtn)).getDrawable()).getCreatedFromResId());
		// Setting D1 to 1 must reach the app's status lists; m_statusId holds the ids and m_status
		// holds the matching values at the same index.
		new DeviceValues(main, r -> { }, "noshow").setDevice(app.getHubBean(), "D1", "1");
		waitFor(() -> app.getM_statusId().contains("D1") && app.getM_status().get(app.getM_statusId().indexOf("D1")) == 1);
		new AlarmValues2(main, r -> { }).setAlarm(app.getHubBean(), "arm_away");
		// Arming away must store alarm_status 3.
		waitFor(() -> app.getSharedPreferences("alarm_moment_message", 0).getInt("alarm_status", 0) == 3);
		// The first back press only shows the exit_prompt toast. The second clears the selected
		// hub and finishes the screen, after which the socket to H1 closes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit_prompt), ShadowToast.getTextOfLatestToast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(app.getHubBean());
		assertTrue(main.isFinishing());
		waitFor(() -> stub.sockets("H1") == 0);
	}

	@Test
	public void recreatedMainScreenKeepsOneSocketAndReadsWholeStatusFrames() throws Exception {
		signIn(EMAIL, PW, NAME);
		selectHub(EMAIL, "H1", "key1", "Hall");
		stub.dropSockets();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> stub.sockets("H1") == 1);
		// recreate destroys the activity and builds a new one; the socket count must stay at one,
		// not grow to two.
		c.recreate();
		// sConnection is static, so it is read across both activity instances.
		waitFor(() -> MainActivity.sConnection.isConnected());
		waitFor(() -> stub.sockets("H1") == 1);
		// A single frame lists two devices and both must be applied: afterwards alarm_status reads
		// 4 and D1's status reads 1.
		c.get().onTextMessage("{\"data\":[{\"dev_id\":\"F0000000\",\"status\":0},{\"dev_id\":\"D1\",\"status\":1}]}");
		assertEquals(4, app.getSharedPreferences("alarm_moment_message", 0).getInt("alarm_status", 0));
		assertEquals(1, (int) app.getM_status().get(app.getM_statusId().indexOf("D1")));
	}

	@Test
	public void aCancelledPermissionRequestCountsAsDenied() throws Exception {
		boolean[] granted = { true };
		BaseFragment fragment = new BaseFragment() {
			@Override
			public boolean handlePermissionResult(int requestCode, boolean hasGranted) {
				granted[0] = hasGranted;
				return true;
			}
		};
		// An empty grantResults array, which is what a cancelled request delivers, must reach
		// handlePermissionResult as not granted.
		fragment.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[0]);
		assertFalse(granted[0]);

		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		Activity form = open(CreateNewCamera.class);
		form.findViewById(R.id.uid_scan_btn).performClick();
		// Robolectric records the permission request and starts the system permission intent for
		// it.
		ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, name(shadowOf(form).getNextStartedActivity()));
		// Empty results leave the scanner closed, while a result of 0, PERMISSION_GRANTED, opens
		// the capture screen.
		form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
		assertNull(shadowOf(form).getNextStartedActivity());
		form.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { 0 });
		assertEquals(".more.camera.zxing.android.CaptureActivity", name(shadowOf(form).getNextStartedActivity()));
	}

	@Test
	public void moreTabOpensSystemSettingsAndSetUpWizardRows() throws Exception {
		Activity main = main();
		MainActivity.mTabHost.setCurrentTab(3);
		waitFor(() -> main.findViewById(R.id.public_list) != null);
		// Row 0 of the More list opens the system screen, whose eight rows each start one screen;
		// the last row starts a view intent.
		shadowOf((ListView) main.findViewById(R.id.public_list)).performItemClick(0);
		Activity system = open(next());
		List<String> opened = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			shadowOf((ListView) system.findViewById(R.id.public_list)).performItemClick(i);
			opened.add(name(next()));
		}
		assertEquals(Arrays.asList(".more.SetUpWizardActivity", ".more.timer.TimerSettingsActivity",
				".more.camera.GetCamerasActivity", ".hub.GetHubsActivity", ".more.eventrigger.EventTriggerActivity",
				".more.time.TimeZoneSettingsActivity", ".more.keypad.KeyPadSettingsActivity", Intent.ACTION_VIEW), opened);
		// Opened directly to check the wizard's title and its two rows without going back through
		// the system list.
		Activity wizard = open(new Intent(app, com.ralvaren.activity.more.SetUpWizardActivity.class));
		assertEquals(wizard.getString(R.string.setup_wizard_title), ((TextView) wizard.findViewById(R.id.common_title)).getText().toString());
		shadowOf((ListView) wizard.findViewById(R.id.public_list)).performItemClick(0);
		assertEquals(".more.device.AddDeviceChooseActivity", name(next()));
		shadowOf((ListView) wizard.findViewById(R.id.public_list)).performItemClick(1);
		assertEquals(".hub.ChooseSetUpHUBActivity", name(next()));
	}

	@Test
	public void myAccountShowsUserAndLogsOutRemovingPushToken() throws Exception {
		signIn(EMAIL, PW, NAME);
		// Seeds a stored token so that log-out has one to delete.
		app.getSharedPreferences("skylink_pushnote_data", 0).edit().putString("registration_id", "tok1").commit();
		Activity a = open(MyAccountActivity.class);
		assertEquals(NAME, ((TextView) a.findViewById(R.id.my_account_name)).getText().toString());
		assertEquals(EMAIL, ((TextView) a.findViewById(R.id.my_account_address)).getText().toString());
		a.findViewById(R.id.log_out_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(".others.LoginActivity", name(next()));
		assertEquals("tok1", stub.last("api/user/del_push_data").params.get("push_token"));
		assertTrue(stub.last("api/user/logout") != null);
		assertNull(app.getUserBean());
		// The default x makes this pass only if registration_id is stored as an empty string.
		assertEquals("", app.getSharedPreferences("skylink_pushnote_data", 0).getString("registration_id", "x"));
	}

	@Test
	public void selectHubLogsOut() throws Exception {
		signIn(EMAIL, PW, NAME);
		Activity a = open(SelectHubActivity.class);
		a.findViewById(R.id.log_out_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(".others.LoginActivity", name(next()));
		assertTrue(stub.last("api/user/logout") != null);
		assertNull(app.getUserBean());
	}

	@Test
	public void deleteAccountChecksThePasswordThenDeletes() throws Exception {
		signIn(EMAIL, PW, NAME);
		Activity a = open(MyAccountActivity.class);
		// Tries a wrong password and then the right one through the same delete dialog.
		for (String typed : new String[] { "nope", PW }) {
			a.findViewById(R.id.my_account_delete).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) d.findViewById(R.id.dialog_et)).setText(typed);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			if (typed.equals("nope")) {
				// A wrong password must show the incorrect-password message and send no del_user
				// request.
				waitFor(() -> alert().equals("The password is incorrect !"));
				assertNull(stub.last("api/user/del_user"));
			}
		}
		assertEquals(".others.LoginActivity", name(next()));
		assertEquals(PW, stub.last("api/user/del_user").params.get("password"));
		assertNull(app.getUserBean());
		// After deletion a direct login must be refused with errno 1. The AtomicReference carries
		// the reply out of the callback.
		AtomicReference<String> reply = new AtomicReference<String>();
		new UserValues(app, reply::set, "noshow").login(EMAIL, PW);
		waitFor(() -> reply.get() != null);
		assertEquals(1, new JSONObject(reply.get()).getInt("errno"));
	}

	@Test
	public void aboutShowsVersionsAndUpgradesOverTheSocket() throws Exception {
		main();
		// Offers firmware 1.0.5 for the stub's default hardware, served from the given host, port
		// and path.
		stub.firmware(CloudStub.DEFAULT_HW, "1.0.5", "127.0.0.1", "80", "/fw.bin");
		Activity a = open(AboutActivity.class);
		ListView list = (ListView) a.findViewById(R.id.public_list);
		// The rows are 0 with 2.4.2, 1 with the hub's current firmware and 2 with the version on
		// offer. The wait holds until row 2 reads 1.0.5.
		waitFor(() -> list.getChildCount() == 3 && ((TextView) list.getChildAt(2).findViewById(R.id.about_title2)).getText().toString().equals("1.0.5"));
		assertEquals("2.4.2", ((TextView) list.getChildAt(0).findViewById(R.id.about_title2)).getText().toString());
		assertEquals(CloudStub.DEFAULT_FW, ((TextView) list.getChildAt(1).findViewById(R.id.about_title2)).getText().toString());
		Button upgrade = (Button) list.getChildAt(2).findViewById(R.id.update_firm_btn);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		upgrade.performClick();
		// The button label must show downloading and then upgrading, in that order.
		for (int step : new int[] { R.string.downloading_prompt, R.string.upgrading_prompt }) {
			waitFor(() -> ((Button) list.getChildAt(2).findViewById(R.id.update_firm_btn)).getText().toString().equals(a.getString(step)));
		}
		// Row 1 must show the new version once the upgrade finishes.
		waitFor(() -> ((TextView) list.getChildAt(1).findViewById(R.id.about_title2)).getText().toString().equals("1.0.5"));
		assertEquals("1.0.5", stub.last("api/hub/upgrade_firm").params.get("fw_ver"));
		// The upgrade request must carry both the offered version and the hub's key.
		assertEquals("key1", stub.last("api/hub/upgrade_firm").params.get("key"));
	}

	@Test
	public void welcomeOpensHubSetUpOnlyWithNetworkAndCancelCloses() throws Exception {
		Activity a = open(WelcomeToActivity.class);
		find(a, a.getString(R.string.label_set_up_hub)).get(0).performClick();
		assertEquals(ChooseSetUpHUBActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// With no active network, the same click must show common_network_disconnected and start
		// nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		find(a, a.getString(R.string.label_set_up_hub)).get(0).performClick();
		assertEquals(a.getString(R.string.common_network_disconnected), alert());
		assertNull(shadowOf(app).getNextStartedActivity());
		// Cancel must close the welcome screen.
		find(a, a.getString(R.string.cancel)).get(0).performClick();
		assertTrue(a.isFinishing());
	}
}
