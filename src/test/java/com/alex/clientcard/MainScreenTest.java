/*
 * Checks the start screen, settings and help by starting each screen as the app does and following
 * the started intents with the shared helpers. Most tests first save a base or backup with the
 * app's own classes. They then tap buttons, menu items or list rows and assert the next intent's
 * extras, the files left on disk or the saved parameters. The start screen switches between a
 * button panel and a list panel, and list() fails unless the list panel is the one shown.
 */
package com.alex.clientcard;

import static com.alex.clientcard.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;

/** The start screen (M1-M7), settings (S1) and help (H1). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ListView list(ActivityMain main) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutListView).getVisibility());
        return main.findViewById(R.id.listViewBrowse);
    }

    @Test
    public void firstRunOpensHelpThenTheButtons() {
        // No parameters are saved before this start, so it runs as a first run: help opens once,
        // the buttons show, isFirstRun is cleared and a second start opens nothing.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ActivityHelp help = next(main, ActivityHelp.class);
        // text() joins every TextView of the help window, so this only checks that the card list
        // section is present.
        assertTrue(text(help.getWindow().getDecorView()).contains("CARD LIST"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollViewButtons).getVisibility());
        assertFalse(params().isFirstRun);
        ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void startTypeLastBaseOpensItElseTheList() {
        base("shop", new String[]{"Ann"});
        params().saveLastBase("shop");
        // Start type START_LAST_BASE opens the card list on the saved last base, titled with its
        // name.
        ActivityCardList cards = next(main(StaticFields.START_LAST_BASE), ActivityCardList.class);
        assertEquals("shop", cards.getTitle());

        // A last base with no file leaves the start screen in place, showing the base list with
        // its single "shop" row.
        params().saveLastBase("gone");
        ActivityMain main = main(StaticFields.START_LAST_BASE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, list(main).getAdapter().getCount());
    }

    @Test
    public void newBaseButtonOpensTheCardListOnANewBase() {
        ActivityMain main = main(0);
        main.findViewById(R.id.buttonNewBase).performClick();
        ActivityCardList cards = next(main, ActivityCardList.class);
        // The card list for a new base opens the field editor at once. Saving the fields and
        // handing the result back makes the card list write <title>.dat and stay open.
        ActivitySetFields fields = next(cards, ActivitySetFields.class);
        fields.findViewById(R.id.imageButtonSetFieldSave).performClick();
        back(cards, fields);
        assertFalse(cards.isFinishing());
        assertTrue(new File(StaticFields.internalFolder, cards.getTitle() + ".dat").exists());
    }

    @Test
    public void loadBaseListsBasesAndOpensOne() {
        base("shop", new String[]{"Ann"});
        ActivityMain main = main(0);
        main.findViewById(R.id.buttonLoadBase).performClick();
        ListView list = list(main);
        // text() ends each TextView with a newline, so the row's first text is exactly "shop".
        assertTrue(text(list.getAdapter().getView(0, null, list)).startsWith("shop\n"));
        clickRow(list, 0, false);
        Intent open = shadowOf(main).getNextStartedActivity();
        // A short tap opens the card list with the file name, extension included.
        assertEquals("shop.dat", open.getStringExtra("cardListFileNameLoadBase"));
    }

    @Test
    public void loadBackupOpensDeletesAndPicks() {
        // saveBackupBase writes shop.bdt into the backup folder, where the Load backup list finds
        // it.
        base("shop", new String[]{"Ann"}).saveBackupBase();
        ActivityMain main = main(0);
        main.findViewById(R.id.buttonLoadBackup).performClick();
        ListView list = list(main);
        clickRow(list, 0, false);
        assertEquals("shop.bdt", shadowOf(main).getNextStartedActivity().getStringExtra("cardListFileNameLoadBase"));

        // A long press asks before deleting. The positive button removes the file and the list is
        // rebuilt empty.
        clickRow(list, 0, true);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(StaticFields.backupFolder, "shop.bdt").exists());
        assertEquals(0, list(main).getAdapter().getCount());

        main.findViewById(R.id.textViewLoadFrom).performClick();
        // Load from asks the system picker for a file and waits for its result.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri picked = Uri.parse("content://picker/backup.bdt");
        // A picked content uri opens the card list with the file name ".uri" and the uri string in
        // a second extra.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(".uri", open.getStringExtra("cardListFileNameLoadBase"));
        assertEquals(picked.toString(), open.getStringExtra("cardListUriStringLoadBase"));
    }

    @Test
    public void autoBackupMenuListsOpensAndDeletes() {
        // Automatic backups are .bab files kept in the internal folder and listed from the menu.
        base("shop", new String[]{"Ann"}).saveAutoBackup("shop");
        ActivityMain main = main(0);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mainLoadAutoBackup));
        ListView list = list(main);
        clickRow(list, 0, false);
        assertEquals("shop.bab", shadowOf(main).getNextStartedActivity().getStringExtra("cardListFileNameLoadBase"));
        clickRow(list, 0, true);
        clickButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(StaticFields.internalFolder, "shop.bab").exists());
    }

    @Test
    public void sendBackupCopiesClearsOldAndShares() throws Exception {
        base("shop", new String[]{"Ann"}).saveBackupBase();
        File old = new File(StaticFields.sendFolder, "old.txt");
        assertTrue(old.createNewFile());
        // The leftover file is dated 4 * 24 * 3600 * 1000 = 345,600,000 ms (four days) back, and
        // the test expects sending to remove it.
        assertTrue(old.setLastModified(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L));
        ActivityMain main = main(0);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mainSendBackupTo));
        // Choosing the backup copies it into the send folder and shares that copy.
        clickRow(list(main), 0, false);

        assertTrue(new File(StaticFields.sendFolder, "shop.bdt").exists());
        assertFalse(old.exists());
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared uri must match the one FileProvider builds for the copy under this authority.
        assertEquals(FileProvider.getUriForFile(main, "com.alex.clientcard.file_provider",
                new File(StaticFields.sendFolder, "shop.bdt")), uri);
    }

    @Test
    public void menuAndBackOrHome() {
        ActivityMain main = main(StaticFields.START_LOAD_MENU);
        // Home from the start panel shows the buttons and keeps the screen open.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(View.VISIBLE, main.findViewById(R.id.scrollViewButtons).getVisibility());
        assertFalse(main.isFinishing());
        main.findViewById(R.id.buttonLoadBase).performClick();
        // The first Back closes the open list panel; only the second Back finishes the activity.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.layoutListView).getVisibility());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Help and Settings are both reached from the menu and checked through their started
        // intents.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mainHelp));
        next(main, ActivityHelp.class);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.mainSettings));
        next(main, ActivitySettings.class);
    }

    @Test
    public void settingsAreSavedAndReadBack() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        ((CheckBox) settings.findViewById(R.id.checkBoxDelType)).setChecked(true);
        ((CheckBox) settings.findViewById(R.id.checkBoxShowEmptyLines)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.radioButtonLastBase)).setChecked(true);
        ((RadioButton) settings.findViewById(R.id.radioButtonRectType)).setChecked(true);
        ((SeekBar) settings.findViewById(R.id.seekBarFontSize)).setProgress(5);
        // Progress 5 is shown as "+3", while the saved intFontSize keeps the raw 5.
        assertEquals("+3", ((TextView) settings.findViewById(R.id.textViewFontSize)).getText().toString());
        settings.findViewById(R.id.imageButtonSetSave).performClick();
        ParamWork pw = params();
        // confirmSave was never touched here yet is true after saving, so it starts on.
        assertTrue(pw.allowDel && pw.showEmptyLines && pw.confirmSave);
        // The last-base radio is saved as start type 2 and the rect-type radio as draw type 2.
        assertEquals(2, pw.startType);
        assertEquals(2, pw.drawType);
        assertEquals(5, pw.intFontSize);

        // A fresh settings screen reads the saved values back into its controls.
        settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        assertTrue(((RadioButton) settings.findViewById(R.id.radioButtonLastBase)).isChecked());
        // With confirm save on, Back keeps only that flag; off, Back saves everything.
        ((CheckBox) settings.findViewById(R.id.checkBoxDelType)).setChecked(false);
        settings.onBackPressed();
        assertTrue(params().allowDel);
        settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // performClick toggles confirm save off. With it off, the Back that follows saves allowDel
        // as well.
        settings.findViewById(R.id.checkBoxSaveType).performClick();
        ((CheckBox) settings.findViewById(R.id.checkBoxDelType)).setChecked(false);
        settings.onBackPressed();
        assertFalse(params().allowDel);
        assertFalse(params().confirmSave);
    }
}
