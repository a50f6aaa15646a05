// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/**
 * Holds one renderer per entity type (built from the providers in {@link EntityRenderers}) and one player
 * renderer per skin model, and draws entities with them.
 */
public class EntityRenderDispatcher {
    private final ItemRenderer itemRenderer;
    private final ItemInHandRenderer itemInHandRenderer;
    private final EntityModelSet entityModels;
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = Map.of();

    public EntityRenderDispatcher(ItemRenderer itemRenderer, EntityModelSet entityModels) {
        this.itemRenderer = itemRenderer;
        this.itemInHandRenderer = new ItemInHandRenderer(itemRenderer);
        this.entityModels = entityModels;
    }

    /** Builds every renderer anew from the registered providers (what a resource reload does). */
    public void createRenderers() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer,
                itemInHandRenderer, entityModels);
        Map<EntityType<?>, EntityRenderer<?>> built = new LinkedHashMap<>();
        for (Map.Entry<EntityType<?>, EntityRendererProvider<?>> entry : EntityRenderers.providers().entrySet()) {
            built.put(entry.getKey(), entry.getValue().create(context));
        }
        Map<PlayerSkin.Model, EntityRenderer<? extends Player>> players = new LinkedHashMap<>();
        players.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        players.put(PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
        this.renderers = built;
        this.playerRenderers = players;
    }

    public Map<PlayerSkin.Model, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer) {
            // Every client player gets the wide-arm renderer in this stub, whereas Minecraft picks
            // the wide or slim renderer from the player's skin model.
            return (EntityRenderer<? super T>) playerRenderers.get(PlayerSkin.Model.WIDE);
        }
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double camX, double camY, double camZ) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, frustum, camX, camY, camZ);
    }

    /** Draws an entity at (x, y, z) relative to the camera. */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick,
                                          PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        if (renderer == null) {
            return;
        }
        // This stub only translates and calls the entity's renderer; Minecraft's dispatcher also
        // draws the entity's shadow, burning flames and debug hitboxes, and applies the renderer's
        // render offset.
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
