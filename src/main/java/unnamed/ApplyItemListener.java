/*
 * ApplyAdapter keeps two of these: one for delete, the other for both invite calls.
 */
package unnamed;

import com.torteren.location.model.response.ResApplyItem;

/**
 * Actions of the apply list: invite a typed number (header), delete or re-invite an application.
 */
public interface ApplyItemListener {
    void onDeleteItem(ResApplyItem item);

    void invitePhone(String phoneNumber);

    void onInviteItem(ResApplyItem item);
}
