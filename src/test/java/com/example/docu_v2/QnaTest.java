/*
 * Walks through the question-and-answer feature: the filtered list in QnAActivity, a thread in
 * ChatActivity, and AddQnaActivity for a new question, as the operator account and mostly entered
 * from the home screen. openList brings the list to a known two-row state with a pull-to-refresh,
 * because the start-up loads may land out of order; refresh and pick wait on both the adapter
 * count and the hidden loading overlay, so no test reads a half-finished reload. list lays a
 * RecyclerView out so view holders exist, and text reads a field from the holder at an adapter
 * position. Tests read the activities' adapter fields directly and check the server through api.
 */
package com.example.docu_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Q&A list (J4), chat (J5) and a new question (J6), from the home button on. */
@RunWith(RobolectricTestRunner.class)
public class QnaTest extends AppTestBase {

    /**
     * Logs in itself, so tests that start here need no login of their own.
     */
    private QnAActivity openList() throws Exception {
        login("budi@docu.test", "budi123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.btnQna) != null);
        main.findViewById(R.id.btnQna).performClick();
        QnAActivity qna = Robolectric.buildActivity(QnAActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Spinner role = qna.findViewById(R.id.spinnerRoleFilter);
        // The role spinner gets an adapter only after its entries have loaded; settle then lets
        // the pending start-up work run before the refresh.
        waitFor(() -> role.getAdapter() != null);
        settle();
        // the start-up loads (no filter, then each spinner's) may land in any order: pull to refresh
        refresh(qna, 2);
        return qna;
    }

    /** Pulls to refresh (the listener has no public trigger) and waits for the reloaded rows. */
    private static void refresh(QnAActivity qna, int rows) throws Exception {
        // Reads SwipeRefreshLayout's private listener field by reflection and calls onRefresh the
        // way a pull would.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(qna.findViewById(R.id.swipeRefresh))).onRefresh();
        // A matching row count alone could come from the old list while a reload is still pending;
        // the hidden overlay shows the reload has ended.
        waitFor(() -> qna.adapter.getItemCount() == rows
                && qna.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
    }

    private static RecyclerView list(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // An exact 1000-by-3000-pixel layout gives every row room, so
        // findViewHolderForAdapterPosition finds a holder instead of null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        return rv;
    }

    private static String text(RecyclerView rv, int pos, int id) {
        // Looks holders up by adapter position rather than by child index, so it does not depend
        // on the order in which holders are attached.
        return ((TextView) rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(id))
                .getText().toString();
    }

    /** Selects a spinner entry and waits until the list it reloads has landed. */
    private static void pick(QnAActivity qna, int spinner, int pos, int rows) {
        ((Spinner) qna.findViewById(spinner)).setSelection(pos);
        // rows is the count expected after the reload that the new selection starts.
        waitFor(() -> qna.adapter.getItemCount() == rows
                && qna.findViewById(R.id.loadingOverlay).getVisibility() == View.GONE);
    }

    private ChatActivity openChat(int qaId, String desc, String status) {
        // Carries the same three extras a list row sends, checked in listFromHomeOpensThread, so a
        // thread opens without going through the list.
        Intent i = new Intent().putExtra("qa_id", qaId).putExtra("qa_desc", desc).putExtra("qa_status", status);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, i).setup().get();
        // More than zero messages means the thread's first load has arrived.
        waitFor(() -> chat.adapter.getItemCount() > 0);
        return chat;
    }

    private int storedMessages(int qaId) throws Exception {
        // Counts the messages stored on the server for a thread, independent of what the chat
        // screen shows.
        return api("GET", "/qa-chat/" + qaId + "?sender=x", null).getJSONArray("data").length();
    }

    @Test
    public void listFromHomeOpensThread() throws Exception {
        QnAActivity qna = openList();
        RecyclerView rv = list(qna, R.id.rvQnA);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Perbaikan Unit", text(rv, 0, R.id.tvNeed));
        assertEquals("Nama: Budi Santoso", text(rv, 0, R.id.tvNama));
        assertEquals("Lokasi: Site Beta", text(rv, 0, R.id.tvLocation));
        assertEquals("Deskripsi: Hidrolik EX-02 lemah", text(rv, 0, R.id.tvDeskripsi));
        // tvUnread shows the thread's unread count as text.
        assertEquals("2", text(rv, 0, R.id.tvUnread));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(qna).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        // Row 0 is thread 1 with status ongoing, passed on through the extras.
        assertEquals(1, started.getIntExtra("qa_id", 0));
        assertEquals("Hidrolik EX-02 lemah", started.getStringExtra("qa_desc"));
        assertEquals("ongoing", started.getStringExtra("qa_status"));
    }

    @Test
    public void filtersAndRefreshReloadTheList() throws Exception {
        QnAActivity qna = openList();
        // Taken before the filter changes and the refresh, so the last assertion can check that
        // they added no threads to the count volleyThreads reports.
        long threads = volleyThreads();
        Spinner role = qna.findViewById(R.id.spinnerRoleFilter);
        assertEquals("Semua Role", role.getAdapter().getItem(0));
        assertEquals("Safety", role.getAdapter().getItem(2));

        // Status entry 1 leaves one thread; role entry 2 then leaves none and shows tvNoData;
        // status entry 0 with that role brings one row back.
        pick(qna, R.id.spinnerStatus, 1, 1);
        RecyclerView rv = list(qna, R.id.rvQnA);
        assertEquals("Suku Cadang", text(rv, 0, R.id.tvNeed));

        pick(qna, R.id.spinnerRoleFilter, 2, 0);
        assertEquals(View.VISIBLE, qna.findViewById(R.id.tvNoData).getVisibility());
        pick(qna, R.id.spinnerStatus, 0, 1);
        assertEquals(View.GONE, qna.findViewById(R.id.tvNoData).getVisibility());
        rv = list(qna, R.id.rvQnA);
        assertEquals("APD", text(rv, 0, R.id.tvNeed));

        // Adds a second thread straight through the API with the filters left as they are, so only
        // the refresh can bring the list to two rows.
        api("POST", "/qa-store", "{\"need_id\":2,\"deskripsi\":\"Sarung tangan\",\"sender\":\"docu\"}");
        refresh(qna, 2);
        assertTrue(volleyThreads() <= threads);
    }

    @Test
    public void chatFromListReadsAndSends() throws Exception {
        QnAActivity qna = openList();
        list(qna, R.id.rvQnA).findViewHolderForAdapterPosition(0).itemView.performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                shadowOf(qna).getNextStartedActivity()).setup().get();
        waitFor(() -> chat.adapter.getItemCount() > 0);
        assertEquals("Hidrolik EX-02 lemah", ((TextView) chat.findViewById(R.id.tvDeskripsi)).getText().toString());
        RecyclerView rv = list(chat, R.id.rvChat);
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Sudah dicek mekanik?", text(rv, 0, R.id.tvMessage));
        assertEquals(1, rv.getAdapter().getItemViewType(0));
        // The first two messages use different view types, so they are bound with different
        // layouts.
        assertEquals(2, rv.getAdapter().getItemViewType(1));

        ((EditText) chat.findViewById(R.id.etMessage)).setText("Halo");
        chat.findViewById(R.id.btnSend).performClick();
        // The sent message is appended as the fourth row and stored on the server as the fourth
        // message.
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("Halo", text(list(chat, R.id.rvChat), 3, R.id.tvMessage));
        assertEquals(4, storedMessages(1));

        // A second press adds nothing on the server and shows no toast.
        chat.findViewById(R.id.btnSend).performClick();
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(4, storedMessages(1));
    }

    @Test
    public void ownMessageDeletesAndImageOpensPreview() throws Exception {
        login("budi@docu.test", "budi123");
        ChatActivity chat = openChat(1, "Hidrolik EX-02 lemah", "ongoing");
        RecyclerView rv = list(chat, R.id.rvChat);
        // Long-pressing row 0 opens no dialog, while the long press on row 1 further down does,
        // and confirming it deletes that message.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertNull(ShadowDialog.getLatestDialog());

        // Row 0 is a text message with its image view hidden; row 2 carries an image.
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgChat).getVisibility());
        View img = rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgChat);
        assertEquals(View.VISIBLE, img.getVisibility());
        img.performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        // Only the end of the URL is checked, so the assertion does not depend on the server's
        // base address.
        assertTrue(preview.getStringExtra("image").endsWith("/images/chat.png"));
        // Building the preview from the Intent checks that the screen starts with that extra.
        Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup();
        // the image's row reused for a text message shows no image, now or when a load lands
        RecyclerView.ViewHolder reused = rv.findViewHolderForAdapterPosition(2);
        // Binds position 0, a text message, into the holder that showed the image, as recycling on
        // a scroll would; settle lets any image load still pending land before the drawable is
        // checked.
        rv.getAdapter().bindViewHolder(reused, 0);
        settle();
        assertNull(((ImageView) reused.itemView.findViewById(R.id.imgChat)).getDrawable());
        // The notify and the layout pass in list rebind every row with its own data, undoing the
        // manual bind before the delete.
        rv.getAdapter().notifyDataSetChanged();
        list(chat, R.id.rvChat);

        rv.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the deletion leaves two rows on screen and two messages on the server.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(2, storedMessages(1));
    }

    @Test
    public void completedThreadTakesNoMessage() throws Exception {
        login("budi@docu.test", "budi123");
        ChatActivity chat = openChat(3, "Filter oli DT-01", "completed");
        // A completed thread hides input and send, and the server itself refuses a message to it.
        assertEquals(View.GONE, chat.findViewById(R.id.etMessage).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.btnSend).getVisibility());
        JSONObject answer = api("POST", "/qa-chat", "{\"qa_id\":3,\"message\":\"x\",\"sender\":\"docu\"}");
        assertFalse(answer.getBoolean("success"));
    }

    @Test
    public void newQuestionReloadsTheList() throws Exception {
        // with the needs failed to load, "Kirim" sends nothing and the screen stays
        login("budi@docu.test", "budi123");
        // Logging out through the API before the screen opens makes the needs load fail, leaving
        // the need spinner with nothing to choose.
        api("POST", "/logout", null);
        AddQnaActivity early = Robolectric.buildActivity(AddQnaActivity.class).setup().get();
        waitFor(() -> "Gagal load kebutuhan".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) early.findViewById(R.id.etDeskripsi)).setText("Rompi baru");
        early.findViewById(R.id.btnKirim).performClick();
        // The missing need stops the send even with a description set, and the screen stays open.
        assertEquals("Kebutuhan wajib dipilih", ShadowToast.getTextOfLatestToast());
        assertFalse(early.isFinishing());

        QnAActivity qna = openList();
        qna.findViewById(R.id.addQnA).performClick();
        // The add button starts the form for a result, which is what lets the list reload when it
        // returns.
        Intent started = shadowOf(qna).getNextStartedActivityForResult().intent;
        AddQnaActivity add = Robolectric.buildActivity(AddQnaActivity.class, started).setup().get();
        Spinner need = add.findViewById(R.id.spinnerNeed);
        waitFor(() -> need.getAdapter() != null);
        assertEquals(3, need.getAdapter().getCount());

        add.findViewById(R.id.btnKirim).performClick();
        settle();
        // An empty description is refused and the screen stays open.
        assertEquals("Deskripsi wajib diisi", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        need.setSelection(1);
        ((EditText) add.findViewById(R.id.etDeskripsi)).setText("Rompi baru");
        ((Button) add.findViewById(R.id.btnKirim)).performClick();
        // Finishing with RESULT_OK, plus three ongoing questions on the server, shows the new
        // question was saved.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(3, api("GET", "/get-qa?status=ongoing&sender=docu", null).getJSONArray("data").length());

        // Robolectric does not pass results between activities built separately, so the OK result
        // is handed to the list by hand; the list then reloads to three rows with the new question
        // last.
        shadowOf(qna).receiveResult(started, Activity.RESULT_OK, null);
        waitFor(() -> qna.adapter.getItemCount() == 3);
        RecyclerView rv = list(qna, R.id.rvQnA);
        assertEquals("Deskripsi: Rompi baru", text(rv, 2, R.id.tvDeskripsi));
        assertEquals("APD", text(rv, 2, R.id.tvNeed));
    }
}
