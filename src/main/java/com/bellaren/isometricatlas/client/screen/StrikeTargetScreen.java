/*
 * Shows a small panel over the atlas for choosing one of four strikes at a chosen block. A button
 * press sends the request through ModNetworking and closes all screens back to the game. Each
 * frame repaints the atlas through the parent, then draws a tiled stone background and an
 * advancement-window frame, then the buttons and one tooltip. Buttons are enabled in init only
 * when the location allows a strike and the client's point balance covers the cost, so this check
 * runs again whenever init reruns.
 */
package com.bellaren.isometricatlas.client.screen;

import cn.bellaren.mig29.registry.ModItems;

import com.mojang.blaze3d.systems.RenderSystem;
import com.bellaren.deathwithwings.client.ArtilleryClientState;
import com.bellaren.deathwithwings.client.EconomyClientState;
import com.bellaren.deathwithwings.client.MissileClientState;
import com.bellaren.deathwithwings.client.RocketClientState;
import com.bellaren.deathwithwings.client.StrikeMenuIconRenderer;
import com.bellaren.deathwithwings.economy.EconomyService;
import com.bellaren.deathwithwings.network.ModNetworking;
import com.bellaren.deathwithwings.network.RequestMig29DeploymentPacket;
import com.bellaren.isometricatlas.client.MapManager;

import net.minecraft.advancements.AdvancementType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.advancements.AdvancementWidgetType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A small vanilla advancement-frame panel for choosing the strike vehicle. */
public final class StrikeTargetScreen extends Screen {
    private static final ResourceLocation WINDOW_LOCATION =
            ResourceLocation.withDefaultNamespace("textures/gui/advancements/window.png");
    private static final ResourceLocation STONE_BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/advancements/backgrounds/stone.png");
    private static final Component TITLE =
            Component.translatable("screen.isometricatlas.strike.title");
    /**
     * Each tooltip passes its strike's cost constant as a translation argument.
     */
    private static final Component ARTILLERY_TOOLTIP =
            Component.translatable("screen.isometricatlas.strike.artillery", EconomyService.STRIKE_POINT_COST);
    private static final Component MISSILE_TOOLTIP =
            Component.translatable("screen.isometricatlas.strike.missile", EconomyService.STRIKE_POINT_COST);
    private static final Component ROCKET_TOOLTIP =
            Component.translatable("screen.isometricatlas.strike.mlrs", EconomyService.ROCKET_STRIKE_POINT_COST);
    private static final Component MIG29_TOOLTIP =
            Component.translatable("screen.isometricatlas.strike.mig29", RequestMig29DeploymentPacket.POINT_COST);
    private static final Component UNAVAILABLE_TOOLTIP =
            Component.translatable("screen.isometricatlas.strike.unavailable");

    /**
     * Size of the panel in GUI pixels. The frame insets (9 on the sides and bottom, 18 on top) are
     * derived from these values in renderAdvancementPanel.
     */
    private static final int WINDOW_WIDTH = 146;
    private static final int WINDOW_HEIGHT = 109;
    private static final int BUTTON_SIZE = 26;

    private final AtlasScreen parent;
    private final MapManager manager;
    private final BlockPos target;
    private StrikeButton artilleryButton;
    private StrikeButton missileButton;
    private StrikeButton rocketButton;
    private StrikeButton mig29Button;
    private int panelX;
    private int panelY;

    public StrikeTargetScreen(AtlasScreen parent, MapManager manager, BlockPos target) {
        super(TITLE);
        this.parent = parent;
        this.manager = manager;
        // Keeps an immutable position so a mutable BlockPos from the picker cannot change the
        // target later.
        this.target = target.immutable();
    }

