/*
 * Non-pausing screen that shows translated help lines and a key hint, plus three buttons that
 * change shared client preferences. Each button edits the preference, saves it at once and
 * rebuilds the widgets so its label shows the new value. Done returns to the screen that opened
 * this one.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Non-pausing reference plus the shared client-only options. */
public final class MissileHelpScreen extends Screen {
    private final Screen parent;
    public MissileHelpScreen(Screen parent) {
        super(Component.translatable("screen.aerial_rockets.help")); this.parent = parent;
    }
    @Override protected void init() {
        // Panel is at most 276 wide with 8 px margins, 236 tall, centered and at least 4 from the
        // top. Two buttons of width half fit with 8 px gaps: for w=276, half=126, buttons sit at
        // x+8 and x+142 and end at x+268.
        int w=Math.min(276,width-16), x=(width-w)/2, y=Math.max(4,(height-236)/2), half=(w-24)/2;
        addRenderableWidget(Button.builder(Component.translatable("setting.aerial_rockets.telemetry",HomingClientPreferences.get().telemetry?"On":"Off"),b->{HomingClientPreferences.get().telemetry=!HomingClientPreferences.get().telemetry;HomingClientPreferences.save();rebuildWidgets();}).bounds(x+8,y+150,half,20).build());
        // Cycles the cue volume 0 → 0.25 → 0.5 → 0.75 → 1 → 0; the thresholds also catch values
        // saved between steps, e.g. 0.3 jumps to 0.75.
        addRenderableWidget(Button.builder(Component.translatable("setting.aerial_rockets.cues",Math.round(HomingClientPreferences.get().cueVolume*100)),b->{float v=HomingClientPreferences.get().cueVolume;HomingClientPreferences.get().cueVolume=v>=.99f?0:v<.01f?.25f:v<.26f?.5f:v<.66f?.75f:1;HomingClientPreferences.save();rebuildWidgets();}).bounds(x+16+half,y+150,half,20).build());
        addRenderableWidget(Button.builder(Component.translatable("setting.aerial_rockets.hud",Component.translatable(HomingClientPreferences.get().detailedHud?"setting.aerial_rockets.detailed":"setting.aerial_rockets.minimal")),b->{HomingClientPreferences.get().detailedHud=!HomingClientPreferences.get().detailedHud;HomingClientPreferences.save();rebuildWidgets();}).bounds(x+8,y+174,w-16,20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"),b->onClose()).bounds(x+8,y+210,w-16,20).build());
    }
    @Override public void render(GuiGraphics g,int mx,int my,float t){
        // Panel geometry repeats the formulas in init, so both must change together or the buttons
        // will drift off the panel.
        g.fill(0,0,width,height,0xA010161B); int w=Math.min(276,width-16),x=(width-w)/2,y=Math.max(4,(height-236)/2); g.fill(x,y,x+w,y+236,0xE010161B);
        g.drawCenteredString(font,title,width/2,y+9,0xFFE1E7E9);
        line(g,"help.aerial_rockets.air",x,y+28,w); line(g,"help.aerial_rockets.entity",x,y+48,w); line(g,"help.aerial_rockets.player",x,y+68,w);
        line(g,"help.aerial_rockets.standard",x,y+88,w); line(g,"help.aerial_rockets.coordinate",x,y+107,w); line(g,"help.aerial_rockets.countermeasure",x,y+128,w);
        // Key hint is clipped to the panel's inner width rather than wrapped.
        g.drawString(font,font.plainSubstrByWidth(AerialRocketsControls.keyLabel("fire")+" Fire  /  "+AerialRocketsControls.keyLabel("select")+" Weapon  /  "+AerialRocketsControls.keyLabel("target")+" Target",w-16),x+8,y+198,0xFFA5B5C1,false);
        // Widgets are drawn here, after the panel fill, so they appear on top of it.
        for(GuiEventListener child:children()) if(child instanceof Renderable r) r.render(g,mx,my,t);
    }
    /**
     * Wraps a translated help text to the inner width and draws at most two lines, 9 px apart; any
     * further wrapped lines are not shown.
     */
    private void line(GuiGraphics g,String key,int x,int y,int w){int row=0; for(FormattedCharSequence s:font.split(Component.translatable(key),w-16)){if(row==2)break;g.drawString(font,s,x+8,y+9*row++,0xFFA5B5C1,false);}}
    @Override public void onClose(){minecraft.setScreen(parent);} @Override public boolean isPauseScreen(){return false;}
}
