/*
 * Checks the invite screen opened from user 1's mine tab. The QR bitmap is read back with ZXing
 * and must decode to the invite link, which is UrlStore.QRCODE_URL formatted with user 1's id "1".
 * The share, copy and save buttons must route that link, or the image, to ShareClient, the
 * clipboard and external storage. The two record tests open the records screen from the invite
 * screen. One reads the seeded invited user, and the other first clears that user's inviterId in
 * the stub server so the list is empty.
 */
package com.cysalix.mita.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysalix.mita.R;
import com.cysalix.mita.business.main.mine.MainMineFragment;
import com.cysalix.mita.commonui.EmptyView;
import com.cysalix.mita.store.UrlStore;
import com.cysalix.mita.util.MD5Helper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.share.ShareClient;

import org.junit.Test;

import java.io.File;

/**
 * Invite a friend: the QR, share, copy, save, and the invite records.
 */
public class InviteTest extends MineTestBase {

    /**
     * Logs in as USER1, waits for the verified mine fragment, taps the invite row and returns the
     * activity that click built from the next started intent.
     */
    private Activity openInvite() throws Exception {
        return click(openMineTab(USER1, MainMineFragment.class).requireView().findViewById(R.id.invite)).get();
    }

    @Test
    public void qrCarriesInviteLinkWhichIsSharedCopiedAndSaved() throws Exception {
        // ShareClient.lastPlatform is static, so it is reset here; a value left by an earlier test
        // cannot satisfy the assertions below.
        ShareClient.lastPlatform = null;
        Activity invite = openInvite();
        String link = String.format(UrlStore.QRCODE_URL, "1");
        // The casts assume the QR view holds a BitmapDrawable; any other drawable fails the test
        // with a ClassCastException.
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.rq_code)).getDrawable()).getBitmap();
        // Pixels are copied row by row with a stride equal to the width, the layout
        // RGBLuminanceSource expects; decode throws if no QR code is found, which also fails the
        // test.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        assertEquals("源自: 13800000001", ((TextView) invite.findViewById(R.id.tv_user)).getText().toString());

        // WeChat receives the QR image as a Bitmap, while Weibo receives the link text (checked
        // after the Weibo click); QQ's content is not checked.
        invite.findViewById(R.id.share_wechat_icon).performClick();
        assertEquals(ShareClient.WECHAT, ShareClient.lastPlatform);
        assertTrue(ShareClient.lastContent instanceof Bitmap);
        invite.findViewById(R.id.share_qq_icon).performClick();
        assertEquals(ShareClient.QQ, ShareClient.lastPlatform);
        invite.findViewById(R.id.share_weibo_icon).performClick();
        assertEquals(ShareClient.SINA, ShareClient.lastPlatform);
        assertEquals(link, ShareClient.lastContent);

        invite.findViewById(R.id.share_link_icon).performClick();
        assertEquals(link, clipboard());
        assertTrue(toasted("复制成功"));

        // Storage permissions are granted before the download click, so the save can write without
        // stopping at a permission request.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        invite.findViewById(R.id.share_download_icon).performClick();
        assertTrue(toasted("保存成功"));
        // File.length() is 0 for a missing file, so a positive length shows that the image was
        // written under DCIM/Camera with the md5 of "saveurls" as its name.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + MD5Helper.md5("saveurls") + ".jpg").length() > 0);
        // The second click finds that file already present and gives the already-saved toast
        // instead of a second success toast.
        invite.findViewById(R.id.share_download_icon).performClick();
        assertTrue(toasted("图片已经保存"));
    }

    @Test
    public void recordsListTheInvitedUsers() throws Exception {
        Activity records = click(openInvite().findViewById(R.id.tv_history)).get();
        RecyclerView list = records.findViewById(R.id.common_recycler_view);
        // Two adapter items means one invited-user row plus the extra trailing row, which matches
        // the count of one in the title.
        idleUntil(() -> list.getAdapter().getItemCount() == 2, 5000);
        assertEquals("邀请记录（1）", ((TextView) records.findViewById(R.id.title)).getText().toString());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("用户0002", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // USER2 is the invited user; the middle digits of its mobile are masked.
        assertEquals("手机号：138****0002", ((TextView) row.findViewById(R.id.tv_phone_number)).getText().toString());
        // USER2 is the unverified account (it gets the unauthorized mine fragment elsewhere), so
        // the row shows the uncertified label.
        assertEquals("未认证", ((TextView) row.findViewById(R.id.authentication)).getText().toString());
    }

    @Test
    public void noInvitesShowTheEmptyView() throws Exception {
        // USER2 is user 1's only invitee, so clearing its inviterId leaves zero records.
        server.state().userByMobile(USER2).inviterId = null;
        Activity records = click(openInvite().findViewById(R.id.tv_history)).get();
        TextView title = records.findViewById(R.id.title);
        // With no rows to count, the test waits on the title text to change instead.
        idleUntil(() -> title.getText().toString().equals("邀请记录（0）"), 5000);
        assertEquals("邀请记录（0）", title.getText().toString());
        EmptyView empty = records.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Child 1 of EmptyView is taken to be its message TextView, so this check depends on the
        // empty view's child order.
        assertEquals("您还没有邀请记录", ((TextView) empty.getChildAt(1)).getText().toString());
    }
}
