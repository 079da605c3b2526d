/*
 * Checks the system notice list. One test adds notices to the stub server and opens the list from
 * user 1's mine tab. It pages ten notices at a time with a trailing load-more row, and it opens
 * the newest notice, a linked one, in WebActivity. The list must then mark that notice read on the
 * server and reload. The other test clears every notice and opens the list from USER2's
 * unauthorized tab, which must show the empty view.
 */
package com.cysalix.mita.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysalix.mita.R;
import com.cysalix.mita.business.h5.WebActivity;
import com.cysalix.mita.business.main.mine.MainMineFragment;
import com.cysalix.mita.business.main.mine.MainMineUnAuthorizedFragment;
import com.cysalix.mita.commonui.EmptyView;

import org.junit.Test;

import stubserver.State;

/**
 * System notices: pages, mark read and open, empty list.
 */
public class SystemMessageTest extends MineTestBase {

    @Test
    public void noticesPageAndOneWithLinkIsMarkedReadAndOpened() throws Exception {
        // 15 notices: the newest links to a page, the 11 added below are older than the seed's.
        State.Notice linked = notice("401", State.now());
        linked.openUrl = server.baseUrl() + "files/banner3.png";
        // Adds ids "410" to "4110", dated 2020-01-10 to 2020-01-20.
        for (int i = 0; i < 11; i++) {
            notice("41" + i, "2020-01-" + (10 + i) + " 09:00:00");
        }
        Activity messages = click(openMineTab(USER1, MainMineFragment.class).requireView()
                .findViewById(R.id.view_message_click)).get();
        RecyclerView list = messages.findViewById(R.id.common_recycler_view);
        // Ten rows and the load-more row.
        idleUntil(() -> list.getAdapter().getItemCount() == 11, 5000);
        assertEquals(11, list.getAdapter().getItemCount());
        // To the end of the list, then back to its top.
        list.scrollBy(0, 100000);
        // The second page brings all 15 notices, so 15 rows plus the load-more row make 16 items.
        idleUntil(() -> list.getAdapter().getItemCount() == 16, 5000);
        // Scrolling to the end again makes the last child the footer row, which then shows the
        // no-more text.
        list.scrollBy(0, 100000);
        idleUntil(() -> "没有更多了".equals(((TextView) list.getChildAt(list.getChildCount() - 1)
                .findViewById(R.id.load_more_text)).getText().toString()), 5000);
        // The main looper is idled after the jump to the top, so the holder at position 0 is laid
        // out before it is read.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(linked.title, ((TextView) first.findViewById(R.id.message_title)).getText().toString());
        // A visible read marker means the notice is still unread.
        assertEquals(View.VISIBLE, first.findViewById(R.id.read).getVisibility());

        first.performClick();
        // The linked notice starts WebActivity with its openUrl in the "url" extra.
        Intent web = nextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(linked.openUrl, web.getStringExtra("url"));
        // The server records user id "1" in the notice's readBy.
        idleUntil(() -> linked.readBy.contains("1"), 5000);
        assertTrue(linked.readBy.contains("1"));
        // The reloaded row hides the marker once the notice is read.
        idleUntil(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.read).getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.read).getVisibility());

        // Opening the notice reloaded the first ten; the rest load again.
        assertEquals(11, list.getAdapter().getItemCount());
        // Scrolling to the end loads the second page again, bringing the count back to 16.
        list.scrollBy(0, 100000);
        idleUntil(() -> list.getAdapter().getItemCount() == 16, 5000);
        assertEquals(16, list.getAdapter().getItemCount());
    }

    @Test
    public void noNoticesShowTheEmptyView() throws Exception {
        // Clears the seeded notices as well, leaving the list with no rows.
        server.state().systemNotices.clear();
        Activity messages = click(openMineTab(USER2, MainMineUnAuthorizedFragment.class).requireView()
                .findViewById(R.id.mine_message_iv)).get();
        EmptyView empty = messages.findViewById(R.id.empty_view);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Child 1 of EmptyView is taken to be its message TextView.
        assertEquals("您还没有系统公告", ((TextView) empty.getChildAt(1)).getText().toString());
    }

    /**
     * Builds a notice whose title and content are derived from its id, adds it to the stub
     * server's list, and returns it so the caller can set more fields.
     */
    private static State.Notice notice(String id, String sendTime) {
        State.Notice n = new State.Notice();
        n.id = id;
        n.title = "公告" + id;
        n.msgContent = "内容" + id;
        n.sendTime = sendTime;
        server.state().systemNotices.add(n);
        return n;
    }
}
