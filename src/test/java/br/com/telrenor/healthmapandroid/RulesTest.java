/*
 * Checks the shared helpers that the app's jobs and screens call: the server's JSON envelope, SQL
 * literal building, date parsing and formatting, the password shift, action-plan deadlines and the
 * key-value spinner. Each test feeds fixed inputs to static helpers or to a fresh database or view
 * and compares exact outputs. Robolectric supplies the Android context, the SQLite database and
 * the toast and looper shadows.
 */
package br.com.telrenor.healthmapandroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import br.com.telrenor.healthmapandroid.automacao.CDatabase;
import br.com.telrenor.healthmapandroid.automacao.KeyValueSpinner;
import br.com.telrenor.healthmapandroid.automacao.Util;
import br.com.telrenor.healthmapandroid.neg.PlanoAcao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the jobs rest on: the server's envelope, the SQL literals, dates, the password shift, deadlines. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void envelopeGivesThePayloadOnSuccessAndTheMessageOnFailure() {
        StringBuilder out = new StringBuilder();
        // The same builder is reused, so each call must replace its content rather than append to
        // it.
        assertTrue(Util.extractResultFromJson(out, "{\"success\":true,\"message\":{\"UID\":\"A1\"}}"));
        assertEquals("{\"UID\":\"A1\"}", out.toString());
        // With the third argument true, a string message comes back without its JSON quotes.
        assertTrue(Util.extractResultFromJson(out, "{\"success\":true,\"message\":\"[1,2]\"}", true));
        assertEquals("[1,2]", out.toString());
        assertFalse(Util.extractResultFromJson(out, "{\"success\":false,\"message\":\"Login ou senha inválidos.\"}"));
        assertEquals("Login ou senha inválidos.", out.toString());
        // A body that is not JSON gives false and is copied whole into the builder, so callers can
        // show the raw reply.
        assertFalse(Util.extractResultFromJson(out, "<html>erro 500</html>"));
        assertEquals("<html>erro 500</html>", out.toString());
        // Null for both builder and text must give false without throwing.
        assertFalse(Util.extractResultFromJson(null, null));
    }

    @Test
    public void databaseOfAnEarlierVersionUpgradesWithoutAnError() {
        CDatabase older = new CDatabase(RuntimeEnvironment.getApplication());
        // Setting the stored version back to 150 makes the next open go through SQLiteOpenHelper's
        // upgrade path up to DATABASE_VERSION.
        older.getWritableDatabase().setVersion(150);
        older.close();
        CDatabase current = new CDatabase(RuntimeEnvironment.getApplication());
        assertEquals(CDatabase.DATABASE_VERSION, current.getWritableDatabase().getVersion());
        current.close();
        // Runs the main looper's pending work so that any toast posted while upgrading is shown
        // before the check below, which treats any toast as a reported error.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sqlLiteralsQuoteTextAndRefuseWhatIsNotANumber() {
        // Type 0 wraps text in quotes and doubles embedded quotes; empty text and null both become
        // SQL null.
        assertEquals("'d''Ávila'", Util.verifyInsertNull("d'Ávila", 0));
        assertEquals("null", Util.verifyInsertNull("", 0));
        assertEquals("null", Util.verifyInsertNull(null, 3));
        // Type 1 passes digits through unquoted and turns anything that is not a number into null.
        assertEquals("12", Util.verifyInsertNull("12", 1));
        assertEquals("null", Util.verifyInsertNull("1; drop table user", 1));
        // Type 11 doubles quotes but adds no surrounding quotes.
        assertEquals("2026-12-01 o''clock", Util.verifyInsertNull("2026-12-01 o'clock", 11));
    }

    @Test
    public void datesFollowTheFormatsTheDataUses() {
        assertTrue(Util.getActualDate(2).matches("\\d{4}-\\d{2}-\\d{2}"));
        Calendar c = Util.geraCalendar("05/03/2026 14:30:00");
        // Type 10 formats dd/MM/yyyy and type 8 formats HH:mm:ss, so the two together rebuild the
        // parsed text.
        assertEquals("05/03/2026 14:30:00", Util.calendarToString(c, 10) + " " + Util.calendarToString(c, 8));
        // Unpadded day and month parse, and so does the yyyy-MM-dd HH:mm:ss form.
        assertEquals("2026-03-05", Util.calendarToString(Util.geraCalendar("5/3/2026"), 2));
        assertEquals("2026-03-05", Util.calendarToString(Util.geraCalendar("2026-03-05 00:00:00"), 2));
        // An impossible date, words and empty text all give null instead of a rolled-over date.
        assertNull(Util.geraCalendar("31/02/2026"));
        assertNull(Util.geraCalendar("amanhã"));
        assertNull(Util.geraCalendar(""));
        // 2026-12-16 is a Wednesday, so its week runs from Sunday the 13th to Saturday the 19th.
        assertEquals("2026-12-13", Util.getFirstDateOfWeek("2026-12-16"));
        assertEquals("2026-12-19", Util.getLastDateOfWeek("2026-12-16"));
        // 2027 is not a leap year, so February ends on the 28th.
        assertEquals("2027-02-28", Util.getLastDateOfMonth("2027-02-10"));
    }

    @Test
    public void passwordShiftIsTheOneTheServerChecksAndReverts() {
        // The expected text shifts the characters alternately by 3 and 5 code points: s to v, e to
        // j, 1 to 6, 2 to 5.
        assertEquals("vjqmd658", Util.addCrypt("senha123"));
        assertEquals("senha123", Util.removeCrypt(Util.addCrypt("senha123")));
    }

    @Test
    public void deadlineCountsTheToleranceAndALimitReachedIsLate() {
        // Start 08:00 plus 2 hours gives a limit of 10:00; one second before it is in time, and
        // the limit itself is late.
        assertTrue(PlanoAcao.estaDentroPrazo("16/12/2026 08:00:00", "H", "2", "16/12/2026 09:59:59"));
        assertFalse(PlanoAcao.estaDentroPrazo("16/12/2026 08:00:00", "H", "2", "16/12/2026 10:00:00"));
        // Unit D with 1 moves the limit to 17/12 at 08:00.
        assertTrue(PlanoAcao.estaDentroPrazo("16/12/2026 08:00:00", "D", "1", "17/12/2026 07:00:00"));
        // An empty unit gives false even for a moment before the start.
        assertFalse(PlanoAcao.estaDentroPrazo("16/12/2026 08:00:00", "", "1", "16/12/2026 07:00:00"));
    }

    @Test
    public void keyValueSpinnerAnswersTheKeyOfTheSelectionOrNothing() {
        KeyValueSpinner<String> sp = new KeyValueSpinner<String>(RuntimeEnvironment.getApplication());
        // With no adapter there is no selection, and the key is empty rather than null.
        assertEquals("", sp.getKey());
        // The first array holds the keys and the second holds the labels, so getKey returns the
        // key while getItemAtPosition returns the label.
        sp.setAdapter(KeyValueSpinner.Adapter.createFromArrays(RuntimeEnvironment.getApplication(),
                new CharSequence[]{"601", "602"}, new CharSequence[]{"Não", "Sim"}, android.R.layout.simple_spinner_item));
        sp.setSelection(1);
        assertEquals("602", sp.getKey());
        assertEquals("Sim", sp.getItemAtPosition(1));
    }
}
