package com.velvibex.cs.ui.staffservice;

import com.velvibex.cs.repository.modle.PMessage;

import java.util.List;

/**
 * The chat screen as StaffServiceP sees it.
 */
public interface IStaffServiceView {
    /** No older messages are left. */
    void onMsgListIsFinalTop();

    /** One page of messages older than queryAfterMessageId (0 = the newest), oldest first. */
    void onGetPreviousMsgList(long queryAfterMessageId, int pageSize, List<PMessage> list);

    void onSendMsgSuccess(PMessage pMessage);

    void onScoreSuccess(int stars);
}
