/*
 * Serves as the start screen, which shows either a panel of start buttons or a file list and
 * switches between them through the mode field. baseAction builds the list for the current mode by
 * calling one browse method. Each browse method fills the list from a folder via mkFileList and
 * attaches click handlers that open ActivityCardList with the picked file name. Coming back to the
 * screen rebuilds the current list, and back or home drops a list back to the buttons. A backup is
 * shared by copying it with copyFileToFolder and handing the copy to sendFileTo, which passes a
 * FileProvider URI to a system chooser.
 */
package com.alex.clientcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ActivityMain extends AppCompatActivity {

    /**
     * Values held in mode; only the four browse values make baseAction build a list, and any other
     * value leaves the screen unchanged.
     */
    private final int MODE_BUTTONS = 0;             // Mode: start buttons
    private final int MODE_BROWSE_LOAD_BASE = 1;    // Mode: Browse load base
    private final int MODE_BROWSE_LOAD_BACKUP = 2;  // Mode: Browse load backup
    private final int MODE_BROWSE_BACKUP_TO_CLOUD = 3; // Mode: Browse the backup folder and send the picked file

    private final int MODE_BROWSE_LOAD_AUTO_BACKUP = 6; // Mode auto backup

    /**
     * Starts at MODE_BUTTONS (the default 0) until startSection sets it; onRestart, the home
     * action and back all read it to decide what to do.
     */
    private int mode;                                   // Current mode
    /**
     * Request code passed with the picker in browseLoadBackup; onActivityResult opens a card list
     * only for results carrying it.
     */
    private final int LOAD_BACKUP_FROM = 0x304;         // Const requestCode for backup from an external source
    private LinearLayout layoutListView;
    private ScrollView scrollViewButtons;
    private TextView textViewInfo;                      // Title of the current section
    private TextView textViewNormFont;
    private TextView textViewLoadFrom;
    private ListView listViewBrowse;

    /**
     * Adapter of the list on screen, kept so item click handlers can map a position back to its
     * file; browseLoadBackup does not set it and reads the list's own adapter instead.
     */
    private AdapterBrowser adapterBrowser;

    /**
     * Application context used for intents, adapters and toasts; dialogs are built on the activity
     * itself.
     */
    private Context context;
    /**
     * Holds the saved settings read here: start type, last base name, first-run flag and font
     * size; baseAction reloads them each time it builds a list.
     */
    private ParamWork pw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // StaticFields is initialised before anything reads its folders or constants, and the font
        // size is handed to pw from textViewNormFont before the parameters are loaded.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = getApplicationContext();
        StaticFields.initStaticFields(context);

        listViewBrowse = findViewById(R.id.listViewBrowse);
        scrollViewButtons = findViewById(R.id.scrollViewButtons);
        layoutListView = findViewById(R.id.layoutListView);
        textViewInfo = findViewById(R.id.textViewInfo);
        textViewNormFont = findViewById(R.id.textViewNormFont);
        textViewLoadFrom = findViewById(R.id.textViewLoadFrom);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        pw = new ParamWork(context);
        pw.setFontSize(textViewNormFont.getTextSize());
        pw.loadParam();

        // Help is shown once; saveFirstRun records that run so later starts skip it.
        if (pw.isFirstRun) {
            Intent intent = new Intent(context, ActivityHelp.class);
            startActivity(intent);
            pw.saveFirstRun();
        }

        // The saved start type decides whether the screen opens on the buttons, on the base list,
        // or straight into the last base.
        startSection(pw.startType);

    }

    @Override
    protected void onRestart() {
        // Returning from another screen rebuilds the list in any browse mode, so bases or backups
        // created or deleted there show up; in button mode nothing is rebuilt.
        super.onRestart();
        if (mode == MODE_BROWSE_LOAD_BASE || mode == MODE_BROWSE_LOAD_BACKUP
                || mode == MODE_BROWSE_BACKUP_TO_CLOUD || mode == MODE_BROWSE_LOAD_AUTO_BACKUP) {
            baseAction("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK picker result with a URI that has a path, under LOAD_BACKUP_FROM, opens a
        // card list; canceled picks and other request codes do nothing.
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();

            if (uri != null && uri.getPath() != null) {
                Intent intent = new Intent(context, ActivityCardList.class);
                intent.putExtra(StaticFields.CARD_LIST_URI_STRING, uri.toString());
                if (requestCode == LOAD_BACKUP_FROM) {
                    // The file-name extra carries StaticFields.EXT_FILE_URI_BACKUP in place of a
                    // name, next to the URI string, for ActivityCardList to read.
                    intent.putExtra(StaticFields.CARD_LIST_FILE_NAME_LOAD_BASE, StaticFields.EXT_FILE_URI_BACKUP);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The two backup items show the list and set mode before calling baseAction, which picks
        // the list by mode; home finishes the activity from the buttons and otherwise returns to
        // them, as back does.
        switch (item.getItemId()) {
            case R.id.mainHelp:
                Intent intent = new Intent(context, ActivityHelp.class);
                startActivity(intent);
                break;
            case R.id.mainSettings:
                Intent intentStg = new Intent(context, ActivitySettings.class);
                startActivity(intentStg);
                break;
            case R.id.mainSendBackupTo:
                layoutListView.setVisibility(View.VISIBLE);
                scrollViewButtons.setVisibility(View.GONE);
                mode = MODE_BROWSE_BACKUP_TO_CLOUD;
                baseAction("");
                break;
            case R.id.mainLoadAutoBackup:
                layoutListView.setVisibility(View.VISIBLE);
                scrollViewButtons.setVisibility(View.GONE);
                mode = MODE_BROWSE_LOAD_AUTO_BACKUP;
                baseAction("");
                break;
            case android.R.id.home:
                if (mode == MODE_BUTTONS) {
                    finish();
                } else {
                    layoutListView.setVisibility(View.GONE);
                    scrollViewButtons.setVisibility(View.VISIBLE);
                    mode = MODE_BUTTONS;
                }
            default:
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects plain files in dir whose names end with ext and skips subfolders; a missing or
     * unreadable dir gives an empty list.
     */
    private ArrayList<File> mkFileList(File dir, String ext) {
        File[] tmpList = dir.listFiles();
        ArrayList<File> fileArrayList = new ArrayList<>();
        if (tmpList != null) {
            for (File file : tmpList) {
                if (file.isFile() && file.getName().endsWith(ext)) {
                    fileArrayList.add(file);
                }
            }


            // When both names start with a digit from 1 to 8 the order is descending, so "31_a"
            // comes before "17_b"; any other pair is ascending, so "alpha" comes before "beta".
            Collections.sort(fileArrayList, (file1, file2) -> {
                char a = file1.getName().charAt(0);
                char b = file2.getName().charAt(0);
                if (a > '0' && a < '9' && b > '0' && b < '9') {
                    return file2.getName().compareTo(file1.getName());
                } else {
                    return file1.getName().compareTo(file2.getName());
                }
            });
        }

        return fileArrayList;
    }

    private void startSection(int startType) {

        // START_LAST_BASE opens the last base only if its file is still in internalFolder and
        // otherwise falls back to the base list, as START_LOAD_MENU does; any other type shows the
        // buttons.
        switch (startType) {
            case StaticFields.START_LOAD_MENU:
                layoutListView.setVisibility(View.VISIBLE);
                scrollViewButtons.setVisibility(View.GONE);
                mode = MODE_BROWSE_LOAD_BASE;
                baseAction("");
                break;
            case StaticFields.START_LAST_BASE:
                layoutListView.setVisibility(View.VISIBLE);
                scrollViewButtons.setVisibility(View.GONE);
                mode = MODE_BROWSE_LOAD_BASE;
                // If lastBaseName is "shop", this checks for "shop" plus EXT_FILE_CLIENT_BASE;
                // baseAction("shop") then sets the screen back to the buttons while the card list
                // opens.
                if ((new File(StaticFields.internalFolder, pw.lastBaseName + StaticFields.EXT_FILE_CLIENT_BASE).exists())) {
                    baseAction(pw.lastBaseName);
                } else {
                    baseAction("");
                }
                break;
            default:
                layoutListView.setVisibility(View.GONE);
                scrollViewButtons.setVisibility(View.VISIBLE);
                mode = MODE_BUTTONS;
        }
    }

    @Override
    public void onBackPressed() {
        // Back in a browse mode returns to the buttons instead of leaving the activity.
        if (mode == MODE_BUTTONS) {
            super.onBackPressed();
        } else {
            layoutListView.setVisibility(View.GONE);
            scrollViewButtons.setVisibility(View.VISIBLE);
            mode = MODE_BUTTONS;
        }
    }

    public void onClickStart(View view) {
        // Dispatches the start buttons by view id; an empty file name asks ActivityCardList for a
        // new base, while the load buttons switch to a list.
        switch (view.getId()) {
            case R.id.buttonNewBase:
                Intent intent = new Intent(context, ActivityCardList.class);
                intent.putExtra(StaticFields.CARD_LIST_FILE_NAME_LOAD_BASE, "");
                startActivity(intent);
                break;
            case R.id.buttonLoadBase:
                layoutListView.setVisibility(View.VISIBLE);
                scrollViewButtons.setVisibility(View.GONE);
                mode = MODE_BROWSE_LOAD_BASE;
                baseAction("");
                break;
            case R.id.buttonLoadBackup:
                layoutListView.setVisibility(View.VISIBLE);
                scrollViewButtons.setVisibility(View.GONE);
                mode = MODE_BROWSE_LOAD_BACKUP;
                baseAction("");
                break;
            default:
        }
    }

    /**
     * Lists client bases from internalFolder; a click opens the picked file by name in
     * ActivityCardList.
     */
    private void browseLoadBase() {

        textViewLoadFrom.setVisibility(View.GONE);

        adapterBrowser = new AdapterBrowser(context, mkFileList(StaticFields.internalFolder, StaticFields.EXT_FILE_CLIENT_BASE), pw.getFontSize(), StaticFields.EXT_FILE_CLIENT_BASE);
        listViewBrowse.setAdapter(adapterBrowser);
        textViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize() * 1.2F);
        textViewInfo.setTextColor(StaticFields.COLOR_TXT_LOAD_BASE);
        textViewInfo.setText(getResources().getString(R.string.base_load_type));
        textViewNormFont.setTextColor(Color.BLACK);
        textViewNormFont.setText(getResources().getString(R.string.select_file));

        listViewBrowse.setOnItemClickListener((adapterView, view, i, l) -> {

            File file = adapterBrowser.getPickFile(i);
            if (file != null && file.isFile() && (file.getName().endsWith(StaticFields.EXT_FILE_CLIENT_BASE) || file.getName().endsWith(StaticFields.EXT_FILE_BACKUP))) {
                Intent intent = new Intent(context, ActivityCardList.class);
                intent.putExtra(StaticFields.CARD_LIST_FILE_NAME_LOAD_BASE, file.getName());
                startActivity(intent);
            }

        });
    }

    /**
     * Lists backups from backupFolder, offers a system picker for a backup kept elsewhere, and
     * lets a long press delete a listed backup.
     */
    private void browseLoadBackup() {

        String helpText = getResources().getString(R.string.base_from_cloud_type) + "\n( "
                        + getResources().getString(R.string.select_file) + "   *.bdt)";
        textViewLoadFrom.setText(helpText);
        textViewLoadFrom.setVisibility(View.VISIBLE);
        textViewLoadFrom.setOnClickListener(view -> {
            // The picker accepts any MIME type; its result arrives in onActivityResult under
            // LOAD_BACKUP_FROM.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            startActivityForResult(intent, LOAD_BACKUP_FROM);
        });

        listViewBrowse.setAdapter(new AdapterBrowser(context, mkFileList(StaticFields.backupFolder, StaticFields.EXT_FILE_BACKUP), pw.getFontSize(), StaticFields.EXT_FILE_BACKUP));
        textViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize() * 1.2F);
        textViewInfo.setTextColor(StaticFields.COLOR_TXT_LOAD_BACKUP);
        textViewInfo.setText(getResources().getString(R.string.base_backup_type));
        textViewNormFont.setTextColor(Color.BLACK);
        helpText = getResources().getString(R.string.local_storage) + getResources().getString(R.string.base_backup_type_help);
        textViewNormFont.setText(helpText);

        listViewBrowse.setOnItemClickListener((adapterView, view, i, l) -> {

            // This method does not set adapterBrowser, so the item is read from the adapter set on
            // the list just above.
            File file = (File)listViewBrowse.getAdapter().getItem(i);
            if (file != null && file.isFile() && file.getName().endsWith(StaticFields.EXT_FILE_BACKUP)) {
                Intent intent = new Intent(context, ActivityCardList.class);
                intent.putExtra(StaticFields.CARD_LIST_FILE_NAME_LOAD_BASE, file.getName());
                startActivity(intent);
            }
        });

        listViewBrowse.setOnItemLongClickListener((adapterView, view, i, l) -> {

            File file = (File)listViewBrowse.getAdapter().getItem(i);
            if (file != null && file.isFile() && file.getName().endsWith(StaticFields.EXT_FILE_BACKUP)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.confirm_del_base));
                // The dialog can't be dismissed by tapping outside, so only Yes or Cancel closes
                // it; after a successful delete baseAction rebuilds the list.
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i1) -> {
                    if (file.delete()) {
                        Toast.makeText(context, getResources().getString(R.string.base_is_deleted), Toast.LENGTH_SHORT).show();
                        baseAction("");
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.base_is_not_deleted), Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), (dialogInterface, i1) -> dialogInterface.cancel());
                builder.show();
            }

            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    /**
     * Works like the base list but shows auto-backup files from internalFolder, with the same
     * long-press delete as the backup list.
     */
    private void browseLoadAutoBackup() {

        textViewLoadFrom.setVisibility(View.GONE);

        adapterBrowser = new AdapterBrowser(context, mkFileList(StaticFields.internalFolder, StaticFields.EXT_FILE_AUTO_BACKUP), pw.getFontSize(), StaticFields.EXT_FILE_AUTO_BACKUP);
        listViewBrowse.setAdapter(adapterBrowser);
        textViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize() * 1.2F);
        textViewInfo.setText(getResources().getString(R.string.base_auto_backup_type));
        textViewInfo.setTextColor(StaticFields.COLOR_TXT_LOAD_BACKUP);
        textViewNormFont.setTextColor(StaticFields.COLOR_RED);
        String helpText = getResources().getString(R.string.select_file)
                        + "\n" + getResources().getString(R.string.base_backup_type_help);
        textViewNormFont.setText(helpText);

        listViewBrowse.setOnItemClickListener((adapterView, view, i, l) -> {

            File file = adapterBrowser.getPickFile(i);
            if (file != null && file.isFile() && file.getName().endsWith(StaticFields.EXT_FILE_AUTO_BACKUP)) {
                Intent intent = new Intent(context, ActivityCardList.class);
                intent.putExtra(StaticFields.CARD_LIST_FILE_NAME_LOAD_BASE, file.getName());
                startActivity(intent);
            }

        });

        listViewBrowse.setOnItemLongClickListener((adapterView, view, i, l) -> {
            File file = adapterBrowser.getPickFile(i);
            if (file != null && file.isFile() && file.getName().endsWith(StaticFields.EXT_FILE_AUTO_BACKUP)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.confirm_del_base));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.yes), (dialogInterface, i1) -> {
                    if (file.delete()) {
                        Toast.makeText(context, getResources().getString(R.string.base_is_deleted), Toast.LENGTH_SHORT).show();
                        baseAction("");
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.base_is_not_deleted), Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNeutralButton(getResources().getString(R.string.cancel), (dialogInterface, i1) -> dialogInterface.cancel());
                builder.show();
            }

            return true;
        });
    }

    private void baseAction(String baseName) {

        // An empty name reloads the parameters and redraws the list for the current mode; a
        // non-empty name resets the screen to the buttons and opens that base, so "shop" opens
        // "shop" plus EXT_FILE_CLIENT_BASE.
        if (baseName.equals("")) {
            pw.loadParam();
            switch (mode) {
                case MODE_BROWSE_LOAD_BASE:
                    browseLoadBase();
                    break;
                case MODE_BROWSE_LOAD_BACKUP:
                    browseLoadBackup();
                    break;
                case MODE_BROWSE_BACKUP_TO_CLOUD:
                    sendBackupToCloud();
                    break;
                case MODE_BROWSE_LOAD_AUTO_BACKUP:
                    browseLoadAutoBackup();
                    break;
                default:
            }

        } else {
            layoutListView.setVisibility(View.GONE);
            scrollViewButtons.setVisibility(View.VISIBLE);
            mode = MODE_BUTTONS;
            Intent intent = new Intent(context, ActivityCardList.class);
            intent.putExtra(StaticFields.CARD_LIST_FILE_NAME_LOAD_BASE, baseName + StaticFields.EXT_FILE_CLIENT_BASE);
            startActivity(intent);
        }
    }

    /**
     * Lists backups from backupFolder; a click copies the picked file into sendFolder and shares
     * the copy, so the cleanup in sendFileTo deletes only copies and leaves the backups alone.
     */
    private void sendBackupToCloud() {
        textViewLoadFrom.setVisibility(View.GONE);
        adapterBrowser = new AdapterBrowser(context, mkFileList(StaticFields.backupFolder, StaticFields.EXT_FILE_BACKUP), pw.getFontSize(), StaticFields.EXT_FILE_BACKUP);
        listViewBrowse.setAdapter(adapterBrowser);
        textViewInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, pw.getFontSize() * 1.2F);
        textViewInfo.setTextColor(StaticFields.COLOR_TXT_SEND_TO_CLOUD);
        textViewInfo.setText(getResources().getString(R.string.base_backup_to_cloud_type));
        textViewNormFont.setTextColor(Color.BLACK);
        textViewNormFont.setText(getResources().getString(R.string.select_file));


        listViewBrowse.setOnItemClickListener((adapterView, view, i, l) -> {
            File file = adapterBrowser.getPickFile(i);
            File send = copyFileToFolder(file);
            sendFileTo(this, send);

        });
        // A long press here deletes nothing; drop the one a backup list may have left.
        listViewBrowse.setOnItemLongClickListener(null);
    }

    /**
     * Copies file into sendFolder under the same name, replacing any earlier copy, and returns the
     * copy; a missing source or any IOException returns null, which sendFileTo then skips.
     */
    private File copyFileToFolder(File file) {

        File outFile;

        if (file.exists()) {
            InputStream in = null;
            OutputStream out = null;

            try {
                in = new FileInputStream(file);
                outFile = new File(StaticFields.sendFolder, file.getName());
                out = new FileOutputStream(outFile);

                byte[] buffer = new byte[2048];
                int read;
                // read returns -1 at the end of the file, which ends the loop.
                while((read = in.read(buffer)) > 0){
                    out.write(buffer, 0, read);
                }

                in.close();
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
                // The streams are closed here as well, because the closes above are skipped when
                // the copy throws.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                return null;
            }

        } else {
            return null;
        }

        return outFile;
    }

    /**
     * Static, so other activities can share a file too. It first makes sure sendFolder exists and
     * prunes old files from it, then shares file only if it is non-null and exists. A fresh copy
     * has a current modified time, so the pruning that runs first keeps it.
     */
    static void sendFileTo(Activity context, File file) {

        if (StaticFields.sendFolder.exists() || StaticFields.sendFolder.mkdir()) {
            // Delete old files (older than about 72 hours)
            File[] tmpFileArray = StaticFields.sendFolder.listFiles();
            if (tmpFileArray != null) {
                for (File tmpFile: tmpFileArray) {
                    if (System.currentTimeMillis() - tmpFile.lastModified() > 260100100L) {
                        if (! tmpFile.delete())
                            Toast.makeText(context, "Error\n" + "Temp file is not deleted", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        if (file != null && file.exists()) {
            // The file is exposed through the app's FileProvider, and
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
            Uri uri = FileProvider.getUriForFile(context, "com.alex.clientcard.file_provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(intent, file.getName()));
        }
    }
}
