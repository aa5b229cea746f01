package standin.server.routes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.server.Request;
import standin.server.Response;
import standin.server.Route;

/**
 * Stand-in for the AutoDraw picture server: GET /autodraw/index lists the picture names as a JSON
 * array; GET /autodraw/NAME.png answers a drawn picture of that name.
 */
public class AutoDrawRoute implements Route {
    private static final String[] NAMES = {"square", "circle", "triangle", "line"};

    @Override
    public boolean matches(Request request) {
        return request.path.startsWith("/autodraw/");
    }

    @Override
    public void handle(Request request, Response response) throws IOException {
        String name = request.path.substring("/autodraw/".length());
        if (name.equals("index")) {
            StringBuilder json = new StringBuilder("[");
            for (String n : NAMES) {
                json.append(json.length() > 1 ? "," : "").append('"').append(n).append('"');
            }
            response.sendJson(200, json.append(']').toString());
            return;
        }
        name = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        if (!Arrays.asList(NAMES).contains(name)) {
            response.sendText(404, "no picture " + name);
            return;
        }
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(6));
        switch (name) {
            case "square": g.drawRect(16, 16, 96, 96); break;
            case "circle": g.drawOval(16, 16, 96, 96); break;
            case "triangle": g.drawPolygon(new int[]{64, 16, 112}, new int[]{16, 112, 112}, 3); break;
            default: g.drawLine(16, 112, 112, 16); break;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        response.send(200, "image/png", out.toByteArray());
    }
}
