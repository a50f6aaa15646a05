/*
 * Builds a client screen with three pages, a root menu, an Army shop and a Nomobank fundraiser
 * page, all drawn inside an advancement-style window. Switching pages stores the new `page` and
 * rebuilds the widgets, and init() calls the builder for that page. Every purchase or fundraiser
 * action sends a request through ModNetworking and then asks for a fresh economy snapshot. Labels,
 * colours and button states read EconomyClientState again on each frame or tick. The Army list
 * shows three of its eleven offers at a time, and every scroll rebuilds the widgets so the buttons
 * move with their rows.
 */
package com.bellaren.deathwithwings.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.bellaren.deathwithwings.economy.EconomyRules;
import com.bellaren.deathwithwings.economy.EconomyService;
import com.bellaren.deathwithwings.item.ModItems;
import com.bellaren.deathwithwings.network.ModNetworking;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import net.minecraft.Util;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

public final class EconomyScreen extends Screen {
    private static final ResourceLocation WINDOW_LOCATION = ResourceLocation.withDefaultNamespace("textures/gui/advancements/window.png");
    private static final ResourceLocation STONE_BACKGROUND = ResourceLocation.withDefaultNamespace("textures/gui/advancements/backgrounds/stone.png");
    private static final ResourceLocation TASK_FRAME = ResourceLocation.withDefaultNamespace("advancements/task_frame_unobtained");
    private static final ResourceLocation TASK_FRAME_HOVERED = ResourceLocation.withDefaultNamespace("advancements/task_frame_obtained");
    private static final ResourceLocation RECONNAISSANCE_ICON = ResourceLocation.fromNamespaceAndPath("deathwithwings", "textures/gui/reconnaissance_strikes.png");
    private static final int WINDOW_WIDTH = 252;
    private static final int WINDOW_HEIGHT = 140;
    private static final int INSIDE_X = 9;
    private static final int INSIDE_Y = 18;
    private static final int INSIDE_WIDTH = 234;
    private static final int INSIDE_HEIGHT = 113;
    private static final int ARMY_ROW_HEIGHT = 29;
    private static final int ARMY_VISIBLE_ROWS = 3;
    /**
     * Must match the row indices 0..10 used by initArmy, armyOfferStack and armyOfferName.
     */
    private static final int ARMY_OFFER_COUNT = 11;
    private static final int TITLE_COLOR = 0xFF404040;
    private static final int INSUFFICIENT_COLOR = 0xFFFF5555;
    private static final int ARMY_ICON_COLOR = 0xFF4B5320;
    private static final int NOMO_ICON_COLOR = 0xFF080808;
    private static final float ICON_LABEL_SCALE = 0.65F;
    private static final int OFFER_NAME_MAX_WIDTH = 62;
    /**
     * Number of scroll steps split between the two end pauses of a long offer name; see
     * drawOfferName.
     */
    private static final int OFFER_NAME_SCROLL_PAUSE = 28;
    private static final int OFFER_NAME_SCROLL_STEP_MS = 70;

    private enum Page {
        ROOT,
        ARMY,
        NOMOBANK
    }

    /**
     * Survives rebuildWidgets because init() reads it to decide which page to build.
     */
    private Page page = Page.ROOT;
    private EditBox fundraiserInput;
    private Button fundraiserButton;
    private Button cancelFundraiserButton;
    private int panelX;
    private int panelY;
    /**
     * Index of the first visible Army row, kept in 0..maxArmyScroll(). openPage does not reset it,
     * so going back to Army keeps the scroll position.
     */
    private int armyScrollIndex;
    /**
     * Unlock state seen when the Army buttons were last built; tick() compares it with live state
     * to know when the button labels are stale.
     */
    private boolean renderedReconnaissanceUnlocked;

    public EconomyScreen() {
        super(Component.translatable("screen.deathwithwings.economy"));
    }

