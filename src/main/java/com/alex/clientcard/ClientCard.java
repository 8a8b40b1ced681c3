/*
 * Holds one client card: a fixed id, its field values in dataArray, a position set by the caller,
 * and a deletion flag that starts false.
 */
package com.alex.clientcard;

import java.util.ArrayList;

class ClientCard {

    final ArrayList<String> dataArray;
    final int cardId;
    boolean isDeleted;
    int position;

    ClientCard(int cardId, ArrayList<String> dataArray, int position) {
        this.dataArray = dataArray;
        this.cardId = cardId;
        this.isDeleted = false;
        this.position = position;
    }
}
