/*
 * Tests listing and writing comments on service 204, reached as a user would: from the detail page
 * to the comment list, then through its menu to the writing screen. The list is kept as an
 * ActivityController so a test can cycle it back to resume and see the new comment on top. Results
 * are checked in the comments and services rows, and refusals are checked by toast text.
 */
package com.calbelio.app.service;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calbelio.app.JyApplication;
import com.calbelio.app.R;
import com.calbelio.app.ui.view.Service_Detail_Activity_;
import com.calbelio.app.ui.view.Service_RecomendList_Activity_;
import com.calbelio.app.ui.view.Service_Recomend_Activity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentTest extends ServiceTest {

    /** The comments screen as 204's page opens it. */
    ActivityController<Service_RecomendList_Activity_> comments() {
        Service_Detail_Activity_ d = start(Service_Detail_Activity_.class, new Intent().putExtra("chid", service(204)));
        // The detail page's comment area launches the list; that intent is replayed into a fully
        // set-up controller.
        d.findViewById(R.id.service_detail_recommend_lay).performClick();
        return Robolectric.buildActivity(Service_RecomendList_Activity_.class, started(d)).setup();
    }

    Service_Recomend_Activity_ write(Service_RecomendList_Activity_ list) {
        menu(list, R.id.action_servicerecomend_appear);
        return start(Service_Recomend_Activity_.class, started(list));
    }

    /** 204's comments; a comment with three ratings joins them and moves the scores; none without ratings. */
    @Test
    public void listAndWriteACommentWithThreeRatings() {
        login(1);
        ActivityController<Service_RecomendList_Activity_> c = comments();
        RecyclerView rv = rows((RecyclerView) c.get().findViewById(R.id.server_recomend_recycler_view), 2);
        assertEquals("价格公道", text(row(rv, 0), R.id.service_recommendlist_item_title));
        // The top seeded comment shows four children in scorelay2.
        assertEquals(4, ((ViewGroup) row(rv, 0).findViewById(R.id.service_recommendlist_item_scorelay2)).getChildCount());

        Service_Recomend_Activity_ w = write(c.get());
        menu(w, R.id.action_servicerecomend_appear);
        // Sending with no star picked is refused by the screen.
        assertEquals("请先评分。", toast());
        // One star is picked in each of three rating rows, giving the three ratings the comment
        // needs.
        w.findViewById(R.id.recomend_star3).performClick();
        w.findViewById(R.id.recomend_star24).performClick();
        w.findViewById(R.id.recomend_star35).performClick();
        ((EditText) w.findViewById(R.id.recomend_edit)).setText("很专业");
        menu(w, R.id.action_servicerecomend_appear);
        waitFor(w::isFinishing);
        assertEquals("评论成功", toast());
        // The new comment raises commentCount from 3 to 4 and sets commentScore1 to "4.4".
        assertEquals(4, row("services", 204).getIntValue("commentCount"));
        assertEquals("4.4", row("services", 204).getString("commentScore1"));

        c.pause().stop().restart().start().resume();
        // Resuming the list reloads it; rows waits for the third item.
        rv = rows(rv, 3);
        assertEquals("很专业", text(row(rv, 0), R.id.service_recommendlist_item_title));
        assertEquals(3, ((ViewGroup) row(rv, 0).findViewById(R.id.service_recommendlist_item_scorelay)).getChildCount());
    }

    /** Commenting on one's own service is refused by the screen, and by the stand-in when the screen lets it by. */
    @Test
    public void ownServiceCannotBeCommented() {
        login(5);
        JyApplication.serviceid = 204;
        Service_RecomendList_Activity_ list = comments().get();
        // With serviceid 204 the list sees that member 5 owns the service, refuses in the screen
        // and launches nothing.
        menu(list, R.id.action_servicerecomend_appear);
        assertEquals("不能对自己评论。", toast());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Clearing serviceid lets the screen through, so the refusal must come from the backend;
        // its toast has no full stop, unlike the screen's.
        JyApplication.serviceid = 0;
        Service_Recomend_Activity_ w = write(list);
        for (int id : new int[]{R.id.recomend_star5, R.id.recomend_star25, R.id.recomend_star35}) w.findViewById(id).performClick();
        menu(w, R.id.action_servicerecomend_appear);
        waitFor(() -> "不能对自己评论".equals(toast()));
        assertFalse(w.isFinishing());
        // Comments on 204 and its commentCount are unchanged, so the refused comment was not
        // stored.
        assertEquals(2, backend.store.where("comments", "serviceId", 204).size());
        assertTrue(row("services", 204).getIntValue("commentCount") == 3);
    }
}
