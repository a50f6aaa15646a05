/*
 * Finds the living entity the camera is looking at within 128 blocks, unless a block collider is
 * nearer, and draws a right-aligned HUD panel for it. The panel shows a spinning model of the
 * entity above half-scale text lines: name, variant, health, armor, equipment with durability and
 * enchantments, and status effects. render gathers every string first. It then searches panel
 * widths for the smallest area whose measured text height fits the screen, and only then draws.
 * measureTextHeight must keep the same per-line steps as the drawing code, or the chosen layout
 * will not match what is drawn. The target's rotation fields are overwritten only for the model
 * draw and restored right after.
 */
package com.bellaren.deathwithwings.client;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class EntityScannerHud {
    private static final int GREEN = 0xFF46FF78;
    /**
     * Same colour as GREEN, but with alpha 0xAA instead of fully opaque.
     */
    private static final int DIM = 0xAA46FF78;
    /**
     * Distance in blocks; its square is passed as the maximum distance to the entity raycast.
     */
    private static final double RANGE = 128.0;
    /**
     * Matched against the runtime class's simple name, so a subclass with a different simple name
     * gets no variant line.
     */
    private static final Set<String> TRUE_VARIANT_CLASSES = Set.of(
            "Panda", "Fox", "Rabbit", "Parrot", "Axolotl", "Frog", "Cat", "Wolf"
    );

    private EntityScannerHud() {
    }

    /**
     * Returns null when there is no camera or level, when no scannable entity lies on the view
     * ray, or when a block is hit before the entity.
     */
    public static LivingEntity findTarget() {
        Minecraft minecraft = Minecraft.getInstance();
        Entity camera = minecraft.getCameraEntity();
        if (camera == null || minecraft.level == null) {
            return null;
        }

        Vec3 eye = camera.getEyePosition(1.0F);
        Vec3 look = camera.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(RANGE));
        // The camera box is swept along the whole ray and grown by one block, so entities near the
        // ray's edges are candidates.
        AABB searchBox = camera.getBoundingBox()
                .expandTowards(look.scale(RANGE))
                .inflate(1.0);

        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(
                camera,
                eye,
                end,
                searchBox,
                EntityScannerHud::isScannable,
                RANGE * RANGE
        );
        if (entityHit == null || !(entityHit.getEntity() instanceof LivingEntity living)) {
            return null;
        }

        // Casts along the same segment against collision shapes, ignoring fluids, so water never
        // hides a target.
        HitResult blockHit = minecraft.level.clip(new ClipContext(
                eye,
                end,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                camera
        ));
        // Squared eye distances are compared; a block at equal or greater distance than the entity
        // hit keeps the target.
        if (blockHit.getType() != HitResult.Type.MISS
                && eye.distanceToSqr(blockHit.getLocation()) < eye.distanceToSqr(entityHit.getLocation())) {
            return null;
        }
        return living;
    }

    /**
     * Repeats the full raycast on every call; nothing is cached between this and render.
     */
    public static boolean hasTarget() {
        return findTarget() != null;
    }

    public static void render(GuiGraphics graphics, DeltaTracker deltaTracker, int screenWidth, int screenHeight) {
        LivingEntity target = findTarget();
        if (target == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        // Affects only the displayed maximum: a max below 1 shows as 1.0.
        float maxHealth = Math.max(1.0F, target.getMaxHealth());
        String health = String.format(
                Locale.ROOT,
                "%s  %.1f / %.1f",
                I18n.get("hud.deathwithwings.scanner.health"),
                target.getHealth(),
                maxHealth
        );
        String armor = I18n.get("hud.deathwithwings.scanner.armor", target.getArmorValue());
        List<EquipmentEntry> equipment = equipmentEntries(target);
        String effects = ScannerEffectClientState.getLine(target.getId());
        String variant = getTrueVariant(target);
        // A blank variant adds no width (halfWidth returns 0) and is skipped when measuring and
        // drawing.
        String variantLine = variant.isBlank() ? "" : I18n.get("hud.deathwithwings.scanner.variant", localizedVariant(target, variant));

        // Widths are halved because every text line is drawn at 0.5 scale.
        int contentWidth = Math.max(halfWidth(font, target.getDisplayName().getString()),
                Math.max(halfWidth(font, health), halfWidth(font, armor)));
        contentWidth = Math.max(contentWidth, halfWidth(font, variantLine));
        for (EquipmentEntry entry : equipment) {
            contentWidth = Math.max(contentWidth, halfWidth(font, entry.itemLine()));
        }
        if (!effects.isBlank()) {
            contentWidth = Math.max(contentWidth, halfWidth(font, I18n.get("hud.deathwithwings.scanner.effects")));
        }
        // Caps the panel at 176 px with 4 px margins on each side, and keeps it at least 1 px on
        // tiny screens; a 120 px screen gives 112.
        int maxWidth = Math.max(1, Math.min(176, screenWidth - 8));
        contentWidth = Mth.clamp(contentWidth + 2, 1, maxWidth);

        // 72 = 8 px bottom margin + 62 px model band + 2 px minimum top, matching the y clamp
        // below.
        int maxTextHeight = Math.max(1, screenHeight - 72);
        int panelWidth = contentWidth;
        int textHeight = measureTextHeight(font, variantLine, equipment, effects, panelWidth);
        long bestArea = Long.MAX_VALUE;
        boolean foundFittingLayout = false;
        // Wider panels wrap into fewer lines, so height falls as width grows. The strict < keeps
        // the narrowest width among equal areas; for example, 100×60 beats 120×50 because 6000 <
        // 6000 is false.
        for (int candidateWidth = contentWidth; candidateWidth <= maxWidth; candidateWidth++) {
            int candidateHeight = measureTextHeight(font, variantLine, equipment, effects, candidateWidth);
            if (candidateHeight > maxTextHeight) {
                continue;
            }
            long candidateArea = (long) candidateWidth * candidateHeight;
            if (!foundFittingLayout || candidateArea < bestArea) {
                foundFittingLayout = true;
                bestArea = candidateArea;
                panelWidth = candidateWidth;
                textHeight = candidateHeight;
            }
        }
        // When no width fits, the widest panel is used and the per-line bottom checks while
        // drawing cut off the overflow.
        if (!foundFittingLayout) {
            panelWidth = maxWidth;
            textHeight = measureTextHeight(font, variantLine, equipment, effects, panelWidth);
        }
        int x = screenWidth - 4 - panelWidth;
        int centerX = x + panelWidth / 2;
        // Puts the text block 8 px above the bottom with the model band above it, clamped to
        // 2..35. For a 240 px screen and 60 px of text, 240−8−62−60 = 110, which is clamped to 35.
        int y = Mth.clamp(screenHeight - 8 - 62 - textHeight, 2, 35);
        float largestSize = Math.max(target.getBbWidth(), target.getBbHeight());
        // Scales the model so its larger box dimension is about 24 px; the 0.05 floor prevents
        // dividing by zero.
        float scale = 24.0F / Math.max(0.05F, largestSize);
        // The angle grows 0.55 degrees per game tick, about 11 degrees per second at 20 ticks per
        // second, and the partial tick smooths it between ticks.
        float spin = (minecraft.level.getGameTime() + deltaTracker.getGameTimeDeltaPartialTick(true)) * 0.55F;
        float oldBodyRotation = target.yBodyRot;
        float oldYRotation = target.getYRot();
        float oldHeadRotation = target.yHeadRot;
        float oldPreviousHeadRotation = target.yHeadRotO;

        // The previous head rotation is set too, so head interpolation doesn't lag behind the
        // body.
        target.yBodyRot = spin;
        target.setYRot(spin);
        target.yHeadRot = spin;
        target.yHeadRotO = spin;
        // A 180° turn about Z flips the model upright for the GUI's downward y axis; the −10° X
        // tilt is applied to the pose and also passed as the camera orientation.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        Quaternionf cameraOrientation = new Quaternionf().rotateX((float) Math.toRadians(-10.0));
        pose.mul(cameraOrientation);
        // Anchored at the panel centre, 53 px below y, inside the 62 px band reserved above the
        // text.
        InventoryScreen.renderEntityInInventory(
                graphics,
                centerX,
                y + 53.0F,
                scale,
                new Vector3f(),
                pose,
                cameraOrientation,
                target
        );
        // Restores the world entity's real facing so the HUD spin never leaks into its normal
        // rendering.
        target.yBodyRot = oldBodyRotation;
        target.setYRot(oldYRotation);
        target.yHeadRot = oldHeadRotation;
        target.yHeadRotO = oldPreviousHeadRotation;

        int textY = y + 62;
        drawFittedCentered(graphics, font, target.getDisplayName().getString(), centerX, textY, panelWidth, GREEN, 0.5F);
        // Each half-scale line advances 6 px. Armor adds 7, leaving a 1 px gap before equipment,
        // which matches the 13 used in measureTextHeight.
        textY += 6;
        if (!variantLine.isBlank()) {
            drawFitted(graphics, font, variantLine, x, textY, panelWidth, DIM, 0.5F);
            textY += 6;
        }
        drawFitted(graphics, font, health, x, textY, panelWidth, 0xFFFFB0B0, 0.5F);
        textY += 6;
        drawFitted(graphics, font, armor, x, textY, panelWidth, 0xFFB8B9C4, 0.5F);
        textY += 7;
        for (EquipmentEntry entry : equipment) {
            // Drops the remaining equipment once the cursor nears the screen bottom.
            if (textY > screenHeight - 14) {
                break;
            }
            drawFitted(graphics, font, entry.itemLine(), x, textY, panelWidth, 0xFFD8FBE2, 0.5F);
            textY += 6;
            if (!entry.enchantmentLine().isBlank()) {
                // Returns the cursor below the last wrapped line actually drawn.
                textY = drawWrappedScaled(graphics, font, entry.enchantmentLine(), x + 4, textY, panelWidth - 4, screenHeight - 8, 0xFFB8DCC6, 0.5F);
            }
        }
        // The header and body are drawn only if at least one body line can still fit.
        if (!effects.isBlank() && textY <= screenHeight - 18) {
            drawFitted(graphics, font, I18n.get("hud.deathwithwings.scanner.effects"), x, textY, panelWidth, GREEN, 0.5F);
            textY += 6;
            drawWrappedScaled(graphics, font, effects, x + 4, textY, panelWidth - 4, screenHeight - 8, 0xFFD8FBE2, 0.5F);
        }
    }

    /**
     * Blank or null text measures 0, so an absent line never widens the panel.
     */
    private static int halfWidth(Font font, String text) {
        return text == null || text.isBlank() ? 0 : Mth.ceil(font.width(text) * 0.5F);
    }

    /**
     * Mirrors render's vertical steps: 6 per single line, 13 for health plus armor, and wrapped
     * heights for enchantments and effects at width−4 because of the 4 px indent.
     */
    private static int measureTextHeight(
            Font font,
            String variantLine,
            List<EquipmentEntry> equipment,
            String effects,
            int width
    ) {
        int height = 6; // name
        if (!variantLine.isBlank()) {
            height += 6;
        }
        height += 13; // health + armor + spacing
        for (EquipmentEntry entry : equipment) {
            height += 6;
            if (!entry.enchantmentLine().isBlank()) {
                height += wrappedHeight(font, entry.enchantmentLine(), width - 4, 0.5F);
            }
        }
        if (!effects.isBlank()) {
            height += 6;
            height += wrappedHeight(font, effects, width - 4, 0.5F);
        }
        return height;
    }

    private static int wrappedHeight(Font font, String text, int width, float scale) {
        // Converts the on-screen width to unscaled font units: 100 px at 0.5 gives a wrap width of
        // 200. Each line then steps ceil(9 × 0.5) = 5 px.
        int wrapWidth = Math.max(1, Mth.floor(Math.max(1, width) / scale));
        int lineStep = Math.max(1, Mth.ceil(9.0F * scale));
        int lines = font.split(Component.literal(text), wrapWidth).size();
        // Empty text still counts as one line.
        return Math.max(1, lines) * lineStep;
    }

    /**
     * Lists the main hand first, then head, chest, legs and feet, skipping empty slots; the
     * off-hand is not listed.
     */
    private static List<EquipmentEntry> equipmentEntries(LivingEntity target) {
        List<EquipmentEntry> entries = new ArrayList<>();
        ItemStack mainHand = target.getMainHandItem();
        if (!mainHand.isEmpty()) {
            entries.add(equipmentEntry(mainHand));
        }
        for (EquipmentSlot slot : List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)) {
            ItemStack stack = target.getItemBySlot(slot);
            if (!stack.isEmpty()) {
                entries.add(equipmentEntry(stack));
            }
        }
        return entries;
    }

    private static EquipmentEntry equipmentEntry(ItemStack stack) {
        // Shows remaining/maximum durability: max 250 with damage 50 gives " 200/250".
        String durability = stack.isDamageableItem()
                ? String.format(Locale.ROOT, " %d/%d", stack.getMaxDamage() - stack.getDamageValue(), stack.getMaxDamage())
                : "";
        String itemLine = stack.getHoverName().getString() + durability;
        ItemEnchantments enchantments = stack.getEnchantments();
        String enchantmentLine = "";
        if (!enchantments.isEmpty()) {
            StringBuilder names = new StringBuilder();
            // Joins full names with their levels, comma-separated, in the order the enchantment
            // set iterates.
            for (var entry : enchantments.entrySet()) {
                if (!names.isEmpty()) {
                    names.append(", ");
                }
                names.append(Enchantment.getFullname(entry.getKey(), entry.getIntValue()).getString());
            }
            enchantmentLine = names.toString();
        }
        return new EquipmentEntry(itemLine, enchantmentLine);
    }

    /**
     * Shrinks below maxScale only when the text is wider than width: 200 units of text in an 80 px
     * width draws at 0.4.
     */
    private static void drawFitted(GuiGraphics graphics, Font font, String text, int x, int y, int width, int color, float maxScale) {
        int textWidth = Math.max(1, font.width(text));
        float scale = Math.min(maxScale, width / (float) textWidth);
        graphics.pose().pushPose();
        graphics.pose().translate(x, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        graphics.drawString(font, text, 0, 0, color, false);
        graphics.pose().popPose();
    }

    private static void drawFittedCentered(GuiGraphics graphics, Font font, String text, int centerX, int y, int width, int color, float maxScale) {
        int textWidth = Math.max(1, font.width(text));
        float scale = Math.min(maxScale, width / (float) textWidth);
        graphics.pose().pushPose();
        graphics.pose().translate(centerX, y, 0.0F);
        graphics.pose().scale(scale, scale, 1.0F);
        // Offsetting by half the unscaled width inside the scaled pose puts the text's centre on
        // centerX.
        graphics.drawString(font, text, -textWidth / 2, 0, color, false);
        graphics.pose().popPose();
    }

    /**
     * Stops before any line whose bottom would pass maxY, and returns the y below the last line
     * drawn.
     */
    private static int drawWrappedScaled(GuiGraphics graphics, Font font, String text, int x, int y, int width, int maxY, int color, float scale) {
        int wrapWidth = Math.max(1, Mth.floor(width / scale));
        int lineStep = Math.max(1, Mth.ceil(9.0F * scale));
        for (FormattedCharSequence line : font.split(Component.literal(text), wrapWidth)) {
            if (y > maxY - lineStep) {
                break;
            }
            graphics.pose().pushPose();
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.drawString(font, line, 0, 0, color, false);
            graphics.pose().popPose();
            y += lineStep;
        }
        return y;
    }

    /**
     * Excludes dead entities, the local player and the entity returned by
     * ClientDroneController.getActiveEntity().
     */
    private static boolean isScannable(Entity entity) {
        return entity instanceof LivingEntity living
                && living.isAlive()
                && entity != Minecraft.getInstance().player
                && entity != ClientDroneController.getActiveEntity();
    }

    /**
     * Panda and Fox are read directly. Other listed classes use a public getVariant found by
     * reflection; a StringRepresentable, a registry holder's key path or a lower-cased enum name
     * is accepted, and anything else gives "".
     */
    private static String getTrueVariant(LivingEntity entity) {
        if (entity instanceof Panda panda) {
            return panda.getVariant().getSerializedName();
        }
        if (entity instanceof Fox fox) {
            return fox.getVariant().getSerializedName();
        }
        if (!TRUE_VARIANT_CLASSES.contains(entity.getClass().getSimpleName())) {
            return "";
        }
        try {
            Method getVariant = entity.getClass().getMethod("getVariant");
            Object value = getVariant.invoke(entity);
            if (value instanceof StringRepresentable named) {
                return named.getSerializedName();
            }
            if (value instanceof Holder<?> holder) {
                return holder.unwrapKey()
                        .map(ResourceKey::location)
                        .map(ResourceLocation::getPath)
                        .orElse("");
            }
            if (value instanceof Enum<?> enumValue) {
                return enumValue.name().toLowerCase(Locale.ROOT);
            }
        } catch (ReflectiveOperationException ignored) {
            return "";
        }
        return "";
    }

    private static String localizedVariant(LivingEntity target, String variant) {
        // Builds the key from the entity type's registry id and the variant: namespace
        // "minecraft", path "fox" and variant "snow" give "variant.minecraft.fox.snow".
        String translationKey = "variant."
                + target.getType().builtInRegistryHolder().key().location().getNamespace()
                + '.'
                + target.getType().builtInRegistryHolder().key().location().getPath()
                + '.'
                + variant;
        // Falls back to a humanized raw name when the language has no such key.
        return I18n.exists(translationKey) ? I18n.get(translationKey) : humanize(variant);
    }

    /**
     * Turns underscores and hyphens into spaces and capitalises only the first character:
     * "all_black" becomes "All black".
     */
    private static String humanize(String value) {
        String normalized = value.replace('_', ' ').replace('-', ' ');
        if (normalized.isEmpty()) {
            return normalized;
        }
        return Character.toUpperCase(normalized.charAt(0)) + normalized.substring(1);
    }

    /**
     * An empty enchantmentLine means the item has no enchantments, and no wrapped line is measured
     * or drawn for it.
     */
    private record EquipmentEntry(String itemLine, String enchantmentLine) {
    }
}
