// Stand-in host support: the client's keyboard and mouse, driven by a run instead of a person.
package standin;

import com.mojang.blaze3d.platform.InputConstants;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;

import org.lwjgl.glfw.GLFW;

/**
 * Presses and releases keys and mouse buttons, scrolls, moves the mouse and turns the player, the way the game's
 * keyboard and mouse handlers would: with a screen open the screen gets the input, otherwise the key mappings do;
 * InputEvent.Key / MouseButton.Pre / MouseScrollingEvent are posted. Attack and use fire from the client tick
 * ({@link #handleKeybinds}) through InputEvent.InteractionKeyMappingTriggered and, if not cancelled, reach the
 * server player as the game's do (attack, entity interact, item useOn/use, release), after the same call on the
 * client (its prediction). Mouse positions are in GUI coordinates.
 */
public final class Input {
    private static final double BLOCK_REACH = 4.5D;
    private static final double ENTITY_REACH = 3.0D;

    private static double mouseX;
    private static double mouseY;
    private static int heldButton = -1;

    private Input() {
    }

    // ---- keyboard ----

    public static void pressKey(int key) {
        key(key, GLFW.GLFW_PRESS);
    }

    public static void releaseKey(int key) {
        key(key, GLFW.GLFW_RELEASE);
    }

    /** Press then release. */
    public static void tapKey(int key) {
        pressKey(key);
        releaseKey(key);
    }

