/*
 * Marker event with no fields or constructor logic, so only its type carries meaning.
 */
package com.garderio.voiceping.event;

public class RecentUserUpdatedEvent {

}
