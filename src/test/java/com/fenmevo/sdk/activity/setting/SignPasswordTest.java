/*
 * Takes a user with an issued RSA encryption certificate but no sign password through
 * certEncryption, always tapping the same row's select view. The first tap opens the set screen.
 * After the list is resumed and reloads the user, later taps show a password dialog whose
 * find-password link leads to ChangeSignPasswordJudgeActivity. Answering yes there opens the
 * change screen, which needs the old password. Answering no opens recovery by SMS code, which
 * passes through UpdateSignPasswordActivity. The final tap then unlocks the certificate with the
 * recovered password and pushes a type "5" message.
 */
package com.fenmevo.sdk.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fenmevo.sdk.R;
import com.fenmevo.sdk.SdkRig;
import com.fenmevo.sdk.activity.register.YxdMobileDeviceSealNewActivity;
import com.fenmevo.sdk.common.YxdSDKManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign password as a user without one meets it when a certificate is asked for: set it, change
 * it (remembering the old one), recover it with an SMS code; the recovered one then unlocks the
 * certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class SignPasswordTest {
    /**
     * Created in setUp and stopped in tearDown, so each test starts from what SdkRig.start
     * provides.
     */
    private SdkRig rig;

    @Before
    public void setUp() throws Exception {
        rig = SdkRig.start();
    }

    @After
    public void tearDown() throws Exception {
        rig.stop();
    }

    @Test
    public void setChangeAndRecoverTheSignPassword() throws Exception {
        // A certificate is issued so the row leads to a password step; no password is set on the
        // server.
        rig.server.issueEncryptCert(rig.server.addEncryptApply(rig.token, "1"));
        String request = rig.server.addSignRequest(rig.token, null, "3", "");
        YxdSDKManager.setUserInfo(null);
        rig.sdk().certEncryption(rig.host, request, SdkRig.NAME, SdkRig.ID_CARD, rig.token, SdkRig.MOBILE, rig.callback);
        YxdMobileDeviceSealNewActivity list = rig.started(YxdMobileDeviceSealNewActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.lv_device_mobile_list);
        // Both the row and the loaded user must be present before select is tapped.
        rig.waitUntil(() -> rows.getChildCount() == 1 && YxdSDKManager.getUserInfo() != null);
        // The same view is tapped for each step below, because the list screen stays open
        // throughout.
        View select = rows.getChildAt(0).findViewById(R.id.tvSelect);

        // set: no password yet
        select.performClick();
        // Without a password, the tap only toasts and opens the set screen.
        assertEquals("请先设置签章密码", ShadowToast.getTextOfLatestToast());
        ChangeSignPasswordActivity set = rig.started(ChangeSignPasswordActivity.class);
        assertEquals("设置签章密码", title(set));
        // In set mode there is no old-password field.
        assertEquals(View.GONE, set.findViewById(R.id.change_sign_Relat_ps_old).getVisibility());
        type(set, R.id.change_sign_ps_new, "111111");
        type(set, R.id.change_sign_ps_new_true, "111112");
        tap(set, R.id.change_password_sign_button_save);
        // Mismatched entries, 111111 and 111112, are refused with a toast, and the screen stays
        // open.
        assertEquals("设置密码与确认密码需一致", ShadowToast.getTextOfLatestToast());
        type(set, R.id.change_sign_ps_new_true, "111111");
        tap(set, R.id.change_password_sign_button_save);
        // Saving goes to the server, so the test waits for the screen to finish instead of
        // checking at once.
        rig.waitUntil(set::isFinishing);
        assertEquals("签章密码设置成功", ShadowToast.getTextOfLatestToast());
        // back on the list, which reloads the user's state
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        rig.waitUntil(() -> "1".equals(YxdSDKManager.getUserInfo().getHaveSignPwd()));

        // change: the old one is remembered
        ChangeSignPasswordActivity change = fromPasswordDialog(select, R.id.sign_ps_judge_yes);
        assertEquals("修改签章密码", title(change));
        assertEquals(View.VISIBLE, change.findViewById(R.id.change_sign_Relat_ps_old).getVisibility());
        type(change, R.id.change_sign_ps_new, "222222");
        type(change, R.id.change_sign_ps_new_true, "222222");
        tap(change, R.id.change_password_sign_button_save);
        // In change mode an empty old password is refused even when the new entries match.
        assertEquals("原始密码不能为空", ShadowToast.getTextOfLatestToast());
        type(change, R.id.change_sign_ps_old, "111111");
        tap(change, R.id.change_password_sign_button_save);
        rig.waitUntil(change::isFinishing);
        assertEquals("签章密码修改成功", ShadowToast.getTextOfLatestToast());

        // recover: forgotten, a new one with the SMS code sent to the account
        ChangeSignPasswordActivity recover = fromPasswordDialog(select, R.id.sign_ps_judge_no);
        assertTrue(recover.getIntent().getBooleanExtra("findSignPs", false));
        // Recovery shows the SMS-code layout and hides the main one.
        assertEquals(View.VISIBLE, recover.findViewById(R.id.layout_yzm).getVisibility());
        assertEquals(View.GONE, recover.findViewById(R.id.layout_zhu).getVisibility());
        // Recovery shows the account's full mobile number, unlike the masked number on the judge
        // screen.
        assertEquals(SdkRig.MOBILE, ((TextView) recover.findViewById(R.id.ivPhone)).getText().toString());
        tap(recover, R.id.retrieve_code_btn);
        rig.waitUntil(() -> rig.server.smsCode(SdkRig.MOBILE) != null && "短信验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        type(recover, R.id.retrieve_code_ev, rig.server.smsCode(SdkRig.MOBILE));
        tap(recover, R.id.retrieve_btn);
        // Submitting the code opens the update screen, which carries the same code in its smsCode
        // extra.
        UpdateSignPasswordActivity update = rig.started(UpdateSignPasswordActivity.class);
        assertEquals(rig.server.smsCode(SdkRig.MOBILE), update.getIntent().getStringExtra("smsCode"));
        type(update, R.id.change_sign_ps_new, "333333");
        type(update, R.id.change_sign_ps_new_true, "333333");
        tap(update, R.id.change_password_sign_button_save);
        rig.waitUntil(update::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        Intent result = shadowOf(update).getResultIntent();
        // The update screen's OK result is delivered by hand, after which the recovery screen
        // finishes.
        shadowOf(recover).receiveResult(update.getIntent(), Activity.RESULT_OK, result);
        assertTrue(recover.isFinishing());

        // the recovered password unlocks the certificate
        select.performClick();
        // The new password, 333333, has to work, which shows that recovery replaced 222222.
        rig.typePassword("333333");
        JSONObject answer = rig.answer();
        assertTrue(answer.toString(), answer.getBoolean("result"));
        assertEquals("5", rig.server.pushed(request).get(0).getAsJsonObject().get("type").getAsString());
    }

    /** "Find password" in the sign-password dialog, then the answer to "do you remember it?". */
    private ChangeSignPasswordActivity fromPasswordDialog(View select, int answer) {
        select.performClick();
        // A one-element array lets the wait lambda keep the dialog it found.
        Dialog[] dialog = new Dialog[1];
        // Waits until the latest dialog is showing and is the password dialog, identified by its
        // find_pwd_tv link.
        rig.waitUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && dialog[0].findViewById(R.id.find_pwd_tv) != null);
        dialog[0].findViewById(R.id.find_pwd_tv).performClick();
        // The link closes the dialog before the judge screen opens.
        assertFalse(dialog[0].isShowing());
        ChangeSignPasswordJudgeActivity judge = rig.started(ChangeSignPasswordJudgeActivity.class);
        // The judge screen masks the mobile number, keeping its first three and last two digits.
        assertEquals("138******00", ((TextView) judge.findViewById(R.id.judge_tv_phone)).getText().toString());
        judge.findViewById(answer).performClick();
        // The judge screen finishes once an answer is chosen.
        assertTrue(judge.isFinishing());
        return rig.started(ChangeSignPasswordActivity.class);
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.yxd_title_name)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** These buttons take one tap a second. */
    private void tap(Activity screen, int id) throws InterruptedException {
        // Waits out the once-a-second limit, taps, then idles so the work the tap posted runs
        // before the caller checks anything.
        Thread.sleep(1000);
        screen.findViewById(id).performClick();
        rig.idle();
    }
}
