/*
 * Drives ActivityCardList under Robolectric with real files: each test writes a base with the
 * Screens helpers, opens the list with the same extras the app uses, acts through menu items,
 * taps, dialogs and child screens, then checks rows, started intents and the files on disk. Rows
 * are read by asking the adapter for a fresh view and flattening its text, so they do not depend
 * on scrolling. Screens opened for a result are reached with next and closed with back before the
 * list is checked again.
 */
package com.alex.clientcard;

import static com.alex.clientcard.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** The card list, C1-C15. Default fields: NAME, NAME, DATE, EVENT, TEXT_LINE, NUMBER, PHONE, MAIL, TEXT. */
@RunWith(RobolectricTestRunner.class)
public class CardListTest {

    private static ActivityCardList open(String fileName) {
        // The extra key is the one ActivityCardList reads; setup runs create through resume, so
        // the base is loaded when this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCardList.class)
                .putExtra("cardListFileNameLoadBase", fileName);
        return Robolectric.buildActivity(ActivityCardList.class, intent).setup().get();
    }

    /** The card list on a file picked outside the app, as ActivityMain passes it. */
    private static ActivityCardList openPicked(File file) {
        // A FileProvider URI makes the list read the backup through a content URI, as for a file
        // picked in another app; the authority has to match the app's provider.
        Uri uri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.alex.clientcard.file_provider", file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCardList.class)
                .putExtra("cardListFileNameLoadBase", ".uri").putExtra("cardListUriStringLoadBase", uri.toString());
        return Robolectric.buildActivity(ActivityCardList.class, intent).setup().get();
    }

    private static ListView list(Activity cards) {
        return cards.findViewById(R.id.listViewCards);
    }

    private static String row(Activity cards, int position) {
        ListView list = list(cards);
        return text(list.getAdapter().getView(position, null, list));
    }

    /** Taps the card at position, at x as a share of the list's width. */
    private static void tapCard(Activity cards, int position, float x) {
        // Layout has to finish first, or the list has no child rows to tap.
        idle();
        ListView list = list(cards);
        // Children exist only for visible rows, so the child index is the position minus the first
        // visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // The tap lands at the given share of the list's width and at the row's vertical middle,
        // in window coordinates.
        tap(cards, at[0] + x * list.getWidth(), at[1] + (row.getTop() + row.getBottom()) / 2f);
    }

    private static void menu(Activity activity, int id) {
        activity.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    private static EditText input(Activity editCard, int field) {
        ViewGroup layout = editCard.findViewById(R.id.layout_edit_card);
        // Each child of the edit layout is one field's row, whose second child is its EditText.
        return (EditText) ((ViewGroup) layout.getChildAt(field)).getChildAt(1);
    }

    private static String read(File file, String charset) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
    }

