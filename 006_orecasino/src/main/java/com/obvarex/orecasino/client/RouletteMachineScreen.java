/*
 * Draws a client-side roulette panel for RouletteMachineMenu and animates a ball onto the wheel
 * pocket that the menu reports as the winner. Button presses and option-row clicks go to the
 * server as container button ids, and the screen reads balance, wager, selected option, spin
 * sequence, result and winning segment back from the menu rather than working out outcomes itself.
 * containerTick runs the state: a changed spin sequence starts a fixed-length countdown, each tick
 * moves the ball and clicks once per pocket, and the end of the countdown reveals the result,
 * balance and sounds. awaitingResult and spinTicks together keep every control disabled from the
 * spin click until the ball lands.
 */
package com.obvarex.orecasino.client;

import com.obvarex.orecasino.menu.RouletteMachineMenu;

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

/** Roulette machine screen with an animated wheel and rolling ball. */
public final class RouletteMachineScreen extends AbstractContainerScreen<RouletteMachineMenu> {
    /**
     * Length of the wheel animation in client ticks; spinTicks counts down from this value, and
     * the easing, radius drop and tick pitch all use (SPIN_DURATION - spinTicks) / SPIN_DURATION
     * as progress from 0 to 1.
     */
    private static final int SPIN_DURATION = 128;
    private static final double TAU = Math.PI * 2.0D;
    private static final int PANEL = 0xF0342319;
    private static final int PANEL_LIGHT = 0xFF654329;
    private static final int BORDER = 0xFF9B683A;
    private static final int GOLD = 0xFFFFD45A;
    private static final int COPPER = 0xFFE8844A;
    private static final int TEXT = 0xFFFFF5DE;
    private static final int MUTED = 0xFFD8C6A6;
    private static final int FELT = 0xFF24543E;
    private static final int WHEEL_RED = 0xFFB3262E;
    private static final int WHEEL_BLACK = 0xFF151515;
    private static final int WHEEL_GREEN = 0xFF187B46;
    private static final int WHEEL_WOOD = 0xFF704225;
    private static final int WHEEL_RADIUS = 50;
    /**
     * Wheel colours precomputed once as a 101 by 101 grid (radius 50 on each side of the centre
     * pixel); a value of 0 marks a pixel outside the wheel that drawWheelPixels skips.
     */
    private static final int[][] WHEEL_PIXELS = createWheelPixels();

    private final List<CasinoButton> controls = new ArrayList<>();
    private CasinoButton spinButton;
    /**
     * Last spin counter seen from the menu; only a change in this value starts an animation.
     */
    private int lastSpinSequence;
    private int lastResult;
    private int spinTicks;
    private int screenTicks;
    /**
     * -1 means no balance has been read yet; outside that case it holds the balance shown on
     * screen, which is frozen from the spin click until the ball lands so the outcome is not
     * revealed early.
     */
    private int visibleBalance = -1;
    /**
     * Remaining ticks of confetti after a win, counted down in containerTick.
     */
    private int celebrationTicks;
    private boolean awaitingResult;
    /**
     * Ball angles are in radians in screen coordinates, where y grows downward, so -PI/2 is the
     * top of the wheel and growing angles move clockwise on screen.
     */
    private double ballAngle = -Math.PI / 2.0D;
    private double ballStartAngle = -Math.PI / 2.0D;
    private double ballTargetAngle = -Math.PI / 2.0D;
    /**
     * Pocket the ball was in on the previous tick, used to play one click each time it enters a
     * new pocket.
     */
    private int lastTickingPocket = -1;

    public RouletteMachineScreen(RouletteMachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = 380;
        this.imageHeight = 238;
        // Places the inventory label far below the 238-pixel panel; renderLabels draws no labels
        // either way.
        this.inventoryLabelY = 1000;
    }

