package com.obnetec.umind.ui.file_browser;

/**
 * A board page as handed to the file browser; transfer() gives the page object itself.
 */
public interface BasePageEntity {
    Object transfer();
}