    @Override
    protected void init() {
        // The inside width plus both side margins is 9*2+234 = 252, and 18+113+9 = 140 on the next
        // line, so the window is centred using WINDOW_WIDTH by WINDOW_HEIGHT.
        panelX = (width - (INSIDE_X * 2 + INSIDE_WIDTH)) / 2;
        panelY = (height - (INSIDE_Y + INSIDE_HEIGHT + 9)) / 2;

        switch (page) {
            case ROOT -> initRoot();
            case ARMY -> initArmy();
            case NOMOBANK -> initNomobank();
        }
    }

    private void initRoot() {
        int buttonSize = 26;
        // Both icon buttons share one row whose centre sits 56 px into the inside area, so with
        // size 26 the top is panelY+18+56-13 = panelY+61.
        int rowY = panelY + INSIDE_Y + 56 - buttonSize / 2;
        TextIconButton army = new TextIconButton(panelX + INSIDE_X + 58 - buttonSize / 2, rowY, font,
                Component.literal("Army"), ARMY_ICON_COLOR, Component.literal("Army"), () -> openPage(Page.ARMY));
        army.setTooltip(Tooltip.create(Component.literal("Army")));
        addRenderableWidget(army);
        TextIconButton bank = new TextIconButton(panelX + INSIDE_X + 175 - buttonSize / 2, rowY, font,
                Component.literal("NOMO"), NOMO_ICON_COLOR, Component.literal("Nomobank"), () -> openPage(Page.NOMOBANK));
        bank.setTooltip(Tooltip.create(Component.literal("Nomobank")));
        addRenderableWidget(bank);
    }

    private void initArmy() {
        addBackButton();
        // Recorded before the reconnaissance button is built so that tick() can spot a later
        // change.
        renderedReconnaissanceUnlocked = EconomyClientState.reconnaissanceUnlocked();
        // Row 0 is the reconnaissance unlock (offer id 7); the other rows map list index to offer id.
        addReconnaissancePurchaseButton(0);
        addArmyPurchaseButtons(1, EconomyService.OFFER_VAMPIRE, 100, 500_000);
        addArmyPurchaseButtons(2, EconomyService.OFFER_TOLOKA, 50, 250_000);
        addArmyPurchaseButtons(3, EconomyService.OFFER_MIG29_MISSILE, 20, 100_000);
        addArmyPurchaseButtons(4, EconomyService.OFFER_FPV, 10, 50_000);
        addArmyPurchaseButtons(5, EconomyService.OFFER_REMOTE_CONTROL_VISOR, 8, 40_000);
        addArmyPurchaseButtons(6, EconomyService.OFFER_INTERCOM, 5, 25_000);
        addArmyPurchaseButtons(7, EconomyService.OFFER_BOMBS, 2, 10_000);
        addArmyPurchaseButtons(8, EconomyService.OFFER_REPAIR_KIT, 2, 10_000);
        addArmyPurchaseButtons(9, EconomyService.OFFER_BLANK_BOMB, 1, 5_000);
        addArmyPurchaseButtons(10, EconomyService.OFFER_BULLETS, 1, 5_000);
    }

    private void addReconnaissancePurchaseButton(int index) {
        // The +4 roughly centres a 20 px button in a 29 px row, since (29-20)/2 = 4.5 rounds down.
        int y = armyRowY(index) + 4;
        boolean visible = isArmyOfferVisible(index);
        boolean unlocked = EconomyClientState.reconnaissanceUnlocked();
        // This single 138 px button covers both cost columns (x 100..238). Its label is fixed when
        // it is built. The affordability supplier runs on every render, so the red colour tracks
        // live points while the label only changes on a rebuild.
        CostButton pointsButton = new CostButton(panelX + 100, y, 138, 20,
                unlocked ? Component.translatable("screen.deathwithwings.activated")
                        : Component.literal(formatPoints(EconomyService.RECONNAISSANCE_POINT_TENTHS_COST) + " P"),
                button -> purchase(EconomyService.OFFER_RECONNAISSANCE, true), () -> !EconomyClientState.reconnaissanceUnlocked()
                        && EconomyClientState.pointTenths() >= EconomyService.RECONNAISSANCE_POINT_TENTHS_COST);
        pointsButton.visible = visible;
        // The button stays visible once the unlock is bought but can no longer be pressed.
        pointsButton.active = visible && !unlocked;
        addRenderableWidget(pointsButton);
    }

