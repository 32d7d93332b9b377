/*
 * Converts a PromoMambaBanner to and from JSON by hand. Write emits title, launchKey, url and an
 * icons object holding a single 96x96 entry, and read walks the same shape in any key order. The
 * JSON url key maps to urlClick and icons.96x96 maps to urlBanner, so renaming either side means
 * changing both methods.
 */
package ru.lorrevio.client.api.retrofit;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import ru.lorrevio.client.model.promo.PromoMambaBanner;

/**
 * Адаптер для (де)сериализации промо-баннера
 */
public class PromoMambaBannerTypeAdapter extends TypeAdapter<PromoMambaBanner> {

    @Override
    public void write(JsonWriter out, PromoMambaBanner value) throws IOException {
        out.beginObject()
                .name("title").value(value.title)
                .name("launchKey").value(value.launchKey)
                .name("url").value(value.urlClick)
                .name("icons")
                .beginObject()
                .name("96x96").value(value.urlBanner)
                .endObject()
                .endObject();
    }

    @Override
    public PromoMambaBanner read(JsonReader in) throws IOException {
        PromoMambaBanner banner = new PromoMambaBanner();

        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "title":
                    banner.title = in.nextString();
                    break;
                case "launchKey":
                    banner.launchKey = in.nextString();
                    break;
                case "icons":
                    in.beginObject();

                    while (in.hasNext()) {
                        String iconName = in.nextName();
                        // Only the 96x96 icon is kept: from icons {48x48: a, 96x96: b}, urlBanner
                        // becomes b and a is skipped. Without that key, urlBanner keeps its
                        // initial value.
                        if (iconName.equals("96x96")) {
                            banner.urlBanner = in.nextString();
                        } else {
                            in.skipValue();
                        }
                    }

                    in.endObject();
                    break;
                case "url":
                    banner.urlClick = in.nextString();
                    break;
                default:
                    // Unknown top-level keys are skipped, so extra fields from the server do not
                    // break parsing.
                    in.skipValue();
                    break;
            }
        }
        in.endObject();

        return banner;
    }

}
