/*
 * CareAdapter calls onDeleteClick on its delete listener and onToggleHide on its hide listener.
 */
package unnamed;

import com.torteren.location.model.response.ResCareList;

/**
 * Actions on a row of the care list (friends' permissions).
 */
public interface CareItemListener {
    void onDeleteClick(ResCareList item);

    void onToggleHide(ResCareList item);
}