    @Override
    protected void init() {
        // Centres the panel in the window.
        panelX = (width - WINDOW_WIDTH) / 2;
        panelY = (height - WINDOW_HEIGHT) / 2;
        // The top row starts 34 pixels below the panel top, at offsets 23, 60 and 97, so 26-pixel
        // buttons are 37 pixels apart. The MiG button sits 33 pixels lower in the middle column.
        int buttonY = panelY + 34;
        artilleryButton = addRenderableWidget(new StrikeButton(
                panelX + 23, buttonY, ARTILLERY_TOOLTIP, this::callArtillery, 0));
        missileButton = addRenderableWidget(new StrikeButton(
                panelX + 60, buttonY, MISSILE_TOOLTIP, this::callMissile, 1));
        rocketButton = addRenderableWidget(new StrikeButton(
                panelX + 97, buttonY, ROCKET_TOOLTIP, this::callRocket, 2));
        mig29Button = addRenderableWidget(new StrikeButton(
                panelX + 60, buttonY + 33, MIG29_TOOLTIP, this::callMig29, 3));
        // A strike is refused underground, in the Nether, or while any artillery, missile or
        // rocket strike is still active on the client.
        boolean locationAvailable = !manager.isUnderground() && !manager.isNether()
                && !ArtilleryClientState.active() && !MissileClientState.active()
                && !RocketClientState.active();
        // Point balances are held in tenths of a point.
        artilleryButton.active = locationAvailable
                && EconomyClientState.pointTenths() >= 50;
        missileButton.active = locationAvailable
                && EconomyClientState.pointTenths() >= 50;
        // Worked thresholds: 50 tenths is 5.0 points for artillery or a missile, 60 is 6.0 for
        // rockets and 200 is 20.0 for the MiG.
        rocketButton.active = locationAvailable
                && EconomyClientState.pointTenths() >= 60;
        mig29Button.active = locationAvailable
                && EconomyClientState.pointTenths() >= 200;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // The atlas is drawn first without hover effects, so the panel sits on a static map.
        parent.renderBehindStrikeMenu(graphics, mouseX, mouseY, delta);
        renderAdvancementPanel(graphics, panelX, panelY);
        graphics.drawString(font, TITLE, panelX + (WINDOW_WIDTH - font.width(TITLE)) / 2,
                panelY + 6, 0xFF404040, false);
        // The widgets are drawn here directly, after the panel, so they appear on top of it.
        for (Renderable renderable : renderables) {
            renderable.render(graphics, mouseX, mouseY, delta);
        }
        // Only the first hovered button in this order shows a tooltip. A disabled button shows the
        // unavailable text instead of its cost.
        if (artilleryButton.isHovered()) {
            graphics.renderTooltip(font, artilleryButton.active ? ARTILLERY_TOOLTIP
                    : UNAVAILABLE_TOOLTIP, mouseX, mouseY);
        } else if (missileButton.isHovered()) {
            graphics.renderTooltip(font, missileButton.active ? MISSILE_TOOLTIP
                    : UNAVAILABLE_TOOLTIP, mouseX, mouseY);
        } else if (rocketButton.isHovered()) {
            graphics.renderTooltip(font, rocketButton.active ? ROCKET_TOOLTIP
                    : UNAVAILABLE_TOOLTIP, mouseX, mouseY);
        } else if (mig29Button.isHovered()) {
            graphics.renderTooltip(font, mig29Button.active ? MIG29_TOOLTIP
                    : UNAVAILABLE_TOOLTIP, mouseX, mouseY);
        }
    }

