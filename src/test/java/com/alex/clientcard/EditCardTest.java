/*
 * Drives the card editor through Robolectric. Each test saves a base named "shop" with the shared
 * helpers, opens ActivityEditCard with the extras the card list sends, then acts on its views or
 * dialogs and reads back the result intent. Field rows are found by their index in
 * layout_edit_card, so the indexes used here follow the field order of a new base: 2 date, 3
 * events, 5 number, 6 phone, 7 e-mail, 8 multi-line.
 */
package com.alex.clientcard;

import static com.alex.clientcard.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card editor, E1-E4, opened as the card list opens it. Default fields as in CardListTest. */
@RunWith(RobolectricTestRunner.class)
public class EditCardTest {

    /** The editor on card 0 of base "shop" (add mode when card is null). */
    private static ActivityEditCard edit(String[] card) {
        // editCardAddOrEdit is true only for a new card, and the card data extra is added only in
        // edit mode, so the editor starts empty when card is null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityEditCard.class)
                .putExtra("editCardBaseName", "shop")
                .putExtra("editCardAddOrEdit", card == null);
        if (card != null) intent.putExtra("editCardBaseData", card);
        // setup() runs the activity through create, start and resume, so its views and focus
        // listeners exist before the test touches them.
        return Robolectric.buildActivity(ActivityEditCard.class, intent).setup().get();
    }

    private static ViewGroup line(Activity edit, int field) {
        // The child at the field's index is that field's row; child 0 of a row is its label and
        // child 1 is its input.
        return (ViewGroup) ((ViewGroup) edit.findViewById(R.id.layout_edit_card)).getChildAt(field);
    }

    private static EditText input(Activity edit, int field) {
        return (EditText) line(edit, field).getChildAt(1);
    }

    private static String[] result(Activity edit) {
        // Fails unless the editor finished with RESULT_OK, then returns the card values it sent
        // back, in field order.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return shadowOf(edit).getResultIntent().getStringArrayExtra("cardListBackBaseData");
    }

    private static BaseWork eventBase() {
        // Both events are saved so the editor can load them. On card field 3 they are bit 0 (A)
        // and bit 1 (B) of the stored number.
        BaseWork bw = base("shop");
        bw.events.add(new Event("A", 0xFFFF0000));
        bw.events.add(new Event("B", 0xFF00FF00));
        bw.saveBase();
        return bw;
    }

