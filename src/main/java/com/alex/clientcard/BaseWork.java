/*
 * Loads, saves and exports a client card base: a list of cards, the typed fields each card has
 * values for, and a list of named, coloured events. Loading goes through one of three readers (a
 * plain file in the internal folder, an XOR-encoded backup file from the backup folder, or a
 * backup opened by Uri). Each reader splits the input into trimmed lines and feeds them in order
 * to stringDecode, which fills fields, events and cards and returns a code. Every loader first
 * calls loadInit, which resets the shared lists and puts the decoder back into header mode, so
 * loads must not overlap. Saving writes the same line format through baseSave, optionally
 * XOR-encoded, and the text and CSV exports build their output from the same in-memory lists.
 */
package com.alex.clientcard;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * Keeps one base in memory at a time. The public lists are replaced, not cleared, by loadInit and
 * newBase, so a caller holding an old list reference keeps seeing stale data after a load.
 */
class BaseWork {
    /**
     * True while stringDecode is still reading header lines. It turns false at the first line
     * starting with "card_", and after that every line is treated as card data.
     */
    private boolean isBaseInfo;

    private final Context context;

    /**
     * Error texts for the user, indexed by the positive codes that stringDecode returns, such as 1
     * to 6 and 8.
     */
    private final String[] infoErrorArray;
    /**
     * Cards in file order; the third ClientCard constructor argument is the card's index in this
     * list at the time it was built.
     */
    ArrayList<ClientCard> clientsBase;
    ArrayList<Field> fields;
    ArrayList<Event> events;
    private ArrayList<String> dataArray = new ArrayList<>(); //для загрузки базы и текстового формата
    private StringBuilder addStr = new StringBuilder();      //собираемая строка карты при загрузке

    String baseName;
    /**
     * Running counter used as the id of each new card in addCard. Cards are removed from
     * clientsBase but this counter is not lowered, so getBaseInfo reports maxClient minus the list
     * size as the deleted count.
     */
    private int maxClient;
    /**
     * Creation time in epoch milliseconds, read from the "createdTime=" header or set by newBase.
     */
    private long createdTime;
    /**
     * Modification time of the loaded file, or 0 after loadInit and for a base read from a Uri.
     */
    private long lastModTime;
    /**
     * Card count stated in the file header. After a full load it must equal clientsBase.size() and
     * be no greater than maxClient, or the loaders report error 5. baseSave overwrites it with the
     * real list size before writing.
     */
    private int numClientsInBase;
    /**
     * One flag per field, true for text fields. It is built at the start of baseSave and read by
     * getDataToString, so getDataToString must only run after baseSave has sized it to the current
     * fields.
     */
    private boolean[] isTextField;

    //переменные для проверки структуры базы при загрузке
    private final int CODE_LENGTH = 35;         //длина кода шифрования
    /**
     * Result codes of stringDecode. -1 means keep reading, 0 means stop with success, and any
     * positive value is an index into infoErrorArray.
     */
    private final int STRING_NORM_EXIT = -1;    //обычный выход при нормальной загрузке строки
    private final int BASE_NORM_EXIT = 0;       //нормальный конец загрузки базы (или категорий)
    private final int ERROR_NUM_CLIENTS = 5;    //неверное количество клиентов

    //тэги строк файла базы
    private final String NEW_LINE = "newLine=";
    /**
     * Prefix of every card line. The loaders also pass this bare string to stringDecode after the
     * last line, so the card still being collected gets stored.
     */
    private final String NEW_CARD = "card_";
    private final String DIVIDER_W = "|";
    private final String FIELD = "field=";
    private final String EVENT = "event=";
    private final String MAX_CLIENT = "maxClient=";
    private final String CREATED_TIME = "createdTime=";
    private final String NUM_CLIENTS_IN_BASE = "numClientsInBase=";

    @SuppressWarnings("IOStreamConstructor")
    BaseWork(Context context){

        this.context = context;
        // Loaded once, so every error code returned later by the loaders maps to a string of this
        // array.
        infoErrorArray = context.getResources().getStringArray(R.array.errorInfoArray);
        clientsBase = new ArrayList<>();
        fields = new ArrayList<>();
        events = new ArrayList<>();
    }

    //загрузить размеры и названия категорий из файла с базой
    @SuppressWarnings("SpellCheckingInspection")
    String loadFields(String baseName){
        // Reads the header only: stringDecode returns BASE_NORM_EXIT at the first card line, so
        // clientsBase stays empty and the card-count check is skipped.
        return baseLoad(baseName, StaticFields.TYPE_BASE_ONLY_FIELDS);
    }

    //загрузка базы по имени из внутреннего хранилища
    String loadBase(String baseName){
        //установить параметры по умолчанию
        if(baseName == null || baseName.isEmpty()) {
            // A missing name gives a fresh default base, with the same empty-string result as a
            // successful load.
            newBase();

            return "";
        }
        return baseLoad(baseName, StaticFields.TYPE_BASE_NORM);
    }