    @Override
    public void onClose() {
        // Closing returns to the atlas rather than the game. The atlas keeps its view because its
        // initializedView flag is already set.
        if (minecraft != null) minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private void callArtillery() {
        // Aims at the centre of the block's top face in X and Z, keeping the block's Y.
        ModNetworking.requestArtilleryStrike(target.getX() + 0.5, target.getY(),
                target.getZ() + 0.5);
        closeToGame();
    }

    private void callMissile() {
        ModNetworking.requestMissileStrike(target.getX() + 0.5, target.getY(),
                target.getZ() + 0.5);
        closeToGame();
    }

    private void callRocket() {
        ModNetworking.requestRocketStrike(target.getX() + 0.5, target.getY(),
                target.getZ() + 0.5);
        closeToGame();
    }

    private void callMig29() {
        ModNetworking.requestMig29Deployment(target.getX() + 0.5, target.getY(),
                target.getZ() + 0.5);
        closeToGame();
    }

    private void closeToGame() {
        // Setting a null screen closes both this menu and the atlas.
        if (minecraft != null) minecraft.setScreen(null);
    }

    private static void renderAdvancementPanel(GuiGraphics graphics, int x, int y) {
        // The stone tiles are clipped to the frame's inner area with a scissor. The inner width of
        // 128 fits exactly 8 tiles of 16, while the height of 82 needs 6 rows with the last one
        // cut off.
        RenderSystem.enableBlend();
        int insideLeft = x + 9;
        int insideTop = y + 18;
        int insideRight = x + WINDOW_WIDTH - 9;
        int insideBottom = y + WINDOW_HEIGHT - 9;
        graphics.enableScissor(insideLeft, insideTop, insideRight, insideBottom);
        for (int tileX = insideLeft; tileX < insideRight; tileX += 16) {
            for (int tileY = insideTop; tileY < insideBottom; tileY += 16) {
                graphics.blit(STONE_BACKGROUND, tileX, tileY, 0.0F, 0.0F, 16, 16, 16, 16);
            }
        }
        graphics.disableScissor();
        // The frame copies edge strips of the window texture at panel size: corners and sides from
        // columns u = 0 and u = 243, and top and bottom from rows v = 0 and v = 131. It does not
        // stretch the full texture.
        int centerWidth = WINDOW_WIDTH - 18;
        int centerHeight = WINDOW_HEIGHT - 27;
        graphics.blit(WINDOW_LOCATION, x, y, 0, 0, 9, 18);
        graphics.blit(WINDOW_LOCATION, x + 9, y, 9, 0, centerWidth, 18);
        graphics.blit(WINDOW_LOCATION, x + WINDOW_WIDTH - 9, y, 243, 0, 9, 18);
        graphics.blit(WINDOW_LOCATION, x, y + 18, 0, 18, 9, centerHeight);
        graphics.blit(WINDOW_LOCATION, x + WINDOW_WIDTH - 9, y + 18, 243, 18, 9, centerHeight);
        graphics.blit(WINDOW_LOCATION, x, y + WINDOW_HEIGHT - 9, 0, 131, 9, 9);
        graphics.blit(WINDOW_LOCATION, x + 9, y + WINDOW_HEIGHT - 9, 9, 131, centerWidth, 9);
        graphics.blit(WINDOW_LOCATION, x + WINDOW_WIDTH - 9, y + WINDOW_HEIGHT - 9, 243, 131, 9, 9);
    }

    private static final class StrikeButton extends AbstractButton {
        private final Runnable action;
        /**
         * 0 (and any unmatched value) shows the bomb item, 1 the missile, 2 the rocket and 3 the
         * MiG deployer.
         */
        private final int iconType;

        private StrikeButton(int x, int y, Component tooltip, Runnable action,
                             int iconType) {
            super(x, y, BUTTON_SIZE, BUTTON_SIZE, tooltip);
            this.action = action;
            this.iconType = iconType;
        }

        @Override
        public void onPress() {
            // Checks active again so the action never runs for a disabled button.
            if (active) action.run();
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            // The frame is drawn as obtained only when the button is active and hovered or
            // focused.
            AdvancementWidgetType type = active && isHoveredOrFocused()
                    ? AdvancementWidgetType.OBTAINED : AdvancementWidgetType.UNOBTAINED;
            graphics.blitSprite(type.frameSprite(AdvancementType.TASK),
                    getX(), getY(), width, height);
            if (iconType == 3) {
                graphics.renderItem(new ItemStack(ModItems.MIG29_DEPLOYER.get()),
                        getX() + 5, getY() + 5);
            } else if (iconType == 1) {
                StrikeMenuIconRenderer.renderMissile(graphics, getX() + 13,
                        getY() + 13);
            } else if (iconType == 2) {
                StrikeMenuIconRenderer.renderRocket(graphics, getX() + 13,
                        getY() + 13);
            } else {
                graphics.renderItem(new ItemStack(
                        com.bellaren.deathwithwings.item.ModItems.BOMB.get()), getX() + 5, getY() + 5);
            }
            // Dims a disabled button with a translucent black fill inset 3 pixels from its edges.
            if (!active) {
                graphics.fill(getX() + 3, getY() + 3,
                        getX() + BUTTON_SIZE - 3,
                        getY() + BUTTON_SIZE - 3, 0x99000000);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }
}
