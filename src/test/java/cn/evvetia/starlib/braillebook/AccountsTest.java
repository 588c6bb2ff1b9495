/*
 * Runs the account screens end to end under Robolectric against the AccountServer on port 8081.
 * Fresh users register, log in, recover and change passwords, and edit profiles, and each step is
 * judged by its toast, MainActivity's static login fields or the server's stored data. Other tests
 * check the personal centre rows, the user and verify screens, the registerJson parsers and the
 * local UserDataManager table directly.
 */
package cn.evvetia.starlib.braillebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvetia.starlib.braillebook.generalbrailleapp.MainActivity;
import cn.evvetia.starlib.braillebook.json.registerJson;
import cn.evvetia.starlib.braillebook.json.userModifyStruct;
import cn.evvetia.starlib.braillebook.regAndLog.FindPasswordActivity;
import cn.evvetia.starlib.braillebook.regAndLog.ForgetPasswordActivity;
import cn.evvetia.starlib.braillebook.regAndLog.RegisterActivity;
import cn.evvetia.starlib.braillebook.regAndLog.ResetpnoActivity;
import cn.evvetia.starlib.braillebook.regAndLog.ResetpwdActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserData;
import cn.evvetia.starlib.braillebook.regAndLog.UserDataManager;
import cn.evvetia.starlib.braillebook.regAndLog.UserExActivity;
import cn.evvetia.starlib.braillebook.regAndLog.UserVerifyActivity;
import cn.evvetia.starlib.braillebook.regAndLog.loginActivity;
import cn.evvetia.starlib.braillebook.regAndLog.modifyActivity;
import cn.evvetia.starlib.braillebook.regAndLog.passwordModifyActivity;

public class AccountsTest extends AppTest {

	/**
	 * Shared by all tests so that each registered name differs, even within one run.
	 */
	static int users = 0;
	String user;
	String phone;

