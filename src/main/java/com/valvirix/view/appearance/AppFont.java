/*
 * Names the bundled font files; each constant holds the file name that getFileName returns.
 */
package com.valvirix.view.appearance;

/**
 * Font files shipped in assets/fonts.
 */
public enum AppFont {
    MAIN_FONT("nazli.ttf");

    private String fileName;

    AppFont(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
