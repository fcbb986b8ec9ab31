package com.ralvaren.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaren.AppTest;
import com.ralvaren.activity.R;
import com.ralvaren.activity.more.SetUpWizardActivity;
import com.ralvaren.activity.more.SystemActivity;
import com.ralvaren.activity.more.device.AddDeviceActivity;
import com.ralvaren.activity.more.device.AddDeviceChooseActivity;
import com.ralvaren.activity.more.device.CompletedActivity;
import com.ralvaren.activity.more.device.LearnDeviceActivity;
import com.ralvaren.activity.more.device.SensorsChooseActivity;
import com.ralvaren.activity.others.MainActivity;
import com.ralvaren.stubs.CloudStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The add-device wizard, the alarm tab and the alarm settings. */
public class SetupAlarmJobsTest extends AppTest {
	static final String E = "bob@example.com", HUB = "H2000002", KEY = "k2";

	void hub() throws Exception {
		shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
		signIn(E, "pw2", "Bob");
		selectHub(E, HUB, KEY, "House");
	}

	/** Starts the activity that from started last, which must be of class cls. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	static void row(Activity a, int position) {
		shadowOf((ListView) a.findViewById(R.id.public_list)).performItemClick(position);
	}

	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static void click(Activity a, int textId) {
		withText(a.getWindow().getDecorView(), a.getString(textId)).performClick();
	}

	static String lastMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void wizardCreatesAndLearnsASensor() throws Exception {
		hub();
		SystemActivity system = Robolectric.buildActivity(SystemActivity.class).setup().get();
		row(system, 0);
		SetUpWizardActivity wizard = follow(system, SetUpWizardActivity.class);
		row(wizard, 0);
		AddDeviceChooseActivity choose = follow(wizard, AddDeviceChooseActivity.class);
		row(choose, 2);
		SensorsChooseActivity sensors = follow(choose, SensorsChooseActivity.class);
		row(sensors, 0);
		AddDeviceActivity add = follow(sensors, AddDeviceActivity.class);
		add.findViewById(R.id.add_device_continue).performClick();
		assertEquals(add.getString(R.string.add_device_prompt_1), lastMessage());
		((EditText) add.findViewById(R.id.add_dev_name)).setText("Front door");
		((EditText) add.findViewById(R.id.add_dev_location)).setText("Hall");
		add.findViewById(R.id.add_device_continue).performClick();
		waitFor(() -> stub.last("api/dev/add_dev") != null);
		CloudStub.Request added = stub.last("api/dev/add_dev");
		assertEquals("4", added.params.get("dev_type"));
		assertEquals("Front door", added.params.get("dev_name"));
		String created = added.params.get("dev_id");
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

		LearnDeviceActivity learn = follow(add, LearnDeviceActivity.class);
		assertTrue(((TextView) learn.findViewById(R.id.first_word)).getText().toString().contains("sensor"));
		assertEquals(View.VISIBLE, learn.findViewById(R.id.learn_video_pan).getVisibility());
		click(learn, R.string.label_learn_now);
		waitFor(() -> shadowOf(learn).peekNextStartedActivity() != null);
		CloudStub.Request update = stub.last("api/dev/update_dev");
		assertEquals(created, update.params.get("org_dev_id"));
		assertEquals("Front door", stub.field(HUB, update.params.get("new_dev_id"), "dev_name"));

		CompletedActivity done = follow(learn, CompletedActivity.class);
		click(done, R.string.label_go_to_home);
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}
}
