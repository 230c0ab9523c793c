/*
 * Exercises the screens reached from the Mine tab against the fake backend. It covers the profile
 * and its entries, personal data edits and avatar uploads, the daily energy claim and its log, the
 * invite QR code, referred-user counts and lists, and messages. Tests set up users and data in the
 * store and open screens through the harness. They read results from views, the shadow's queue of
 * started intents, toasts, preferences and the store. Helpers read view texts, list rows and
 * adapter sizes, pull lists to refresh, tap the energy view at fractional positions, and write
 * small JPEG files that are returned as camera and gallery results.
 */
package com.alvatix.jinglingu;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.jinglingu.activity.mine.AuthDetailActivity;
import com.alvatix.jinglingu.activity.mine.ChangePhoneOne;
import com.alvatix.jinglingu.activity.mine.EnergyForestActivity;
import com.alvatix.jinglingu.activity.mine.InvitingFriendActivity;
import com.alvatix.jinglingu.activity.mine.MessageDetail;
import com.alvatix.jinglingu.activity.mine.MineSharePerson;
import com.alvatix.jinglingu.activity.mine.MyAuthentication;
import com.alvatix.jinglingu.activity.mine.MyMessage;
import com.alvatix.jinglingu.activity.mine.PersonData;
import com.alvatix.jinglingu.activity.mine.PersonalDataActivity;
import com.alvatix.jinglingu.activity.mine.UserManagement;
import com.alvatix.jinglingu.activity.mine.agent.ApplyAgentActivity;
import com.alvatix.jinglingu.activity.mine.deal.MineDealActivity;
import com.alvatix.jinglingu.activity.mine.member.Enterprise1Activity;
import com.alvatix.jinglingu.activity.mine.set.SettingActivity;
import com.alvatix.jinglingu.activity.mine.wallet.MineWalletActivity;
import com.alvatix.jinglingu.config.RequestApi;
import com.alvatix.jinglingu.fragment.MineFragment;
import com.alvatix.jinglingu.utils.MySharedPreference;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends Harness {

    /**
     * Reads the text of a TextView under a View root, such as a fragment's view or a list row. It
     * throws if id is missing or is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }


    /**
     * Pops the next intent the activity started from Robolectric's queue and returns its target
     * class name, or null when nothing was started. Each call consumes one intent, so a check
     * after a click sees only what that click started.
     */
    private static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Adds a user whose oneUserId points at referrer, which is how these tests make a user count
     * as referred by referrer.
     */
    private Store.User referred(Store.User referrer, String mobile) {
        Store.User user = store.addUser(mobile, "123456");
        user.oneUserId = referrer.id;
        return user;
    }

    /** The texts of view id in the list rows on screen. */
    private static List<String> rows(Activity activity, int id) {
        // Only rows currently attached to the RecyclerView are read, so rows scrolled off screen
        // are missed. A row without id is skipped rather than failing.
        RecyclerView rv = activity.findViewById(R.id.rv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView view = rv.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** Pulls the list down at its top to refresh it. */
    private void refresh(Activity activity) {
        ((RecyclerView) activity.findViewById(R.id.rv)).scrollToPosition(0);
        pass(Duration.ofMillis(100));
        pull((SwipeRefreshLayout) activity.findViewById(R.id.swf));
        pass(Duration.ofMillis(100));
    }

    private static int items(Activity screen) {
        // Counts adapter items, which can exceed the data rows: the energy log test expects a page
        // of 20 plus a footer to give 21.
        return ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter().getItemCount();
    }

    /** A view of the popup window shown last. */
    private static View popup(int id) {
        // Looks up id inside the content of the last popup, such as the avatar source choice or
        // the sex choice.
        return popup().findViewById(id);
    }

    private static void writeImage(File file) throws Exception {
        // Builds a 16 by 12 RGB image with one coloured pixel and writes it as JPEG. The assert
        // fails the test if ImageIO has no JPEG writer.
        BufferedImage image = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 4, 0x2E9E5B);
        assertTrue(ImageIO.write(image, "jpg", file));
    }

    /** Taps the energy view at (x, y), in fractions of its size; the first ball sits at (0.5, 0.35), a second at (0.2, 0.45). */
    private void tap(Activity screen, float x, float y) {
        View view = screen.findViewById(R.id.waterball);
        // Only an ACTION_UP is dispatched, at the given fractions of the view's size; for a 400 by
        // 300 view, (0.5, 0.35) lands at (200, 105). Simulated time then moves 600 ms before the
        // caller checks results.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
        pass(Duration.ofMillis(600));
    }

    /** Taps where a second ball would be: nothing may be claimed. */
    private void assertOneBall(Activity screen) {
        // Compares the backend call count before and after the tap. Any request the tap sends,
        // such as a claim, makes the counts differ.
        int calls = backend.calls.size();
        tap(screen, 0.2f, 0.45f);
        assertEquals(calls, backend.calls.size());
    }

    @Test
    public void meTabShowsProfileAndEachEntryOpensItsScreen() {
        Store.User user = loggedIn("13800000011");
        user.nickName = "林友";
        user.name = "张三";
        user.totalCost = new BigDecimal("1234.5");
        user.treeNum = 8;
        user.energyBalance = 35;
        user.userLevel = 3;
        user.agentId = 2;
        user.idcardStatus = 3;
        // The cached idcardStatus starts at "2" while the server profile says 3. The later pref
        // check shows that loading the profile overwrites cached values with the server's.
        MySharedPreference.save("idcardStatus", "2", RuntimeEnvironment.getApplication());
        MainActivity main = start(MainActivity.class);
        click(main, R.id.lay4);
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getCanonicalName());
        View tab = mine.getView();
        assertEquals("林友", text(tab, R.id.tv_name));
        // Displayed ids carry a prefix: the first stored user, id 1, shows as 100001.
        assertEquals("ID：100001", text(tab, R.id.tv_id));
        // totalCost 1234.5 is shown with two decimals, and energyBalance 35 gets a g suffix.
        assertEquals("1234.50", text(tab, R.id.tv_all_value));
        assertEquals("8", text(tab, R.id.tv_time_tree));
        assertEquals("35g", text(tab, R.id.tv_num));
        // The three badge views follow the loaded profile. With idcardStatus 3 and no groupStatus
        // set, iv_gr shows and iv_qy stays gone.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_ad).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_gr).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.iv_qy).getVisibility());
        assertEquals("3", pref("idcardStatus"));
        assertEquals("张三", pref("name"));
        assertEquals("3", pref("userLevel"));

        // entries and screens are parallel arrays, so clicking entries[i] must start screens[i].
        int[] entries = {R.id.lay_info, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_7, R.id.ll_8, R.id.ll_9, R.id.ll_10, R.id.ll_11};
        Class<?>[] screens = {PersonalDataActivity.class, MineWalletActivity.class, MyAuthentication.class, ApplyAgentActivity.class,
                MineDealActivity.class, InvitingFriendActivity.class, EnergyForestActivity.class, SettingActivity.class,
                UserManagement.class, MyMessage.class};
        for (int i = 0; i < entries.length; i++) {
            click(tab.findViewById(entries[i]));
            assertEquals(screens[i].getName(), nextScreen(main));
        }
        // ll_5 and ll_6 must each add exactly one toast and start no screen.
        for (int entry : new int[] {R.id.ll_5, R.id.ll_6}) {
            int shown = ShadowToast.shownToastCount();
            click(tab.findViewById(entry));
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals("正在开发中，敬请期待", toast());
            assertEquals(null, nextScreen(main));
        }
    }

    @Test
    public void personalDataRowsOpenTheirScreensAvatarIsUploadedAndNicknameSavedOnLeaving() throws Exception {
        Store.User user = loggedIn("13800000012");
        user.idcardStatus = 3;
        // Both permissions are granted and external storage is mounted before the screen starts,
        // so the avatar choices below start their intents directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The screen is built through a controller rather than start(), so the test can pause it
        // later, which triggers the nickname save.
        ActivityController<PersonalDataActivity> controller = Robolectric.buildActivity(PersonalDataActivity.class).setup();
        await();
        PersonalDataActivity screen = controller.get();
        // With no nickname set, the field shows a default ending in the phone's last four digits,
        // 0012.
        assertEquals("用户0012", ((EditText) screen.findViewById(R.id.et_nick)).getText().toString());
        // idcardStatus 3 shows as verified, while the company row shows as unverified because
        // groupStatus was never set.
        assertEquals("已认证", text(screen, R.id.tv_auth));
        assertEquals("未认证", text(screen, R.id.tv_company));
        click(screen, R.id.rl_auth);
        assertEquals(AuthDetailActivity.class.getName(), nextScreen(screen));
        click(screen, R.id.rl_company);
        assertEquals(Enterprise1Activity.class.getName(), nextScreen(screen));
        click(screen, R.id.rl_phone);
        assertEquals(ChangePhoneOne.class.getName(), nextScreen(screen));

        click(screen, R.id.iv_head);
        click(popup(R.id.tv_photo));
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent carries the output Uri. The JPEG is written into the external cache
        // dir under that Uri's last path segment, where the screen reads the photo back.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(screen.getExternalCacheDir(), output.getLastPathSegment()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        await();
        assertEquals("设置成功", toast());
        // The store names uploads in sequence, so the camera photo becomes 1.jpg and the gallery
        // pick below becomes 2.jpg. headPic takes the backend's file URL.
        assertEquals(backend.baseUrl() + "/file/1.jpg", user.headPic);
        // For the camera photo only the width of the stored image is checked; the gallery upload
        // below must match the picked file byte for byte.
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(store.files.get("1.jpg")));
        assertEquals(16, uploaded.getWidth());

        click(screen, R.id.iv_head);
        click(popup(R.id.tv_choose_pic));
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        writeImage(picked);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await();
        assertEquals(backend.baseUrl() + "/file/2.jpg", user.headPic);
        assertArrayEquals(Files.readAllBytes(picked.toPath()), store.files.get("2.jpg"));

        ((EditText) screen.findViewById(R.id.et_nick)).setText("青山");
        // Pausing the screen sends the edited nickname, and the store's user changes only after
        // await() lets the request finish.
        controller.pause();
        await();
        assertEquals("青山", user.nickName);
    }

    @Test
    public void personalDataBeforeItsProfileLoadedAndAfterAFailedUploadStaysUsable() throws Exception {
        loggedIn("13800000017");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first /user/get fails, so the profile never loads. Clicking the auth and company
        // rows must then start nothing rather than crash.
        backend.failOnce("/user/get", "服务器繁忙");
        PersonalDataActivity screen = start(PersonalDataActivity.class);
        click(screen, R.id.rl_auth);
        click(screen, R.id.rl_company);
        assertEquals(null, nextScreen(screen));

        click(screen, R.id.iv_head);
        click(popup(R.id.tv_choose_pic));
        File picked = File.createTempFile("picked", ".jpg");
        writeImage(picked);
        String baseUrl = RequestApi.BaseUrl;
        // The upload goes to a local address this test expects to fail. BaseUrl is static, so the
        // finally block restores it for later tests.
        RequestApi.BaseUrl = "http://127.0.0.1:9/jinglingu";
        try {
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            await();
        } finally {
            RequestApi.BaseUrl = baseUrl;
        }
        // After the failed upload the latest dialog must be dismissed, leaving the screen usable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void birthdayAndSexAreSavedThroughModifyInfo() {
        Store.User user = loggedIn("13800000013");
        PersonalDataActivity screen = start(PersonalDataActivity.class);
        // A user with no birth shows the unset text, and the sex field is empty.
        assertEquals("未设置", text(screen, R.id.tv_birthday));
        assertEquals("", text(screen, R.id.tv_sex));

        click(screen, R.id.rl_birthday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (1990, 4, 17) is 17 May 1990. It is shown as
        // 1990/05/17 and stored as local midnight in epoch milliseconds.
        dialog.getDatePicker().updateDate(1990, 4, 17);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await();
        assertEquals("设置成功", toast());
        assertEquals("1990/05/17", text(screen, R.id.tv_birthday));
        assertEquals(LocalDate.of(1990, 5, 17).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), user.birth);

        click(screen, R.id.rl_sex);
        // Choosing rl_girl and confirming stores sex 2, shows the female label and dismisses the
        // popup window.
        click(popup(R.id.rl_girl));
        click(popup(R.id.tv_sure));
        assertEquals("设置成功", toast());
        assertEquals("女", text(screen, R.id.tv_sex));
        assertEquals(2, user.sex);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // A second screen shows the same birthday and sex, so both persist beyond the screen that
        // set them.
        screen = start(PersonalDataActivity.class);
        assertEquals("1990/05/17", text(screen, R.id.tv_birthday));
        assertEquals("女", text(screen, R.id.tv_sex));
    }

    @Test
    public void energyBallClaimsTodaysEnergyAndLogPages() {
        Store.User user = loggedIn("13800000014");
        user.energyBalance = 20;
        user.dayEnergy = 6;
        // claimed yesterday: today's energy is free again
        user.energyStatus = "1";
        user.lastEnergyDay = LocalDate.now().minusDays(1).toString();
        for (int i = 0; i < 22; i++) {
            // Twenty-two log entries of 1 make the log longer than its first page.
            backend.mine.logEnergy(user, 1);
        }
        ActivityController<EnergyForestActivity> controller = Robolectric.buildActivity(EnergyForestActivity.class).setup();
        await();
        EnergyForestActivity screen = controller.get();
        assertEquals("20g", text(screen, R.id.tv_num));
        // a page of 20 and the footer, then the rest
        assertEquals(21, ((RecyclerView) screen.findViewById(R.id.rv)).getAdapter().getItemCount());
        // scrollToEnd loads the last 2 entries. A count of 22 with no footer shows the footer is
        // dropped once every entry is loaded.
        assertEquals(22, scrollToEnd(screen));
        // back on the screen: still one ball
        controller.pause().resume();
        await();
        assertOneBall(screen);

        // The claim adds dayEnergy to the balance (20 + 6 = 26), sets energyStatus to "1" and
        // closes the screen.
        tap(screen, 0.5f, 0.35f);
        assertEquals("领取成功", toast());
        assertTrue(screen.isFinishing());
        assertEquals(26, user.energyBalance);
        assertEquals("1", user.energyStatus);

        screen = start(EnergyForestActivity.class);
        assertEquals("26g", text(screen, R.id.tv_num));
        // The newest log entry, the +6g claim, is listed first.
        assertEquals("+6g", rows(screen, R.id.tv_num).get(0));
        int calls = backend.calls.size();
        // Once today's energy is claimed, tapping the ball's position sends no request at all.
        tap(screen, 0.5f, 0.35f);
        assertEquals(calls, backend.calls.size());
    }

    @Test
    public void energyClaimedTwiceTheSameDayIsRefused() {
        Store.User user = loggedIn("13800000015");
        user.dayEnergy = 5;
        EnergyForestActivity first = start(EnergyForestActivity.class);
        // Both screens load before either claims, so the second still shows a ball that the server
        // will refuse.
        EnergyForestActivity second = start(EnergyForestActivity.class);
        tap(first, 0.5f, 0.35f);
        assertEquals("领取成功", toast());
        tap(second, 0.5f, 0.35f);
        assertEquals("今日能量已领取", toast());
        assertFalse(second.isFinishing());
        // Only one claim of 5 counts: the balance is 5 and exactly one energy log exists.
        assertEquals(5, user.energyBalance);
        assertEquals(1, backend.mine.energyLogs.size());
        // the ball is back, once
        assertOneBall(second);
        tap(second, 0.5f, 0.35f);
        // The last recorded call shows the claim request as its path followed by its parameters,
        // here only the user's token.
        assertEquals("/user/getEnergy {token=token-13800000015}", backend.calls.get(backend.calls.size() - 1));
    }

    @Test
    public void inviteShowsRewardCountsAndTheShareLinkAsQrCode() throws Exception {
        Store.User user = loggedIn("13800000016");
        user.userLevel = 3;
        user.oneUserId = 9;
        user.oneAgentId = 5;
        user.twoAgentId = 4;
        user.shareTotal = 2;
        user.shareTreeNum = 6;
        // rewardTree feeds the reward in the first line, and shareTotal 2 and shareTreeNum 6 feed
        // the second.
        store.rewardTree = 3;
        InvitingFriendActivity screen = start(InvitingFriendActivity.class);
        assertEquals("邀请好友注册净林谷APP，注册会员并经审核后奖励3份树权。", text(screen, R.id.tv1));
        assertEquals("您已邀请2人，累计获得6份树权！", text(screen, R.id.tv2));
        // The QR bitmap is read back into ARGB pixels and decoded with ZXing to get the exact link
        // it encodes.
        Bitmap code = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_code)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The link shifts the referral chain by one place. The user's oneUserId 9 and oneAgentId 5
        // become twoUserId and twoAgentId, and the user's own id 1 becomes oneUserId.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // an agent passes itself on as the referred user's agent
        assertEquals(RequestApi.BaseH5Url + "reg.html?twoUserId=9&oneUserId=1&twoAgentId=5&oneAgentId=1", link);

        // Tapping iv1 here only shows a toast, because the share target is not installed.
        click(screen, R.id.iv1);
        assertEquals("您尚未安装微信", toast());
    }

    @Test
    public void userManagementShowsReferrerAndCountsAndOpensTheLists() {
        // The referrer is added before me, so it has id 1 and its card shows ID100001.
        Store.User referrer = store.addUser("13800000020", "123456");
        referrer.nickName = "老林";
        Store.User me = loggedIn("13800000021");
        me.oneUserId = referrer.id;
        // Of my four referred users, 0001 and 0004 have idcardStatus 3 and 0002 has groupStatus 3,
        // which gives tv_num3 its 3. 0003, with status 2, is counted by tv_num4, and 0004 at level
        // 3 is the one agent in tv_num5. 13900000005 belongs to the referrer and is not counted.
        referred(me, "13900000001").idcardStatus = 3;
        referred(me, "13900000002").groupStatus = 3;
        referred(me, "13900000003").idcardStatus = 2;
        Store.User agent = referred(me, "13900000004");
        agent.idcardStatus = 3;
        agent.userLevel = 3;
        referred(referrer, "13900000005");
        UserManagement screen = start(UserManagement.class);
        assertEquals("老林", text(screen, R.id.tv_name));
        assertEquals("4", text(screen, R.id.tv_num2));
        assertEquals("3", text(screen, R.id.tv_num3));
        assertEquals("1", text(screen, R.id.tv_num4));
        assertEquals("1", text(screen, R.id.tv_num5));

        click(screen, R.id.ll_1);
        MineSharePerson person = follow(screen, MineSharePerson.class);
        assertEquals("老林", text(person, R.id.tv_name));
        assertEquals("13800000020", text(person, R.id.tv_phone));
        assertEquals("ID100001", text(person, R.id.tv_id));

        click(screen, R.id.ll_5);
        PersonData agents = follow(screen, PersonData.class);
        assertEquals("代理商用户", text(agents, R.id.tv_title));
        // The agent list holds only 0004, whose row name is its default nickname from the phone's
        // last four digits.
        assertEquals(1, items(agents));
        assertEquals("用户0004", rows(agents, R.id.tv_name).get(0));
        assertEquals("13900000004", rows(agents, R.id.tv_phone).get(0));
    }

    @Test
    public void referredUserCountedUnderItsKindAndListsPageAndRefresh() throws Exception {
        Store.User me = loggedIn("13800000022");
        List<Store.User> users = new ArrayList<>();
        for (int i = 10; i < 22; i++) {
            // Adds twelve referred users, phones 13900000010 to 13900000021, all unverified.
            users.add(referred(me, "139000000" + i));
        }
        UserManagement screen = start(UserManagement.class);
        // With no referrer, the name shows a placeholder and tapping ll_1 opens nothing.
        assertEquals("无", text(screen, R.id.tv_name));
        click(screen, R.id.ll_1);
        assertEquals(null, nextScreen(screen));
        assertEquals("0", text(screen, R.id.tv_num3));
        assertEquals("12", text(screen, R.id.tv_num4));

        click(screen, R.id.ll_4);
        PersonData unverified = follow(screen, PersonData.class);
        assertEquals("未认证用户", text(unverified, R.id.tv_title));
        // The first page gives 11 adapter items for 12 users. The next scroll is made to fail once
        // and leaves 11, and the retry loads the last user for 12.
        assertEquals(11, items(unverified));
        backend.failOnce("/user/shareList", "服务器繁忙");
        assertEquals(11, scrollToEnd(unverified));
        assertEquals(12, scrollToEnd(unverified));
        // Verifying the first user removes it from the unverified list on refresh. The reloaded
        // list starts over and begins with 0011.
        users.get(0).idcardStatus = 3;
        refresh(unverified);
        assertEquals(11, items(unverified));
        assertEquals("用户0011", rows(unverified, R.id.tv_name).get(0));

        // A new UserManagement screen reflects the change: 1 verified and 11 unverified.
        screen = start(UserManagement.class);
        assertEquals("1", text(screen, R.id.tv_num3));
        assertEquals("11", text(screen, R.id.tv_num4));
    }

    @Test
    public void messagesPageRefreshAndOpenTheirDetail() throws Exception {
        Store.User me = loggedIn("13800000023");
        Store.User other = store.addUser("13800000024", "123456");
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 9; i++) {
            // Each message is one second older than the next, so message 9 is the newest and is
            // listed first.
            backend.mine.addMessage(me.id, "消息" + i, "内容" + i).createTime = now - 1000 * (10 - i);
        }
        // A message owned by another user, whose id must be refused when opened below.
        int othersId = backend.mine.addMessage(other.id, "别人的消息", "不给你看").id;
        MyMessage screen = start(MyMessage.class);
        // The first page gives 11 items, and one more scroll brings the total to 12.
        assertEquals(11, items(screen));
        assertEquals("消息9", rows(screen, R.id.tv_msg_title).get(0));
        assertEquals(12, scrollToEnd(screen));

        // A message one second newer than message 9 must top the list after a pull to refresh,
        // which reloads from the first page back to 11 items.
        backend.mine.addMessage(me.id, "最新消息", "刚刚发出").createTime = now + 1000;
        refresh(screen);
        assertEquals(11, items(screen));
        assertEquals("最新消息", rows(screen, R.id.tv_msg_title).get(0));

        click(((RecyclerView) screen.findViewById(R.id.rv)).getChildAt(0));
        MessageDetail detail = follow(screen, MessageDetail.class);
        assertEquals("最新消息", text(detail, R.id.tv_msg_title));
        assertEquals("刚刚发出", text(detail, R.id.tv_content));
        // The detail time uses yyyy.MM.dd HH:mm in the default time zone, the same format the
        // expected string is built with.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(now + 1000)), text(detail, R.id.tv_time));

        // Opening another user's message by id shows the not-found toast instead of its content.
        start(MessageDetail.class, new Intent(RuntimeEnvironment.getApplication(), MessageDetail.class).putExtra("id", othersId));
        assertEquals("消息不存在", toast());
    }

    @Test
    public void messagesPageFailedToLoadIsAskedForAgain() {
        Store.User me = loggedIn("13800000025");
        // Messages are added until the store holds 25, whatever it started with.
        while (backend.mine.messages.size() < 25) {
            backend.mine.addMessage(me.id, "消息", "内容");
        }
        MyMessage screen = start(MyMessage.class);
        // The first page loads before the failure is armed, so only the next page fails once. The
        // count stays at 11, the retry reaches 21, and the last scroll gets all 25.
        backend.failOnce("/information/list", "服务器繁忙");
        assertEquals(11, scrollToEnd(screen));
        assertEquals(21, scrollToEnd(screen));
        assertEquals(25, scrollToEnd(screen));
    }
}
