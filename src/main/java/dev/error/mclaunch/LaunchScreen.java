/*
 * Builds a three-box form whose values outlive the screen: init fills each box from the static
 * drafts, removed copies them back whenever the screen goes away, and the button turns them into
 * the JSON that LaunchFlow.createSession receives once the screen has closed.
 */
package dev.error.mclaunch;

import com.google.gson.JsonObject;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The /launch form: token name, symbol and image URL. The backend checks them, not the form. */
public class LaunchScreen extends Screen {
    /** What was typed, kept between openings until a session is created. */
    private static String draftName = "", draftSymbol = "", draftImage = "";
    private EditBox name, symbol, image;

    public LaunchScreen() { super(Component.literal("Launch a token")); }

    public static void clearDraft() { draftName = ""; draftSymbol = ""; draftImage = ""; }

    /**
     * Lets other code prefill the image box, read the next time init runs.
     */
    public static void setDraftImage(String url) { draftImage = url; }

    @Override
    protected void init() {
        name = box(40, "Token name", draftName);
        symbol = box(70, "Symbol", draftSymbol);
        image = box(100, "Image URL (optional)", draftImage);
        addRenderableWidget(Button.builder(Component.literal("Create dev wallet"), b -> submit())
            .bounds(width / 2 - 100, 130, 200, 20).build());
    }

    /**
     * Adds a 200-wide box centred at height y, showing the hint while it is empty;
     * addRenderableWidget hands the same box back.
     */
    private EditBox box(int y, String hint, String value) {
        EditBox b = new EditBox(font, width / 2 - 100, y, 200, 20, Component.literal(hint));
        b.setHint(Component.literal(hint));
        b.setValue(value);
        return addRenderableWidget(b);
    }

    private void submit() {
        JsonObject meta = new JsonObject();
        meta.addProperty("name", name.getValue().trim());
        meta.addProperty("symbol", symbol.getValue().trim());
        // A blank image box leaves the key out; name and symbol are always sent, even when empty.
        if (!image.getValue().isBlank()) meta.addProperty("image", image.getValue().trim());
        if (!Config.get().reuseSessionId.isEmpty()) meta.addProperty("reuseSessionId", Config.get().reuseSessionId);
        // Closing first runs removed(), so the drafts hold these values before the session request
        // starts.
        onClose();
        LaunchFlow.createSession(meta);
    }

    @Override
    public void removed() {
        draftName = name.getValue();
        draftSymbol = symbol.getValue();
        draftImage = image.getValue();
    }
}
