// Stand-in for Forge's net.minecraftforge.event.TickEvent.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.LogicalSide;

/** Start (Pre) and end (Post) of a server, level, player or client tick. */
public abstract class TickEvent extends Event {
    public enum Type {
        LEVEL,
        PLAYER,
        CLIENT,
        SERVER,
        /**
         * No event class uses RENDER in this stub; Forge posts RenderTickEvent with it.
         */
        RENDER
    }

    public enum Phase {
        START,
        END
    }

    public final Type type;
    public final LogicalSide side;
    public final Phase phase;

    protected TickEvent(Type type, LogicalSide side, Phase phase) {
        this.type = type;
        this.side = side;
        this.phase = phase;
    }

    public abstract static class ServerTickEvent extends TickEvent {
        private final MinecraftServer server;

        protected ServerTickEvent(Phase phase, MinecraftServer server) {
            super(Type.SERVER, LogicalSide.SERVER, phase);
            this.server = server;
        }

        public MinecraftServer getServer() {
            return server;
        }

        public static class Pre extends ServerTickEvent {
            public Pre(MinecraftServer server) {
                super(Phase.START, server);
            }
        }

        public static class Post extends ServerTickEvent {
            public Post(MinecraftServer server) {
                super(Phase.END, server);
            }
        }
    }

    public abstract static class LevelTickEvent extends TickEvent {
        public final Level level;

        protected LevelTickEvent(LogicalSide side, Phase phase, Level level) {
            super(Type.LEVEL, side, phase);
            this.level = level;
        }

        public static class Pre extends LevelTickEvent {
            public Pre(LogicalSide side, Level level) {
                super(side, Phase.START, level);
            }
        }

        public static class Post extends LevelTickEvent {
            public Post(LogicalSide side, Level level) {
                super(side, Phase.END, level);
            }
        }
    }

    public abstract static class PlayerTickEvent extends TickEvent {
        public final Player player;

        protected PlayerTickEvent(Phase phase, Player player) {
            super(Type.PLAYER, player.level().isClientSide ? LogicalSide.CLIENT : LogicalSide.SERVER, phase);
            this.player = player;
        }

        public static class Pre extends PlayerTickEvent {
            public Pre(Player player) {
                super(Phase.START, player);
            }
        }

        public static class Post extends PlayerTickEvent {
            public Post(Player player) {
                super(Phase.END, player);
            }
        }
    }

    public abstract static class ClientTickEvent extends TickEvent {
        protected ClientTickEvent(Phase phase) {
            super(Type.CLIENT, LogicalSide.CLIENT, phase);
        }

        public static class Pre extends ClientTickEvent {
            public Pre() {
                super(Phase.START);
            }
        }

        public static class Post extends ClientTickEvent {
            public Post() {
                super(Phase.END);
            }
        }
    }
}