    //загрузить базу из файла резервной копии
    @SuppressWarnings({"unchecked", "RedundantSuppression", "ResultOfMethodCallIgnored", "BooleanMethodIsAlwaysInverted"})
    String loadBackupBase(Uri filePath){
        InputStream inputStream;

        String text;
        byte[] keyXOr = new byte[CODE_LENGTH];        //сюда сохранить код шифрования
        StringBuilder stringBuilder;
        int keyIndex;      //счетчик для ключа шифрования
        ArrayList<Byte> listByte = new ArrayList<>();

        // Must come first: the decoder appends to fields, events and cards, so leftovers from an
        // earlier base would be mixed in.
        loadInit();

        try {
            // The first line is plain text, then 35 raw key bytes follow, then the XOR-encoded
            // base lines.
            if((inputStream = context.getContentResolver().openInputStream(filePath)) != null){
                //получить имя базы из первой строки в файле
                while(true){
                    // Reads one byte at a time up to the first '\n'. An end of stream before it
                    // means the file has no complete name line and reading fails.
                    byte currentByte = (byte) inputStream.read();
                    if((char)currentByte == '\n'){
                        break;
                    }
                    if(currentByte == -1) {
                        inputStream.close();

                        return context.getResources().getString(R.string.file_read_error);
                    }
                    listByte.add(currentByte);
                }

                byte[] buffer = new byte[listByte.size()];
                int k = 0;
                for(byte b: listByte){
                    buffer[k] = b;
                    k++;
                }
                stringBuilder = new StringBuilder();
                stringBuilder.append(new String(buffer));
                listByte = new ArrayList<>();

                text = stringBuilder.toString().trim();
                if(text.startsWith(StaticFields.BACKUP_START_STRING)){
                    // Keeps the text after the first 16 characters as the base name; a first line
                    // without the backup marker is rejected as not a backup.
                    baseName = text.substring(16);
                    lastModTime = 0;
                } else {
                    inputStream.close();
                    return StaticFields.NOT_BACKUP_FILE;
                }

                //переписать байты считывания шифрования
                if(inputStream.read(keyXOr) != CODE_LENGTH) {
                    inputStream.close();

                    return context.getResources().getString(R.string.file_read_error);
                }
                // After the key, each byte is decoded with the key byte at keyIndex, cycling
                // 0..34. Decoded bytes are gathered until a decoded '\n' or the end of the stream
                // closes a line.
                boolean eofFile = false;
                keyIndex = 0;
                int j;
                while(!eofFile){
                    j = inputStream.read();
                    byte currentByte = (byte) j;
                    if (j < 0) {
                        eofFile = true;
                    } else {
                        // The key position moves only for real data bytes, which matches baseSave
                        // where one key cycle runs across the header and all card lines. For
                        // example, byte 36 of the encoded data uses key byte 0 again.
                        currentByte = (byte) (keyXOr[keyIndex] ^ currentByte);
                        keyIndex++;
                        if(keyIndex >= CODE_LENGTH) keyIndex = 0;
                    }
                    // A newline or end of stream flushes the gathered bytes as one line. At end of
                    // stream the bytes collected so far still form a final line, so a file without
                    // a trailing newline loses nothing.
                    if((char) currentByte != '\n' && !eofFile) {
                        listByte.add(currentByte);
                    } else {
                        buffer = new byte[listByte.size()];
                        k = 0;
                        for(byte b: listByte){
                            buffer[k] = b;
                            k++;
                        }
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(new String(buffer));
                        listByte = new ArrayList<>();

                        text = stringBuilder.toString().trim();
                        if(!text.equals("")) {
                            // -1 continues, 0 ends the load early with success, and any other code
                            // ends it with the matching error text.
                            k = stringDecode(text, false);
                            if(k != STRING_NORM_EXIT) {
                                if (k == BASE_NORM_EXIT) {
                                    inputStream.close();

                                    return "";
                                } else {
                                    inputStream.close();

                                    return infoErrorArray[k];
                                }
                            }
                        }
                    }
                    // At end of stream the card still held in the decoder is pushed through a bare
                    // "card_" line. The stream is closed here and the loop ends, because eofFile
                    // is already true.
                    if(eofFile) {
                        //проверить последний сохраненный массив
                        int res = stringDecode(NEW_CARD, false);
                        if(res > 0) {
                            inputStream.close();

                            return infoErrorArray[res];
                        }

                        inputStream.close();
                    }
                }//while
                // Both rules are checked only after a complete load. A header count that differs
                // from the cards read, or a maxClient below that count, gives error 5.
                if(clientsBase.size() != numClientsInBase || maxClient < numClientsInBase){
                    return infoErrorArray[ERROR_NUM_CLIENTS];
                } else {
                    return "";
                }

            } else {
                Toast.makeText(context, context.getResources().getString(R.string.file_read_error), Toast.LENGTH_LONG).show();

                return context.getResources().getString(R.string.file_read_error);
            }
        } catch (IOException e) {
            Toast.makeText(context, context.getResources().getString(R.string.file_read_error), Toast.LENGTH_LONG).show();

            return context.getResources().getString(R.string.file_read_error);
        }
    }

    //загрузка файла из резервной папки
    String loadBackupBase(String baseBackupName){
        // The name comes from the parameter, not from the file: the file's first line is read and
        // then thrown away below.
        baseName = baseBackupName;
        byte[] keyXOr = new byte[CODE_LENGTH];        //сюда сохранить код шифрования
        ArrayList<Byte> listByte = new ArrayList<>();
        StringBuilder strBuilder;
        int keyIndex;

        loadInit();

        File fileBase = new File(StaticFields.backupFolder, baseBackupName + StaticFields.EXT_FILE_BACKUP);
        // A missing backup file is not an error here; it starts a new default base under a
        // generated name, replacing the name set just above.
        if(fileBase.exists()) {
            lastModTime = fileBase.lastModified();
        } else {
            newBase();

            return "";
        }

        try {
            FileInputStream ifstream = new FileInputStream(fileBase);
            //пропустить имя базы из первой строки в файле
            while(true){
                // Stops at the first '\n'. An end of file before that means the name line is
                // incomplete and reading fails.
                byte currentByte = (byte) ifstream.read();
                if((char)currentByte == '\n'){
                    break;
                }
                if(currentByte == -1) {
                    ifstream.close();

                    return context.getResources().getString(R.string.file_read_error);
                }
            }
            //переписать байты считывания шифрования
            if(ifstream.read(keyXOr) != CODE_LENGTH) {
                ifstream.close();

                return context.getResources().getString(R.string.file_read_error);
            }

            boolean eofFile = false;
            String readLine;
            keyIndex = 0;
            int i;
            // Same decoding loop as the Uri version: XOR with a key position that cycles over 35
            // bytes, split on decoded newlines, decode each non-empty trimmed line.
            while(!eofFile){
                i = ifstream.read();
                byte currentByte = (byte) i;
                if (i < 0) {
                    eofFile = true;
                } else {
                    currentByte = (byte) (keyXOr[keyIndex] ^ currentByte);
                    keyIndex++;
                    if(keyIndex >= CODE_LENGTH) keyIndex = 0;
                }
                if((char) currentByte != '\n' && !eofFile) {
                    listByte.add(currentByte);
                } else {
                    byte[] buffer = new byte[listByte.size()];
                    i = 0;
                    for(byte b: listByte){
                        buffer[i] = b;
                        i++;
                    }

                    strBuilder = new StringBuilder();
                    strBuilder.append(new String(buffer));
                    listByte = new ArrayList<>();
                    readLine = strBuilder.toString().trim();

                    if(!readLine.equals("")) {
                        int k = stringDecode(readLine, false);
                        if(k != STRING_NORM_EXIT) {
                            if (k == BASE_NORM_EXIT) {
                                ifstream.close();

                                return "";
                            } else {
                                ifstream.close();

                                return infoErrorArray[k];
                            }
                        }
                    }
                }
                // Flushes the last collected card before closing. A positive code means that card
                // was malformed.
                if(eofFile) {
                    //проверить последний сохраненный массив
                    int res = stringDecode(NEW_CARD, false);
                    if(res > 0) {
                        ifstream.close();

                        return infoErrorArray[res];
                    }

                    ifstream.close();
                }
            }//while
            // The same count rules as the other loaders, applied after every line has been
            // decoded.
            if(clientsBase.size() != numClientsInBase || maxClient < numClientsInBase){
                return infoErrorArray[ERROR_NUM_CLIENTS];
            } else {
                return "";
            }
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

            return context.getResources().getString(R.string.file_read_error);
        }
    }

