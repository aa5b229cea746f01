/*
 * Builds canned replies from fixed templates instead of generating text: keywords in the system
 * messages plus the last user turn pick a quiz JSON array, lesson pages, settings lines, a Mermaid
 * mind map, a Markdown table or a plain sentence.
 */
package standin.ai;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the language models behind DashScope, OpenAI and DeepSeek: works out an answer
 * from the conversation in the form the prompt asks for — the "##Key## value" settings lines, the
 * quiz JSON array, the lesson pages, a Markdown table, a Mermaid mind map, or plain text that
 * answers the last user turn and counts the turns it was given as context.
 */
public final class AiAnswers {
    private AiAnswers() {}

    private static final Pattern SETTING = Pattern.compile("^\\s*(##\\w+##)\\s*(.*)$", Pattern.MULTILINE);
    private static final Pattern FIELD = Pattern.compile("^\\s*([A-Za-z ]+):\\s*(.*)$", Pattern.MULTILINE);

    /** messages: {role, text} in order. */
    public static String answer(List<String[]> messages) {
        String last = "";
        int userTurns = 0;
        StringBuilder system = new StringBuilder();
        for (String[] m : messages) {
            // Each user turn overwrites last, so only the final one is answered; assistant and
            // other turns only add to the message total.
            if (m[0].equals("user")) {
                last = m[1];
                userTurns++;
            } else if (m[0].equals("system")) {
                system.append(m[1]).append('\n');
            }
        }
        String prompt = system + last;
        String lower = prompt.toLowerCase(Locale.ROOT);
        // Order matters: a JSON-array prompt naming correctAnswer becomes a quiz before any other
        // test, and settings need at least two distinct ##Key## lines.
        if (lower.contains("json array") && lower.contains("correctanswer")) return quiz(prompt);
        if (lower.contains("##page##")) return lesson(prompt);
        if (settingChoices(prompt).size() > 1) return settings(prompt);
        if (lower.contains("mermaid")) return mindMap(subject(last));
        if (lower.contains("markdown table") || lower.contains("table")) return table(subject(last));
        return "About \"" + subject(last) + "\": here is my answer to message " + userTurns
                + " of this conversation (" + messages.size() + " messages of context).";
    }

    /** The answer cut into the pieces a stream sends: words with their following space. */
    public static List<String> pieces(String answer) {
        List<String> out = new ArrayList<>();
        // Every match is a run of non-spaces plus its trailing whitespace, so joined in order the
        // pieces give back the answer; an empty answer still yields one empty piece.
        Matcher m = Pattern.compile("\\S*\\s*").matcher(answer);
        while (m.find()) {
            if (!m.group().isEmpty()) out.add(m.group());
        }
        if (out.isEmpty()) out.add(answer);
        return out;
    }

    /** The user's own words: the first non-empty line without media markers. */
    private static String subject(String text) {
        for (String line : text.split("\n")) {
            String t = line.replaceAll("\\[(image|video) [^\\]]*\\]", "").trim();
            if (!t.isEmpty() && !t.startsWith("##")) return t.length() > 120 ? t.substring(0, 120) : t;
        }
        return text.contains("[image") ? "the picture" : "your question";
    }

