package standin.server.routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import standin.ai.AiAnswers;
import standin.ai.AiMedia;
import standin.server.Request;
import standin.server.Response;
import standin.server.Route;
import standin.server.Store;

/**
 * Stand-in for the AI services the app calls: Alibaba DashScope (Qwen text generation, omni
 * multimodal generation, text-to-image and text-to-video tasks, under /api/v1) and the
 * OpenAI-compatible chat completion API (OpenAI, DeepSeek: /v1/chat/completions), as a route of
 * the local server: the endpoints the SDKs call, plain and streamed (SSE), any non-empty key
 * accepted; the answers are worked out from the request by AiAnswers. Generated images and videos
 * are stored and served under /ai-files/.
 */
public class AiRoute implements Route {
    private static final String CHAT = "/api/v1/services/aigc/text-generation/generation";
    private static final String MULTIMODAL = "/api/v1/services/aigc/multimodal-generation/generation";
    private static final String IMAGE = "/api/v1/services/aigc/text2image/image-synthesis";
    private static final String VIDEO = "/api/v1/services/aigc/video-generation/video-synthesis";
    private static final String TASKS = "/api/v1/tasks/";
    private static final String OPENAI = "/v1/chat/completions";
    private static final String FILES = "/ai-files/";

    @Override
    public boolean matches(Request request) {
        String p = request.path;
        return p.equals(CHAT) || p.equals(MULTIMODAL) || p.equals(IMAGE) || p.equals(VIDEO) || p.equals(OPENAI)
                || p.startsWith(TASKS) || p.startsWith(FILES);
    }

    @Override
    public void handle(Request request, Response response) throws IOException {
        String path = request.path;
        if (request.method.equals("GET") && path.startsWith(FILES)) {
            File f = Store.resolve(request.server.dir("ai-files"), path.substring(FILES.length()));
            if (f == null || !f.isFile()) {
                response.sendText(404, "no such file");
            } else {
                Store.serve(response, f);
            }
            return;
        }
        if (request.method.equals("GET") && path.startsWith(TASKS)) {
            File f = Store.resolve(request.server.dir("ai-tasks"), path.substring(TASKS.length()) + ".json");
            if (f == null || !f.isFile()) {
                response.sendJson(404, "{\"code\":\"NotFound\",\"message\":\"no such task\"}");
                return;
            }
            JsonObject body = new JsonObject();
            body.addProperty("request_id", UUID.randomUUID().toString());
            body.add("output", JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
            response.sendJson(200, body.toString());
            return;
        }
        if (!request.method.equals("POST")) {
            response.sendText(405, request.method + " not allowed");
            return;
        }
        String auth = request.header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || auth.substring(7).trim().isEmpty()) {
            response.sendJson(401, "{\"code\":\"InvalidApiKey\",\"message\":\"No API key provided.\"}");
            return;
        }
        JsonObject req = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        switch (path) {
            case CHAT:
                dashScopeChat(request, response, req, false);
                break;
            case MULTIMODAL:
                dashScopeChat(request, response, req, true);
                break;
            case IMAGE:
            case VIDEO:
                mediaTask(request, response, req, path.equals(IMAGE));
                break;
            default:
                openAiChat(response, req);
        }
    }