	@BeforeClass
	public static void startAccountServer() throws Exception {
		// JUnit runs this once before the first test of the class, so every test shares one
		// server.
		server("AccountServer", 8081);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void waitForToken() throws InterruptedException {
		// An absent or empty token means no screen has fetched one yet; login screens wait until
		// one exists before anything is typed.
		waitFor(() -> registerJson.mToken != null && !registerJson.mToken.isEmpty());
	}

	/** Clicks, then waits for the toast that the screen's worker thread answers with. */
	static String answer(Activity activity, int id) throws InterruptedException {
		// Counting before the click means a toast already on screen cannot satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		click(activity, id);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return lastToast();
	}

	loginActivity openLogin() throws InterruptedException {
		// This only reaches the login screen while MainActivity.mbLogin is false, which the toast
		// assertion checks.
		startMain();
		click(main, R.id.btn_brailleBook);
		assertEquals("请您先登录", lastToast());
		loginActivity login = next(loginActivity.class);
		waitForToken();
		return login;
	}

	/** The register screen opened from the login screen, filled in as a reader-card user. */
	RegisterActivity fillRegister(loginActivity login, String name, String confirm, String mobile) {
		// Every user shares the real name 张三 and the password abc123; the nickname is the login
		// name, since logIn types it into et_nickname.
		click(login, R.id.tv_register);
		RegisterActivity register = next(RegisterActivity.class);
		click(register, R.id.reader_card);
		type(register, R.id.et_cardid, "12345678");
		type(register, R.id.et_username, "张三");
		type(register, R.id.et_nickname, name);
		type(register, R.id.et_password, "abc123");
		type(register, R.id.et_rePassword, confirm);
		type(register, R.id.et_phone, mobile);
		return register;
	}

	/** Registers a new user through the register screen; leaves the login screen open. */
	loginActivity registerNewUser() throws Exception {
		// For example, users 3 and a nanoTime remainder of 4821 give user34821. For the phone, a
		// remainder of 123456789 gives 13123456789, and any non-negative remainder keeps it
		// between 13000000000 and 13999999999.
		user = "user" + (++users) + System.nanoTime() % 100000;
		phone = String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
		loginActivity login = openLogin();
		RegisterActivity register = fillRegister(login, user, "abc123", phone);
		// Success comes from the server's answer, hence answer() rather than lastToast().
		assertEquals("注册成功", answer(register, R.id.btn_register));
		assertTrue(register.isFinishing());
		return login;
	}

	static String logIn(loginActivity login, String name, String password) throws InterruptedException {
		type(login, R.id.et_nickname, name);
		type(login, R.id.et_password, password);
		return answer(login, R.id.btn_login);
	}

	@Test
	public void registerChecksItsFieldsThenRegisters() throws Exception {
		loginActivity login = openLogin();
		click(login, R.id.tv_register);
		// These checks read the toast without waiting, so both refusals are toasted on the click
		// itself rather than from a server answer.
		click(next(RegisterActivity.class), R.id.btn_register);
		assertEquals("请输入卡号", lastToast());
		click(fillRegister(login, "zhangsan", "abc124", "13900000001"), R.id.btn_register);
		assertEquals("密码不一致，请重新输入", lastToast());

		registerNewUser();
		// The same nickname with another phone is refused by the server, and its message keeps its
		// JSON quotes.
		RegisterActivity twice = fillRegister(openLogin(), user, "abc123", "13999999999");
		assertEquals("注册失败:\"用户已存在\"", answer(twice, R.id.btn_register));
	}

	@Test
	public void loginLogsInAndRemembersTheUser() throws Exception {
		loginActivity login = registerNewUser();
		assertEquals("登录失败:\"密码错误\"", logIn(login, user, "abc999"));
		assertFalse(MainActivity.mbLogin);
		assertEquals("登录成功", logIn(login, user, "abc123"));
		assertTrue(MainActivity.mbLogin);
		assertEquals("张三", MainActivity.sLoginName);
		// the fields are read by their whole names, whatever comes before them
		assertEquals("张三", registerJson.UserName);
		assertTrue(registerJson.UserID, registerJson.UserID.matches("\\d+"));
		// A successful login also stores the real name and password in the centre's local table.
		assertEquals(1, UserExActivity.mUserDataManager.findUserByNameAndPwd("张三", "abc123"));

		// The flag is cleared by hand so openLogin again gets the login-required toast.
		MainActivity.mbLogin = false;
		loginActivity second = openLogin();
		assertEquals("登录成功", logIn(second, user, "abc123"));
		assertTrue(MainActivity.mbLogin);
	}

	/** The find screen refuses a phone nobody registered, then sets xyz789 for the user's phone. */
	void setPasswordByPhone(FindPasswordActivity find) throws InterruptedException {
		type(find, R.id.et_new_password, "xyz789");
		type(find, R.id.et_recheck_password, "xyz789");
		type(find, R.id.et_phone, "19900000000");
		assertEquals("手机号未注册", answer(find, R.id.btn_password_next));
		type(find, R.id.et_phone, phone);
		assertEquals("修改成功", answer(find, R.id.btn_password_next));
	}

	@Test
	public void forgottenPasswordIsSetByPhone() throws Exception {
		loginActivity login = registerNewUser();
		click(login, R.id.tv_noPassword);
		ForgetPasswordActivity forget = next(ForgetPasswordActivity.class);
		click(forget, R.id.reader_card);
		assertEquals("请输入读者证件号", ((EditText) forget.findViewById(R.id.et_cardid)).getHint().toString());
		type(forget, R.id.et_cardid, "12345678");
		type(forget, R.id.et_username, "张三");
		assertEquals("验证成功，进入下一页修改密码", answer(forget, R.id.btn_password_next));
		FindPasswordActivity find = next(FindPasswordActivity.class);
		assertEquals("用户名：张三", ((TextView) find.findViewById(R.id.findPw_username)).getText().toString());

		setPasswordByPhone(find);
		// The login screen from before the recovery is reused, now with the new password.
		assertEquals("登录成功", logIn(login, user, "xyz789"));
	}

	@Test
	public void personalCentreFindsThePasswordOnAFreshStart() throws Exception {
		registerNewUser();
		// the app starts again: no screen has fetched a token yet
		registerJson.mToken = "";
		startMain();
		click(main, R.id.btn_myself);
		// While logged out, row 2 is the find-password row, so recovery must get its own token.
		tapRow(next(UserExActivity.class), R.id.main_layout_id, 2);
		FindPasswordActivity find = next(FindPasswordActivity.class);
		setPasswordByPhone(find);
		assertEquals("登录成功", logIn(openLogin(), user, "xyz789"));
	}

	@Test
	public void profileAndPasswordAreChangedOnTheServer() throws Exception {
		loginActivity login = registerNewUser();
		logIn(login, user, "abc123");
		click(main, R.id.btn_myself);
		UserExActivity centre = next(UserExActivity.class);
		// While logged in, the rows are info, modify and password, so row 1 opens the profile
		// editor and row 2 below opens the password screen.
		tapRow(centre, R.id.main_layout_id, 1);
		modifyActivity profile = next(modifyActivity.class);
		type(profile, R.id.et_username, "张小三");
		type(profile, R.id.et_nickname, "xiaosan");
		type(profile, R.id.et_email, "zs@mail.example");
		assertEquals("修改成功", answer(profile, R.id.btn_register));
		// Reads the profile back from the server; nickname must come directly before name in its
		// JSON.
		String info = new registerJson().LoginUserRun();
		assertTrue(info, info.contains("\"nickname\":\"xiaosan\",\"name\":\"张小三\""));

		tapRow(centre, R.id.main_layout_id, 2);
		passwordModifyActivity password = next(passwordModifyActivity.class);
		type(password, R.id.et_oldPw, "wrong1");
		type(password, R.id.et_newPw, "new456");
		type(password, R.id.et_checkNewPw, "new456");
		// The new password fields are typed once and reused; only the old password changes.
		assertEquals("修改失败:\"原密码错误\"", answer(password, R.id.btn_return));
		type(password, R.id.et_oldPw, "abc123");
		assertEquals("修改成功", answer(password, R.id.btn_return));
		assertEquals("登录成功", logIn(login, user, "new456"));
	}

	static String[] rows(UserExActivity centre) {
		ListView list = centre.findViewById(R.id.main_layout_id);
		// Each row's label is its adapter item's toString, in list order.
		String[] rows = new String[list.getAdapter().getCount()];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = list.getAdapter().getItem(i).toString();
		}
		return rows;
	}

