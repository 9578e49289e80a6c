// Stand-in for the business-card recognition service the app posts card photos to
// (bcr2.intsig.net, path /BCRService/BCR_VCF2?user=&pass=&lang=&size=, the photo as the
// multipart field "file"). The real service reads the text on the card and answers it as
// vCard 2.1 text. This stand-in cannot read pictures: it answers a vCard holding only what it
// can know, the picture it was sent (file name, format, pixel size, bytes), and its first
// property, a NOTE, says so. A post without a picture, or whose picture is not the "size" the
// query names, gets HTTP 400.
package appserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class BcrRoutes {

    public static void register(AppServer server) {
        server.route("/BCRService/BCR_VCF2", new Route() {
            @Override
            public Response handle(Request request) throws Exception {
                Request.Part part = request.files.get("file");
                if (!"POST".equals(request.method) || part == null || part.bytes.length == 0) {
                    return text(400, "no image");
                }
                String size = request.param("size");
                if (size != null && !size.equals(String.valueOf(part.bytes.length))) {
                    return text(400, "size does not match the image");
                }
                String picture = (part.fileName == null ? "" : part.fileName) + "，" + describe(part.bytes)
                        + part.bytes.length + " 字节";
                String vcard = "BEGIN:VCARD\r\n"
                        + "VERSION:2.1\r\n"
                        + "NOTE;CHARSET=UTF-8:名片识别服务的替身：它读不了图片上的字，这张名片只有它能知道的内容。收到的图片："
                        + picture + "\r\n"
                        + "END:VCARD\r\n";
                return text(200, vcard);
            }
        });
    }

    /** "JPEG 640x400，" for a picture ImageIO can read the header of, else "". */
    private static String describe(byte[] bytes) {
        try {
            ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes));
            try {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (!readers.hasNext()) {
                    return "";
                }
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return reader.getFormatName().toUpperCase() + " " + reader.getWidth(0) + "x" + reader.getHeight(0) + "，";
                } finally {
                    reader.dispose();
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    private static Response text(int httpCode, String body) {
        return new Response(httpCode, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
