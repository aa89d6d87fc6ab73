/*
 * Exercises a site's visit log: a date picked in a DatePickerDialog and a note typed into an
 * AlertDialog together make one history row and one row in RecordsActivity's list. The first test
 * follows one record through create, edit and delete and checks the visit counters. The second
 * adds records out of order, cancels one, and checks sorting, padding and the count shown back on
 * the site page.
 */
package whc.synnwang.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class RecordsActivityTest extends AppTestBase {

    static void button(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        // The condition is already true, so this call matters only for what waitUntil does before
        // it checks.
        waitUntil(() -> true);
    }

    static void note(String text) {
        ((EditText) shadowOf((AlertDialog) latestDialog()).getView()).setText(text);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aDatedNoteBecomesAVisitThatCanBeEditedAndDeleted() {
        startMain();
        int visits = count("SELECT visit FROM list where id=438");
        ListActivity site = start(ListActivity.class, site("The Great Wall"));
        site.add_records(null);
        RecordsActivity r = next(site, RecordsActivity.class);
        assertEquals("The Great Wall", r.getActionBar().getTitle());
        shadowOf(r).clickMenuItem(R.id.action_search);
        assertTrue(latestDialog() instanceof DatePickerDialog);
        // Confirming the picker without changing it picks today, which the next dialog shows
        // formatted as yyyy-MM-dd.
        button(DialogInterface.BUTTON_POSITIVE);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        note("Climbed at Mutianyu");
        assertEquals(1, count("SELECT count(*) FROM history where site_id=438 and been_date=? and note=?", today, "Climbed at Mutianyu"));
        assertEquals(1, count("SELECT sum(visit) FROM update_history where site_id=438"));
        // One confirmed note must add a history row and one update_history visit, and raise the
        // site's visit count by one.
        assertEquals(visits + 1, count("SELECT visit FROM list where id=438"));
        ListView lv = r.findViewById(R.id.listView1);
        assertEquals("Climbed at Mutianyu", text(row(lv, 0), R.id.tv_note));
        clickRow(lv, 0);
        // In the dialog a row click opens, the neutral button edits the note; on the second click,
        // the positive button deletes the record.
        button(DialogInterface.BUTTON_NEUTRAL);
        note("Badaling too");
        assertEquals("Badaling too", text(row(lv, 0), R.id.tv_note));
        clickRow(lv, 0);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT count(*) FROM history"));
        assertEquals(0, lv.getAdapter().getCount());
    }

    static void visit(RecordsActivity r, int year, int month, int day) {
        shadowOf(r).clickMenuItem(R.id.action_search);
        ((DatePickerDialog) latestDialog()).updateDate(year, month, day);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void datesArePaddedAndSortedCancelWritesNothingAndBackShowsTheCount() {
        startMain();
        ListActivity site = start(ListActivity.class, site("Taj Mahal"));
        site.add_records(null);
        RecordsActivity r = next(site, RecordsActivity.class);
        visit(r, 2014, 10, 12);
        note("second");
        visit(r, 2013, 1, 5);
        note("first");
        visit(r, 2015, 0, 1);
        // Cancelling the note after the third date leaves that visit unsaved, so only two rows
        // remain, oldest date first.
        button(DialogInterface.BUTTON_NEGATIVE);
        ListView lv = r.findViewById(R.id.listView1);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("2013-02-05 2014-11-12", text(row(lv, 0), R.id.date) + " " + text(row(lv, 1), R.id.date));
        r.backhome(null);
        assertEquals(r.getString(R.string.num_records) + "2", text(next(r, ListActivity.class).getWindow().getDecorView(), R.id.tv_been));
    }
}
