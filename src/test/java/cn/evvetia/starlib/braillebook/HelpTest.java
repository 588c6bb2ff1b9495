/*
 * Drives the help screen, which opens from the main screen's menu button, and checks each of its
 * three rows: the agreement, the feedback form and the about page. openHelp and openFeedback are
 * the shared entry paths. Each test starts from main, takes the same taps to reach its screen, and
 * then asserts on views, preferences, started intents and toasts. The feedback tests change the
 * environment before submitting, either leaving no activity to handle mail or clearing the
 * network, and check how the screen reacts.
 */
package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.generalbrailleapp.Braille_ClassifyActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.aboutActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.helpActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.privacyActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.questionActivity;
import cn.evvetia.starlib.braillebook.recognize.HmTransActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;

public class HelpTest extends AppTest {

	/**
	 * Starts main and taps its title-bar menu view; the help activity must be the next one
	 * started. Callers also rely on main being set as a side effect.
	 */
	helpActivity openHelp() {
		startMain();
		main.getWindow().findViewById(R.id.menu).performClick();
		return next(helpActivity.class);
	}

	@Test
	public void helpMenuListsItsThreeRowsWithIcons() {
		helpActivity help = openHelp();
		ListView list = help.findViewById(R.id.helplist);
		String[] labels = { "用户协议与隐私政策", "问题反馈", "关于我们" };
		for (int i = 0; i < labels.length; i++) {
			// A null convertView makes the adapter inflate a fresh row, so each label and its left
			// compound drawable (index 0) can be checked without the list being laid out.
			TextView row = (TextView) list.getAdapter().getView(i, null, list);
			assertEquals(labels[i], row.getText().toString());
			assertTrue(row.getCompoundDrawables()[0] != null);
		}
		// On the help screen the same menu id acts as back and finishes the activity.
		help.getWindow().findViewById(R.id.menu).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void agreementFromHelpIsRememberedAndRefusingClosesTheApp() {
		helpActivity help = openHelp();
		tapRow(help, R.id.helplist, 0);
		privacyActivity agreement = next(privacyActivity.class);
		click(agreement, R.id.btn_receive);
		// Accepting stores 2 under key count in main's count preferences file (read back with
		// default 0), and then starts the runtime permission request.
		assertEquals(2, main.getSharedPreferences("count", 0).getInt("count", 0));
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextIntent().getAction());

		// The help screen is still alive, so its first row is tapped again; this time refusing
		// finishes main itself, not only the agreement screen.
		tapRow(help, R.id.helplist, 0);
		click(next(privacyActivity.class), R.id.btn_refuse);
		assertTrue(main.isFinishing());
	}

	/**
	 * Opens the second help row and checks the title text before handing the feedback screen to
	 * the caller.
	 */
	questionActivity openFeedback() {
		tapRow(openHelp(), R.id.helplist, 1);
		questionActivity feedback = next(questionActivity.class);
		assertEquals("问题反馈", ((TextView) feedback.getWindow().findViewById(R.id.tv_title)).getText().toString());
		return feedback;
	}

	@Test
	public void feedbackGoesOutAsMail() {
		questionActivity feedback = openFeedback();
		((EditText) feedback.findViewById(R.id.et_question)).setText("点位太小");
		// The mail subject must equal the screen title, and the body must be the typed text.
		click(feedback, R.id.bt_question);
		Intent mail = nextIntent();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@mail.example", mail.getData().toString());
		assertEquals("问题反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("点位太小", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void feedbackWithNoMailAppSaysSo() {
		questionActivity feedback = openFeedback();
		// With checkActivities(true), starting an intent that no activity resolves throws, as it
		// would on a device, so the send fails and a toast reports it.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(feedback, R.id.bt_question);
		assertEquals("没有可以发送邮件的应用", lastToast());
	}

	@Test
	public void feedbackWithoutNetworkSendsNothing() {
		questionActivity feedback = openFeedback();
		ConnectivityManager net = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the shadow reports being offline; submitting then finishes
		// the screen and starts no intent.
		shadowOf(net).setActiveNetworkInfo(null);
		click(feedback, R.id.bt_question);
		assertTrue(feedback.isFinishing());
		assertNull(nextIntent());
	}

	@Test
	public void feedbackBottomBarLeadsToTheOtherTabs() {
		// Each pair maps a bottom-bar button id to the activity class whose name the started
		// intent must carry. One feedback screen is reused, and it must be finishing after every
		// tap.
		Object[][] tabs = { { R.id.btn_brailleStudy, MainActivity.class }, { R.id.btn_hmtrans, HmTransActivity.class },
				{ R.id.btn_brailleBook, Braille_ClassifyActivity.class }, { R.id.btn_myself, UserExActivity.class } };
		questionActivity feedback = openFeedback();
		for (Object[] tab : tabs) {
			click(feedback, (Integer) tab[0]);
			assertEquals(((Class<?>) tab[1]).getName(), nextIntent().getComponent().getClassName());
			assertTrue(feedback.isFinishing());
		}
	}

	@Test
	public void aboutShowsTheAppName() {
		tapRow(openHelp(), R.id.helplist, 2);
		aboutActivity about = next(aboutActivity.class);
		assertEquals("关于我们", ((TextView) about.getWindow().findViewById(R.id.tv_title)).getText().toString());
		// The about body has no id, so it is taken as the first child of the content frame.
		TextView body = (TextView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("盲文学习", body.getText().toString());
		about.getWindow().findViewById(R.id.menu).performClick();
		assertTrue(about.isFinishing());
	}
}