    /**
     * Costs in points are tenths, so 100 shows as "10 P" and 5 as "0.5 P". A money cost of 500_000
     * shows as "500,000₴".
     */
    private void addArmyPurchaseButtons(int index, int offerId, int pointTenths, long money) {
        int y = armyRowY(index) + 4;
        boolean visible = isArmyOfferVisible(index);
        CostButton pointsButton = new CostButton(panelX + 100, y, 46, 20, Component.literal(formatPoints(pointTenths) + " P"),
                button -> purchase(offerId, true), () -> EconomyClientState.pointTenths() >= pointTenths);
        pointsButton.visible = visible;
        // Rows scrolled out of view are both hidden and disabled, so only the three drawn rows
        // respond to input.
        pointsButton.active = visible;
        addRenderableWidget(pointsButton);
        CostButton moneyButton = new CostButton(panelX + 150, y, 88, 20, Component.literal(formatMoney(money)),
                button -> purchase(offerId, false), () -> EconomyClientState.money() >= money);
        moneyButton.visible = visible;
        moneyButton.active = visible;
        addRenderableWidget(moneyButton);
    }

    private void purchase(int offerId, boolean usePoints) {
        // The request for a new snapshot follows the purchase so that balances and affordability
        // colours refresh.
        ModNetworking.purchaseEconomy(offerId, usePoints);
        ModNetworking.requestEconomy();
    }

