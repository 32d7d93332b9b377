package ru.pelraro.android.adman.enums;

import ru.pelraro.android.adman.AdmanParams;

/**
 * Движки показа и их имена типов.
 */
public enum Engines {
    WEBVIEW("webviewEngine"),
    FULLSCREEN("fullscreenEngine"),
    SHOWCASE("showcaseEngine");

    private String type;

    private Engines(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Engine type that shows a section of the given type ({@link Sections}). Fullscreen sections
     * are drawn natively, showcase sections natively only with useNativeShowcase; everything else
     * goes to the web view.
     */
    public static String getAdTypeForSection(String sectionType, AdmanParams params) {
        if (Sections.FULLSCREEN.equals(sectionType)) {
            return FULLSCREEN.getType();
        }
        if (Sections.SHOWCASE.equals(sectionType) && params.isUseNativeShowcase()) {
            return SHOWCASE.getType();
        }
        return WEBVIEW.getType();
    }
}
