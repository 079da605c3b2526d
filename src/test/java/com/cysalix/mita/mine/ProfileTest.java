/*
 * Checks the profile screen reached from user 1's mine tab. It covers copying memHash on a long
 * press, editing the nickname in ProfileNicknameActivity and the limits on that edit, and changing
 * the avatar. The tests read the stub server's live User object to confirm what each request
 * saved. For the avatar, choose grants permissions, opens the chooser and returns the intent
 * started for a result. The test then answers that intent with a camera bitmap or a gallery file
 * through shadowOf(profile).receiveResult.
 */
package com.cysalix.mita.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cysalix.mita.R;
import com.cysalix.mita.business.login.AccountManager;
import com.cysalix.mita.business.main.mine.MainMineFragment;
import com.cysalix.mita.business.profile.ProfileNicknameActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubserver.State;

/**
 * The profile: hash copy, nickname and avatar changes.
 */
public class ProfileTest extends MineTestBase {

    /**
     * Returns the profile activity that click built after tapping the info row of user 1's mine
     * tab.
     */
    private Activity openProfile() throws Exception {
        return click(openMineTab(USER1, MainMineFragment.class).requireView()
                .findViewById(R.id.mine_info_click_delegate)).get();
    }

    @Test
    public void hashCopiesAndNicknameChangeIsSaved() throws Exception {
        Activity profile = openProfile();
        // This is the stub server's own User object, so later requests that change it can be
        // checked through its fields.
        State.User user = server.state().userByMobile(USER1);
        profile.findViewById(R.id.profile_memHash).performLongClick();
        assertEquals(user.memHash, clipboard());
        assertTrue(toasted("复制成功"));

        // The controller is kept rather than the activity, so it can be handed to finished once
        // the edit screen closes.
        ActivityController<Activity> edit = click(profile.findViewById(R.id.profile_nickname_panel));
        assertTrue(edit.get() instanceof ProfileNicknameActivity);
        EditText field = edit.get().findViewById(R.id.edit_nickname);
        assertEquals("藏家小林", field.getText().toString());
        field.setText("青瓷收藏家");
        edit.get().findViewById(R.id.btn_confirm).performClick();
        // Confirm ends the edit screen only after a successful save, so the wait is on
        // isFinishing.
        idleUntil(() -> edit.get().isFinishing(), 5000);
        assertTrue(toasted("修改成功"));
        assertEquals("青瓷收藏家", user.nickName);
        finished(edit);
        // After the edit screen is finished, the profile shows the new nickname.
        assertEquals("青瓷收藏家", ((TextView) profile.findViewById(R.id.profile_nickname)).getText().toString());
    }

    @Test
    public void nicknameEmptyIsRefusedAndInputCappedAt12() throws Exception {
        ActivityController<Activity> edit = click(openProfile().findViewById(R.id.profile_nickname_panel));
        EditText field = edit.get().findViewById(R.id.edit_nickname);
        // An empty nickname is refused on the device with a toast; the server's nickname stays the
        // seeded value.
        field.setText("");
        edit.get().findViewById(R.id.btn_confirm).performClick();
        assertTrue(toasted("昵称不能为空"));
        assertEquals("藏家小林", server.state().userByMobile(USER1).nickName);

        // Typing a 13th character at the end takes it out again.
        field.setText("一二三四五六七八九十壹贰");
        // With the cursor at the end of a 12-character name, inserting a 13th character is undone,
        // so the text and the "12/12" counter stay at the limit.
        field.setSelection(12);
        field.getText().insert(12, "叁");
        assertEquals("一二三四五六七八九十壹贰", field.getText().toString());
        assertEquals("12/12字", ((TextView) edit.get().findViewById(R.id.nickname_length)).getText().toString());
        edit.get().findViewById(R.id.btn_confirm).performClick();
        idleUntil(() -> edit.get().isFinishing(), 5000);
        // A name of exactly 12 characters is accepted and saved.
        assertEquals("一二三四五六七八九十壹贰", server.state().userByMobile(USER1).nickName);
        finished(edit);
    }

    @Test
    public void photoTakenBecomesTheAvatarOfAUserWithoutOne() throws Exception {
        // Clears the seeded avatar so the test covers a user without one.
        server.state().userByMobile(USER1).avatar = null;
        Activity profile = openProfile();
        // Chooser item 0 starts the camera capture intent.
        ShadowActivity.IntentForResult camera = choose(profile, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A 40×30 bitmap filled with one colour is returned under the "data" extra, where the
        // camera capture result carries its thumbnail.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The uploading toast appears at once, before the upload finishes.
        assertTrue(toasted("文件上传中"));
        State.User user = server.state().userByMobile(USER1);
        idleUntil(() -> toasted("修改成功"), 5000);
        assertTrue(toasted("修改成功"));
        // The new avatar URL points under files/upload on the stub server. Stripping baseUrl +
        // "files/" gives the key into the server's files map, and a positive byte count shows the
        // upload was stored.
        assertTrue(user.avatar.startsWith(server.baseUrl() + "files/upload"));
        assertTrue(server.state().files.get(user.avatar.substring((server.baseUrl() + "files/").length())).length > 0);
        // The signed-in user held by AccountManager gets the same URL as the server.
        assertEquals(user.avatar, AccountManager.getInstance().getUser().avatar);
        // The avatar row is enabled again once the upload ends.
        assertTrue(profile.findViewById(R.id.profile_avatar_panel).isEnabled());
    }

    @Test
    public void failedUploadKeepsTheAvatar() throws Exception {
        Activity profile = openProfile();
        // Chooser item 1 starts the ACTION_PICK gallery intent.
        ShadowActivity.IntentForResult gallery = choose(profile, 1);
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // createTempFile makes a zero-byte file, so the upload is refused with the empty-file
        // toast.
        File empty = File.createTempFile("empty", ".jpg");
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        idleUntil(() -> toasted("上传文件为空"), 5000);
        assertTrue(toasted("上传文件为空"));
        // The avatar keeps its seeded value because the upload failed.
        assertEquals(server.baseUrl() + "files/avatar1.png", server.state().userByMobile(USER1).avatar);
        assertTrue(profile.findViewById(R.id.profile_avatar_panel).isEnabled());
    }

    /** Taps the avatar row with the permissions granted and picks a chooser item. */
    private static ShadowActivity.IntentForResult choose(Activity profile, int item) {
        // All three permissions are granted before the tap, so the chooser opens directly without
        // a permission request.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        profile.findViewById(R.id.profile_avatar_panel).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        // Item 1's label is checked whichever item is picked, so both callers confirm the chooser
        // order that gives item 0 for the camera and item 1 for the gallery.
        assertEquals("相册", list.getAdapter().getItem(1).toString());
        // The item view comes from the adapter, and position and id are both passed as item.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return shadowOf(profile).getNextStartedActivityForResult();
    }
}
