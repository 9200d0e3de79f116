/*
 * Draws and animates a client-side derby betting machine over a menu that supplies the balance,
 * wager, selected racer, result, winner and race sequence. Arrow buttons and clicks on the payout
 * rows are sent to the server as menu button ids, and the outcome comes back through the menu. A
 * change in the menu's race sequence starts a local 132-tick animation. containerTick runs that
 * countdown, its sounds and the end-of-race reveal, and renderBg draws the panels, track, result
 * text and payout table from the same raceTicks counter. While raceTicks is positive, every
 * control is disabled and the shown balance stays at its pre-race value.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.DerbyMachineMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class DerbyMachineScreen extends AbstractContainerScreen<DerbyMachineMenu> {
    /**
     * Total animation length in ticks. raceTicks counts down from this value, so elapsed time is
     * RACE_DURATION - raceTicks.
     */
    private static final int RACE_DURATION = 132;
    /**
     * The first 28 elapsed ticks are the countdown, so racers move only while raceTicks is at or
     * below 104 (132 - 28).
     */
    private static final int COUNTDOWN_TICKS = 28;
    /**
     * Colours are ARGB; the 0xF0 alpha leaves the panel fill slightly translucent.
     */
    private static final int PANEL = 0xF0342319;
    private static final int PANEL_LIGHT = 0xFF654329;
    private static final int BORDER = 0xFF9B683A;
    private static final int GOLD = 0xFFFFD45A;
    private static final int COPPER = 0xFFE8844A;
    private static final int TEXT = 0xFFFFF5DE;
    private static final int MUTED = 0xFFD8C6A6;
    private static final int GRASS = 0xFF4C8B45;
    private static final int GRASS_DARK = 0xFF326538;

    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton raceButton;
    /**
     * The last raceSequence read from the menu; any difference on a tick restarts the animation.
     */
    private int lastRaceSequence;
    /**
     * The last result already handled, so the failure sound plays once per change and not on every
     * tick.
     */
    private int lastResult = 0;
    /**
     * Ticks left in the current animation; zero or less means idle, with the controls enabled.
     */
    private int raceTicks;
    private int screenTicks;
    /**
     * -1 means the balance has not been read yet. The screen shows this copy rather than the live
     * balance, so a race's payout stays hidden until the animation ends.
     */
    private int visibleBalance = -1;
    /**
     * Ticks of confetti left after a win; set to 60 and decremented once per tick.
     */
    private int celebrationTicks;

    public DerbyMachineScreen(DerbyMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 372 covers the 228-wide left panel, a 6-pixel gap and the 138-wide payout panel drawn in
        // renderBg.
        this.imageWidth = 372;
        this.imageHeight = 238;
        // Moves the inventory label far off the screen; renderLabels is also empty.
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        // init runs again on each resize, so the list is cleared before the buttons are rebuilt at
        // the new leftPos and topPos.
        this.controls.clear();
        int x = this.leftPos;
        int y = this.topPos;
        // Each button only sends a menu button id; the new currency, bet or racer values come back
        // through the menu.
        control(new CasinoButton(x + 12, y + 149, 20, 18, Component.literal("<"), () -> sendButton(DerbyMachineMenu.BUTTON_PREVIOUS_CURRENCY, false)));
        control(new CasinoButton(x + 196, y + 149, 20, 18, Component.literal(">"), () -> sendButton(DerbyMachineMenu.BUTTON_NEXT_CURRENCY, false)));
        control(new CasinoButton(x + 12, y + 176, 20, 18, Component.literal("-"), () -> sendButton(DerbyMachineMenu.BUTTON_DECREASE_BET, false)));
        control(new CasinoButton(x + 196, y + 176, 20, 18, Component.literal("+"), () -> sendButton(DerbyMachineMenu.BUTTON_INCREASE_BET, false)));
        control(new CasinoButton(x + 12, y + 197, 20, 18, Component.literal("<"), () -> sendButton(DerbyMachineMenu.BUTTON_PREVIOUS_RACER, false)));
        control(new CasinoButton(x + 196, y + 197, 20, 18, Component.literal(">"), () -> sendButton(DerbyMachineMenu.BUTTON_NEXT_RACER, false)));
        // Only the race button passes true, which lets sendButton start the animation locally.
        this.raceButton = control(new CasinoButton(x + 69, y + 218, 90, 18, Component.translatable("gui.ore_casino.race"), () -> sendButton(DerbyMachineMenu.BUTTON_RACE, true)));
        // Because init sets visibleBalance here, the opening sound plays once per screen instance
        // and not again on re-init.
        if (this.visibleBalance < 0) {
            this.visibleBalance = this.menu.balance();
            playSound(SoundEvents.VAULT_OPEN_SHUTTER, 0.45F, 1.20F);
        }
    }

    /**
     * Adds the button to controls, so containerTick can enable or disable it, and also registers
     * it as a renderable widget.
     */
    private CasinoButton control(CasinoButton button) {
        this.controls.add(button);
        return this.addRenderableWidget(button);
    }

    private void sendButton(int id, boolean startsRace) {
        // Every button is ignored while an animation runs, so bets and selections can't change
        // mid-race.
        if (this.minecraft == null || this.minecraft.gameMode == null || this.raceTicks > 0) {
            return;
        }
        // The animation starts at once when the balance covers the wager, before the server's
        // sequence change arrives. The balance is captured first so the deducted wager isn't shown
        // early. When the new sequence is seen on a later tick, containerTick resets raceTicks to
        // 132.
        if (startsRace && this.menu.balance() >= this.menu.wagerAmount()) {
            this.visibleBalance = this.menu.balance();
            this.raceTicks = RACE_DURATION;
            playSound(SoundEvents.LEVER_CLICK, 0.80F, 0.78F);
        }
        // The id is sent whether or not the local check passed; that check only decides whether to
        // animate.
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // This hit area matches the payout rows in drawPayouts: x from leftPos+240 to +366, with
        // rows 33 pixels tall every 38 pixels from topPos+49. For example, racer 1 spans topPos+87
        // to +120. Clicks here are ignored during a race.
        if (this.raceTicks <= 0 && mouseX >= this.leftPos + 240 && mouseX < this.leftPos + 366) {
            for (int racer = 0; racer < DerbyMachineMenu.RACERS.length; racer++) {
                int rowY = this.topPos + 49 + racer * 38;
                if (mouseY >= rowY && mouseY < rowY + 33) {
                    if (this.minecraft != null && this.minecraft.gameMode != null) {
                        // Racer selection ids are BUTTON_SELECT_RACER_BASE plus the row index.
                        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, DerbyMachineMenu.BUTTON_SELECT_RACER_BASE + racer);
                        playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.50F, 1.10F);
                    }
                    // A row hit returns true even when the client isn't ready, so the click never
                    // reaches the superclass.
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // screenTicks only increases; it drives the bulb, bob, dust and confetti motion.
        this.screenTicks++;
        if (this.celebrationTicks > 0) {
            this.celebrationTicks--;
        }
        // Covers any tick that runs before init has read the balance.
        if (this.visibleBalance < 0) {
            this.visibleBalance = this.menu.balance();
        }
        int sequence = this.menu.raceSequence();
        // A new sequence restarts the animation at full length, and no sound plays on that tick.
        if (sequence != this.lastRaceSequence) {
            this.lastRaceSequence = sequence;
            this.raceTicks = RACE_DURATION;
        } else if (this.raceTicks > 0) {
            // Countdown beeps, then a click as the race starts
            if (this.raceTicks == RACE_DURATION - COUNTDOWN_TICKS + 20
                    || this.raceTicks == RACE_DURATION - COUNTDOWN_TICKS + 12
                    || this.raceTicks == RACE_DURATION - COUNTDOWN_TICKS + 4) {
                // The beeps fire at raceTicks 124, 116 and 108 (elapsed 8, 16 and 24), with pitch
                // rising 0.72, 0.92, 1.12.
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.55F, 0.72F + (RACE_DURATION - COUNTDOWN_TICKS + 20 - this.raceTicks) * 0.025F);
            } else if (this.raceTicks == RACE_DURATION - COUNTDOWN_TICKS) {
                // raceTicks 104 is the first tick on which racers move.
                playSound(SoundEvents.LEVER_CLICK, 0.85F, 1.35F);
            }
            // A quiet hi-hat every 7 ticks, with pitch rising 0.0035 per elapsed tick. For
            // example, it is 0.781 at raceTicks 126.
            if (this.raceTicks % 7 == 0) {
                playSound(SoundEvents.NOTE_BLOCK_HAT.value(), 0.20F, 0.76F + (RACE_DURATION - this.raceTicks) * 0.0035F);
            }
            // Three plings mid-race; at raceTicks 78 the pitch is 0.80 + 54 × 0.006 ≈ 1.12.
            if (this.raceTicks == 78 || this.raceTicks == 48 || this.raceTicks == 22) {
                playSound(SoundEvents.NOTE_BLOCK_PLING.value(), 0.42F, 0.80F + (RACE_DURATION - this.raceTicks) * 0.006F);
            }
            // The decrement comes after the sound checks, so every check sees this tick's value
            // before the step.
            this.raceTicks--;
            if (this.raceTicks == 0) {
                // Only here do the shown balance and result catch up with the menu, so the outcome
                // appears as the carts reach their final positions.
                this.visibleBalance = this.menu.balance();
                playResultSound(this.menu.result());
                this.celebrationTicks = this.menu.result() == DerbyMachineMenu.RESULT_WIN ? 60 : 0;
                this.lastResult = this.menu.result();
            }
        } else if (this.menu.result() != this.lastResult) {
            if (this.menu.result() == DerbyMachineMenu.RESULT_INSUFFICIENT) {
                playSound(SoundEvents.VAULT_INSERT_ITEM_FAIL, 0.65F, 1.0F);
            }
            this.visibleBalance = this.menu.balance();
            this.lastResult = this.menu.result();
        } else {
            // Idle ticks keep the shown balance live, for example after a currency change.
            this.visibleBalance = this.menu.balance();
        }
        // The controls are enabled exactly when no animation is running.
        boolean active = this.raceTicks <= 0;
        for (CasinoButton control : this.controls) {
            control.active = active;
        }
        if (this.raceButton != null) {
            this.raceButton.active = active;
        }
    }

    /**
     * Idle and insufficient results play no sound here.
     */
    private void playResultSound(int result) {
        if (result == DerbyMachineMenu.RESULT_WIN) {
            playSound(SoundEvents.PLAYER_LEVELUP, 0.95F, 1.12F);
        } else if (result == DerbyMachineMenu.RESULT_LOSS) {
            playSound(SoundEvents.DISPENSER_FAIL, 0.55F, 0.95F);
        }
    }

    private void playSound(SoundEvent sound, float volume, float pitch) {
        // Sounds play through the local player, so nothing plays before the player exists.
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.playSound(sound, volume, pitch);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Tooltip last, so tooltips draw over the widgets.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Left empty so the default labels aren't drawn; renderBg draws the title itself.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // Draws two framed panels: the 228-wide machine on the left and the 138-wide payout table
        // from x+234.
        panel(graphics, x, y, 228, this.imageHeight);
        panel(graphics, x + 234, y, 138, this.imageHeight);

        graphics.fill(x + 8, y + 8, x + 220, y + 30, PANEL_LIGHT);
        graphics.fill(x + 10, y + 10, x + 218, y + 11, 0xFFB77A43);
        graphics.fill(x + 8, y + 28, x + 220, y + 31, COPPER);
        graphics.drawString(this.font, this.title, x + 15, y + 15, TEXT, false);

        drawBulbs(graphics, x + 13, y + 34, 202);
        drawTrack(graphics, x + 15, y + 40, 198, partialTick);
        drawResult(graphics, x + 114, y + 136);

        graphics.fill(x + 35, y + 147, x + 193, y + 216, 0xB01F1711);
        graphics.fill(x + 36, y + 148, x + 192, y + 149, BORDER);
        // A one-item stack used only as the currency icon.
        ItemStack wager = new ItemStack(this.menu.wagerItem());
        graphics.renderItem(wager, x + 42, y + 150);
        graphics.renderItemDecorations(this.font, wager, x + 42, y + 150);
        graphics.drawCenteredString(this.font, this.menu.wagerItem().getName(), x + 114, y + 153, TEXT);
        // Math.max shows the -1 unread value as 0.
        graphics.drawCenteredString(
                this.font,
                Component.translatable("gui.ore_casino.balance", Math.max(0, this.visibleBalance)),
                x + 114,
                y + 165,
                MUTED);
        graphics.drawCenteredString(
                this.font,
                Component.translatable("gui.ore_casino.bet", this.menu.wagerAmount()),
                x + 114,
                y + 181,
                GOLD);

        // selectedRacer() is used directly as an index into RACERS.
        DerbyMachineMenu.Racer selected = DerbyMachineMenu.RACERS[this.menu.selectedRacer()];
        graphics.drawCenteredString(
                this.font,
                Component.translatable("gui.ore_casino.bet_on", selected.name()),
                x + 114,
                y + 202,
                selected.color());
        drawPayouts(graphics, x + 234, y, mouseX, mouseY);
        // Confetti is drawn last, so it covers the rest of the background.
        drawConfetti(graphics, x, y);
    }

    private void drawTrack(GuiGraphics graphics, int x, int y, int width, float partialTick) {
        graphics.fill(x - 3, y - 3, x + width + 3, y + 94, 0xFF251810);
        graphics.fill(x, y - 1, x + width, y + 2, 0xFF76BDF0);
        for (int racer = 0; racer < DerbyMachineMenu.RACERS.length; racer++) {
            // Lanes are 21 pixels high on a 23-pixel pitch, alternating light and dark grass.
            int laneY = y + racer * 23;
            graphics.fill(x, laneY, x + width, laneY + 21, (racer & 1) == 0 ? GRASS : GRASS_DARK);
            graphics.fill(x, laneY + 7, x + width, laneY + 9, 0xFFB8B8B8);
            graphics.fill(x, laneY + 14, x + width, laneY + 16, 0xFF8A8A8A);
            for (int tieX = x + 4; tieX < x + width; tieX += 12) {
                graphics.fill(tieX, laneY + 5, tieX + 3, laneY + 18, 0xFF6B3E22);
            }
            // Draws a 2×2 checkered flag at the lane end: check&1 picks the column and check/2 the
            // row. Adding racer flips the pattern on alternate lanes.
            for (int check = 0; check < 4; check++) {
                int color = ((check + racer) & 1) == 0 ? 0xFFFFFFFF : 0xFF202020;
                graphics.fill(
                        x + width - 14 + (check & 1) * 6,
                        laneY + (check / 2) * 10,
                        x + width - 8 + (check & 1) * 6,
                        laneY + 10 + (check / 2) * 10,
                        color);
            }

            double progress = displayedProgress(racer, partialTick);
            // Progress 1.0 puts the cart at x+167 for width 198, which keeps the 16-pixel item
            // clear of the flag starting at x+184.
            int cartX = x + 1 + (int) Math.round(progress * (width - 32));
            // True only after the countdown, that is for raceTicks 104 down to 1.
            boolean moving = this.raceTicks > 0 && this.raceTicks <= RACE_DURATION - COUNTDOWN_TICKS;
            // The rounded sine gives a bob of -1, 0 or 1 pixels, offset per lane so the carts
            // don't move in step.
            int bob = moving ? (int) Math.round(Math.sin((this.screenTicks + partialTick) * 0.72 + racer * 1.9)) : 0;
            if (moving && progress > 0.04) {
                for (int dust = 0; dust < 3; dust++) {
                    // Three dust specks trail behind the cart, cycling over 15 pixels back and 5
                    // pixels down.
                    int dustX = cartX - 3 - Math.floorMod(this.screenTicks * 2 + dust * 7 + racer * 3, 15);
                    int dustY = laneY + 15 + Math.floorMod(this.screenTicks + dust * 5 + racer, 5);
                    graphics.fill(dustX, dustY, dustX + 2, dustY + 2, dust == 1 ? 0xFFC7AA78 : 0xFF8C704C);
                }
            }
            graphics.renderItem(new ItemStack(DerbyMachineMenu.RACERS[racer].item()), cartX, laneY + 2 + bob);
            int color = DerbyMachineMenu.RACERS[racer].color();
            graphics.fill(cartX + 3, laneY + 18 + bob, cartX + 14, laneY + 20 + bob, color);
            // Lane 2 adds a grey puff on even ticks, and lane 3 a gold spark every fourth tick.
            if (moving && racer == 2 && (this.screenTicks & 1) == 0) {
                graphics.fill(cartX - 3, laneY + 5 + bob, cartX, laneY + 8 + bob, 0xFF555555);
            }
            if (moving && racer == 3 && this.screenTicks % 4 == 0) {
                graphics.fill(cartX - 2, laneY + 15 + bob, cartX, laneY + 17 + bob, GOLD);
            }
            // A gold stripe at the start of the lane marks the racer the player bet on.
            if (racer == this.menu.selectedRacer()) {
                graphics.fill(x + 1, laneY + 1, x + 4, laneY + 20, GOLD);
            }
        }
        drawStartLights(graphics, x + 77, y + 34);
    }

    private double displayedProgress(int racer, float partialTick) {
        // When idle, carts sit at the start before any race or after a refused bet; otherwise they
        // show the last race's final positions.
        if (this.raceTicks <= 0) {
            if (this.menu.result() == DerbyMachineMenu.RESULT_IDLE || this.menu.result() == DerbyMachineMenu.RESULT_INSUFFICIENT) {
                return 0.0;
            }
            return racer == this.menu.winner() ? 1.0 : loserFinish(racer);
        }
        // Adding partialTick makes the motion smooth between ticks.
        double elapsed = (RACE_DURATION - this.raceTicks) + partialTick;
        if (elapsed < COUNTDOWN_TICKS) {
            return 0.0;
        }
        // t maps the 104 running ticks onto the range 0 to 1.
        double t = Math.max(0.0, Math.min(1.0, (elapsed - COUNTDOWN_TICKS) / (double) (RACE_DURATION - COUNTDOWN_TICKS)));
        // Each lane has its own easing: lane 1 starts slow, lane 2 starts fast and eases out, lane
        // 3 follows a smoothstep with a wobble, and other lanes move linearly.
        double acceleration = switch (racer) {
            case 1 -> Math.pow(t, 1.18);
            case 2 -> 1.0 - Math.pow(1.0 - t, 2.15);
            case 3 -> t * t * (3.0 - 2.0 * t) + 0.025 * Math.sin(t * 35.0);
            default -> t;
        };
        double surge = 0.022 * Math.sin(t * (15.0 + racer * 2.0) + racer * 1.75)
                + (racer == 3 ? 0.018 : 0.009) * Math.sin(t * 31.0 + racer * 2.4);
        // All carts run as a pack scaled to about 81% of the track, with small surges, so the
        // order looks open until the end.
        double pack = acceleration * (0.81 + surge);
        // From t=0.66 each cart eases toward its fixed finish using smoothstep. At t=0.83 the raw
        // blend is 0.5 and stays 0.5, halfway between pack and finish. At t=1 the blend is 1, so
        // the last frame equals the idle position drawn after the race.
        double blend = Math.max(0.0, Math.min(1.0, (t - 0.66) / 0.34));
        blend = blend * blend * (3.0 - 2.0 * blend);
        double finish = racer == this.menu.winner() ? 1.0 : loserFinish(racer);
        return Math.max(0.0, Math.min(1.0, pack + (finish - pack) * blend));
    }

    private double loserFinish(int racer) {
        // Losers finish at 0.81, 0.745 or 0.68, chosen by (racer*7 + winner*3) mod 3. With winner
        // 0: racer 1 gives 7 mod 3 = 1, so 0.745; racer 2 gives 14 mod 3 = 2, so 0.68; racer 3
        // gives 0, so 0.81. Each loser stays short of the winner's 1.0.
        return 0.81 - Math.floorMod(racer * 7 + this.menu.winner() * 3, 3) * 0.065;
    }

    private void drawStartLights(GuiGraphics graphics, int x, int y) {
        // The lights show only during the countdown, for raceTicks 132 down to 105.
        if (this.raceTicks <= 0 || this.raceTicks <= RACE_DURATION - COUNTDOWN_TICKS) {
            return;
        }
        int elapsed = RACE_DURATION - this.raceTicks;
        graphics.fill(x - 4, y - 3, x + 49, y + 10, 0xE0181410);
        for (int light = 0; light < 4; light++) {
            // Light n turns on at elapsed tick 7n (0, 7, 14, 21), and the fourth is green, in step
            // with the countdown text in drawResult.
            boolean lit = elapsed >= light * 7;
            int color = light == 3 ? (lit ? 0xFF55FF70 : 0xFF24482A) : (lit ? 0xFFFF5D4A : 0xFF5A2924);
            int lightX = x + light * 12;
            graphics.fill(lightX, y, lightX + 7, y + 7, color);
            if (lit) {
                graphics.fill(lightX + 2, y + 1, lightX + 5, y + 3, 0x90FFFFFF);
            }
        }
    }

    private void drawPayouts(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        graphics.fill(x + 7, y + 8, x + 131, y + 30, PANEL_LIGHT);
        graphics.fill(x + 7, y + 28, x + 131, y + 31, GOLD);
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.derby_payouts"), x + 69, y + 15, TEXT);
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.choose_racer"), x + 69, y + 35, MUTED);
        for (int racer = 0; racer < DerbyMachineMenu.RACERS.length; racer++) {
            DerbyMachineMenu.Racer entry = DerbyMachineMenu.RACERS[racer];
            int rowY = y + 49 + racer * 38;
            boolean selected = racer == this.menu.selectedRacer();
            // The same rectangle that mouseClicked uses for selection, since x here is
            // leftPos+234.
            boolean hovered = mouseX >= x + 6 && mouseX < x + 132 && mouseY >= rowY && mouseY < rowY + 33;
            graphics.fill(x + 6, rowY, x + 132, rowY + 33, selected ? 0xFF5A5630 : (hovered ? 0xFF4C3825 : 0xFF2B2018));
            graphics.fill(x + 6, rowY, x + 10, rowY + 33, entry.color());
            graphics.renderItem(new ItemStack(entry.item()), x + 15, rowY + 8);
            graphics.fill(x + 18, rowY + 25, x + 29, rowY + 27, entry.color());
            graphics.drawString(this.font, entry.name(), x + 37, rowY + 7, entry.color(), false);
            // The multiplier is right-aligned to x+125 by measuring its width.
            String multiplier = "x" + entry.multiplier();
            graphics.drawString(this.font, multiplier, x + 125 - this.font.width(multiplier), rowY + 19, GOLD, false);
            if (selected) {
                graphics.drawString(this.font, Component.literal("\u2713"), x + 114, rowY + 6, GOLD, false);
            }
        }
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.server_race"), x + 69, y + 207, MUTED);
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.equal_value"), x + 69, y + 219, COPPER);
    }

    private void drawResult(GuiGraphics graphics, int centerX, int y) {
        Component result;
        int color;
        if (this.raceTicks > 0) {
            int elapsed = RACE_DURATION - this.raceTicks;
            if (elapsed < COUNTDOWN_TICKS) {
                // stage is elapsed/7 capped at 3: elapsed 0–6 shows 3, 7–13 shows 2, 14–20 shows
                // 1, and 21–27 shows the go text.
                int stage = Math.min(3, elapsed / 7);
                result = stage < 3 ? Component.literal(Integer.toString(3 - stage)) : Component.translatable("gui.ore_casino.go");
            } else {
                result = Component.translatable("gui.ore_casino.racing");
            }
            color = GOLD;
        } else {
            result = switch (this.menu.result()) {
                case DerbyMachineMenu.RESULT_WIN -> Component.translatable("gui.ore_casino.derby_win", this.menu.payout());
                // winner() indexes RACERS to name the racer that beat the player.
                case DerbyMachineMenu.RESULT_LOSS -> Component.translatable("gui.ore_casino.derby_loss", DerbyMachineMenu.RACERS[this.menu.winner()].name());
                case DerbyMachineMenu.RESULT_INSUFFICIENT -> Component.translatable("gui.ore_casino.need_items");
                default -> Component.translatable("gui.ore_casino.derby_ready");
            };
            color = this.menu.result() == DerbyMachineMenu.RESULT_WIN ? GOLD
                    : (this.menu.result() == DerbyMachineMenu.RESULT_INSUFFICIENT ? 0xFFFF7777 : MUTED);
        }
        graphics.drawCenteredString(this.font, result, centerX, y, color);
    }

    private void drawBulbs(GuiGraphics graphics, int x, int y, int width) {
        // Draws width/11 + 1 bulbs (19 for width 202), with every third one dimmed. The dim bulb
        // shifts every 3 screen ticks, so the lights appear to chase.
        for (int index = 0; index <= width / 11; index++) {
            int color = Math.floorMod(index + this.screenTicks / 3, 3) == 0 ? 0xFF7A5730 : GOLD;
            graphics.fill(x + index * 11, y, x + index * 11 + 4, y + 4, color);
        }
    }

    private void drawConfetti(GuiGraphics graphics, int x, int y) {
        if (this.celebrationTicks <= 0) {
            return;
        }
        int[] colors = {GOLD, COPPER, 0xFF65E081, 0xFF5FD7FF, 0xFFFF6FAE};
        for (int index = 0; index < 26; index++) {
            // 26 pieces wrap horizontally over 212 pixels and fall 3 pixels per celebration tick,
            // wrapping over 195. Odd-indexed pieces are one pixel wider.
            int px = x + 8 + Math.floorMod(index * 47 + this.screenTicks * 2, 212);
            int py = y + 30 + Math.floorMod((60 - this.celebrationTicks) * 3 + index * 19, 195);
            graphics.fill(px, py, px + 2 + (index & 1), py + 3, colors[index % colors.length]);
        }
    }

    /**
     * Draws a framed panel in layers: a dark outline, the border, the fill, then a one-pixel
     * highlight along the top and a shadow line along the bottom.
     */
    private static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xE0000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.fill(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.fill(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }
}