    @Override
    protected void init() {
        super.init();
        // init can run again, for example after a resize, so the list is emptied before the
        // buttons are rebuilt at the new leftPos and topPos.
        this.controls.clear();
        int x = this.leftPos;
        int y = this.topPos;
        // All buttons are positioned relative to the left panel: the arrows sit at x 12 and x 200
        // on either side of the 164-pixel-wide info box that renderBg fills from x 34 to x 198.
        control(new CasinoButton(x + 12, y + 149, 20, 18, Component.literal("<"), () -> sendButton(RouletteMachineMenu.BUTTON_PREVIOUS_CURRENCY, false)));
        control(new CasinoButton(x + 200, y + 149, 20, 18, Component.literal(">"), () -> sendButton(RouletteMachineMenu.BUTTON_NEXT_CURRENCY, false)));
        control(new CasinoButton(x + 12, y + 176, 20, 18, Component.literal("-"), () -> sendButton(RouletteMachineMenu.BUTTON_DECREASE_BET, false)));
        control(new CasinoButton(x + 200, y + 176, 20, 18, Component.literal("+"), () -> sendButton(RouletteMachineMenu.BUTTON_INCREASE_BET, false)));
        control(new CasinoButton(x + 12, y + 197, 20, 18, Component.literal("<"), () -> sendButton(RouletteMachineMenu.BUTTON_PREVIOUS_OPTION, false)));
        control(new CasinoButton(x + 200, y + 197, 20, 18, Component.literal(">"), () -> sendButton(RouletteMachineMenu.BUTTON_NEXT_OPTION, false)));
        this.spinButton = control(new CasinoButton(x + 69, y + 218, 94, 18,
                Component.translatable("gui.ore_casino.roulette.spin"), () -> sendButton(RouletteMachineMenu.BUTTON_SPIN, true)));
        // The -1 sentinel is true only before the first balance read, so the opening sound plays
        // once and not on every re-layout.
        if (this.visibleBalance < 0) {
            this.visibleBalance = this.menu.balance();
            playSound(SoundEvents.VAULT_OPEN_SHUTTER, 0.45F, 1.05F);
        }
    }

    /**
     * Registers the button in controls, which containerTick uses to toggle it, and as a renderable
     * widget so it is drawn and receives clicks.
     */
    private CasinoButton control(CasinoButton button) {
        controls.add(button);
        return addRenderableWidget(button);
    }

