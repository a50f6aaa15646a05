// Stand-in for Forge's net.minecraftforge.event.server.ServerStoppedEvent.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** The server has stopped (after saving). */
public class ServerStoppedEvent extends Event {
}
