// Stand-in for Minecraft (host); written from this project's callers.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
