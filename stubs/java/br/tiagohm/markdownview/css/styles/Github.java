/*
 * Supplies fixed CSS rules, so all Github instances are equal and a MarkdownView keeps just one.
 */
package br.tiagohm.markdownview.css.styles;

import br.tiagohm.markdownview.css.StyleSheet;

/** Stand-in for the MarkdownView library's GitHub-like style (br.tiagohm.markdownview, not served). */
public class Github extends StyleSheet {
    @Override
    protected String css() {
        return "body{font-family:sans-serif;font-size:16px;line-height:1.5;color:#24292e;background:#fff;margin:8px;word-wrap:break-word}"
                + "h1,h2{border-bottom:1px solid #eaecef;padding-bottom:.3em}"
                + "code{background:#f6f8fa;border-radius:3px;padding:.2em .4em;font-family:monospace}"
                + "pre{background:#f6f8fa;border-radius:3px;padding:16px;overflow:auto}pre code{padding:0}"
                + "blockquote{color:#6a737d;border-left:.25em solid #dfe2e5;margin:0;padding:0 1em}"
                + "table{border-collapse:collapse}th,td{border:1px solid #dfe2e5;padding:6px 13px}"
                + "tr:nth-child(2n){background:#f6f8fa}img{max-width:100%}a{color:#0366d6}";
    }
}
