// Stand-in for Minecraft's net.minecraft.commands.Commands.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * The server's commands: the vanilla {@code /gamerule <rule> [value]} and {@code /time set|add|query}, and whatever
 * RegisterCommandsEvent listeners add. {@link #performPrefixedCommand} runs a line ("/economy ...") as a source;
 * errors go back to it as messages.
 */
public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        registerGameRule();
        registerTime();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs one command line (a leading '/' is dropped); returns its result, 0 when it failed. */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }

    /** Runs a command line as a player (with the integrated server owner's permission). */
    public int performPrefixedCommand(ServerPlayer player, String line) {
        return performPrefixedCommand(CommandSourceStack.of(player), line);
    }

    /** {@code /time set <ticks>}, {@code /time add <ticks>}, {@code /time query daytime}: the world's time of day. */
    private void registerTime() {
        // Unlike the game's /time, which also takes day, noon, night and midnight and time values
        // with units, set and add here take a bare tick count only.
        dispatcher.register(literal("time").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS))
                .then(literal("set").then(argument("time", IntegerArgumentType.integer(0)).executes(context -> {
                    long time = IntegerArgumentType.getInteger(context, "time");
                    return setTime(context.getSource(), time);
                })))
                .then(literal("add").then(argument("time", IntegerArgumentType.integer(0)).executes(context -> {
                    long time = context.getSource().getServer().getDayTime() + IntegerArgumentType.getInteger(context, "time");
                    return setTime(context.getSource(), time);
                })))
                .then(literal("query").then(literal("daytime").executes(context -> {
                    // Only the daytime query exists in this stub; the game also answers gametime
                    // and day.
                    int dayTime = (int) Math.floorMod(context.getSource().getServer().getDayTime(), 24000L);
                    context.getSource().sendSuccess(() -> Component.literal("The time is " + dayTime), false);
                    return dayTime;
                }))));
    }

    private static int setTime(CommandSourceStack source, long time) {
        source.getServer().setDayTime(time);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return (int) Math.floorMod(time, 24000L);
    }

    private void registerGameRule() {
        LiteralArgumentBuilder<CommandSourceStack> gamerule = literal("gamerule").requires(s -> s.hasPermission(LEVEL_GAMEMASTERS));
        for (GameRules.Key<?> key : GameRules.keys()) {
            // Every rule takes any unquoted word here and leaves checking to setFromString,
            // whereas the game gives boolean and integer rules typed arguments that are checked
            // while parsing.
            ArgumentType<String> value = reader -> reader.readUnquotedString();
            gamerule.then(literal(key.getId())
                    .executes(context -> {
                        String current = context.getSource().getServer().getGameRules().getRule(key).serialize();
                        context.getSource().sendSuccess(() -> Component.literal("Gamerule " + key.getId()
                                + " is currently set to: " + current), false);
                        return 1;
                    })
                    .then(argument("value", value).executes(context -> {
                        String text = context.getArgument("value", String.class);
                        GameRules.Value<?> rule = context.getSource().getServer().getGameRules().getRule(key);
                        try {
                            rule.setFromString(text, context.getSource().getServer());
                        } catch (IllegalArgumentException e) {
                            throw new CommandSyntaxException(e.getMessage());
                        }
                        String set = rule.serialize();
                        context.getSource().sendSuccess(() -> Component.literal("Gamerule " + key.getId()
                                + " is now set to: " + set), true);
                        return 1;
                    })));
        }
        dispatcher.register(gamerule);
    }
}
