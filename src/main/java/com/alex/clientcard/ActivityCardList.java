/*
 * Shows the cards of one client base as a list and routes every change through BaseWork, which
 * holds the loaded fields, events and cards, and ParamWork, which holds the display and sort
 * settings. onCreate either starts the fields screen to create a base or opens the file named in
 * the intent. The adapter reads bw.clientsBase directly, so every change to that list is followed
 * by showCards to re-sort and redraw it. Editing screens are started for a result, and
 * onActivityResult stores what they return, saves the .dat and redraws. Long presses and menu
 * items offer export, backup, contact intents and deletion, and both deletions wait for a yes in a
 * dialog.
 */
package com.alex.clientcard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The cards of one base. The extra cardListFileNameLoadBase names what is opened: "" a new base
 * (named and set up first in ActivitySetFields), x.dat a base, x.bdt a backup, x.bab an auto
 * backup, ".uri" the picked backup in cardListUriStringLoadBase. The edit-card and fields screens
 * read the base from its .dat, so an opened backup is saved as one at once.
 */
public class ActivityCardList extends AppCompatActivity {

    /**
     * Each screen started for a result gets its own code, so onActivityResult can tell an added
     * card from an edited one, a fields change from a new base.
     */
    private final int ADD_CARD = 1, EDIT_CARD = 2, SET_FIELDS = 3, NEW_BASE = 4;  // request codes

    private Context context;
    /**
     * Holds the settings the list is drawn with (columns, font size, sort, divider, deletion rule,
     * draw type); it is reloaded after the fields screen, which can change them.
     */
    private ParamWork pw;
    /**
     * The open base; the order of bw.clientsBase is the order the adapter shows, so list positions
     * index straight into it.
     */
    private BaseWork bw;
    private ListViewMy listViewCards;
    private BaseAdapter adapter;
    private ScrollBarDrawable scrollBar;
    /**
     * It must still point at the same card when the editor returns, since setCard writes the
     * result there.
     */
    private int editPosition;           // the card sent to the editor
    private boolean fastScrollTouch;    // the last touch was in the fast-scroll strip

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        context = getApplicationContext();
        pw = new ParamWork(context);
        // Settings are loaded before the views are set up, because the column count and row font
        // come from them.
        pw.loadParam();
        bw = new BaseWork(context);

