/*
 * Drives the field editor and the event list, each opened with the extras the card list sends, and
 * checks what they save by reloading the base "shop" from storage. Field names and the base name
 * are edited in ActivityPopUp, and events in ActivityAddEvent. Each child screen is started from
 * the field editor, and back() hands its result back before the field editor saves. On card field
 * 3, events are bits of a number, with bit 0 for the first event, so the tests also check how the
 * stored numbers change when an event is deleted.
 */
package com.alex.clientcard;

import static com.alex.clientcard.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Fields and events, F1-F4, opened as the card list opens them. Default fields as in CardListTest. */
@RunWith(RobolectricTestRunner.class)
public class SetFieldsTest {

    private static ActivitySetFields fields(String baseName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySetFields.class)
                .putExtra("setFieldsBaseName", baseName);
        return Robolectric.buildActivity(ActivitySetFields.class, intent).setup().get();
    }

    private static BaseWork reload() {
        BaseWork bw = new BaseWork(RuntimeEnvironment.getApplication());
        // loadBase must return an empty string for the reload to count. The tests then read
        // fields, events and cards from this fresh object, not from the one they saved.
        assertEquals("", bw.loadBase("shop"));
        return bw;
    }

    private static BaseWork eventBase(String... cardEvents) {
        BaseWork bw = base("shop");
        // Each event's colour comes from its name's hash with the alpha byte forced to 0xFF. Each
        // card string then becomes the events number in field 3 of a card named Ann.
        for (String name : new String[]{"A", "B", "C"}) bw.events.add(new Event(name, 0xFF000000 | name.hashCode()));
        for (String events : cardEvents) bw.addCard(new String[]{"Ann", "", "", events, "", "", "", "", ""});
        bw.saveBase();
        return bw;
    }

    private static ActivityAddEvent events(ActivitySetFields fields) {
        // Tapping the event label starts ActivityAddEvent, which next() builds from the started
        // intent.
        fields.findViewById(R.id.textViewEditEvent).performClick();
        return next(fields, ActivityAddEvent.class);
    }

    private static void tapEvent(ActivityAddEvent addEvent, int position) {
        clickRow(addEvent.findViewById(R.id.listViewEvent), position, false);
    }

    /** Taps OK where the screen shows it: it must be shown whole. */
    private static void tapOk(ActivityAddEvent addEvent) {
        // idle lets layout finish so the button has its size and position.
        idle();
        View ok = addEvent.findViewById(R.id.imageButtonOkEvent);
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        int screenWidth = addEvent.getResources().getDisplayMetrics().widthPixels;
        // The button must have a width and lie fully inside the screen width, so a layout that
        // pushes OK past the edge of a narrow screen fails here.
        assertTrue("OK is shown whole", ok.getWidth() > 0 && at[0] >= 0 && at[0] + ok.getWidth() <= screenWidth);
        // A real down-and-up at the button's centre goes through the window's touch dispatch
        // rather than performClick.
        tap(addEvent, at[0] + ok.getWidth() / 2f, at[1] + ok.getHeight() / 2f);
    }

    private static void save(ActivitySetFields fields) {
        fields.findViewById(R.id.imageButtonSetFieldSave).performClick();
        // Saving finishes with the base name under cardListBackBaseName, here still "shop".
        assertEquals("shop", shadowOf(fields).getResultIntent().getStringExtra("cardListBackBaseName"));
    }

    @Test
    public void renameAFieldShowingItsTypeAndUse() {
        // Only Ann has a date in field 2, so the pop-up counts one non-empty value.
        base("shop", new String[]{"Ann", "", "5/3///"}, new String[]{"Bob"});
        ActivitySetFields fields = fields("shop");
        ListView list = fields.findViewById(R.id.listViewSetField);
        // A tap on row 2 comes before the click on its layoutViewClick area, which starts the
        // pop-up.
        clickRow(list, 2, false);
        list.getAdapter().getView(2, null, list).findViewById(R.id.layoutViewClick).performClick();
        ActivityPopUp popUp = next(fields, ActivityPopUp.class);
        assertEquals(StaticFields.STRING_DATE + "\n" + popUp.getString(R.string.type_not_empty) + " (1)",
                ((TextView) popUp.findViewById(R.id.textViewSpinnerType)).getText().toString());
        ((EditText) popUp.findViewById(R.id.editTextSetText)).setText("Born");
        popUp.findViewById(R.id.textViewPopUpOk).performClick();
        back(fields, popUp);
        save(fields);
        assertEquals("Born", reload().fields.get(2).fieldName);
        // Saving a renamed field sets the isChange flag in the saved parameters.
        assertTrue(params().isChange);
    }

    @Test
    public void baseNamePopUpRefusesAnExistingName() {
        base("other");
        base("shop");
        ActivitySetFields fields = fields("shop");
        fields.findViewById(R.id.textViewBaseName).performClick();
        ActivityPopUp popUp = next(fields, ActivityPopUp.class);
        EditText name = popUp.findViewById(R.id.editTextSetText);
        assertEquals("shop", name.getText().toString());
        name.setText("other");
        popUp.findViewById(R.id.textViewPopUpOk).performClick();
        // A name already used by another saved base keeps the pop-up open and shows a name_exist
        // toast.
        assertFalse(popUp.isFinishing());
        assertEquals(popUp.getString(R.string.name_exist), ShadowToast.getTextOfLatestToast());
        name.setText("market");
        popUp.findViewById(R.id.textViewPopUpOk).performClick();
        assertEquals("market", shadowOf(popUp).getResultIntent().getStringExtra("setFieldsBackBaseName"));
        back(fields, popUp);
        assertEquals("market", ((TextView) fields.findViewById(R.id.textViewBaseName)).getText().toString());
    }

    /**
     * A 360dp-wide screen makes tapOk check that OK still fits on a narrow display.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void addEditAndMarkEventsDeleted() {
        // The single card holds "2", so B is used by one card, as the "(1)" in the delete question
        // shows.
        eventBase("2");
        ActivitySetFields fields = fields("shop");
        ActivityAddEvent addEvent = events(fields);
        addEvent.findViewById(R.id.imageButtonAddEvent).performClick();
        // The add button shows the colour panel for a new event.
        assertEquals(View.VISIBLE, addEvent.findViewById(R.id.layoutSetColor).getVisibility());
        ((EditText) addEvent.findViewById(R.id.editTextEventName)).setText("VIP");
        ((SeekBar) addEvent.findViewById(R.id.seekBarHue)).setProgress(120);
        ((SeekBar) addEvent.findViewById(R.id.seekBarSat)).setProgress(100);
        ((SeekBar) addEvent.findViewById(R.id.seekBarBrightness)).setProgress(100);
        // Hue 120 with saturation and brightness at 100 gives the colour 0xFF00FF00, which is read
        // at index 3 of the result.
        tapOk(addEvent);

        tapEvent(addEvent, 0);
        ((EditText) addEvent.findViewById(R.id.editTextEventName)).setText("A2");
        tapOk(addEvent);

        // Deleting B asks first because a card uses it. Confirming only marks B deleted, and it
        // stays in the arrays.
        tapEvent(addEvent, 1);
        addEvent.findViewById(R.id.imageButtonDelEvent).performClick();
        assertTrue("B is used by a card", shadowOf(dialog()).getMessage().toString().endsWith(" (1)"));
        clickButton(DialogInterface.BUTTON_POSITIVE);
        tapOk(addEvent);

        // A second OK in a row finishes the screen. It returns parallel arrays of names, deleted
        // flags and colours, with the new event appended last.
        tapOk(addEvent);
        Intent result = shadowOf(addEvent).getResultIntent();
        assertArrayEquals(new String[]{"A2", "B", "C", "VIP"}, result.getStringArrayExtra("addEventArrayName"));
        assertArrayEquals(new boolean[]{false, true, false, false}, result.getBooleanArrayExtra("addEventArrayDeleted"));
        assertEquals(0xFF00FF00, result.getIntArrayExtra("addEventArrayColor")[3]);
    }

    @Test
    public void eventsBackAsksBeforeDroppingChanges() {
        eventBase();
        ActivityAddEvent addEvent = events(fields("shop"));
        tapEvent(addEvent, 2);
        addEvent.findViewById(R.id.imageButtonDelEvent).performClick();
        // The edit pane's back button returns to the event list.
        addEvent.findViewById(R.id.imageButtonBackEvent).performClick();
        assertEquals(View.VISIBLE, addEvent.findViewById(R.id.listViewEvent).getVisibility());
        tapEvent(addEvent, 2);
        addEvent.findViewById(R.id.imageButtonDelEvent).performClick();
        addEvent.findViewById(R.id.imageButtonOkEvent).performClick();
        // After a change, system Back asks first. The negative button finishes with
        // RESULT_CANCELED.
        addEvent.onBackPressed();
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(addEvent.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(addEvent).getResultCode());
    }

    @Test
    public void deletedEventLeavesTheCardsAndLaterEventsKeepTheirPlace() {
        // The three cards hold 2 (B), 5 (A and C) and 4 (C), with A, B and C as bits 0, 1 and 2.
        eventBase("2", "5", "4");
        ActivitySetFields fields = fields("shop");
        ActivityAddEvent addEvent = events(fields);
        tapEvent(addEvent, 0);
        addEvent.findViewById(R.id.imageButtonDelEvent).performClick();
        // Positive confirms deleting A. The two OKs then close the edit and return the events.
        clickButton(DialogInterface.BUTTON_POSITIVE);
        tapOk(addEvent);
        tapOk(addEvent);
        back(fields, addEvent);
        save(fields);

        BaseWork bw = reload();
        assertEquals(2, bw.events.size());
        assertEquals("B", bw.events.get(0).name);
        ArrayList<String> cardEvents = new ArrayList<>();
        for (ClientCard card : bw.clientsBase) cardEvents.add(card.dataArray.get(3));
        // Dropping bit 0 shifts the others down: 2 becomes 1, 5 (bits 0 and 2) becomes 2, and 4
        // becomes 2.
        assertEquals("B stays B, A+C becomes C, C stays C", java.util.Arrays.asList("1", "2", "2"), cardEvents);
    }

    @Test
    public void leavingSavesAskingWhenConfirmSaveIsSet() {
        base("shop", new String[]{"Ann"});
        ActivitySetFields fields = fields("shop");
        fields.findViewById(R.id.textViewBaseName).performClick();
        ActivityPopUp popUp = next(fields, ActivityPopUp.class);
        ((EditText) popUp.findViewById(R.id.editTextSetText)).setText("market");
        popUp.findViewById(R.id.textViewPopUpOk).performClick();
        back(fields, popUp);
        // With confirmSave on, Back after a rename asks first. Neutral stays on the screen, and
        // negative leaves with RESULT_CANCELED.
        fields.onBackPressed();
        clickButton(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(fields.isFinishing());
        fields.onBackPressed();
        clickButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(fields.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(fields).getResultCode());

        ParamWork pw = params();
        pw.confirmSave = false;
        pw.saveParam();
        // isChange is reset first, so the final assert sees only what this exit sets.
        pw.saveIsChange(false);
        fields = fields("shop");
        // With confirmSave off, the save button is hidden, and Back saves and returns the new name
        // with RESULT_OK.
        assertEquals(View.INVISIBLE, fields.findViewById(R.id.imageButtonSetFieldSave).getVisibility());
        fields.findViewById(R.id.textViewBaseName).performClick();
        popUp = next(fields, ActivityPopUp.class);
        ((EditText) popUp.findViewById(R.id.editTextSetText)).setText("market");
        popUp.findViewById(R.id.textViewPopUpOk).performClick();
        back(fields, popUp);
        fields.onBackPressed();
        assertTrue(fields.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fields).getResultCode());
        assertEquals("market", shadowOf(fields).getResultIntent().getStringExtra("cardListBackBaseName"));
        assertTrue(params().isChange);
    }
}
