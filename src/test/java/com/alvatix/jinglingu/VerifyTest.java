/*
 * Drives the personal and company verification screens against the test backend, with a user
 * logged in and external storage mounted and readable before each test. The hub screen shows both
 * statuses once the user is loaded and sends each row either to a form or to a status page. The
 * forms check their fields in a fixed order and upload each picture through photo. The results
 * land on the Store.User the assertions read. Status numbers on that user decide what each screen
 * shows; tests set them directly or through backend.verify.review, then start the screen again to
 * see the new state.
 */
package com.alvatix.jinglingu;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.jinglingu.activity.mine.AuthDetailActivity;
import com.alvatix.jinglingu.activity.mine.AuthenticationActivity;
import com.alvatix.jinglingu.activity.mine.member.Enterprise1Activity;
import com.alvatix.jinglingu.activity.mine.member.Enterprise2Activity;
import com.alvatix.jinglingu.activity.mine.member.Enterprise3Activity;
import com.alvatix.jinglingu.activity.mine.member.IdentityAuthActivity;
import com.alvatix.jinglingu.activity.mine.member.InformationAuthActivity;
import com.alvatix.jinglingu.activity.mine.member.RealAuthActivity;
import com.alvatix.jinglingu.config.RequestApi;
import com.alvatix.jinglingu.utils.MySharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.Store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VerifyTest extends Harness {
    private Store.User user;

    @Before
    public void user() {
        // The screens show what this Store.User holds, so assigning its fields in a test changes
        // what the next started screen displays.
        user = loggedIn("13800000007");
        // Gallery pictures and camera files live in storage, so reading is granted up front.
        // Camera permission is left ungranted so that photo goes through the request flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // the phone has its storage card, where the camera's picture goes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }


    /**
     * Uploads are numbered from 1 in the order they reach the backend, so url(1) is the first
     * picture sent in a test.
     */
    private String url(int file) {
        return backend.baseUrl() + "/file/" + file + ".jpg";
    }

    /** Taps a picture slot and picks a picture by the camera or from the gallery, as the user would; answers its file. */
    private File photo(Activity activity, int slot, boolean camera) throws IOException {
        // Tapping a slot opens a popup offering the camera or the gallery.
        click(activity, slot);
        popup().findViewById(camera ? R.id.tv_photo : R.id.tv_choose_pic).performClick();
        // Only the first camera pick goes through the request. Once the application holds the
        // grant, later camera picks in any activity go straight to the capture intent.
        if (camera && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // the first shot asks for the camera, and the user allows it
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            // The shadow records the request but does not answer it, so the grant is handed back
            // by hand. Only then does the activity start the capture intent.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Both choices start an activity for result. Taking it off the shadow's queue here leaves
        // later checks of started activities seeing only what comes after.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        File file;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
            // the FileProvider Uri names a file of the external cache (res/xml/file_paths.xml)
            Uri output = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera writes to the file the app chose, so the test writes its picture under
            // the same name in the external cache to play the camera's part.
            file = new File(activity.getExternalCacheDir(), output.getLastPathSegment());
        } else {
            assertEquals(Intent.ACTION_PICK, started.getAction());
            // Naming the picked file by the current upload count keeps successive gallery picks in
            // one test from writing over each other.
            file = new File(activity.getCacheDir(), "picked" + store.files.size() + ".png");
        }
        // A 12x8 image with one coloured pixel. The personal flow reads the uploaded camera
        // picture back and expects these dimensions.
        BufferedImage image = new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0x2E9E5B);
        ImageIO.write(image, "png", file);
        // A camera result carries no data because the picture is already at EXTRA_OUTPUT. A
        // gallery result carries the picked file's Uri.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                camera ? null : new Intent().setData(Uri.fromFile(file)));
        // Lets the upload set off by the result finish before the caller looks at the store, a
        // toast or the dialog.
        await();
        return file;
    }

    @Test
    public void hubShowsBothStatusesAndOpensFormOrStatusPage() {
        // Status 0 shows as not verified on both rows, and each tap leads to the first form of its
        // flow.
        user.groupStatus = 0;
        InformationAuthActivity hub = start(InformationAuthActivity.class);
        assertEquals("未认证", text(hub, R.id.tv_auth));
        assertEquals("未认证", text(hub, R.id.tv_company));
        click(hub, R.id.rl_auth);
        follow(hub, RealAuthActivity.class);
        click(hub, R.id.rl_company);
        follow(hub, Enterprise1Activity.class);

        // idcardStatus 4 reads as not passed and groupStatus 3 as passed. Both rows now lead to
        // status pages instead of forms.
        user.idcardStatus = 4;
        user.groupStatus = 3;
        user.licensePic = "L";
        hub = start(InformationAuthActivity.class);
        assertEquals("未通过", text(hub, R.id.tv_auth));
        assertEquals("通过", text(hub, R.id.tv_company));
        click(hub, R.id.rl_auth);
        follow(hub, AuthDetailActivity.class);
        click(hub, R.id.rl_company);
        Enterprise3Activity company = follow(hub, Enterprise3Activity.class);
        // The company status page receives the licence picture address as an intent extra rather
        // than loading it.
        assertEquals("L", company.getIntent().getStringExtra("licensePic"));
        assertEquals("您已通过认证", text(company, R.id.tv_state));
        // A passed company has nothing to resubmit, so the submit button is hidden.
        assertEquals(View.GONE, company.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void hubTapsBeforeTheStatusesLoadedOpenNothing() {
        // With the first user fetch failing, neither status is known, so taps on either row must
        // start nothing.
        backend.failOnce("/user/get", "服务器繁忙");
        InformationAuthActivity hub = start(InformationAuthActivity.class);
        click(hub, R.id.rl_auth);
        click(hub, R.id.rl_company);
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void personalVerificationTakesNameThenEachPhotoInOrder() throws IOException {
        RealAuthActivity real = start(RealAuthActivity.class);
        // The checks run in order: name, then ID number present, then ID number format. Each stops
        // before any request is made.
        click(real, R.id.btn_next);
        assertEquals("请输入真实姓名", toast());
        type(real, R.id.et_real_name, "李明");
        click(real, R.id.btn_next);
        assertEquals("请输入身份证号", toast());
        // The blank-field checks are made on the device, so nothing has reached the backend yet.
        assertTrue(backend.calls.isEmpty());
        type(real, R.id.et_id_number, "3306811990");
        click(real, R.id.btn_next);
        assertEquals("身份证号格式错误", toast());
        // The ten-digit number fails the format check locally, so the user's name is still empty.
        assertEquals("", user.name);
        // An 18-character number ending in X passes. Name and number are saved, and the user's
        // level becomes 1.
        type(real, R.id.et_id_number, "33068119900101123X");
        click(real, R.id.btn_next);
        assertEquals("李明", user.name);
        assertEquals("33068119900101123X", user.idCard);
        assertEquals(1, user.userLevel);

        // Kept so that the photo screen's result can be delivered back to this form later.
        Intent toPhotos = shadowOf(real).getNextStartedActivityForResult().intent;
        IdentityAuthActivity photos = follow(real, IdentityAuthActivity.class);
        // The photos are demanded front, then back, then hand-held. Each is asked for only once
        // the one before it is present.
        click(photos, R.id.tv_submit);
        assertEquals("请上传身份证正面照", toast());
        photo(photos, R.id.iv_top, true);
        click(photos, R.id.tv_submit);
        assertEquals("请上传身份证反面照", toast());
        File picked = photo(photos, R.id.iv_center, false);
        click(photos, R.id.tv_submit);
        assertEquals("请上传手持身份证照", toast());
        photo(photos, R.id.iv_bottom, true);
        // The three uploads are stored as 1.jpg, 2.jpg and 3.jpg in pick order: camera, gallery,
        // camera.
        assertEquals(3, store.files.size());
        // the gallery's file goes up as it is; the camera's is compressed first
        assertArrayEquals(Files.readAllBytes(picked.toPath()), store.files.get("2.jpg"));
        // The compressed camera shot still decodes as an image of the original 12x8 size.
        BufferedImage shot = ImageIO.read(new ByteArrayInputStream(store.files.get("1.jpg")));
        assertEquals(12, shot.getWidth());
        assertEquals(8, shot.getHeight());
        // The progress dialog shown while uploading must be closed once the last picture is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Uploading alone moves idcardStatus to 1. Only the submit tap below moves it to 2, which
        // the hub shows as under review.
        assertEquals(1, user.idcardStatus);

        click(photos, R.id.tv_submit);
        assertEquals(2, user.idcardStatus);
        assertEquals(url(1), user.frontPic);
        assertEquals(url(2), user.backPic);
        assertEquals(url(3), user.handPic);
        // Submitting shows a success popup, and confirming it finishes the photo screen.
        assertEquals("上传成功", ((TextView) popup().findViewById(R.id.tv_title)).getText().toString());
        popup().findViewById(R.id.btn_sure).performClick();
        assertTrue(photos.isFinishing());
        // The photo screen's result code is fed back to the name form, which then finishes too,
        // leaving the user on the hub.
        shadowOf(real).receiveResult(toPhotos, shadowOf(photos).getResultCode(), null);
        assertTrue(real.isFinishing());
        assertEquals("审核中", text(start(InformationAuthActivity.class), R.id.tv_auth));
    }

    @Test
    public void personalStatusPageShowsEachStatusAndOffersResubmitWhenFailed() {
        user.name = "李明";
        user.idCard = "33068119900101123X";
        user.idcardStatus = 2;
        AuthDetailActivity page = start(AuthDetailActivity.class);
        assertEquals("审核中", text(page, R.id.tv_state));
        assertEquals(R.mipmap.icon_shen_he_zhong, icon(page));
        assertEquals("李明", text(page, R.id.tv_name));
        assertEquals("33068119900101123X", text(page, R.id.tv_id));
        assertEquals(View.GONE, page.findViewById(R.id.btn_submit).getVisibility());

        // review with false as its first argument reviews the personal check. Passing true
        // approves it here; false, false below fails it.
        backend.verify.review(user, false, true);
        page = start(AuthDetailActivity.class);
        assertEquals("您已通过个人认证", text(page, R.id.tv_state));
        assertEquals(R.mipmap.icon_shen_he_tongguo, icon(page));
        assertEquals(View.GONE, page.findViewById(R.id.btn_submit).getVisibility());

        backend.verify.review(user, false, false);
        page = start(AuthDetailActivity.class);
        assertEquals("认证失败", text(page, R.id.tv_state));
        assertEquals(R.mipmap.icon_shen_he_shibai, icon(page));
        // Only a failed review shows the button. It opens the name form again and closes this
        // page.
        click(page, R.id.btn_submit);
        follow(page, RealAuthActivity.class);
        assertTrue(page.isFinishing());
    }

    /**
     * Answers the resource id the state icon's drawable was created from, for comparison with
     * R.mipmap ids.
     */
    private static int icon(Activity page) {
        return shadowOf(((ImageView) page.findViewById(R.id.iv_state)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void companyVerificationTakesLicenceThenEachLegalPhotoInOrder() throws IOException {
        Enterprise1Activity licence = start(Enterprise1Activity.class);
        click(licence, R.id.tv_submit);
        assertEquals("请上传营业执照", toast());
        // The licence goes up first, by camera. The legal photos then alternate gallery, camera,
        // gallery, so both upload paths run in one flow.
        photo(licence, R.id.iv_zz, true);
        click(licence, R.id.tv_submit);
        // Kept so that the legal photo screen's result can be passed back to the licence screen
        // later.
        Intent toLegal = shadowOf(licence).getNextStartedActivityForResult().intent;
        Enterprise2Activity legal = follow(licence, Enterprise2Activity.class);
        click(legal, R.id.tv_submit);
        assertEquals("请上传法人身份证正面照", toast());
        photo(legal, R.id.iv_top, false);
        click(legal, R.id.tv_submit);
        assertEquals("请上传法人身份证反面照", toast());
        photo(legal, R.id.iv_center, true);
        click(legal, R.id.tv_submit);
        assertEquals("请上传法人手持身份证照", toast());
        photo(legal, R.id.iv_bottom, false);
        // As in the personal flow, uploading sets groupStatus 1 and the submit tap sets 2.
        assertEquals(1, user.groupStatus);

        click(legal, R.id.tv_submit);
        assertEquals(2, user.groupStatus);
        // Upload numbers 1 to 4 follow the pick order: licence, legal front, back, hand-held.
        assertEquals(url(1), user.licensePic);
        assertEquals(url(2), user.legalFrontPic);
        assertEquals(url(3), user.legalBackPic);
        assertEquals(url(4), user.legalHandPic);
        popup().findViewById(R.id.btn_sure).performClick();
        assertTrue(legal.isFinishing());
        shadowOf(licence).receiveResult(toLegal, shadowOf(legal).getResultCode(), null);
        assertTrue(licence.isFinishing());

        InformationAuthActivity hub = start(InformationAuthActivity.class);
        assertEquals("审核中", text(hub, R.id.tv_company));
        click(hub, R.id.rl_company);
        Enterprise3Activity status = follow(hub, Enterprise3Activity.class);
        assertEquals("审核中", text(status, R.id.tv_state));
        assertEquals(url(1), status.getIntent().getStringExtra("licensePic"));
        assertEquals(url(4), status.getIntent().getStringExtra("legalHandPic"));
        assertEquals(View.GONE, status.findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void failedCompanyVerificationOffersToStartAgain() {
        // A first argument of true reviews the company check, and false fails it.
        backend.verify.review(user, true, false);
        InformationAuthActivity hub = start(InformationAuthActivity.class);
        click(hub, R.id.rl_company);
        Enterprise3Activity status = follow(hub, Enterprise3Activity.class);
        assertEquals("认证失败", text(status, R.id.tv_state));
        click(status, R.id.btn_submit);
        follow(status, Enterprise1Activity.class);
        assertTrue(status.isFinishing());
    }

    @Test
    public void uploadNetworkErrorTakesDownTheProgressDialog() throws IOException {
        Enterprise1Activity licence = start(Enterprise1Activity.class);
        String baseUrl = RequestApi.BaseUrl;
        // Nothing answers on port 9 here, so the upload fails with a connection error. The static
        // address is put back in finally, so later tests reach the backend even if the pick
        // throws.
        RequestApi.BaseUrl = "http://127.0.0.1:9/jinglingu";
        try {
            photo(licence, R.id.iv_zz, false);
        } finally {
            RequestApi.BaseUrl = baseUrl;
        }
        // The error toast carries the exception name. The dialog must still close, and the failed
        // picture must not count, so submitting reports the licence as missing.
        assertTrue(toast().contains("ConnectException"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(licence, R.id.tv_submit);
        assertEquals("请上传营业执照", toast());
    }

    @Test
    public void authenticationFormReportsBackOnlyWhenAskedAgain() {
        Intent again = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class);
        // With the again extra, submitting finishes with RESULT_OK and stores one under the again
        // preference.
        AuthenticationActivity form = start(AuthenticationActivity.class, again.putExtra("again", "again"));
        assertEquals("个人认证", text(form, R.id.tv_title));
        click(form, R.id.btn_submit);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("one", MySharedPreference.get("again", "", RuntimeEnvironment.getApplication()));

        // Started without the extra, the same tap finishes the form with RESULT_CANCELED instead.
        form = start(AuthenticationActivity.class);
        click(form, R.id.btn_submit);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
    }
}
