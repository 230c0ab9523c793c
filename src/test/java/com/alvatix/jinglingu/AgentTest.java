package com.alvatix.jinglingu;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvatix.jinglingu.activity.mine.MyAuthentication;
import com.alvatix.jinglingu.activity.mine.agent.ApplyAgentActivity;
import com.alvatix.jinglingu.activity.mine.member.InformationAuthActivity;
import com.alvatix.jinglingu.config.RequestApi;
import com.alvatix.jinglingu.utils.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Store;
import backend.VerifyRoutes;

import static com.alvatix.jinglingu.VerifyTest.text;
import static com.alvatix.jinglingu.VerifyTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgentTest extends Harness {
    private Store.User user;

    @Before
    public void user() {
        user = loggedIn("13800000008");
        user.name = "王芳";
        user.userLevel = 1;
    }

    /** The Me tab of the main screen, and the screen its row opens. */
    private <T extends Activity> T fromMine(int row, Class<T> type) {
        MySharedPreference.save("idcardStatus", "3", RuntimeEnvironment.getApplication());
        MainActivity main = start(MainActivity.class);
        // lay4 is the Me tab; the row id picks which screen opens, and follow checks that screen
        // against type.
        click(main, R.id.lay4);
        click(main, row);
        return follow(main, type);
    }

    /**
     * The visibility constant of a view, compared with View.VISIBLE or View.GONE.
     */
    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void centreShowsLevelAndPageAndRoutesItsButtonByLevel() {
        // With idcardStatus 2 and level 1, the centre shows lay_shenhe and sends 去认证 to
        // InformationAuthActivity.
        user.idcardStatus = 2;
        MyAuthentication centre = fromMine(R.id.ll_2, MyAuthentication.class);
        assertEquals(RequestApi.BaseH5Url + "vip.html", shadowOf((WebView) centre.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) centre.findViewById(R.id.web)).getSettings().getMixedContentMode());
        assertEquals("1", MySharedPreference.get("userLevel", "", RuntimeEnvironment.getApplication()));
        assertEquals(View.VISIBLE, shown(centre, R.id.lay_shenhe));
        assertEquals("您当前还不是会员", text(centre, R.id.tv1));
        assertEquals("去认证", text(centre, R.id.tv_go_rz));
        click(centre, R.id.tv_go_rz);
        follow(centre, InformationAuthActivity.class);

        backend.verify.review(user, false, true);
        centre = start(MyAuthentication.class);
        assertEquals(View.GONE, shown(centre, R.id.lay_shenhe));
        assertEquals("当前已通过个人认证", text(centre, R.id.tv1));
        assertEquals("可以申请成为代理商", text(centre, R.id.tv2));
        assertEquals("去申请", text(centre, R.id.tv_go_rz));
        click(centre, R.id.tv_go_rz);
        follow(centre, ApplyAgentActivity.class);

        // Level 3 with agentId 2 reads as a B-level agent, and the button is hidden.
        user.userLevel = 3;
        user.agentId = 2;
        centre = start(MyAuthentication.class);
        assertEquals("当前已是B级代理商", text(centre, R.id.tv1));
        assertEquals(View.GONE, shown(centre, R.id.tv_go_rz));
    }

    @Test
    public void memberAppliesFromMineWithCheckedPhone() {
        user.userLevel = 2;
        ApplyAgentActivity apply = fromMine(R.id.ll_3, ApplyAgentActivity.class);
        assertEquals(RequestApi.BaseH5Url + "agent.html", shadowOf((WebView) apply.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) apply.findViewById(R.id.web)).getSettings().getMixedContentMode());
        // The form is filled from the user: the name, and the licenseId after "ID：" in a field
        // that cannot be edited.
        assertEquals("王芳", text(apply, R.id.et_account));
        assertEquals("ID：" + user.licenseId, text(apply, R.id.et_id));
        assertFalse(apply.findViewById(R.id.et_id).isEnabled());
        click(apply, R.id.tv_apply);
        assertEquals("请输入手机号", toast());
        type(apply, R.id.et_mobile, "1390000");
        click(apply, R.id.tv_apply);
        assertEquals("手机号格式错误", toast());
        assertTrue(backend.verify.applications.isEmpty());

        type(apply, R.id.et_mobile, "13900000001");
        click(apply, R.id.tv_apply);
        // A valid number sends the application: the user becomes pending (status 1), and one
        // application holds the user's id, name, licenseId and phone.
        assertEquals(1, user.userAgentStatus);
        VerifyRoutes.AgentApplication application = backend.verify.applications.get(0);
        assertEquals(user.id, application.userId);
        assertEquals("王芳", application.name);
        assertEquals(user.licenseId, application.licenseId);
        assertEquals("13900000001", application.phone);
        // Confirming the popup shown after sending closes the screen with RESULT_OK.
        popup().findViewById(R.id.btn_sure).performClick();
        assertTrue(apply.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(apply).getResultCode());
    }

    @Test
    public void applicationRefusedBelowMemberAndWhilePending() {
        ApplyAgentActivity apply = start(ApplyAgentActivity.class);
        type(apply, R.id.et_mobile, "13900000001");
        click(apply, R.id.tv_apply);
        // Still at level 1, the application is refused and the status stays 0.
        assertEquals("请先完成会员认证", toast());
        assertEquals(0, user.userAgentStatus);

        user.userLevel = 2;
        user.userAgentStatus = 1;
        click(apply, R.id.tv_apply);
        assertEquals("您的代理申请正在审核中", toast());
        assertTrue(backend.verify.applications.isEmpty());
        assertFalse(apply.isFinishing());

        // With an empty licenseId, a newly started screen has no ID to show, so the apply tap is
        // refused for the missing ID.
        user.licenseId = "";
        apply = start(ApplyAgentActivity.class);
        type(apply, R.id.et_mobile, "13900000001");
        click(apply, R.id.tv_apply);
        assertEquals("请输入ID", toast());
    }
}
