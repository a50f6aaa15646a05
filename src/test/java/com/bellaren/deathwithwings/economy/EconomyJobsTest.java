/*
 * Drives the economy features end to end through one Game that is started once for the class and
 * shared by every test. The tests run in the order set by @Order, not by name (e7 runs second),
 * because each relies on the balance, points, unlock and cooldown left by the ones before it. The
 * helpers read the client-side EconomyClientState, the server player's chat and inventory. They
 * act through Input by pressing keys and clicking screen widgets found by their visible labels,
 * and they tick the game after each step so packets and syncs arrive. The last test stops the game
 * and starts it again on the same folder to check that the saved account loads back.
 */
package com.bellaren.deathwithwings.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.bellaren.deathwithwings.client.ClientDroneController;
import com.bellaren.deathwithwings.client.EconomyClientState;
import com.bellaren.deathwithwings.client.EconomyScreen;
import com.bellaren.deathwithwings.entity.InvaderEntity;
import com.bellaren.deathwithwings.entity.ModEntities;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.network.ModNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

import standin.Game;
import standin.Input;

/** Economy jobs E1–E7, run as the player and the admin do through the game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EconomyJobsTest {
    /**
     * Static, so one folder holds the world for the whole class and is still there when e6 starts
     * the game again on it.
     */
    @TempDir
    static Path dir;
    /**
     * Reassigned in e6 after the restart. Every helper reads this field on each call, so they all
     * follow the new game, and stop() ends whichever game is current.
     */
    static Game game;

    @BeforeAll
    static void start() {
        // The world starts in the shared temp folder.
        game = Game.start(dir);
        game.command("/gamerule doMobSpawning false"); // no invader groups walking in while the jobs run
        // Two ticks pass before the first test runs.
        game.tick(2);
    }

    @AfterAll
    static void stop() {
        game.stop();
    }

    /** The server player the client plays as. */
    private static ServerPlayer me() {
        // Looked up on every call rather than cached, so it follows the current Game after a
        // restart or after joinAs switches the client to another player.
        return game.minecraft.getServerPlayer();
    }

    private static String text(String key, Object... args) {
        // Builds the same translated text the server sends under message.deathwithwings.<key>, so
        // the checks compare rendered strings. For example, text("point_gained", 1) puts the count
        // 1 into the message.
        return Component.translatable("message.deathwithwings." + key, args).getString();
    }

    private static String lastMessage() {
        List<Player.ReceivedMessage> messages = me().getReceivedMessages();
        // Returns "" when no message has arrived yet, so an equality check fails with a readable
        // mismatch instead of an index error.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).message().getString();
    }

    private static int count(Item item) {
        // Only the main inventory list is scanned, so armour and offhand slots are not counted.
        // Stacks of the item in several slots are added together.
        int n = 0;
        for (ItemStack stack : me().getInventory().items) {
            n += stack.is(item) ? stack.getCount() : 0;
        }
        return n;
    }

    /** Opens the economy screen with M and goes to a page by its icon button. */
    private static void openPage(String page) {
        // If the economy screen is already open, the "<" button is clicked instead of pressing M
        // again, and then the page button is picked.
        if (Minecraft.getInstance().screen instanceof EconomyScreen) {
            click("<");
        } else {
            Input.tapKey(GLFW.GLFW_KEY_M);
            game.tick(2);
        }
        click(page);
        game.tick(2);
    }

    /** Clicks the centre of the visible widget showing this label, as the player's mouse does. */
    private static void click(String label) {
        for (var child : Minecraft.getInstance().screen.children()) {
            // Matches only visible AbstractWidgets whose label equals the text exactly, and the
            // first match wins. The click lands on the widget's centre with mouse button 0, and
            // two ticks let the server reply.
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().equals(label)) {
                Input.clickAt(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0);
                game.tick(2);
                return;
            }
        }
        // An AssertionError makes a missing button fail the test the same way a failed assertion
        // does.
        throw new AssertionError("no button " + label);
    }

    /** Turns the mouse wheel over the Army list until its last offers show. */
    private static void scrollToBottom() {
        // The "10 P" offer row is used as the anchor, because wheel events only reach the list
        // while the mouse is over it. Ten notches of -1 then scroll downward.
        AbstractWidget row = widget("10 P");
        Input.moveMouseTo(row.getX(), row.getY());
        for (int i = 0; i < 10; i++) {
            Input.scroll(-1.0);
        }
    }

    private static AbstractWidget widget(String label) {
        for (var child : Minecraft.getInstance().screen.children()) {
            // Uses startsWith, unlike click's exact match, so labels followed by changing text,
            // such as "Cooldown: " and a time, can still be found.
            if (child instanceof AbstractWidget w && w.visible && w.getMessage().getString().startsWith(label)) {
                return w;
            }
        }
        throw new AssertionError("no widget " + label);
    }

    @Test
    @Order(1)
    void e1BalanceSyncsOnLoginAndEveryTwentyTicksWithDailyIncome() {
        // 48000 ticks are two 24000-tick days. The 20 ticks that follow give the periodic balance
        // sync time to carry the income to the client.
        game.command("/time add 48000");
        game.tick(20);
        assertEquals(20_000L, EconomyClientState.money(), "two days of income reach the client within 20 ticks");
        // Twenty more ticks with no new day pass here, so an unchanged balance shows that a sync
        // does not pay the income again.
        game.tick(20);
        assertEquals(20_000L, EconomyClientState.money(), "income is paid once per day");
    }

    @Test
    @Order(2)
    void e7AdminCommandsGrantMoneyAndPoints() {
        // Snapshots are taken first, so the checks below are relative to whatever balance the
        // earlier tests left.
        long money = EconomyClientState.money();
        int tenths = EconomyClientState.pointTenths();
        // game.command returns the command's result: 1 here for one player given money, and 0 for
        // a refusal.
        assertEquals(1, game.command("/economy money add @s 5000"));
        assertEquals("Gave 5000 ₴ to 1 player(s)", lastMessage());
        // Points are kept in tenths, so adding 3 points to the player named Dev shows up as 30
        // more tenths.
        assertEquals(1, game.command("/economy points add Dev 3"));
        // One tick is enough for both grants to reach the client.
        game.tick(1);
        assertEquals(money + 5000, EconomyClientState.money());
        assertEquals(tenths + 30, EconomyClientState.pointTenths());

        // Refusals: amounts below 1, a player without permission level 2.
        assertEquals(0, game.command("/economy money add @s 0"));
        // The source wraps the same player at permission level 0, so only the missing permission
        // can cause the refusal. The command is run directly with this source, not through
        // game.command.
        CommandSourceStack nonOp = new CommandSourceStack(game.server, me().serverLevel(), me(),
                me().position(), 0, "Dev");
        assertEquals(0, game.server.getCommands().performPrefixedCommand(nonOp, "/economy points add @s 5"));
        game.tick(1);
        // Unchanged from the earlier grants, so neither refused command paid anything.
        assertEquals(money + 5000, EconomyClientState.money());
        assertEquals(tenths + 30, EconomyClientState.pointTenths());
    }

    @Test
    @Order(3)
    void e2InvaderKilledByThePlayerOrItsFpvGivesAPoint() {
        // The item from ModItems.BELLAREN is held for the melee hits.
        me().getInventory().setItem(me().getInventory().selected, new ItemStack(ModItems.BELLAREN.get()));
        int tenths = EconomyClientState.pointTenths();
        InvaderEntity invader = spawn(ModEntities.INVADER.get().create(me().level()));
        // Up to ten hits, 12 ticks apart, stopping as soon as the invader dies.
        for (int i = 0; i < 10 && invader.isAlive(); i++) {
            Input.attackEntity(invader);
            game.tick(12);
        }
        assertFalse(invader.isAlive());
        assertEquals(text("point_gained", 1), lastMessage());
        // One point is 10 tenths.
        assertEquals(tenths + 10, EconomyClientState.pointTenths());

        // Killed by the player's FPV drone: the explosion credits its pilot.
        me().setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.REMOTE_CONTROL_VISOR.get()));
        me().getInventory().setItem(me().getInventory().selected, new ItemStack(ModItems.FPV.get()));
        InvaderEntity target = ModEntities.INVADER.get().create(me().level());
        // The target stands 8 blocks east. A yaw of -90 faces east (+X), and a pitch of 5 aims the
        // launch slightly downward at it.
        target.moveTo(me().getX() + 8, me().getY(), me().getZ(), 90, 0);
        me().level().addFreshEntity(target);
        Input.setRotation(-90.0F, 5.0F);
        game.tick(1);
        Input.useItem();
        game.tick(2);
        assertTrue(ClientDroneController.isControlling());
        // M is tapped while the drone is controlled, and no screen may open.
        Input.tapKey(GLFW.GLFW_KEY_M); // E3 refusal: no shop while flying a drone
        game.tick(1);
        assertNull(Minecraft.getInstance().screen);
        // Waits up to 60 ticks for the drone to reach the target and kill it.
        for (int i = 0; i < 60 && target.isAlive(); i++) {
            game.tick(1);
        }
        assertFalse(target.isAlive());
        assertEquals(text("point_gained", 1), lastMessage());
        // A second point, so 20 tenths above the snapshot.
        assertEquals(tenths + 20, EconomyClientState.pointTenths());

        // A deserter's death is no bounty.
        int messages = me().getReceivedMessages().size();
        me().getInventory().setItem(me().getInventory().selected, new ItemStack(ModItems.BELLAREN.get()));
        // Created from the DESERTER type but handled as an InvaderEntity.
        InvaderEntity deserter = spawn(ModEntities.DESERTER.get().create(me().level()));
        for (int i = 0; i < 10 && deserter.isAlive(); i++) {
            Input.attackEntity(deserter);
            game.tick(12);
        }
        assertFalse(deserter.isAlive());
        assertEquals(tenths + 20, EconomyClientState.pointTenths());
        assertEquals(messages, me().getReceivedMessages().size());
    }

    private static <T extends Entity> T spawn(T entity) {
        // Places the entity 2 blocks east of the player and adds it, and one tick lets it join the
        // world.
        entity.moveTo(me().getX() + 2, me().getY(), me().getZ(), 0, 0);
        me().level().addFreshEntity(entity);
        game.tick(1);
        return entity;
    }

    @Test
    @Order(4)
    void e3ShopOpensWithMAndSellsForPointsOrMoney() {
        // Added on top of what is left, which gives 15 points here (3 from e7, 2 from e2 and these
        // 10) and enough money for the 250,000₴ offer.
        game.command("/economy points add @s 10");
        game.command("/economy money add @s 250000");
        Input.tapKey(GLFW.GLFW_KEY_M);
        game.tick(2);
        assertInstanceOf(EconomyScreen.class, Minecraft.getInstance().screen);
        click("Army");
        // Read after the page opens, so only the purchases below change these values.
        int tenths = EconomyClientState.pointTenths();
        long money = EconomyClientState.money();

        click("10 P"); // Vampire
        assertEquals(text("purchase_success"), lastMessage());
        assertEquals(1, count(ModItems.VAMPIRE.get()));
        // The Vampire costs 10 points, which is 100 tenths.
        assertEquals(tenths - 100, EconomyClientState.pointTenths());
        click("250,000₴"); // Toloka
        assertEquals(1, count(ModItems.TOLOKA.get()));
        assertEquals(money - 250_000, EconomyClientState.money());
        // The Vampire's translated name must appear among the strings drawn in the current frame.
        assertTrue(game.frame().drawnStrings().stream().anyMatch(s -> s.text().contains(
                Component.translatable("item.deathwithwings.vampire").getString())));

        // This offer costs more than the money left after the Toloka, so the server refuses it.
        click("500,000₴");
        assertEquals(text("insufficient_money"), lastMessage());
        // 15 − 10 leaves 5 points, below the Vampire's price of 10.
        click("10 P"); // a second Vampire with the 5 points left
        assertEquals(text("insufficient_points"), lastMessage());
        assertEquals(1, count(ModItems.VAMPIRE.get()));

        // With a full inventory the bought item is dropped at the player's feet.
        for (int slot = 0; slot < me().getInventory().items.size(); slot++) {
            me().getInventory().setItem(slot, new ItemStack(Items.POTION));
        }
        // Pays with the last 5 points, leaving 0.
        click("5 P"); // Toloka
        assertEquals(text("purchase_success"), lastMessage());
        // Exactly one Toloka item entity must lie within 2 blocks of the player.
        assertEquals(1, me().level().getEntitiesOfClass(ItemEntity.class, me().getBoundingBox().inflate(2),
                item -> item.getItem().is(ModItems.TOLOKA.get())).size());
        // Cleared so later counts start from zero.
        me().getInventory().clearContent();
        // Escape closes the screen on the client at once, with no tick needed.
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        assertNull(Minecraft.getInstance().screen);
    }

    @Test
    @Order(5)
    void e4ReconnaissanceUnlocksOnceForTwentyFivePoints() {
        openPage("Army");
        // Refused, because e3 spent the points down to 0.
        click("25 P");
        assertEquals(text("insufficient_points"), lastMessage());
        // 30 points are 300 tenths. The unlock costs 250, leaving 50 tenths.
        game.command("/economy points add @s 30");
        game.tick(1);
        int tenths = EconomyClientState.pointTenths();
        click("25 P");
        assertEquals(text("reconnaissance.unlocked"), lastMessage());
        assertTrue(EconomyClientState.reconnaissanceUnlocked());
        assertEquals(tenths - 250, EconomyClientState.pointTenths());
        // After the unlock, the button is labelled "activated" and is disabled.
        assertFalse(widget(Component.translatable("screen.deathwithwings.activated").getString()).active);

        // Sent straight over the network, bypassing the disabled button. Going by the replies,
        // true asks to pay with points and false with money.
        ModNetworking.purchaseEconomy(EconomyService.OFFER_RECONNAISSANCE, true);
        game.tick(2);
        assertEquals(text("reconnaissance.already_unlocked"), lastMessage());
        ModNetworking.purchaseEconomy(EconomyService.OFFER_RECONNAISSANCE, false);
        game.tick(2);
        assertEquals(text("reconnaissance.points_only"), lastMessage());
        // Neither repeated request charged anything.
        assertEquals(tenths - 250, EconomyClientState.pointTenths());

        // The list scrolls to the other offers: the repair kit costs 0.2 points.
        scrollToBottom();
        click("0.2 P");
        assertEquals(1, count(ModItems.DRONE_REPAIR_KIT.get()));
        // 0.2 points are 2 tenths, so 250 + 2 = 252 below the snapshot.
        assertEquals(tenths - 252, EconomyClientState.pointTenths());
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
    }

    @Test
    @Order(6)
    void e5FundraiserRunsThenPaysOrIsCancelledForItsShare() {
        // Refusals the screen never sends: amounts out of range, cancelling nothing.
        ModNetworking.startFundraiser(99_999L);
        game.tick(2);
        assertEquals(text("fundraiser_rejected"), lastMessage());
        ModNetworking.startFundraiser(1_000_001L);
        game.tick(2);
        assertEquals(text("fundraiser_rejected"), lastMessage());
        // Cancelling while no fundraiser runs is refused.
        ModNetworking.cancelFundraiser();
        game.tick(2);
        assertEquals(text("fundraiser_cancel_rejected"), lastMessage());

        long money = startFundraiser("100000");
        assertEquals(100_000L, EconomyClientState.fundraiserAmount());
        // Taken from EconomyRules, so the test follows the rule rather than a fixed number.
        long duration = EconomyRules.fundraiserDurationTicks(100_000L);
        assertEquals(duration, EconomyClientState.fundraiserTotalTicks());
        assertTrue(widget(Component.translatable("screen.deathwithwings.fundraiser_already_active").getString()).visible);
        // Stops 25 ticks short of the end. The clicks inside startFundraiser have already used a
        // few ticks.
        game.tick((int) duration - 25);
        assertEquals(money, EconomyClientState.money(), "not paid before its end");
        game.tick(45); // it ends within 25 ticks; the balance syncs every 20
        assertEquals(0L, EconomyClientState.fundraiserAmount());
        assertEquals(money + 100_000L, EconomyClientState.money(), "paid in full");
        assertTrue(EconomyClientState.fundraiserCooldownTicks() > 0);
        assertFalse(widget("Cooldown: ").active);
        // Starting again during the cooldown is refused.
        ModNetworking.startFundraiser(100_000L);
        game.tick(2);
        assertEquals(text("fundraiser_rejected"), lastMessage(), "cooling down");

        // A second player's fundraiser, cancelled after 0.1% of its time, pays 0.1%.
        joinAs("Alex");
        long alexMoney = startFundraiser("1000000");
        // Waits 1/1000 of the 1,000,000 run's duration. The paid share should be about 1,000, and
        // the range up to 1,099 allows for the ticks used by clicks and typing.
        game.tick((int) (EconomyRules.fundraiserDurationTicks(1_000_000L) / 1000));
        click(Component.translatable("screen.deathwithwings.cancel_fundraiser").getString());
        assertEquals(text("fundraiser_cancelled"), lastMessage());
        // The share is the money gained since just before the start.
        long share = EconomyClientState.money() - alexMoney;
        assertTrue(share >= 1_000L && share < 1_100L, "share " + share);
        assertEquals(0L, EconomyClientState.fundraiserAmount());
        assertTrue(EconomyClientState.fundraiserCooldownTicks() > 0);
        Input.tapKey(GLFW.GLFW_KEY_ESCAPE);
        // Switches back to Dev, so e6 checks Dev's account.
        joinAs("Dev");
    }

    /** Types the amount on the Nomobank page and clicks Start; returns the money before. */
    private static long startFundraiser(String amount) {
        openPage("Nomobank");
        long money = EconomyClientState.money();
        AbstractWidget input = widget(Component.translatable("screen.deathwithwings.fundraiser_amount").getString());
        // Clicking 5 pixels inside the field gives it focus before the typing.
        Input.clickAt(input.getX() + 5, input.getY() + 5, 0);
        Input.typeText(amount);
        click(Component.translatable("screen.deathwithwings.start_fundraiser").getString());
        assertEquals(text("fundraiser_started"), lastMessage());
        return money;
    }

    /** The client leaves the world and joins the same server as this player (logged in on first use). */
    private static void joinAs(String name) {
        // Leaves the world first, so the client holds no account until the join.
        game.minecraft.leaveWorld();
        // Reuses a player the server still lists under that name; otherwise a new one is created
        // and placed.
        ServerPlayer player = game.server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            player = new ServerPlayer(game.server, game.server.overworld(),
                    UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
            game.server.getPlayerList().placeNewPlayer(player);
        }
        game.minecraft.joinWorld(game.server, player);
        // Twenty ticks allow the login sync to arrive.
        game.tick(20);
    }

    @Test
    @Order(7)
    void e6AccountsSurviveAServerRestart() {
        int tenths = EconomyClientState.pointTenths();
        long money = EconomyClientState.money();
        // Relies on the earlier tests having left money, points and the unlock.
        assertTrue(money > 0 && tenths > 0 && EconomyClientState.reconnaissanceUnlocked());
        game.stop();
        assertEquals(0L, EconomyClientState.money(), "the client forgot the account on leaving");
        // The account file is written into the world's data folder when the game stops.
        assertTrue(Files.isRegularFile(dir.resolve("saves/world/data/deathwithwings_economy.dat")));

        game = Game.start(dir); // same world folder; the mod stays loaded (once per JVM)
        game.tick(2); // before the first 20-tick sync: this is the login sync
        assertEquals(money, EconomyClientState.money());
        assertEquals(tenths, EconomyClientState.pointTenths());
        assertTrue(EconomyClientState.reconnaissanceUnlocked());
        assertTrue(EconomyClientState.fundraiserCooldownTicks() > 0, "the fundraiser cooldown goes on");
        openPage("Army");
        scrollToBottom();
        click("0.2 P"); // a repair kit, paid with the restored points
        assertEquals(text("purchase_success"), lastMessage());
        // The repair kit takes 2 tenths from the restored points.
        assertEquals(tenths - 2, EconomyClientState.pointTenths());
    }
}
