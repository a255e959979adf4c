/*
 * Wrapper exposing the held list of server messages directly, without a copy.
 */
package com.db.pbc.phototan.db.model.message;

import java.util.List;

public class MessageList {
	private List<Message> messages;

	public List<Message> getMessages() {
		return messages;
	}
}
