/*
 * Builds damage sources that reuse the vanilla generic damage type but supply their own death
 * message.
 */
package com.bellaren.deathwithwings.damage;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class ModDamageTypes {
	private ModDamageTypes() {
	}

	/**
	 * Looks up the generic type through the level's registry access; registryOrThrow and
	 * getHolderOrThrow throw if it is absent.
	 */
	public static DamageSource bellaren(Level level, Entity directEntity,
			@Nullable Entity causingEntity) {
		Registry<DamageType> types = level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE);
		Holder<DamageType> generic = types.getHolderOrThrow(DamageTypes.GENERIC);
		return new BellarenDamageSource(generic, directEntity, causingEntity);
	}

	private static final class BellarenDamageSource extends DamageSource {
		private BellarenDamageSource(Holder<DamageType> generic, Entity directEntity,
				@Nullable Entity causingEntity) {
			super(generic, directEntity, causingEntity);
		}

		@Override
		public Component getLocalizedDeathMessage(LivingEntity killed) {
			Entity cause = this.getEntity();
			if (cause == null) {
				return Component.translatable("death.attack.bellaren", killed.getDisplayName());
			}
			return Component.translatable("death.attack.bellaren.player",
					killed.getDisplayName(), cause.getDisplayName());
		}
	}
}
