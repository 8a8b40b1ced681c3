/*
 * Lets the user rename a client base, rename its fields and edit its events, then writes those
 * edits into every client card. onCreate loads or creates the base through BaseWork and copies its
 * fields and events into working lists. Row clicks, the base-name label and the events link open
 * pop-up activities, and onActivityResult applies what they return while setting three change
 * flags. On leaving, saveFieldsChangeInBase first remaps event bit values, then rebuilds each
 * client's data in the new field order and saves. ParamWork.confirmSave decides whether leaving
 * asks first or saves silently.
 */
package com.alex.clientcard;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ActivitySetFields extends AppCompatActivity{
    private Intent intentBackToCardList;
    private BaseWork bw;
    private ParamWork pw;
    /**
     * Working copy of the field list in display order. Each Field's fieldId is the column it reads
     * from in the clients' dataArray before saving; an id at or past the old field count marks a
     * column with no stored data.
     */
    private ArrayList<Field> fieldsArray;
    private String baseName, newBaseName;
    private ListView listViewSetFields;
    private BaseAdapter adapter;
    /**
     * Index of the row drawn expanded with its edit link; -1 means every row is collapsed.
     */
    private int numberCurrentField = -1;
    /**
     * isChange covers field names and layout, isChangeName the base name, isChangeEvents the event
     * list; if any is true, leaving either saves or asks.
     */
    private boolean isChange, isChangeName, isChangeEvents;
    private TextView textViewBaseName;
    private boolean isNewBase = false;
    /**
     * Working copy of the events; its order sets the bit position of each event in stored event
     * values, which changeEvent relies on.
     */
    private ArrayList<Event> setEventsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_fields);
        intentBackToCardList = new Intent();
        textViewBaseName = findViewById(R.id.textViewBaseName);
        ImageButton imageButtonSetFieldSave = findViewById(R.id.imageButtonSetFieldSave);
        isChange = false;
        isChangeName = false;
        isChangeEvents = false;
        //загрузка остальной информации
        bw = new BaseWork(getApplicationContext());
        baseName = getIntent().getStringExtra("setFieldsBaseName"); //получение имени базы откуда вызвана активность
        // An empty or missing name means a new base; isChange is set so the new base is saved on
        // exit even if nothing else is edited.
        if(baseName == null || baseName.equals("")) { //Если это новая база
            bw.newBase();
            baseName = bw.baseName;
            isChange = true;
            isNewBase = true;
        }else{ //иначе подгрузка базы
            String errorLoad = bw.loadBase(baseName);
            if(!errorLoad.equals("")) { //if base not load message pop up
                Intent intent = new Intent(getApplicationContext(),ActivityMessagePopUp.class);
                intent.putExtra(StaticFields.MESSAGE_POP_UP_TITLE,getResources().getString(R.string.error_base_load)+"\n"+errorLoad);
                intent.putExtra(StaticFields.MESSAGE_POP_UP_INFO,getResources().getString(R.string.error_base_load_restore));
                startActivity(intent);
                finish();
            }
        }
        pw = new ParamWork(getApplicationContext());
        pw.loadParam();
        // The explicit save button is only usable in confirm-save mode; otherwise leaving saves by
        // itself.
        if(pw.confirmSave){
            imageButtonSetFieldSave.setEnabled(true);
            imageButtonSetFieldSave.setVisibility(View.VISIBLE);
        }else{
            imageButtonSetFieldSave.setEnabled(false);
            imageButtonSetFieldSave.setVisibility(View.INVISIBLE);
        }
        newBaseName = baseName;
        fieldsArray = new ArrayList<>();
        // addAll copies references, so fieldsArray and bw.fields hold the same Field objects and a
        // rename made here is seen through bw.fields before saving.
        fieldsArray.addAll(bw.fields);
        setEventsArray = new ArrayList<>();
        setEventsArray.addAll(bw.events);
        //создание листа
        listViewSetFields= findViewById(R.id.listViewSetField);
        numberCurrentField = -1;
        adapter = new AdapterFields(); //создание нового адаптера
        listViewSetFields.setAdapter(adapter); //назначить адаптер листу
        textViewBaseName.setText(baseName);
        // Saves the scroll state, marks the clicked row and rebuilds the adapter so that row is
        // drawn expanded, then restores the scroll state so the list does not jump back to the
        // top.
        listViewSetFields.setOnItemClickListener((parent, view, position, id) -> {
            Parcelable state = listViewSetFields.onSaveInstanceState();
            numberCurrentField = position;
            adapter = new AdapterFields(); //создание нового адаптера
            listViewSetFields.setAdapter(adapter); //назначить адаптер листу
            listViewSetFields.onRestoreInstanceState(state);
        });
    }

    /**
     * Draws each field as either a collapsed name/type row or, for numberCurrentField, an expanded
     * row with a click target that opens the name editor.
     */
    class AdapterFields extends BaseAdapter {
        @Override
        public int getCount() {
            return fieldsArray.size();
        }

        @Override
        public Object getItem(int position) {
            return fieldsArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are reused, so both branches below set the visibility of both layouts;
            // otherwise a reused row could keep the previous row's expanded state.
            if (view == null) {
                view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.adapter_set_fields, parent, false);
            }
            TextView textViewNameField, textViewTypeField, textViewNameClick, textViewTypeClick;
            LinearLayout layoutViewView, layoutViewClick, layoutViewClickAll;
            layoutViewView = view.findViewById(R.id.layoutViewView);
            layoutViewClickAll = view.findViewById(R.id.layoutViewClickAll);
            if(position==numberCurrentField){
                layoutViewClick = view.findViewById(R.id.layoutViewClick);
                textViewNameClick = view.findViewById(R.id.textViewNameClick);
                textViewTypeClick = view.findViewById(R.id.textViewTypeClick);
                textViewNameClick.setText(fieldsArray.get(position).fieldName);
                textViewTypeClick.setText(StaticFields.getLangTypeString(fieldsArray.get(position).fieldType));
                layoutViewClickAll.setVisibility(View.VISIBLE);
                layoutViewView.setVisibility(View.GONE);
                // Counts how many clients hold a non-empty value in this field and passes that to
                // the editor; for example values "a", "" and "b" give 2.
                layoutViewClick.setOnClickListener(v -> {
                    int currentFieldNumber = fieldsArray.get(numberCurrentField).fieldId;
                    int numberNotEmpty = 0;
                    // A fieldId at or past the old field count has no column in client data yet,
                    // so the count stays 0.
                    if(currentFieldNumber < bw.fields.size()){
                        int clientNumber=bw.clientsBase.size();
                        for(int j = 0; j < clientNumber;j++){ // обработка всей базы
                            if(!bw.clientsBase.get(j).dataArray.get(currentFieldNumber).equals("")){ //если поле не пустое
                                numberNotEmpty++;
                            }
                        }
                    }
                    Intent intent = new Intent(getApplicationContext(), ActivityPopUp.class);
                    intent.putExtra(StaticFields.POP_UP_TYPE_WORK,StaticFields.EDIT_NAME_TYPE);
                    intent.putExtra(StaticFields.POP_UP_FIELD_NAME,fieldsArray.get(numberCurrentField).fieldName);
                    intent.putExtra(StaticFields.POP_UP_FIELD_TYPE,fieldsArray.get(numberCurrentField).fieldType);
                    intent.putExtra(StaticFields.POP_UP_NOT_EMPTY_NUMBER,numberNotEmpty);
                    // The result comes back in onActivityResult under EDIT_NAME_TYPE and is
                    // applied to fieldsArray[numberCurrentField].
                    startActivityForResult(intent, StaticFields.EDIT_NAME_TYPE);
                });
            }else {
                textViewNameField = view.findViewById(R.id.textViewNameField);
                textViewTypeField = view.findViewById(R.id.textViewTypeField);
                textViewNameField.setText(fieldsArray.get(position).fieldName);
                textViewTypeField.setText(StaticFields.getLangTypeString(fieldsArray.get(position).fieldType));
                layoutViewClickAll.setVisibility(View.GONE);
                layoutViewView.setVisibility(View.VISIBLE);
            }
            return  view;
        }
    }

    /**
     * Treats str as a decimal bit set in which bit k stands for event k in arr order. An empty str
     * counts as 0, and a non-numeric str makes parseInt throw. Only bits whose event is not
     * deleted are kept, each moved down past the deleted events before it, since those leave the
     * event list; bits at or above arr.length are always dropped. For example, str "13" (1101)
     * with arr {true,false,false,false} gives "6" (110). A result of 0 returns "" rather than "0".
     */
    private String changeEvent(String str, boolean[] arr){ // метод изменения event
        int code, mask, newMask = 0x01, res = 0;
        code = (!str.equals(""))? Integer.parseInt(str) : 0;
        mask = 0x01;
        for(boolean del : arr){ //перебираем весь массив с событиями
            if(!del) { //не удалено - включаем в маску на новом месте
                if((code&mask) != 0) res = res|newMask;
                newMask = newMask<<1;
            }
            mask = mask<<1;
        }
        return (res == 0)?"":String.valueOf(res);
    }

    /**
     * Applies the working edits to bw and saves it. The event step runs first, while bw.fields and
     * each dataArray still share the old column layout; the field step then rebuilds the columns.
     */
    private void saveFieldsChangeInBase(){
        if(isChangeEvents){ // если шла переклассификация событий
            boolean mustBeDeleted = false;
            // deletedEvents follows setEventsArray index for index, so entry k marks bit k in
            // stored event values.
            boolean[] deletedEvents = new boolean[setEventsArray.size()]; //массив удаления
            int index = 0;
            for(Event event : setEventsArray){
                if(event.isDeleted) { // если нужно удалить
                    mustBeDeleted = true; //поднимаем флаг
                    deletedEvents[index] = true; //заполняем массив удаления
                }else{
                    deletedEvents[index] = false;
                }
                index++;
            }
            if(mustBeDeleted){ //если нужно удалить, то преобразуем
                int clientNumber = bw.clientsBase.size(); //сколько клиентов
                for(int j = 0; j < clientNumber; j++){//пробегаем все базу
                    // Only columns whose type is TYPE_EVENT hold event bit values, so only those
                    // are rewritten.
                    for(int i = 0; i < bw.fields.size(); i++){// пробегаем все поля
                        if(bw.fields.get(i).fieldType.equals(StaticFields.TYPE_EVENT)){ // если поле событие
                            bw.clientsBase.get(j).dataArray.set(i, changeEvent(bw.clientsBase.get(j).dataArray.get(i),deletedEvents));
                        }
                    }
                }
                // The kept events stay in their old relative order, matching the bit positions
                // that changeEvent shifted down.
                bw.events = new ArrayList<>();
                for(Event event : setEventsArray){
                    if(!event.isDeleted){
                        bw.events.add(event);
                    }
                }

            }else {// если не нужно удалять, то просто меняем поля
                bw.events = new ArrayList<>();
                bw.events.addAll(setEventsArray);
            }
        }
        if(isChange) { // обработка изменения конфигурации полей
            int i, j;
            int clientNumber = bw.clientsBase.size();
            int fieldSizeNew = fieldsArray.size();
            int fieldSizeOld = bw.fields.size();
            // Each client's row is rebuilt in the new order by reading the old column named by
            // fieldId. For example, with 3 old fields and new ids {2, 0, 5}, the row becomes
            // [old[2], old[0], ""].
            for (i = 0; i < clientNumber; i++) {
                ArrayList<String> temp = new ArrayList<>(fieldSizeNew);
                for (j = 0; j < fieldSizeNew; j++) {
                    if(fieldsArray.get(j).fieldId<fieldSizeOld) temp.add(bw.clientsBase.get(i).dataArray.get(fieldsArray.get(j).fieldId));
                    else temp.add("");
                }
                // The card keeps its cardId but gets the rebuilt data and its list index i.
                bw.clientsBase.set(i, new ClientCard(bw.clientsBase.get(i).cardId, temp, i)); // изменение клиента в базе
            }
            // Fields are renumbered so each fieldId equals its new position, which the next remap
            // relies on; every "|" in a name becomes "/".
            bw.fields = new ArrayList<>(fieldSizeNew);
            for (i = 0; i < fieldSizeNew; i++) {
                bw.fields.add(new Field(i, fieldsArray.get(i).fieldName.replaceAll("\\|","/"), fieldsArray.get(i).fieldType)); //костыль рабочий
            }
        }
        if(isChange || isChangeEvents || isChangeName) { //если что-то изменилось, то сохраняем в память
            setResult(RESULT_OK,intentBackToCardList);
            intentBackToCardList.putExtra(StaticFields.CARD_LIST_BACK_BASE_NAME,newBaseName);
            // Only a new base takes the edited name here; for an existing base the new name
            // travels back only in the result intent.
            if(isNewBase) bw.baseName = newBaseName;
            bw.saveBase();
            // Records through ParamWork that a base has been changed.
            pw.saveIsChange(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String fieldName;
            switch (requestCode) { // возвращаемся с разных окон
                // A name equal to the loaded one does not count as a change.
                case StaticFields.BASE_NAME_EDIT:
                    newBaseName = data.getStringExtra(StaticFields.SET_FIELDS_BACK_BASE_NAME);
                    if(newBaseName == null) newBaseName = "";
                    if(!newBaseName.equals(baseName)) { //если имя базы изменилось
                        isChangeName = true;
                        textViewBaseName.setText(newBaseName); //поменяем имя на экране
                    }
                    break;
                case StaticFields.EDIT_NAME_TYPE:
                    fieldName = data.getStringExtra(StaticFields.SET_FIELDS_BACK_FIELD_NAME); //получим возвращённую строку
                    if(fieldName == null) fieldName = "";
                    // Relies on numberCurrentField still pointing at the row whose editor was
                    // opened.
                    if(!fieldName.equals(fieldsArray.get(numberCurrentField).fieldName)){ //если имя поля изменилось
                        fieldsArray.get(numberCurrentField).fieldName = fieldName; //поменяем имя в массиве
                        isChange = true;
                    }
                    adapter = new AdapterFields(); //создание нового адаптера
                    listViewSetFields.setAdapter(adapter); //назначить адаптер листу
                    break;
                case StaticFields.EDIT_EVENTS:
                    isChangeEvents = true;
                    String [] eventName = data.getStringArrayExtra(StaticFields.ADD_EVENT_ARRAY_NAME);
                    int [] eventColor = data.getIntArrayExtra(StaticFields.ADD_EVENT_ARRAY_COLOR);
                    boolean [] eventDeleted = data.getBooleanArrayExtra(StaticFields.ADD_EVENT_ARRAY_DELETED);
                    // Fills setEventsArray only when all three parallel arrays came back; they are
                    // read by the same index, so they are expected to have equal lengths.
                    if(eventName != null && eventColor != null & eventDeleted != null){ // если данные заполнены верно
                        int number = eventName.length;
                        setEventsArray = new ArrayList<>();
                        for(int i = 0; i < number; i++){
                            setEventsArray.add(new Event(eventName[i].replaceAll("\\|","/"),eventColor[i],eventDeleted[i]));
                        }
                        // Collapses the expanded row while rebuilding the list.
                        numberCurrentField = -1;
                        adapter = new AdapterFields(); //создание нового адаптера
                        listViewSetFields.setAdapter(adapter); //назначить адаптер листу
                    }
                    break;
                default:
                    break;
            }
            // Sets the result as soon as something has changed, so the card list gets the base
            // name however the screen closes; the "No" choice in saveDialog replaces it with
            // RESULT_CANCELED.
            if(isChange || isChangeEvents || isChangeName) { //то же самое, что при выходе
                setResult(RESULT_OK,intentBackToCardList);
                intentBackToCardList.putExtra(StaticFields.CARD_LIST_BACK_BASE_NAME,newBaseName);
            }
        }
    }

    /**
     * Asks before leaving: "Yes" saves and closes, "Cancel" stays on the screen, "No" closes
     * without saving. setCancelable(false) means only these buttons close the dialog.
     */
    private void saveDialog(){
        AlertDialog.Builder saveQuestion = new AlertDialog.Builder(this);
        saveQuestion.setTitle(getResources().getString(R.string.set_fields_exit_dialog));
        saveQuestion.setCancelable(false);
        saveQuestion.setPositiveButton(getResources().getString(R.string.yes), (dialogYes, which) -> {
            saveFieldsChangeInBase();
            finish();
        });
        saveQuestion.setNeutralButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel());
        saveQuestion.setNegativeButton(getResources().getString(R.string.no), (dialog, which) -> {
            setResult(RESULT_CANCELED, intentBackToCardList);
            finish();
        });
        saveQuestion.show();
    }

    @Override
    public void onBackPressed(){
        // With no changes the screen just closes; with changes it asks in confirm-save mode or
        // saves silently otherwise.
        if(isChange || isChangeName || isChangeEvents) {
            if (pw.confirmSave) {
                saveDialog();
            } else {
                saveFieldsChangeInBase();
                super.onBackPressed();
            }
        }else super.onBackPressed();
    }

    public void onClickSetField(View view) {
        switch (view.getId()) {
            case R.id.textViewBaseName :
                Intent intent = new Intent(getApplicationContext(), ActivityPopUp.class);
                intent.putExtra(StaticFields.POP_UP_TYPE_WORK, StaticFields.BASE_NAME_EDIT);
                intent.putExtra(StaticFields.POP_UP_BASE_NAME,baseName);
                startActivityForResult(intent, StaticFields.BASE_NAME_EDIT);
                break;
            case R.id.imageButtonSetFieldBack :
                if(isChange || isChangeName || isChangeEvents) {
                    if (pw.confirmSave) {
                        saveDialog();
                    } else {
                        saveFieldsChangeInBase();
                        finish();
                    }
                }else finish();
                break;
            case R.id.imageButtonSetFieldSave :
                saveFieldsChangeInBase();
                finish();
                break;
            // Sends the events as three arrays indexed alike; ActivityAddEvent returns them under
            // the same keys, which onActivityResult reads back in the same order.
            case R.id.textViewEditEvent :
                Intent intentEvents = new Intent(getApplicationContext(), ActivityAddEvent.class);
                String [] eventName = new String[setEventsArray.size()];
                int [] eventColor = new int[setEventsArray.size()];
                boolean [] eventDeleted = new boolean[setEventsArray.size()];
                int i = 0;
                for(Event ev : setEventsArray){
                    eventName[i] = ev.name;
                    eventColor[i] = ev.color;
                    eventDeleted[i] = ev.isDeleted;
                    i++;
                }
                intentEvents.putExtra(StaticFields.ADD_EVENT_ARRAY_NAME,eventName);
                intentEvents.putExtra(StaticFields.ADD_EVENT_ARRAY_COLOR,eventColor);
                intentEvents.putExtra(StaticFields.ADD_EVENT_ARRAY_DELETED,eventDeleted);
                intentEvents.putExtra(StaticFields.ADD_EVENT_BASE_NAME,baseName);
                startActivityForResult(intentEvents, StaticFields.EDIT_EVENTS);
                break;
        }
    }
}
