/*
 * ContactsAdapter calls these from a row's send and delete buttons, passing that row's item.
 */
package unnamed;

import com.torteren.location.model.response.ResContactPeople;

/**
 * Actions on a row of the emergency contacts.
 */
public interface ContactActionListener {
    void onSendMessage(ResContactPeople data);

    void onDelete(ResContactPeople data);
}
