/*
 * Holds the app-wide constants (file extensions, field type keys, bundle keys, result codes, ARGB
 * colors) and a few static values that only exist after initStaticFields runs with a Context.
 * initStaticFields sets the private folder references, creates two subfolders, and loads localized
 * field type names from resources. Until it runs, the folders, the STRING_* names and
 * stringTypeFields are null, and getLangTypeString returns null. getTypeInt does not depend on
 * that setup; its codes line up with positions in stringTypeFields.
 */
package com.alex.clientcard;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

class StaticFields {

    /**
     * Set by initStaticFields to the Context's private files directory; backupFolder and
     * sendFolder are subfolders of it.
     */
    static File internalFolder;
    static File sendFolder;
    static File backupFolder;

    // Суффиксы и расширения файлов ------------------------------------------------
    static final String EXT_FILE_CLIENT_BASE = ".dat";
    static final String EXT_FILE_AUTO_BACKUP = ".bab";
    static final String EXT_FILE_BACKUP = ".bdt";
    static final String EXT_FILE_URI_BACKUP = ".uri";
    static final String EXT_FILE_AS_TEXT = ".txt";
    static final String EXT_FILE_AS_CSV = ".csv";

    // Типы полей --------------------------------------------------------
    static final String TYPE_NAME = "NAME";
    /**
     * Each private code equals the position of the matching localized name in stringTypeFields, so
     * NAME is 0 and EVENT is 7.
     */
    private static final int NAME = 0;
    static final String TYPE_LINE = "TEXT_LINE";
    static final String TYPE_TEXT = "TEXT";
    private static final int TEXT = 2;
    static final String TYPE_DATE = "DATE";
    private static final int DATE = 3;
    static final String TYPE_PHONE = "PHONE";
    private static final int PHONE = 4;
    static final String TYPE_MAIL = "MAIL";
    private static final int MAIL = 5;
    static final String TYPE_NUMBER = "NUMBER";
    private static final int NUMBER = 6;
    static final String TYPE_EVENT = "EVENT";
    private static final int EVENT = 7;
    /**
     * Declared out of order but its value 1 matches STRING_LINE, the second entry of
     * stringTypeFields.
     */
    private static final int LINE = 1;
    /**
     * These stay null until initStaticFields loads them from string resources.
     */
    static String STRING_NAME;
    static String STRING_LINE;
    static String STRING_TEXT;
    static String STRING_DATE;
    static String STRING_PHONE;
    static String STRING_MAIL;
    static String STRING_NUMBER;
    static String STRING_EVENT;

    /**
     * Built in initStaticFields in the same order as the private int codes, so
     * stringTypeFields[getTypeInt("DATE")] is stringTypeFields[3], which is STRING_DATE.
     */
    static String[] stringTypeFields; // =  получатся из файла strings.xml

    /**
     * Charset names in the form Java's Charset lookup accepts.
     */
    static final String[] CHAR_SET_NAMES = {"UTF-8", "windows-1251"};

    // Режимы запуска
    static final int START_NO_BASE = 0;
    static final int START_LOAD_MENU = 1;
    static final int START_LAST_BASE = 2;

    // Типы баз клиентов
    static final int TYPE_BASE_NORM = 2000;
    static final int TYPE_BASE_BACKUP = 2001;
    static final int TYPE_BASE_AUTO_BACKUP = 2002;
    static final int TYPE_BASE_ONLY_FIELDS = 2003;

    // Типы поиска ссылок на иконки
    static final int BMP_NONE_TYPE = 0;
    static final int BMP_ROUND_TYPE = 1;
    static final int BMP_RECTANGLE_TYPE = 2;
    static final int BMP_PHONE_TYPE = 10;
    static final int BMP_EMAIL_TYPE = 11;
    static final int BMP_BASE_ICON_TYPE = 20;
    static final int BMP_BACKUP_ICON_TYPE = 21;
    static final int BMP_LINE_VERTICAL = 31;