    private static void key(int key, int action) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean down = action != GLFW.GLFW_RELEASE;
        InputConstants.setKeyDown(key, down);
        if (minecraft.screen != null) {
            if (action == GLFW.GLFW_PRESS) {
                if (key == GLFW.GLFW_KEY_ESCAPE && minecraft.screen.shouldCloseOnEsc()) {
                    minecraft.screen.onClose();
                } else {
                    minecraft.screen.keyPressed(key, key, 0);
                }
            }
        } else {
            KeyMapping.set(InputConstants.Type.KEYSYM, key, down);
            if (key == GLFW.GLFW_KEY_ESCAPE && action == GLFW.GLFW_PRESS && minecraft.level != null) {
                minecraft.pauseGame();
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, key, action, 0));
    }

    /** Types text into the open screen, one character at a time. */
    public static void typeText(String text) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen == null) {
            return;
        }
        for (char c : text.toCharArray()) {
            minecraft.screen.charTyped(c, 0);
        }
    }

    // ---- mouse ----

    public static void pressMouse(int button) {
        mouseButton(button, GLFW.GLFW_PRESS);
    }

    public static void releaseMouse(int button) {
        mouseButton(button, GLFW.GLFW_RELEASE);
    }

    /** Press then release. */
    public static void clickMouse(int button) {
        pressMouse(button);
        releaseMouse(button);
    }

    private static void mouseButton(int button, int action) {
        Minecraft minecraft = Minecraft.getInstance();
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(button, action, 0))) {
            return;
        }
        boolean down = action == GLFW.GLFW_PRESS;
        heldButton = down ? button : -1;
        if (minecraft.screen != null) {
            if (down) {
                minecraft.screen.mouseClicked(mouseX, mouseY, button);
            } else {
                minecraft.screen.mouseReleased(mouseX, mouseY, button);
            }
        } else {
            KeyMapping.set(InputConstants.Type.MOUSE, button, down);
        }
    }

    /** Moves the cursor to a GUI position; with a button held over a screen this is a drag. */
    public static void moveMouseTo(double x, double y) {
        Minecraft minecraft = Minecraft.getInstance();
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        double scale = minecraft.getWindow().getGuiScale();
        minecraft.mouseHandler.setPosition(x * scale, y * scale);
        if (minecraft.screen != null && heldButton >= 0) {
            minecraft.screen.mouseDragged(x, y, heldButton, dx, dy);
        }
    }

    /** Moves the cursor to a GUI position and clicks there (left button 0, right 1, middle 2). */
    public static void clickAt(double x, double y, int button) {
        moveMouseTo(x, y);
        clickMouse(button);
    }

    /** Turns the wheel: scrolls the open screen, else (unless cancelled) moves the hotbar selection. */
    public static void scroll(double delta) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(mouseX, mouseY, 0.0D, delta);
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(0.0D, delta, mouseX, mouseY))) {
            return;
        }
        if (minecraft.player != null && delta != 0.0D) {
            int selected = minecraft.player.getInventory().selected - (int) Math.signum(delta);
            minecraft.player.getInventory().selected = Math.floorMod(selected, 9);
        }
    }

    /** Turns the player to face this way (degrees). */
    public static void setRotation(float yaw, float pitch) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        player.setYRot(yaw);
        player.setXRot(Mth.clamp(pitch, -90.0F, 90.0F));
        player.setYHeadRot(yaw);
    }

    /** Turns the player's eyes towards a point. */
    public static void lookAt(Vec3 target) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        Vec3 delta = target.subtract(player.getEyePosition());
        double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
        float yaw = (float) (Mth.atan2(delta.z, delta.x) * Mth.RAD_TO_DEG) - 90.0F;
        float pitch = (float) -(Mth.atan2(delta.y, horizontal) * Mth.RAD_TO_DEG);
        setRotation(yaw, pitch);
    }

    /** Lets go of every key and button. */
    public static void releaseAll() {
        InputConstants.releaseAll();
        KeyMapping.releaseAll();
        heldButton = -1;
    }

    // ---- the game's handling of key mappings (called from the client tick) ----

    /** Perspective, hotbar slots, attack, use and pick-block clicks, and letting go of a used item. */
    public static void handleKeybinds(Minecraft minecraft) {
        Options options = minecraft.options;
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.screen != null) {
            return;
        }
        while (options.keyTogglePerspective.consumeClick()) {
            options.setCameraType(options.getCameraType().cycle());
        }
        for (int slot = 0; slot < options.keyHotbarSlots.length; slot++) {
            while (options.keyHotbarSlots[slot].consumeClick()) {
                player.getInventory().selected = slot;
            }
        }
        if (player.isUsingItem()) {
            if (!options.keyUse.isDown()) {
                player.releaseUsingItem();
                ServerPlayer server = minecraft.getServerPlayer();
                if (server != null) {
                    onServer(minecraft, server::releaseUsingItem);
                }
            }
            while (options.keyAttack.consumeClick()) {
                // clicks while using an item do nothing
            }
            while (options.keyUse.consumeClick()) {
                // clicks while using an item do nothing
            }
            while (options.keyPickItem.consumeClick()) {
                // clicks while using an item do nothing
            }
            return;
        }
        while (options.keyAttack.consumeClick()) {
            startAttack(minecraft, pick(minecraft));
        }
        while (options.keyUse.consumeClick()) {
            startUseItem(minecraft, pick(minecraft));
        }
        while (options.keyPickItem.consumeClick()) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(2, options.keyPickItem,
                    InteractionHand.MAIN_HAND));
        }
    }

    /** What the crosshair points at: the nearest entity within entity reach, else the block within block reach. */
    @Nullable
    public static HitResult pick(Minecraft minecraft) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return null;
        }
        Vec3 eye = player.getEyePosition(1.0F);
        Vec3 look = player.getViewVector(1.0F);
        BlockHitResult block = minecraft.level.clip(new ClipContext(eye, eye.add(look.scale(BLOCK_REACH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        Vec3 entityEnd = eye.add(look.scale(ENTITY_REACH));
        AABB box = player.getBoundingBox().expandTowards(look.scale(ENTITY_REACH)).inflate(1.0D);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(player, eye, entityEnd, box,
                candidate -> !candidate.isSpectator() && candidate.isPickable(), ENTITY_REACH * ENTITY_REACH);
        if (entity != null && (block.getType() == HitResult.Type.MISS
                || eye.distanceToSqr(entity.getLocation()) < eye.distanceToSqr(block.getLocation()))) {
            return entity;
        }
        return block.getType() == HitResult.Type.MISS ? null : block;
    }

    /** Attack (left click) at a target: the event, then the server player's attack or a creative block break. */
    public static void startAttack(Minecraft minecraft, @Nullable HitResult hit) {
        LocalPlayer player = minecraft.player;
        ServerPlayer server = minecraft.getServerPlayer();
        if (player == null || server == null) {
            return;
        }
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(0,
                minecraft.options.keyAttack, InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            if (event.shouldSwingHand()) {
                swing(minecraft, InteractionHand.MAIN_HAND);
            }
            return;
        }
        if (hit instanceof EntityHitResult entityHit) {
            Entity target = serverTwin(server, entityHit.getEntity());
            if (target != null) {
                onServer(minecraft, () -> server.attack(target));
            }
        } else if (hit instanceof BlockHitResult blockHit && player.getAbilities().instabuild) {
            BlockPos pos = blockHit.getBlockPos();
            onServer(minecraft, () -> server.level().destroyBlock(pos, false, server));
        }
        if (event.shouldSwingHand()) {
            swing(minecraft, InteractionHand.MAIN_HAND);
        }
    }

    /**
     * Use (right click) at a target, for the main hand then the off hand until one acts: the event, then on the
     * client and on the server: entity interact, item useOn a block, item use.
     */
    public static void startUseItem(Minecraft minecraft, @Nullable HitResult hit) {
        LocalPlayer player = minecraft.player;
        ServerPlayer server = minecraft.getServerPlayer();
        if (player == null || server == null) {
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(1,
                    minecraft.options.keyUse, hand);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                if (event.shouldSwingHand()) {
                    swing(minecraft, hand);
                }
                return;
            }
            if (hit instanceof EntityHitResult entityHit) {
                Entity clientTarget = entityHit.getEntity();
                Entity serverTarget = serverTwin(server, clientTarget);
                InteractionResult result = interactOn(player, clientTarget, hand);
                if (serverTarget != null) {
                    onServer(minecraft, () -> interactOn(server, serverTarget, hand));
                }
                if (result.consumesAction()) {
                    if (event.shouldSwingHand()) {
                        swing(minecraft, hand);
                    }
                    return;
                }
            } else if (hit instanceof BlockHitResult blockHit) {
                InteractionResult result = useOn(player, hand, blockHit);
                onServer(minecraft, () -> useOn(server, hand, blockHit));
                if (result.consumesAction()) {
                    if (event.shouldSwingHand()) {
                        swing(minecraft, hand);
                    }
                    return;
                }
            }
            ItemStack held = player.getItemInHand(hand);
            if (held.isEmpty() || server.getCooldowns().isOnCooldown(held.getItem())) {
                continue;
            }
            InteractionResult result = use(player, hand);
            onServer(minecraft, () -> use(server, hand));
            if (result.consumesAction()) {
                if (result.shouldSwing() && event.shouldSwingHand()) {
                    swing(minecraft, hand);
                }
                return;
            }
        }
    }

    /** Host: uses the held item (as a right click at nothing). */
    public static void useItem() {
        startUseItem(Minecraft.getInstance(), null);
    }

    /** Host: right-clicks an entity (client twin or server entity) with the held item. */
    public static void useOnEntity(Entity target) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity twin = clientTwin(minecraft, target);
        if (twin != null) {
            lookAt(twin.getBoundingBox().getCenter());
            startUseItem(minecraft, new EntityHitResult(twin, twin.getBoundingBox().getCenter()));
        }
    }

    /** Host: left-clicks (attacks) an entity (client twin or server entity). */
    public static void attackEntity(Entity target) {
        Minecraft minecraft = Minecraft.getInstance();
        Entity twin = clientTwin(minecraft, target);
        if (twin != null) {
            lookAt(twin.getBoundingBox().getCenter());
            startAttack(minecraft, new EntityHitResult(twin, twin.getBoundingBox().getCenter()));
        }
    }

    /** Host: right-clicks a face of a block with the held item. */
    public static void useOnBlock(BlockPos pos, Direction face) {
        Minecraft minecraft = Minecraft.getInstance();
        Vec3 location = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5D, face.getStepY() * 0.5D, face.getStepZ() * 0.5D);
        lookAt(location);
        startUseItem(minecraft, new BlockHitResult(location, face, pos, false));
    }

    // ---- the game's actions, the same on either side ----

    private static InteractionResult interactOn(Player player, Entity target, InteractionHand hand) {
        InteractionResult result = target.interact(player, hand);
        if (result.consumesAction()) {
            return result;
        }
        ItemStack stack = player.getItemInHand(hand);
        if (!stack.isEmpty() && target instanceof LivingEntity living) {
            return stack.interactLivingEntity(player, living, hand);
        }
        return InteractionResult.PASS;
    }

    private static InteractionResult useOn(Player player, InteractionHand hand, BlockHitResult hit) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return stack.useOn(new UseOnContext(player, hand, hit));
    }

    private static InteractionResult use(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResult.PASS;
        }
        Level level = player.level();
        InteractionResultHolder<ItemStack> holder = stack.use(level, player, hand);
        ItemStack after = holder.getObject();
        if (after != stack) {
            player.setItemInHand(hand, after);
        }
        return holder.getResult();
    }

    private static void swing(Minecraft minecraft, InteractionHand hand) {
        if (minecraft.player != null) {
            minecraft.player.swing(hand);
        }
        ServerPlayer server = minecraft.getServerPlayer();
        if (server != null) {
            onServer(minecraft, () -> server.swing(hand));
        }
    }

    private static void onServer(Minecraft minecraft, Runnable task) {
        ServerPlayer server = minecraft.getServerPlayer();
        if (minecraft.player != null && server != null) {
            ClientLevel.sendLocalPlayer(minecraft.player, server);
        }
        if (minecraft.getSingleplayerServer() != null) {
            minecraft.getSingleplayerServer().execute(task);
        } else {
            task.run();
        }
    }

    @Nullable
    private static Entity serverTwin(ServerPlayer server, Entity clientEntity) {
        Entity entity = server.level().getEntity(clientEntity.getId());
        return entity == null || entity.isRemoved() ? null : entity;
    }

    @Nullable
    private static Entity clientTwin(Minecraft minecraft, Entity entity) {
        if (minecraft.level == null) {
            return null;
        }
        if (entity.level() == minecraft.level) {
            return entity;
        }
        return minecraft.level.getEntity(entity.getId());
    }
}