    //загрузка автоматически созданной для резервного сохранения копии
    String loadAutoBackupBase(String baseName){
        return baseLoad(baseName, StaticFields.TYPE_BASE_AUTO_BACKUP);
    }

    void newBase(){
        GregorianCalendar nowDate = new GregorianCalendar();
        // The name is year_month_day. One is added to the month because Calendar.MONTH counts from
        // 0.
        String dateName = nowDate.get(Calendar.YEAR) + "_" + (nowDate.get(Calendar.MONTH) + 1)+ "_" + nowDate.get(Calendar.DAY_OF_MONTH);
        baseName = dateName;
        File newFileBase = new File(StaticFields.internalFolder, baseName + StaticFields.EXT_FILE_CLIENT_BASE);
        int numLoop = 1;
        // If a base file with that name exists, suffixes _1, _2 and so on are tried. The loop
        // stops after _999 even if that name is taken too.
        while(newFileBase.exists() && numLoop < 1000){
            baseName = dateName + "_" + numLoop;
            newFileBase = new File(StaticFields.internalFolder, baseName + StaticFields.EXT_FILE_CLIENT_BASE);
            numLoop++;
        }
        createdTime = nowDate.getTimeInMillis();
        fields = new ArrayList<>();
        // The default layout has nine fields: the first name field takes its title from resources,
        // followed by an untitled second name field and one field of each other type in this
        // order. All nine are built with index 0.
        fields.add(new Field(0, context.getResources().getString(R.string.first_name), StaticFields.TYPE_NAME));
        fields.add(new Field(0, "", StaticFields.TYPE_NAME));
        fields.add(new Field(0, "", StaticFields.TYPE_DATE));
        fields.add(new Field(0, "", StaticFields.TYPE_EVENT));
        fields.add(new Field(0, "", StaticFields.TYPE_LINE));
        fields.add(new Field(0, "", StaticFields.TYPE_NUMBER));
        fields.add(new Field(0, "", StaticFields.TYPE_PHONE));
        fields.add(new Field(0, "", StaticFields.TYPE_MAIL));
        fields.add(new Field(0, "", StaticFields.TYPE_TEXT));

        // The id counter and lists start empty. numClientsInBase is left alone because baseSave
        // recomputes it.
        maxClient = 0;
        clientsBase =  new ArrayList<>();
        events = new ArrayList<>();
    }

    //загрузка базы из внутреннего хранилища
    //2000 - обычная загрузка, 2002 - автокопия (bab), 2003 - только заголовок с полями
    @SuppressWarnings("UnusedReturnValue")
    private String baseLoad (String baseName, int loadType){
        String readLine;
        int k;
        this.baseName = baseName;
        loadInit();
        //если нужен только заголовок, то загрузить только заглушку с полями
        boolean onlySpace = false;
        //имя загружаемого файла
        File fileBase;
        // Auto-backup loads read the bab copy next to the main file. An unknown type loads the
        // main file the same way as a normal load.
        switch (loadType) {
            case StaticFields.TYPE_BASE_NORM:
                fileBase = new File(StaticFields.internalFolder, baseName + StaticFields.EXT_FILE_CLIENT_BASE);
                break;
            case StaticFields.TYPE_BASE_AUTO_BACKUP:
                fileBase = new File(StaticFields.internalFolder, baseName + StaticFields.EXT_FILE_AUTO_BACKUP);
                break;
            case StaticFields.TYPE_BASE_ONLY_FIELDS:
                fileBase = new File(StaticFields.internalFolder, baseName + StaticFields.EXT_FILE_CLIENT_BASE);
                onlySpace = true;
                break;
            default:
                fileBase = new File(StaticFields.internalFolder, baseName + StaticFields.EXT_FILE_CLIENT_BASE);
                break;
        }
        //check file exists before Load from it
        if(fileBase.exists()) {
            lastModTime = fileBase.lastModified();

            try {
                // Plain, unencoded text: each line goes through stringDecode one at a time.
                BufferedReader inputStream = new BufferedReader(new FileReader(fileBase));
                //загружаем весь файл построчно из внутр.
                while (true) {
                    readLine = inputStream.readLine();

                    if (readLine == null) break;

                    readLine = readLine.trim();

                    if(!readLine.isEmpty()){
                        // The same return-code handling as the backup loaders. For a fields-only
                        // load, the first card line returns BASE_NORM_EXIT and the method returns
                        // here.
                        k = stringDecode(readLine, onlySpace);
                        if(k != STRING_NORM_EXIT) {
                            if (k == BASE_NORM_EXIT) {
                                inputStream.close();

                                return "";
                            } else {
                                inputStream.close();

                                return infoErrorArray[k];
                            }
                        }
                    }
                }

                //проверить последний сохраненный массив
                k = stringDecode(NEW_CARD, false);
                // After the last line, the card still held in addStr is stored; a positive code
                // means it had a bad id or the wrong number of values.
                if(k > 0) {
                    inputStream.close();

                    return infoErrorArray[k];
                }

                inputStream.close();

                // The card count check runs only when the whole file was read; the fields-only
                // path returned earlier.
                if (clientsBase.size() != numClientsInBase || maxClient < numClientsInBase) {
                    return infoErrorArray[ERROR_NUM_CLIENTS];
                } else {
                    return "";
                }
            } catch (FileNotFoundException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();

                return context.getResources().getString(R.string.file_not_found);
            } catch (IOException e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
                e.printStackTrace();

                return context.getResources().getString(R.string.file_read_error);
            }
        } else {
            // A missing file yields a new default base with a generated name. The baseName set at
            // the top is replaced by newBase.
            newBase();

            return "";
        }
    }

    void saveBase(){
        // Writes the main file in the internal folder under the current name, unencoded.
        if(!baseSave(baseName, StaticFields.TYPE_BASE_NORM)) {
            Toast.makeText(context, context.getResources().getString(R.string.base_save_failure), Toast.LENGTH_LONG).show();
        }
    }

