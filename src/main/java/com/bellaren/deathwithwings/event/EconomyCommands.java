/*
 * Registers an operator-only /economy command tree whose money add and points add branches pass
 * each selected player and a positive amount to EconomyService. Each branch reports the amount and
 * the player count back to the source. The number of players changed is returned as the command
 * result.
 */
package com.bellaren.deathwithwings.event;

import com.bellaren.deathwithwings.economy.EconomyService;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

// Admin commands: /economy money add <targets> <amount> and /economy points add <targets> <amount>
public final class EconomyCommands {
	private EconomyCommands() {
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		// The permission check at the root covers both branches. longArg(1L) and integer(1) make
		// the parser reject zero and negative amounts before any handler runs, and money takes a
		// long while points take an int.
		event.getDispatcher().register(Commands.literal("economy")
				.requires(source -> source.hasPermission(2))
				.then(Commands.literal("money")
						.then(Commands.literal("add")
								.then(Commands.argument("targets", EntityArgument.players())
										.then(Commands.argument("amount", LongArgumentType.longArg(1L))
												.executes(context -> addMoney(
														context.getSource(),
														EntityArgument.getPlayers(context, "targets"),
														LongArgumentType.getLong(context, "amount")))))))
				.then(Commands.literal("points")
						.then(Commands.literal("add")
								.then(Commands.argument("targets", EntityArgument.players())
										.then(Commands.argument("amount", IntegerArgumentType.integer(1))
												.executes(context -> addPoints(
														context.getSource(),
														EntityArgument.getPlayers(context, "targets"),
														IntegerArgumentType.getInteger(context, "amount"))))))));
	}

	/**
	 * EntityArgument.getPlayers fails the command when the selector matches nobody, so targets is
	 * never empty here.
	 */
	private static int addMoney(CommandSourceStack source, Collection<ServerPlayer> targets, long amount) {
		for (ServerPlayer player : targets) {
			EconomyService.addMoney(player, amount);
		}
		// The true flag also broadcasts the message to other operators and the server log.
		source.sendSuccess(() -> Component.translatable("commands.deathwithwings.economy.money.added",
				amount, targets.size()), true);
		// The player count becomes the command's result, so three matched players give 3.
		return targets.size();
	}

	/**
	 * Same flow as addMoney, but with an int amount.
	 */
	private static int addPoints(CommandSourceStack source, Collection<ServerPlayer> targets, int amount) {
		for (ServerPlayer player : targets) {
			EconomyService.addPoints(player, amount);
		}
		source.sendSuccess(() -> Component.translatable("commands.deathwithwings.economy.points.added",
				amount, targets.size()), true);
		return targets.size();
	}
}