        listViewCards = findViewById(R.id.listViewCards);
        listViewCards.setNumColumn(pw.numCol);
        adapter = new AdapterCards();
        listViewCards.setAdapter(adapter);
        // The thumb is the picture of a view over the right-hand strip that ListViewMy keeps for fast scrolling.
        scrollBar = new ScrollBarDrawable(StaticFields.COLOR_GRAY);
        View scrollBarView = findViewById(R.id.scrollBarCards);
        scrollBarView.setBackground(scrollBar);
        // The drawable's bounds follow the strip view's size on every layout, and the thumb is
        // placed again for the new size.
        scrollBarView.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            scrollBar.setBounds(0, 0, v.getWidth(), v.getHeight());
            showScrollBar();
        });
        listViewCards.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Any scroll, by finger or by the fast-scroll strip, moves the thumb.
                showScrollBar();
            }
        });
        // ListViewMy clears its flag on ACTION_UP, before the item click runs, so it is read here.
        listViewCards.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) fastScrollTouch = listViewCards.isFastScroll();
            // Returning false leaves the touch to the list, so scrolling and item clicks still
            // happen.
            return false;
        });
        listViewCards.setOnItemClickListener((parent, view, position, id) -> {
            // A tap that ended in the fast-scroll strip only scrolls and opens no editor.
            if (!fastScrollTouch) startActivityForResult(editCardIntent(position), EDIT_CARD);
        });
        listViewCards.setOnItemLongClickListener((parent, view, position, id) -> {
            cardChoice(position);
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });

        String fileName = getIntent().getStringExtra(StaticFields.CARD_LIST_FILE_NAME_LOAD_BASE);
        // A missing or empty extra means a new base: the fields screen gets an empty name and the
        // list waits for the NEW_BASE result before it loads anything.
        if (fileName == null || fileName.isEmpty()) {
            Intent intent = new Intent(context, ActivitySetFields.class);
            intent.putExtra("setFieldsBaseName", "");
            startActivityForResult(intent, NEW_BASE);
        } else {
            openBase(fileName);
        }
    }

    /**
     * Loads the base and makes it the last base. The .bab keeps the base's .dat as it was before
     * this opening; an opened .bab is left as it is.
     */
    private void openBase(String fileName) {
        // On a load error loadBase has already finished the activity, so nothing is written.
        if (!loadBase(fileName)) return;
        // The auto backup is written before saveBase, so it keeps the earlier .dat rather than the
        // backup that replaces it.
        if (!fileName.endsWith(StaticFields.EXT_FILE_AUTO_BACKUP)) bw.saveAutoBackup(bw.baseName);
        // A .dat is already on disk; any other source is written out as the base's .dat.
        if (!fileName.endsWith(StaticFields.EXT_FILE_CLIENT_BASE)) bw.saveBase();
        // The opened base becomes the last base in the settings.
        pw.saveLastBase(bw.baseName);
    }

    /** A load error is shown in the message pop-up and closes the list. */
    private boolean loadBase(String fileName) {
        String error;
        // The picked file has no name here; its URI string comes in a second extra.
        if (fileName.equals(StaticFields.EXT_FILE_URI_BACKUP)) {
            error = bw.loadBackupBase(Uri.parse(getIntent().getStringExtra(StaticFields.CARD_LIST_URI_STRING)));
            // Only the not-a-backup code is swapped for a localized text; other errors are shown
            // as BaseWork returns them.
            if (error.equals(StaticFields.NOT_BACKUP_FILE)) error = getResources().getString(R.string.not_backup_file);
        } else {
            // Drops the four-character extension, so "shop.bab" gives "shop".
            String name = fileName.substring(0, fileName.length() - 4);
            if (fileName.endsWith(StaticFields.EXT_FILE_BACKUP)) error = bw.loadBackupBase(name);
            else if (fileName.endsWith(StaticFields.EXT_FILE_AUTO_BACKUP)) error = bw.loadAutoBackupBase(name);
            else error = bw.loadBase(name);
        }
        // An empty string from BaseWork means the load succeeded.
        if (!error.equals("")) {
            showMessage(getResources().getString(R.string.error_base_load) + "\n" + error,
                    getResources().getString(R.string.error_base_load_restore));
            // The list closes behind the pop-up instead of showing a base that did not load.
            finish();
            return false;
        }
        setTitle(bw.baseName);
        showCards();
        return true;
    }

    /** Sorts the cards by name or by the order they were added, as last chosen, and shows them. */
    private void showCards() {
        // The sort is done in place on bw.clientsBase, so positions can change after every
        // showCards. By name, cards compare by their joined name fields ignoring case, giving
        // "Ann", "bob", "Cid".
        if (pw.lastSortIsName) {
            Collections.sort(bw.clientsBase, (a, b) -> getCardName(a).compareToIgnoreCase(getCardName(b)));
        } else {
            // Ascending cardId keeps the order in which cards were added.
            Collections.sort(bw.clientsBase, (a, b) -> Integer.compare(a.cardId, b.cardId));
        }
        adapter.notifyDataSetChanged();
    }

    private void showScrollBar() {
        int count = listViewCards.getCount();
        // The position is a percentage of the list: with 30 cards and the first visible at 15 it
        // is 50. The count check avoids dividing by zero on an empty base.
        if (count > 0) scrollBar.setPosition(listViewCards.getFirstVisiblePosition() * 100 / count, 255);
    }

    /**
     * card.dataArray runs parallel to bw.fields, so index i of one is the value of field i of the
     * other.
     */
    private String getCardName(ClientCard card) {
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < bw.fields.size(); i++) {
            if (bw.fields.get(i).fieldType.equals(StaticFields.TYPE_NAME) && !card.dataArray.get(i).isEmpty()) {
                // The divider goes only between non-empty name values: "Ann" and "Lee" give "Ann"
                // + divider + "Lee", while "Ann" and "" give just "Ann". A card with no name
                // values gives "".
                if (name.length() > 0) name.append(pw.getDivider());
                name.append(card.dataArray.get(i));
            }
        }
        return name.toString();
    }

    /** position < 0 adds a card */
    private Intent editCardIntent(int position) {
        // Remembered for onActivityResult, since the result only carries the card's data.
        editPosition = position;
        Intent intent = new Intent(context, ActivityEditCard.class);
        intent.putExtra(StaticFields.EDIT_CARD_BASE_NAME, bw.baseName);
        // True tells the editor it is adding a card.
        intent.putExtra(StaticFields.EDIT_CARD_ADD_OR_EDIT, position < 0);
        // Only an edit sends the card's values, so -1 never indexes the base.
        if (position >= 0) intent.putExtra(StaticFields.EDIT_CARD_BASE_DATA, bw.getDataStringArray(position));
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // backName is null when the screen was cancelled or returned no data.
        String backName = (resultCode == RESULT_OK && data != null) ? data.getStringExtra(StaticFields.CARD_LIST_BACK_BASE_NAME) : null;
        switch (requestCode) {
            case NEW_BASE:
                // Cancelling the new base leaves nothing open, so the list closes.
                if (backName == null) finish();
                else openBase(backName + StaticFields.EXT_FILE_CLIENT_BASE);
                break;
            case ADD_CARD:
            case EDIT_CARD:
                // A cancelled editor changes nothing; otherwise the card is stored, the .dat
                // written and the list re-sorted, which can move the card.
                if (resultCode == RESULT_OK && data != null) {
                    String[] card = data.getStringArrayExtra(StaticFields.CARD_LIST_BACK_BASE_DATA);
                    if (requestCode == ADD_CARD) bw.addCard(card);
                    else bw.setCard(editPosition, card);
                    bw.saveBase();
                    showCards();
                }
                break;
            case SET_FIELDS:
                String name = bw.baseName;
                if (backName != null && !backName.equals(name)) {
                    // The fields screen saved the renamed base under its old name.
                    for (String ext : new String[]{StaticFields.EXT_FILE_CLIENT_BASE, StaticFields.EXT_FILE_AUTO_BACKUP}) {
                        //noinspection ResultOfMethodCallIgnored
                        new File(StaticFields.internalFolder, name + ext).renameTo(new File(StaticFields.internalFolder, backName + ext));
                    }
                    name = backName;
                    // The renamed base stays the last base.
                    pw.saveLastBase(name);
                }
                // Settings are reloaded because the fields screen may have changed them or set
                // isChange.
                pw.loadParam();
                // The base is reloaded only when isChange is set, and the flag is cleared only
                // after a successful load; a failed load closes the list and leaves it set.
                if (pw.isChange && loadBase(name + StaticFields.EXT_FILE_CLIENT_BASE)) pw.saveIsChange(false);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_card_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cardListAdd:
                startActivityForResult(editCardIntent(-1), ADD_CARD);
                break;
            case R.id.cardListSortName:
            case R.id.cardListSortAdded:
                // One branch serves both sort items; the choice is saved, so a reopened list keeps
                // it.
                pw.lastSortIsName = item.getItemId() == R.id.cardListSortName;
                pw.saveLastSortTypeRecords();
                showCards();
                break;
            case R.id.cardListFields:
                Intent intent = new Intent(context, ActivitySetFields.class);
                intent.putExtra("setFieldsBaseName", bw.baseName);
                startActivityForResult(intent, SET_FIELDS);
                break;
            case R.id.cardListBackup:
                bw.saveBackupBase();
                break;
            case R.id.cardListExportText:
                // Position -1 exports the whole base instead of one card.
                export(-1, false);
                break;
            case R.id.cardListExportCsv:
                export(-1, true);
                break;
            case R.id.cardListInfo:
                showMessage(getResources().getString(R.string.base_info), bw.getBaseInfo());
                break;
            case R.id.cardListDeleteBase:
                // The base file goes only when its (x)_ backup is written.
                confirm(R.string.confirm_del_base, () -> {
                    // The && chain deletes only after the backup returns true, and closes the list
                    // only if the delete succeeded.
                    if (bw.saveBackupBeforeDeleting()
                            && new File(StaticFields.internalFolder, bw.baseName + StaticFields.EXT_FILE_CLIENT_BASE).delete()) finish();
                });
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A long press on a card: the card as text, delete it, call its phones, write to its mails. */
    private void cardChoice(int position) {
        // The position indexes the sorted list, which is the same order as bw.clientsBase.
        ClientCard card = bw.clientsBase.get(position);
        ArrayList<String> choices = new ArrayList<>();
        ArrayList<Intent> contacts = new ArrayList<>();
        choices.add(getResources().getString(R.string.card_as_text));
        // The two fixed entries come first, so contact choices start at index 2 and which - 2
        // indexes contacts. Example: one phone and one mail give four items, and item 3 starts the
        // mail intent.
        choices.add(getResources().getString(R.string.delete_card));
        for (int i = 0; i < bw.fields.size(); i++) {
            String value = card.dataArray.get(i);
            // Empty values get no choice, so choices and contacts grow together.
            if (value.isEmpty()) continue;
            if (bw.fields.get(i).fieldType.equals(StaticFields.TYPE_PHONE)) {
                choices.add(getResources().getString(R.string.call) + " " + value);
                contacts.add(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value, null)));
            } else if (bw.fields.get(i).fieldType.equals(StaticFields.TYPE_MAIL)) {
                choices.add(getResources().getString(R.string.write_mail) + " " + value);
                contacts.add(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value, null)));
            }
        }
        new AlertDialog.Builder(this).setTitle(getCardName(card))
                .setItems(choices.toArray(new String[0]), (dialog, which) -> {
                    if (which == 0) {
                        export(position, false);
                    } else if (which > 1) {
                        // ACTION_DIAL only fills in the dialler and ACTION_SENDTO only opens a
                        // mail draft; neither calls or sends by itself.
                        startActivity(contacts.get(which - 2));
                    } else if (pw.allowDel) {
                        confirm(R.string.confirm_del_card, () -> {
                            // The position is the one captured when the dialog opened; the list is
                            // not re-sorted in between.
                            bw.clientsBase.remove(position);
                            bw.saveBase();
                            showCards();
                        });
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.del_not_allowed), Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * Asks for the charset, writes the base (position < 0) or one card as text, or the base as
     * CSV with data only or with field types and events, and offers the file to other apps.
     */
    private void export(int position, boolean csv) {
        new AlertDialog.Builder(this).setTitle(R.string.charset)
                .setItems(StaticFields.CHAR_SET_NAMES, (dialog, which) -> {
                    // The chosen name from CHAR_SET_NAMES is passed through as the charset of the
                    // written file.
                    String charset = StaticFields.CHAR_SET_NAMES[which];
                    if (!csv) {
                        // Text export writes at once; position -1 writes the whole base, any other
                        // position one card.
                        ActivityMain.sendFileTo(this, bw.saveAsText(position, pw.getDivider(), charset));
                        return;
                    }
                    String[] types = {getResources().getString(R.string.csv_only_data),
                            getResources().getString(R.string.csv_with_types)};
                    // CSV asks a second question: item 0 passes true for data only, item 1 false
                    // for a file with the field types and events.
                    new AlertDialog.Builder(this).setTitle(R.string.export_csv).setItems(types, (dialogType, type) ->
                            ActivityMain.sendFileTo(this, bw.saveAsCsv(charset, type == 0))).show();
                }).show();
    }

    private void confirm(int titleId, Runnable yes) {
        // Not cancelable, so only yes or no closes it, and only yes runs the action.
        new AlertDialog.Builder(this).setTitle(titleId).setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> yes.run())
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel()).show();
    }

    private void showMessage(String title, String info) {
        // The title and info travel as extras to the message pop-up screen.
        Intent intent = new Intent(context, ActivityMessagePopUp.class);
        intent.putExtra(StaticFields.MESSAGE_POP_UP_TITLE, title);
        intent.putExtra(StaticFields.MESSAGE_POP_UP_INFO, info);
        startActivity(intent);
    }

    /** Rows: the name fields joined by the divider, then "name: value" for the other fields. */
    class AdapterCards extends BaseAdapter {
        @Override
        public int getCount() {
            return bw.clientsBase.size();
        }

        @Override
        public Object getItem(int position) {
            return bw.clientsBase.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, because the base is re-sorted in place and a card's index
            // can change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClientCard card = bw.clientsBase.get(position);
            float fontSize = pw.getFontSize();
            // Padding scales with the font: a 40 px font gives 20 px on three sides and 80 px on
            // the right.
            int pad = (int) fontSize / 2;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // the right-hand pad keeps the rows clear of the fast-scroll strip
            layout.setPadding(pad, pad, pad * 4, pad);
            TextView textViewName = rowText(getCardName(card), StaticFields.COLOR_BLACK, null);
            textViewName.setTypeface(Typeface.DEFAULT_BOLD);
            layout.addView(textViewName);
            for (int i = 0; i < bw.fields.size(); i++) {
                Field field = bw.fields.get(i);
                String value = card.dataArray.get(i);
                // Name fields are already in the bold first line; empty values are skipped unless
                // showEmptyLines is set.
                if (field.fieldType.equals(StaticFields.TYPE_NAME) || (value.isEmpty() && !pw.showEmptyLines)) continue;
                Drawable icon = null;
                switch (field.fieldType) {
                    case StaticFields.TYPE_DATE:
                        // Dates are shown through bw.getDateString rather than in the stored form.
                        value = bw.getDateString(value);
                        break;
                    case StaticFields.TYPE_EVENT: {
                        // bit k of the value marks event k
                        int key = value.isEmpty() ? 0 : Integer.parseInt(value);
                        // Unmarked events keep colour 0 in the array handed to DrawBmp.
                        int[] colors = new int[bw.events.size()];
                        StringBuilder names = new StringBuilder();
                        for (int k = 0; k < colors.length; k++) {
                            if ((key & (1 << k)) != 0) {
                                colors[k] = bw.events.get(k).color;
                                names.append(names.length() > 0 ? ", " : "").append(bw.events.get(k).name);
                            }
                        }
                        value = names.toString();
                        // A mark is drawn only when a draw type other than none is set and the
                        // base has events.
                        if (pw.drawType != StaticFields.BMP_NONE_TYPE && colors.length > 0) {
                            icon = new DrawBmp(context, fontSize, pw.drawType, pw.numCol).getEventsDrawable(colors);
                        }
                        break;
                    }
                    case StaticFields.TYPE_PHONE:
                        icon = new DrawBmp(context, fontSize, StaticFields.BMP_PHONE_TYPE, pw.numCol).getPictureDrawable();
                        break;
                    case StaticFields.TYPE_MAIL:
                        icon = new DrawBmp(context, fontSize, StaticFields.BMP_EMAIL_TYPE, pw.numCol).getPictureDrawable();
                        break;
                }
                // A field with an empty name shows as ": value", as in ": paid".
                layout.addView(rowText(field.fieldName + ": " + value, StaticFields.COLOR_SEA_WAVE_DARK, icon));
            }
            return layout;
        }

        private TextView rowText(String text, int color, Drawable icon) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setTextColor(color);
            // The size is given in pixels, the same unit as the padding.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setCompoundDrawablePadding((int) pw.getFontSize() / 2);
            // The icon sits left of the text; null shows none.
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            return textView;
        }
    }
}
