/*
 * Heals a server-side player who kills a mob, by the level of a custom enchantment on the item in
 * their main hand. A nested subscriber handles each living-entity death and keeps only Mob victims
 * whose damage-source entity is a ServerPlayer. It then looks up the enchantment through that
 * player's registry access. If the enchantment is unregistered or not on the item, the level is 0
 * and nothing is healed.
 */
package com.eldevex.vampirismenchantment;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

@Mod(VampirismEnchantmentMod.MOD_ID)
public final class VampirismEnchantmentMod {
    public static final String MOD_ID = "vampirismenchantment";
    /**
     * The key is resolved at lookup time against the enchantment registry, so enchantment data
     * must exist under this namespace and path.
     */
    private static final ResourceKey<Enchantment> VAMPIRISM = ResourceKey.create(
            Registries.ENCHANTMENT,
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "vampirism")
    );

    @EventBusSubscriber(modid = MOD_ID)
    public static final class CommonEvents {
        @SubscribeEvent
        public static void onLivingDeath(LivingDeathEvent event) {
            if (!(event.getEntity() instanceof Mob)) {
                return;
            }

            Entity attacker = event.getSource().getEntity();
            // Kills with no source entity, or by a non-player, fail this check and are ignored.
            if (attacker instanceof ServerPlayer player) {
                int level = getVampirismLevel(player.getMainHandItem(), player);

                if (level > 0) {
                    // The heal amount equals the level, so level 3 restores 3 health points.
                    player.heal(level);
                }
            }
        }

        private static int getVampirismLevel(ItemStack stack, ServerPlayer player) {
            Optional<Holder.Reference<Enchantment>> enchantment = player.registryAccess()
                    .registryOrThrow(Registries.ENCHANTMENT)
                    .getHolder(VAMPIRISM);
            // An empty Optional, meaning the key is absent from the registry, falls back to 0.
            return enchantment.map(holder -> EnchantmentHelper.getItemEnchantmentLevel(holder, stack)).orElse(0);
        }
    }
}