    // ---------------------------------------------------------------- DashScope chat
    private static void dashScopeChat(Request request, Response response, JsonObject req, boolean multimodal) throws IOException {
        List<String[]> messages = new ArrayList<>();
        for (JsonElement e : req.getAsJsonObject("input").getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            messages.add(new String[] {m.get("role").getAsString(), textOf(m.get("content"))});
        }
        String answer = AiAnswers.answer(messages);
        JsonObject params = req.has("parameters") ? req.getAsJsonObject("parameters") : new JsonObject();
        boolean incremental = params.has("incremental_output") && params.get("incremental_output").getAsBoolean();
        String sse = request.header("X-DashScope-SSE");
        String accept = request.header("Accept");
        boolean stream = "enable".equalsIgnoreCase(sse) || (accept != null && accept.contains("text/event-stream"));
        if (!stream) {
            response.sendJson(200, dashScopeResult(answer, multimodal, "stop").toString());
            return;
        }
        List<String> pieces = AiAnswers.pieces(answer);
        StringBuilder sent = new StringBuilder();
        try (OutputStream out = response.stream(200, "text/event-stream")) {
            for (int i = 0; i < pieces.size(); i++) {
                sent.append(pieces.get(i));
                String text = incremental ? pieces.get(i) : sent.toString();
                String finish = i == pieces.size() - 1 ? "stop" : "null";
                out.write(("id:" + (i + 1) + "\nevent:result\n:HTTP_STATUS/200\ndata:"
                        + dashScopeResult(text, multimodal, finish) + "\n\n").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static JsonObject dashScopeResult(String text, boolean multimodal, String finish) {
        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        if (multimodal) {
            JsonArray content = new JsonArray();
            JsonObject t = new JsonObject();
            t.addProperty("text", text);
            content.add(t);
            message.add("content", content);
        } else {
            message.addProperty("content", text);
        }
        JsonObject choice = new JsonObject();
        choice.addProperty("finish_reason", finish);
        choice.add("message", message);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject output = new JsonObject();
        output.add("choices", choices);
        JsonObject body = new JsonObject();
        body.addProperty("request_id", UUID.randomUUID().toString());
        body.add("output", output);
        JsonObject usage = new JsonObject();
        usage.addProperty("output_tokens", text.length());
        body.add("usage", usage);
        return body;
    }

    /** Text of a message: a string, or the "text" entries of a multimodal list (media named). */
    private static String textOf(JsonElement content) {
        if (content == null || content.isJsonNull()) return "";
        if (content.isJsonPrimitive()) return content.getAsString();
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : content.getAsJsonArray()) {
            JsonObject part = e.getAsJsonObject();
            if (part.has("text")) sb.append(part.get("text").getAsString()).append('\n');
            if (part.has("image")) sb.append("[image ").append(part.get("image").getAsString()).append("]\n");
            if (part.has("video")) sb.append("[video ").append(part.get("video").getAsString()).append("]\n");
        }
        return sb.toString().trim();
    }

    // ---------------------------------------------------------------- DashScope tasks
    /** Makes the picture or clip at once and files the finished task for the SDK's polling. */
    private static void mediaTask(Request request, Response response, JsonObject req, boolean image) throws IOException {
        String prompt = req.getAsJsonObject("input").get("prompt").getAsString();
        String id = UUID.randomUUID().toString();
        String name = id + (image ? ".png" : ".mp4");
        Store.write(new File(request.server.dir("ai-files"), name), image ? AiMedia.png(prompt, 320, 180) : AiMedia.video(prompt));
        String url = request.server.baseUrl() + FILES + name;
        JsonObject output = new JsonObject();
        output.addProperty("task_id", id);
        output.addProperty("task_status", "SUCCEEDED");
        if (image) {
            JsonObject result = new JsonObject();
            result.addProperty("url", url);
            result.addProperty("actual_prompt", prompt);
            JsonArray results = new JsonArray();
            results.add(result);
            output.add("results", results);
        } else {
            output.addProperty("video_url", url);
        }
        Store.write(new File(request.server.dir("ai-tasks"), id + ".json"), output.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject created = new JsonObject();
        created.addProperty("task_id", id);
        created.addProperty("task_status", "PENDING");
        JsonObject body = new JsonObject();
        body.addProperty("request_id", UUID.randomUUID().toString());
        body.add("output", created);
        response.sendJson(200, body.toString());
    }

    // ---------------------------------------------------------------- OpenAI-compatible chat
    private static void openAiChat(Response response, JsonObject req) throws IOException {
        List<String[]> messages = new ArrayList<>();
        for (JsonElement e : req.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            messages.add(new String[] {m.get("role").getAsString(), textOf(m.get("content"))});
        }
        String model = req.has("model") ? req.get("model").getAsString() : "";
        String answer = AiAnswers.answer(messages);
        boolean stream = req.has("stream") && !req.get("stream").isJsonNull() && req.get("stream").getAsBoolean();
        if (!stream) {
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", answer);
            response.sendJson(200, completion(model, "message", message, "stop").toString());
            return;
        }
        try (OutputStream out = response.stream(200, "text/event-stream")) {
            for (String piece : AiAnswers.pieces(answer)) {
                JsonObject delta = new JsonObject();
                delta.addProperty("content", piece);
                out.write(("data: " + completion(model, "delta", delta, null) + "\n\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject completion(String model, String key, JsonObject message, String finish) {
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add(key, message);
        choice.addProperty("finish_reason", finish);
        JsonArray choices = new JsonArray();
        choices.add(choice);
        JsonObject body = new JsonObject();
        body.addProperty("id", "chatcmpl-" + UUID.randomUUID());
        body.addProperty("object", "chat.completion");
        body.addProperty("created", System.currentTimeMillis() / 1000);
        body.addProperty("model", model);
        body.add("choices", choices);
        return body;
    }
}
