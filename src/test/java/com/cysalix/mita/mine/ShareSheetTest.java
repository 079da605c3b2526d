/*
 * Checks the share sheet that the share card on user 1's mine tab opens. The sheet is a
 * ShareDialogFragment found in the tab's parent fragment manager. It shows fixed card texts, sends
 * UrlStore.SHARE_URL to each of the three share targets, copies that link, and saves the card
 * image to DCIM/Camera.
 */
package com.cysalix.mita.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysalix.mita.R;
import com.cysalix.mita.business.main.mine.MainMineFragment;
import com.cysalix.mita.business.share.ShareDialogFragment;
import com.cysalix.mita.store.UrlStore;
import com.cysalix.mita.util.MD5Helper;
import com.umeng.share.ShareClient;

import org.junit.Test;

import java.io.File;

/**
 * The share sheet from the mine tab: card, three targets, copy link, save the card.
 */
public class ShareSheetTest extends MineTestBase {

    @Test
    public void cardIsSharedCopiedAndSaved() throws Exception {
        // ShareClient.lastPlatform is static, so it is reset here; a value from an earlier test
        // cannot pass the checks.
        ShareClient.lastPlatform = null;
        Fragment mine = openMineTab(USER1, MainMineFragment.class);
        mine.requireView().findViewById(R.id.mine_share_card).performClick();
        // The condition never holds, so the wait lets 300 ms of work run while the sheet is added.
        idleUntil(() -> false, 300);
        // findFirst().get() throws if no ShareDialogFragment was added, which fails the test.
        ShareDialogFragment sheet = (ShareDialogFragment) mine.getParentFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShareDialogFragment).findFirst().get();
        View v = sheet.requireView();
        assertEquals("觅塔", ((TextView) v.findViewById(R.id.name)).getText().toString());
        assertEquals("发现非凡的数字藏品，就在觅塔", ((TextView) v.findViewById(R.id.content)).getText().toString());

        // targets and platforms are paired by index: each click must set that platform and send
        // SHARE_URL as content.
        int[] targets = {R.id.share_wechat_icon, R.id.share_qq_icon, R.id.share_weibo_icon};
        String[] platforms = {ShareClient.WECHAT, ShareClient.QQ, ShareClient.SINA};
        for (int i = 0; i < 3; i++) {
            v.findViewById(targets[i]).performClick();
            assertEquals(platforms[i], ShareClient.lastPlatform);
            assertEquals(UrlStore.SHARE_URL, ShareClient.lastContent);
        }

        v.findViewById(R.id.share_link_icon).performClick();
        assertEquals(UrlStore.SHARE_URL, clipboard());
        assertTrue(toasted("复制成功"));

        // Storage permissions are granted before the save click, so the image is written without a
        // permission request.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        v.findViewById(R.id.share_download_icon).performClick();
        assertTrue(toasted("保存成功"));
        // The saved card uses the same file name as the invite image, the md5 of "saveurls".
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + MD5Helper.md5("saveurls") + ".jpg").length() > 0);
    }
}