    /**
     * Written unescaped; reading needs DIVIDER_R because split takes a regex, where a bare "|" is
     * an empty alternation and would split between every character.
     */
    static final String DIVIDER_W = "|"; // для записи
    static final String DIVIDER_R = "\\|"; // для чтения
    static final String DIVIDER_SUB_FIELDS = ";"; // дополнительное ветвление

    static final String NOT_BACKUP_FILE = "NotBackupFile";

    static final String POP_UP_BASE_NAME = "popUpBaseName";
    static final String POP_UP_FIELD_TYPE = "popUpFieldType";
    static final String POP_UP_FIELD_NAME = "popUpFieldName";
    static final String POP_UP_TYPE_WORK = "popUpTypeWork";
    static final String POP_UP_NOT_EMPTY_NUMBER = "popUpNotEmptyNumber";

    static final String SET_FIELDS_BACK_BASE_NAME = "setFieldsBackBaseName";
    static final String SET_FIELDS_BACK_FIELD_NAME = "setFieldsBackFieldName";

    // Коды ошибок даты и времени
    static final int MONTH_ERROR = 902;
    static final int DAY_ERROR = 901;
    static final int HOUR_ERROR = 903;
    static final int MIN_ERROR = 904;

    // Основные цвета
    static final int COLOR_TRANSPARENT = 0;
    /**
     * Colors are packed ARGB ints, so 0xFF in the top byte is fully opaque and COLOR_TRANSPARENT,
     * which is 0, has zero alpha.
     */
    static final int COLOR_BLACK = 0xFF000000;
    static final int COLOR_GRAY = 0xFFA4A4A4;
    static final int COLOR_GRAY_LIGHT = 0xFFDFDFDF;
    static final int COLOR_BLUE = 0xFF3550FF;

    // Цвета для сообщений
    static final int COLOR_TXT_LOAD_BASE = 0xFF037791;
    static final int COLOR_TXT_LOAD_BACKUP = 0xFFAA00FF;
    static final int COLOR_TXT_SEND_TO_CLOUD = 0xFF2A53FC;
    /**
     * Same value as COLOR_TXT_LOAD_BASE.
     */
    static final int COLOR_SEA_WAVE_DARK = 0xFF037791;
    static final int COLOR_RED = 0xFFFF0059;

    // Основные настройки
    static final int MAX_SEEK_FONT_SIZE = 10;
    static final int NORM_SEEK_FONT_SIZE = 2;

    // Общие константы
    static final String BACKUP_START_STRING = "backup of base =";

    // Константы сообщений
    static final String MESSAGE_POP_UP_COLOR_TITLE = "messagePopUpColorTitle";
    static final String MESSAGE_POP_UP_COLOR_INFO = "messagePopUpColorInfo";
    static final String MESSAGE_POP_UP_COLOR_FINISH = "messagePopUpColorFinish";
    static final String MESSAGE_POP_UP_TITLE = "messagePopUpTitle";
    static final String MESSAGE_POP_UP_INFO = "messagePopUpInfo";
    static final String MESSAGE_POP_UP_FINISH = "messagePopUpFinish";

    // Ключи для списка карточек
    static final String CARD_LIST_FILE_NAME_LOAD_BASE = "cardListFileNameLoadBase";
    static final String CARD_LIST_URI_STRING = "cardListUriStringLoadBase";
    static final String CARD_LIST_BACK_BASE_NAME = "cardListBackBaseName";
    static final String CARD_LIST_BACK_BASE_DATA = "cardListBackBaseData";

    // Ключи для редактирования карточки
    static final String EDIT_CARD_ADD_OR_EDIT = "editCardAddOrEdit";
    static final String EDIT_CARD_BASE_NAME = "editCardBaseName";
    static final String EDIT_CARD_BASE_DATA = "editCardBaseData";

    // Возвраты из дочерних активити
    static final int EDIT_NAME_TYPE = 100;
    static final int BASE_NAME_EDIT = 101;
    static final int EDIT_EVENTS = 103;

