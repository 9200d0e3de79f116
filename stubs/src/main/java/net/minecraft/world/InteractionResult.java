// Stand-in for Minecraft's InteractionResult (host); written from this project's callers.
package net.minecraft.world;

/** What a use did: SUCCESS and CONSUME end the use, PASS lets the item act next, FAIL ends it unhandled. */
public enum InteractionResult {
    SUCCESS, SUCCESS_SERVER, CONSUME, PASS, FAIL, TRY_WITH_EMPTY_HAND;

    public boolean consumesAction() {
        return this == SUCCESS || this == SUCCESS_SERVER || this == CONSUME;
    }
}
