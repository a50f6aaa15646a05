// Stand-in for Minecraft's net.minecraft.commands.arguments.selector.EntitySelector.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

/** A parsed target: @a, @p, @r, @s or a player name. */
public class EntitySelector {
    private final String text;

    public EntitySelector(String text) {
        this.text = text;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> all = new ArrayList<>(source.getServer().getPlayerList().getPlayers());
        switch (text) {
            case "@a":
                return all;
            case "@s": {
                ServerPlayer self = source.getPlayer();
                return self == null ? List.of() : List.of(self);
            }
            case "@p":
                return all.stream().min(Comparator.comparingDouble(p -> p.position().distanceToSqr(source.getPosition())))
                        .map(List::of).orElse(List.of());
            case "@r":
                return all.isEmpty() ? List.of() : List.of(all.get(source.getLevel().random.nextInt(all.size())));
            default: {
                // Any other text, @e and selectors with options included, is taken as a player
                // name here, unlike the game.
                ServerPlayer named = source.getServer().getPlayerList().getPlayerByName(text);
                return named == null ? List.of() : List.of(named);
            }
        }
    }
}