	@Test
	public void personalCentreRowsOpenTheirScreensAndLogOut() throws Exception {
		startMain();
		click(main, R.id.btn_myself);
		UserExActivity out = next(UserExActivity.class);
		assertEquals("登录,注册,找回密码", String.join(",", rows(out)));
		// While logged out, the log-out button exists but is invisible.
		assertEquals(View.INVISIBLE, out.findViewById(R.id.resetLogin).getVisibility());
		tapRow(out, R.id.main_layout_id, 0);
		next(loginActivity.class);
		tapRow(out, R.id.main_layout_id, 1);
		next(RegisterActivity.class);
		tapRow(out, R.id.main_layout_id, 2);
		assertEquals("用户名：", ((TextView) next(FindPasswordActivity.class).findViewById(R.id.findPw_username)).getText().toString());

		// The centre's rows follow the flag at creation, so a new instance is set up after the
		// flag changes.
		MainActivity.mbLogin = true;
		UserExActivity in = Robolectric.setupActivity(UserExActivity.class);
		assertEquals("个人信息,修改信息,修改密码", String.join(",", rows(in)));
		click(in, R.id.resetLogin);
		assertFalse(MainActivity.mbLogin);
		next(loginActivity.class);

		View layout = in.findViewById(android.R.id.content);
		// The reset links are found by their label text, and by the end the centre is closing.
		LessonsTest.withText(layout, "重置密码").performClick();
		next(ResetpwdActivity.class);
		LessonsTest.withText(layout, "修改手机号").performClick();
		next(ResetpnoActivity.class);
		assertTrue(in.isFinishing());
	}

	@Test
	public void userAndVerifyScreensDoWhatTheirCodeDoes() {
		UserActivity user = Robolectric.setupActivity(UserActivity.class);
		click(user, R.id.returnback);
		next(loginActivity.class);
		assertTrue(user.isFinishing());

		UserVerifyActivity verify = Robolectric.setupActivity(UserVerifyActivity.class);
		// Choosing the second check box swaps the two backgrounds and disables the Deformityid
		// view.
		click(verify, R.id.iv_check2);
		assertEquals(R.drawable.adaptivecheck, shadowOf(verify.findViewById(R.id.iv_check2).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.check_unpress, shadowOf(verify.findViewById(R.id.iv_check1).getBackground()).getCreatedFromResId());
		assertFalse(verify.findViewById(R.id.Deformityid).isEnabled());
		click(verify, R.id.register_btn_sure);
		next(loginActivity.class);
	}

	@Test
	public void parsersReadGoodAndRefusedAnswers() throws Exception {
		registerJson json = new registerJson();
		String good = "{\"status\":200,\"msg\":\"ok\",\"data\":{\"id\":\"7\",\"name\":\"李四\",\"nickname\":\"ls\",\"mobile\":\"13900000000\",\"pwd\":\"x1\"}}";
		// The status comes back as text, and the login id comes from data.id.
		assertEquals("200", json.GetStatus(good));
		assertEquals("7", json.GetLoginTokenID(good));
		assertEquals("李四", json.GetUserName(good));
		assertEquals("13900000000", json.GetUserPhone(good));
		assertEquals("tok9", json.GetUserToken("{\"status\":200,\"msg\":\"ok\",\"accessToken\":\"tok9\"}"));
		String refused = "{\"status\":400,\"msg\":\"用户已存在\",\"data\":null}";
		assertEquals("400", json.GetStatus(refused));
		// GetMsg keeps the JSON quotes around the message, which matches the toasts above.
		assertEquals("\"用户已存在\"", json.GetMsg(refused));
		// Null input gives null rather than throwing.
		assertNull(json.GetStatus(null));
		registerJson.mToken = null;
		// With no token loginRun gives null, so logging in needs the token that openLogin waits
		// for.
		assertNull(json.loginRun("a", "b"));
		JSONObject modify = new JSONObject(new userModifyStruct().getUserModifyJson("t", "7", "zs", "张三", "139", "hi", "e@x", "addr"));
		// isNull holds for a missing key as well as a JSON null, so gender is either left out or
		// null.
		assertTrue(modify.isNull("gender"));
	}

	@Test
	public void userDataManagerFindsInsertsAndDeletes() {
		UserDataManager users = new UserDataManager(context());
		// This must precede the finds and inserts, which use the database it opens.
		users.openDataBase();
		assertEquals(0, users.findUserByNameAndPwd("王五", "pw1234"));
		users.insertUserData(new UserData("王五", "pw1234", "9"));
		assertEquals(1, users.findUserByNameAndPwd("王五", "pw1234"));
		assertEquals(0, users.findUserByNameAndPwd("王五", "other1"));
		// Deleting by name alone removes the row whatever its password.
		users.deleteUserDatabyname("王五");
		assertEquals(0, users.findUserByNameAndPwd("王五", "pw1234"));
	}
}
