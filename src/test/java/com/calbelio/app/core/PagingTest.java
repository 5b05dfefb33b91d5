/*
 * Checks that a paged list loads a first page of 10 and fetches the rest when scrolled to the end.
 */
package com.calbelio.app.core;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.calbelio.app.AppTest;
import com.calbelio.app.R;
import com.calbelio.app.ui.MemberPointActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PagingTest extends AppTest {

    @Test
    public void aListLoadsItsFirstPageThenTheNextOnScroll() {
        login(1);
        // Fifteen extra point rows for member 1; total also counts rows already seeded for that
        // member.
        for (int i = 1; i <= 15; i++) {
            JSONObject row = new JSONObject();
            row.put("memberId", 1);
            row.put("event", String.format("记录%02d", i));
            row.put("point", i);
            backend.store.add("points", row);
        }
        int total = backend.store.where("points", "memberId", 1).size();
        RecyclerView list = start(MemberPointActivity_.class).findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        // Scrolling far past the end triggers the next page, and the wait ends only when every row
        // is loaded.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == total);
        // the second page follows the first (newest first): the oldest of the 15 is on it
        row(list, R.id.event, "记录01");
        assertEquals(total, list.getAdapter().getItemCount());
    }
}