    @Test
    public void eachFieldTypeHasItsInputLabelAndHint() {
        BaseWork bw = base("shop");
        // The editor is given only the base name, so the renamed field must be saved before it
        // opens.
        bw.fields.get(6).fieldName = "Tel";
        bw.saveBase();
        ActivityEditCard edit = edit(null);
        assertEquals("Tel", ((TextView) line(edit, 6).getChildAt(0)).getText().toString());
        assertEquals(StaticFields.STRING_PHONE, input(edit, 6).getHint().toString());
        assertEquals(InputType.TYPE_CLASS_PHONE, input(edit, 6).getInputType());
        // Number and e-mail inputs are masked because other input-type flags may be set alongside
        // the class or variation. The events field (3) takes no typed input.
        assertEquals(InputType.TYPE_CLASS_NUMBER, input(edit, 5).getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, input(edit, 7).getInputType() & InputType.TYPE_MASK_VARIATION);
        assertEquals(InputType.TYPE_NULL, input(edit, 3).getInputType());
        assertTrue((input(edit, 8).getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
        assertEquals(StaticFields.STRING_DATE, input(edit, 2).getHint().toString());
    }

    @Test
    public void dateDialogChecksTheValuesAndWritesTheDate() {
        base("shop");
        ActivityEditCard edit = edit(null);
        // Focus alone on the date input opens the date dialog; no click is needed.
        input(edit, 2).requestFocus();
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        EditText day = dialog.findViewById(R.id.editTextDay);
        EditText month = dialog.findViewById(R.id.editTextMon);
        // Day 31 in month 4 is refused: OK leaves the dialog open and turns the day text to the
        // error colour asserted next.
        day.setText("31");
        month.setText("4");
        dialog.findViewById(R.id.textViewDateOk).performClick();
        assertTrue("a bad day keeps the dialog open", dialog.isShowing());
        assertEquals(0xFFFF0059, day.getCurrentTextColor());

        // Current fills the date fields, which the test checks through the year. A long press on
        // Clean empties them again.
        dialog.findViewById(R.id.textViewDateCurrent).performClick();
        assertFalse(((EditText) dialog.findViewById(R.id.editTextYear)).getText().toString().isEmpty());
        dialog.findViewById(R.id.textViewDateClean).performLongClick();
        assertEquals("", ((EditText) dialog.findViewById(R.id.editTextYear)).getText().toString());
        day.setText("30");
        month.setText("4");
        ((EditText) dialog.findViewById(R.id.editTextHour)).setText("9");
        // The written value keeps the slot order day/month/year/hour/minute. The empty year stays
        // empty and the missing minute becomes 0, so 30, 4, empty, 9 gives "30/4//9/0".
        dialog.findViewById(R.id.textViewDateOk).performClick();
        // idle lets the dismissal and the write-back run on the main looper before the asserts.
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("30/4//9/0", input(edit, 2).getText().toString());
    }

    @Test
    public void dateInputErrorCodes() {
        // Each pair is an input and the code verifyAll must return. Day 0, day 31 in month 4 and
        // day 30 in month 2 give 901; month 13 gives 902; hour 24 gives 903; minute 60 gives 904;
        // "31////" and "1/1/-5/0/0" give -1.
        String[][] cases = {
                {"31/4/2020/9/5", "901"}, {"0/1///", "901"}, {"30/2///", "901"}, {"31////", "-1"},
                {"1/13///", "902"}, {"1/1//24/", "903"}, {"1/1//23/60", "904"}, {"1/1/-5/0/0", "-1"}};
        for (String[] c : cases) {
            DateInput input = new DateInput(RuntimeEnvironment.getApplication(), c[0]);
            // The input string is the assert message, so a failure names its case.
            assertEquals(c[0], Integer.parseInt(c[1]), input.verifyAll());
        }
        DateInput input = new DateInput(RuntimeEnvironment.getApplication(), "07/03///15");
        assertEquals(-1, input.verifyAll());
        // Leading zeros are dropped, and because a minute is given, the empty hour is written as
        // 0.
        assertEquals("7/3//0/15", input.convertDataToString());
        input = new DateInput(RuntimeEnvironment.getApplication(), "");
        input.verifyAll();
        // An empty input converts back to an empty string, not to a row of separators.
        assertEquals("", input.convertDataToString());
    }

    @Test
    public void eventsDialogTicksEventsBothWays() {
        eventBase();
        // Field 3 holds "2", which is bit 1, so B starts ticked and A does not.
        ActivityEditCard edit = edit(new String[]{"Ann", "", "", "2", "", "", "", "", ""});
        input(edit, 3).requestFocus();
        AlertDialog dialog = dialog();
        ListView events = dialog.findViewById(R.id.listViewEditEventAlertDialog);
        View rowA = events.getAdapter().getView(0, null, events);
        View rowB = events.getAdapter().getView(1, null, events);
        assertNotEquals("B is ticked from mask 2", 0, tick(rowB));
        assertEquals(0, tick(rowA));
        // Ticking A adds bit 0, so after OK the field holds 2 + 1 = 3.
        rowA.performClick();
        dialog.findViewById(R.id.textViewOkAlertDialog).performClick();
        assertEquals("3", input(edit, 3).getText().toString());
        assertTrue(input(edit, 3).getBackground() instanceof EventsLineDrawable);
        // Saving returns the new mask at index 3 of the card.
        edit.findViewById(R.id.imageButtonEditSave).performClick();
        assertEquals("3", result(edit)[3]);
    }

    /** The colour of the tick mark left of an event row: 0 when not ticked. */
    private static int tick(View row) {
        // The cast assumes the left compound drawable of every row is a ColorDrawable.
        return ((ColorDrawable) ((TextView) row).getCompoundDrawables()[0]).getColor();
    }

    @Test
    public void saveButtonAndBackWithTheQuestion() {
        base("shop");
        ActivityEditCard edit = edit(null);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.imageButtonEditSave).getVisibility());
        // On save "|" becomes "/" and ";" becomes ",", as the asserted "Ann/Lee,x" shows.
        input(edit, 0).setText("Ann|Lee;x");
        edit.findViewById(R.id.imageButtonEditSave).performClick();
        assertEquals("Ann/Lee,x", result(edit)[0]);

        edit = edit(null);
        // Back on an untouched new card finishes with RESULT_CANCELED and asks nothing.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());

        String[] card = {"Ann", "", "", "", "", "", "", "", ""};
        // A changed card makes Back ask. Neutral keeps the editor open, while negative and
        // positive both finish it. Only the last round, positive, is read back, and it returns the
        // edited name.
        for (int button : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            edit = edit(card);
            input(edit, 0).setText("Bob");
            edit.onBackPressed();
            clickButton(button);
            assertEquals(button != DialogInterface.BUTTON_NEUTRAL, edit.isFinishing());
        }
        assertEquals("Bob", result(edit)[0]);

        ParamWork pw = params();
        // With confirmSave off, the save button is hidden and Back returns the edits without
        // asking.
        pw.confirmSave = false;
        pw.saveParam();
        edit = edit(card);
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.imageButtonEditSave).getVisibility());
        input(edit, 0).setText("Cid");
        edit.onBackPressed();
        assertEquals("Cid", result(edit)[0]);
    }
}