    private void initNomobank() {
        addBackButton();
        fundraiserInput = new EditBox(font, panelX + 14, panelY + 52, 105, 20,
                Component.translatable("screen.deathwithwings.fundraiser_amount"));
        // Seven characters with the digits-only filter below means Long.parseLong only ever sees a
        // digit string of at most 9,999,999. The allowed range is checked separately.
        fundraiserInput.setMaxLength(7);
        fundraiserInput.setFilter(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
        fundraiserInput.setHint(Component.literal("100000 - 1000000"));
        // The button is re-evaluated on every edit, so it enables as soon as the typed amount
        // falls in range.
        fundraiserInput.setResponder(value -> updateFundraiserButton());
        addRenderableWidget(fundraiserInput);

        fundraiserButton = addRenderableWidget(Button.builder(Component.translatable("screen.deathwithwings.start_fundraiser"),
                        button -> submitFundraiser())
                .bounds(panelX + 125, panelY + 52, 113, 20)
                .build());
        cancelFundraiserButton = addRenderableWidget(Button.builder(Component.translatable("screen.deathwithwings.cancel_fundraiser"),
                        button -> {
                            ModNetworking.cancelFundraiser();
                            ModNetworking.requestEconomy();
                        })
                .bounds(panelX + 14, panelY + 102, 224, 17)
                .build());
        // Sets the correct label, position and visibility straight away instead of waiting for the
        // first tick.
        updateFundraiserButton();
    }

    private void addBackButton() {
        // Placed in the window's title bar at panelX+228, on every page except the root.
        addRenderableWidget(Button.builder(Component.literal("<"), button -> openPage(Page.ROOT))
                .bounds(panelX + WINDOW_WIDTH - 24, panelY + 3, 16, 13)
                .tooltip(Tooltip.create(Component.translatable("screen.deathwithwings.back")))
                .build());
    }

    private void submitFundraiser() {
        long amount = parsedFundraiserAmount();
        // Out-of-range amounts are dropped without sending anything. The button is normally
        // disabled in that case anyway.
        if (amount < EconomyRules.MIN_FUNDRAISER || amount > EconomyRules.MAX_FUNDRAISER) {
            return;
        }
        ModNetworking.startFundraiser(amount);
        ModNetworking.requestEconomy();
    }

    private void openPage(Page nextPage) {
        page = nextPage;
        // rebuildWidgets clears the current widgets and calls init(), which builds the page that
        // was just stored.
        rebuildWidgets();
        ModNetworking.requestEconomy();
    }

    @Override
    public void tick() {
        super.tick();
        // Fundraiser state can change on the server at any moment, so the controls are refreshed
        // every tick. This returns early until the Nomobank page has been built once.
        updateFundraiserButton();
        // A rebuild swaps the reconnaissance label to "activated" and disables it once the unlock
        // comes back from the server.
        if (page == Page.ARMY && renderedReconnaissanceUnlocked != EconomyClientState.reconnaissanceUnlocked()) {
            rebuildWidgets();
        }
    }

    private void updateFundraiserButton() {
        if (fundraiserButton == null) {
            return;
        }
        long amount = parsedFundraiserAmount();
        boolean activeFundraiser = EconomyClientState.fundraiserAmount() > 0L;
        boolean coolingDown = EconomyClientState.fundraiserCooldownTicks() > 0L;
        // When blocked, the button takes the full row (x 14, width 224) and the amount box is
        // hidden. Otherwise it sits at x 125 beside the box with width 113.
        boolean blocked = activeFundraiser || coolingDown;
        fundraiserButton.active = !activeFundraiser && !coolingDown
                && amount >= EconomyRules.MIN_FUNDRAISER
                && amount <= EconomyRules.MAX_FUNDRAISER;
        fundraiserButton.setX(panelX + (blocked ? 14 : 125));
        fundraiserButton.setWidth(blocked ? 224 : 113);
        if (activeFundraiser) {
            fundraiserButton.setMessage(Component.translatable("screen.deathwithwings.fundraiser_already_active"));
        } else if (coolingDown) {
            fundraiserButton.setMessage(Component.translatable("screen.deathwithwings.fundraiser_cooldown",
                    formatDays(EconomyClientState.fundraiserCooldownTicks())));
        } else {
            fundraiserButton.setMessage(Component.translatable("screen.deathwithwings.start_fundraiser"));
        }
        if (fundraiserInput != null) {
            fundraiserInput.visible = !blocked;
            fundraiserInput.active = !blocked;
            fundraiserInput.setEditable(!blocked);
            if (blocked) {
                // Dropping focus stops key presses from going into a box that is now hidden.
                fundraiserInput.setFocused(false);
            }
        }
        if (cancelFundraiserButton != null) {
            cancelFundraiserButton.visible = activeFundraiser;
            cancelFundraiserButton.active = activeFundraiser;
        }
    }

    private long parsedFundraiserAmount() {
        // A missing or empty box gives 0, and callers then apply the range check to decide.
        if (fundraiserInput == null || fundraiserInput.getValue().isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(fundraiserInput.getValue());
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order is dim background, stone tiles, window frame, page text, and finally the
        // widgets, so the buttons appear on top of the window.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        renderAdvancementBackground(graphics);
        RenderSystem.enableBlend();
        graphics.blit(WINDOW_LOCATION, panelX, panelY, 0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
        switch (page) {
            case ROOT -> graphics.drawString(font, Component.translatable("screen.deathwithwings.applications"),
                    panelX + 8, panelY + 6, TITLE_COLOR, false);
            case ARMY -> renderArmy(graphics);
            case NOMOBANK -> renderNomobank(graphics);
        }
        for (Renderable renderable : renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void renderAdvancementBackground(GuiGraphics graphics) {
        // The scissor is needed because the 16 px tiles overshoot the area. The last column starts
        // at offset 224 and the last row at 112, which would spill past 234 and 113.
        graphics.enableScissor(panelX + INSIDE_X, panelY + INSIDE_Y, panelX + INSIDE_X + INSIDE_WIDTH, panelY + INSIDE_Y + INSIDE_HEIGHT);
        for (int x = panelX + INSIDE_X; x < panelX + INSIDE_X + INSIDE_WIDTH; x += 16) {
            for (int y = panelY + INSIDE_Y; y < panelY + INSIDE_Y + INSIDE_HEIGHT; y += 16) {
                graphics.blit(STONE_BACKGROUND, x, y, 0.0F, 0.0F, 16, 16, 16, 16);
            }
        }
        graphics.disableScissor();
    }

    private void renderArmy(GuiGraphics graphics) {
        graphics.drawString(font, Component.literal("Army"), panelX + 8, panelY + 6, TITLE_COLOR, false);
        renderBalance(graphics);
        // Only the three rows inside the scroll window are drawn, matching the buttons that are
        // visible.
        for (int i = 0; i < ARMY_OFFER_COUNT; i++) {
            if (isArmyOfferVisible(i)) {
                renderOffer(graphics, armyRowY(i), i, armyOfferStack(i), armyOfferName(i));
            }
        }
        renderArmyScrollbar(graphics);
    }

    private ItemStack armyOfferStack(int index) {
        return switch (index) {
            case 0 -> ItemStack.EMPTY;
            case 1 -> new ItemStack(ModItems.VAMPIRE.get());
            case 2 -> new ItemStack(ModItems.TOLOKA.get());
            // This item comes from a different registry class from the imported ModItems, so its
            // name is written out in full.
            case 3 -> new ItemStack(cn.bellaren.mig29.registry.ModItems.MISSILE.get());
            case 4 -> new ItemStack(ModItems.FPV.get());
            case 5 -> new ItemStack(ModItems.REMOTE_CONTROL_VISOR.get());
            case 6 -> new ItemStack(ModItems.INTERCOM.get());
            case 7 -> new ItemStack(ModItems.BOMB.get());
            case 8 -> new ItemStack(ModItems.DRONE_REPAIR_KIT.get());
            // Stack counts of 10 and 5 show as count decorations on the icon.
            case 9 -> new ItemStack(ModItems.BLANK_BOMB.get(), 10);
            case 10 -> new ItemStack(ModItems.BULLET.get(), 5);
            default -> ItemStack.EMPTY;
        };
    }

    private Component armyOfferName(int index) {
        return switch (index) {
            case 0 -> Component.translatable("screen.deathwithwings.reconnaissance_strikes");
            case 1 -> Component.translatable("item.deathwithwings.vampire");
            case 2 -> Component.translatable("item.deathwithwings.toloka");
            case 3 -> Component.translatable("screen.deathwithwings.mig29_missile");
            case 4 -> Component.translatable("item.deathwithwings.fpv");
            case 5 -> Component.translatable("item.deathwithwings.remote_control_visor");
            case 6 -> Component.translatable("item.deathwithwings.intercom");
            case 7 -> Component.translatable("item.deathwithwings.bomb");
            case 8 -> Component.translatable("item.deathwithwings.drone_repair_kit");
            case 9 -> Component.translatable("item.deathwithwings.blank_bomb");
            case 10 -> Component.translatable("item.deathwithwings.bullet");
            default -> Component.empty();
        };
    }

    private int armyRowY(int index) {
        // For example, with armyScrollIndex 2, offer 3 is drawn at panelY+36+29, in the second
        // visible row.
        return panelY + 36 + (index - armyScrollIndex) * ARMY_ROW_HEIGHT;
    }

    private boolean isArmyOfferVisible(int index) {
        return index >= armyScrollIndex && index < armyScrollIndex + ARMY_VISIBLE_ROWS;
    }

    private void renderArmyScrollbar(GuiGraphics graphics) {
        int trackX = panelX + 240;
        int trackY = panelY + 36;
        int trackHeight = 85;
        int maxScroll = maxArmyScroll();
        // 85*3/11 is 23 in integer maths, which is above the 18 px minimum, so the thumb is 23 px
        // tall.
        int thumbHeight = Math.max(18, trackHeight * ARMY_VISIBLE_ROWS / ARMY_OFFER_COUNT);
        // maxScroll is the constant 8, so at index 4 the thumb sits (85-23)*0.5 = 31 px down the
        // track.
        int thumbY = trackY + Math.round((trackHeight - thumbHeight) * (armyScrollIndex / (float) maxScroll));
        graphics.fill(trackX, trackY, trackX + 3, trackY + trackHeight, 0x88000000);
        graphics.fill(trackX, thumbY, trackX + 3, thumbY + thumbHeight, 0xFFCFCFCF);
    }

    private void renderOffer(GuiGraphics graphics, int y, int index, ItemStack stack, Component name) {
        // Translucent strip behind each offer, the full 29 px row tall, from x 12 to 240.
        graphics.fill(panelX + 12, y, panelX + 240, y + ARMY_ROW_HEIGHT, 0x54000000);
        if (index == 0) {
            RenderSystem.enableBlend();
            // Row 0 has no item, so a texture icon stands in its place.
            graphics.blit(RECONNAISSANCE_ICON, panelX + 14, y + 6, 0.0F, 0.0F, 16, 16, 16, 16);
        } else {
            graphics.renderItem(stack, panelX + 14, y + 6);
            graphics.renderItemDecorations(font, stack, panelX + 14, y + 6);
        }
        drawOfferName(graphics, name, panelX + 34, y + 10);
    }

    // Names wider than the slot scroll back and forth inside a clipped area, pausing at both ends.
    private void drawOfferName(GuiGraphics graphics, Component name, int x, int y) {
        int nameWidth = font.width(name);
        if (nameWidth <= OFFER_NAME_MAX_WIDTH) {
            graphics.drawString(font, name, x, y, 0xFFFFFFFF, true);
            return;
        }
        int overflow = nameWidth - OFFER_NAME_MAX_WIDTH;
        int travel = overflow + OFFER_NAME_SCROLL_PAUSE;
        // Phase counts 70 ms steps over a cycle of 2*travel. For a 90 px name, overflow is 28,
        // travel is 56 and the cycle is 112 steps.
        int phase = (int) ((Util.getMillis() / OFFER_NAME_SCROLL_STEP_MS) % (travel * 2L));
        // Folds the phase into a triangle wave that rises from 0 to travel and falls back.
        int offset = phase <= travel ? phase : travel * 2 - phase;
        // Shifting by half the pause and clamping to 0..overflow holds the name still at each end.
        // With overflow 28, the offset stays at 0 for phases 0..14, slides 1 px per step, then
        // holds at 28 for phases 42..70.
        offset = Mth.clamp(offset - OFFER_NAME_SCROLL_PAUSE / 2, 0, overflow);
        graphics.pose().pushPose();
        graphics.pose().translate(0.0F, 0.0F, 5.0F);
        // Clips the name to its 62 px slot, with 1 px of vertical slack so the text shadow is not
        // cut off.
        graphics.enableScissor(x, y - 1, x + OFFER_NAME_MAX_WIDTH, y + font.lineHeight + 1);
        graphics.drawString(font, name, x - offset, y, 0xFFFFFFFF, true);
        graphics.disableScissor();
        graphics.pose().popPose();
    }

    private void renderNomobank(GuiGraphics graphics) {
        graphics.drawString(font, Component.literal("Nomobank"), panelX + 8, panelY + 6, TITLE_COLOR, false);
        renderAccountBalance(graphics);
        graphics.drawString(font, Component.translatable("screen.deathwithwings.fundraiser_amount"), panelX + 14, panelY + 40, 0xFFFFFFFF, true);

        long activeAmount = EconomyClientState.fundraiserAmount();
        // While a fundraiser runs, its amount and remaining days are shown. Otherwise a valid
        // typed amount previews its estimated duration.
        if (activeAmount > 0L) {
            long remaining = EconomyClientState.fundraiserRemainingTicks();
            graphics.drawString(font, Component.translatable("screen.deathwithwings.fundraiser_active", formatMoney(activeAmount)), panelX + 14, panelY + 78, 0xFFFFFFFF, true);
            graphics.drawString(font, Component.translatable("screen.deathwithwings.remaining_days", formatDays(remaining)), panelX + 14, panelY + 90, 0xFFFFFFFF, true);
        } else {
            long amount = parsedFundraiserAmount();
            if (amount >= EconomyRules.MIN_FUNDRAISER && amount <= EconomyRules.MAX_FUNDRAISER) {
                graphics.drawString(font, Component.translatable("screen.deathwithwings.estimated_days",
                        formatDays(EconomyRules.fundraiserDurationTicks(amount))), panelX + 14, panelY + 80, 0xFFFFFFFF, true);
            }
        }
        graphics.drawString(font, Component.translatable("screen.deathwithwings.daily_income", formatMoney(EconomyRules.DAILY_INCOME)),
                panelX + 14, panelY + 119, 0xFFE3E3E3, true);
    }

    private void renderBalance(GuiGraphics graphics) {
        graphics.drawString(font, Component.translatable("screen.deathwithwings.points", formatPoints(EconomyClientState.pointTenths())),
                panelX + 14, panelY + 23, 0xFFFFFFFF, true);
        graphics.drawString(font, Component.translatable("screen.deathwithwings.money", formatMoney(EconomyClientState.money())),
                panelX + 102, panelY + 23, 0xFFFFFFFF, true);
    }

    private void renderAccountBalance(GuiGraphics graphics) {
        Component balance = Component.translatable("screen.deathwithwings.money", formatMoney(EconomyClientState.money()));
        // Centred across the window width, not the inside area.
        graphics.drawString(font, balance, panelX + (WINDOW_WIDTH - font.width(balance)) / 2, panelY + 23, 0xFFFFFFFF, true);
    }

    private static String formatMoney(long value) {
        // Locale.ROOT gives comma grouping, so 1234567 becomes "1,234,567₴". Negative values show
        // as 0.
        return String.format(Locale.ROOT, "%,d\u20b4", Math.max(0L, value));
    }

    private static String formatPoints(int pointTenths) {
        int clamped = Math.max(0, pointTenths);
        // Whole values drop the decimal: 30 tenths gives "3", 25 gives "2.5", and -4 is clamped to
        // "0".
        if (clamped % 10 == 0) {
            return Integer.toString(clamped / 10);
        }
        return String.format(Locale.ROOT, "%.1f", clamped / 10.0D);
    }

    private static String formatDays(long ticks) {
        // Converts ticks to days with two decimals, using the day length from EconomyRules.
        return String.format(Locale.ROOT, "%.2f", ticks / (double) EconomyRules.TICKS_PER_DAY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (page == Page.ARMY && isMouseOverArmyList(mouseX, mouseY)) {
            // Wheel down (negative scrollY) moves the list one row down. The result is clamped to
            // 0..maxArmyScroll().
            int direction = scrollY < 0.0D ? 1 : -1;
            int next = Math.max(0, Math.min(maxArmyScroll(), armyScrollIndex + direction));
            if (next != armyScrollIndex) {
                armyScrollIndex = next;
                // The rebuild repositions the buttons for the new rows. When the index is already
                // at a limit, the event falls through to the superclass instead.
                rebuildWidgets();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click on the scrollbar strip (x 237..245) jumps straight to the matching position.
        if (page == Page.ARMY && maxArmyScroll() > 0
                && mouseX >= panelX + 237 && mouseX <= panelX + 245
                && mouseY >= panelY + 36 && mouseY <= panelY + 36 + ARMY_VISIBLE_ROWS * ARMY_ROW_HEIGHT) {
            // For example, a click 43.5 px down the 87 px list gives 0.5, and 0.5*8 rounds to row
            // 4.
            double ratio = (mouseY - (panelY + 36)) / (ARMY_VISIBLE_ROWS * ARMY_ROW_HEIGHT);
            armyScrollIndex = Math.max(0, Math.min(maxArmyScroll(), (int) Math.round(ratio * maxArmyScroll())));
            rebuildWidgets();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    private boolean isMouseOverArmyList(double mouseX, double mouseY) {
        return mouseX >= panelX + 12 && mouseX <= panelX + 244
                && mouseY >= panelY + 36 && mouseY <= panelY + 36 + ARMY_VISIBLE_ROWS * ARMY_ROW_HEIGHT;
    }

    private static int maxArmyScroll() {
        // 11 offers minus 3 visible rows gives a fixed maximum of 8.
        return Math.max(0, ARMY_OFFER_COUNT - ARMY_VISIBLE_ROWS);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    /**
     * Standard button whose label turns red whenever the supplier reports the cost can't be paid.
     * The check runs on every render.
     */
    private static final class CostButton extends Button {
        private final BooleanSupplier affordable;

        private CostButton(int x, int y, int width, int height, Component message, OnPress onPress, BooleanSupplier affordable) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.affordable = affordable;
        }

        @Override
        public void renderString(GuiGraphics graphics, Font font, int color) {
            super.renderString(graphics, font, affordable.getAsBoolean() ? color : INSUFFICIENT_COLOR);
        }
    }

    /**
     * Square 26 px root-menu button made of an advancement frame sprite, a rounded coloured
     * square, and a small centred text label.
     */
    private static final class TextIconButton extends AbstractButton {
        private final Font font;
        private final Component label;
        private final int backgroundColor;
        private final Runnable action;

        private TextIconButton(int x, int y, Font font, Component label, int backgroundColor,
                               Component narration, Runnable action) {
            super(x, y, 26, 26, narration);
            this.font = font;
            this.label = label;
            this.backgroundColor = backgroundColor;
            this.action = action;
        }

        @Override
        public void onPress() {
            action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The "obtained" frame sprite is used as the hover and focus highlight.
            graphics.blitSprite(isHoveredOrFocused() ? TASK_FRAME_HOVERED : TASK_FRAME, getX(), getY(), width, height);
            int iconX = getX() + 4;
            int iconY = getY() + 4;
            renderRoundedIcon(graphics, iconX, iconY, 18, backgroundColor);
            graphics.pose().pushPose();
            // Moving the origin to the button centre before scaling keeps the 0.65 scale label
            // centred. The z of 1 lifts it above the coloured square.
            graphics.pose().translate(getX() + width / 2.0F, getY() + height / 2.0F, 1.0F);
            graphics.pose().scale(ICON_LABEL_SCALE, ICON_LABEL_SCALE, 1.0F);
            // Half-width and half-height offsets centre the text on the translated origin.
            graphics.drawString(font, label, -font.width(label) / 2, -font.lineHeight / 2, 0xFFFFFFFF, true);
            graphics.pose().popPose();
        }

        private static void renderRoundedIcon(GuiGraphics graphics, int x, int y, int size, int color) {
            // The five fills step the edge rows inward: the first and last rows are inset 2 px,
            // the next ones inset 1 px, and the middle block is full width. This cuts off the
            // corners.
            graphics.fill(x + 2, y, x + size - 2, y + 1, color);
            graphics.fill(x + 1, y + 1, x + size - 1, y + 2, color);
            graphics.fill(x, y + 2, x + size, y + size - 2, color);
            graphics.fill(x + 1, y + size - 2, x + size - 1, y + size - 1, color);
            graphics.fill(x + 2, y + size - 1, x + size - 2, y + size, color);
        }

        @Override
        public void updateWidgetNarration(NarrationElementOutput output) {
            // Narrates the component passed to the constructor as the button message, not the
            // short drawn label.
            defaultButtonNarrationText(output);
        }
    }
}