    /** "##Key## [a, b, c]" lines of a settings prompt: key -> candidates. */
    private static Map<String, List<String>> settingChoices(String prompt) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        Matcher m = SETTING.matcher(prompt);
        while (m.find()) {
            String v = m.group(2).trim();
            if (out.containsKey(m.group(1))) continue;
            List<String> list = new ArrayList<>();
            if (v.startsWith("[") && v.endsWith("]")) {
                for (String s : v.substring(1, v.length() - 1).split(",")) list.add(s.trim());
            }
            out.put(m.group(1), list);
        }
        return out;
    }

    /** One "##Key## value" line per setting: the candidate named in the user's text, else the first. */
    private static String settings(String prompt) {
        Matcher first = SETTING.matcher(prompt);
        String userText = first.find() ? prompt.substring(0, first.start()) : prompt;
        String lowerText = userText.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : settingChoices(prompt).entrySet()) {
            String value = e.getValue().isEmpty() ? subject(userText) : e.getValue().get(0);
            for (String c : e.getValue()) {
                if (!c.isEmpty() && lowerText.contains(c.toLowerCase(Locale.ROOT))) {
                    value = c;
                    break;
                }
            }
            sb.append(e.getKey()).append(' ').append(value).append('\n');
        }
        return sb.toString().trim();
    }

    private static Map<String, String> fields(String prompt) {
        Map<String, String> out = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(prompt);
        while (m.find()) out.putIfAbsent(m.group(1).trim().toLowerCase(Locale.ROOT), m.group(2).trim());
        return out;
    }

    private static int number(String s, int def) {
        Matcher m = Pattern.compile("\\d+").matcher(s == null ? "" : s);
        return m.find() ? Integer.parseInt(m.group()) : def;
    }

    private static String q(String s) {
        return new com.google.gson.JsonPrimitive(s).toString();
    }

    /** A JSON array of questions as the quiz prompt describes them. */
    private static String quiz(String prompt) {
        Map<String, String> f = fields(prompt);
        String topic = f.getOrDefault("topic", "the topic");
        // "Quantity: 5" gives 5 questions; a missing field or one without digits gives 3, and "0"
        // is raised to 1.
        int n = Math.max(1, number(f.get("quantity"), 3));
        String type = f.getOrDefault("question type", "Single Choice");
        String[] types = {"Single Choice", "Multiple Choice", "True or False", "Fill in the Blank", "Essay"};
        StringBuilder sb = new StringBuilder("Here is the quiz:\n[");
        for (int i = 0; i < n; i++) {
            String t = type;
            boolean known = false;
            for (String k : types) known |= k.equalsIgnoreCase(type);
            if (!known) t = types[i % types.length];
            String options;
            String answer;
            switch (t.toLowerCase(Locale.ROOT)) {
                case "single choice":
                    options = "[" + q("A. " + topic + " basics") + ",\"B. Something else\",\"C. Neither\",\"D. Both\"]";
                    answer = "A";
                    break;
                case "multiple choice":
                    options = "[" + q("A. A fact of " + topic) + "," + q("B. Another fact of " + topic) + ",\"C. An unrelated fact\",\"D. A false claim\"]";
                    answer = "A, B";
                    break;
                case "true or false":
                    options = "[\"True\",\"False\"]";
                    answer = "True";
                    break;
                default:
                    options = "[]";
                    answer = t.equalsIgnoreCase("essay") ? "An essay explaining " + topic + "." : topic;
            }
            if (i > 0) sb.append(',');
            sb.append("{\"type\":").append(q(t))
                    .append(",\"topic\":").append(q("Question " + (i + 1) + " about " + topic + " (" + t + ")"))
                    .append(",\"options\":").append(options)
                    .append(",\"correctAnswer\":").append(q(answer))
                    .append(",\"answerProcess\":").append(q("Because question " + (i + 1) + " tests " + topic + "."))
                    .append('}');
        }
        return sb.append("]").toString();
    }

    /** Lesson pages: "##Page## n" sections, with image and video requests where asked. */
    private static String lesson(String prompt) {
        Map<String, String> f = fields(prompt);
        String topic = f.getOrDefault("topic", "the lesson");
        int pages = Math.max(1, number(f.get("total pages"), 2));
        boolean images = f.getOrDefault("include image", "false").toLowerCase(Locale.ROOT).startsWith("t");
        boolean video = f.getOrDefault("include video", "false").toLowerCase(Locale.ROOT).startsWith("t");
        StringBuilder sb = new StringBuilder();
        for (int p = 1; p <= pages; p++) {
            sb.append("##Page## ").append(p).append('\n')
                    .append(p == 1 ? "Introduction to " : "Part " + p + " of ").append(topic).append('\n')
                    .append("- Key idea ").append(p).append(" of ").append(topic).append('\n');
            if (images) sb.append("##Image## ").append(topic).append(" picture ").append(p).append('\n');
            if (video && p == pages) sb.append("##Video## ").append(topic).append(" clip").append('\n');
        }
        return sb.toString().trim();
    }

    private static String table(String topic) {
        return "| Item | " + topic + " |\n| --- | --- |\n| What | " + topic + " |\n| Why | To learn about " + topic
                + " |\n| How | Step by step |";
    }

    private static String mindMap(String topic) {
        return "```mermaid\nmindmap\n  root((" + topic.replace("(", "").replace(")", "") + "))\n    What\n    Why\n    How\n```";
    }
}