    /** The file offered through the share chooser that activity started last. */
    private static File shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.alex.clientcard.file_provider", uri.getAuthority());
        // The shared file is looked up in sendFolder under the URI's last path segment.
        return new File(StaticFields.sendFolder, uri.getLastPathSegment());
    }

    @Test
    public void opensBaseBackupAutoBackupAndPickedFile() throws Exception {
        BaseWork bw = base("shop", new String[]{"Ann"});
        // Opening a .dat sets the title and makes it the last base.
        assertEquals("shop", open("shop.dat").getTitle());
        assertEquals("shop", params().lastBaseName);

        // Renaming before saveBackupBase gives a backup old.bdt whose base has no .dat yet.
        bw.baseName = "old";
        bw.saveBackupBase();
        ActivityCardList cards = open("old.bdt");
        assertTrue(row(cards, 0).startsWith("Ann"));
        assertTrue("a backup is saved as a base", new File(StaticFields.internalFolder, "old.dat").exists());

        // The first opening of shop.dat left its auto backup, which opens as a base of its own.
        assertTrue(new File(StaticFields.internalFolder, "shop.bab").exists());
        assertEquals(1, list(open("shop.bab")).getAdapter().getCount());

        File picked = new File(StaticFields.sendFolder, "picked.bdt");
        // The backup is copied to sendFolder so FileProvider can hand out a URI for it; the title
        // then comes from the base inside, not from the file name.
        Files.copy(new File(StaticFields.backupFolder, "old.bdt").toPath(), picked.toPath());
        cards = openPicked(picked);
        assertEquals("old", cards.getTitle());
        assertTrue(row(cards, 0).startsWith("Ann"));
    }

    @Test
    public void loadErrorsShowInThePopUp() throws Exception {
        base("shop", new String[]{"Ann"});
        File dat = new File(StaticFields.internalFolder, "shop.dat");
        // Raising the stored card count from 1 to 2 makes the file disagree with the one card it
        // holds.
        Files.write(dat.toPath(), read(dat, "UTF-8").replace("numClientsInBase=|1|", "numClientsInBase=|2|").getBytes());
        ActivityCardList cards = open("shop.dat");
        assertTrue(cards.isFinishing());
        Intent popUp = shadowOf(cards).getNextStartedActivity();
        assertEquals(ActivityMessagePopUp.class.getName(), popUp.getComponent().getClassName());
        String[] errors = cards.getResources().getStringArray(R.array.errorInfoArray);
        // The pop-up title ends with the sixth entry of errorInfoArray, the message for this kind
        // of fault.
        assertTrue(popUp.getStringExtra("messagePopUpTitle").endsWith(errors[5]));

        File notBackup = new File(StaticFields.sendFolder, "notes.txt");
        // Plain text is refused as a backup and reported with the not_backup_file text.
        Files.write(notBackup.toPath(), "just text\nmore".getBytes());
        cards = openPicked(notBackup);
        popUp = shadowOf(cards).getNextStartedActivity();
        assertTrue(popUp.getStringExtra("messagePopUpTitle").endsWith(cards.getString(R.string.not_backup_file)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowsShowNamesFieldsIconsAndEmptyLinesOnlyWhenSet() {
        BaseWork bw = base("shop");
        bw.events.add(new Event("paid", 0xFF00FF00));
        bw.fields.get(2).fieldName = "Born";
        bw.fields.get(6).fieldName = "Tel";
        bw.fields.get(8).fieldName = "Notes";
        // The values follow the default fields: two names, a date, an event mask of 1 (the "paid"
        // event), an empty text line and number, a phone, an empty mail and empty notes.
        bw.addCard(new String[]{"Ann", "Lee", "5/3/2020//", "1", "", "", "123", "", ""});
        bw.saveBase();
        ActivityCardList cards = open("shop.dat");
        idle();
        View content = cards.findViewById(android.R.id.content);
        Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(screen));
        // The strip is the right-most three fortieths of the screen, where the fast-scroll thumb
        // is expected.
        int width = screen.getWidth(), strip = width * 37 / 40, thumbInStrip = 0, thumbElsewhere = 0;
        int[] pixels = new int[width * screen.getHeight()];
        screen.getPixels(pixels, 0, width, 0, 0, width, screen.getHeight());
        // The thumb is a solid block of its colour, which the edges of letters don't make.
        for (int i = 0; i + width + 1 < pixels.length; i++) {
            int gray = StaticFields.COLOR_GRAY;
            // A pixel counts only when it and its right, lower and lower-right neighbours all have
            // the thumb colour; the loop bound keeps those neighbours inside the array.
            if (pixels[i] != gray || pixels[i + 1] != gray || pixels[i + width] != gray || pixels[i + width + 1] != gray) continue;
            if (i % width >= strip) thumbInStrip++;
            else thumbElsewhere++;
        }
        assertTrue("the scroll thumb is drawn in the fast-scroll strip", thumbInStrip > 0);
        assertEquals("and not over the names", 0, thumbElsewhere);
        String row = row(cards, 0);
        // The empty notes field has no line while showEmptyLines is off.
        assertTrue(row, row.startsWith("Ann Lee\nBorn: 5 March 2020 \n: paid\nTel: 123\n"));
        assertFalse(row.contains("Notes"));
        ViewGroup rowView = (ViewGroup) list(cards).getAdapter().getView(0, null, list(cards));
        assertNotNull("event mark", ((TextView) rowView.getChildAt(2)).getCompoundDrawables()[0]);
        assertNotNull("phone icon", ((TextView) rowView.getChildAt(3)).getCompoundDrawables()[0]);

        ParamWork pw = params();
        pw.showEmptyLines = true;
        // Draw type 0 is expected to give no event mark, while the phone row keeps its icon.
        pw.drawType = 0;
        pw.saveParam();
        cards = open("shop.dat");
        assertTrue(row(cards, 0).contains("Notes: \n"));
        rowView = (ViewGroup) list(cards).getAdapter().getView(0, null, list(cards));
        assertNull("no mark for draw type 0", ((TextView) rowView.getChildAt(2)).getCompoundDrawables()[0]);
    }

    @Test
    public void addCardStoresAndShowsIt() {
        base("shop");
        ActivityCardList cards = open("shop.dat");
        menu(cards, R.id.cardListAdd);
        ActivityEditCard edit = next(cards, ActivityEditCard.class);
        input(edit, 0).setText("Ann");
        edit.findViewById(R.id.imageButtonEditSave).performClick();
        back(cards, edit);
        assertTrue(row(cards, 0).startsWith("Ann"));
        BaseWork bw = new BaseWork(cards);
        assertEquals("", bw.loadBase("shop"));
        assertEquals("Ann", bw.clientsBase.get(0).dataArray.get(0));
    }

    @Test
    public void tapOnACardEditsIt() {
        String[][] cardData = new String[30][];
        // Thirty cards make the list long enough to scroll; "Card12" and on sort after "Ann" and
        // "Bob", so Bob stays at position 1.
        for (int i = 0; i < cardData.length; i++) cardData[i] = new String[]{i == 0 ? "Ann" : i == 1 ? "Bob" : "Card" + (10 + i)};
        base("shop", cardData);
        ActivityCardList cards = open("shop.dat");
        tapCard(cards, 1, 0.5f);
        ActivityEditCard edit = next(cards, ActivityEditCard.class);
        assertEquals("Bob", input(edit, 0).getText().toString());
        input(edit, 0).setText("Bill");
        edit.findViewById(R.id.imageButtonEditSave).performClick();
        back(cards, edit);
        BaseWork bw = new BaseWork(cards);
        bw.loadBase("shop");
        assertEquals("Bill", bw.clientsBase.get(1).dataArray.get(0));
        // Editing keeps the card's cardId, so the order by adding is unchanged.
        assertEquals(2, bw.clientsBase.get(1).cardId);

        // 0.97 of the width is inside the fast-scroll strip.
        tapCard(cards, 1, 0.97f);
        assertNull("a tap in the fast-scroll strip edits nothing", shadowOf(cards).getNextStartedActivity());
        assertTrue("it scrolls the list", list(cards).getFirstVisiblePosition() > 0);
    }

    @Test
    public void deleteCardOnlyWhenAllowedAfterTheQuestion() {
        base("shop", new String[]{"Ann"}, new String[]{"Bob"});
        ActivityCardList cards = open("shop.dat");
        clickRow(list(cards), 0, true);
        // Item 1 of the long-press dialog is "delete card"; deletion is not allowed by default.
        clickItem(1);
        assertEquals(cards.getString(R.string.del_not_allowed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(cards).getAdapter().getCount());

        ParamWork pw = params();
        pw.allowDel = true;
        pw.saveParam();
        cards = open("shop.dat");
        clickRow(list(cards), 0, true);
        clickItem(1);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(row(cards, 0).startsWith("Bob"));
        BaseWork bw = new BaseWork(cards);
        assertEquals("", bw.loadBase("shop"));
        // The base info counts the deleted card.
        assertTrue(bw.getBaseInfo().endsWith(cards.getString(R.string.number_of_deleted_records) + " 1"));
    }

    @Test
    public void sortByNameOrOrderAddedIsKept() {
        // The lowercase "bob" checks that the name sort ignores case.
        base("shop", new String[]{"bob"}, new String[]{"Ann"}, new String[]{"Cid"});
        ActivityCardList cards = open("shop.dat");
        assertTrue(row(cards, 0).startsWith("Ann"));
        assertTrue(row(cards, 1).startsWith("bob"));
        menu(cards, R.id.cardListSortAdded);
        assertTrue(row(cards, 0).startsWith("bob"));
        // A new list opened after choosing the order of adding keeps that order.
        assertTrue(row(open("shop.dat"), 1).startsWith("Ann"));
    }

    @Test
    public void fieldsScreenChangesAndRenamesTheBase() {
        base("shop", new String[]{"Ann"});
        ActivityCardList cards = open("shop.dat");
        menu(cards, R.id.cardListFields);
        ActivitySetFields fields = next(cards, ActivitySetFields.class);
        assertEquals("shop", ((TextView) fields.findViewById(R.id.textViewBaseName)).getText().toString());
        fields.findViewById(R.id.textViewBaseName).performClick();
        ActivityPopUp popUp = next(fields, ActivityPopUp.class);
        ((EditText) popUp.findViewById(R.id.editTextSetText)).setText("market");
        popUp.findViewById(R.id.textViewPopUpOk).performClick();
        back(fields, popUp);
        fields.findViewById(R.id.imageButtonSetFieldSave).performClick();
        back(cards, fields);

        assertEquals("market", cards.getTitle());
        assertEquals("market", params().lastBaseName);
        assertFalse(params().isChange);
        // The rename moves the files, so no copy under the old name is left.
        assertFalse(new File(StaticFields.internalFolder, "shop.dat").exists());
        assertTrue(new File(StaticFields.internalFolder, "market.dat").exists());
        assertTrue(new File(StaticFields.internalFolder, "market.bab").exists());
        assertTrue(row(cards, 0).startsWith("Ann"));
    }

    @Test
    public void backupWritesABdtThatOpensAgain() {
        base("shop", new String[]{"Ann"}, new String[]{"Bob"});
        menu(open("shop.dat"), R.id.cardListBackup);
        BaseWork bw = new BaseWork(RuntimeEnvironment.getApplication());
        // The backup reads back with both cards in their order.
        assertEquals("", bw.loadBackupBase("shop"));
        assertEquals(2, bw.clientsBase.size());
        assertEquals("Bob", bw.clientsBase.get(1).dataArray.get(0));
    }

    @Test
    public void autoBackupKeepsTheBaseAsItWasWhenOpened() throws Exception {
        base("shop", new String[]{"Ann"});
        File dat = new File(StaticFields.internalFolder, "shop.dat");
        File bab = new File(StaticFields.internalFolder, "shop.bab");
        String before = read(dat, "UTF-8");
        ActivityCardList cards = open("shop.dat");
        // The auto backup holds the .dat exactly as it was before opening.
        assertEquals(before, read(bab, "UTF-8"));
        menu(cards, R.id.cardListAdd);
        ActivityEditCard edit = next(cards, ActivityEditCard.class);
        input(edit, 0).setText("Bob");
        edit.findViewById(R.id.imageButtonEditSave).performClick();
        back(cards, edit);
        // Saving a new card rewrites the .dat but leaves the auto backup alone.
        assertEquals(before, read(bab, "UTF-8"));
        assertNotEquals(before, read(dat, "UTF-8"));

        // Opening the auto backup itself does not rewrite it.
        open("shop.bab");
        assertEquals(before, read(bab, "UTF-8"));
    }

    @Test
    public void exportsTextCardAndCsvInTheChosenCharset() throws Exception {
        BaseWork bw = base("shop");
        bw.events.add(new Event("paid", 0xFF00FF00));
        bw.addCard(new String[]{"Анна", "", "", "1", "", "", "123", "", ""});
        bw.saveBase();
        ActivityCardList cards = open("shop.dat");

        menu(cards, R.id.cardListExportText);
        // The charset is item 1 of the list, and the file is read back as windows-1251.
        clickItem(1);
        File text = shared(cards);
        assertEquals("shop.txt", text.getName());
        assertTrue(read(text, "windows-1251").contains("Name: Анна\n"));

        clickRow(list(cards), 0, true);
        // Item 0 of the long press exports the card as text, then item 0 of the charset list picks
        // UTF-8; the file is named after the card.
        clickItem(0);
        clickItem(0);
        File card = shared(cards);
        assertEquals("Анна.txt", card.getName());
        assertTrue(read(card, "UTF-8").contains(": 123\n"));

        menu(cards, R.id.cardListExportCsv);
        clickItem(0);
        // Charset 0, then type 1: the CSV with a field-types row and the events after the header.
        clickItem(1);
        String csv = read(shared(cards), "UTF-8");
        assertTrue(csv, csv.startsWith("Name;;;;;;;;\nNAME;NAME;DATE;EVENT;TEXT_LINE;NUMBER;PHONE;MAIL;TEXT\n#paid|" + 0xFF00FF00));
        assertTrue(csv, csv.endsWith("Анна;;;paid;;;123;;\n"));
        menu(cards, R.id.cardListExportCsv);
        clickItem(0);
        // Type 0 gives only the header row and the card rows.
        clickItem(0);
        assertEquals("Name;;;;;;;;\nАнна;;;paid;;;123;;\n", read(shared(cards), "UTF-8"));
    }

    @Test
    public void baseInfoShowsInThePopUp() {
        base("shop", new String[]{"Ann"});
        ActivityCardList cards = open("shop.dat");
        menu(cards, R.id.cardListInfo);
        ActivityMessagePopUp popUp = next(cards, ActivityMessagePopUp.class);
        String info = ((TextView) popUp.findViewById(R.id.textViewMessageInfo)).getText().toString();
        assertTrue(info, info.startsWith(cards.getString(R.string.name_of_base) + "\nshop\n"));
        assertTrue(info.contains(cards.getString(R.string.number_of_records) + " 1\n"));
    }

    @Test
    public void deleteBaseKeepsABackupFirst() throws Exception {
        base("shop", new String[]{"Ann"});
        ActivityCardList cards = open("shop.dat");
        menu(cards, R.id.cardListDeleteBase);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cards.isFinishing());
        assertFalse(new File(StaticFields.internalFolder, "shop.dat").exists());
        assertTrue(new File(StaticFields.backupFolder, "(x)_shop.bdt").exists());
    }

    @Test
    public void deleteBaseRefusedWhenTheBackupFails() throws Exception {
        base("shop", new String[]{"Ann"});
        ActivityCardList cards = open("shop.dat");
        // A plain file put where the backup folder was makes the backup write fail.
        assertTrue(StaticFields.backupFolder.delete());
        assertTrue(StaticFields.backupFolder.createNewFile());
        menu(cards, R.id.cardListDeleteBase);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(cards.isFinishing());
        assertTrue(new File(StaticFields.internalFolder, "shop.dat").exists());
    }

    @Test
    public void callsPhoneAndWritesToMail() {
        base("shop", new String[]{"Ann", "", "", "", "", "", "+1 234", "ann@mail.org"});
        ActivityCardList cards = open("shop.dat");
        clickRow(list(cards), 0, true);
        // Text, delete, one call and one mail: contact items start at index 2.
        assertEquals(4, dialog().getListView().getCount());
        clickItem(2);
        Intent dial = shadowOf(cards).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getScheme());
        // The phone goes into a tel URI unchanged, space and plus included.
        assertEquals("+1 234", dial.getData().getSchemeSpecificPart());
        clickRow(list(cards), 0, true);
        clickItem(3);
        Intent mail = shadowOf(cards).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("ann@mail.org", mail.getData().getSchemeSpecificPart());
    }
}
