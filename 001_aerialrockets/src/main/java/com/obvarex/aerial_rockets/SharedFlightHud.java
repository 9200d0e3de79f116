/*
 * Lets sibling mods share one HUD panel. At class load, one candidate class is elected as host,
 * and every copy forwards provider registrations to it by reflection. Only the host keeps
 * providers and draws. Each frame it collects every provider's rows, lets the policy pick which
 * rows to show, and sizes the panel to the widest row.
 */
package com.obvarex.aerial_rockets;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** HUD panel shared among sibling mods; one elected host class renders the rows of all registered providers. */
public final class SharedFlightHud {
    /**
     * A name is a valid candidate only if that class loads and has a public
     * registerProvider(String, Supplier) method.
     */
    private static final String[] HOSTS = {"com.obvarex.aerial_rockets.SharedFlightHud",
        "com.obvarex.realistic_landing.SharedFlightHud","com.obvarex.realistic_takeoff.SharedFlightHud","com.obvarex.camera_zoom.SharedFlightHud"};
    private static final Map<String,Supplier<List<Map<String,Object>>>> PROVIDERS=new LinkedHashMap<>();
    /**
     * Declared after PROVIDERS, so the map exists before any registration reaches it.
     */
    private static final Class<?> HOST=findHost();

    private SharedFlightHud() { }
    private static Class<?> findHost() {
        String elected=SharedFlightHudPolicy.electHost(List.of(HOSTS),name -> {
            // Loading with initialize set to false checks candidates without running their static
            // setup.
            try { Class<?> candidate=Class.forName(name,false,SharedFlightHud.class.getClassLoader());
                candidate.getMethod("registerProvider",String.class,Supplier.class); return true;
            } catch (ReflectiveOperationException | LinkageError ignored) { return false; }
        });
        // If no class is elected, or the elected class fails to load again, this class hosts
        // itself.
        if (elected != null) {
            try { return Class.forName(elected,false,SharedFlightHud.class.getClassLoader()); }
            catch (ClassNotFoundException | LinkageError e) { return SharedFlightHud.class; }
        }
        return SharedFlightHud.class;
    }
    public static boolean isHost() { return HOST == SharedFlightHud.class; }
    /** Rows are maps with a String "text" and a numeric "color". Forwarded to the host class when this one is not it. */
    public static void registerProvider(String id,Supplier<List<Map<String,Object>>> provider) {
        if(id==null||id.isBlank()||provider==null)return;
        if(isHost())PROVIDERS.put(id,provider);
        else try{Method m=HOST.getMethod("registerProvider",String.class,Supplier.class);m.invoke(null,id,provider);}catch(ReflectiveOperationException|LinkageError ignored){}
    }
    public static void render(GuiGraphics graphics) {
        if(!isHost())return;
        // Nothing is drawn when the policy says the HUD is hidden or the GUI is smaller than
        // 100×70.
        Minecraft client=Minecraft.getInstance(); if(!SharedFlightHudPolicy.visible(client.player!=null,client.options.hideGui,client.screen!=null)||graphics.guiWidth()<100||graphics.guiHeight()<70)return;
        Map<String,List<Map<String,Object>>> data=new LinkedHashMap<>();
        // A provider that throws is left out for this frame only; the others still render.
        for(var entry:PROVIDERS.entrySet())try{data.put(entry.getKey(),entry.getValue().get());}catch(RuntimeException|LinkageError ignored){}
        var rows=SharedFlightHudPolicy.selectRows(data); if(rows.isEmpty())return;
        // Width is the widest row capped at maxWidth-12, plus 12 padding. For a 300-wide GUI,
        // maxWidth is 250; a 300 px row is capped to 238, giving a 250 px panel.
        int maxWidth=Math.min(250,graphics.guiWidth()-24),width=0; for(var row:rows)width=Math.max(width,Math.min(maxWidth-12,client.font.width((String)row.get("text"))));width+=12;
        // The panel starts 12 px from the top, or 62 when status effects are shown, and is pulled
        // up so its bottom stays 12 px above the screen edge.
        int height=rows.size()*12+6,x=graphics.guiWidth()-width-12,y=client.player.getActiveEffects().isEmpty()?12:62;y=Math.min(y,graphics.guiHeight()-height-12);
        graphics.fill(x,y,x+width,y+height,0x9A10161B);
        // Rows wider than the panel are cut to fit and end with an ellipsis, leaving room for the
        // ellipsis glyph.
        for(int i=0;i<rows.size();i++){var row=rows.get(i);String text=(String)row.get("text");if(client.font.width(text)>width-12)text=client.font.plainSubstrByWidth(text,Math.max(0,width-12-client.font.width("\u2026")))+"\u2026";graphics.drawString(client.font,text,x+6,y+4+i*12,((Number)row.get("color")).intValue(),false);}
    }
}
