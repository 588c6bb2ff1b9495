/*
 * Starts the main screen in Robolectric, checks its five module rows, then follows the agreement
 * screen that a first start opens. Accepting the agreement stores a launch count of 1 under
 * "count" and goes on to a permission request. A second start, with that count set, opens nothing.
 */
package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.generalbrailleapp.privacyActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsFiveModulesAndAgreementOnce() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = main.findViewById(R.id.main_layout_id);
		String[] rows = { "基础认读模块", "教学功能模块", "课后练习功能模块", "学习进度记录模块", "古诗词学习" };
		assertEquals(rows.length, list.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], list.getAdapter().getItem(i));
		}
		// getNextStartedActivity removes the intent it returns, so the later call on main sees
		// only what was started after this one.
		Intent privacy = shadowOf(main).getNextStartedActivity();
		assertEquals(privacyActivity.class.getName(), privacy.getComponent().getClassName());

		privacyActivity agreement = Robolectric.buildActivity(privacyActivity.class, privacy).setup().get();
		// with the camera allowed before, storage is still asked for
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		agreement.findViewById(R.id.btn_receive).performClick();
		ShadowLooper.idleMainLooper();
		// The count read back is the one accepting the agreement wrote; the start at the end
		// relies on it to skip the agreement.
		assertEquals(1, main.getSharedPreferences("count", 0).getInt("count", 0));
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(again).getNextStartedActivity());
	}
}