    boolean saveBackupBase(){
        //если нужно, то отобразить ошибку
        if(baseSave(baseName, StaticFields.TYPE_BASE_BACKUP)){
            // The encoded backup goes to the backup folder under the current name; the message
            // shows that name on both outcomes.
            Toast.makeText(context, baseName + "\n" + context.getResources().getString(R.string.backup_save_ok), Toast.LENGTH_LONG).show();
            return true;
        } else {
            Toast.makeText(context, baseName + "\n" + context.getResources().getString(R.string.backup_save_failure), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    //функция автосохранения в основном файле с расширением bab
    void saveAutoBackup(String openedBaseName){
        // Both files share the base name and differ only in extension inside the internal folder.
        File fileNameFrom = new File(StaticFields.internalFolder, openedBaseName + StaticFields.EXT_FILE_CLIENT_BASE);
        File fileNameTo = new File(StaticFields.internalFolder, openedBaseName + StaticFields.EXT_FILE_AUTO_BACKUP);
        //первоначально скопировать основной файл в bab
        File copiedFile = copyFileToFolder(fileNameFrom, fileNameTo);
        //если скопировать не удалось, то сохранить текущую базу в bab
        if(copiedFile == null) {
            // Copying fails when the main file does not exist yet or on an I/O error. In that case
            // the in-memory base is written directly as the bab file instead.
            baseSave(openedBaseName, StaticFields.TYPE_BASE_AUTO_BACKUP);
        }
    }

    boolean saveBackupBeforeDeleting(){
        //если нужно, то отобразить ошибку
        String baseBackupNameX = "(x)_" + baseName;
        // The prefix keeps this copy from overwriting the regular backup of the same base; it is
        // written encoded like any backup.
        if(baseSave(baseBackupNameX, StaticFields.TYPE_BASE_BACKUP)){
            Toast.makeText(context, baseBackupNameX + "\n" + context.getResources().getString(R.string.backup_save_ok), Toast.LENGTH_LONG).show();
            return true;
        } else {
            Toast.makeText(context, baseBackupNameX + "\n" + context.getResources().getString(R.string.backup_save_failure), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @SuppressWarnings({"IOStreamConstructor", "LogNotTimber"})
    File saveAsText(int currentPosition, String dividerWrite, String charset){
        try {
            BufferedWriter outputStream;
            File filePath;
            //если нужно сохранить в текстовом формате всю базу
            if(currentPosition < 0) {
                // A negative position exports the whole base to one file named after the base,
                // starting with the same info block that getBaseInfo shows.
                filePath = new File(StaticFields.sendFolder, baseName + StaticFields.EXT_FILE_AS_TEXT);
                outputStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), charset));
                //выводим информацию о базе и разделитель в файл
                outputStream.write(getBaseInfo() + "\n" + "-------------------" + "\n");
                //выводим данные по клиентам
                for (ClientCard card: clientsBase) {
                    //если не удален
                    if(card.position >= 0) {
                        // Only cards with a non-negative position are written; each card block is
                        // followed by a line break.
                        outputStream.write(getCardString(card, dividerWrite));
                        outputStream.newLine();
                    }
                }
            } else {
                //генерируем имя файла
                StringBuilder fileName = new StringBuilder();
                // The file name joins the non-empty values of all name-type fields with "_", for
                // example "Ann_Lee". The trailing "_" is cut below.
                for(int i = 0; i < fields.size(); i++) {
                    if (fields.get(i).fieldType.equals(StaticFields.TYPE_NAME)) {
                        if(!clientsBase.get(currentPosition).dataArray.get(i).equals("")) {
                            fileName.append(clientsBase.get(currentPosition).dataArray.get(i)).append("_");
                        }
                    }
                }
                // With no name values the file name falls back to a resource word followed by the
                // card id.
                if(fileName.toString().isEmpty()) {
                    fileName = new StringBuilder(context.getResources().getString(R.string.no_name) + clientsBase.get(currentPosition).cardId);
                } else {
                    //удалить подчеркивание в конце имени
                    fileName.deleteCharAt(fileName.length() - 1);
                }
                fileName.append(StaticFields.EXT_FILE_AS_TEXT);
                //пишем уже сам файл на телефон
                filePath = new File(StaticFields.sendFolder, fileName.toString());
                outputStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), charset));
                //создаем строку
                outputStream.write(getCardString(clientsBase.get(currentPosition), dividerWrite));
            }
            outputStream.flush();
            outputStream.close();

            return filePath;
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

            return null;
        }
    }