    /**
     * Drops any click while a spin is animating or a spin request is still unanswered. A spin
     * request is sent even when the balance is short; for example with balance 3 and wager 5 the
     * controls stay unlocked and no lever sound plays, and the insufficient result later handled
     * in containerTick gives the feedback.
     */
    private void sendButton(int id, boolean startsSpin) {
        if (this.minecraft == null || this.minecraft.gameMode == null || this.spinTicks > 0 || this.awaitingResult) {
            return;
        }
        // Lock the controls and play the lever sound until the server starts the spin.
        if (startsSpin && this.menu.balance() >= this.menu.wagerAmount()) {
            this.visibleBalance = this.menu.balance();
            this.awaitingResult = true;
            playSound(SoundEvents.LEVER_CLICK, 0.8F, 0.82F);
        }
        // Sends the id through the vanilla container button path; the menu receives it on the
        // server side and applies it.
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Hit-tests the right panel's option rows before the default handling; rows start 50
        // pixels below the top, are 44 pixels tall and 52 apart, so option 2 covers y from topPos
        // + 154 up to topPos + 198.
        if (this.spinTicks <= 0 && !this.awaitingResult
                && mouseX >= this.leftPos + 240
                && mouseX < this.leftPos + 374) {
            for (int option = 0; option < RouletteMachineMenu.OPTIONS.length; option++) {
                int rowY = this.topPos + 50 + option * 52;
                if (mouseY >= rowY && mouseY < rowY + 44) {
                    if (this.minecraft != null && this.minecraft.gameMode != null) {
                        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
                                RouletteMachineMenu.BUTTON_SELECT_OPTION_BASE + option);
                        playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.5F, 1.1F);
                    }
                    // The click is consumed once it falls in a row, even if no packet could be
                    // sent.
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // screenTicks keeps counting for the whole time the screen is open and drives the bulb
        // chase and confetti drift.
        this.screenTicks++;
        if (this.celebrationTicks > 0) {
            this.celebrationTicks--;
        }
        if (this.visibleBalance < 0) {
            this.visibleBalance = this.menu.balance();
        }

        // A new spin sequence from the server starts the wheel animation; a result change without
        // a new sequence only updates the display.
        int sequence = this.menu.spinSequence();
        // lastSpinSequence starts at 0, so a menu that already reports a nonzero sequence on the
        // first tick also starts an animation.
        if (sequence != this.lastSpinSequence) {
            this.lastSpinSequence = sequence;
            beginSpin();
        } else if (this.spinTicks > 0) {
            // Samples the ball at the start of this tick and plays a hat click only when it has
            // crossed into a new pocket. The pitch falls with progress: at spinTicks 128 the
            // progress is 0 and the pitch 1.22, and at spinTicks 1 the progress is 127/128 and the
            // pitch about 0.88.
            int pocket = ballPocket(0.0F);
            if (pocket != this.lastTickingPocket) {
                double progress = (SPIN_DURATION - this.spinTicks) / (double) SPIN_DURATION;
                playSound(SoundEvents.NOTE_BLOCK_HAT.value(), 0.18F,
                        (float)(1.22D - progress * 0.34D));
                this.lastTickingPocket = pocket;
            }
            this.spinTicks--;
            if (this.spinTicks == 0) {
                // Snaps the stored angle to the target reduced into [0, TAU), so the next spin
                // starts from the landed pocket and the start angle does not keep growing by many
                // turns each spin.
                this.ballAngle = normalize(this.ballTargetAngle);
                this.lastTickingPocket = this.menu.winningSegment();
                // Only now is the balance updated, revealing the deduction or payout together with
                // the result sound.
                this.visibleBalance = this.menu.balance();
                this.awaitingResult = false;
                playResultSound(this.menu.result());
                this.celebrationTicks = this.menu.result() == RouletteMachineMenu.RESULT_WIN ? 60 : 0;
                // Recording the result here stops the following branch from treating it as a fresh
                // result on the next tick.
                this.lastResult = this.menu.result();
            }
        } else if (this.menu.result() != this.lastResult) {
            if (this.menu.result() == RouletteMachineMenu.RESULT_INSUFFICIENT) {
                playSound(SoundEvents.VAULT_INSERT_ITEM_FAIL, 0.65F, 1.0F);
                this.awaitingResult = false;
            }
            this.visibleBalance = this.menu.balance();
            this.lastResult = this.menu.result();
        } else if (!this.awaitingResult) {
            this.visibleBalance = this.menu.balance();
        }

        // Controls are enabled only when no animation is running and no spin request is pending.
        boolean active = this.spinTicks <= 0 && !this.awaitingResult;
        for (CasinoButton control : this.controls) {
            control.active = active;
        }
        if (this.spinButton != null) {
            this.spinButton.active = active;
        }
    }

    /**
     * Runs when the server has started a spin: the pending flag is cleared because spinTicks now
     * holds the lock. The landing angle is the centre of the winning segment, and
     * backwardDistance, in [0, TAU), is how far the ball must move counterclockwise to reach it,
     * so the total travel is always between eight and nine full turns backward.
     */
    private void beginSpin() {
        this.awaitingResult = false;
        this.spinTicks = SPIN_DURATION;
        double segmentAngle = TAU / RouletteMachineMenu.SEGMENTS.length;
        double landingAngle = -Math.PI / 2.0D + (this.menu.winningSegment() + 0.5D) * segmentAngle;
        this.ballStartAngle = this.ballAngle;
        double backwardDistance = normalize(this.ballStartAngle - landingAngle);
        this.ballTargetAngle = this.ballStartAngle - 8.0D * TAU - backwardDistance;
        // Starts with the pocket the ball already sits in, so the first tick does not click for
        // it.
        this.lastTickingPocket = ballPocket(0.0F);
    }

    /**
     * Results other than a win or a loss play nothing here.
     */
    private void playResultSound(int result) {
        if (result == RouletteMachineMenu.RESULT_WIN) {
            playSound(SoundEvents.PLAYER_LEVELUP, 0.95F, 1.08F);
        } else if (result == RouletteMachineMenu.RESULT_LOSS) {
            playSound(SoundEvents.DISPENSER_FAIL, 0.52F, 0.9F);
        }
    }

    /**
     * Plays the sound at the local player; nothing plays when there is no client or no player.
     */
    private void playSound(SoundEvent sound, float volume, float pitch) {
        if (this.minecraft != null && this.minecraft.player != null) {
            this.minecraft.player.playSound(sound, volume, pitch);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Tooltips are drawn after super.render so they appear above the widgets and slots.
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.leftPos;
        int y = this.topPos;
        // Two panels side by side: 232 pixels on the left, a 6-pixel gap, and 142 on the right,
        // adding up to the 380-pixel imageWidth.
        panel(graphics, x, y, 232, this.imageHeight);
        panel(graphics, x + 238, y, 142, this.imageHeight);

        header(graphics, x + 8, y + 8, 216, this.title);
        drawBulbs(graphics, x + 15, y + 34, 202);

        // A dark frame with a felt inset from x 56 to 176 and y 37 to 125, whose centre (116, 81)
        // is the wheel centre passed to drawWheel.
        graphics.fill(x + 53, y + 34, x + 179, y + 128, 0xFF1C120D);
        graphics.fill(x + 56, y + 37, x + 176, y + 125, FELT);
        drawWheel(graphics, x + 116, y + 81, partialTick);
        drawResult(graphics, x + 116, y + 133);

        graphics.fill(x + 34, y + 147, x + 198, y + 216, 0xB01F1711);
        graphics.fill(x + 35, y + 148, x + 197, y + 149, BORDER);
        ItemStack wager = new ItemStack(this.menu.wagerItem());
        graphics.renderItem(wager, x + 41, y + 150);
        graphics.drawCenteredString(this.font, this.menu.wagerItem().getName(), x + 116, y + 153, TEXT);
        graphics.drawCenteredString(this.font,
                Component.translatable("gui.ore_casino.balance", Math.max(0, this.visibleBalance)), x + 116, y + 165, MUTED);
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.bet", this.menu.wagerAmount()),
                x + 116, y + 181, GOLD);
        // selectedOption is used directly as an index into OPTIONS, so the menu must keep it
        // within that array's bounds.
        RouletteMachineMenu.Option selected = RouletteMachineMenu.OPTIONS[this.menu.selectedOption()];
        // The option at index 1 is written in TEXT instead of its own colour, the same rule
        // drawOptions uses for its labels.
        int selectedTextColor = this.menu.selectedOption() == 1 ? TEXT : selected.color();
        graphics.drawCenteredString(this.font,
                Component.translatable("gui.ore_casino.roulette.bet_on", selected.name()),
                x + 116, y + 202, selectedTextColor);

        drawOptions(graphics, x + 238, y, mouseX, mouseY);
        drawConfetti(graphics, x, y);
    }

    /**
     * Drawn in layers from back to front: drop shadow, precomputed wheel, hub rings, eight pegs on
     * a radius of 13, centre cap, the pointer bar above the hub, and finally the ball with its own
     * shadow.
     */
    private void drawWheel(GuiGraphics graphics, int centerX, int centerY, float partialTick) {
        fillCircle(graphics, centerX + 2, centerY + 3, 51, 0x70000000);
        drawWheelPixels(graphics, centerX, centerY);
        fillCircle(graphics, centerX, centerY, 19, 0xFF24140D);
        fillCircle(graphics, centerX, centerY, 16, WHEEL_WOOD);
        fillCircle(graphics, centerX, centerY, 12, 0xFF3B2015);
        for (int peg = 0; peg < 8; peg++) {
            double angle = peg * TAU / 8.0D;
            int pegX = centerX + (int) Math.round(Math.cos(angle) * 13.0D);
            int pegY = centerY + (int) Math.round(Math.sin(angle) * 13.0D);
            graphics.fill(pegX - 1, pegY - 1, pegX + 2, pegY + 2, 0xFFD99A3C);
        }
        fillCircle(graphics, centerX, centerY, 8, 0xFF8A4A25);
        fillCircle(graphics, centerX, centerY, 5, GOLD);
        fillCircle(graphics, centerX, centerY, 2, 0xFFFFEDB2);
        graphics.fill(centerX - 1, centerY - 13, centerX + 2, centerY - 4, 0xFFC98030);

        // Both helpers use partialTick so the ball moves smoothly between ticks instead of jumping
        // once per tick.
        double ballPosition = displayedBallAngle(partialTick);
        double ballRadius = displayedBallRadius(partialTick);
        int ballX = centerX + (int) Math.round(Math.cos(ballPosition) * ballRadius);
        int ballY = centerY + (int) Math.round(Math.sin(ballPosition) * ballRadius);
        fillCircle(graphics, ballX + 1, ballY + 2, 4, 0x90000000);
        fillCircle(graphics, ballX, ballY, 4, 0xFF5E554A);
        fillCircle(graphics, ballX, ballY, 3, 0xFFF5EBD0);
        graphics.fill(ballX - 1, ballY - 2, ballX + 1, ballY, 0xFFFFFFFF);
    }

    /**
     * Fills a disc one row at a time with each row's half-width floor(sqrt(r² - dy²)); for radius
     * 2 the rows are 1, 3, 5, 3 and 1 pixels wide.
     */
    private static void fillCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int offsetY = -radius; offsetY <= radius; offsetY++) {
            int halfWidth = (int) Math.floor(Math.sqrt(radius * radius - offsetY * offsetY));
            graphics.fill(centerX - halfWidth, centerY + offsetY,
                    centerX + halfWidth + 1, centerY + offsetY + 1, color);
        }
    }

    /**
     * Colours each pixel by its distance from the centre: outer dark rim from 48 to 50, gold from
     * 45, wood from 42, coloured pockets from 24 to 42, a gold ring from 21 and a dark hub inside.
     */
    private static int[][] createWheelPixels() {
        int size = WHEEL_RADIUS * 2 + 1;
        int[][] pixels = new int[size][size];
        double step = TAU / RouletteMachineMenu.SEGMENTS.length;
        for (int y = -WHEEL_RADIUS; y <= WHEEL_RADIUS; y++) {
            for (int x = -WHEEL_RADIUS; x <= WHEEL_RADIUS; x++) {
                double distance = Math.sqrt(x * x + y * y);
                int color = 0;
                if (distance <= WHEEL_RADIUS) {
                    if (distance >= 48.0D) {
                        color = 0xFF160D08;
                    } else if (distance >= 45.0D) {
                        color = GOLD;
                    } else if (distance >= 42.0D) {
                        color = WHEEL_WOOD;
                    } else if (distance >= 24.0D) {
                        // Adding PI/2 puts angle 0 straight up; the pixel at (0, -10) gets atan2 =
                        // -PI/2, so angle 0 and segment 0, and the pixel at (10, 0) gets angle
                        // PI/2, a quarter of the way round the segments.
                        double angle = Math.atan2(y, x) + Math.PI / 2.0D;
                        if (angle < 0.0D) {
                            angle += TAU;
                        }
                        double segmentPosition = angle / step;
                        int segment = Math.floorMod((int) Math.floor(segmentPosition),
                                RouletteMachineMenu.SEGMENTS.length);
                        double fraction = segmentPosition - Math.floor(segmentPosition);
                        // The outer 4.5 percent on each side of every segment is painted gold as a
                        // divider between pockets.
                        if (fraction < 0.045D || fraction > 0.955D) {
                            color = 0xFFD6A13E;
                        } else {
                            // A SEGMENTS value of 0 gives red, 1 gives black, and any other value
                            // gives green.
                            color = RouletteMachineMenu.SEGMENTS[segment] == 0 ? WHEEL_RED
                                    : RouletteMachineMenu.SEGMENTS[segment] == 1 ? WHEEL_BLACK : WHEEL_GREEN;
                        }
                    } else if (distance >= 21.0D) {
                        color = 0xFFD6A13E;
                    } else {
                        color = 0xFF24140D;
                    }
                }
                pixels[y + WHEEL_RADIUS][x + WHEEL_RADIUS] = color;
            }
        }
        return pixels;
    }

    /**
     * Draws each row as runs of equal colour, with one fill per run instead of one per pixel. The
     * loop goes one column past the row end with colour 0 so the last run is flushed; a row 0, 0,
     * A, A, B, 0 becomes an A fill over columns 2 to 4 and a B fill over column 4 to 5.
     */
    private static void drawWheelPixels(GuiGraphics graphics, int centerX, int centerY) {
        for (int row = 0; row < WHEEL_PIXELS.length; row++) {
            int runColor = 0;
            int runStart = 0;
            for (int column = 0; column <= WHEEL_PIXELS[row].length; column++) {
                int color = column < WHEEL_PIXELS[row].length ? WHEEL_PIXELS[row][column] : 0;
                if (color != runColor) {
                    if (runColor != 0) {
                        graphics.fill(centerX - WHEEL_RADIUS + runStart, centerY - WHEEL_RADIUS + row,
                                centerX - WHEEL_RADIUS + column, centerY - WHEEL_RADIUS + row + 1, runColor);
                    }
                    runStart = column;
                    runColor = color;
                }
            }
        }
    }

    private double displayedBallAngle(float partialTick) {
        if (this.spinTicks <= 0) {
            return this.ballAngle;
        }
        double progress = Math.max(0.0D, Math.min(1.0D,
                (SPIN_DURATION - this.spinTicks + partialTick) / (double) SPIN_DURATION));
        // Cubic ease-out: at progress 0.5 the eased value is 0.875, so the ball covers most of its
        // travel early and slows as it reaches the pocket.
        double eased = 1.0D - Math.pow(1.0D - progress, 3.0D);
        return this.ballStartAngle + (this.ballTargetAngle - this.ballStartAngle) * eased;
    }

    private double displayedBallRadius(float partialTick) {
        if (this.spinTicks <= 0) {
            // At rest the ball sits at radius 36, inside the pocket band (24 to 42) of the wheel
            // image.
            return 36.0D;
        }
        double progress = Math.max(0.0D, Math.min(1.0D,
                (SPIN_DURATION - this.spinTicks + partialTick) / (double) SPIN_DURATION));
        // Keep the ball on the wheel's outer track for about the first half of the spin, then ease it
        // down into the pocket instead of snapping to the landed position.
        double drop = Math.max(0.0D, Math.min(1.0D, (progress - 0.52D) / 0.48D));
        // Smoothstep on the drop, so that at progress 0.76 the raw drop of 0.5 stays 0.5 and the
        // radius is 41 plus a wobble of at most 0.275.
        drop = drop * drop * (3.0D - 2.0D * drop);
        double trackWobble = Math.sin(progress * TAU * 10.0D) * 0.55D * (1.0D - drop);
        // Starts at 46 on the gold rim band and ends at exactly 36 when progress reaches 1,
        // matching the resting radius so nothing jumps at landing.
        return 46.0D - drop * 10.0D + trackWobble;
    }

    /**
     * Uses the same angle mapping as createWheelPixels, so the pocket found here matches the
     * colour under the ball; the landing angle from beginSpin, (winningSegment + 0.5) segments
     * past the top, falls back to winningSegment.
     */
    private int ballPocket(float partialTick) {
        double angle = normalize(displayedBallAngle(partialTick) + Math.PI / 2.0D);
        double step = TAU / RouletteMachineMenu.SEGMENTS.length;
        return Math.floorMod((int) Math.floor(angle / step), RouletteMachineMenu.SEGMENTS.length);
    }

    private void drawOptions(GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        header(graphics, x + 7, y + 8, 128, Component.translatable("gui.ore_casino.roulette.payouts"));
        graphics.drawCenteredString(this.font, Component.translatable("gui.ore_casino.roulette.choose"), x + 71, y + 35, MUTED);
        for (int option = 0; option < RouletteMachineMenu.OPTIONS.length; option++) {
            RouletteMachineMenu.Option entry = RouletteMachineMenu.OPTIONS[option];
            // Uses the same row geometry as the hit-test in mouseClicked, so a hovered or selected
            // row matches the area that selects it.
            int rowY = y + 50 + option * 52;
            boolean selected = option == this.menu.selectedOption();
            boolean hovered = mouseX >= x + 6 && mouseX < x + 136 && mouseY >= rowY && mouseY < rowY + 44;
            graphics.fill(x + 6, rowY, x + 136, rowY + 44,
                    selected ? 0xFF5A5630 : hovered ? 0xFF4C3825 : 0xFF2B2018);
            graphics.fill(x + 6, rowY, x + 10, rowY + 44, entry.color());
            graphics.renderItem(new ItemStack(entry.item()), x + 15, rowY + 14);
            int labelColor = option == 1 ? TEXT : entry.color();
            graphics.drawString(this.font, entry.name(), x + 37, rowY + 9, labelColor, false);
            String multiplier = "x" + entry.multiplier();
            // The multiplier text is right-aligned so that it ends at x + 129 whatever its width.
            graphics.drawString(this.font, multiplier, x + 129 - this.font.width(multiplier), rowY + 27, GOLD, false);
            if (selected) {
                graphics.drawString(this.font, Component.literal("✓"), x + 119, rowY + 8, GOLD, false);
            }
        }
        graphics.drawCenteredString(this.font,
                Component.translatable("gui.ore_casino.roulette.fair"), x + 71, y + 218, COPPER);
    }

    private void drawResult(GuiGraphics graphics, int centerX, int y) {
        Component result;
        int color;
        // While the ball moves or a reply is pending, only the spinning text is shown, since
        // menu.result() can already hold the outcome that containerTick reveals only when the
        // countdown ends.
        if (this.spinTicks > 0 || this.awaitingResult) {
            result = Component.translatable("gui.ore_casino.roulette.spinning");
            color = GOLD;
        } else {
            result = switch (this.menu.result()) {
                case RouletteMachineMenu.RESULT_WIN -> Component.translatable(
                        "gui.ore_casino.roulette.win", this.menu.payout());
                case RouletteMachineMenu.RESULT_LOSS -> Component.translatable(
                        "gui.ore_casino.roulette.loss",
                        RouletteMachineMenu.OPTIONS[this.menu.winningOption()].name());
                case RouletteMachineMenu.RESULT_INSUFFICIENT -> Component.translatable("gui.ore_casino.need_items");
                // Any other result value, including the state before the first spin, shows the
                // ready text.
                default -> Component.translatable("gui.ore_casino.roulette.ready");
            };
            color = switch (this.menu.result()) {
                case RouletteMachineMenu.RESULT_WIN -> GOLD;
                case RouletteMachineMenu.RESULT_INSUFFICIENT -> 0xFFFF7777;
                default -> MUTED;
            };
        }
        graphics.drawCenteredString(this.font, result, centerX, y, color);
    }

    private void drawBulbs(GuiGraphics graphics, int x, int y, int width) {
        // Places width / 11 + 1 bulbs 11 pixels apart, 19 for the width of 202. Every third bulb
        // is dim, and the pattern moves by one bulb every three screen ticks, giving a chasing
        // light.
        for (int index = 0; index <= width / 11; index++) {
            int color = Math.floorMod(index + this.screenTicks / 3, 3) == 0 ? 0xFF7A5730 : GOLD;
            int bulbX = x + index * 11;
            graphics.fill(bulbX, y, bulbX + 4, y + 4, color);
        }
    }

    private void drawConfetti(GuiGraphics graphics, int x, int y) {
        if (this.celebrationTicks <= 0) {
            return;
        }
        int[] colors = {GOLD, COPPER, 0xFF65E081, 0xFF5FD7FF, 0xFFFF6FAE};
        // Draws 26 pieces: x drifts 2 pixels per screen tick and wraps within 216 pixels, and y
        // falls 3 pixels for each tick since the win and wraps within 195, so the confetti stays
        // over the left panel. Odd-indexed pieces are one pixel wider.
        for (int index = 0; index < 26; index++) {
            int px = x + 8 + Math.floorMod(index * 47 + this.screenTicks * 2, 216);
            int py = y + 30 + Math.floorMod((60 - this.celebrationTicks) * 3 + index * 19, 195);
            graphics.fill(px, py, px + 2 + (index & 1), py + 3, colors[index % colors.length]);
        }
    }

    private void header(GuiGraphics graphics, int x, int y, int width, Component label) {
        // A 23-pixel header band with a highlight line near its top and a copper line along its
        // bottom three rows.
        graphics.fill(x, y, x + width, y + 22, PANEL_LIGHT);
        graphics.fill(x + 2, y + 2, x + width - 2, y + 3, 0xFFB77A43);
        graphics.fill(x, y + 20, x + width, y + 23, COPPER);
        graphics.drawCenteredString(this.font, label, x + width / 2, y + 7, TEXT);
    }

    /**
     * Nested fills make a dark outline, a two-pixel border, the panel body, and one-pixel light
     * and dark lines along the inner top and bottom edges.
     */
    private static void panel(GuiGraphics graphics, int x, int y, int width, int height) {
        graphics.fill(x, y, x + width, y + height, 0xE0000000);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, BORDER);
        graphics.fill(x + 3, y + 3, x + width - 3, y + height - 3, PANEL);
        graphics.fill(x + 4, y + 4, x + width - 4, y + 5, 0xFF7F5634);
        graphics.fill(x + 4, y + height - 5, x + width - 4, y + height - 4, 0xFF1B100B);
    }

    /**
     * Java's % keeps the sign of the dividend, so negative remainders are shifted up by TAU; for
     * example -PI/2 becomes 3PI/2, and the result is always in [0, TAU).
     */
    private static double normalize(double angle) {
        double value = angle % TAU;
        return value < 0.0D ? value + TAU : value;
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title is drawn in renderBg; the default labels are not drawn.
    }
}
