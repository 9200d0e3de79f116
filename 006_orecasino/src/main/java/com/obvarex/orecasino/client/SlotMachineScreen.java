/*
 * Client screen for the slot machine menu: buttons send numeric ids to the server through the game
 * mode, and the screen reacts to state the menu exposes (balance, wager, reels, result, spin
 * sequence). containerTick notices a changed spin sequence and runs a 38-tick animation, during
 * which all buttons are disabled and the shown balance stays at its pre-spin value. Reel
 * positions, lever pull, the result text and the sounds are all worked out from the animation
 * counter. When the counter reaches zero, the real balance and result are revealed and a win
 * starts a confetti timer that renderBg reads.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.SlotMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class SlotMachineScreen extends AbstractContainerScreen<SlotMachineMenu> {
    /**
     * ARGB colours shared by every drawing helper; PANEL alone is slightly translucent (alpha
     * 0xF0).
     */
    private static final int PANEL = 0xF0342319;
    private static final int PANEL_LIGHT = 0xFF654329;
    private static final int WOOD_DARK = 0xFF26170F;
    private static final int BORDER = 0xFF9B683A;
    private static final int GOLD = 0xFFFFD45A;
    private static final int COPPER = 0xFFE8844A;
    private static final int CREAM = 0xFFFFE8B0;
    private static final int TEXT = 0xFFFFF5DE;
    private static final int MUTED = 0xFFD8C6A6;
    private static final int FELT = 0xFF285D42;

    /**
     * Every wager and spin button, kept so containerTick can enable or disable them all together.
     */
    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton spinButton;
    /**
     * Last spin counter seen from the menu; a different value means the server ran a new spin.
     */
    private int lastSpinSequence;
    /**
     * Result code already reacted to, so the fail sound and balance refresh fire once per change.
     */
    private int lastResult = 0;
    /**
     * Counts down from 38 to 0 while a spin is shown; any value above 0 means the screen is
     * animating.
     */
    private int animationTicks;
    private int screenTicks;
    /**
     * Balance actually drawn; -1 marks it as not yet read from the menu.
     */
    private int visibleBalance = -1;
    /**
     * Ticks of confetti left: 55 for a triple, 24 for a pair.
     */
    private int celebrationTicks;

    /**
     * The two panels are 204 and 132 pixels wide with a 6-pixel gap, which adds up to the
     * 342-pixel image width.
     */
    public SlotMachineScreen(SlotMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 342;
        this.imageHeight = 194;
        // Moves the inventory label far below the drawn area.
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once for the same screen, so old buttons are dropped before new
        // ones are added.
        controls.clear();
        int x = this.leftPos;
        int y = this.topPos;
        // Button ids 0-3 adjust the wager, id 4 starts a spin
        control(new CasinoButton(x + 16, y + 122, 20, 18, Component.literal("<"),
                () -> sendButton(SlotMachineMenu.BUTTON_PREVIOUS_CURRENCY, false)));
        control(new CasinoButton(x + 177, y + 122, 20, 18, Component.literal(">"),
                () -> sendButton(SlotMachineMenu.BUTTON_NEXT_CURRENCY, false)));
        control(new CasinoButton(x + 16, y + 146, 20, 18, Component.literal("-"),
                () -> sendButton(SlotMachineMenu.BUTTON_DECREASE_BET, false)));
        control(new CasinoButton(x + 177, y + 146, 20, 18, Component.literal("+"),
                () -> sendButton(SlotMachineMenu.BUTTON_INCREASE_BET, false)));
        spinButton = control(new CasinoButton(x + 64, y + 168, 86, 18,
                Component.translatable("gui.ore_casino.spin"), () -> sendButton(SlotMachineMenu.BUTTON_SPIN, true)));
        // The balance is read and the shutter sound played only the first time, because
        // visibleBalance is -1 only until it is set.
        if (visibleBalance < 0) {
            visibleBalance = this.menu.balance();
            playSound(SoundEvents.VAULT_OPEN_SHUTTER, 0.45f, 1.35f);
        }
    }

    /**
     * Adds the button both to the local list used for enabling and disabling and to the screen's
     * widgets, then returns it.
     */
    private CasinoButton control(CasinoButton button) {
        controls.add(button);
        return addRenderableWidget(button);
    }

    /**
     * Does nothing when there is no game mode to carry the click.
     */
    private void sendButton(int buttonId, boolean spin) {
        if (this.minecraft == null || this.minecraft.gameMode == null) {
            return;
        }
        // Starts the animation right away for a spin the client expects to afford, without waiting
        // for the server. If the new spin sequence then arrives, containerTick restarts the
        // counter at 38.
        if (spin && this.menu.balance() >= this.menu.wagerAmount()) {
            visibleBalance = this.menu.balance();
            animationTicks = 38;
            playSound(SoundEvents.LEVER_CLICK, 0.75f, 0.72f);
        }
        // Every id, spin or not, is sent to the server, which decides the real outcome.
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, buttonId);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        screenTicks++;
        if (celebrationTicks > 0) {
            celebrationTicks--;
        }
        if (visibleBalance < 0) {
            visibleBalance = this.menu.balance();
        }
        // A new spin sequence restarts the animation, and in that tick the shown balance is not
        // refreshed.
        int sequence = this.menu.spinSequence();
        if (sequence != lastSpinSequence) {
            lastSpinSequence = sequence;
            animationTicks = 38;
        } else if (animationTicks > 0) {
            // Hat clicks every third tick from 36 down to 6, rising in pitch: at 36 the pitch is
            // 0.86 + 2 × 0.012 = 0.884, and at 6 it is 0.86 + 32 × 0.012 = 1.244.
            if (animationTicks > 3 && animationTicks % 3 == 0) {
                playSound(SoundEvents.NOTE_BLOCK_HAT.value(), 0.23f, 0.86f + (38 - animationTicks) * 0.012f);
            }
            // The three plings use the same tick values 19, 10 and 2 as reelStopThreshold, so each
            // one sounds as a reel comes to rest.
            if (animationTicks == 19) {
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.55f, 0.82f);
            } else if (animationTicks == 10) {
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.62f, 1.02f);
            } else if (animationTicks == 2) {
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.72f, 1.24f);
            }
            animationTicks--;
            // Only at the end of the animation are the real balance and result shown, so the
            // outcome is hidden while the reels turn.
            if (animationTicks == 0) {
                visibleBalance = this.menu.balance();
                playResultSound(this.menu.result());
                celebrationTicks = this.menu.result() == SlotMachineMenu.RESULT_TRIPLE ? 55
                        : this.menu.result() == SlotMachineMenu.RESULT_PAIR ? 24 : 0;
                lastResult = this.menu.result();
            }
        } else if (this.menu.result() != lastResult) {
            // A result that changes with no animation, such as a spin refused for lack of items,
            // still updates the display, and a refusal gets the fail sound.
            if (this.menu.result() == SlotMachineMenu.RESULT_INSUFFICIENT) {
                playSound(SoundEvents.VAULT_INSERT_ITEM_FAIL, 0.65f, 1.0f);
            }
            visibleBalance = this.menu.balance();
            lastResult = this.menu.result();
        } else {
            // While idle, the balance follows the menu each tick.
            visibleBalance = this.menu.balance();
        }
        // Buttons accept clicks only when no animation is running.
        boolean idle = animationTicks <= 0;
        for (CasinoButton button : controls) {
            button.active = idle;
        }
        if (spinButton != null) {
            spinButton.active = idle;
        }
    }

    // Result codes: 1 loss, 2 pair, 3 win, 4 not enough items
    private void playResultSound(int result) {
        switch (result) {
            case SlotMachineMenu.RESULT_TRIPLE -> playSound(SoundEvents.PLAYER_LEVELUP, 0.9f, 1.08f);
            case SlotMachineMenu.RESULT_PAIR -> playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.75f, 1.22f);
            case SlotMachineMenu.RESULT_LOSS -> playSound(SoundEvents.DISPENSER_FAIL, 0.55f, 1.0f);
            default -> {
            }
        }
    }

    /**
     * Sounds play only when a client player exists, so the screen stays silent without one.
     */
    private void playSound(SoundEvent sound, float volume, float pitch) {
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.playSound(sound, volume, pitch);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Tooltips are drawn after everything else so they sit on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // Left panel holds the machine; right panel holds the paytable.
        panel(graphics, x, y, 204, this.imageHeight);
        panel(graphics, x + 210, y, 132, this.imageHeight);

        graphics.fill(x + 8, y + 8, x + 196, y + 30, PANEL_LIGHT);
        graphics.fill(x + 10, y + 10, x + 194, y + 11, 0xFFB789E3);
        graphics.fill(x + 8, y + 28, x + 196, y + 31, COPPER);
        graphics.drawString(this.font, this.title, x + 15, y + 15, TEXT, false);
        drawMarqueeBulbs(graphics, x + 14, y + 34, 176);

        graphics.fill(x + 15, y + 39, x + 189, y + 110, WOOD_DARK);
        graphics.fill(x + 18, y + 42, x + 186, y + 107, FELT);
        // Reels are 47 pixels wide and start 55 pixels apart, leaving 8-pixel gaps.
        for (int reel = 0; reel < 3; reel++) {
            int rx = x + 23 + reel * 55;
            drawReel(graphics, reel, rx, y, partialTick);
        }
        drawLever(graphics, x, y);

        graphics.fill(x + 38, y + 119, x + 176, y + 164, 0xB01F1711);
        graphics.fill(x + 39, y + 120, x + 175, y + 121, BORDER);
        // Wager item stack shown with its decorations; the balance is clamped so a -1 that has not
        // been filled in is drawn as 0.
        ItemStack wager = new ItemStack(this.menu.wagerItem());
        graphics.renderItem(wager, x + 45, y + 123);
        graphics.renderItemDecorations(this.font, wager, x + 45, y + 123);
        graphics.drawCenteredString(this.font, this.menu.wagerItem().getName(), x + 107, y + 126, TEXT);
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.balance",
                Math.max(0, visibleBalance)), x + 107, y + 137, MUTED);
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.bet",
                this.menu.wagerAmount()), x + 107, y + 151, GOLD);
        // The status line sits just above the wager box.
        drawResult(graphics, x + 107, y + 112);

        drawPaytable(graphics, x + 210, y);
        drawConfetti(graphics, x, y);
    }

    private void drawReel(GuiGraphics graphics, int reel, int rx, int y, float partialTick) {
        graphics.fill(rx, y + 48, rx + 47, y + 101, CREAM);
        graphics.fill(rx + 2, y + 50, rx + 45, y + 99, BORDER);
        graphics.fill(rx + 4, y + 52, rx + 43, y + 97, 0xFF17221D);
        graphics.fill(rx + 5, y + 53, rx + 42, y + 55, 0xFF406A52);
        graphics.fill(rx + 5, y + 94, rx + 42, y + 96, 0xFF0D1511);

        // While animationTicks is above this reel's threshold the reel spins; at or below it the
        // reel rests on the server's symbol.
        int stopAt = reelStopThreshold(reel);
        // floorMod keeps the index inside the symbol list even when the reel value is negative.
        final int finalIndex = Math.floorMod(this.menu.reel(reel), SlotMachineMenu.SYMBOLS.length);
        double phase = finalIndex;
        int settle = 0;
        // The offset shrinks to zero as the counter reaches stopAt, so the reel slows and lands
        // exactly on finalIndex. For reel 0 at tick 38, 19^1.34 × 0.53 is about 27 symbols of
        // travel.
        if (animationTicks > stopAt) {
            // Still spinning: offset the reel by an accelerating amount of the remaining ticks
            double fastTicks = Math.max(0.0, animationTicks - stopAt - partialTick);
            phase += Math.pow(fastTicks, 1.34) * 0.53;
        } else if (animationTicks > 0) {
            // Short bounce right after the reel stops
            settle = switch (stopAt - animationTicks) {
                case 0 -> 3;
                case 1 -> -2;
                case 2 -> 1;
                default -> 0;
            };
        }

        // The whole part of phase picks the centre symbol, and the fractional part slides all rows
        // by up to one 24-pixel step for smooth scrolling.
        int base = (int) Math.floor(phase);
        double exact = phase - Math.floor(phase);
        // Five rows are drawn, but the scissor clips them to the reel window, so only the middle
        // rows show.
        graphics.enableScissor(rx + 4, y + 52, rx + 43, y + 97);
        for (int row = -2; row <= 2; row++) {
            int index = Math.floorMod(base + row, SlotMachineMenu.SYMBOLS.length);
            // Row 0 with no fraction sits at y + 69, and settle nudges it by the bounce offset.
            int itemY = y + 69 + settle + (int) Math.round((row - exact) * 24.0);
            ItemStack stack = new ItemStack(SlotMachineMenu.SYMBOLS[index].item());
            graphics.pose().pushMatrix();
            graphics.pose().translate(rx + 13, itemY);
            graphics.pose().scale(1.3f, 1.3f);
            graphics.renderItem(stack, 0, 0);
            graphics.pose().popMatrix();
        }
        graphics.disableScissor();
        // Faint line marking the pay line across the centre symbol.
        graphics.fill(rx + 5, y + 73, rx + 42, y + 74, 0x50FFE8B0);
    }

    private void drawLever(GuiGraphics graphics, int x, int y) {
        // The lever moves down 2 pixels per tick during the first 7 ticks, capped at 9 (38→0,
        // 34→8, 33→9), then snaps back once the counter drops to 31.
        int pull = animationTicks > 31 ? Math.min(9, (38 - animationTicks) * 2) : 0;
        graphics.fill(x + 191, y + 52, x + 195, y + 92, 0xFF5C321F);
        graphics.fill(x + 192, y + 54 + pull, x + 194, y + 75 + pull, COPPER);
        graphics.fill(x + 188, y + 48 + pull, x + 198, y + 58 + pull, 0xFF8E2D2D);
        graphics.fill(x + 190, y + 49 + pull, x + 196, y + 52 + pull, 0xFFFF6B55);
    }

    private void drawConfetti(GuiGraphics graphics, int x, int y) {
        if (celebrationTicks <= 0) {
            return;
        }
        int[] colors = {GOLD, COPPER, 0xFF65E081, 0xFF5FD7FF, 0xFFFF6FAE};
        // 22 confetti pieces spread across 186 pixels. They drift sideways with screenTicks and
        // fall 3 pixels per celebration tick, wrapping within 130 pixels; odd-numbered pieces are
        // one pixel wider.
        for (int i = 0; i < 22; i++) {
            int px = x + 9 + Math.floorMod(i * 43 + screenTicks, 186);
            int py = y + 31 + Math.floorMod((55 - celebrationTicks) * 3 + i * 17, 130);
            int color = colors[i % colors.length];
            graphics.fill(px, py, px + 2 + (i & 1), py + 3, color);
        }
    }

    private void drawMarqueeBulbs(GuiGraphics graphics, int startX, int y, int width) {
        // width / 11 + 1 bulbs: 176 / 11 + 1 = 17 bulbs, in two rows 72 pixels apart.
        for (int i = 0; i <= width / 11; i++) {
            // Two of every three bulbs are lit, and the pattern shifts by one bulb every three
            // ticks to make the chase effect.
            int color = Math.floorMod(i + screenTicks / 3, 3) != 0 ? GOLD : 0xFF7A5730;
            int x = startX + i * 11;
            graphics.fill(x, y, x + 4, y + 4, color);
            graphics.fill(x, y + 72, x + 4, y + 76, color);
        }
    }

    private void drawPaytable(GuiGraphics graphics, int x, int y) {
        graphics.fill(x + 7, y + 8, x + 125, y + 30, PANEL_LIGHT);
        graphics.fill(x + 7, y + 28, x + 125, y + 31, GOLD);
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.info"), x + 66, y + 15, TEXT);
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.three_rule"), x + 66, y + 35, MUTED);
        int row = y + 48;
        int index = 0;
        for (SlotMachineMenu.Symbol symbol : SlotMachineMenu.SYMBOLS) {
            // Shades every other row, starting with the first; each row is 19 pixels tall.
            if ((index++ & 1) == 0) {
                graphics.fill(x + 8, row - 6, x + 124, row + 12, 0x404F8A55);
            }
            ItemStack stack = new ItemStack(symbol.item());
            graphics.renderItem(stack, x + 12, row - 4);
            graphics.drawString(this.font, symbol.label(), x + 32, row, symbol.color(), false);
            String multiplier = "x" + symbol.multiplier();
            // Multiplier text is right-aligned to end at x + 119.
            graphics.drawString(this.font, multiplier, x + 119 - this.font.width(multiplier), row, GOLD, false);
            row += 19;
        }
        graphics.fill(x + 9, y + 175, x + 123, y + 176, BORDER);
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.pair_rule"), x + 66, y + 180, COPPER);
    }

    private void drawResult(GuiGraphics graphics, int centerX, int y) {
        // Shows only the spinning label until the animation ends, so the outcome is not shown
        // early.
        if (animationTicks > 0) {
            graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.spinning"), centerX, y, GOLD);
            return;
        }
        Component result = switch (this.menu.result()) {
            case SlotMachineMenu.RESULT_TRIPLE -> Component.translatable("gui.ore_casino.win", this.menu.payout());
            case SlotMachineMenu.RESULT_PAIR -> Component.translatable("gui.ore_casino.pair", this.menu.payout());
            case SlotMachineMenu.RESULT_INSUFFICIENT -> Component.translatable("gui.ore_casino.need_items");
            case SlotMachineMenu.RESULT_LOSS -> Component.translatable("gui.ore_casino.loss");
            // Any other code, including the initial 0, shows the server_random text.
            default -> Component.translatable("gui.ore_casino.server_random");
        };
        int color = switch (this.menu.result()) {
            case SlotMachineMenu.RESULT_TRIPLE -> GOLD;
            case SlotMachineMenu.RESULT_PAIR -> 0xFF7FE6A2;
            case SlotMachineMenu.RESULT_INSUFFICIENT -> 0xFFFF7777;
            default -> MUTED;
        };
        graphics.drawCenteredString(this.font, result, centerX, y, color);
    }

    /**
     * Tick values at which reels 0, 1 and 2 stop; any other index uses the last reel's value.
     */
    private static int reelStopThreshold(int reel) {
        return switch (reel) {
            case 0 -> 19;
            case 1 -> 10;
            default -> 2;
        };
    }

    /**
     * Layered rectangles: dark outline, border ring, body, then a light top edge and a dark bottom
     * edge inset by 4 pixels.
     */
    private static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xE0000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.fill(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.fill(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }
}
