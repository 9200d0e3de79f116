// Stand-in for Immersive Aircraft's BBModelLoader (host mod); written from this project's callers.
package immersive_aircraft.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import immersive_aircraft.resources.bbmodel.BBBone;
import immersive_aircraft.resources.bbmodel.BBCube;
import immersive_aircraft.resources.bbmodel.BBFace;
import immersive_aircraft.resources.bbmodel.BBModel;
import immersive_aircraft.resources.bbmodel.BBObject;
import immersive_aircraft.resources.bbmodel.BBTexture;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Models by id, read on first use from assets/NS/objects/PATH.bbmodel (Blockbench JSON: "textures"
 * with "name", "elements" cubes with "uuid", "name" and "faces" naming a texture index, and the
 * "outliner" tree of groups with "name", "visibility" and "children"). A missing file gives null.
 */
public final class BBModelLoader {
    public static final Map<ResourceLocation, BBModel> MODELS = new HashMap<>() {
        @Override
        public BBModel get(Object key) {
            if (!containsKey(key) && key instanceof ResourceLocation id) {
                put(id, load(id));
            }
            return super.get(key);
        }
    };

    private BBModelLoader() {
    }

    private static BBModel load(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/objects/" + id.getPath() + ".bbmodel";
        try (InputStream in = BBModelLoader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            Map<Integer, BBTexture> textures = new HashMap<>();
            JsonArray textureList = json.has("textures") ? json.getAsJsonArray("textures") : new JsonArray();
            for (int i = 0; i < textureList.size(); i++) {
                String name = textureList.get(i).getAsJsonObject().get("name").getAsString();
                textures.put(i, new BBTexture(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/entity/" + name)));
            }
            Map<String, BBCube> cubes = new HashMap<>();
            for (JsonElement element : json.has("elements") ? json.getAsJsonArray("elements") : new JsonArray()) {
                JsonObject object = element.getAsJsonObject();
                BBCube cube = new BBCube(object.get("name").getAsString());
                if (object.has("faces")) {
                    for (Map.Entry<String, JsonElement> face : object.getAsJsonObject("faces").entrySet()) {
                        JsonObject faceJson = face.getValue().getAsJsonObject();
                        if (faceJson.has("texture") && !faceJson.get("texture").isJsonNull()) {
                            cube.faces.add(new BBFace(textures.get(faceJson.get("texture").getAsInt())));
                        }
                    }
                }
                cubes.put(object.get("uuid").getAsString(), cube);
            }
            BBModel model = new BBModel();
            for (JsonElement node : json.has("outliner") ? json.getAsJsonArray("outliner") : new JsonArray()) {
                BBObject object = node(node, cubes);
                if (object != null) {
                    model.root.add(object);
                }
            }
            return model;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read model " + path, e);
        }
    }

    private static BBObject node(JsonElement node, Map<String, BBCube> cubes) {
        if (node.isJsonPrimitive()) {
            return cubes.get(node.getAsString());
        }
        JsonObject group = node.getAsJsonObject();
        BBBone bone = new BBBone(group.get("name").getAsString());
        bone.visibility = !group.has("visibility") || group.get("visibility").getAsBoolean();
        for (JsonElement child : group.has("children") ? group.getAsJsonArray("children") : new JsonArray()) {
            BBObject object = node(child, cubes);
            if (object != null) {
                bone.children.add(object);
            }
        }
        return bone;
    }
}
