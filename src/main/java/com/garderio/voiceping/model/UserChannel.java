/*
 * ORMLite join row linking a user to a channel. uniqueCombo on both foreign columns stops the same
 * pair from being stored twice.
 */
package com.garderio.voiceping.model;

import com.j256.ormlite.field.DatabaseField;

public class UserChannel {

	@DatabaseField(generatedId = true)
	int id;
	
	@DatabaseField(columnName = "user_id", foreign = true,
            uniqueCombo = true)
	public User user;
	
	@DatabaseField(columnName = "channel_id", foreign = true,
            uniqueCombo = true)
	public Channel channel;
}
