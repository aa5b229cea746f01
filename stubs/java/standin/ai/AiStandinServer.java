/*
 * Stand-in for the AI services the app calls: Alibaba DashScope (Qwen text generation, omni
 * multimodal generation, text-to-image and text-to-video tasks) and the OpenAI-compatible chat
 * completion API (OpenAI, DeepSeek). A plain HTTP server on 127.0.0.1 speaking the endpoints the
 * SDKs call, plain and streamed (SSE); the answers are worked out from the request by AiAnswers.
 * Generated images and videos are written as files and served under /files/.
 */
package standin.ai;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class AiStandinServer {
  private static AiStandinServer running;

  private final HttpServer server;
  private final File fileDir;
  /** task id -> finished task output */
  private final Map<String, JsonObject> tasks = new ConcurrentHashMap<>();

  private AiStandinServer(HttpServer server, File fileDir) {
    this.server = server;
    this.fileDir = fileDir;
  }

  /** Starts the server once on a free loopback port and returns it. */
  public static synchronized AiStandinServer start() throws IOException {
    if (running == null) {
      HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      File dir = Files.createTempDirectory("ai-standin").toFile();
      AiStandinServer ai = new AiStandinServer(s, dir);
      s.createContext("/", ai::handleSafely);
      s.setExecutor(Executors.newCachedThreadPool());
      s.start();
      running = ai;
    }
    return running;
  }

  /** e.g. http://127.0.0.1:41234/ */
  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  /** The DashScope base URL (the SDK's DASHSCOPE_HTTP_BASE_URL). */
  public String dashScopeBaseUrl() {
    return baseUrl() + "api/v1";
  }

  private void handleSafely(HttpExchange ex) throws IOException {
    try {
      if (!handle(ex)) {
        send(ex, 404, "application/json", "{\"code\":\"NotFound\",\"message\":\"no such route\"}");
      }
    } catch (Exception e) {
      send(ex, 500, "application/json", "{\"code\":\"InternalError\",\"message\":" + quote(String.valueOf(e)) + "}");
    } finally {
      ex.close();
    }
  }

  /** The AI routes; false when the path is not one of them. */
  public boolean handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String method = ex.getRequestMethod();
    if (method.equals("GET") && path.startsWith("/files/")) {
      File f = new File(fileDir, new File(path.substring(7)).getName());
      if (!f.isFile()) return false;
      send(ex, 200, path.endsWith(".png") ? "image/png" : "video/mp4", Files.readAllBytes(f.toPath()));
      return true;
    }
    if (method.equals("GET") && path.startsWith("/api/v1/tasks/")) {
      JsonObject output = tasks.get(path.substring("/api/v1/tasks/".length()));
      if (output == null) return false;
      JsonObject body = new JsonObject();
      body.addProperty("request_id", UUID.randomUUID().toString());
      body.add("output", output);
      send(ex, 200, "application/json", body.toString());
      return true;
    }
    if (!method.equals("POST")) return false;
    if (!authorized(ex)) {
      send(ex, 401, "application/json", "{\"code\":\"InvalidApiKey\",\"message\":\"No API key provided.\"}");
      return true;
    }
    JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    switch (path) {
      case "/api/v1/services/aigc/text-generation/generation":
        dashScopeChat(ex, req, false);
        return true;
      case "/api/v1/services/aigc/multimodal-generation/generation":
        dashScopeChat(ex, req, true);
        return true;
      case "/api/v1/services/aigc/text2image/image-synthesis":
        imageTask(ex, req);
        return true;
      case "/api/v1/services/aigc/video-generation/video-synthesis":
        videoTask(ex, req);
        return true;
      case "/v1/chat/completions":
        openAiChat(ex, req);
        return true;
      default:
        return false;
    }
  }

  private static boolean authorized(HttpExchange ex) {
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    return auth != null && auth.startsWith("Bearer ") && !auth.substring(7).trim().isEmpty();
  }

  // ---------------------------------------------------------------- DashScope chat
  private void dashScopeChat(HttpExchange ex, JsonObject req, boolean multimodal) throws IOException {
    List<String[]> messages = new ArrayList<>();
    for (JsonElement e : req.getAsJsonObject("input").getAsJsonArray("messages")) {
      JsonObject m = e.getAsJsonObject();
      messages.add(new String[] {m.get("role").getAsString(), textOf(m.get("content"))});
    }
    String answer = AiAnswers.answer(messages);
    JsonObject params = req.has("parameters") ? req.getAsJsonObject("parameters") : new JsonObject();
    boolean incremental = params.has("incremental_output") && params.get("incremental_output").getAsBoolean();
    String sse = ex.getRequestHeaders().getFirst("X-DashScope-SSE");
    String accept = ex.getRequestHeaders().getFirst("Accept");
    boolean stream = "enable".equalsIgnoreCase(sse) || (accept != null && accept.contains("text/event-stream"));
    if (!stream) {
      send(ex, 200, "application/json", dashScopeResult(answer, multimodal, "stop").toString());
      return;
    }
    ex.getResponseHeaders().set("Content-Type", "text/event-stream");
    ex.sendResponseHeaders(200, 0);
    OutputStream out = ex.getResponseBody();
    List<String> pieces = AiAnswers.pieces(answer);
    StringBuilder sent = new StringBuilder();
    for (int i = 0; i < pieces.size(); i++) {
      sent.append(pieces.get(i));
      String text = incremental ? pieces.get(i) : sent.toString();
      String finish = i == pieces.size() - 1 ? "stop" : "null";
      String event = "id:" + (i + 1) + "\nevent:result\n:HTTP_STATUS/200\ndata:"
          + dashScopeResult(text, multimodal, finish) + "\n\n";
      out.write(event.getBytes(StandardCharsets.UTF_8));
      out.flush();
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
  private void imageTask(HttpExchange ex, JsonObject req) throws IOException {
    String prompt = req.getAsJsonObject("input").get("prompt").getAsString();
    String id = UUID.randomUUID().toString();
    File png = new File(fileDir, id + ".png");
    Files.write(png.toPath(), AiMedia.png(prompt, 320, 180));
    JsonObject result = new JsonObject();
    result.addProperty("url", baseUrl() + "files/" + png.getName());
    result.addProperty("actual_prompt", prompt);
    JsonArray results = new JsonArray();
    results.add(result);
    JsonObject output = taskOutput(id);
    output.add("results", results);
    tasks.put(id, output);
    sendTaskCreated(ex, id);
  }

  private void videoTask(HttpExchange ex, JsonObject req) throws IOException {
    String prompt = req.getAsJsonObject("input").get("prompt").getAsString();
    String id = UUID.randomUUID().toString();
    File video = new File(fileDir, id + ".mp4");
    Files.write(video.toPath(), AiMedia.video(prompt));
    JsonObject output = taskOutput(id);
    output.addProperty("video_url", baseUrl() + "files/" + video.getName());
    tasks.put(id, output);
    sendTaskCreated(ex, id);
  }

  private static JsonObject taskOutput(String id) {
    JsonObject output = new JsonObject();
    output.addProperty("task_id", id);
    output.addProperty("task_status", "SUCCEEDED");
    return output;
  }

  private static void sendTaskCreated(HttpExchange ex, String id) throws IOException {
    JsonObject output = new JsonObject();
    output.addProperty("task_id", id);
    output.addProperty("task_status", "PENDING");
    JsonObject body = new JsonObject();
    body.addProperty("request_id", UUID.randomUUID().toString());
    body.add("output", output);
    send(ex, 200, "application/json", body.toString());
  }

  // ---------------------------------------------------------------- OpenAI-compatible chat
  private void openAiChat(HttpExchange ex, JsonObject req) throws IOException {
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
      send(ex, 200, "application/json", completion(model, "message", message, "stop").toString());
      return;
    }
    ex.getResponseHeaders().set("Content-Type", "text/event-stream");
    ex.sendResponseHeaders(200, 0);
    OutputStream out = ex.getResponseBody();
    for (String piece : AiAnswers.pieces(answer)) {
      JsonObject delta = new JsonObject();
      delta.addProperty("content", piece);
      out.write(("data: " + completion(model, "delta", delta, null) + "\n\n").getBytes(StandardCharsets.UTF_8));
      out.flush();
    }
    out.write("data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8));
    out.flush();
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

  // ---------------------------------------------------------------- plumbing
  private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
    send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length);
    ex.getResponseBody().write(body);
  }

  private static String quote(String s) {
    return new com.google.gson.JsonPrimitive(s).toString();
  }
}