    // Ключи для событий
    static final String ADD_EVENT_BASE_NAME = "addEventBaseName";
    static final String ADD_EVENT_ARRAY_NAME = "addEventArrayName";
    static final String ADD_EVENT_ARRAY_DELETED = "addEventArrayDeleted";
    static final String ADD_EVENT_ARRAY_COLOR =  "addEventArrayColor";

    /**
     * Must run before anything reads the folders or localized type names, because it assigns them
     * all.
     */
    static void initStaticFields(Context context) {

        internalFolder = context.getFilesDir();
        // Both folder references are assigned even if creation below fails, so callers can hold a
        // File for a directory that does not exist.
        backupFolder = new File(internalFolder, "Backup");
        sendFolder = new File(internalFolder, "sendFolder");
        // mkdir runs only when the folder is missing. It creates one level, which works because
        // getFilesDir already exists. A failure only shows a short toast and setup goes on.
        if (!sendFolder.exists()) if (!sendFolder.mkdir()) {
            Toast.makeText(context, context.getResources().getString(R.string.mk_dir_error),
                    Toast.LENGTH_SHORT).show();
        }
        if (!backupFolder.exists()) if (!backupFolder.mkdir()) {
            Toast.makeText(context, context.getResources().getString(R.string.mk_dir_error),
                    Toast.LENGTH_SHORT).show();
        }

        STRING_NAME = context.getResources().getString(R.string.type_name);
        STRING_LINE = context.getResources().getString(R.string.type_text_line);
        STRING_TEXT = context.getResources().getString(R.string.type_text);
        STRING_DATE = context.getResources().getString(R.string.type_date);
        STRING_PHONE = context.getResources().getString(R.string.type_phone);
        STRING_MAIL = context.getResources().getString(R.string.type_mail);
        STRING_NUMBER = context.getResources().getString(R.string.type_number);
        STRING_EVENT = context.getResources().getString(R.string.type_event);

        // The order here defines the index each int type code refers to, so it must stay in step
        // with NAME through EVENT.
        stringTypeFields = new String[]{STRING_NAME, STRING_LINE, STRING_TEXT, STRING_DATE,
                STRING_PHONE, STRING_MAIL, STRING_NUMBER, STRING_EVENT};
    }

    /**
     * Maps a stored type key to its localized label. Any unknown key falls back to the one-line
     * text label. A null key makes the String switch throw NullPointerException.
     */
    static String getLangTypeString (String typeName) {
        switch (typeName) {
            case StaticFields.TYPE_NAME:
                return STRING_NAME;
            case StaticFields.TYPE_TEXT:
                return STRING_TEXT;
            case StaticFields.TYPE_DATE:
                return STRING_DATE;
            case StaticFields.TYPE_PHONE:
                return STRING_PHONE;
            case StaticFields.TYPE_MAIL:
                return STRING_MAIL;
            case StaticFields.TYPE_NUMBER:
                return STRING_NUMBER;
            case StaticFields.TYPE_EVENT:
                return STRING_EVENT;
            // TYPE_LINE shares the default branch, so the explicit case and every unmatched key
            // give the same result.
            case StaticFields.TYPE_LINE:
            default:
                return STRING_LINE;

        }
    }

    /**
     * Maps a stored type key to its int code. For example, "PHONE" gives 4 and an unrecognized
     * "FOO" gives LINE, which is 1. A null key throws NullPointerException from the String switch.
     * It reads no static state, so it works before initStaticFields.
     */
    static int getTypeInt (String typeName) {
        switch (typeName) {
            case StaticFields.TYPE_NAME:
                return StaticFields.NAME;
            case StaticFields.TYPE_TEXT:
                return StaticFields.TEXT;
            case StaticFields.TYPE_DATE:
                return StaticFields.DATE;
            case StaticFields.TYPE_PHONE:
                return StaticFields.PHONE;
            case StaticFields.TYPE_MAIL:
                return StaticFields.MAIL;
            case StaticFields.TYPE_NUMBER:
                return StaticFields.NUMBER;
            case StaticFields.TYPE_EVENT:
                return StaticFields.EVENT;
            case StaticFields.TYPE_LINE:
            default:
                return StaticFields.LINE;

        }
    }
}