    @SuppressWarnings({"IOStreamConstructor", "LogNotTimber"})
    File saveAsCsv(String charset, boolean onlyData) {
        try {
            StringBuilder strBuilder = new StringBuilder();
            StringBuilder outStringBuilder;
            String cellValue;
            File filePath;
            BufferedWriter outputStream;
            // The CSV uses ";" between cells and is always written over the file named after the
            // base in the send folder.
            filePath = new File(StaticFields.sendFolder, baseName + StaticFields.EXT_FILE_AS_CSV);
            outputStream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath), charset));
            //выводим первую строку с заголовками категорий через ;
            for (Field field: fields) {
                // Row one holds the field titles; the final ";" is trimmed so the row has exactly
                // one cell per field.
                strBuilder.append(field.fieldName).append(";");
            }
            //проверим длину
            if(strBuilder.length() > 0){
                strBuilder.setLength(strBuilder.length() - 1);
            }
            //запишем
            outputStream.write(strBuilder.toString());
            outputStream.newLine();
            //далее запишем типы полей, если нужны не только данные
            strBuilder = new StringBuilder();
            // Unless only data is wanted, a row of field types and the event rows follow the
            // titles, so the file can describe the layout as well as the values.
            if(!onlyData){
                for (Field field : fields) {
                    strBuilder.append(field.fieldType).append(";");
                }
                //проверим длину
                if (strBuilder.length() > 0) {
                    strBuilder.setLength(strBuilder.length() - 1);
                }
                //запишем
                outputStream.write(strBuilder.toString());
                outputStream.newLine();
                //теперь список событий с цветом, если события существуют
                strBuilder = new StringBuilder();
                // Events are written as "name|color" cells in rows of as many cells as there are
                // fields, each row prefixed with "#". With 3 fields and 4 events the rows are
                // "#a|c1;b|c2;c|c3" and "#d|c4;;", the last one padded to 3 cells.
                if(events != null && events.size() > 0) {
                    int i = 0;
                    strBuilder.append("#");
                    //для каждого события
                    for (Event event : events) {
                        //добавим название и цвет через |
                        strBuilder.append(event.name).append("|").append(event.color).append(";");
                        //и увеличим счетчик выведенных полей
                        i = i + 1;
                        //если достигнут конец списка полей, то начинаем новую строку
                        if (i >= fields.size()) {
                            //проверим длину
                            if (strBuilder.length() > 0) {
                                strBuilder.setLength(strBuilder.length() - 1);
                            }
                            //запишем
                            outputStream.write(strBuilder.toString());
                            // The next row starts with the newline that ends the row just written,
                            // which is why that row is not followed by newLine().
                            strBuilder = new StringBuilder("\n#");
                            i = 0;
                        }
                    }
                    //дополним строку разделителями до количества полей
                    while (i != 0) {
                        strBuilder.append(";");
                        i++;
                        if (i >= fields.size()) i = 0;
                    }
                    //проверим длину
                    //после полной строки событий остался лишь "\n#" - его не пишем
                    if (strBuilder.toString().equals("\n#")) {
                        // When the events exactly filled the last row, only "\n#" is left, and an
                        // empty string is written instead.
                        strBuilder.setLength(0);
                    } else if (strBuilder.length() > 0) {
                        strBuilder.setLength(strBuilder.length() - 1);
                    }
                    //записываем в файл
                    outputStream.write(strBuilder.toString());
                    outputStream.newLine();
                    strBuilder = new StringBuilder();
                }
            }
            //теперь явно выводим массив данных
            for (ClientCard client : clientsBase) {
                //если не удален
                if (client.position >= 0) {
                    // One cell per field for each non-deleted card. The value at index i belongs
                    // to field i, so every card must hold at least as many values as there are
                    // fields.
                    for (int i = 0; i < fields.size(); i++) {
                        switch (fields.get(i).fieldType) {
                            case StaticFields.TYPE_DATE:
                                if(!client.dataArray.get(i).isEmpty()) {
                                    cellValue = getDateString(client.dataArray.get(i));
                                } else {
                                    cellValue = "";
                                }
                                break;
                            case StaticFields.TYPE_EVENT:
                                if(!client.dataArray.get(i).isEmpty()) {
                                    int key;
                                    try{
                                        // An event value is a bit mask: bit n selects the n-th
                                        // event in the list. For example, key 5 (binary 101) lists
                                        // events 0 and 2, joined by ", ". Text that does not parse
                                        // counts as 0, which gives an empty cell.
                                        key = Integer.parseInt(client.dataArray.get(i));
                                    } catch (NumberFormatException e) {
                                        key = 0;
                                    }
                                    int a = 1;
                                    outStringBuilder = new StringBuilder();
                                    for(Event event: events){
                                        if ((key & a) != 0) {
                                            outStringBuilder.append(event.name).append(", ");
                                        }
                                        a = a<<1;
                                    }
                                    if (outStringBuilder.length() > 0) {
                                        outStringBuilder.setLength(outStringBuilder.length() - 2);
                                        cellValue = outStringBuilder.toString();
                                    } else cellValue = "";
                                } else {
                                    cellValue = "";
                                }
                                break;
                            // Newlines in text fields are replaced by the marker "=Line=", so each
                            // card stays on one CSV row.
                            case StaticFields.TYPE_TEXT:
                                //заменим каретку на текст для выноса в одну строку
                                cellValue = client.dataArray.get(i).replaceAll("\\n", "=Line=");
                                break;
                            default:
                                cellValue = client.dataArray.get(i);
                                break;
                        }
                        strBuilder.append(cellValue);
                        strBuilder.append(";");
                    }
                    //проверим длину
                    if (strBuilder.length() > 0) {
                        strBuilder.setLength(strBuilder.length() - 1);
                    }
                    //запишем
                    outputStream.write(strBuilder.toString());
                    outputStream.newLine();
                    strBuilder = new StringBuilder();
                }
            }

            //закрываем файл
            outputStream.flush();
            outputStream.close();

            return filePath;
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

            return null;
        }
    }



    //---------запись в базу---------
    private boolean baseSave(String baseName, int saveParam){

        // Must be rebuilt before any card line is written, because getDataToString reads one flag
        // per value.
        isTextField = new boolean[fields.size()];
        int indexJ = 0;
        for(Field field : fields){
            isTextField[indexJ] = field.fieldType.equals(StaticFields.TYPE_TEXT);
            indexJ++;
        }

        File base;
        int k = 0;          //счетчик для ключа шифрования
        boolean codeFlag;
        FileOutputStream outputStream;
        StringBuilder dataStr;

        int i;
        int binLength = clientsBase.size();
        // The header count always matches the number of cards being written, so a reload passes
        // the count check unless maxClient is lower.
        numClientsInBase = binLength;
        Random rand = new Random();

        //сделать ключ для шифрования
        byte[] binKey = new byte[CODE_LENGTH];
        // A new random key is made on every save, but it is written out only for backups.
        rand.nextBytes(binKey);
        //сменить знак на бит если менее 0
        for(int j = 0; j < CODE_LENGTH; j++){
            if (binKey[j] < 0){
                // Flipping all bits of a negative byte gives a value in 0..127. For example, -3
                // (0xFD) becomes 0x02, so each key byte is non-negative.
                binKey[j] = (byte) (binKey[j] ^ 0xFFFFFFFF);
            }
        }

        try {
            switch (saveParam) {

                case StaticFields.TYPE_BASE_NORM:
                    base = new File(StaticFields.internalFolder, baseName + StaticFields.EXT_FILE_CLIENT_BASE);
                    outputStream = new FileOutputStream(base);
                    codeFlag = false;
                    break;

                case StaticFields.TYPE_BASE_AUTO_BACKUP:
                    base = new File(StaticFields.internalFolder, baseName + StaticFields.EXT_FILE_AUTO_BACKUP);
                    outputStream = new FileOutputStream(base);
                    codeFlag = false;
                    break;

                case StaticFields.TYPE_BASE_BACKUP:
                    // Backups go to the backup folder, which is created if missing. The name line
                    // and the raw key are written unencoded before the encoded body.
                    if (mkFolder(StaticFields.backupFolder)) {
                        base = new File(StaticFields.backupFolder, baseName + StaticFields.EXT_FILE_BACKUP);
                        outputStream = new FileOutputStream(base);
                        dataStr = new StringBuilder(StaticFields.BACKUP_START_STRING + baseName + "\n");
                        outputStream.write(dataStr.toString().getBytes());
                        //выведем ключ каким образом проводилось шифрование в виде байт
                        outputStream.write(binKey);
                        codeFlag = true;
                    } else {
                        return false;
                    }
                    break;

                default:
                    return false;
            }

            //выводим информацию о базе и разделитель в файл
            dataStr = new StringBuilder("Base=" + baseName + "\n" +
                    "createdTime=|" + createdTime + "|\n" +
                    "numClientsInBase=|" + numClientsInBase + "|\n" +
                    "maxClient=|" + maxClient + "|\n");

            //выводим поля
            if (fields != null) {
                // The header is written as "Base=" with the name, then the three counters as
                // "tag|value|", then one "field=|type|name|" line per field and one
                // "event=|color|name|" line per event. stringDecode reads these back through the
                // same tags.
                for (Field field: fields){
                    dataStr.append(FIELD).append("|").append(field.fieldType).append("|").append(field.fieldName).append("|").append("\n");
                }
            }

            //выводим события, если они есть
            if (events != null) {
                for(Event eventSave : events){
                    dataStr.append(EVENT).append("|").append(eventSave.color).append("|").append(eventSave.name).append("|").append("\n");
                }
            }

            //выводим в файл
            //проверка на шифрование
            if(codeFlag) {
                // Header bytes are XORed with the key starting at position 0. k is not reset
                // afterwards, so the card lines continue the same key cycle, matching the single
                // running key index in the loaders.
                byte[] bytesStr = dataStr.toString().getBytes();
                byte charByte;
                k = 0;
                for(int j = 0; j < bytesStr.length; j++){
                    charByte = bytesStr[j];
                    charByte = (byte) (charByte ^ binKey[k]);
                    bytesStr[j] = charByte;
                    k++;
                    if(k >= CODE_LENGTH) k = 0;
                }
                outputStream.write(bytesStr);
            }else{
                outputStream.write(dataStr.toString().getBytes());
            }

            //теперь выводим в файл массив данных
            for(i = 0; i < binLength; i++){
                //получить строку с данными
                dataStr = new StringBuilder(getDataToString(i) + "\n");
                //выводим строку в файл с шифрованием, ключ продолжается с прежней позиции
                if(codeFlag){
                    // Each card line continues the key from where the previous bytes stopped.
                    byte[] bytesStr = dataStr.toString().getBytes();
                    byte charByte;
                    for(int j = 0; j < bytesStr.length; j++){
                        charByte = bytesStr[j];
                        charByte = (byte) (charByte ^ binKey[k]);
                        bytesStr[j] = charByte;
                        k++;
                        if (k >= CODE_LENGTH) k = 0;
                    }
                    outputStream.write(bytesStr);
                } else {
                    outputStream.write(dataStr.toString().getBytes());
                }
            }

            //закрываем файл
            outputStream.close();

            return true;
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();

            return false;
        }
    }

    //обратное преобразование данных карты в массив строк
    String[] getDataStringArray(int currentCard){
        // Copies the card's values into a fresh array of the field count. A card with fewer values
        // leaves null slots at the end.
        String[] arrayStr = new String[fields.size()];
        int i = 0;
        for(String s: clientsBase.get(currentCard).dataArray){
            arrayStr[i] = s;
            i++;
        }

        return arrayStr;
    }

    //добавление строки существующей базе
    void addCard(String[] dataStringArr){
        //добавить к базе массив массивов
        ArrayList<String> cardData = new ArrayList<>();
        Collections.addAll(cardData, dataStringArr);

        // The id comes from the counter after it is raised, so ids are never reused even after
        // deletions. The card's position is the index it gets at the end of the list.
        maxClient++;
        clientsBase.add(new ClientCard(maxClient, cardData, clientsBase.size()));
    }

    //сохранить изменения на месте текущей строки в массив
    void setCard(int currentCard, String[] dataStringArr){
        //добавить к базе массив массивов
        ArrayList<String> cardData = new ArrayList<>();
        Collections.addAll(cardData, dataStringArr);

        // The replacement keeps the old card id and the same position; only the values change.
        clientsBase.set(currentCard, new ClientCard(clientsBase.get(currentCard).cardId, cardData, currentCard));
    }

    //работа с базой - загрузить информцию о базе
    String getBaseInfo(){

        // The deleted count is maxClient minus the live card count. This holds because ids come
        // from the ever-growing maxClient counter.
        return context.getResources().getString(R.string.name_of_base) + "\n" +
                baseName + "\n" + "\n" +
                context.getResources().getString(R.string.created_date) + "\n" +
                getStringDate(createdTime) + "\n" + "\n" +
                context.getResources().getString(R.string.last_mod_date) + "\n" +
                getStringDate(lastModTime) + "\n" + "\n" +
                context.getResources().getString(R.string.number_of_fields) + " " + fields.size() + "\n" + "\n" +
                context.getResources().getString(R.string.number_of_records) + " " + clientsBase.size() + "\n" +
                context.getResources().getString(R.string.number_of_deleted_records) + " " + (maxClient - clientsBase.size());
    }

    //проверка формата даты и преобразование в строку
    @SuppressWarnings("SpellCheckingInspection")
    String getDateString(String bdtString){ //принимает в формате "-1/03/02/5/13"
        //извлечь компоненты даты
        StringBuilder outStringBuilder;
        // Parts are day/month/year/hour/minute separated by "/". For example, "12/3/2020/9/5"
        // gives "12 " plus the month name from MonthNames[2], then "2020 (9:05)". In the
        // "-1/03/02/5/13" example the day is dropped, so the month comes from MonthName[2],
        // followed by "02 (5:13)".
        StringBuilder nameMonth = new StringBuilder();		//это название месяца, если есть *** или нет -> __
        StringBuilder yearStringBuilder = new StringBuilder();

        //если меняем простой разделитель /, то меняем здесь
        String[] dateStr = bdtString.split("/", -1);
        //проверка дня (dateStr[0])
        int day = 0;
        if(dateStr.length > 0) {
            try {
                // A day that does not parse or is 0 or below is left out. The original text is
                // used when it is kept, so "03" stays "03".
                day = Integer.parseInt(dateStr[0]);
            } catch (NumberFormatException e) {
                day = 0;
            }
            outStringBuilder = new StringBuilder();
            if (day > 0) {
                outStringBuilder.append(dateStr[0]).append(" ");
            }
        } else outStringBuilder = new StringBuilder();
        //проверка здесь месяца (dateStr[1])
        int month = 0;
        // A month outside 1..12 is shown as " __ " only when a day was printed; otherwise it is
        // left out silently.
        if(dateStr.length > 1) {
            try {
                month = Integer.parseInt(dateStr[1]);
            } catch (NumberFormatException e) {
                month = 0;
            }
            //проверка
            if (month > 0 && month <= 12) {
                //проверяем есть ли инфа по дню
                if (outStringBuilder.toString().isEmpty()) {
                    //если дня нет, то использовать название месяца в именительном падеже
                    nameMonth.append(context.getResources().getStringArray(R.array.MonthName)[month - 1]).append(" ");
                } else {
                    //если день есть, то использовать название месяца в родительном падеже
                    nameMonth.append(context.getResources().getStringArray(R.array.MonthNames)[month - 1]).append(" ");
                }
            } else if(!outStringBuilder.toString().isEmpty()) {
                nameMonth.append(" __ ");
            }
            outStringBuilder.append(nameMonth.toString());
        }
        //проверка года (dateStr[2])
        int year = -1;
        if(dateStr.length > 2) {
            try {
                year = Integer.parseInt(dateStr[2]);
            } catch (NumberFormatException e) {
                year = -1;
            }
            // Year 0 and above is kept as written; text that does not parse becomes -1 and is
            // dropped.
            if (year >= 0) {
                yearStringBuilder.append(dateStr[2]).append(" ");
            }
            outStringBuilder.append(yearStringBuilder.toString());
        }

        //проверка часов (dateStr[3])
        int hour = -1;
        if(dateStr.length > 3) {
            try {
                hour = Integer.parseInt(dateStr[3]);
            } catch (NumberFormatException e) {hour = -1;}
            // An hour in 0..23 opens "(hour:". The minute part below closes the bracket.
            if (hour < 0 || hour >= 24) {
                //если часы ошибочны, то часы не выводим
            } else {
                //добавляем в строку часы
                outStringBuilder.append("(").append(dateStr[3]).append(":");
            }

            //проверка минут (dateStr[4])
            if (dateStr.length > 4) {
                // Minutes 0..9 are padded to two digits, for example 5 becomes "05)". When the
                // hour was valid but the minute is invalid, "00)" is written so the bracket still
                // closes.
                int min = -1;
                try {
                    min = Integer.parseInt(dateStr[4]);
                } catch (NumberFormatException e) {
                    min = -1;
                }
                StringBuilder minStringBuilder = new StringBuilder();
                //проверка минут
                if (min >= 0 && min < 10) {
                    minStringBuilder.append("0").append(min).append(")");
                }
                if (min > 9 && min < 60) {
                    minStringBuilder.append(min).append(")");
                }
                //если часы были выбраны, то нужно закрыть часы даже если минуты не выбраны
                if (minStringBuilder.toString().isEmpty() && hour >= 0 && hour < 24) {
                    minStringBuilder.append("00)");
                }
                outStringBuilder.append(minStringBuilder.toString());
            } else if(hour >= 0 && hour < 24) {
                // With a valid hour and no minute part at all, the time is shown as "hour:00)".
                outStringBuilder.append("00)");
            }
        }
        return outStringBuilder.toString();
    }

    //вывод значений данных одного клиента в формате строки
    private String getCardString(ClientCard card, String dividerWrite){
        // Builds "name: value" lines only for non-empty values, so empty fields leave no line.
        // Text values start on their own line, dates go through getDateString, and events list
        // their names.
        StringBuilder textoStr = new StringBuilder();

            for (int i = 0; i < fields.size(); i++) {
                StringBuilder tempOut = new StringBuilder();
                //если значение не пустое, то добавить наименование поля
                if (!card.dataArray.get(i).equals("")) {
                    //если ТЕКСТ, то ставим перенос строки
                    String strToAdd;
                    switch (fields.get(i).fieldType) {
                        case StaticFields.TYPE_TEXT:
                            strToAdd = fields.get(i).fieldName + ":" + "\n" +
                                    card.dataArray.get(i) + "\n";
                            break;
                        case StaticFields.TYPE_DATE:
                            strToAdd = fields.get(i).fieldName + ": " +
                                    getDateString(card.dataArray.get(i)) + "\n"; //поле
                            break;
                        case StaticFields.TYPE_EVENT:{
                            // The same bit-mask reading as the CSV export, but the names are
                            // joined by dividerWrite. The value must parse as an int, otherwise
                            // the export that called this method fails and shows the error.
                            int key = Integer.parseInt(card.dataArray.get(i));
                            int a = 1;
                            int j = 0;
                            for(Event eventCard: events){
                                if((key & a) != 0){
                                    tempOut.append(eventCard.name);
                                    j = tempOut.length();
                                    tempOut.append(dividerWrite);
                                }
                                a = a<<1;
                            }
                            // j marks the end of the last name before its divider, so cutting from
                            // j removes only the trailing divider. If no bit matched, j stays 0
                            // and nothing is cut.
                            if(j != 0) tempOut.delete(j, tempOut.length());
                            strToAdd = fields.get(i).fieldName + ": " + tempOut.toString() + "\n";
                            break;
                        }
                        case StaticFields.TYPE_NAME:
                            strToAdd = fields.get(i).fieldName + ": " +
                                    card.dataArray.get(i) + "\n";
                            break;
                        default:
                            strToAdd = fields.get(i).fieldName + ": " +
                                    card.dataArray.get(i) + "\n";
                            break;
                    }
                    textoStr.append(strToAdd);
                }
            }

        return textoStr.toString();
    }

    //ОБРАБОТЧИК СТРОК ПРИ ЗАГРУЗКЕ БАЗЫ
    private int stringDecode(String str_load, boolean onlySpace){
        String[] arr_stroka;
        int errorCode = 0;  //1 - ошибка номера карты, 2 - ошибка количества полей, 3 - обе

        // Header lines look like "tag|value|..."; splitting with -1 keeps empty parts, so
        // "field=||" still yields an empty name at index 2.
        if(isBaseInfo){
            arr_stroka = str_load.split("\\|", -1);
            // A line without "|", such as "Base=name", is replaced by two empty parts, so it falls
            // to the default branch and is skipped without error.
            if(arr_stroka.length < 2) {
                arr_stroka = new String[2];
                arr_stroka[0] = "";
                arr_stroka[1] = "";
            }

            switch (arr_stroka[0]) {

                case CREATED_TIME:
                    try {
                        createdTime = Long.parseLong(arr_stroka[1]);
                    } catch (NumberFormatException e) {
                        createdTime = System.currentTimeMillis();
                        return 8; //8 - createdTime error
                    }
                    break;

                case NUM_CLIENTS_IN_BASE:
                    try {
                        numClientsInBase = Integer.parseInt(arr_stroka[1]);
                    } catch (NumberFormatException e) {
                        numClientsInBase = -1;
                        return ERROR_NUM_CLIENTS;
                    }
                    break;

                case MAX_CLIENT:
                    try {
                        maxClient = Integer.parseInt(arr_stroka[1]);
                    } catch (NumberFormatException e) {
                        maxClient = -1;
                        return ERROR_NUM_CLIENTS;
                    }
                    break;

                case FIELD:
                    if(arr_stroka.length > 2) {
                        // The new field's index is the number of fields read so far, so fields
                        // keep file order. Field 1 of the line is the type and field 2 is the
                        // name.
                        fields.add(new Field(fields.size(), arr_stroka[2], arr_stroka[1]));
                    } else {
                        fields.add(new Field(fields.size(), "", arr_stroka[1]));
                        return 4; //4 - пустое имя поля
                    }
                    break;

                case EVENT:
                    if(arr_stroka.length > 2) {
                        try {
                            // A colour that does not parse still adds the event with black, so
                            // later event bit positions keep their places. The load then stops
                            // with error 6.
                            events.add(new Event(arr_stroka[2], Integer.parseInt(arr_stroka[1])));
                        } catch (NumberFormatException e) {
                            events.add(new Event(arr_stroka[2], Color.BLACK));
                            return 6; //6 - color error
                        }
                    } else {
                        try {
                            events.add(new Event("", Integer.parseInt(arr_stroka[1])));
                        } catch (NumberFormatException e) {
                            events.add(new Event("", Color.BLACK));
                            return 6; //6 - color error
                        }
                    }
                    break;

                default:
                    // The first card line ends the header. It is not stored yet, because a card
                    // may continue over "newLine=" lines; it waits in addStr until the next card
                    // line or the final flush.
                    if(arr_stroka[0].startsWith(NEW_CARD)) {
                        //если нужна только заглушка с полями, то это нормальный конец загрузки
                        if (onlySpace) return BASE_NORM_EXIT;
                        isBaseInfo = false;
                        addStr = new StringBuilder(str_load);
                        return STRING_NORM_EXIT;
                    } else {
                        return STRING_NORM_EXIT;  //ошибка не возвращается
                    }
            }//case

            //ошибок по тэгу нет
            return STRING_NORM_EXIT;
        } else {
            //ЧТЕНИЕ МАССИВОВ
            if (str_load.startsWith(NEW_LINE)) { //если тэг новой строки
                // A continuation line of a text value: "newLine=" (8 characters) is dropped and
                // the rest is joined to the card with the newline that saving had split off.
                addStr.append("\n").append(str_load.substring(8));
            }
            //сохраняем строку в массивчик
            if (str_load.startsWith(NEW_CARD)) {       //если тэг дальше
                // A new card line means the buffered card is complete. Split without -1 drops
                // trailing empty parts, but the closing cardId keeps empty values in the middle.
                arr_stroka = addStr.toString().trim().split("\\|");
                //добавить к базе массив массивов
                Collections.addAll(dataArray, arr_stroka);
                //проверить количество строк
                if (dataArray.size() > 2) {
                    // The first part is the "card_" tag with its index and the last part is the
                    // card id, so at least three parts are needed. For example, "card_0|Ann||7|"
                    // gives tag, "Ann", "", "7", leaving two values and id 7.
                    dataArray.remove(0);
                    int key;
                    try {    //последнее значение
                        key = Integer.parseInt(dataArray.get(dataArray.size() - 1));
                    } catch (NumberFormatException e) {
                        key = -1;
                        errorCode = 1;
                    }
                    // Once the id is removed, only field values remain, and their count is checked
                    // against the fields read from the header.
                    dataArray.remove(dataArray.size() - 1);
                    //добавить строку
                    clientsBase.add(new ClientCard(key, dataArray, clientsBase.size()));

                    //если количество полей не равно количеству значений карты, то показать ошибку
                    if (dataArray.size() != fields.size())
                        errorCode += 2;

                    //сбрасываем dataArray и строку
                    addStr = new StringBuilder(str_load);
                    dataArray = new ArrayList<>();
                    // The flags are mapped to error indexes: a bad id alone gives 5, a value count
                    // mismatch alone gives 1, and both give 2. The card is stored in every case
                    // before the code is returned.
                    switch (errorCode) {
                        case 1:
                            return ERROR_NUM_CLIENTS;
                        case 2:
                            return 1;
                        case 3:
                            return 2;
                        default:
                            return STRING_NORM_EXIT;
                    }
                } else {
                    //если строка не полная
                    addStr = new StringBuilder(str_load);
                    dataArray = new ArrayList<>();
                    // Two parts or fewer mean there was no value between the tag and the id. The
                    // card is dropped, the current line starts the next card, and error 3 is
                    // returned.
                    return 3; //3 - short line array error
                }
            }
        }

        return STRING_NORM_EXIT;
    }

    //создаем папку если ее не существует
    private boolean mkFolder(File backFolder){
        //проверить папку если есть, то создавать не нужно
        if(backFolder.exists() && backFolder.isDirectory()){

            // An existing directory needs no work. A path missing on disk is created with mkdir,
            // which makes only the last level.
            return true;
            //если не существует, то создать
        } else {
            if(!backFolder.exists()){
                if(!backFolder.mkdir()) {
                    //если не удается, то ошибка
                    Toast.makeText(context, context.getResources().getString(R.string.mk_dir_error), Toast.LENGTH_LONG).show();

                    return false;
                }
            }
        }

        return true;
    }

    //получить дату и время в виде строки с названием месяца и минутами
    private String getStringDate(long dateLong){
        // Formats an epoch time for the info block as "(day month year   hour:minutes)", using the
        // MonthNames array.
        GregorianCalendar now = new GregorianCalendar();
        now.setTimeInMillis(dateLong);

        //выводим дату и время
        String dateString;
        String[] monthNames = context.getResources().getStringArray(R.array.MonthNames);
        int min = now.get(Calendar.MINUTE);
        // Only the minutes are padded: 14:5 becomes "14:05", while hours stay unpadded.
        if(min < 10){
            dateString = "(" + now.get(Calendar.DAY_OF_MONTH) + " " +
                    monthNames[now.get(Calendar.MONTH)] + " " +
                    now.get(Calendar.YEAR) + "   " +
                    now.get(Calendar.HOUR_OF_DAY) + ":"+ "0" + min + ")";
        } else {
            dateString = "(" + now.get(Calendar.DAY_OF_MONTH) + " " +
                    monthNames[now.get(Calendar.MONTH)] + " " +
                    now.get(Calendar.YEAR) + "   " +
                    now.get(Calendar.HOUR_OF_DAY) + ":"+ min + ")";
        }

        return dateString;
    }

    //преобразование данных карты в строку
    private String getDataToString(int currentCard){
        // Produces "card_<index>|value|...|cardId|". The index here is the card's list position at
        // save time, while the id is the card's own counter value.
        StringBuilder newDataToString = new StringBuilder(NEW_CARD + currentCard + "|");

        String newStr;
        int indexJ = 0;
        for (String str: clientsBase.get(currentCard).dataArray) {
            // A newline inside a text value becomes newline plus "newLine=", so the continuation
            // lands on its own line carrying the tag stringDecode looks for. For example, "a\nb"
            // is written as "a" followed by a line "newLine=b".
            if(isTextField[indexJ]) newStr = str.replaceAll("\n", "\n" + NEW_LINE);
            else newStr = str;
            newDataToString.append(newStr).append("|");
            indexJ++;
        }

        // The trailing "|" after the id keeps the id as a separate last part when the line is
        // split on load.
        return newDataToString.toString() + clientsBase.get(currentCard).cardId + "|";
    }

    //инициализация перед загрузкой
    private void loadInit(){

        // Header mode is switched back on, so the next decoded lines are read as base info rather
        // than card data.
        lastModTime = 0;
        isBaseInfo = true;
        clientsBase = new ArrayList<>();
        fields = new ArrayList<>();
        events = new ArrayList<>();
        addStr = new StringBuilder();
        dataArray = new ArrayList<>();
    }

    //скопировать файл в другую папку
    @SuppressWarnings({"IOStreamConstructor", "ResultOfMethodCallIgnored"})
    private File copyFileToFolder(File sourceFile, File destinationFile){
        // Returns the written file, or null when the source is missing or copying fails.
        // saveAutoBackup relies on null to fall back to a direct save.
        if (sourceFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(sourceFile);
                // A directory target receives a file with the source's name inside it; any other
                // target path is overwritten.
                if (destinationFile.isDirectory())
                    destinationFile = new File(destinationFile, sourceFile.getName());
                FileOutputStream out = new FileOutputStream(destinationFile);
                // Transfer bytes from in to out
                byte[] buf = new byte[2048];
                int len;
                // Copies in 2048-byte chunks until read returns no more bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                return destinationFile;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else
            return null;
    }
}
