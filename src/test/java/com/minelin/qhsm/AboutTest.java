/*
 * Robolectric tests of the about section reached from a logged-in member's sliding menu: the
 * version line, the update check against the local server, the two web pages, and the feedback
 * length rule. Each test gets a fresh server and member session through openAbout. tearDown stops
 * the server and clears the static manual-check flag, because statics outlive a test within the
 * JVM.
 */
package com.minelin.qhsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.minelin.qhsm.activity.AboutVersionActivity;
import com.minelin.qhsm.activity.MainSlidingActivity;
import com.minelin.qhsm.update.AutoUpdate;
import com.minelin.qhsm.xmpp.util.TagUtil;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The about section, reached through the left menu as member zhangsan. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private MainSlidingActivity home;

	@After
	public void tearDown() {
		AppHost.server.stop();
		AutoUpdate.IS_MANUAL_CHECK_PENDING = false;
	}

	@Test
	public void versionUpdateCheckAndPages() {
		openAbout();
		assertTrue(AppHost.texts(home).contains("程序版本：1.0"));
		// The dialog count is taken before the click, so the wait below detects the new update
		// dialog however many dialogs the start had already shown.
		int shown = ShadowDialog.getShownDialogs().size();
		home.findViewById(R.id.check_version).performClick();
		assertEquals("正在检查版本", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor("update dialog", () -> ShadowDialog.getShownDialogs().size() > shown);
		assertTrue(AppHost.texts(AppHost.dialog().getWindow().getDecorView()).containsAll(List.of("发现新版本 1.1", "立即更新")));
		assertEquals(TagUtil.FUNCTION_INFO_WEB_URL, page(R.id.function_introduction));
		assertEquals(TagUtil.ABOUT_US_WEB_URL, page(R.id.about_qianhong));
		Activity version = Robolectric.buildActivity(AboutVersionActivity.class).setup().get();
		assertTrue(AppHost.texts(version).containsAll(List.of("版本更新", "当前版本：1.0")));
	}

	/** Feedback needs at least 10 characters: 9 stay on the screen, 10 reach the server. */
	@Test
	public void feedbackNeedsTenCharacters() {
		openAbout();
		home.findViewById(R.id.help_and_feedback).performClick();
		Activity help = AppHost.next(home);
		EditText text = (EditText) help.findViewById(R.id.feedback_1);
		// Eight characters are refused with the at-least-ten toast and nothing is sent; the next
		// text adds two marks to make exactly ten, which reach the server.
		text.setText("送货快，服务很好");
		help.findViewById(R.id.option_btn).performClick();
		assertEquals("请至少输入10个字符", ShadowToast.getTextOfLatestToast());
		text.setText("送货快，服务很好！！");
		help.findViewById(R.id.option_btn).performClick();
		AppHost.waitFor("sent", () -> "提交反馈成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(help.isFinishing());
		assertEquals(1, AppHost.server.feedback().size());
		assertEquals("送货快，服务很好！！", AppHost.server.feedback().get(0).content);
		assertEquals("zhangsan", AppHost.server.feedback().get(0).username);
	}

	/** Taps an about row and returns the address the started page loads. */
	private String page(int row) {
		home.findViewById(row).performClick();
		Activity page = AppHost.next(home);
		return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	private void openAbout() {
		home = AppHost.memberHome("zhangsan", "123456");
		home.getSlidingMenu().showMenu();
		AppHost.viewWithText(home, "关于").performClick();
		// The wait is needed because the about rows appear only after the menu click has been
		// processed on the main looper.
		AppHost.waitFor("about", () -> AppHost.viewWithText(home, "检查更新") != null);
	}
}
