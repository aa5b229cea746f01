package com.obnetec.umind.base;

/**
 * Something the user picks from an engine list (a search engine or an AI model): a name, an icon,
 * whether it is the chosen one, and the address it turns an input into.
 */
public abstract class EngineBase {

    public abstract String createEnginUrl(String content);

    public abstract int getEnginIconResId();

    public abstract String getEnginName();

    public abstract boolean isSelStatus();
}
