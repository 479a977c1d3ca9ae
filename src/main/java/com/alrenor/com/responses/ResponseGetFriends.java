/*
 * Single callback handing over a list of InboxMessage entries.
 */
package com.alrenor.com.responses;

import com.alrenor.com.model.InboxMessage;

import java.util.List;

public interface ResponseGetFriends {
    void getFriends(List<InboxMessage> friendsList);
}
