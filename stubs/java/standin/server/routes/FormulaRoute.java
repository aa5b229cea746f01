package standin.server.routes;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import standin.ocr.Ocr;
import standin.server.Request;
import standin.server.Response;
import standin.server.Route;

/**
 * Stand-in for the formula recognition service: POST /formula with a PNG of handwriting answers
 * the formula read from it as plain text; POST /formula/page with a PNG of a whole page answers
 * its text as Markdown, one paragraph per block. Reading is done by Tesseract.
 */
public class FormulaRoute implements Route {
    @Override
    public boolean matches(Request request) {
        return request.path.equals("/formula") || request.path.equals("/formula/page");
    }

    @Override
    public void handle(Request request, Response response) throws IOException {
        if (!"POST".equals(request.method)) {
            response.sendText(405, request.method + " not allowed");
            return;
        }
        BufferedImage image = request.body == null ? null : ImageIO.read(new ByteArrayInputStream(request.body));
        if (image == null) {
            response.sendText(400, "body is not an image");
            return;
        }
        Ocr.Result result;
        try {
            result = Ocr.recognize(image, "eng");
        } catch (Exception e) {
            response.sendText(500, String.valueOf(e.getMessage()));
            return;
        }
        if (request.path.equals("/formula")) {
            response.sendText(200, result.text.replace('\n', ' ').trim());
        } else {
            StringBuilder md = new StringBuilder();
            for (Ocr.Block b : result.blocks) {
                md.append(b.text).append("\n\n");
            }
            response.sendText(200, md.toString().trim());
        }
    }
}
