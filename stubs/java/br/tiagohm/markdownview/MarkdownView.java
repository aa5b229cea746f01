package br.tiagohm.markdownview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.commonmark.ext.gfm.tables.TablesExtension;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import br.tiagohm.markdownview.css.StyleSheet;

/**
 * Stand-in for the MarkdownView library (br.tiagohm.markdownview, not served): a WebView that shows
 * Markdown as HTML (converted by commonmark) under the style sheets added to it.
 */
public class MarkdownView extends WebView {
    private final List<StyleSheet> styleSheets = new ArrayList<>();

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a style sheet once; adding an equal one again changes nothing. */
    public MarkdownView addStyleSheet(StyleSheet styleSheet) {
        if (styleSheet != null && !styleSheets.contains(styleSheet)) {
            styleSheets.add(styleSheet);
        }
        return this;
    }

    /** Shows the Markdown text. */
    public void loadMarkdown(String text) {
        loadDataWithBaseURL("file:///android_asset/", toHtml(text), "text/html", "UTF-8", null);
    }

    /** The page shown for the Markdown text: the style sheets in the head, the rendered text in the body. */
    private String toHtml(String text) {
        List<org.commonmark.Extension> ext = Collections.singletonList(TablesExtension.create());
        Parser parser = Parser.builder().extensions(ext).build();
        HtmlRenderer renderer = HtmlRenderer.builder().extensions(ext).build();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        for (StyleSheet s : styleSheets) {
            html.append(s.toHTML());
        }
        html.append("</head><body class=\"markdown-body\">");
        html.append(renderer.render(parser.parse(text == null ? "" : text)));
        return html.append("</body></html>").toString();
    }
}
