/*
 * Melee weapon that can also be thrown. Its attribute modifiers give a heavy, slow main-hand
 * attack. Holding use and releasing after at least ten ticks makes the server spawn a
 * BellarenEntity that carries a one-item copy of the stack and flies along the player's look
 * direction. The held stack shrinks only outside creative mode.
 */
package com.bellaren.deathwithwings.item;

import com.bellaren.deathwithwings.entity.BellarenEntity;
import com.bellaren.deathwithwings.sound.ModSounds;

import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

public class BellarenItem extends Item {
    private static final float ATTACK_DAMAGE = 12.0F;
    private static final float ATTACK_SPEED = -2.9F;
    public static final float THROWN_DAMAGE = 10.0F;
    private static final float THROW_SPEED = 2.5F;
    private static final int MIN_THROW_TICKS = 10;

    public BellarenItem(Properties properties) {
        super(properties);
    }

    /**
     * Both modifiers add to the player's base values: damage 12 - 1 plus the base of 1 gives 12 in
     * total, and speed -2.9 plus the base of 4 gives 1.1 attacks per second.
     */
    public static ItemAttributeModifiers createAttributes() {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE,
                        new AttributeModifier(BASE_ATTACK_DAMAGE_ID, ATTACK_DAMAGE - 1.0F,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .add(Attributes.ATTACK_SPEED,
                        new AttributeModifier(BASE_ATTACK_SPEED_ID, ATTACK_SPEED,
                                AttributeModifier.Operation.ADD_VALUE),
                        EquipmentSlotGroup.MAINHAND)
                .build();
    }

    /**
     * Never below ATTACK_DAMAGE, because the player's current attack-damage attribute is used only
     * when it is higher. For example, 15 with a strength bonus gives 15, while a bare 8 gives 12.
     */
    public static float scaledAttackDamage(Player player) {
        return Math.max(ATTACK_DAMAGE, (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only starts the hold; the throw itself happens in releaseUsing.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // A duration long enough that the use never ends on its own, only on release. timeLeft
        // counts down from this value.
        return 72000;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) {
            return;
        }

        // Ticks held: releasing with timeLeft 71985 gives 15 and throws, while 71995 gives 5 and
        // returns with the stack untouched.
        int usedTicks = this.getUseDuration(stack, entity) - timeLeft;
        if (usedTicks < MIN_THROW_TICKS) {
            return;
        }

        if (!level.isClientSide) {
            boolean creative = player.getAbilities().instabuild;
            // In creative the stack stays in the hand, so the thrown copy is not handed back
            BellarenEntity thrown = BellarenEntity.thrownBy(level, player, stack.copyWithCount(1), !creative);
            thrown.shoot(player.getLookAngle(), THROW_SPEED);
            level.addFreshEntity(thrown);
            // A null player sends the sound to every nearby player, the thrower included.
            level.playSound(null, thrown.getX(), thrown.getY(), thrown.getZ(), ModSounds.BELLAREN_THROW.get(),
                    SoundSource.PLAYERS, 1.0F, 1.0F);
            if (!creative) {
                stack.shrink(1);
            }
        }
        // Counted for every throw that passed the minimum hold, in creative mode as well.
        player.awardStat(Stats.ITEM_USED.get(this));
    }
}
