package br.tiagohm.markdownview.css;

/** Stand-in for the MarkdownView library's style sheet (br.tiagohm.markdownview, not served): CSS put in the page head. */
public abstract class StyleSheet {
    /** The CSS rules. */
    protected abstract String css();

    public String toHTML() {
        return "<style>" + css() + "</style>";
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((StyleSheet) o).css().equals(css());
    }

    @Override
    public int hashCode() {
        return css().hashCode();
    }
}
