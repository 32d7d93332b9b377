/*
 * Stand-in for the ad system's server (ru.pelraro.android.adman), which these machines do not
 * have; the SDK is pointed here with RequestsFactory.setServerUrl(server.url() + "/adman/"). A
 * plain one, with no ad-network logic: a slot answers every banner a caller registered on it
 * (addBanner), in the data format the SDK's RBParser reads, and its statistics URLs only record
 * what they get. No targeting, rotation, format filter or limits; the banner page it sends
 * (html_wrapper) is a bare page without the ad network's script.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The ad system's paths: a slot's data, banner images and statistics. */
public final class AdHandlers {

    /** The page the standard banners are shown in; its script is not rebuilt here. */
    private static final String PAGE = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
            + "<body style=\"margin:0\"></body></html>";

    /** A registered banner: the image is a plain square of its colour. */
    private static final class Banner {
        final int id;
        final int slot;
        final String section;
        final String title;
        final int colour;
        final String link;

        Banner(int id, int slot, String section, String title, int colour, String link) {
            this.id = id;
            this.slot = slot;
            this.section = section;
            this.title = title;
            this.colour = colour;
            this.link = link;
        }
    }

    private static final class State {
        final List<Banner> banners = new ArrayList<>();
        /** "show 3", "click 3": statistics by type and banner id, in order */
        final List<String> records = new ArrayList<>();
    }

    private AdHandlers() {
    }

    static void register(StandInServer server) {
        server.page("GET adman/{slot}", AdHandlers::slot);
        server.page("GET adman/image/{id}", AdHandlers::image);
        server.page("GET adman/stat/{type}/{id}", AdHandlers::stat);
    }

    /**
     * Registers a banner on the slot, in the section (as "showcase", "fullscreen",
     * "standard_320x50"; its type is the SDK's, by prefix); returns its id. A full-screen banner
     * of colour 0 is sent without an image.
     */
    public static String addBanner(StandInServer server, int slot, String section, String title, int colour, String link) {
        synchronized (server) {
            List<Banner> banners = state(server).banners;
            Banner banner = new Banner(banners.size() + 1, slot, section, title, colour, link);
            banners.add(banner);
            return String.valueOf(banner.id);
        }
    }

    /** The statistics the server got, as "show 3" or "click 3" (type, banner id), in order. */
    public static List<String> records(StandInServer server) {
        synchronized (server) {
            return new ArrayList<>(state(server).records);
        }
    }

    private static State state(StandInServer server) {
        return server.state("ads", State::new);
    }

    //********************************************************************************************

    /**
     * A slot's data (RequestsFactory.getAdRequest, read by RBParser): "version", the page in
     * "html_wrapper" and a section object with "banners" for each section. A slot without banners
     * is refused (404).
     */
    private static JsonObject slot(Call call) throws IOException {
        String url = call.server.url() + "/adman/";
        JsonObject answer = new JsonObject();
        answer.addProperty("version", "2.0");
        answer.addProperty("html_wrapper", PAGE);
        boolean empty = true;
        for (Banner banner : state(call.server).banners) {
            if (!String.valueOf(banner.slot).equals(call.pathParams.get("slot"))) {
                continue;
            }
            empty = false;
            if (!answer.has(banner.section)) {
                JsonObject section = new JsonObject();
                section.add("banners", new JsonArray());
                answer.add(banner.section, section);
            }
            JsonObject json = new JsonObject();
            json.addProperty("id", String.valueOf(banner.id));
            json.addProperty("finalLink", banner.link);
            String image = url + "image/" + banner.id;
            int[] size = size(banner.section);
            if (banner.section.startsWith("showcase")) {
                json.addProperty("title", banner.title);
                json.addProperty("icon", image);
                json.addProperty("icon_hd", image);
            } else if (banner.section.startsWith("fullscreen")) {
                JsonObject portrait = new JsonObject();
                portrait.addProperty("imageLink", image);
                portrait.addProperty("width", size[0]);
                portrait.addProperty("height", size[1]);
                if (banner.colour != 0) {
                    json.add("portrait", portrait);
                }
                json.addProperty("allowClose", true);
            } else {
                json.addProperty("title", banner.title);
                json.addProperty("imageLink", image);
                json.addProperty("imageWidth", size[0]);
                json.addProperty("imageHeight", size[1]);
            }
            JsonArray statistics = new JsonArray();
            for (String type : new String[] {"show", "click"}) {
                JsonObject stat = new JsonObject();
                stat.addProperty("type", type);
                stat.addProperty("url", url + "stat/" + type + "/" + banner.id);
                statistics.add(stat);
            }
            json.add("statistics", statistics);
            answer.getAsJsonObject(banner.section).getAsJsonArray("banners").add(json);
        }
        if (empty) {
            call.send(404, "text/plain; charset=UTF-8", "No ads in this slot".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        return answer;
    }

    /** A banner's image: a showcase icon, a full-screen picture or a banner strip of its colour. */
    private static JsonObject image(Call call) throws IOException {
        for (Banner banner : state(call.server).banners) {
            if (String.valueOf(banner.id).equals(call.pathParams.get("id"))) {
                int[] size = size(banner.section);
                BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(new Color(banner.colour));
                graphics.fillRect(0, 0, size[0], size[1]);
                graphics.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                call.send(200, "image/png", out.toByteArray());
                return null;
            }
        }
        return null;
    }

    /** A statistics URL of a banner (AdmanDB's show and click statistics): recorded. */
    private static JsonObject stat(Call call) {
        synchronized (call.server) {
            state(call.server).records.add(call.pathParams.get("type") + " " + call.pathParams.get("id"));
        }
        return new JsonObject();
    }

    private static int[] size(String section) {
        if (section.startsWith("showcase")) {
            return new int[] {96, 96};
        }
        return section.startsWith("fullscreen") ? new int[] {320, 480} : new int[] {320, 50};
    }
}
